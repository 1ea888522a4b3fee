/*
 * Shows the signed-in user's created babies, followed babies and the classes of those babies in
 * one swipeable expandable list. From it the user can switch the active baby, delete or unfollow a
 * baby, or leave a class. loadRelations copies UserService's relation data into three lists, and
 * bindData wraps them in three GroupItem groups for GroupAdapter and expands them; every
 * successful delete reruns both through reloadData. Row taps go to onChildClick, which selects the
 * baby, posts an ActiveBabyChangedEvent and finishes with RESULT_OK, while swipe-menu taps go to
 * onItemClick, which confirms in a shared dialog before calling the server. The startFrom extra
 * decides whether back logs out or closes the screen.
 */
package com.dalberia.parent.ui.attention;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ExpandableListView.OnChildClickListener;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.seldevan.base.server.UserService;
import com.seldevan.base.server.XltError;
import com.seldevan.base.server.ResponseListener;
import com.seldevan.base.server.bean.user.BaobaoData;
import com.seldevan.base.server.bean.user.MapBaobaoRelation;
import com.seldevan.base.ui.BaseFragmentActivity;
import com.seldevan.base.ui.widget.CircleImageView;
import com.seldevan.base.util.ImageOptions;
import com.dalberia.parent.server.AttentionApi;
import com.dalberia.parent.server.bean.attention.AttBabySchool;
import com.dalberia.parent.server.bean.attention.DeletAttentionListClassSendPackage;
import com.dalberia.parent.server.bean.attention.DeletAttentionListRecvPackage;
import com.dalberia.parent.server.bean.attention.DeletAttentionListSendPackage;
import com.dalberia.parent.server.bean.attention.DeleteMyBabyRecvPackage;
import com.dalberia.parent.server.bean.attention.DeleteMyBabySendPackage;
import com.bellarix.UI.R;
import com.bellarix.UI.event.ActiveBabyChangedEvent;
import com.bellarix.UI.server.MineApi;
import com.bellarix.UI.server.SessionManager;
import com.bellarix.UI.server.bean.mine.ReqExitLogin;
import com.bellarix.UI.server.bean.mine.RspPersonalInfo;
import com.bellarix.UI.ui.widget.dialog.CommonAlertDialog;
import com.bellarix.UI.ui.widget.swipe.SwipeMenu;
import com.bellarix.UI.ui.widget.swipe.SwipeMenuItem;
import com.bellarix.UI.ui.widget.swipe.SwipeMenuExpandableListView;
import com.bellarix.UI.ui.widget.swipe.SwipeMenuLayout;
import com.bellarix.UI.ui.widget.swipe.SwipeMenuView;
import com.bellarix.UI.ui.widget.swipe.SwipeMenuView.OnSwipeItemClickListener;
import com.nostra13.universalimageloader.core.ImageLoader;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

public class AttentionListActivity extends BaseFragmentActivity implements OnClickListener, OnChildClickListener,
		OnSwipeItemClickListener {

	/**
	 * Request codes for the two screens opened from the list header; onActivityResult closes this
	 * screen when either returns RESULT_OK.
	 */
	private static final int REQUEST_CREATE_BABY = 3007;
	private static final int REQUEST_ATTENTION_BABY = 3008;
	/**
	 * Intent extra read into startFrom: start leaves it at 0, startForResult sets 1 and
	 * startFromOther sets 2.
	 */
	public static final String KEY_START_FROM = "key_start_from";

	LinearLayout createLayout;
	LinearLayout attentionLayout;
	ScrollView scrollView;
	private CommonAlertDialog dialog;
	GroupAdapter adapter;

	SwipeMenuExpandableListView listView = null;
	/**
	 * loadRelations refills these three lists on each load; bindData copies their elements into
	 * new group lists, so the adapter never holds these list objects.
	 */
	ArrayList<BaobaoData> myCreatedBabies = new ArrayList<BaobaoData>();
	ArrayList<BaobaoData> myFollowedBabies = new ArrayList<BaobaoData>();
	ArrayList<AttBabySchool> schoolList = new ArrayList<AttBabySchool>();

	/**
	 * Only 1 changes back handling, by logging out instead of finishing; 0 and 2 take the same
	 * path in this code.
	 */
	int startFrom = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_attention_list);
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		if (intent != null) {
			// A missing extra leaves startFrom at 0.
			startFrom = intent.getIntExtra(KEY_START_FROM, 0);
		}
		initViews();
	}

	/**
	 * Marks the launch with startFrom 1, so back on this screen logs out rather than returning to
	 * the caller.
	 */
	public static void startForResult(Activity activity, int requestCode) {
		Intent intent = new Intent(activity, AttentionListActivity.class);
		intent.putExtra(KEY_START_FROM, 1);
		activity.startActivityForResult(intent, requestCode);
	}

	public static void start(Context context) {
		context.startActivity(new Intent(context, AttentionListActivity.class));
	}

	public static void startFromOther(Context context) {
		Intent intent = new Intent(context, AttentionListActivity.class);
		intent.putExtra(KEY_START_FROM, 2);
		context.startActivity(intent);
	}

	/**
	 * Wraps the header layout in a FrameLayout that carries AbsListView.LayoutParams with a fixed
	 * height, the params type a list uses for its children. The create and code buttons inside it
	 * route to onClick.
	 */
	private void addListHeader() {
		AbsListView.LayoutParams lp = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				getResources().getDimensionPixelSize(R.dimen.height_110));
		FrameLayout fl = new FrameLayout(this);
		fl.setLayoutParams(lp);

		View header = getLayoutInflater().inflate(R.layout.item_attention_header, null);
		header.findViewById(R.id.create).setOnClickListener(this);
		header.findViewById(R.id.code).setOnClickListener(this);

		fl.addView(header);
		listView.addHeaderView(fl);
	}

	void initViews() {
		listView = (SwipeMenuExpandableListView) findViewById(R.id.attention_SwipeMenuExpandableListView);
		listView.setOnChildClickListener(this);

		adapter = new GroupAdapter(this);
		// The header is added before bindData calls setAdapter, because older ListView versions
		// reject addHeaderView once an adapter is set.
		addListHeader();

		loadRelations();
		bindData();
	}

	private void reloadData() {
		loadRelations();
		bindData();
	}

	/**
	 * Rebuilds all three groups from scratch on every call and sets the adapter again. It then
	 * expands each group so every child shows without a tap.
	 */
	private void bindData() {
		ArrayList<GroupItem> groups = new ArrayList<GroupItem>();
		GroupItem createGroup = new GroupItem();
		createGroup.title = "创建的宝宝";
		createGroup.iconRes = R.drawable.user_create_baby_pic;
		createGroup.type = GroupAdapter.TYPE_BABY;
		createGroup.babies = new ArrayList<BaobaoData>();
		createGroup.babies.addAll(myCreatedBabies);
		groups.add(createGroup);
		GroupItem followGroup = new GroupItem();
		followGroup.title = "关注的宝宝";
		followGroup.iconRes = R.drawable.user_att_baby_pic;
		followGroup.type = GroupAdapter.TYPE_BABY;
		followGroup.babies = new ArrayList<BaobaoData>();
		followGroup.babies.addAll(myFollowedBabies);
		groups.add(followGroup);
		GroupItem schoolGroup = new GroupItem();
		schoolGroup.title = "已关注班级";
		// The class group is also typed TYPE_BABY, so buildSwipeMenu gives its rows the delete
		// item, and through it onItemClick can open the leave-class dialog.
		schoolGroup.type = GroupAdapter.TYPE_BABY;
		schoolGroup.schools = new ArrayList<AttBabySchool>();
		schoolGroup.iconRes = R.drawable.user_create_baby_school_pic;
		schoolGroup.schools.addAll(schoolList);
		groups.add(schoolGroup);
		adapter.setGroups(groups);
		listView.setAdapter(adapter);

		// len is 3 here, one for each group built above.
		int len = adapter.getGroupCount();
		for (int i = 0; i < len; i++) {
			listView.expandGroup(i);
		}
	}

	/**
	 * With startFrom 1 the logout request runs and its callback marks the session invalid whatever
	 * the error; the screen is not finished here. Otherwise the current active baby is broadcast
	 * again and the screen closes with RESULT_OK.
	 */
	@Override
	protected void onBackClick() {
		if (startFrom == 1) {
			MineApi.logout(new ReqExitLogin(), new ResponseListener() {
				@Override
				public void onResponse(Object response, XltError error) {
					logoutResult((RspPersonalInfo) response, error);
				}

				public void logoutResult(RspPersonalInfo result, XltError error) {
					UserService.setSessionInvalid(true);
				}
			});
		} else {
			EventBus.getDefault().post(new ActiveBabyChangedEvent(UserService.getActiveBaobao()));
			setResult(RESULT_OK);
			finish();
		}
	}

	@Override
	protected int getTitleResId() {
		return R.string.attention_baby_title;
	}

	/**
	 * Unfollows a baby on the server behind a progress indicator. On success the list is rebuilt
	 * from UserService, and on failure a toast is shown; the progress is dismissed in both cases.
	 */
	public void deleteAttention(long babyuid) {
		showProgress(R.string.alter_posting_hint);
		AttentionApi.cancelAttention(new DeletAttentionListSendPackage(babyuid), new ResponseListener() {
			@Override
			public void onResponse(Object response, XltError error) {
				deleteAttentionResult((DeletAttentionListRecvPackage) response, error);
			}

			public void deleteAttentionResult(DeletAttentionListRecvPackage result, XltError error) {
				if (error == null) {
					Toast.makeText(getApplicationContext(), String.format("删除关注宝宝成功"), Toast.LENGTH_SHORT).show();
					reloadData();
				} else {
					Toast.makeText(getApplicationContext(), String.format("删除关注宝宝失败,请稍后重试"), Toast.LENGTH_SHORT)
							.show();
				}
				dismissProgress();
			}
		});
	}

	/**
	 * Follows the same flow as deleteAttention but removes a baby the user created; onItemClick
	 * chooses it when qx is 1.
	 */
	public void deleteBaby(long babyuid) {
		showProgress(R.string.alter_posting_hint);
		AttentionApi.deleteMyBaby(new DeleteMyBabySendPackage(babyuid), new ResponseListener() {
			@Override
			public void onResponse(Object response, XltError error) {
				deleteBabyResult((DeleteMyBabyRecvPackage) response, error);
			}

			public void deleteBabyResult(DeleteMyBabyRecvPackage result, XltError error) {
				if (error == null) {
					Toast.makeText(getApplicationContext(), String.format("删除宝宝成功"), Toast.LENGTH_SHORT).show();
					reloadData();
				} else {
					Toast.makeText(getApplicationContext(), String.format("删除宝宝失败,请稍后重试"), Toast.LENGTH_SHORT).show();
				}
				dismissProgress();
			}
		});
	}

	/**
	 * Leaves a class for the given baby. No progress or message is shown, and the list reloads
	 * only when the server reports no error.
	 */
	public void deleteClassAttention(long babyuid, int classid) {
		AttentionApi.cancelAttentionClass(new DeletAttentionListClassSendPackage(babyuid, classid),
				new ResponseListener() {
					@Override
					public void onResponse(Object response, XltError error) {
						cancelClassResult((DeletAttentionListRecvPackage) response, error);
					}

					public void cancelClassResult(DeletAttentionListRecvPackage result, XltError error) {
						if (error == null) {
							reloadData();
						}
					}
				});
	}

	/**
	 * Refills the three lists from UserService's current relation. Class entries are gathered from
	 * created babies first (ismybaby 1), then from followed babies (ismybaby 0), one AttBabySchool
	 * per non-null class slot. Example: one created baby in two schools with two and one classes,
	 * plus one followed baby whose only class slot is null, yields three entries, all with
	 * ismybaby 1.
	 */
	public void loadRelations() {
		MapBaobaoRelation relation = new MapBaobaoRelation();
		relation = UserService.getBaobaoRelation();
		this.myCreatedBabies.clear();
		this.myFollowedBabies.clear();
		this.schoolList.clear();
		this.myCreatedBabies.addAll(relation.myCreate);
		this.myFollowedBabies.addAll(relation.myFollow);
		// Each entry copies the baby's uid and realname, the school's id, name and avatar, and the
		// class id and name, so a tapped or swiped row can act on that exact baby and class.
		for (int i = 0; i < relation.myCreate.size(); i++) {
			for (int j = 0; j < relation.myCreate.get(i).baobaoschooldata.length; j++) {
				for (int k = 0; k < relation.myCreate.get(i).baobaoschooldata[j].classdata.length; k++) {
					AttBabySchool item = new AttBabySchool();
					item.schoolname = relation.myCreate.get(i).baobaoschooldata[j].schoolname;
					// A null class slot adds nothing to schoolList.
					if (
// School/class none record.
							relation.myCreate.get(i).baobaoschooldata[j].classdata[k] != null) {
						item.classname = relation.myCreate.get(i).baobaoschooldata[j].classdata[k].classname;
						item.avartar = relation.myCreate.get(i).baobaoschooldata[j].schoolavartar;
						item.babyuid = relation.myCreate.get(i).uid;
						item.schoolid = relation.myCreate.get(i).baobaoschooldata[j].schoolid;
						item.classid = relation.myCreate.get(i).baobaoschooldata[j].classdata[k].classid;
						item.showname = relation.myCreate.get(i).realname;
						item.ismybaby = 1;
						this.schoolList.add(item);
					}
				}
			}
		}
		for (int i = 0; i < relation.myFollow.size(); i++) {
			for (int j = 0; j < relation.myFollow.get(i).baobaoschooldata.length; j++) {
				for (int k = 0; k < relation.myFollow.get(i).baobaoschooldata[j].classdata.length; k++) {
					// School/class none record.
					if (relation.myFollow.get(i).baobaoschooldata[j].classdata[k] == null) {
						continue;
					}
					AttBabySchool item = new AttBabySchool();
					item.schoolname = relation.myFollow.get(i).baobaoschooldata[j].schoolname;
					item.classname = relation.myFollow.get(i).baobaoschooldata[j].classdata[k].classname;
					item.avartar = relation.myFollow.get(i).baobaoschooldata[j].schoolavartar;
					item.babyuid = relation.myFollow.get(i).uid;
					item.schoolid = relation.myFollow.get(i).baobaoschooldata[j].schoolid;
					item.classid = relation.myFollow.get(i).baobaoschooldata[j].classdata[k].classid;
					item.showname = relation.myFollow.get(i).realname;
					// Marks classes of followed babies, so onItemClick refuses to remove them.
					item.ismybaby = 0;
					this.schoolList.add(item);
				}
			}
		}
	}

	@Override
	public void onClick(View v) {
		// Both header buttons open a screen for a result; onActivityResult closes this list when
		// that screen returns RESULT_OK.
		switch (v.getId()) {
		case R.id.create:
			this.startActivityForResult(new Intent(AttentionListActivity.this, CreatBabyInfoActivity.class),
					REQUEST_CREATE_BABY);
			break;
		case R.id.code:
			this.startActivityForResult(new Intent(AttentionListActivity.this, AttentionBabyActivity.class),
					REQUEST_ATTENTION_BABY);
			break;
		default:
			break;
		}
	}

	/**
	 * Called from a row's swipe menu. The row's SwipeMenuView carries groupPosition as its tag and
	 * childPosition as its position, and getChildView refreshes both whenever a row is reused, so
	 * they point to the child on display. The open menu is closed before the dialog appears.
	 */
	@Override
	public void onItemClick(SwipeMenuView view, SwipeMenu menu, int index) {
		int groupPosition = (Integer) view.getTag();
		int childPosition = view.getPosition();
		listView.smoothCloseMenu();
		final Object child = adapter.getChild(groupPosition, childPosition);
		// Baby rows: a qx of 1 deletes the baby outright, and any other value only unfollows it.
		if (child instanceof BaobaoData) {

			// One dialog instance is reused, and each call replaces its title, message and both
			// button listeners.
			if (dialog == null) {
				dialog = new CommonAlertDialog(this);
			}
			dialog.setTitle("确定要删除" + ((BaobaoData) child).realname + "吗");
			dialog.setMessage("删除后您将无法查看宝宝的动态");
			dialog.setPositiveButton(getString(android.R.string.yes), new OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
					if (1 == ((BaobaoData) child).qx) {
						deleteBaby(((BaobaoData) child).uid);
					} else {
						deleteAttention(((BaobaoData) child).uid);
					}
					return;
				}
			});
			dialog.setNegativeButton(getString(android.R.string.no), new OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
			dialog.show();
		}

		// Class rows: the confirm button sends the leave request only for classes of the user's
		// own babies; with ismybaby 0 it just shows a toast.
		if (child instanceof AttBabySchool) {
			if (dialog == null) {
				dialog = new CommonAlertDialog(this);
			}
			dialog.setTitle("确定要取消加入班级吗");
			dialog.setMessage("删除后您将无法查看班级的动态");
			dialog.setPositiveButton(getString(android.R.string.yes), new OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
					if (0 == ((AttBabySchool) child).ismybaby) {
						Toast.makeText(
								AttentionListActivity.this, String.format("您没有权限取消别的宝宝加入班级"), Toast.LENGTH_SHORT)
								.show();
						dialog.dismiss();
					} else {
						deleteClassAttention(((AttBabySchool) child).babyuid, ((AttBabySchool) child).classid);
					}
					return;
				}
			});
			dialog.setNegativeButton(getString(android.R.string.no), new OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
			dialog.show();
		}
	}

	/**
	 * Makes the tapped row's baby active through UserService.selectBaobao. Only when that returns
	 * true is the session refreshed, the change broadcast and the screen closed with RESULT_OK.
	 * Returns false in every case.
	 */
	@Override
	public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
		Object child = adapter.getChild(groupPosition, childPosition);
		if (child instanceof BaobaoData) {
			boolean ret = UserService.selectBaobao(((BaobaoData) child).uid);
			if (ret) {
				SessionManager.refreshSession();
				EventBus.getDefault().post(new ActiveBabyChangedEvent(UserService.getActiveBaobao()));
				setResult(RESULT_OK);
				finish();
			}
		}
		if (child instanceof AttBabySchool) {
			// A class row selects its baby and also passes the class id, the school id and the
			// constant 2 in the event.
			boolean ret = UserService.selectBaobao(((AttBabySchool) child).babyuid);
			if (ret) {
				SessionManager.refreshSession();
				EventBus.getDefault().post(
						new ActiveBabyChangedEvent(UserService.getActiveBaobao().uid, ((AttBabySchool) child).classid,
								((AttBabySchool) child).schoolid, 2));
				setResult(RESULT_OK);
				finish();
			}
		}
		return false;
	}

	/**
	 * Both request codes act only on RESULT_OK. A returning follow screen closes this one without
	 * setting a result, while a created baby broadcasts the active baby's uid and closes with
	 * RESULT_OK.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			if (requestCode == REQUEST_ATTENTION_BABY) {
				finish();
			}
			if (REQUEST_CREATE_BABY == requestCode) {
				EventBus.getDefault().post(new ActiveBabyChangedEvent(UserService.getActiveBaobao().uid));
				setResult(RESULT_OK);
				finish();
			}
		}
	}

	/**
	 * Repeats onBackClick's logic for the hardware back key, then still hands the key to the
	 * superclass.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (startFrom == 1) {
				MineApi.logout(new ReqExitLogin(), new ResponseListener() {
					@Override
					public void onResponse(Object response, XltError error) {
						logoutResult((RspPersonalInfo) response, error);
					}

					public void logoutResult(RspPersonalInfo result, XltError error) {
						UserService.setSessionInvalid(true);
					}
				});
			} else {
				EventBus.getDefault().post(new ActiveBabyChangedEvent(UserService.getActiveBaobao()));
				setResult(RESULT_OK);
				finish();
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Left empty so the default back handling does not close the screen; back is decided in
	 * onKeyDown.
	 */
	@Override
	public void onBackPressed() {
	}

	/**
	 * One list group. bindData fills either babies or schools, never both, and getCount and
	 * getItem read whichever list is set.
	 */
	private class GroupItem {
		public String title;
		public int iconRes;
		public int type;
		public ArrayList<BaobaoData> babies;
		public ArrayList<AttBabySchool> schools;
		public int count = 0;

		/**
		 * When schools is set, its size replaces the babies count. With neither set, the last
		 * stored count is returned, which starts at 0.
		 */
		public int getCount() {
			if (babies != null) {
				count = babies.size();
			}
			if (schools != null) {
				count = schools.size();
			}
			return count;
		}

		/**
		 * Prefers a non-empty babies list and returns null when both lists are empty; getCount
		 * then reports 0.
		 */
		public Object getItem(int index) {
			Object ret = null;
			if (babies != null && babies.size() > 0) {
				ret = babies.get(index);
			} else if (schools != null && schools.size() > 0) {
				ret = schools.get(index);
			}
			return ret;
		}
	}

	/**
	 * Expandable adapter over GroupItem groups. Each child row is an item layout wrapped in a
	 * SwipeMenuLayout, whose menu reports back to the activity's onItemClick.
	 */
	class GroupAdapter extends BaseExpandableListAdapter {

		/**
		 * TYPE_SCHOOL rows get an empty swipe menu, and getChildView rebuilds a row when its
		 * stored type differs from its group's type.
		 */
		private static final int TYPE_BABY = 0;
		private static final int TYPE_SCHOOL = 1;
		private LayoutInflater inflater;
		private ArrayList<GroupItem> groups;
		private Context context;

		@Override
		public Object getGroup(int groupPosition) {
			return getGroupItem(groupPosition);
		}

		/**
		 * Leaves groups null, so setGroups must run before the list asks for counts.
		 */
		public GroupAdapter(Context context) {
			inflater = (LayoutInflater) context.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
			this.context = context;
		}

		public GroupAdapter(Context context, ArrayList<GroupItem> groups) {
			inflater = (LayoutInflater) context.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
			this.groups = groups;
			this.context = context;
		}

		public void setGroups(ArrayList<GroupItem> groups) {
			this.groups = groups;
		}

		@Override
		public int getGroupCount() {
			return groups.size();
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			return groups.get(groupPosition).getCount();
		}

		public GroupItem getGroupItem(int groupPosition) {
			return groups.get(groupPosition);
		}
		
		@Override
		public Object getChild(int groupPosition, int childPosition) {
			return groups.get(groupPosition).getItem(childPosition);
		}

		@Override
		public long getGroupId(int groupPosition) {
			return groupPosition;
		}

		/**
		 * Ids are plain positions and hasStableIds is false, so an id follows the row's place, not
		 * the baby or class shown there.
		 */
		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return childPosition;
		}

		@Override
		public boolean hasStableIds() {
			return false;
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.item_attention_group, null);
			}
			TextView groupName = (TextView) convertView.findViewById(R.id.group_name);
			ImageView imageView = (ImageView) convertView.findViewById(R.id.group_logo);
			GroupItem item = getGroupItem(groupPosition);
			groupName.setText(item.title);
			imageView.setImageResource(item.iconRes);
			// A clickable header view takes its own taps, so tapping a group header does not
			// collapse or expand that group.
			convertView.setClickable(true);
			return convertView;
		}

		@Override
		public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
				ViewGroup parent) {
			int groupType = getGroupItem(groupPosition).type;
			BabyViewHolder holder = null;
			if (convertView != null) {
				holder = (BabyViewHolder) convertView.getTag();
			}

			// A new row is built when there is nothing to reuse or the recycled row came from a
			// group of another type. The SwipeMenuLayout wrapper becomes the returned view and
			// carries the holder as its tag.
			if (convertView == null || holder.groupType != groupType) {
				convertView = inflater.inflate(R.layout.item_attention_list_baby, null);
				holder = new BabyViewHolder();
				holder.avatar = (CircleImageView) convertView.findViewById(R.id.attention_list_picture);
				holder.nameView = (TextView) convertView.findViewById(R.id.attention_list_TextView_name);
				holder.ageView = (TextView) convertView.findViewById(R.id.attention_list_TextView_age);
				holder.schoolView = (TextView) convertView.findViewById(R.id.attention_list_TextView_school);
				holder.currentMark = (ImageView) convertView.findViewById(R.id.attention_list_ImageButton_current);
				holder.enjoyButton = (Button) convertView.findViewById(R.id.Button_enjoy_class);
				SwipeMenu menu = new SwipeMenu(this.context);
				buildSwipeMenu(menu, groupType);
				SwipeMenuView menuView = new SwipeMenuView(menu, (ListView) parent);
				menuView.setOnSwipeItemClickListener(AttentionListActivity.this);
				// Stores the child and group positions on the menu view so onItemClick can find
				// the child.
				menuView.setPosition(childPosition);
				menuView.setTag(groupPosition);
				SwipeMenuExpandableListView listView = (SwipeMenuExpandableListView) parent;
				SwipeMenuLayout layout = new SwipeMenuLayout(convertView, menuView, listView.getCloseInterpolator(),
						listView.getOpenInterpolator());
				layout.setTag(holder);
				convertView = layout;
			} else {
				// Recycled row: closes any menu left open and points the menu at the new position.
				SwipeMenuLayout layout = (SwipeMenuLayout) convertView;
				layout.closeMenu();
				SwipeMenuView menuView = layout.getMenuView();
				menuView.setPosition(childPosition);
				menuView.setTag(groupPosition);
				holder = (BabyViewHolder) layout.getTag();
			}
			final Object child = getChild(groupPosition, childPosition);
			if (child instanceof BaobaoData) {
				holder.nameView.setText(String.valueOf(((BaobaoData) child).realname));
				holder.ageView.setText(String.valueOf(((BaobaoData) child).age));
				holder.schoolView.setVisibility(View.GONE);
				holder.enjoyButton.setVisibility(View.GONE);
				ImageLoader.getInstance().displayImage(((BaobaoData) child).avartar, holder.avatar,
						ImageOptions.defaultOptions);
				// The active baby is recognised by equal realname text, not by uid.
				if (TextUtils.equals(UserService.getActiveBaobao().realname, ((BaobaoData) child).realname)) {
					holder.currentMark.setVisibility(View.VISIBLE);
					holder.nameView.setTextColor(Color.RED);
				} else {
					holder.currentMark.setVisibility(View.GONE);
					holder.nameView.setTextColor(Color.BLACK);
				}
				// Only babies with a qx of 1 show the class button; the listener is set on every
				// baby row, but otherwise the button stays hidden.
				if (1 == ((BaobaoData) child).qx) {
					holder.enjoyButton.setVisibility(View.VISIBLE);
				}
				holder.enjoyButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Bundle bundle = new Bundle();
						bundle.putLong("baobaouid", ((BaobaoData) child).uid);
						Intent intent2 = new Intent(AttentionListActivity.this, AttentionClassActivity.class);
						intent2.putExtras(bundle);
						startActivity(intent2);
					}
				});
			}
			// Class rows reuse the baby layout: the class name goes in the name line, the school
			// name in the age line, and the baby's name plus the joined suffix in the school line.
			if (child instanceof AttBabySchool) {
				holder.nameView.setText(String.valueOf(((AttBabySchool) child).classname));
				holder.ageView.setText(String.valueOf(((AttBabySchool) child).schoolname));
				ImageLoader.getInstance().displayImage(((AttBabySchool) child).avartar, holder.avatar,
						ImageOptions.defaultOptions);
				holder.schoolView.setVisibility(View.VISIBLE);
				holder.currentMark.setVisibility(View.GONE);
				holder.enjoyButton.setVisibility(View.GONE);
				holder.schoolView.setText(new StringBuilder().append(((AttBabySchool) child).showname).append("已加入")
						.toString());
				holder.nameView.setTextColor(Color.BLACK);
			}
			holder.groupType = groupType;
			holder.groupPosition = groupPosition;
			holder.childPosition = childPosition;
			return convertView;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}

		/**
		 * TYPE_SCHOOL gets an empty menu. Every other type gets a single delete item, sized from
		 * height_90 with a title size of 18.
		 */
		public void buildSwipeMenu(SwipeMenu menu, int groupType) {
			if (groupType == TYPE_SCHOOL) {
				menu.clear();
			} else {
				SwipeMenuItem deleteItem = new SwipeMenuItem(getApplicationContext());
				deleteItem.setBackground(new ColorDrawable(Color.rgb(0xF9, 63, 0x25)));
				deleteItem.setWidth(getResources().getDimensionPixelSize(R.dimen.height_90));
				deleteItem.setTitle("删除");
				deleteItem.setTitleSize(18);
				deleteItem.setTitleColor(Color.WHITE);
				menu.addMenuItem(deleteItem);
			}
		}
	}

	/**
	 * Cached child-row views; groupType lets getChildView decide whether a recycled row fits.
	 */
	public final class BabyViewHolder {
		public CircleImageView avatar;
		public TextView nameView;
		public TextView ageView;
		public TextView schoolView;
		public ImageView currentMark;
		public Button enjoyButton;
		int groupType;
		int groupPosition;
		int childPosition;
	}
}
