/*
 * Collects a delivery address for a gift exchange and submits it. onCreate reads the gift id, name
 * and count from intent extras. The submit button runs submitExchange, which validates the fields
 * in order, disables the button, shows progress and sends a GiftChangeSendPackage through GiftApi.
 * The callback re-enables the button and then either returns RESULT_OK and closes, or shows the
 * error's or the server's message.
 */
package com.bellarix.UI.ui.gift;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.seldevan.base.server.ResponseListener;
import com.seldevan.base.server.XltError;
import com.seldevan.base.ui.BaseFragmentActivity;
import com.seldevan.base.util.ToastHelper;
import com.bellarix.UI.server.GiftApi;
import com.bellarix.UI.server.bean.gift.GiftChangeSendPackage;
import com.bellarix.UI.server.bean.gift.GiftCommonRecvData;
import com.bellarix.UI.R;

/**
 * 积分兑换礼物：填写收货地址后兑换，成功时 RESULT_OK
 * 需要 extras：giftid、giftname、giftnum
 */
public class GiftChangeAddressActivity extends BaseFragmentActivity implements View.OnClickListener {

	private int giftId;
	private String giftName;
	private int giftNum;

	private EditText receiveNameEdit;
	private EditText phoneEdit;
	private EditText postalCodeEdit;
	private EditText areaEdit;
	private EditText detailAddressEdit;
	private View submitButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_gift_change_address);
		super.onCreate(savedInstanceState);

		Intent intent = getIntent();
		// A missing gift id reads as 0 and a missing count as 1.
		giftId = intent.getIntExtra("giftid", 0);
		giftName = intent.getStringExtra("giftname");
		giftNum = intent.getIntExtra("giftnum", 1);

		((TextView) findViewById(R.id.gift_change_name)).setText(giftName);
		receiveNameEdit = (EditText) findViewById(R.id.et_goods_receive);
		phoneEdit = (EditText) findViewById(R.id.et_phone_number);
		postalCodeEdit = (EditText) findViewById(R.id.et_postal_code);
		areaEdit = (EditText) findViewById(R.id.et_place_region);
		detailAddressEdit = (EditText) findViewById(R.id.et_detail_address);
		submitButton = findViewById(R.id.bt_ok);
		submitButton.setOnClickListener(this);
	}

	@Override
	protected int getTitleResId() {
		return R.string.goods_receive_address;
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.bt_ok) {
			submitExchange();
		}
	}

	private void submitExchange() {
		// Every field is trimmed first, so input made only of spaces counts as empty.
		String name = receiveNameEdit.getText().toString().trim();
		String phone = phoneEdit.getText().toString().trim();
		String postalCode = postalCodeEdit.getText().toString().trim();
		String area = areaEdit.getText().toString().trim();
		String address = detailAddressEdit.getText().toString().trim();
		// Only the first failing check shows a toast. The postal code is never checked and may be
		// sent empty.
		if (TextUtils.isEmpty(name)) {
			ToastHelper.makeText(this, R.string.goods_receive_people_msg).show();
		} else if (TextUtils.isEmpty(phone) || !TextUtils.isDigitsOnly(phone)) {
			ToastHelper.makeText(this, R.string.phone_number_msg).show();
		} else if (TextUtils.isEmpty(area)) {
			ToastHelper.makeText(this, R.string.place_region_msg).show();
		} else if (TextUtils.isEmpty(address)) {
			ToastHelper.makeText(this, R.string.detail_address_msg).show();
		} else {
			// Keeping the button disabled until the response arrives stops a second tap from
			// sending the exchange twice.
			submitButton.setEnabled(false);
			showProgress(R.string.alter_posting_hint);
			GiftChangeSendPackage pack = new GiftChangeSendPackage(giftId, giftName, giftNum,
					name, phone, postalCode, area, address);
			GiftApi.exchangeGiftRecords(pack, new ResponseListener<GiftCommonRecvData>() {
				@Override
				public void onResponse(GiftCommonRecvData result, XltError error) {
					dismissProgress();
					submitButton.setEnabled(true);
					if (error != null) {
						ToastHelper.makeToast(GiftChangeAddressActivity.this, error.getMessage()).show();
					} else if (result != null && result.res == 1) {
						setResult(RESULT_OK);
						finish();
					} else if (result != null) {
						ToastHelper.makeToast(GiftChangeAddressActivity.this, result.msg).show();
					}
				}
			});
		}
	}
}
