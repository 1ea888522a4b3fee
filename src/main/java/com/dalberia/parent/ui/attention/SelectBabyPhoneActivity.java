/*
 * Lists the babies returned for the phone number passed in the "phonenum" extra and lets the user
 * follow one. onCreate builds the list and LoadingView, then loadBabiesByPhone requests the
 * babies; the response fills babyList, which is copied into BabyAdapter's own list. Each row
 * shows, by its isattention value, either a pass button with a label or only a passed label, and
 * the row buttons call attentionBaby or cancelAttentionBaby with that baby's uid. Neither of those
 * calls reloads the list, so rows keep their shown state after a success toast.
 */
package com.dalberia.parent.ui.attention;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.seldevan.base.server.ResponseListener;
import com.seldevan.base.server.XltError;
import com.seldevan.base.ui.BaseFragmentActivity;
import com.seldevan.base.ui.widget.CircleImageView;
import com.seldevan.base.ui.widget.LoadingView;
import com.seldevan.base.util.ImageOptions;
import com.dalberia.parent.server.AttentionApi;
import com.dalberia.parent.server.bean.attention.AttentionBabyRecvPackage;
import com.dalberia.parent.server.bean.attention.AttentionBabySendPackage;
import com.dalberia.parent.server.bean.attention.AttentionClassBaobaoData;
import com.dalberia.parent.server.bean.attention.CancelAttentionBabyRecvPackage;
import com.dalberia.parent.server.bean.attention.CancelAttentionBabySendPackage;
import com.dalberia.parent.server.bean.attention.VerifyInputPhoneNumRecvPackage;
import com.dalberia.parent.server.bean.attention.VerifyInputPhoneNumSendPackage;
import com.bellarix.UI.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.Timer;

public class SelectBabyPhoneActivity extends BaseFragmentActivity implements
		OnClickListener {

	private ListView listView = null;
	private BabyAdapter adapter;
	private LoadingView loadingHelper;

	/**
	 * Activity-side copy of the last response, cleared at the start of each response; the adapter
	 * keeps its own list.
	 */
	ArrayList<AttentionClassBaobaoData> babyList = new ArrayList<AttentionClassBaobaoData>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_attention_phone_baby);
		super.onCreate(savedInstanceState);
		initViews();
		// 加载数据
		loadData();
	}

	private void initViews() {
		listView = (ListView) findViewById(R.id.Attention_phone_baby_list);
		adapter = new BabyAdapter(this);
		listView.setAdapter(adapter);
		View loadingContainer = findViewById(R.id.Attention_phone_baby_loading_container);
		// LoadingView switches between the list and the loading container and sends reload and
		// empty-action clicks to onClick.
		loadingHelper = new LoadingView(listView, loadingContainer, this, this);

	}

	private void loadData() {
		// 显示进度条
		loadBabiesByPhone();
	}
	
	public void loadBabiesByPhone() {
		// 显示进度条
		loadingHelper.setState(LoadingView.STATE_LOADING);
		VerifyInputPhoneNumSendPackage pack = new VerifyInputPhoneNumSendPackage(
				getIntent().getStringExtra("phonenum"));
		AttentionApi.verifyInputPhoneNum(pack,
				new ResponseListener<VerifyInputPhoneNumRecvPackage>() {
					@Override
					public void onResponse(
							VerifyInputPhoneNumRecvPackage response,
							XltError error) {
						// Cleared before the outcome is checked, so a failed load empties this
						// list while the adapter still holds the previous babies until the next
						// setBabies.
						babyList.clear();
						// A response with no error shows the content; no error and no response
						// shows the empty state; any error shows the fail state.
						if (error == null && response != null) {
							babyList.addAll(response.arr);
							adapter.setBabies(babyList);
							loadingHelper.setState(LoadingView.STATE_CONTENT);
						} else if (error == null) {
							loadingHelper.setState(LoadingView.STATE_EMPTY);
						} else {
							loadingHelper.setState(LoadingView.STATE_FAIL);
						}
					}
				});
	}

	public void attentionBaby(int baobaoUid) {
		AttentionBabySendPackage pack = new AttentionBabySendPackage(baobaoUid);
		AttentionApi.attentionBaby(pack,
				new ResponseListener<AttentionBabyRecvPackage>() {
					@Override
					public void onResponse(AttentionBabyRecvPackage response,
							XltError error) {
						// A success shows a toast; a null response with no error switches the
						// whole screen to the empty state, and an error shows nothing.
						if (error == null && response != null) {
							Toast.makeText(SelectBabyPhoneActivity.this,
									String.format("操作成功"), Toast.LENGTH_LONG)
									.show();
						} else if (error == null) {
							loadingHelper.setState(LoadingView.STATE_EMPTY);
						}
					}
				});
	}

	public void cancelAttentionBaby(int baobaoUid) {
		CancelAttentionBabySendPackage pack = new CancelAttentionBabySendPackage(
				baobaoUid);
		AttentionApi.cancelAttentionBaby(pack,
				new ResponseListener<CancelAttentionBabyRecvPackage>() {
					@Override
					public void onResponse(
							CancelAttentionBabyRecvPackage response,
							XltError error) {
						// Same handling as attentionBaby: a toast on success, the empty state for
						// a null response with no error, nothing on error.
						if (error == null && response != null) {
							Toast.makeText(SelectBabyPhoneActivity.this,
									String.format("操作成功"), Toast.LENGTH_LONG)
									.show();
						} else if (error == null) {
							loadingHelper.setState(LoadingView.STATE_EMPTY);
						}
					}
				});
	}

	@Override
	public void onClick(View v) {
		final int id = v.getId();
		// Reload and empty-action clicks from LoadingView rerun the phone lookup.
		if (id == R.id.btn_reload || id == R.id.empty_action) {
			loadData();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected int getTitleResId() {
		return R.string.attention_input_class_baby;
	}

	public final class BabyViewHolder {
		public CircleImageView avatarView;
		public TextView nameView;
		public Button passButton;
		public Button refuseButton;
		public TextView passedLabel;
		public TextView refusedLabel;
	}

	class BabyAdapter extends BaseAdapter {

		private LayoutInflater inflater;
		ArrayList<AttentionClassBaobaoData> babies;
		Button button;
		Timer timer;

		public BabyAdapter(Context context) {
			inflater = LayoutInflater.from(context);
			babies = new ArrayList<AttentionClassBaobaoData>();
		}

		@Override
		public int getCount() {
			return babies == null ? 0 : babies.size();
		}

		/**
		 * Copies the given items into the adapter's own list, so later clearing babyList does not
		 * change what is shown until this is called again.
		 */
		public void setBabies(ArrayList<AttentionClassBaobaoData> items) {
			babies.clear();
			babies.addAll(items);
			notifyDataSetChanged();
		}

		@Override
		public Object getItem(int position) {
			return babies.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			BabyViewHolder holder = null;
			// Final so the button listeners below capture this position's baby.
			final AttentionClassBaobaoData item = babies.get(position);

			if (convertView == null) {
				holder = new BabyViewHolder();

				convertView = inflater.inflate(
						R.layout.item_attention_phone_baby, parent, false);

				holder.avatarView = (CircleImageView) convertView
						.findViewById(R.id.attention_phone_baby_Item_RoundImageView);
				holder.nameView = (TextView) convertView
						.findViewById(R.id.attention_phone_baby_Item_TextView);
				holder.passButton = (Button) convertView
						.findViewById(R.id.attention_phone_baby_Item_Button_pass);
				holder.refuseButton = (Button) convertView
						.findViewById(R.id.attention_phone_baby_Item_Button_refuse);
				holder.passedLabel = (TextView) convertView
						.findViewById(R.id.attention_phone_baby_pass_Item_TextView);
				holder.refusedLabel = (TextView) convertView
						.findViewById(R.id.attention_phone_baby_refuse_Item_TextView);

				convertView.setTag(holder);
			} else {
				holder = (BabyViewHolder) convertView.getTag();
			}
			// String.valueOf shows a null name as the text "null" rather than failing.
			holder.nameView.setText(String.valueOf(item.realname));

			ImageLoader.getInstance().displayImage(item.avartar,
					holder.avatarView, ImageOptions.avatar);
			// isattention 1 shows only the passed label and 0 shows the pass button with the
			// refused label; any other value leaves the visibility a recycled view already had.
			if (item.isattention == 1) {
				holder.passButton.setVisibility(View.GONE);
				holder.refuseButton.setVisibility(View.GONE);
				holder.passedLabel.setVisibility(View.VISIBLE);
				holder.refusedLabel.setVisibility(View.GONE);
			}
			if (item.isattention == 0) {
				holder.passButton.setVisibility(View.VISIBLE);
				holder.refuseButton.setVisibility(View.GONE);
				holder.passedLabel.setVisibility(View.GONE);
				holder.refusedLabel.setVisibility(View.VISIBLE);
			}
			// 通过
			holder.passButton.setOnClickListener(new OnClickListener() {

				// Listeners are set again on every bind so a recycled row acts on the baby now
				// shown.
				@Override
				public void onClick(View v) {
					// 发包
					attentionBaby(item.baobaouid);

				}
			});
			// 拒绝
			holder.refuseButton.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// 发包
					cancelAttentionBaby(item.baobaouid);

				}
			});

			return convertView;
		}
	}
}
