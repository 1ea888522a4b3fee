/*
 * Shows a created order's details with a countdown, starts the payment for its charge, and reports
 * the order status back to the server. The pay button re-launches the incoming intent at the app's
 * WXPayEntryActivity with the charge attached. onActivityResult maps the returned pay_result to a
 * status sent through updateOrderStatus: 1 success, 4 fail, 5 cancel. The cancel button, both back
 * paths and the TimerOver event also send status 5 and set a cancel result for the caller.
 * EventBus registration spans onCreate to onDestroy.
 */
package com.bellarix.UI.ui.gift;

import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.seldevan.base.util.ToastHelper;
import com.seldevan.base.server.UserService;
import com.seldevan.base.server.XltError;
import com.seldevan.base.server.ResponseListener;
import com.seldevan.base.ui.BaseFragmentActivity;
import com.bellarix.UI.event.PayResultEvent;
import com.bellarix.UI.event.TimerEvent;
import com.bellarix.UI.event.CzsPayResultEvent;
import com.bellarix.UI.server.OrderRequest;
import com.bellarix.UI.server.bean.gift.GiftCommonRecvData;
import com.bellarix.UI.server.bean.gift.OrderSendPackage;
import com.bellarix.UI.ui.widget.dialog.CommonAlertDialog;
import com.bellarix.UI.R;

import de.greenrobot.event.EventBus;

import java.text.SimpleDateFormat;
import java.util.Date;

public class PayCzsOrderActivity extends BaseFragmentActivity implements
		OnClickListener {
	TextView orderText;
	TextView timeText;
	TextView priceText;
	TextView ledouText;
	TextView nameText;
	TextView orderNumberText;
	TimerTextView countdownTimer;
	LinearLayout photoLayout;
	private static final int REQUEST_PAY = 1;
	TextView cancelText;
	Button payButton;
	/**
	 * Passed to the countdown view through setTimes before it starts.
	 */
	long[] timerMinutes = { 29, 59 };
	Intent intent;
	String charge = "";
	String orderId = "";
	String orderTime = "";

	/**
	 * Takes a Unix time in seconds as a string, multiplies it by 1000 and formats it in the
	 * device's default time zone. Example: "60" becomes 60000 ms, one minute after the epoch.
	 * Non-numeric input throws NumberFormatException, including the "null" that String.valueOf
	 * gives for a missing ordertime.
	 */
	public String formatTime(String data) {
		Long timeL = Long.parseLong(data) * 1000;
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date date = new Date(timeL);
		return format.format(date);
	}

	/**
	 * The title-bar back path cancels the order on the server, reports cancel to the caller and
	 * closes.
	 */
	@Override
	protected void onBackClick() {
		ToastHelper.makeToast(getApplicationContext(), "支付取消", Toast.LENGTH_LONG)
				.show();
		updateOrderStatus(orderId, 5, "cancel");
		Intent data = new Intent();
		data.putExtra("pay_result", "cancel");
		setResult(RESULT_OK, data);
		finish();
	}

	@Override
	protected int getTitleResId() {
		return R.string.order_detail;
	}

	private CommonAlertDialog resultDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_family_qzk_order_detail);

		super.onCreate(savedInstanceState);
		initViews();
		EventBus.getDefault().register(this);

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

	private void initViews() {
		payButton = (Button) findViewById(R.id.family_Button_pay);
		orderNumberText = (TextView) findViewById(R.id.family_TextView_order_number);
		ledouText = (TextView) findViewById(R.id.family_TextView_ledou_number);
		orderText = (TextView) findViewById(R.id.family_TextView_order);
		timeText = (TextView) findViewById(R.id.family_TextView_time);
		priceText = (TextView) findViewById(R.id.family_TextView_order_price);
		nameText = (TextView) findViewById(R.id.family_TextView_name);
		countdownTimer = (TimerTextView) findViewById(R.id.family_TimerTextView);
		photoLayout = (LinearLayout) findViewById(R.id.order_qkz_LinearLayout_photo);
		// The timer is started only if it is not already running. Its end arrives as a TimerEvent
		// in onEventMainThread.
		countdownTimer.setTimes(timerMinutes);
		if (countdownTimer.isRunning() == false) {
			countdownTimer.start();
		}
		cancelText = (TextView) findViewById(R.id.family_TextView_cancel_order);
		payButton.setOnClickListener(this);
		cancelText.setOnClickListener(this);
		intent = getIntent();
		orderId = intent.getStringExtra("orderid");
		charge = intent.getStringExtra("dataStringcharge");
		orderTime = intent.getStringExtra("ordertime");
		// priceme is read, but the price shown is the server's priceAll string.
		double priceme = intent.getDoubleExtra("priceme", 0);
		String priceAll = intent.getStringExtra("priceAll");
		int photocount = intent.getIntExtra("photonum", 0);
		// The photo row is hidden when no photo count is passed.
		if (photocount == 0) {
			photoLayout.setVisibility(View.GONE);
		}
		int booknum = intent.getIntExtra("booknum", 0);
		String timeMe = formatTime(String.valueOf(orderTime));
		ledouText.setText("每月" + photocount + "张");
		orderText.setText(orderId);
		priceText.setText(String.valueOf(priceAll + "元"));
		timeText.setText(timeMe);
		nameText.setText(UserService.getUserInfo().getNickname());
		orderNumberText.setText(String.valueOf(booknum + "本"));
	}

	@Override
	public void onClick(View v) {

		if (v.getId() == R.id.family_Button_pay) {
			// Reuses the launching intent with all its extras and redirects it to the
			// WXPayEntryActivity class in this app's package, adding the charge string from the
			// order reply.
			String packageName = getPackageName();
			ComponentName componentName = new ComponentName(packageName,
					packageName + ".wxapi.WXPayEntryActivity");
			intent.setComponent(componentName);
			intent.putExtra("com.pingplusplus.android.PaymentActivity.CHARGE",
					charge);
			startActivityForResult(intent, REQUEST_PAY);

		} else if (v.getId() == R.id.family_TextView_cancel_order) {
			ToastHelper.makeToast(getApplicationContext(), "支付取消",
					Toast.LENGTH_LONG).show();
			updateOrderStatus(orderId, 5, "cancel");
			Intent data = new Intent();
			data.putExtra("pay_result", "cancel");
			setResult(RESULT_OK, data);
			finish();
		}

	}

	/**
	 * Sends the order id, a numeric status and a result word without waiting for the reply. A
	 * reply with res 1 posts CzsPayResultEvent with the result word, and any other res toasts the
	 * server's msg. An error or null reply does nothing.
	 */
	public void updateOrderStatus(String orderid, final int orderres,
			final String payResult) {

		final OrderSendPackage pack = new OrderSendPackage(orderid, orderres,
				payResult);

		OrderRequest.sendOrder(pack, new ResponseListener() {

			@Override
			public void onResponse(Object result, XltError error) {
				GiftCommonRecvData recv = (GiftCommonRecvData) result;
				handleOrderResponse(recv, error);
			}

			public void handleOrderResponse(GiftCommonRecvData result,
					XltError error) {
				if (error == null && result != null) {
					if (result.res == 1) {
						EventBus.getDefault().post(new CzsPayResultEvent(payResult));
					} else {
						ToastHelper.makeToast(PayCzsOrderActivity.this,
								result.msg).show();
					}
				}

			}
		});
	}

	/**
	 * EventBus calls this on the main thread for each TimerEvent, and only the TimerOver name
	 * cancels the order.
	 */
	public void onEventMainThread(TimerEvent event) {

		if (event.getName().equals("TimerOver")) {
			ToastHelper.makeToast(getApplicationContext(), "支付取消",
					Toast.LENGTH_LONG).show();
			updateOrderStatus(orderId, 5, "cancel");
			Intent data = new Intent();
			data.putExtra("pay_result", "cancel");
			setResult(RESULT_OK, data);
			finish();
		}
	}

	/**
	 * Both the button and any other dismissal finish the activity, so after a successful payment
	 * the screen closes when the dialog goes.
	 */
	private void showPurchaseDialog() {

		if (resultDialog == null) {
			resultDialog = new CommonAlertDialog(this);
			resultDialog.setTitle(R.string.alter_title_tip);
		}

		String msg = "您已经购买成功,数据将稍候更新,如有问题可拨打客服电话400-000-0000";
		resultDialog.setMessage(msg);
		resultDialog.setPositiveButton(getString(android.R.string.yes),
				new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						resultDialog.dismiss();
						finish();
					}
				});
		resultDialog.setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				resultDialog.dismiss();
				finish();
			}
		});

		resultDialog.show();
	}

	/**
	 * Sends the cancel status and sets a cancel result, then leaves closing to the superclass's
	 * key handling instead of calling finish.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {

			updateOrderStatus(orderId, 5, "cancel");
			Intent data = new Intent();
			data.putExtra("pay_result", "cancel");
			setResult(RESULT_OK, data);
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == REQUEST_PAY) {
			if (resultCode == RESULT_OK) {
				// The payment screen's data is set as this activity's result first, so the caller
				// gets the same pay_result whichever branch runs.
				setResult(RESULT_OK, data);
				String result = data.getExtras().getString("pay_result");
				Log.d("PayCzsOrderActivity", result);
				// On success the screen stays open until the dialog closes; fail, cancel and
				// invalid close it at once.
				if (result.equals("success")) {
					updateOrderStatus(orderId, 1, "success");
					showPurchaseDialog();
					EventBus.getDefault().post(new PayResultEvent());

				} else if (result.equals("fail")) {
					ToastHelper.makeToast(getApplicationContext(), "支付失败",
							Toast.LENGTH_LONG).show();
					updateOrderStatus(orderId, 4, "fail");
					finish();

				} else if (result.equals("cancel")) {
					ToastHelper.makeToast(getApplicationContext(), "支付取消",
							Toast.LENGTH_LONG).show();
					updateOrderStatus(orderId, 5, "cancel");
					finish();

				} else if (result.equals("invalid")) {
					ToastHelper.makeToast(getApplicationContext(),
							"请安装支付宝或者微信支付", Toast.LENGTH_LONG).show();
					updateOrderStatus(orderId, 5, "cancel");
					finish();
				}

				String errorMsg = data.getExtras().getString("error_msg");
			}
		}
	}
}
