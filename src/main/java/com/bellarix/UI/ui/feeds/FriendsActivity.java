/*
 * Shows the friend list for one baby uid, passed as the "babyuid" extra, and opens a friend's own
 * list when a row is tapped. onCreate registers on EventBus, builds the list and its LoadingView,
 * then reads the extra and makes the first request. Each FriendsChangedEvent, reload click or
 * empty-action click repeats that request. A successful reply is stored in MineDataCache and
 * replaces the adapter's rows. Each row shows the avatar, the name, an optional authority badge
 * and a visit summary.
 */
package com.bellarix.UI.ui.feeds;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.seldevan.base.server.ResponseListener;
import com.seldevan.base.server.XltError;
import com.seldevan.base.ui.BaseFragmentActivity;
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

public class FriendsActivity extends BaseFragmentActivity implements View.OnClickListener,
		AdapterView.OnItemClickListener {


	private ListView listView;
	private FriendsAdapter adapter;
	private LoadingView loadingController;

	
	
	public static void start(Context context, long babyuid){
		Intent intent = new Intent(context, FriendsActivity.class);
		intent.putExtra("babyuid", babyuid);
		context.startActivity(intent);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_friends);
		super.onCreate(savedInstanceState);
		EventBus.getDefault().register(this);
		initViews();
		readArguments();
	}

	public void onEventMainThread(FriendsChangedEvent event) {
		if (event != null) {
			loadFriends();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

	private void initViews() {
		listView = (ListView) findViewById(R.id.list);
		adapter = new FriendsAdapter(this);
		listView.setAdapter(adapter);
		
		View loadingView = findViewById(R.id.loading_container);
		loadingController = new LoadingView(listView, loadingView, this,this);
		listView.setOnItemClickListener(this);
	}

	private void readArguments() {
		Intent intent = getIntent();
		if (intent != null) {
			// A missing extra leaves babyUid at 0, and that 0 is still sent in the request.
			babyUid = intent.getLongExtra("babyuid", 0);
		}
		loadFriends();
	}
	
	private void loadFriends(){
		// 4: loading, 3: success, 2: failed, 1: no data
		loadingController.setState(LoadingView.STATE_LOADING);
		// babyUid is a field declared further down. Its initializer runs when the activity is
		// constructed, before onCreate, so it does not overwrite the value read from the intent.
		ReqFriendsList req = new ReqFriendsList(babyUid);
		MineApi.getFriendsList(req, new ResponseListener() {
			
			@Override
			public void onResponse(Object response, XltError error) {
				onFriendsList((RspFriendsList)response, error);
			}
			
			public void onFriendsList(RspFriendsList response, XltError error) {
				// The content state is set first and then replaced when needed. An error shows the
				// fail state, and a null qyarr with no error shows the empty state. A non-null but
				// empty list stays in the content state with no rows.
				loadingController.setState(LoadingView.STATE_CONTENT);
				if (error == null && response.qyarr != null) {
					// The adapter copies the entries into its own ArrayList, so the ListView does
					// not read the list object handed to MineDataCache.
					MineDataCache.getInstance().setFriends(response.qyarr);
					adapter.setFriends(response.qyarr);
				}else if(error != null){
					loadingController.setState(LoadingView.STATE_FAIL);
				}else if(response.qyarr == null){
					loadingController.setState(LoadingView.STATE_EMPTY);
				}
			}
		});
	}

	private long babyUid = 0;

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Adapter adapter = (Adapter) parent.getAdapter();
		// The FriendsData for the tapped row supplies the uid passed to ShowFriendListActivity.
		FriendsData data = (FriendsData) adapter.getItem(position);
		
		ShowFriendListActivity.start(this, data.uid);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.btn_reload || id == R.id.empty_action) {
			loadFriends();
		}
	}

	static class FriendViewHolder {
		ImageView logo;
		TextView name;
		ImageView gotoIcon;
		TextView visitInfo;
		TextView authority;
	}

	private class FriendsAdapter extends BaseAdapter {
		private LayoutInflater inflater;
		private ArrayList<FriendsData> friends;
		private Context context;

		@Override
		public Object getItem(int position) {
			return getFriend(position);
		}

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
		 * Clears the rows, adds every entry of the given list and redraws; the list must not be
		 * null.
		 */
		public void setFriends(LinkedList<FriendsData> data) {
			friends.clear();
			friends.addAll(data);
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
		public View getView(int position, View convertView, ViewGroup parent) {
			FriendViewHolder holder = null;
			if (convertView == null) {
				holder = new FriendViewHolder();
				convertView = inflater.inflate(R.layout.item_mine_friends, parent, false);
				holder.logo = (ImageView) convertView.findViewById(R.id.user_logo);
				holder.name = (TextView) convertView.findViewById(R.id.user_name);
				holder.gotoIcon = (ImageView) convertView.findViewById(R.id.goto_set);
				holder.authority = (TextView) convertView.findViewById(R.id.authority);
				holder.visitInfo = (TextView) convertView.findViewById(R.id.visit_info);
				convertView.setTag(holder);
			} else {
				holder = (FriendViewHolder) convertView.getTag();
			}
			FriendsData friendData = getFriend(position);
			ImageLoader.getInstance().displayImage(friendData.avatar, holder.logo, ImageOptions.avatar);
			holder.name.setText(friendData.gxname);

			// Maps the raw authority value to a FriendAuthority. The badge is hidden when there is
			// no mapping or its name is empty; otherwise it shows that name on the authority's
			// background resource.
			FriendAuthority authority = FriendAuthority.getAuthority(friendData.getAuthority());

			if (null == authority || TextUtils.isEmpty(authority.getName())) {
				holder.authority.setVisibility(View.GONE);
			} else {
				holder.authority.setVisibility(View.VISIBLE);
				holder.authority.setText(authority.getName());
				holder.authority.setBackgroundResource(authority.getResId());
			}
			
			// Fills R.string.mine_friend_visit_info with the visit count and the last-visit value.
			// That value is converted with Long.valueOf and formatted by TimeUtil.formatTime.
			holder.visitInfo.setText(getString(R.string.mine_friend_visit_info, friendData.visit_count,TimeUtil.formatTime(context,Long.valueOf(friendData.getLastVist()).longValue())));
			
			return convertView;
		}
	}
}
