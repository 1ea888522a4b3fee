/*
 * Requests the school list for the region passed in the intent and lists it, using a LoadingView
 * to show loading, failure, empty or content. The reload and empty-action buttons rerun the
 * request. Subclasses change what is listed by overriding itemNames and onItemClick, while the
 * fetched schools stay in the shared schools list.
 */
package com.dalberia.parent.ui.attention;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.seldevan.base.server.ResponseListener;
import com.seldevan.base.server.XltError;
import com.seldevan.base.ui.BaseFragmentActivity;
import com.seldevan.base.ui.widget.LoadingView;
import com.dalberia.parent.server.AttentionApi;
import com.dalberia.parent.server.bean.attention.SchoolListRecvPackage;
import com.dalberia.parent.server.bean.attention.SchoolListSendPackage;
import com.dalberia.parent.server.bean.attention.SelectSchoolData;
import com.bellarix.UI.R;

import java.util.ArrayList;

/**
 * 选择学校：所选地区（selectedProviceName、selectedCityName、selectedAreaName）的学校，返回 sSchoolName、sSchoolId
 */
public class SelectSchoolActivity extends BaseFragmentActivity implements View.OnClickListener,
		AdapterView.OnItemClickListener {
	protected ArrayList<SelectSchoolData> schools = new ArrayList<SelectSchoolData>();
	protected ArrayAdapter<String> adapter;
	private LoadingView loader;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_select_area);
		super.onCreate(savedInstanceState);
		ListView listView = (ListView) findViewById(R.id.select_area_listView);
		adapter = new ArrayAdapter<String>(this, R.layout.fragment_select_area, R.id.select_area_TextView_type);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		loader = new LoadingView(listView, findViewById(R.id.request_manage_loading_container), this, this);
		loadSchools();
	}

	private void loadSchools() {
		// Each load, retries included, starts from the loading state.
		loader.setState(LoadingView.STATE_LOADING);
		Intent intent = getIntent();
		SchoolListSendPackage send = new SchoolListSendPackage(intent.getStringExtra("selectedProviceName"),
				intent.getStringExtra("selectedCityName"), intent.getStringExtra("selectedAreaName"));
		AttentionApi.getSchoolList(send, new ResponseListener<SchoolListRecvPackage>() {
			@Override
			public void onResponse(SchoolListRecvPackage result, XltError error) {
				// On error the previous schools and names are left as they were.
				if (error != null) {
					loader.setState(LoadingView.STATE_FAIL);
					return;
				}
				schools.clear();
				// A null school list counts as no schools and ends in the empty state.
				if (result.schooldata != null) {
					schools.addAll(result.schooldata);
				}
				showSchools();
			}
		});
	}

	private void showSchools() {
		adapter.clear();
		adapter.addAll(itemNames());
		// Example: three schools give three names and the content state; no schools give the empty
		// state.
		loader.setState(adapter.isEmpty() ? LoadingView.STATE_EMPTY : LoadingView.STATE_CONTENT);
	}

	/** 列出的名称：学校 */
	protected ArrayList<String> itemNames() {
		ArrayList<String> names = new ArrayList<String>();
		for (SelectSchoolData school : schools) {
			names.add(school.schoolname);
		}
		return names;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Positions line up with schools because itemNames adds the names in the same order.
		SelectSchoolData school = schools.get(position);
		Intent data = new Intent();
		data.putExtra("sSchoolName", school.schoolname);
		data.putExtra("sSchoolId", school.schoolid);
		setResult(RESULT_OK, data);
		finish();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_reload || v.getId() == R.id.empty_action) {
			loadSchools();
		}
	}

	@Override
	protected int getTitleResId() {
		return R.string.attention_select_school;
	}
}
