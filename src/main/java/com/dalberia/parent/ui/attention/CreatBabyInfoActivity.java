/*
 * Collects a new baby's details on one form and posts them through AttentionApi.createBabyInfo.
 * onClick either toggles gender locally or opens a picker with startActivityForResult, and
 * onActivityResult writes each picker's answer into the matching field and label, keyed by the
 * request codes. submit reads those fields and labels, checks that a name and a relation exist,
 * shows progress, and on the response either returns RESULT_OK and finishes or shows the error in
 * a toast. Name and birthday live only in their TextViews; gender, relation, area, school and
 * class live in fields.
 */
package com.dalberia.parent.ui.attention;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.JsonObject;
import com.seldevan.base.server.ResponseListener;
import com.seldevan.base.server.XltError;
import com.seldevan.base.ui.BaseFragmentActivity;
import com.dalberia.parent.server.AttentionApi;
import com.dalberia.parent.server.bean.attention.CreateBabyInfoRecvPackage;
import com.dalberia.parent.server.bean.attention.CreateBabyInfoSendPackage;
import com.bellarix.UI.R;
import com.bellarix.UI.ui.user.SelectRelationActivity;
import com.bellarix.UI.util.calendar.CalendarActivity;

/**
 * 创建宝宝：姓名、生日、性别、与宝宝的关系，可选地区、学校和班级，提交（85）后新宝宝成为当前宝宝，返回 RESULT_OK
 */
public class CreatBabyInfoActivity extends BaseFragmentActivity implements View.OnClickListener {
	/**
	 * Distinct request codes let onActivityResult tell the six pickers apart.
	 */
	private static final int REQUEST_REAL_NAME = 3001;
	private static final int REQUEST_BIRTHDAY = 3002;
	private static final int REQUEST_RELATION = 3003;
	private static final int REQUEST_AREA = 3004;
	private static final int REQUEST_SCHOOL = 3005;
	private static final int REQUEST_CLASS = 3006;

	/**
	 * nameText and birthdayText are the only storage for name and birthday; submit reads them
	 * straight from the views.
	 */
	private TextView nameText, birthdayText, areaText, schoolText, classText, relationText;
	/**
	 * Zero means not chosen: gender 1 is boy and 2 is girl, and schoolId and classId of 0 are sent
	 * as-is when the optional school and class were never picked.
	 */
	private int gender = 0, relationId = 0, schoolId = 0, classId = 0;
	/**
	 * Empty strings mean not chosen; if the area picker was never used they go to the server as
	 * empty values.
	 */
	private String relationName = "", provinceName = "", cityName = "", areaName = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_perfect_baby_info);
		super.onCreate(savedInstanceState);
		nameText = (TextView) findViewById(R.id.perfect_et_realname);
		birthdayText = (TextView) findViewById(R.id.perfect_tv_birthday);
		areaText = (TextView) findViewById(R.id.perfect_tv_area);
		schoolText = (TextView) findViewById(R.id.perfect_tv_school);
		classText = (TextView) findViewById(R.id.perfect_tv_class);
		relationText = (TextView) findViewById(R.id.perfect_tv_relation);
		for (int id : new int[] { R.id.perfect_et_realname_LinearLayout, R.id.perfect_tv_birthday,
				R.id.perfect_layout_sex_boy, R.id.perfect_layout_sex_girl, R.id.perfect_tv_area_LinearLayout,
				R.id.perfect_tv_school_LinearLayout, R.id.perfect_tv_class_LinearLayout,
				R.id.perfect_tv_relation_LinearLayout, R.id.perfect_bt_ok }) {
			findViewById(id).setOnClickListener(this);
		}
		// The photo view in the shared layout is hidden because this form takes no picture.
		findViewById(R.id.perfect_iv_photo).setVisibility(View.GONE);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.perfect_et_realname_LinearLayout) {
			Intent intent = new Intent(this, InputBabyRealNameActivity.class);
			// Passes the current name so the input screen can start from it.
			intent.putExtra("realname", nameText.getText().toString());
			startActivityForResult(intent, REQUEST_REAL_NAME);
		} else if (id == R.id.perfect_tv_birthday) {
			startActivityForResult(new Intent(this, CalendarActivity.class), REQUEST_BIRTHDAY);
		} else if (id == R.id.perfect_layout_sex_boy || id == R.id.perfect_layout_sex_girl) {
			// Both sex rows share one branch: the boy id gives 1, the other gives 2, and the two
			// icons swap so only the chosen one is highlighted.
			gender = id == R.id.perfect_layout_sex_boy ? 1 : 2;
			((android.widget.ImageView) findViewById(R.id.perfect_iv_sex_boy)).setImageResource(
					gender == 1 ? R.drawable.circle_orange_yes : R.drawable.circle_gray_yes);
			((android.widget.ImageView) findViewById(R.id.perfect_iv_sex_girl)).setImageResource(
					gender == 2 ? R.drawable.circle_orange_yes : R.drawable.circle_gray_yes);
		} else if (id == R.id.perfect_tv_relation_LinearLayout) {
			Intent intent = new Intent(this, SelectRelationActivity.class);
			// Sends the current choice so the relation picker can preselect it.
			intent.putExtra("iRelation", relationId);
			intent.putExtra("sRelation", relationName);
			startActivityForResult(intent, REQUEST_RELATION);
		} else if (id == R.id.perfect_tv_area_LinearLayout) {
			startActivityForResult(new Intent(this, SelectAreaActivity.class), REQUEST_AREA);
		} else if (id == R.id.perfect_tv_school_LinearLayout || id == R.id.perfect_tv_class_LinearLayout) {
			boolean school = id == R.id.perfect_tv_school_LinearLayout;
			Intent intent = new Intent(this, school ? SelectSchoolActivity.class : SelectClassActivity.class);
			// School and class pickers get the chosen area names and the current school label; the
			// selectedProviceName spelling is the same key read back from the area picker's
			// result.
			intent.putExtra("selectedProviceName", provinceName);
			intent.putExtra("selectedCityName", cityName);
			intent.putExtra("selectedAreaName", areaName);
			intent.putExtra("selectedSchoolName", schoolText.getText().toString());
			startActivityForResult(intent, school ? REQUEST_SCHOOL : REQUEST_CLASS);
		} else if (id == R.id.perfect_bt_ok) {
			submit();
		}
	}

	private void submit() {
		String name = nameText.getText().toString().trim();
		// && binds tighter than ||, so this blocks an empty name, or a relation with id 0 and no
		// name: id 0 with a non-empty relation name passes, id 0 with an empty one does not.
		if (TextUtils.isEmpty(name) || relationId == 0 && TextUtils.isEmpty(relationName)) {
			Toast.makeText(this, "宝宝姓名和关系不能为空", Toast.LENGTH_SHORT).show();
			return;
		}
		// The area goes to the server as one JSON string of three name fields, each empty if no
		// area was picked.
		JsonObject area = new JsonObject();
		area.addProperty("resideprovince", provinceName);
		area.addProperty("residecity", cityName);
		area.addProperty("residedist", areaName);
		showProgress(R.string.alter_posting_hint);
		AttentionApi.createBabyInfo(new CreateBabyInfoSendPackage(name, birthdayText.getText().toString(), gender,
				relationId, relationName, area.toString(), schoolId, classId),
				new ResponseListener<CreateBabyInfoRecvPackage>() {
					@Override
					public void onResponse(CreateBabyInfoRecvPackage result, XltError error) {
						dismissProgress();
						// Success needs no error and a baobaoData object in the reply; otherwise
						// the toast shows the error's message or the server's msg.
						if (error == null && result.baobaoData != null) {
							setResult(RESULT_OK);
							finish();
						} else {
							Toast.makeText(getApplicationContext(), error != null ? error.getMessage() : result.msg,
									Toast.LENGTH_SHORT).show();
						}
					}
				});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled pickers and results without data leave every field unchanged.
		if (resultCode != RESULT_OK || data == null) {
			return;
		}
		if (requestCode == REQUEST_REAL_NAME) {
			nameText.setText(data.getStringExtra("sBabyRealName"));
		} else if (requestCode == REQUEST_BIRTHDAY) {
			birthdayText.setText(data.getStringExtra("date"));
		} else if (requestCode == REQUEST_RELATION) {
			relationId = data.getIntExtra("iRelation", 0);
			// relationName becomes null if the picker sends no sRelation; submit's isEmpty check
			// treats null like empty.
			relationName = data.getStringExtra("sRelation");
			relationText.setText(relationName);
		} else if (requestCode == REQUEST_AREA) {
			provinceName = data.getStringExtra("selectedProviceName");
			cityName = data.getStringExtra("selectedCityName");
			areaName = data.getStringExtra("selectedAreaName");
			// The label joins the three names with no separator.
			areaText.setText(provinceName + cityName + areaName);
		} else if (requestCode == REQUEST_SCHOOL) {
			schoolId = data.getIntExtra("sSchoolId", 0);
			schoolText.setText(data.getStringExtra("sSchoolName"));
			// A new school makes the old class meaningless, so the class id and label are cleared
			// and must be picked again.
			classId = 0;
			classText.setText("");
		} else if (requestCode == REQUEST_CLASS) {
			classId = data.getIntExtra("sClassId", 0);
			classText.setText(data.getStringExtra("sClassName"));
		}
	}

	@Override
	protected int getTitleResId() {
		return R.string.attention_create_baby;
	}
}
