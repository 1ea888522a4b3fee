/*
 * Lets the user choose between two payment channels, asks the server to create the order, and
 * hands the returned charge and order details to PayCzsOrderActivity. onCreate copies the
 * launching intent's extras into PayParams. The two layout taps only change payType and the
 * highlight. The pay button sends uid, qzkId, tcId and payType to GiftApi.payFamilyGift. The
 * screen closes after a reply that carries the order fields or after a null result.
 */
package com.bellarix.UI.ui.gift;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.seldevan.base.XltbgApplication;
import com.seldevan.base.util.ToastHelper;
import com.seldevan.base.server.XltError;
import com.seldevan.base.server.ResponseListener;
import com.seldevan.base.ui.BaseFragmentActivity;
import com.bellarix.UI.server.bean.gift.FamilyPaySendPackage;
import com.bellarix.UI.server.GiftApi;
import com.tencent.stat.StatService;
import com.bellarix.UI.R;

import java.util.Properties;

import org.json.JSONException;
import org.json.JSONObject;

public class PayCzsAliWxActivity extends BaseFragmentActivity implements
		OnClickListener {
	private static final int PAY_ALI = 1;
	private static final int REQ_PAY_ALI = 1;
	private static final int REQ_PAY_WX = 2;
	private Button payButton;
	PayParams params = new PayParams();
	String charge = "";
	String orderTime = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {

		// Records a custom key-value event with StatService each time the screen opens.
		Properties prop = new Properties();
		prop.setProperty("Pay", "buy");
		StatService.trackCustomKVEvent(this, "payment", prop);

		// Extras are read before setContentView, and missing keys default to 0.
		Bundle data = getIntent().getExtras();
		params.uid = data.getLong("baobaouid", 0);
		params.qzkId = data.getInt("qzkid", 0);
		params.tcId = data.getInt("tcid", 0);
		params.priceAll = data.getDouble("priceAll", 0);
		params.photoNum = data.getInt("photonum", 0);
		// Channel 1 is preselected; tapping the wx layout sets 2.
		params.payType = PAY_ALI;
		setContentView(R.layout.activity_family_pay_aliwx);
		super.onCreate(savedInstanceState);
		// initViews must run before the listeners below, which use the payButton, aliLayout and
		// wxLayout it assigns.
		initViews();
		findViewById(R.id.back_aliwx).setOnClickListener(this);
		payButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				showProgress(R.string.global_list_loading);
				createOrder();
			}
		});

		aliLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				params.payType = PAY_ALI;
				aliLayout.setBackgroundResource(R.drawable.family_select_photo_btn_pressd);
				wxLayout.setBackgroundResource(R.drawable.family_select_photo_btn_normal);
			}
		});
		wxLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				params.payType = 2;
				aliLayout.setBackgroundResource(R.drawable.family_select_photo_btn_normal);
				wxLayout.setBackgroundResource(R.drawable.family_select_photo_btn_pressd);
			}
		});

	}

	private LinearLayout aliLayout;
	private LinearLayout wxLayout;
	private TextView priceText;

	public void initViews() {
		payButton = (Button) findViewById(R.id.family_button_pay_aliwx);
		priceText = (TextView) findViewById(R.id.family_TextView_pay_aliwx);
		aliLayout = (LinearLayout) findViewById(R.id.family_LinearLayout_pay_ali);
		wxLayout = (LinearLayout) findViewById(R.id.family_LinearLayout_pay_wx);
		// Shows the double as String.valueOf prints it, for example 19.9 as "19.9".
		priceText.setText(String.valueOf(params.priceAll));
	}

	public void createOrder() {
		// Removing the pay listener stops repeat taps from creating more orders while the request
		// is in flight. The listener is not set back.
		payButton.setOnClickListener(null);
		FamilyPaySendPackage pack = new FamilyPaySendPackage(params.uid,
				params.qzkId, params.tcId, params.payType);

		GiftApi.payFamilyGift(pack, new ResponseListener() {

			@Override
			public void onResponse(Object result, XltError error) {
				JSONObject json = (JSONObject) result;
				handleOrderResponse(json, error);

			}

			public void handleOrderResponse(JSONObject result, XltError error) {
				dismissProgress();
				// A non-null result is used even when error is set; only a null result counts as
				// failure.
				if (null != result) {
					try {
						String orderId = result.getString("orderid");
						charge = result.getString("charge");
						orderTime = result.getString("ordertime");
						String price = result.getString("price");
						Intent intent = new Intent(PayCzsAliWxActivity.this,
								PayCzsOrderActivity.class);
						intent.putExtra("dataStringcharge", charge);
						intent.putExtra("orderid", orderId);
						intent.putExtra("ordertime", orderTime);
						// The next screen gets both the locally known total as a double (priceme)
						// and the server's price string (priceAll).
						intent.putExtra("priceme", params.priceAll);
						intent.putExtra("priceAll", price);
						intent.putExtra("photonum", params.photoNum);
						startActivity(intent);
						PayCzsAliWxActivity.this.finish();

					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {
					ToastHelper.makeToast(XltbgApplication.getContext(), "生成订单失败").show();
					PayCzsAliWxActivity.this.finish();
				}
			}
		});

	}

	@Override
	public void onClick(View v) {

		if (v.getId() == R.id.back_aliwx) {
			finish();
		}
	}

	/**
	 * Holds the purchase parameters from the intent plus the chosen payType.
	 */
	private class PayParams {
		private long uid;
		private int qzkId;

		private int tcId;
		private double priceAll;
		private int payType;
		private int photoNum;
	}
}
