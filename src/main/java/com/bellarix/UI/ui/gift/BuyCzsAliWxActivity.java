/*
 * Collects an order's details from the launching Intent, lets the user choose payment type 1 or 2
 * by tapping one of two layouts, and submits the order through GiftApi. onCreate fills OrderParams
 * before initViews, which displays priceAll. The pay button clears its own listener when the order
 * is submitted. A parsed result opens PayCzsOrderActivity with the returned order fields and
 * closes this screen; a null result shows a toast and closes it.
 */
package com.bellarix.UI.ui.gift;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.seldevan.base.XltbgApplication;
import com.seldevan.base.util.ToastHelper;
import com.seldevan.base.server.ResponseListener;
import com.seldevan.base.server.XltError;
import com.seldevan.base.ui.BaseFragmentActivity;
import com.bellarix.UI.server.bean.gift.FamilyBuyCzsSendPackage;
import com.bellarix.UI.server.GiftApi;
import com.tencent.stat.StatService;
import com.bellarix.UI.R;

import java.util.Properties;

import org.json.JSONException;
import org.json.JSONObject;

public class BuyCzsAliWxActivity extends BaseFragmentActivity implements View.OnClickListener {

    // payment types
    private static final int TYPE_ALIPAY = 1;
    private static final int TYPE_WECHAT = 2;
    /**
     * Orders use type 1 unless the user taps the second layout.
     */
    private static final int TYPE_DEFAULT = TYPE_ALIPAY;

    private LinearLayout aliLayout;
    private LinearLayout wxLayout;
    private TextView priceText;
    private Button payButton;
    OrderParams order = new OrderParams();

    String charge = "";
    String orderTime = "";

    /**
     * Filled from the Intent extras in onCreate; only payType changes afterwards, through the
     * layout taps, and every field is sent by submitOrder.
     */
    private class OrderParams {
        private long babyUid;
        private String bookCode;
        private int payType;
        private double priceAll;
        private double price;
        private String dynamicType;
        private int schoolId;
        private int classId;
        private int number;
    }

    @SuppressLint("NewApi")
    @Override
    public void onCreate(Bundle savedInstanceState) {

        // Records a custom "payment" statistics event with Pay=buy each time the activity is
        // created.
        Properties prop = new Properties();
        prop.setProperty("Pay", "buy");
        StatService.trackCustomKVEvent(this, "payment", prop);

        Bundle extras = getIntent().getExtras();
        // Missing numeric extras fall back to 0; missing bookcode and dynamictype come back as
        // null.
        order.babyUid = extras.getLong("baobaouid", 0);
        order.priceAll = extras.getDouble("priceAll", 0);
        order.bookCode = extras.getString("bookcode");
        order.payType = TYPE_DEFAULT;
        order.price = extras.getDouble("price", 0);
        order.dynamicType = extras.getString("dynamictype");
        order.schoolId = extras.getInt("schoolid", 0);
        order.classId = extras.getInt("classid", 0);
        order.number = extras.getInt("number", 0);

        setContentView(R.layout.activity_family_pay_aliwx);
        super.onCreate(savedInstanceState);
        // initViews needs both the layout and order.priceAll, which is why it runs after the
        // extras are read and the content view is set.
        initViews();
        findViewById(R.id.back_aliwx).setOnClickListener(this);
        payButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BuyCzsAliWxActivity.this.showProgress(R.string.global_list_loading);
                BuyCzsAliWxActivity.this.submitOrder();
            }
        });

        aliLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Each tap sets the type and swaps the two backgrounds, so exactly one option
                // looks selected.
                BuyCzsAliWxActivity.this.order.payType = TYPE_ALIPAY;
                aliLayout.setBackgroundResource(R.drawable.family_select_photo_btn_pressd);
                wxLayout.setBackgroundResource(R.drawable.family_select_photo_btn_normal);

            }
        });

        wxLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                BuyCzsAliWxActivity.this.order.payType = TYPE_WECHAT;
                aliLayout.setBackgroundResource(R.drawable.family_select_photo_btn_normal);
                wxLayout.setBackgroundResource(R.drawable.family_select_photo_btn_pressd);

            }
        });
    }

    public void initViews() {
        payButton = (Button) findViewById(R.id.family_button_pay_aliwx);
        priceText = (TextView) findViewById(R.id.family_TextView_pay_aliwx);
        aliLayout = (LinearLayout) findViewById(R.id.family_LinearLayout_pay_ali);
        wxLayout = (LinearLayout) findViewById(R.id.family_LinearLayout_pay_wx);
        // Shows the raw double, e.g. 12.5 as "12.5" and 10 as "10.0".
        priceText.setText(String.valueOf(order.priceAll));
    }

    public void submitOrder() {

        // Dropping the listener keeps further taps from sending a second order while this one is
        // pending.
        payButton.setOnClickListener(null);

        GiftApi.buyFamilyCzs(
                new FamilyBuyCzsSendPackage(order.babyUid, order.bookCode, order.payType, order.dynamicType, order.schoolId, order.classId, order.number), new ResponseListener() {
                    @Override
                    public void onResponse(Object parsedResult, XltError error) {
                        onOrderResult((JSONObject) parsedResult, error);
                    }

                    public void onOrderResult(JSONObject result, XltError error) {
                        // Closes the progress dialog opened by the pay button, whatever the
                        // result.
                        dismissProgress();

                        if (result != null) {

                            try {
                                // If any of these four keys is missing, getString throws, and the
                                // catch only logs it, so no payment screen is started.
                                String orderId = result.getString("orderid");
                                charge = result.getString("charge");
                                orderTime = result.getString("ordertime");
                                String price = result.getString("price");
                                Intent intent = new Intent(BuyCzsAliWxActivity.this, PayCzsOrderActivity.class);
                                intent.putExtra("dataStringcharge", charge);
                                intent.putExtra("orderid", orderId);
                                intent.putExtra("ordertime", orderTime);
                                // "priceme" carries the locally known total as a double, while
                                // "priceAll" carries the server's price string; "photonum" is
                                // always 0.
                                intent.putExtra("priceme", order.priceAll);
                                intent.putExtra("priceAll", price);
                                intent.putExtra("photonum", 0);
                                intent.putExtra("booknum", order.number);
                                startActivity(intent);
                                finish();

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                        } else {
                            // A null result, e.g. after a request error, shows a failure toast and
                            // closes the screen.
                            ToastHelper.makeToast(XltbgApplication.getContext(), "生成订单失败").show();
                            finish();
                        }

                    }
                });
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The back control closes the screen without placing an order.
        if (id == R.id.back_aliwx) {
            finish();
        }
    }
}
