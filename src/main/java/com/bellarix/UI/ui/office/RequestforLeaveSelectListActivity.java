/*
 * Shows the entries passed in the "arr" extra and sends the same list back to the caller with its
 * selected flags changed. The adapter holds the same objects as selectedClasses, so flags set
 * through the adapter in onItemClick are what the returned list carries. In single mode
 * (BabyorSchool 0), one tap marks only that entry and returns RESULT_OK at once. Otherwise taps
 * toggle entries and the confirm button returns RESULT_OK, while the back views return the list
 * with result code 0.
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
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.seldevan.base.ui.BaseFragmentActivity;
import com.seldevan.base.ui.widget.LoadingView;
import com.bellarix.UI.server.bean.office.RequestforLeaveSelectClass;
import com.bellarix.UI.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.LinkedList;

/**
 * 请假选择列表
 * 
 */
public class RequestforLeaveSelectListActivity extends BaseFragmentActivity
		implements View.OnClickListener, AdapterView.OnItemClickListener {
	private SelectClassAdapter adapter;
	private SimpleDateFormat dateFormat;
	private LoadingView loadingHelper;
	private View backTopView, backBottomView;
	private Button confirmButton;
	/**
	 * 0 equals Activity.RESULT_CANCELED, so a caller that acts only on RESULT_OK ignores a back
	 * press.
	 */
	public final static int RESULT_CANCELED_CODE = 0;
	public final static int RESULT_SELECTED_CODE = 1;
	private static final int REQUEST_CODE = 100;
	ListView listView = null;
	LinearLayout listContainer = null;
	private ArrayList<RequestforLeaveSelectClass> selectedClasses = new ArrayList<RequestforLeaveSelectClass>();
	private int selectMode = 0;// 选择模式：0 为单选，其余为多选

	@Override
	public void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_request_for_leave_select_list);
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		if (intent != null) {
			// The received entries are the objects that taps edit and that go back on finish.
			selectedClasses = (ArrayList<RequestforLeaveSelectClass>) intent
					.getSerializableExtra("arr");
			selectMode = intent.getIntExtra("BabyorSchool", 0);
		}
		bindList();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Runs again after each multi-choice tap. It looks up the views again, creates a new adapter
	 * and refills it from selectedClasses, which redraws the arrows.
	 */
	void bindList() {
		listContainer = (LinearLayout) findViewById(R.id.ll_request_for_leave_select_ListView);
		listView = (ListView) findViewById(R.id.lv_request_for_leave_select_ListView);
		adapter = new SelectClassAdapter(this);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		backTopView = findViewById(R.id.back_t);
		backTopView.setOnClickListener(this);
		backBottomView = findViewById(R.id.back_b);
		backBottomView.setOnClickListener(this);
		confirmButton = (Button) findViewById(R.id.bt_confirm);
		confirmButton.setOnClickListener(this);
		// addAll copies references, so the adapter's entries are the very objects held in
		// selectedClasses.
		adapter.setItems(selectedClasses);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		// Every back view returns the list with code 0, including any flags toggled before the
		// press.
		if (id == R.id.back || id == R.id.back_t || id == R.id.back_b) {

			Intent intent = new Intent(this,
					RequestforLeaveSelectListActivity.class);
			Bundle bundle = new Bundle();
			bundle.putSerializable("arr", selectedClasses);
			intent.putExtras(bundle);
			setResult(RESULT_CANCELED_CODE, intent);
			finish();
		}
		if (id == R.id.bt_confirm) {// 确认
			Intent intent = new Intent(this,
					RequestforLeaveSelectListActivity.class);
			Bundle bundle = new Bundle();
			bundle.putSerializable("arr", selectedClasses);
			intent.putExtras(bundle);
			setResult(RESULT_OK, intent);
			finish();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		RequestforLeaveSelectClass selectClass = (RequestforLeaveSelectClass) arg0
				.getAdapter().getItem(arg2);
		if (selectMode == 0) {
			// Clears the flag on every entry except the tapped one, leaving exactly one selected.
			for (int i = 0; i < arg0.getAdapter().getCount(); i++) {
				if (i != arg2) {
					((RequestforLeaveSelectClass) arg0.getAdapter().getItem(i)).selected = false;
				} else {
					((RequestforLeaveSelectClass) arg0.getAdapter().getItem(i)).selected = true;
				}
			}
			bindList();

			// The result is sent straight away, so a single-choice tap needs no confirm.
			Intent intent = new Intent(this, RequestforLeaveSelectListActivity.class);
			Bundle bundle = new Bundle();
			bundle.putSerializable("arr", selectedClasses);
			intent.putExtras(bundle);
			setResult(RESULT_OK, intent);
			finish();
		} else {
			// In multi mode a tap on an unselected entry always selects it.
			if (selectClass.selected) {
				int count = 0;
				for (int i = 0; i < arg0.getAdapter().getCount(); i++) {
					if (((RequestforLeaveSelectClass) arg0.getAdapter().getItem(
							i)).selected) {
						count += 1;
					}
				}
				// An entry is deselected only when more than one is selected, so at least one
				// stays selected. With flags true,false, tapping the first does nothing; with
				// true,true, it clears the first.
				if (1 < count) {
					selectClass.selected = false;
				}
			} else {
				selectClass.selected = true;
			}
			bindList();
		}

	}

	private class SelectClassAdapter extends BaseAdapter {
		public long classUid;
		public long uid;
		private Context context;
		private LayoutInflater inflater;
		private LinkedList<RequestforLeaveSelectClass> items;

		public SelectClassAdapter(Context context) {
			this.context = context;
			inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			items = new LinkedList<RequestforLeaveSelectClass>();
		}

		@Override
		public int getCount() {
			return items.size();
		}

		/**
		 * Replaces all rows with the given entries and refreshes the list.
		 */
		public void setItems(ArrayList<RequestforLeaveSelectClass> tuozhans) {
			items.clear();
			items.addAll(tuozhans);
			notifyDataSetChanged();
		}

		@Override
		public Object getItem(int position) {
			return getItemAt(position);
		}

		public RequestforLeaveSelectClass getItemAt(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			SelectClassViewHolder holder = null;
			View view = convertView;
			if (view == null) {
				holder = new SelectClassViewHolder();

				view = inflater
						.inflate(R.layout.item_request_for_leave_select_list,
								parent, false);
				holder.nameView = (TextView) view
						.findViewById(R.id.tv_name);

				holder.nextButton = (ImageButton) view
						.findViewById(R.id.ib_request_for_leave_list_ImageButton_next);
				view.setTag(holder);
			} else {
				holder = (SelectClassViewHolder) view.getTag();
			}

			RequestforLeaveSelectClass classs = getItemAt(position);

			holder.nameView.setText(classs.selectname);
			// The arrow button marks selected entries; on unselected rows it is hidden but keeps
			// its space.
			if (classs.selected) {
				holder.nextButton.setVisibility(View.VISIBLE);
			} else {
				holder.nextButton.setVisibility(View.INVISIBLE);
			}
			holder.position = position;
			return view;
		}
	}

	static class SelectClassViewHolder {
		TextView nameView;
		ImageButton nextButton;
		int position;
	}
}
