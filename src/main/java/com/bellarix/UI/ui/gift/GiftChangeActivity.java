/*
 * Lists gifts that can be bought with points and drives the exchange flow. loadData fetches the
 * gift list and the point balance, and stores the balance in jifen. The grid adapter compares
 * jifen against each gift's cost to show either an enabled buy button or a disabled one. Tapping
 * buy opens a confirmation dialog whose yes button starts GiftChangeAddressActivity for a result.
 * onActivityResult then shows a success dialog, reloads the data and posts a ReloadGiftsEvent on
 * the default EventBus. The detail link opens GiftChangDetailActivity, and the title's right image
 * opens HelpActivity.
 */
package com.bellarix.UI.ui.gift;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.seldevan.base.server.XltError;
import com.seldevan.base.server.ResponseListener;
import com.seldevan.base.ui.BaseFragmentActivity;
import com.seldevan.base.ui.widget.LoadingView;
import com.seldevan.base.util.ImageOptions;
import com.bellarix.UI.event.ReloadGiftsEvent;
import com.bellarix.UI.server.GiftApi;
import com.bellarix.UI.server.bean.gift.ArrGiftChange;
import com.bellarix.UI.server.bean.gift.GiftChangeGetInfoRecvPackage;
import com.bellarix.UI.server.bean.gift.GiftChangeGetInfoSendPackage;
import com.bellarix.UI.ui.widget.dialog.CommonAlertDialog;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.bellarix.UI.R;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

public class GiftChangeActivity extends BaseFragmentActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener {

	public static final String KEY_FEED_ID = "key_feed_id";
	private CommonAlertDialog tipDialog;
	private CommonAlertDialog confirmDialog;
	private ArrGiftChange selectedGift;
	private LoadingView loadingView;
	private GridView gridView;
	private GiftAdapter adapter;
	private TextView jifenLeftView;
	/**
	 * Point balance from the last successful load. getView compares it with each gift's cost to
	 * decide which button a cell shows.
	 */
	private int jifen;
	private TextView jifenDetailView;

	public static void start(Context c) {
		Intent it = new Intent(c, GiftChangeActivity.class);
		c.startActivity(it);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_gift_change);
		super.onCreate(savedInstanceState);
		initViews();
		loadData();
	}

	private void initViews() {
		gridView = (GridView) findViewById(R.id.gift_change_list);
		jifenLeftView = (TextView) findViewById(R.id.jifen_left);
		jifenDetailView = (TextView) findViewById(R.id.jifen_detail);
		// A transparent selector removes the grid's default pressed highlight on cells.
		gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
		adapter = new GiftAdapter(this);
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(this);
		jifenDetailView.setOnClickListener(this);
		View loadView = findViewById(R.id.gift_change_container);
		// With this activity as listener, the LoadingView's reload and empty-action clicks reach
		// onClick and trigger loadData.
		loadingView = new LoadingView(gridView, loadView, this, this);
	}

	private void loadData() {
		loadingView.setState(LoadingView.STATE_LOADING);
		GiftChangeGetInfoSendPackage sendPkg = new GiftChangeGetInfoSendPackage();
		GiftApi.getGiftChangeInfo(sendPkg, new ResponseListener() {
			public void onResponse(Object arg0, XltError arg1) {
				handleResponse((GiftChangeGetInfoRecvPackage) arg0, arg1);
			}

			public void handleResponse(GiftChangeGetInfoRecvPackage obj,
					XltError err) {
				// On error, a non-empty server message is shown as a toast before switching to the
				// fail state.
				if (err != null) {
					if (!TextUtils.isEmpty(err.getMessage()))
						Toast.makeText(GiftChangeActivity.this,
								err.getMessage(), Toast.LENGTH_SHORT).show();
					loadingView.setState(LoadingView.STATE_FAIL);
				} else {
					// A null body, a null array and an empty array all lead to the empty state,
					// and the stored balance is left unchanged in those cases.
					if (obj != null && obj.arr != null && obj.arr.size() > 0) {
						adapter.setGifts(obj.arr);
						// The text view shows the balance, while the field copy is the value the
						// adapter reads when binding cells.
						jifenLeftView.setText(Integer.toString(obj.jifen));
						jifen = obj.jifen;
						loadingView.setState(LoadingView.STATE_CONTENT);
					} else {
						loadingView.setState(LoadingView.STATE_EMPTY);
					}
				}
			}
		});
	}

	@Override
	protected int getTitleResId() {
		return R.string.gift_change_title;
	}

	@Override
	protected int getRightImageResId() {
		return R.drawable.btn_question;
	}

	@Override
	protected void onRightClick(View view) {
		super.onRightClick(view);
		Intent intent = new Intent(this, HelpActivity.class);
		this.startActivity(intent);
	}

	@Override
	public void onClick(View v) {
		int viewId = v.getId();
		if (viewId == R.id.btn_reload || viewId == R.id.empty_action)
			loadData();
		// This check is independent of the reload check above; a view id can match at most one of
		// them.
		if (viewId == R.id.jifen_detail) {
			Intent it = new Intent(this, GiftChangDetailActivity.class);
			startActivity(it);
		}
	}

	private void showSuccessDialog() {
		// The dialog is built once and reused. Its message and yes button are set again on every
		// call.
		if (null == tipDialog) {
			tipDialog = new CommonAlertDialog(this);
			tipDialog.setTitle(R.string.alter_title_tip);
		}
		tipDialog
				.setMessage("恭喜您已成功兑换,我们将在一个月内发出您的京东礼品卡快递,可拨打客服电话400-000-0000查询快递详情.");
		tipDialog.setPositiveButton(getString(android.R.string.yes),
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						tipDialog.dismiss();
					}
				});
		tipDialog.show();
	}

	/**
	 * Shared by startActivityForResult in showExchangeConfirm and by the check in
	 * onActivityResult; both must use the same value or the result is ignored.
	 */
	int requestCode = 1;

	public void onActivityResult(int requestCode_, int resultCode, Intent data) {
		if (requestCode_ == requestCode) {
			// On success, the gift list and balance are reloaded so affordability updates, and
			// other listeners are told to reload gifts. Any other result only dismisses the
			// confirm dialog if one exists.
			if (resultCode == RESULT_OK) {
				showSuccessDialog();
				loadData();
				EventBus.getDefault().post(new ReloadGiftsEvent());
			} else if (confirmDialog != null) {
				confirmDialog.dismiss();
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Only records the tapped gift; the exchange itself starts from a cell's buy button.
		selectedGift = adapter.getGift(position);
	}

	public class GiftAdapter extends BaseAdapter {
		private ArrayList<ArrGiftChange> gifts;
		private LayoutInflater inflater;

		@Override
		public Object getItem(int position) {
			return getGift(position);
		}

		public GiftAdapter(Context context) {
			this.inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			this.gifts = new ArrayList<ArrGiftChange>();
		}

		@Override
		public int getCount() {
			return gifts.size();
		}

		public void setGifts(ArrayList<ArrGiftChange> arrayList) {
			gifts.clear();
			gifts.addAll(arrayList);
			notifyDataSetChanged();
		}

		public ArrGiftChange getGift(int position) {
			return gifts.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@SuppressLint("ResourceAsColor")
		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			GiftViewHolder holder = null;
			if (null == convertView) {
				holder = new GiftViewHolder();
				convertView = inflater.inflate(R.layout.item_gift_change_detail,
						parent, false);
				holder.logoView = ((ImageView) convertView
						.findViewById(R.id.gift_change_logo));
				holder.nameView = ((TextView) convertView
						.findViewById(R.id.gift_change_name));
				holder.numberView = ((TextView) convertView
						.findViewById(R.id.gift_change_number));
				holder.buyButton = ((Button) convertView
						.findViewById(R.id.gift_change_buy));
				holder.notBuyButton = ((Button) convertView
						.findViewById(R.id.gift_change_not_buy));
				convertView.setTag(holder);
			} else {
				holder = (GiftViewHolder) convertView.getTag();
			}
			// Cells are recycled, so every view in the holder is rebound on each call.
			holder.position = position;
			final ArrGiftChange gift = getGift(position);
			ImageLoader.getInstance().displayImage(gift.imgurl,
					holder.logoView, ImageOptions.defaultOptions);
			holder.nameView.setText(gift.giftname);
			holder.numberView.setText(Integer.toString(gift.jifen));
			// For example, with a balance of 300 a gift costing 500 shows the disabled button,
			// while one costing exactly 300 shows the enabled buy button.
			if (jifen < gift.jifen) {
				holder.buyButton.setVisibility(View.GONE);
				holder.notBuyButton.setVisibility(View.VISIBLE);
				holder.buyButton.setEnabled(false);
				holder.notBuyButton.setEnabled(false);
			} else {
				holder.notBuyButton.setVisibility(View.GONE);
				holder.buyButton.setVisibility(View.VISIBLE);
				holder.buyButton.setEnabled(true);
			}
			// A new listener is attached on each bind so that it captures this position's gift; a
			// recycled button would otherwise act on the gift it showed before.
			holder.buyButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showExchangeConfirm(gift.giftname, gift.jifen, gift.id);
				}
			});
			return convertView;
		}

		public class GiftViewHolder {
			ImageView logoView;
			TextView nameView;
			TextView numberView;
			Button buyButton;
			Button notBuyButton;
			public int position;
		}

		private void showExchangeConfirm(final String giftName, int jifen,
				final int giftId) {
			// The title, non-cancelable flag and no button are set only when the dialog is first
			// created. Because it cannot be cancelled, it closes only through its buttons or
			// through onActivityResult.
			if (confirmDialog == null) {
				confirmDialog = new CommonAlertDialog(GiftChangeActivity.this);
				confirmDialog.setTitle(R.string.alter_title_tip);
				confirmDialog.setCancelable(false);
				confirmDialog.setNegativeButton(
						getString(android.R.string.no), new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								confirmDialog.dismiss();
							}
						});
			}
			String msg = "是否兑换" + giftName + "，兑换后，您的积分将扣减" + jifen;
			confirmDialog.setMessage(msg);
			// The yes listener is replaced on every call because it captures the selected gift's
			// id and name.
			confirmDialog.setPositiveButton(
					getString(android.R.string.yes), new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent intent = new Intent(GiftChangeActivity.this,
									GiftChangeAddressActivity.class);
							// The address screen receives the gift id, the gift name and a
							// quantity that is always 1.
							intent.putExtra("giftid", giftId);
							intent.putExtra("giftname", giftName);
							intent.putExtra("giftnum", 1);
							GiftChangeActivity.this.startActivityForResult(
									intent, requestCode);
							confirmDialog.dismiss();
						}
					});
			confirmDialog.show();
		}
	}

}
