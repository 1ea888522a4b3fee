/*
 * Lets the user pick relatives from the active baobao's friends list, shows a running count and
 * total price, and starts PayLedouAliWxActivity with the chosen uids. onCreate reads the purchase
 * parameters from the launching intent into a shared GiveState, then loadFriends fetches the list.
 * The response builds the items array, which holds one selection flag per row and lines up by
 * index with the adapter's friends list. Row taps toggle those flags through FriendsAdapter, and
 * the pay button re-counts them before launching payment. onActivityResult posts a PayResultEvent
 * and passes the payment result on to this activity's own caller.
 */
package com.bellarix.UI.ui.gift;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.seldevan.base.util.ToastHelper;
import com.seldevan.base.server.UserService;
import com.seldevan.base.server.XltError;
import com.seldevan.base.server.ResponseListener;
import com.seldevan.base.ui.BaseFragmentActivity;
import com.seldevan.base.ui.widget.LoadingView;
import com.seldevan.base.ui.widget.CircleImageView;
import com.seldevan.base.util.ImageOptions;
import com.bellarix.UI.event.PayResultEvent;
import com.bellarix.UI.server.MineApi;
import com.bellarix.UI.server.bean.mine.FriendsData;
import com.bellarix.UI.server.bean.mine.ReqFriendsList;
import com.bellarix.UI.server.bean.mine.RspFriendsList;
import com.bellarix.UI.ui.widget.dialog.CommonAlertDialog;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.bellarix.UI.R;

import de.greenrobot.event.EventBus;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.Locale;

/**
 * Serves as the list's item-click listener and as the click listener handed to LoadingView, so
 * reload clicks land in onClick.
 */
public class LedouGiveActivity extends BaseFragmentActivity implements
		OnClickListener, OnItemClickListener {
	/**
	 * Request code that onActivityResult matches to recognise the return from the payment screen.
	 */
	private static final int REQUEST_PAY = 1;
	/**
	 * Shared by the pay button, the friends response handler and FriendsAdapter.toggleSelection.
	 */
	GiveState state = new GiveState();

	@Override
	protected void onBackClick() {
		finish();
	}

	@Override
	protected int getTitleResId() {
		return R.string.give_ledou;
	}

	Intent intent;

	private ListView listView;
	private TextView familyNumberText;
	private TextView priceAllText;
	private TextView ledouCountText;
	private CommonAlertDialog successDialog;
	private FriendsAdapter adapter;
	private LoadingView loadingHelper;
	Button payButton;

	/**
	 * Same order and length as the adapter's friends list. It stays null until the first
	 * successful load, which the pay button checks for.
	 */
	GiveItem[] items;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The layout is set before super.onCreate and the views are looked up right after.
		// findViews must run before initListView and loadIntentData, which use the views it
		// assigns. initListView must run before loadFriends, which needs loadingHelper.
		setContentView(R.layout.activity_give_ledou);
		super.onCreate(savedInstanceState);
		findViews();
		initListView();
		loadIntentData();

		payButton.setOnClickListener(new OnClickListener() {
			String[] uids;

			@Override
			public void onClick(View v) {

				// The count is rebuilt from the flags rather than taken from toggleSelection, so
				// it is reset to zero first.
				state.selectedCount = 0;
				for (int i = 0; items != null && i < items.length; i++) {
					if (items[i].selected) {
						state.selectedCount += 1;
						state.selectedUids[i] = items[i].uid;
					}
				}
				// Example: with flags {true, false, true} the count is 2 and uids holds the uids
				// of rows 0 and 2 with no gaps, unlike selectedUids, which keeps row positions.
				if (state.selectedCount != 0) {
					uids = new String[state.selectedCount];
					int idx = 0;
					for (int i = 0; i < items.length; i++) {
						if (items[i].selected) {
							uids[idx] = items[i].uid;
							idx++;
						}
					}
					Intent intentPay = new Intent(LedouGiveActivity.this,
							PayLedouAliWxActivity.class);
					Bundle data = new Bundle();
					// These keys are what the payment screen receives; ldcount unboxes the Long
					// held in GiveState.
					data.putInt("czid", state.czId);
					data.putInt("czfaid", state.czFaId);
					data.putInt("revnum", state.selectedCount);
					data.putLong("baobaouid", state.babaoUid);
					data.putStringArray("revuiddata", uids);
					data.putLong("ldcount", state.ledouCount);
					// Rounds the total to two decimals through a string. Locale.US makes the
					// separator a dot so Double.parseDouble can read it back. Example: 3 × 9.9 =
					// 29.700000000000003, formatted as "29.70" and parsed to 29.7. A total under 1
					// formats with no leading digit, such as ".50", which parseDouble still
					// accepts.
					double priceme = state.selectedCount * state.unitPrice;
					DecimalFormat df = new DecimalFormat("#.00",
							new DecimalFormatSymbols(Locale.US));
					double dPrice = Double.parseDouble(df.format(priceme));
					data.putDouble("price", dPrice);
					intentPay.putExtras(data);
					startActivityForResult(intentPay, REQUEST_PAY);
				} else {
					ToastHelper.makeToast(LedouGiveActivity.this, "请至少选择一名亲友")
							.show();
				}
			}
		});

		loadFriends();

	}

	/**
	 * Sets up the adapter and a LoadingView that switches between the list and the loading
	 * container, with this activity as its click listener.
	 */
	void initListView() {
		adapter = new FriendsAdapter(this);
		listView.setAdapter(adapter);

		View loadingView = findViewById(R.id.ledou_loading_container);
		loadingHelper = new LoadingView(listView, loadingView, this, this);
		listView.setOnItemClickListener(this);
	}

	/**
	 * Missing extras fall back to 0, so a launch without a price shows a total of 0 for any
	 * selection.
	 */
	void loadIntentData() {
		intent = getIntent();
		state.czFaId = intent.getIntExtra("czfaid", 0);
		state.czId = intent.getIntExtra("czid", 0);
		state.babaoUid = intent.getLongExtra("baobaouid", 0);
		state.unitPrice = intent.getDoubleExtra("price", 0);
		state.ledouCount = intent.getLongExtra("ldcount", 0);

		ledouCountText.setText(String.valueOf(state.ledouCount));
	}

	void findViews() {
		listView = (ListView) this.findViewById(R.id.ledou_give_listView);
		familyNumberText = (TextView) this
				.findViewById(R.id.ledou_give_TextView_family_number);
		priceAllText = (TextView) this
				.findViewById(R.id.ledou_give_TextView_ledou_price_all);

		payButton = (Button) this
				.findViewById(R.id.family_Button_ledou_give_pay);
		ledouCountText = (TextView) findViewById(R.id.ledou_give_TextView_ledou_number);
	}

	/**
	 * Asks the server for the active baobao's friends and shows the loading state until the reply
	 * arrives. onClick calls this again to reload.
	 */
	public void loadFriends() {

		loadingHelper.setState(LoadingView.STATE_LOADING);
		ReqFriendsList reqFriendsList = new ReqFriendsList(UserService
				.getActiveBaobao().getUid());
		MineApi.getFriendsList(reqFriendsList, new ResponseListener() {

			@Override
			public void onResponse(Object result, XltError error) {

				RspFriendsList rspFriendsList = (RspFriendsList) result;
				handleFriendsResponse(rspFriendsList, error);

			}

			public void handleFriendsResponse(RspFriendsList result,
					XltError error) {
				// The content state is set first and replaced by fail or empty only when needed. A
				// successful reply with an empty qyarr stays in the content state and shows an
				// empty list.
				loadingHelper.setState(LoadingView.STATE_CONTENT);
				if (error == null && result.qyarr != null) {
					// Each successful reload rebuilds items and selectedUids at the new size and
					// clears every flag and the count, so old flags never index into a different
					// list.
					items = new GiveItem[result.qyarr.size()];
					state.selectedUids = new String[result.qyarr.size()];
					state.selectedCount = 0;
					for (int i = 0; i < result.qyarr.size(); i++) {
						items[i] = new GiveItem();
						state.selectedUids[i] = new String();

						items[i].selected = false;
						items[i].uid = String.valueOf(result.qyarr.get(i).uid);
					}
					// items is filled before setFriends because setFriends calls
					// notifyDataSetChanged, and getView reads items[position] for each row.
					adapter.setFriends(result.qyarr);
				} else if (error != null) {
					loadingHelper.setState(LoadingView.STATE_FAIL);
				} else {
					loadingHelper.setState(LoadingView.STATE_EMPTY);
				}
			}
		});
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position,
			long id) {
		// The position indexes items directly, matching the adapter's order.
		adapter.toggleSelection(position);
	}

	/**
	 * The dialog is created once and reused; its message and button are set again on every call.
	 */
	private void showPaySuccessDialog() {

		if (successDialog == null) {
			successDialog = new CommonAlertDialog(this);
			successDialog.setTitle(R.string.alter_title_tip);
		}

		successDialog.setMessage("您已经充值成功,乐豆将于24小时内到帐");
		successDialog.setPositiveButton(getString(android.R.string.yes),
				new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						successDialog.dismiss();
					}
				});
		successDialog.show();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == REQUEST_PAY) {
			if (resultCode == RESULT_OK) {
				// Any RESULT_OK return posts a PayResultEvent before the outcome string is
				// checked.
				String result = data.getExtras().getString("pay_result");
				EventBus.getDefault().post(new PayResultEvent());
				if (result.equals("success")) {

					showPaySuccessDialog();
				} else if (result.equals("fail")) {
					ToastHelper.makeToast(getApplicationContext(),
							"支付失败,请返回或者继续", Toast.LENGTH_SHORT).show();

				} else if (result.equals("cancel")) {
					ToastHelper.makeToast(getApplicationContext(),
							"支付取消,请返回或者继续", Toast.LENGTH_SHORT).show();
				}
				// The returned extras become this activity's result, so its caller sees the same
				// pay_result, including values none of the branches above handle.
				data.putExtra("pay_result", result);
				setResult(RESULT_OK, data);

			}
		}
	}

	/**
	 * Its friends list must stay the same length as items, since getView and toggleSelection index
	 * both by position.
	 */
	private class FriendsAdapter extends BaseAdapter {

		private ArrayList<FriendsData> friends;

		private Context context;
		private LayoutInflater inflater;
		int selectedPosition = 0;

		public FriendsAdapter(Context context) {
			super();
			this.context = context;
			inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			friends = new ArrayList<FriendsData>();
		}

		@Override
		public int getCount() {
			return friends.size();
		}

		@Override
		public Object getItem(int position) {
			return getFriend(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Reuses row views through ViewHolder. The selection icon is set on every bind because a
		 * recycled row may still show the previous friend's state.
		 */
		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = inflater.inflate(
						R.layout.fragment_item_give_ledou_detail, parent, false);
				holder.avatarView = (CircleImageView) convertView
						.findViewById(R.id.family_ledou_give_picture);
				holder.nameView = (TextView) convertView
						.findViewById(R.id.ledou_give_TextView_name);
				holder.selectIcon = (ImageButton) convertView
						.findViewById(R.id.ledou_give_ImageButton_pik);
				holder.selectIcon.setImageResource(R.drawable.circle_gray_yes);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			FriendsData data = getFriend(position);
			ImageLoader.getInstance().displayImage(data.avatar,
					holder.avatarView, ImageOptions.avatar);
			holder.nameView.setText(data.nickname);

			if (items[position].selected == true) {
				holder.selectIcon
						.setImageResource(R.drawable.circle_orange_yes);
			} else {
				holder.selectIcon.setImageResource(R.drawable.circle_gray_yes);
			}

			return convertView;
		}

		/**
		 * Replaces the adapter's own rows with a copy of the given list, then redraws.
		 */
		public void setFriends(LinkedList<FriendsData> friends) {
			this.friends.clear();
			this.friends.addAll(friends);
			notifyDataSetChanged();
		}

		/**
		 * Flips one flag, keeps selectedCount in step, then refreshes the counter and total.
		 * Example: unit price 9.9 with three rows selected shows 29.7, because String.valueOf
		 * drops the trailing zero of 29.70.
		 */
		public void toggleSelection(int position) {
			selectedPosition = position;
			if (items[position].selected) {
				items[position].selected = false;
				state.selectedCount -= 1;
			} else {
				items[position].selected = true;
				state.selectedCount += 1;
			}
			familyNumberText.setText(String.valueOf(state.selectedCount));
			double priceme = state.selectedCount * state.unitPrice;
			DecimalFormat df = new DecimalFormat("#.00",
					new DecimalFormatSymbols(Locale.US));
			double dPrice = Double.parseDouble(df.format(priceme));
			priceAllText.setText(String.valueOf(dPrice));
			notifyDataSetChanged();
		}

		public FriendsData getFriend(int position) {
			return friends.get(position);
		}
	}

	/**
	 * Caches the three views of one row so getView does not look them up again.
	 */
	public final class ViewHolder {
		public CircleImageView avatarView;
		public TextView nameView;
		public ImageButton selectIcon;

	}

	/**
	 * Both the reload and the empty-action buttons re-run loadFriends, which clears all selections
	 * on success.
	 */
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_reload || v.getId() == R.id.empty_action) {
			loadFriends();
		}
	}

	/**
	 * Holds values from the launching intent plus the selection state; selectedUids keeps uids at
	 * their row positions.
	 */
	private class GiveState {
		private int czId;
		private int czFaId;
		private String[] selectedUids;
		private int selectedCount;
		private double unitPrice;
		private long babaoUid;
		private Long ledouCount;
		private int reserved;
	}

	/**
	 * Holds the uid string and selection flag for one friend row.
	 */
	private class GiveItem {
		private String uid;
		private boolean selected;
	}
}
