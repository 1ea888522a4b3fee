/*
 * Displays a created order with its id, formatted time, server price, ledou count and the user's
 * nickname, and runs a 29:59 countdown in a TimerTextView. Tapping pay sends the charge payload to
 * this package's wxapi.WXPayEntryActivity for result. The returned pay_result is then reported
 * through reportOrderStatus with status 1, 4 or 5. Back, the cancel text, the back key and the
 * TimerOver event all report status 5 and return pay_result cancel. The activity stays registered
 * on the default EventBus from onCreate to onDestroy so it can receive the timer event.
 */
package com.bellarix.UI.ui.gift;

import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.seldevan.base.server.ResponseListener;
import com.seldevan.base.server.UserService;
import com.seldevan.base.server.XltError;
import com.seldevan.base.ui.BaseFragmentActivity;
import com.seldevan.base.util.ToastHelper;
import com.bellarix.UI.event.TimerEvent;
import com.bellarix.UI.server.OrderRequest;
import com.bellarix.UI.server.bean.gift.GiftCommonRecvData;
import com.bellarix.UI.server.bean.gift.OrderSendPackage;
import com.bellarix.UI.R;

import de.greenrobot.event.EventBus;

import java.text.SimpleDateFormat;

public class PayLedouOrderActivity extends BaseFragmentActivity implements View.OnClickListener
{
    /**
     * Countdown start as {minutes, seconds}, handed to TimerTextView.setTimes.
     */
    long[] countdownTimes = {29,59};
    Intent orderIntent;
    String chargeData = "";
    String orderId = "";
    String orderTime = "";
    double priceMe = 0;
    long ledouCount = 0;
    TimerTextView countdownView;
    private static final int REQUEST_PAY = 1;
    Button payButton;
    TextView orderNoText;
    TextView orderManText;
    TextView cancelButton;
    TextView ledouNumText;
    TextView timeText;
    TextView priceText;

    /**
     * 将时间戳转为时间字符串
     *  格式为：yyyy-MM-dd HH:mm:ss
     *  @param time
     */
        @SuppressLint("SimpleDateFormat")
        public String formatTime(String time)
        {
            // ordertime is in seconds since the epoch and is scaled to milliseconds, e.g. "2"
            // becomes 2000. A non-numeric string makes parseLong throw NumberFormatException. The
            // output uses the device's default time zone.
            Long timestamp = Long.parseLong(time) * 1000;
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            return sdf.format(new java.util.Date(timestamp));
        }

    @Override
    protected void onBackClick()
    {
        // Status 5 with remark cancel is the same report used for every way the order is
        // abandoned.
        reportOrderStatus(orderId, 5, "cancel");

        Intent intent = new Intent();
        intent.putExtra("pay_result", "cancel");
        // RESULT_OK with pay_result cancel lets PayLedouAliWxActivity relay the cancel to its own
        // caller.
        setResult(RESULT_OK, intent);
        this.finish();

        return;
    }

    @Override
    protected int getTitleResId()
    {
        return R.string.order_detail;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        setContentView(R.layout.activity_family_order_detail);

        super.onCreate(savedInstanceState);

        initViews();
        // Registration comes after initViews has started the countdown; the first tick only goes
        // from 29:59 to 29:58, so no TimerOver can be missed.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * EventBus calls this on the main thread for each posted TimerEvent; only the TimerOver name,
     * which TimerTextView sends at 0:0, closes the order as cancelled.
     */
    public void onEventMainThread(TimerEvent event)
    {
        if (event.getName().equals("TimerOver"))
        {
            reportOrderStatus(orderId, 5, "cancel");

            Intent intent = new Intent();
            intent.putExtra("pay_result", "cancel");
            setResult(RESULT_OK, intent);
            this.finish();
        }
    }

    private void initViews()
    {
        payButton = (Button) findViewById(R.id.family_Button_pay);
        ledouNumText = (TextView) findViewById(R.id.family_TextView_ledou_number);
        orderNoText = (TextView) findViewById(R.id.family_TextView_order);
        timeText = (TextView) findViewById(R.id.family_TextView_time);
        priceText = (TextView) findViewById(R.id.family_TextView_order_price);
        orderManText = (TextView) findViewById(R.id.family_TextView_order_man);
        countdownView = (TimerTextView) findViewById(R.id.family_TimerTextView);

        // setTimes must come before start, because start ticks right away; the isRunning check
        // keeps an already running timer from being started twice.
        countdownView.setTimes(countdownTimes);
        if (!countdownView.isRunning())
            countdownView.start();

        cancelButton = (TextView) findViewById(R.id.family_TextView_cancel_order);

        payButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);

        // The incoming intent is kept and later reused as the payment intent in onClick, so it
        // still carries these extras when it is sent on.
        orderIntent = getIntent();
        orderId = orderIntent.getStringExtra("orderid");
        chargeData = orderIntent.getStringExtra("dataStringcharge");
        orderTime = orderIntent.getStringExtra("ordertime");
        ledouCount = orderIntent.getLongExtra("ldcount", 0);
        priceMe = orderIntent.getDoubleExtra("priceme", 0);

        // This local shadows the field with the formatted text, while the field keeps the raw
        // seconds value.
        String orderTime = formatTime(String.valueOf(this.orderTime));
        String price = orderIntent.getStringExtra("price");

        orderNoText.setText(orderId);
        timeText.setText(orderTime);
        priceText.setText(String.valueOf(price) + "元");

        ledouNumText.setText(String.valueOf(ledouCount) + "乐豆");

        orderManText.setText(UserService.getUserInfo().getNickname());
    }

    @Override
    public void onClick(View v)
    {

        if (v.getId() == R.id.family_Button_pay) {
            //调用接口
            String token = getPackageName();
            // The target class is built from this app's own package name, so it resolves to
            // <package>.wxapi.WXPayEntryActivity.
            ComponentName componetName = new ComponentName(
                    token, token + ".wxapi.WXPayEntryActivity");

            orderIntent.setComponent(componetName);
            // The charge JSON goes under the extra key named after the pingplusplus
            // PaymentActivity.
            orderIntent.putExtra("com.pingplusplus.android.PaymentActivity.CHARGE", chargeData);
            startActivityForResult(orderIntent, REQUEST_PAY);

        } else if (v.getId() == R.id.family_TextView_cancel_order) {
            reportOrderStatus(orderId, 5, "cancel");

            Intent intent = new Intent();
            intent.putExtra("pay_result", "cancel");
            setResult(RESULT_OK, intent);
            this.finish();
        }
    }

    public void reportOrderStatus(final String orderId, int status, String remark)
    {
        // The update does not block; the activity may finish before the reply arrives.
        OrderSendPackage orderData = new OrderSendPackage(orderId, status, remark);

        OrderRequest.updateOrderStatus(orderData, new ResponseListener()
        {
            @Override
            public void onResponse(Object resp, XltError error)
            {
                onOrderResponse((GiftCommonRecvData) resp, error);
            }

            public void onOrderResponse(GiftCommonRecvData resp, final XltError error)
            {
                // Only a call that succeeds with res other than 1 shows the server message; a
                // network error and res 1 are both silent.
                if (error == null && resp != null && resp.res!=1) {
                    ToastHelper.makeText(PayLedouOrderActivity.this, resp.msg).show();
                }
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Reports and sets the cancel result first; the default key handling then runs as usual.
        if ((keyCode == KeyEvent.KEYCODE_BACK))
        {
            reportOrderStatus(orderId, 5, "cancel");

            Intent intent = new Intent();
            intent.putExtra("pay_result", "cancel");
            setResult(RESULT_OK, intent);
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        if (requestCode == REQUEST_PAY) {
            if (resultCode == RESULT_OK) {
                // The payment activity's data is forwarded before pay_result is read, so the
                // caller receives the same extras.
                setResult(RESULT_OK, data);

                // data and its pay_result extra must be present. A value other than the four below
                // leaves this screen open with the result already set.
                String result = data.getExtras().getString("pay_result");
                /* 处理返回值
                 * "success" - 支付成功
                 * "fail"    - 支付失败
                 * "cancel"  - 取消支付
                 * "invalid" - 按取消上报
                 */
                if (result.equals("success")) {
                    // Status codes sent are 1 for success, 4 for fail and 5 for cancel; invalid is
                    // reported as 5 cancel too.
                    reportOrderStatus(orderId, 1, "success");
                    this.finish();
                } else if (result.equals("fail")) {
                    reportOrderStatus(orderId, 4, "fail");
                    this.finish();
                } else if (result.equals("cancel")) {
                    reportOrderStatus(orderId, 5, "cancel");
                    this.finish();
                } else if (result.equals("invalid")) {
                    reportOrderStatus(orderId, 5, "cancel");
                    this.finish();
                }

                String errorMsg = data.getExtras().getString("error_msg"); // 错误信息
            }
        }
    }
}
