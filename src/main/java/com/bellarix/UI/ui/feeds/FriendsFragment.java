/*
 * Shows the active user's friend list, loading it through MineApi.getFriendsList only while the
 * fragment is visible and the list is still empty. The reply is written to MineDataCache and to
 * FriendsAdapter, while LoadingView switches between the loading, content, failure and empty
 * states. The fragment stays registered on EventBus from onCreate to onDestroy, so a
 * FriendsChangedEvent, such as the one ModifyFriendsActivity posts after an edit or delete, starts
 * a fresh load. Tapping a row opens ShowFriendListActivity for that friend's uid.
 */
package com.bellarix.UI.ui.feeds;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.seldevan.base.server.ResponseListener;
import com.seldevan.base.server.UserService;
import com.seldevan.base.server.XltError;
import com.seldevan.base.ui.BaseFragment;
import com.seldevan.base.ui.widget.LoadingView;
import com.seldevan.base.util.ImageOptions;
import com.seldevan.base.util.TimeUtil;
import com.bellarix.UI.event.FriendsChangedEvent;
import com.bellarix.UI.server.MineApi;
import com.bellarix.UI.server.bean.mine.FriendAuthority;
import com.bellarix.UI.server.bean.mine.FriendsData;
import com.bellarix.UI.server.bean.mine.ReqFriendsList;
import com.bellarix.UI.server.bean.mine.RspFriendsList;
import com.bellarix.UI.ui.mine.MineDataCache;
import com.bellarix.UI.ui.mine.ShowFriendListActivity;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.bellarix.UI.R;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.LinkedList;

public class FriendsFragment extends BaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener {

	private ListView listView;
	private FriendsAdapter adapter;
	private LoadingView stateController;

	public static FriendsFragment newInstance() {
		FriendsFragment f = new FriendsFragment();
		f.lazyLoadReady = true;
		return f;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registered here and unregistered in onDestroy, so events arrive for the whole fragment
		// lifetime, not only while the view exists.
		EventBus.getDefault().register(this);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View root = inflater.inflate(R.layout.fragment_friends, container, false);
		listView = (ListView) root.findViewById(R.id.list);
		adapter = new FriendsAdapter(getActivity());
		listView.setAdapter(adapter);
		View loadingView = root.findViewById(R.id.loading_container);
		// This fragment is passed in as listener, which is how the reload buttons of the loading
		// container reach onClick.
		stateController = new LoadingView(listView, loadingView, this, this);
		listView.setOnItemClickListener(this);
		return root;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// 加载完View后，尝试加载数据
		loadData();
	}

	@Override
	protected void loadData() {
		super.loadData();
		// The adapter check skips calls made before onCreateView built it, and the count check
		// keeps a filled list from being fetched again; later refreshes come only from onClick or
		// a FriendsChangedEvent.
		if (getUserVisibleHint() && adapter != null) {
			if (adapter.getCount() <= 0) {
				loadFriends();
			}
		}
	}

	public void loadFriends() {
		// 4: loading
		stateController.setState(LoadingView.STATE_LOADING);
		MineApi.getFriendsList(new ReqFriendsList(UserService.getActiveBaobao().getUid()),
				new ResponseListener<RspFriendsList>() {
					@Override
					public void onResponse(RspFriendsList result, XltError error) {
						handleResponse(result, error);
					}

					public void handleResponse(RspFriendsList result, XltError error) {
						// 3: loaded
						stateController.setState(LoadingView.STATE_CONTENT);
						// The content state is set first and then replaced: an error gives the
						// fail state, and a null qyarr with no error gives the empty state.
						// Caching a successful list lets ModifyFriendsActivity fill its form
						// without another request.
						if (error == null && result.qyarr != null) {
							MineDataCache.getInstance().setFriends(result.qyarr);
							adapter.setFriends(result.qyarr);
						} else {
							if (error != null) {
								// 2: failed
								stateController.setState(LoadingView.STATE_FAIL);
							} else { // 数据为空
								stateController.setState(LoadingView.STATE_EMPTY);
							}
						}
					}
				});
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Ids are only positions, so the friend's uid is read from the FriendsData object itself.
		FriendsData friend = (FriendsData) parent.getAdapter().getItem(position);
		ShowFriendListActivity.start(getActivity(), friend.uid);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		// 加载数据Error后的重新加载
		if (id == R.id.btn_reload || id == R.id.empty_action) {
			loadFriends();
		}
	}

	/**
	 * The onEventMainThread name makes EventBus deliver this on the main thread, where loadFriends
	 * updates views. Any non-null event reloads the whole list, whichever friend changed.
	 */
	public void onEventMainThread(FriendsChangedEvent event) {
		if (event != null) {
			loadFriends();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

	private class FriendsAdapter extends BaseAdapter {
		private LayoutInflater inflater;
		private ArrayList<FriendsData> friends;
		private Context context;

		public FriendsAdapter(Context context) {
			this.context = context;
			inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			friends = new ArrayList<FriendsData>();
		}

		@Override
		public int getCount() {
			return friends.size();
		}

		/**
		 * Clearing first makes a reload replace rows instead of appending; only the elements of
		 * the given list are kept.
		 */
		public void setFriends(LinkedList<FriendsData> list) {
			friends.clear();
			friends.addAll(list);
			notifyDataSetChanged();
		}

		public FriendsData getFriend(int position) {
			return friends.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public Object getItem(int position) {
			return getFriend(position);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			FriendViewHolder holder;
			// Rows are inflated once and then recycled, and the FriendViewHolder kept in the tag
			// avoids repeated findViewById calls.
			if (convertView == null) {
				holder = new FriendViewHolder();
				convertView = inflater.inflate(R.layout.item_mine_friends, parent, false);
				holder.avatar = (ImageView) convertView.findViewById(R.id.user_logo);
				holder.name = (TextView) convertView.findViewById(R.id.user_name);
				holder.gotoSet = (ImageView) convertView.findViewById(R.id.goto_set);
				holder.authority = (TextView) convertView.findViewById(R.id.authority);
				holder.visitInfo = (TextView) convertView.findViewById(R.id.visit_info);
				convertView.setTag(holder);
			} else {
				holder = (FriendViewHolder) convertView.getTag();
			}
			FriendsData friend = getFriend(position);
			// Get avatar and name
			ImageLoader.getInstance().displayImage(friend.avatar, holder.avatar, ImageOptions.avatar);
			holder.name.setText(friend.gxname);
			// Get authority and name
			FriendAuthority authority = FriendAuthority.getAuthority(friend.getAuthority());
			// The badge shows only when FriendAuthority maps the friend's value to an entry with a
			// non-empty name. Otherwise it is hidden, so a recycled row does not keep the previous
			// friend's badge.
			if (authority != null && !TextUtils.isEmpty(authority.getName())) {
				holder.authority.setVisibility(View.VISIBLE);
				holder.authority.setText(authority.getName());
				holder.authority.setBackgroundResource(authority.getResId());
			} else {
				holder.authority.setVisibility(View.GONE);
			}
			// Fills the mine_friend_visit_info format with the visit count and the last-visit time
			// as formatted by TimeUtil.
			holder.visitInfo.setText(getString(R.string.mine_friend_visit_info, friend.visit_count,
					TimeUtil.formatTime(context, Long.valueOf(friend.getLastVist()))));
			return convertView;
		}
	}

	static class FriendViewHolder {
		ImageView avatar;
		TextView name;
		ImageView gotoSet;
		TextView visitInfo;
		TextView authority;
	}
}
