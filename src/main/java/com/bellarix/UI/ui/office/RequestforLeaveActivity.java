/*
 * Shows a list of leave requests for a class or for one child, and picks the server call from the
 * role given by the "from" extra of the launching intent. onCreate reads the role, child uid,
 * class uid and permission from the intent. It may replace them with the first child in the login
 * data whose qx is 1 or 2, then calls loadLeaveList and updateTitleBar. Both calls run again after
 * a leave request is created or, for the "master" role, after a class is picked in
 * RequestforLeaveSelectListActivity, so classUid, babyUid and permission act as the shared current
 * selection. Tapping a row opens that request's detail page, built from its jid.
 */
package com.bellarix.UI.ui.office;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.seldevan.base.WebUrls;
import com.seldevan.base.XltbgApplication;
import com.seldevan.base.server.ResponseListener;
import com.seldevan.base.server.UserService;
import com.seldevan.base.server.XltError;
import com.seldevan.base.ui.BaseFragmentActivity;
import com.seldevan.base.ui.widget.LoadingView;
import com.seldevan.base.util.ToastHelper;
import com.bellarix.UI.server.AnnouncementApi;
import com.bellarix.UI.server.bean.office.RequestforLeaveClass;
import com.bellarix.UI.server.bean.office.RequestforLeaveInfo;
import com.bellarix.UI.server.bean.office.RequestforLeaveSelectClass;
import com.bellarix.UI.server.bean.office.RspRequestforLeaveInfo;
import com.bellarix.UI.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.Locale;

/**
 * 请假条列表
 * 
 */
public class RequestforLeaveActivity extends BaseFragmentActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener {
	/**
	 * Request codes passed to startActivityForResult and matched in onActivityResult, to tell a
	 * returning create screen from a returning class picker.
	 */
	public static final int REQUEST_CODE_CREATE = 100;
	public static final int REQUEST_CODE_SELECT_CLASS = 101;
	private RequestforLeaveAdapter adapter;
	private View loadingContainer;
	private LoadingView loadingHelper;
	private ImageView backButton;// 返回
	private ImageView rightImage;// 创建假条
	private SimpleDateFormat dateFormat;
	/**
	 * Rebuilt from the login class data on each dropdown tap, then replaced by the list the picker
	 * sends back.
	 */
	private ArrayList<RequestforLeaveSelectClass> selectedClasses = new ArrayList<RequestforLeaveSelectClass>();
	private ListView listView = null;
	protected TextView listTitleView, dropdownView;// 标题与班级下拉
	private String role = "teacher";// 身份
	private String defaultLabel = "班级";// 班级名称
	/**
	 * The current class, child and permission start from the intent. They may be replaced from the
	 * login data or from a returning activity, and every reload reads them.
	 */
	private long classUid = 0;
	private long babyUid = 0;
	private long permission = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_request_for_leave);
		super.onCreate(savedInstanceState);
		// Formats each row's start time as year-month-day.
		dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
		Intent intent = getIntent();
		if (intent != null) {
			role = intent.getStringExtra("from");
			// Both defaults come from the active child in UserService, so a missing extra falls
			// back to that child's uid and class.
			babyUid = intent.getLongExtra("baobaouid", UserService
					.getActiveBaobao().getUid());
			classUid = intent.getLongExtra("classuid", UserService
					.getActiveBaobao().getClassuid());
			// Permission defaults to 1 when the "qx" extra is absent.
			permission = intent.getLongExtra("qx", 1);

		}
		listView = (ListView) findViewById(R.id.request_for_leave_ListView);
		loadingContainer = findViewById(R.id.request_for_leave_List_loading_container);
		// Drives the list area through the LOADING, CONTENT, EMPTY and FAIL states set in
		// loadLeaveList.
		loadingHelper = new LoadingView(listView, loadingContainer, this, this);
		adapter = new RequestforLeaveAdapter(this);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		backButton = (ImageView) findViewById(R.id.actionbar_back);
		backButton.setOnClickListener(this);
		rightImage = (ImageView) findViewById(R.id.actionbar_right_image);
		rightImage.setImageResource(R.drawable.main_request);
		rightImage.setOnClickListener(this);
		listTitleView = (TextView) findViewById(R.id.actionbar_title);
		dropdownView = (TextView) findViewById(R.id.actionbar_dropdown);
		dropdownView.setOnClickListener(this);
		if (role != null && role.equals("parent")) {
			// The test is true whenever permission is not 1, because a value of 2 also differs
			// from 1. A parent with permission 1 keeps the intent values, and any other permission
			// takes the first child in baobaodata whose qx is 1 or 2. Example: permission 3 with
			// children whose qx is 0 and 2 takes the second child's uid, class and qx. If no child
			// matches, the intent values stay.
			if (permission != 1 || permission == 2) {
				if (UserService.loginResponse.baobaodata.length > 0) {
					for (int i = 0; i < UserService.loginResponse.baobaodata.length; i++) {
						if ((UserService.loginResponse.baobaodata[i].qx == 1 || UserService.loginResponse.baobaodata[i].qx == 2)) {
							babyUid = UserService.loginResponse.baobaodata[i]
									.getUid();
							classUid = UserService.loginResponse.baobaodata[i]
									.getClassuid();
							permission = UserService.loginResponse.baobaodata[i]
									.getQx();
							break;
						}
					}
				}

			}
		}
		loadLeaveList();
		updateTitleBar();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Resets the bar to the plain list title with the create button hidden. It then shows the
	 * create button for parents, or the class dropdown for masters.
	 */
	void updateTitleBar() {
		dropdownView.setVisibility(View.GONE);
		listTitleView.setVisibility(View.VISIBLE);
		listTitleView.setText(R.string.request_for_leave_list);
		rightImage.setVisibility(View.INVISIBLE);
		if (role != null && role.equals("parent")) {
			// A parent may create a request when the current permission is 1 or 2, or else when
			// any child in the login data has qx 1 or 2 and at least one class.
			if (permission == 1 || permission == 2) {
				rightImage.setVisibility(View.VISIBLE);
			} else {
				if (UserService.loginResponse.baobaodata.length > 0) {
					for (int i = 0; i < UserService.loginResponse.baobaodata.length; i++) {
						if ((UserService.loginResponse.baobaodata[i].qx == 1 || UserService.loginResponse.baobaodata[i].qx == 2)) {
							if (UserService.loginResponse.baobaodata[i]
									.getClassCount() > 0) {
								rightImage.setVisibility(View.VISIBLE);
								break;
							}
						}
					}
				}
			}
		} else {
			if (role != null && role.equals("master")) {
				// Masters see the dropdown instead of the title. Its text is the name of the class
				// whose classid equals classUid, and it keeps its current text when no class
				// matches.
				if (UserService.loginResponse.classdata.length > 0) {
					dropdownView.setVisibility(View.VISIBLE);
					listTitleView.setVisibility(View.GONE);
					for (int i = 0; i < UserService.loginResponse.classdata.length; i++) {
						if (UserService.loginResponse.classdata[i].classid == classUid) {
							dropdownView
									.setText(UserService.loginResponse.classdata[i].classname);
							break;
						}
					}
				}
			}
		}

	}

	/** 请求数据 */
	private void loadLeaveList() {
		// Teachers and masters fetch the whole class's requests by classUid. Every other role
		// fetches one child's requests by classUid and babyUid.
		if (role.equals("teacher") || role.equals("master")) {// 老师
			loadingHelper.setState(LoadingView.STATE_LOADING);
			AnnouncementApi.requestClassLeaveList(new RequestforLeaveInfo(classUid),
					new ResponseListener() {

						@Override
						public void onResponse(Object response,
								XltError error) {
							handleResponse((RspRequestforLeaveInfo) response, error);
						}

						public void handleResponse(RspRequestforLeaveInfo rsp,
								XltError error) {
							// The content state is set first and then replaced by EMPTY or FAIL as
							// needed, so a non-empty result leaves the list showing.
							loadingHelper.setState(LoadingView.STATE_CONTENT);
							if (error == null) {
								if (rsp != null) {
									// num is checked before arr. A num of 0 shows the empty state,
									// while a nonzero num with a null or empty arr leaves the
									// adapter's previous rows in place.
									if (rsp.num == 0) {
										loadingHelper
												.setState(LoadingView.STATE_EMPTY);
									} else {
										if (rsp.arr != null && !rsp.arr.isEmpty()) {
											adapter.setItems(rsp.arr);
										}
									}
								} else {
									loadingHelper.setState(LoadingView.STATE_EMPTY);
								}

							} else {
								// On error the fail state is shown and the error message is
								// toasted through the application context.
								loadingHelper.setState(LoadingView.STATE_FAIL);
								ToastHelper
										.makeText(XltbgApplication.getInstance(), error.getMessage())
										.show();
							}
						}

					});
		} else {
			loadingHelper.setState(LoadingView.STATE_LOADING);
			AnnouncementApi.requestParentLeaveList(new RequestforLeaveInfo(classUid,
					babyUid), new ResponseListener() {

				@Override
				public void onResponse(Object response,
						XltError error) {
					handleResponse((RspRequestforLeaveInfo) response, error);
				}

				public void handleResponse(RspRequestforLeaveInfo rsp,
						XltError error) {
					// Same handling as the class list: content first, then EMPTY for num 0 or a
					// null response, and FAIL plus a toast on error.
					loadingHelper.setState(LoadingView.STATE_CONTENT);
					if (error == null) {
						if (rsp != null) {
							if (rsp.num == 0) {
								loadingHelper.setState(LoadingView.STATE_EMPTY);
							} else {
								if (rsp.arr != null && !rsp.arr.isEmpty()) {
									adapter.setItems(rsp.arr);
								}
							}
						} else {
							loadingHelper.setState(LoadingView.STATE_EMPTY);
						}

					} else {
						loadingHelper.setState(LoadingView.STATE_FAIL);
						ToastHelper.makeText(XltbgApplication.getInstance(), error.getMessage()).show();
					}
				}

			});
		}

	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		// Reload and empty-action clicks repeat the fetch with the current selection.
		if (id == R.id.btn_reload || id == R.id.empty_action) {
			loadLeaveList();
		}
		if (id == R.id.actionbar_right_image) {// 跳转到创建假条
			Intent intent = new Intent(this, CreateRequestforLeaveActivity.class);
			// The create screen is always told the caller is a parent and gets the current child
			// uid. It can send back classuid, baobaouid and qx, which onActivityResult reads.
			intent.putExtra("from", "parent");
			intent.putExtra("baobaouid", babyUid);
			startActivityForResult(intent, REQUEST_CODE_CREATE);
		}
		if (id == R.id.actionbar_dropdown && role.equals("master")) {// 校长切换班级
			// Each entry is marked selected only if its classid equals classUid, so at most the
			// current class starts checked.
			selectedClasses.clear();
			for (int i = 0; i < UserService.loginResponse.classdata.length; i++) {
				RequestforLeaveSelectClass selectclass = new RequestforLeaveSelectClass();
				selectclass.selectname = UserService.loginResponse.classdata[i].classname;
				selectclass.uid = UserService.loginResponse.classdata[i].classid;
				if (classUid == selectclass.uid) {
					selectclass.selected = true;
				} else {
					selectclass.selected = false;
				}
				selectedClasses.add(selectclass);
			}
			if (selectedClasses.size() > 0) {
				Intent intent = new Intent(this,
						RequestforLeaveSelectListActivity.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("arr", selectedClasses);
				// A mode of 0 makes the picker single-choice, so one tap returns at once.
				bundle.putInt("BabyorSchool", 0);
				intent.putExtras(bundle);
				startActivityForResult(intent, REQUEST_CODE_SELECT_CLASS);
			}
		}
		if (id == R.id.actionbar_back) {
			finish();
		}
	}

	/**
	 * Holds the rows of the current list; setItems replaces them all and refreshes the ListView.
	 */
	private class RequestforLeaveAdapter extends BaseAdapter {
		public long lastClassUid;
		public long lastBabyUid;
		private Context context;
		private LayoutInflater inflater;
		private LinkedList<RequestforLeaveClass> items;

		public RequestforLeaveAdapter(Context context) {
			this.context = context;
			inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			items = new LinkedList<RequestforLeaveClass>();
		}

		@Override
		public int getCount() {
			return items.size();
		}

		public void setItems(ArrayList<RequestforLeaveClass> tuozhans) {
			items.clear();
			items.addAll(tuozhans);
			notifyDataSetChanged();
		}

		@Override
		public Object getItem(int position) {
			return getItemAt(position);
		}

		public RequestforLeaveClass getItemAt(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A row is inflated only when no recycled view is given; reused rows get their view
			// holder back from the tag.
			RequestforLeaveViewHolder holder = null;
			View view = convertView;
			if (view == null) {
				holder = new RequestforLeaveViewHolder();

				view = inflater.inflate(R.layout.item_request_for_leave,
						parent, false);
				holder.nameView = (TextView) view.findViewById(R.id.tv_name);
				holder.startTimeView = (TextView) view
						.findViewById(R.id.tv_start_time);
				holder.readStatusView = (TextView) view
						.findViewById(R.id.tv_has_read);

				view.setTag(holder);
			} else {
				holder = (RequestforLeaveViewHolder) view.getTag();
			}

			RequestforLeaveClass classs = getItemAt(position);

			holder.nameView.setText(classs.baobaoname);
			// dotime_s is in seconds and Date takes milliseconds, so it is scaled by 1000 as a
			// long; 86400 becomes 86400000 ms, one day after the epoch.
			String date = dateFormat.format(new Date(classs.dotime_s * 1000L));
			holder.startTimeView.setText(date);

			// Only the "teacher" role gets the plain read and unread labels; masters and parents
			// both get the "teacher has read" labels.
			if (role.equals("teacher")) {
				// 老师：已读(is_modify=1)；否则未读
				if (classs.is_modify == 1) {
					holder.readStatusView
							.setText(R.string.request_for_leave_has_read);
					holder.readStatusView.setTextColor(getResources().getColor(
							R.color.text_main));
				} else {
					holder.readStatusView
							.setText(R.string.request_for_leave_hasnot_read);
					holder.readStatusView.setTextColor(getResources().getColor(
							R.color.action_bar));
				}

			} else {
				// 家长：老师已读(is_modify=1)；否则老师未读
				if (classs.is_modify == 1) {
					holder.readStatusView
							.setText(R.string.request_for_leave_teacher_has_read);
					holder.readStatusView.setTextColor(getResources().getColor(
							R.color.text_main));
				} else {
					holder.readStatusView
							.setText(R.string.request_for_leave_teacher_hasnot_read);
					holder.readStatusView.setTextColor(getResources().getColor(
							R.color.action_bar));
				}
			}
			holder.position = position;
			return view;
		}
	}

	static class RequestforLeaveViewHolder {
		TextView nameView, startTimeView, readStatusView;
		int position;
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		// The tapped request comes from the adapter. Its jid forms the detail page query and is
		// passed, with is_modify and role, to the detail activity.
		RequestforLeaveClass rCircle = (RequestforLeaveClass) arg0.getAdapter()
				.getItem(arg2);
		String path = WebUrls.SERVER_URL + "?mod=bbq&ac=qjinfo&jid="
				+ rCircle.jid;
		ShowRequestforLeaveActivity.launch(RequestforLeaveActivity.this, path,
				null, rCircle.is_modify, role, rCircle.jid);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		// Both results reload the list and redraw the title bar only on RESULT_OK, so a cancelled
		// child activity leaves everything as it was.
		switch (requestCode) {
		case REQUEST_CODE_CREATE:// 创建假条返回
			if (resultCode == RESULT_OK) {// 创建成功刷新列表
				if (intent != null) {
					// Each extra falls back to the current value, so a result without them keeps
					// the same class, child and permission.
					classUid = intent.getLongExtra("classuid", classUid);
					babyUid = intent.getLongExtra("baobaouid", babyUid);
					permission = intent.getLongExtra("qx", permission);
				}
				loadLeaveList();
				updateTitleBar();
			}
			break;
		case REQUEST_CODE_SELECT_CLASS:// 校长选择班级
			if (resultCode == RESULT_OK) {// 选择班级后刷新列表
				// classUid becomes the first entry marked selected in the returned list; if none
				// is marked, it stays as before.
				selectedClasses = (ArrayList<RequestforLeaveSelectClass>) intent
						.getSerializableExtra("arr");
				for (int i = 0; i < selectedClasses.size(); i++) {
					if (selectedClasses.get(i).selected) {
						classUid = selectedClasses.get(i).uid;
						break;
					}
				}
				loadLeaveList();
				updateTitleBar();
			}
			break;
		default:
			break;
		}
	}

}
