/*
 * Gift shop for one feed item: shows a grid of gifts with the user's balance and lets them send a
 * gift to that feed. loadGifts fills the grid and stores the balance in myLedou. Tapping a gift
 * records it and opens SendGiftDialog with the feed id, data type, gift and balance. The dialog
 * reports back through the SendGiftListener methods: success reloads the list, too little balance
 * opens a recharge prompt, and the progress calls show or hide a spinner. A ReloadGiftsEvent on
 * the EventBus also triggers a reload while the activity is registered, from onCreate until
 * onDestroy.
 */
package com.bellarix.UI.ui.gift;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.seldevan.base.server.ResponseListener;
import com.seldevan.base.server.UserService;
import com.seldevan.base.server.XltError;
import com.seldevan.base.ui.BaseEmptyActivity;
import com.seldevan.base.util.DialogHelper;
import com.google.gson.JsonObject;
import com.bellarix.UI.event.ReloadGiftsEvent;
import com.bellarix.UI.server.GiftApi;
import com.bellarix.UI.server.bean.gift.GiftInfo;
import com.bellarix.UI.server.bean.gift.GiftSendDetail;
import com.bellarix.UI.server.bean.gift.ReqSendGift;
import com.bellarix.UI.server.bean.gift.RspListGift;
import com.bellarix.UI.ui.gift.adapter.GiftShopAdapter;
import com.bellarix.UI.ui.widget.dialog.CommonAlertDialog;
import com.bellarix.UI.R;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

/**
 * 礼品店
 */
public class GiftShopActivity extends BaseEmptyActivity implements View.OnClickListener, AdapterView.OnItemClickListener, SendGiftDialog.SendGiftListener {
	/**
	 * Intent extra key for the feed id; the data type travels under the literal key "dtype",
	 * written in start and read in onCreate.
	 */
	public static final String EXTRA_FEED_ID = "key_feed_id";

	private GridView giftGrid;
	private TextView douLeftView;
	private TextView rechargeView;

	private CommonAlertDialog alertDialog;

	private String feedId;
	/**
	 * Passed unchanged into the send request and the dialog; 0 when the intent lacks it.
	 */
	private int dataType;
	private GiftInfo selectedGift;
	/**
	 * Set back to 0 at the start of every response and filled again only when gifts arrive, so
	 * after a failed or empty load the dialog receives a balance of 0.
	 */
	private int myLedou;
	private GiftShopAdapter adapter;

	private GiftShopAdapter.ViewHolder viewHolder;
	private String defaultNum ="1";

	/**
	 * An empty or null feed id launches nothing.
	 */
	public static void start(Context context, String feedId, int dataType) {
		if (!TextUtils.isEmpty(feedId)) {
			Intent intent = new Intent(context, GiftShopActivity.class);
			intent.putExtra(EXTRA_FEED_ID, feedId);
			intent.putExtra("dtype", dataType);
			context.startActivity(intent);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_gift_shop);
		super.onCreate(savedInstanceState);

		Intent intent = getIntent();
		if (intent != null) {
			feedId = intent.getStringExtra(EXTRA_FEED_ID);
			dataType = intent.getIntExtra("dtype", 0);
		}

		if (TextUtils.isEmpty(feedId)) {
			finish();
		}
		initViews();
		loadGifts();
		// Registration follows the first load request; onDestroy unregisters so the event bus
		// stops delivering events to a destroyed activity.
		EventBus.getDefault().register(this);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

	/**
	 * greenrobot EventBus calls methods with this name on the main thread, so the reload can touch
	 * views directly.
	 */
	public void onEventMainThread(ReloadGiftsEvent event) {
		if (event != null) {
			loadGifts();
		}
	}

	private void initViews() {
		giftGrid = (GridView) findViewById(R.id.gift_list);
		douLeftView = (TextView) findViewById(R.id.dou_left);
		rechargeView = (TextView) findViewById(R.id.recharge);

		giftGrid.setSelector(new ColorDrawable(Color.TRANSPARENT));
		adapter = new GiftShopAdapter(this);
		giftGrid.setAdapter(adapter);
		viewHolder = null;
		giftGrid.setOnItemClickListener(this);
		rechargeView.setOnClickListener(this);

		attachView(findViewById(R.id.root));

		findViewById(R.id.recharge).setOnClickListener(this);
	}

	private void loadGifts() {
		// The loading screen appears only while the grid is empty, so a refresh after a send keeps
		// the current gifts visible.
		if (adapter.getCount() == 0) {
			setState(STATE_LOADING);
		}
		GiftApi.getGiftList(new ResponseListener<RspListGift>() {
			@Override
			public void onResponse(RspListGift response, XltError error) {
				myLedou = 0;
				// The fail state is chosen only when no gifts are shown yet.
				if (error != null && adapter.getCount() == 0) {
					setState(STATE_FAIL);
				} else if (response != null && response.giftdata != null && response.giftdata.size() > 0) {
					adapter.setGifts(response.giftdata);
					// The balance text and myLedou are updated only together with a non-empty gift
					// list.
					douLeftView.setText(Integer.toString(response.myledou));
					myLedou = response.myledou;
					setState(STATE_CONTENT);
				} else {
					setState(STATE_EMPTY);
				}
			}

		});
	}

	@Override
	protected void onReloadClick() {
		loadGifts();
	}

	@Override
	protected int getTitleResId() {
		return R.string.gift_shop_title;
	}

	@Override
	protected int getRightImageResId() {
		return R.drawable.btn_question;
	}

	@Override
	protected void onRightClick(View v) {
		super.onRightClick(v);
		Intent intent = new Intent(this, HelpActivity.class);
		startActivity(intent);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();

		// Tapping the quantity container with no gift chosen shows only the hint; every other id
		// goes through the recharge and send checks.
		if (id == R.id.send_num_container && selectedGift == null) {
			Toast.makeText(this, R.string.gift_empty_hint, Toast.LENGTH_SHORT).show();
		} else {
			if (id == R.id.recharge) {
				Intent ledouAdd = new Intent(this, LedouAddActivity.class);
				ledouAdd.putExtra("role", UserService.getRole());
				startActivity(ledouAdd);
			}
			if (id == R.id.send) {
				if (selectedGift == null) {
					Toast.makeText(this, R.string.gift_empty_hint, Toast.LENGTH_SHORT).show();
				} else {
					ArrayList<GiftSendDetail> giftSendDetails = new ArrayList<GiftSendDetail>();
					// The direct send path always sends one unit of the last gift picked in
					// onItemClick.
					giftSendDetails.add(new GiftSendDetail(selectedGift.giftname, selectedGift.id, 1));
					GiftApi.sendGift(new ReqSendGift(feedId, dataType, giftSendDetails), new ResponseListener<JsonObject>() {
						@Override
						public void onResponse(JsonObject response, XltError error) {
							// On error nothing is shown here and the activity stays open.
							if (error == null) {
								Toast.makeText(GiftShopActivity.this, R.string.gift_send_success, Toast.LENGTH_SHORT).show();
								finish();
							}
						}

					});
				}
			}
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The pick stays in selectedGift after the dialog closes, which the send button in onClick
		// relies on.
		selectedGift = adapter.getGift(position);

		DialogHelper.showDialog(this, SendGiftDialog.newInstance(feedId, dataType, selectedGift, myLedou), "SendGiftDialog");
	}

	private void showNotEnoughDialog() {
		// The dialog and its negative button are built once and reused; the message and recharge
		// button are reset on every call.
		if (alertDialog == null) {
			alertDialog = new CommonAlertDialog(this);
			alertDialog.setTitle(R.string.gift_send_title);
			alertDialog.setCancelable(false);
			alertDialog.setNegativeButton(getString(android.R.string.no), new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					alertDialog.dismiss();
				}
			});
		}
		alertDialog.setMessage(R.string.gift_dou_not_enough);
		// The recharge button opens the top-up screen with the user's role, the same as the
		// recharge view in onClick, then closes the prompt.
		alertDialog.setPositiveButton(getString(R.string.gift_dou_recharge), new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent ledouAdd = new Intent(GiftShopActivity.this, LedouAddActivity.class);
				ledouAdd.putExtra("role", UserService.getRole());
				startActivity(ledouAdd);
				alertDialog.dismiss();
			}
		});

		alertDialog.show();
	}

	@Override
	public void onSendSuccess() {
		loadGifts();
	}

	@Override
	public void onDoNotEnough() {
		showNotEnoughDialog();
	}

	/**
	 * The dialog's progress requests are forwarded to the base class, and onSendFinished hides the
	 * progress again.
	 */
	@Override
	public void showLoading(int state) {
		showProgress(state);
	}

	@Override
	public void onSendFinished() {
		dismissProgress();
	}
}
