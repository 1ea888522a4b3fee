/*
 * Form for applying to join an existing class: the user picks a region, then a school in that
 * region, then a class in that school, each from its own picker activity. The picker results are
 * written into the text views and into schoolId and classId, and submit sends the child uid and
 * classId to AttentionApi. On success a toast says the request awaits the teacher's review and the
 * screen closes.
 */
package com.dalberia.parent.ui.attention;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.seldevan.base.server.ResponseListener;
import com.seldevan.base.server.XltError;
import com.seldevan.base.ui.BaseFragmentActivity;
import com.dalberia.parent.server.AttentionApi;
import com.dalberia.parent.server.bean.attention.ApplyAddtoTeacherClassRecvPackage;
import com.dalberia.parent.server.bean.attention.ApplyAddtoTeacherClassSendPackage;
import com.bellarix.UI.R;
import com.bellarix.UI.ui.widget.dialog.TimePopupWindow;

public class AttentionClassAppointActivity extends BaseFragmentActivity implements View.OnClickListener{
	public static int TYPE_NONE = 0;
	public static int TYPE_ONE = 1;
	public static int TYPE_TWO = 2;
	public static int TYPE_THREE = 3;
	public static int REQUEST_SELECT_AREA = 3003;
	public static int REQUEST_SELECT_SCHOOL = 3004;
	private static final int REQUEST_SELECT_CLASS = 3007;
	
    /**
     * Child uid from the "baobaouid" extra, 0 if absent; the sent package receives it narrowed to
     * int.
     */
    private long baobaoUid ;
    private int schoolId ; //学校ID
    private int classId ; //班级ID
	private Button okButton;//确定
	private TextView areaText;
	private LinearLayout areaLayout;
	private TextView schoolText;
	private LinearLayout schoolLayout;
	private TextView classText;
	private LinearLayout classLayout;
	private boolean popupShowing = false;
	private TimePopupWindow timePopup = null;
	/**
	 * Region names returned by the area picker and passed on to the school and class pickers; they
	 * start empty, so those pickers can open before any region is chosen.
	 */
	private String cityName ="";
	private String areaName ="";
	private String provinceName ="";
	private String schoolName ="";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_class_appoint);
		super.onCreate(savedInstanceState);
		 Bundle bundle = this.getIntent().getExtras();
	        if(bundle != null) {
	        	baobaoUid = bundle.getLong("baobaouid");
	        }
		initViews();
	}
	private void initViews(){
		areaText = (TextView) findViewById(R.id.attention_class_appoint_tv_area);
		areaLayout = (LinearLayout) findViewById(R.id.attention_class_appoint_tv_area_LinearLayout);
		areaLayout.setOnClickListener(this);
		schoolText = (TextView) findViewById(R.id.attention_class_appoint_tv_school);
		schoolLayout = (LinearLayout) findViewById(R.id.attention_class_appoint_tv_school_LinearLayout);
		schoolLayout.setOnClickListener(this);
		classText = (TextView) findViewById(R.id.attention_class_appoint_tv_class);
		classLayout = (LinearLayout) findViewById(R.id.attention_class_appoint_tv_class_LinearLayout);
		classLayout.setOnClickListener(this);
		okButton = (Button) findViewById(R.id.attention_class_appoint_bt_ok);
		okButton.setOnClickListener(this);
		
	}
	
	private void submit() {
		// Only the three text fields are checked: if any is blank after trimming, a toast asks for
		// region, school and class; otherwise classId is sent as it stands.
		String ActivityAreaText = areaText.getText().toString().trim();
		String ActivitySchoolText = schoolText.getText().toString().trim();
		String ActivityClassText = classText.getText().toString().trim();
		if (TextUtils.isEmpty(ActivityAreaText)
				|| TextUtils.isEmpty(ActivitySchoolText)
				|| TextUtils.isEmpty(ActivityClassText)) {
			Toast.makeText(this, String.format("地区学校班级不能为空"), 1).show();
		} else {
			applyForClass((int)baobaoUid, classId);
		}
	}
	
	/**
	 * Sends the join request asynchronously. On success with a non-null response the screen
	 * closes; on an error or a null response the form stays open with no message.
	 */
	public void applyForClass(int applyBaobaoUid,int classId){
		ApplyAddtoTeacherClassSendPackage aatcsp = new ApplyAddtoTeacherClassSendPackage(applyBaobaoUid, classId);
		AttentionApi.applyAddToTeacherClass(aatcsp, new ResponseListener<ApplyAddtoTeacherClassRecvPackage>(){
			@Override
			public void onResponse(ApplyAddtoTeacherClassRecvPackage response, XltError error) {
				handleResponse(response, error);
			}
			public void handleResponse(ApplyAddtoTeacherClassRecvPackage aatcrp, XltError error){
				if(error == null && aatcrp != null){
					Toast.makeText(AttentionClassAppointActivity.this, String.format("操作成功，等待老师审核"), 1).show();
					AttentionClassAppointActivity.this.finish();
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		int vid = v.getId();
		//提交
		if(vid == R.id.attention_class_appoint_bt_ok) {
			submit();
		}
		//选择学校
		if (vid == R.id.attention_class_appoint_tv_school_LinearLayout) {
			Intent intent = new Intent(this,SelectSchoolActivity.class);
			Bundle bundle = new Bundle();  
			bundle.putString("selectedCityName", cityName);//选择的城市名称
			bundle.putString("selectedAreaName", areaName);//选择的地区名称
			bundle.putString("selectedProviceName", provinceName);//选择的省份名称

			intent.putExtras(bundle); 
			startActivityForResult(intent,REQUEST_SELECT_SCHOOL);
		}
		//选择地区
		if(vid == R.id.attention_class_appoint_tv_area_LinearLayout){
			Intent intent = new Intent(this,SelectAreaActivity.class);
			startActivityForResult(intent,REQUEST_SELECT_AREA);
		}
		//选择班级
		if(vid == R.id.attention_class_appoint_tv_class_LinearLayout){
			Intent intent = new Intent(this,SelectClassActivity.class);
			schoolName = schoolText.getText().toString().trim();
			String cSchoolName = schoolName;
            Bundle bundle = new Bundle();
            bundle.putString("selectedCityName", cityName);//选择的城市名称
			bundle.putString("selectedAreaName", areaName);//选择的地区名称
			bundle.putString("selectedProviceName", provinceName);//选择的省份名称
			bundle.putString("selectedSchoolName", cSchoolName);//选择的学校名称
			intent.putExtras(bundle);
			startActivityForResult(intent,REQUEST_SELECT_CLASS);
		}
		
	}

	@Override
	protected int getTitleResId() {
		return R.string.attention_input_class;
	}

	@Override
	protected void onBackClick() {
		this.finish();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results other than RESULT_OK, and results without data, are ignored.
		if(resultCode == RESULT_OK){
			if(requestCode == REQUEST_SELECT_SCHOOL && data != null){
				String sSchoolName = data.getStringExtra("sSchoolName");
				schoolId = data.getIntExtra("sSchoolId", 0);
				schoolText.setText(sSchoolName);
				// A new school clears the class id and text, so the blank check in submit forces a
				// new class to be picked for it.
				classId = 0;
				classText.setText("");
			}else if(requestCode == REQUEST_SELECT_CLASS && data != null){
				String sClassName = data.getStringExtra("sClassName");
				classId = data.getIntExtra("sClassId", 0);
				classText.setText(sClassName);
			}else if(requestCode == REQUEST_SELECT_AREA && data != null){
				cityName = data.getStringExtra("selectedCityName");
				areaName = data.getStringExtra("selectedAreaName");
				provinceName = data.getStringExtra("selectedProviceName");
				// Shows the three names joined with no separator, e.g. province "A", city "B",
				// area "C" gives "ABC".
				areaText.setText(provinceName+cityName+areaName);
			}
		}
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public void onBackPressed() {
		// Only closes the time popup when both the flag and the popup are set; the base back
		// handling is not invoked here.
		if (popupShowing && timePopup != null) {
			timePopup.dismiss();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode,KeyEvent event){
		// The first press of the back key calls onBackClick, which finishes the activity, before
		// the event goes to the default key handling; repeated key events skip that call.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0){
			onBackClick();
		}
		return super.onKeyDown(keyCode, event);
	}

}
