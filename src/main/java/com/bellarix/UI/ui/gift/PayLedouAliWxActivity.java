/*
 * Collects the recharge details from the launching intent, lets the user pick the ali or wx
 * payment type, and submits the order to the server. The pay button hands the stored PayParams to
 * LedouApi.payLedou. A non-null JSON reply opens PayLedouOrderActivity with the order id, time,
 * prices and charge payload. A null reply shows a toast and closes the screen. When the order
 * screen returns RESULT_OK, its result intent is passed straight back to this activity's caller,
 * so the caller sees the final pay outcome.
 */
package com.bellarix.UI.ui.gift;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.seldevan.base.XltbgApplication;
import com.seldevan.base.server.ResponseListener;
import com.seldevan.base.server.XltError;
import com.seldevan.base.ui.BaseFragmentActivity;
import com.seldevan.base.util.ToastHelper;
import com.bellarix.UI.server.LedouApi;
import com.bellarix.UI.server.bean.gift.LedouPaySendPackage;
import com.tencent.stat.StatService;
import com.bellarix.UI.R;

import java.util.ArrayList;
import java.util.Properties;

import org.json.JSONException;
import org.json.JSONObject;

public class PayLedouAliWxActivity extends BaseFragmentActivity implements View.OnClickListener
{
    /**
     * Holds the raw charge string from the order reply; it is forwarded to the order screen as
     * dataStringcharge.
     */
    String chargeJson = "";
    String orderInfo = "";
    /**
     * Payment type codes sent to the server in LedouPaySendPackage; REQUEST_PAY also has the value
     * 1, but it is a separate activity request code.
     */
    private static final int PAY_TYPE_ALI = 1;
    private static final int PAY_TYPE_WX = 2;
    private LinearLayout aliLayout;
    private LinearLayout wxLayout;
    private Button payButton;
    private TextView priceText;
    private static final int REQUEST_PAY = 1;

    /**
     * Recharge request for this screen, filled once from the intent extras in onCreate and read by
     * submitOrder; payType is the only field changed later, by the two layout taps.
     */
    private class PayParams {
        private int chargeId;				// 充值id
        private int chargeFaId;				// 充值方案id
        private double price;				// 支付的金额
        private long babyUid;				// 宝宝uid
        private int recvNum;				// 送的数量
        private ArrayList<String> receiverUids;
        private String[] receiverUidArray;
        private int payType;
        private long ledouCount;
    }

    PayParams payParams = new PayParams();

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        Log.d("demouser", "activity_family_pay_aliwx  begin");
        setContentView(R.layout.activity_family_pay_aliwx);
        super.onCreate(savedInstanceState);
        Log.d("demouser", "activity_family_pay_aliwx  over");

        // Records a custom analytics event named payment with Pay=buy each time this screen is
        // created.
        Properties prop = new Properties();
        prop.setProperty("Pay", "buy");
        StatService.trackCustomKVEvent(this, "payment", prop);
        //获取intent中传递过来的参数
        Bundle bundle = getIntent().getExtras();
        payParams.chargeId   = bundle.getInt("czid", 0);
        payParams.chargeFaId = bundle.getInt("czfaid", 0);
        payParams.price      = bundle.getDouble("price", 0);
        payParams.babyUid    = bundle.getLong("baobaouid", 0);
        payParams.recvNum    = bundle.getInt("revnum", 0);
        payParams.receiverUids = new ArrayList<String>();
        // revuiddata must be present, because the loop below reads its length to copy each uid
        // into receiverUids, which is the list sent to the server.
        payParams.receiverUidArray = bundle.getStringArray("revuiddata");
        payParams.ledouCount = bundle.getLong("ldcount", 0);
        for (int i = 0; i < payParams.receiverUidArray.length; i++) {
            payParams.receiverUids.add(payParams.receiverUidArray[i]);
        }

        // Ali is the selected type until the wx layout is tapped.
        payParams.payType = PAY_TYPE_ALI;

        // initViews must run before the listeners are attached, since it assigns payButton and the
        // two layouts used below.
        initViews();

        findViewById(R.id.back_aliwx).setOnClickListener(this);

        payButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The progress indicator is dismissed in the response callback inside submitOrder.
                showProgress(R.string.global_list_loading);
                submitOrder();
            }
        });

        aliLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Switches payType and swaps the pressed and normal backgrounds, so only the
                // chosen layout looks selected.
                payParams.payType = PAY_TYPE_ALI;
                aliLayout.setBackgroundResource(R.drawable.family_select_photo_btn_pressd);
                wxLayout.setBackgroundResource(R.drawable.family_select_photo_btn_normal);
            }
        });

        wxLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                payParams.payType = PAY_TYPE_WX;
                aliLayout.setBackgroundResource(R.drawable.family_select_photo_btn_normal);
                wxLayout.setBackgroundResource(R.drawable.family_select_photo_btn_pressd);
            }
        });
    }

    public void initViews()
    {
        payButton = (Button) findViewById(R.id.family_button_pay_aliwx);
        priceText = (TextView) findViewById(R.id.family_TextView_pay_aliwx);
        aliLayout = (LinearLayout) findViewById(R.id.family_LinearLayout_pay_ali);
        wxLayout  = (LinearLayout) findViewById(R.id.family_LinearLayout_pay_wx);

        // Shows the price extra as a plain double, e.g. 6.0 for a price of 6.
        priceText.setText(String.valueOf(payParams.price));
    }

    public void submitOrder() {
        // Clearing the listener makes later taps do nothing, so repeated taps cannot send a second
        // order from this screen.
        payButton.setOnClickListener(null);

        LedouPaySendPackage payData = new LedouPaySendPackage(payParams.babyUid,
                                                             payParams.chargeId,
                                                 payParams.chargeFaId, payParams.recvNum,
                                                 payParams.receiverUids, payParams.payType);

        LedouApi.payLedou(payData, new ResponseListener()
        {
            @Override
            public void onResponse(Object resp, XltError error)
            {
                onOrderCreated((JSONObject)resp, error);
            }

            // Runs on the reply. The progress is dismissed first. A non-null JSON must then carry
            // orderid, charge, ordertime and price; a missing key throws JSONException, which is
            // only printed and leaves the screen open.
            public void onOrderCreated(JSONObject json, final XltError error) {
                dismissProgress();

                if (json != null) {
                    try {

                        String orderId = json.getString("orderid");
                        chargeJson = json.getString("charge");
                        String orderTime = json.getString("ordertime");
                        String price = json.getString("price");

                        Intent orderIntent = new Intent(PayLedouAliWxActivity.this, PayLedouOrderActivity.class);
                        orderIntent.putExtra("dataStringcharge", chargeJson);
                        orderIntent.putExtra("orderid", orderId);
                        orderIntent.putExtra("ordertime", orderTime);
                        // priceme is the local double price, while price is the server's string;
                        // the order screen displays the server value.
                        orderIntent.putExtra("priceme", payParams.price);
                        orderIntent.putExtra("price", price);
                        orderIntent.putExtra("ldcount", payParams.ledouCount);
                        // Started for result so that onActivityResult can relay the pay outcome.
                        startActivityForResult(orderIntent, REQUEST_PAY);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    // A null reply means no order was created; the screen closes without setting a
                    // result.
                    ToastHelper.makeText(XltbgApplication.getContext(),"生成订单失败").show();
                    finish();
                }
            }
        });
    }

    @Override
    public void onClick(View v)
    {
        if (v.getId() == R.id.back_aliwx) {
            this.finish();
        }
        return;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a RESULT_OK from the order screen is relayed; any other result keeps this screen
        // open.
        if (requestCode == REQUEST_PAY) {
            if (resultCode == RESULT_OK) {
                setResult(RESULT_OK, data);
                this.finish();
            }
        }
    }
}
