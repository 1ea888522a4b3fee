/*
 * Shows, edits and saves the user's single goods-receive address. On creation the screen fetches
 * the saved addresses through MineApi.getAddress and, if any come back, fills the form from the
 * first one and keeps it in receiveData. The OK button runs submitAddress, which checks the fields
 * in a fixed order and then sends MineApi.addAddress when nothing was loaded, or
 * MineApi.updateAddress carrying the loaded id; a reply with res equal to 1 closes the screen. The
 * region field is a TextView, filled only by the RegionSelectFragment dialog opened from the
 * region row.
 */
package com.bellarix.UI.ui.mine;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.seldevan.base.server.ResponseListener;
import com.seldevan.base.server.XltError;
import com.seldevan.base.ui.BaseFragmentActivity;
import com.seldevan.base.util.DialogHelper;
import com.seldevan.base.util.ToastHelper;
import com.bellarix.UI.server.MineApi;
import com.bellarix.UI.server.bean.mine.GoodsReceiveData;
import com.bellarix.UI.server.bean.mine.ReqGoodsReceive;
import com.bellarix.UI.server.bean.mine.RspGoodsReceive;
import com.bellarix.UI.server.bean.mine.RspPersonalInfo;
import com.bellarix.UI.ui.widget.dialog.RegionSelectFragment;
import com.bellarix.UI.R;

/**
 * 收货地址界面
 */

public class GoodReceiveAddressActivity extends BaseFragmentActivity implements View.OnClickListener {

    private EditText receiveNameEdit;
    private EditText phoneEdit;
    private EditText postalCodeEdit;
    private TextView regionText;
    private EditText detailAddressEdit;

    /**
     * Address loaded from the server, or null when the load failed, found nothing or has not
     * replied yet. submitAddress uses this null check to choose between adding and updating, so a
     * submit made before the load replies is sent as an add.
     */
    private GoodsReceiveData receiveData = null;

    /**
     * Takes no extras; everything shown comes from the server load started in onCreate.
     */
    public static void start(Context context) {
        context.startActivity(new Intent(context, GoodReceiveAddressActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set before super.onCreate, so the base class's onCreate already finds the
        // content view in place; the views are looked up only after that.
        setContentView(R.layout.mine_goods_receive_address);
        super.onCreate(savedInstanceState);
        initViews();
        initData();
    }

    private void initViews() {
        // Both clickable areas route to this activity's onClick, which tells them apart by view
        // id.
        findViewById(R.id.layout_place_region).setOnClickListener(this);
        findViewById(R.id.bt_ok).setOnClickListener(this);

        receiveNameEdit = (EditText) findViewById(R.id.et_goods_receive);
        phoneEdit = (EditText) findViewById(R.id.et_phone_number);
        postalCodeEdit = (EditText) findViewById(R.id.et_postal_code);
        regionText = (TextView) findViewById(R.id.tv_place_region);
        detailAddressEdit = (EditText) findViewById(R.id.et_detail_address);

    }

    private void initData() {
        loadReceiveAddress();
    }

    /**
     * Sends an empty request with no progress dialog, so the form stays editable and blank until
     * the reply arrives.
     */
    private void loadReceiveAddress() {
        ReqGoodsReceive request = new ReqGoodsReceive();
        MineApi.getAddress(request, new ResponseListener() {
            @Override
            public void onResponse(Object response, XltError error) {
                handleReceiveResponse((RspGoodsReceive) response, error);
            }

            public void handleReceiveResponse(RspGoodsReceive response, XltError error) {
                if (error == null) {
                    // Only the first entry of arr is used; a null or empty list leaves the form
                    // blank and receiveData null, so the next submit adds rather than updates.
                    if (response != null && response.arr != null && !response.arr.isEmpty()) {
                        receiveData = response.arr.get(0);
                        receiveNameEdit.setText(receiveData.rceive_name);
                        phoneEdit.setText(receiveData.phone);
                        postalCodeEdit.setText(receiveData.yzbm);
                        regionText.setText(receiveData.area);
                        detailAddressEdit.setText(receiveData.address);
                    }
                } else {
                    // A failed load is only reported, not retried, and receiveData stays null.
                    ToastHelper.makeToast(GoodReceiveAddressActivity.this, error.getMessage()).show();
                }
            }
        });
    }

    /**
     * Checks the fields one at a time and stops at the first failure with its own message: name,
     * then phone, then region, then detail address. The postal code is read but never checked, so
     * it may be sent empty.
     */
    private void submitAddress() {
        String name = receiveNameEdit.getText().toString().trim();
        if (TextUtils.isEmpty(name)) {
            ToastHelper.makeText(this, R.string.goods_receive_people_msg).show();
        } else {
            String phone = phoneEdit.getText().toString().trim();
            // After trimming, the phone must be non-empty and digits only; for example "138 0000"
            // fails because of the inner space, while the length is not checked.
            if (TextUtils.isEmpty(phone) || !TextUtils.isDigitsOnly(phone)) {
                ToastHelper.makeText(this, R.string.phone_number_msg).show();
            } else {
                String postalCode = postalCodeEdit.getText().toString().trim();
                String place_region = regionText.getText().toString().trim();
                if (TextUtils.isEmpty(place_region)) {
                    ToastHelper.makeText(this, R.string.place_region_msg).show();
                } else {
                    String detailAddress = detailAddressEdit.getText().toString().trim();
                    if (TextUtils.isEmpty(detailAddress)) {
                        ToastHelper.makeText(this, R.string.detail_address_msg).show();
                    } else {
                        ReqGoodsReceive addAddressRequest = new ReqGoodsReceive(name, phone, postalCode, place_region, detailAddress);
                        // Whichever reply handler runs dismisses this progress dialog before doing
                        // anything else.
                        showProgress(R.string.alter_posting_hint);
                        if (receiveData == null) {
                            MineApi.addAddress(addAddressRequest, new ResponseListener() {
                                @Override
                                public void onResponse(Object response, XltError error) {
                                    handleSubmitResponse((RspPersonalInfo) response, error);
                                }

                                public void handleSubmitResponse(RspPersonalInfo response, XltError error) {
                                    dismissProgress();
                                    if (error == null) {
                                        // When both error and response are null, nothing is shown
                                        // and the screen stays open once the progress is gone.
                                        if (response != null) {
                                            if (response.res == 1) {
                                                GoodReceiveAddressActivity.this.finish();
                                            } else {
                                                ToastHelper.makeToast(GoodReceiveAddressActivity.this, response.msg).show();
                                            }
                                        }
                                    } else {
                                        ToastHelper.makeToast(GoodReceiveAddressActivity.this, error.getMessage()).show();
                                    }
                                }
                            });
                        } else {
                            // Copying the loaded id into the request is what ties the update to
                            // the existing address.
                            addAddressRequest.id = receiveData.id;
                            MineApi.updateAddress(addAddressRequest, new ResponseListener() {
                                @Override
                                public void onResponse(Object response, XltError error) {
                                    handleSubmitResponse((RspPersonalInfo) response, error);
                                }

                                public void handleSubmitResponse(RspPersonalInfo response, XltError error) {
                                    dismissProgress();
                                    if (error == null) {
                                        if (response != null) {
                                            if (response.res == 1) {
                                                GoodReceiveAddressActivity.this.finish();
                                            } else {
                                                ToastHelper.makeToast(GoodReceiveAddressActivity.this, response.msg).show();
                                            }
                                        }
                                    } else {
                                        ToastHelper.makeToast(GoodReceiveAddressActivity.this, error.getMessage()).show();
                                    }
                                }
                            });
                        }
                    }
                }
            }
        }
    }

    @Override
    protected int getTitleResId() {
        return R.string.goods_receive_address;
    }

    @Override
    protected void onBackClick() {
        finish();
    }

    @Override
    protected int getRightImageResId() {
        return 0;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.bt_ok) {
            submitAddress();
        } else if (id == R.id.layout_place_region) {
            // The picked region is written straight into regionText, which submitAddress later
            // reads as the region value; the string is the tag passed to DialogHelper for this
            // dialog.
            DialogHelper.showDialog(this, RegionSelectFragment.newInstance(new RegionSelectFragment.OnClickReginSelectListener() {
                @Override
                public void onData(String region) {
                    GoodReceiveAddressActivity.this.regionText.setText(region);
                }
            }), "RegionSelectFragment");
        }
    }
}
