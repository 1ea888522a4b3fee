/*
 * Screen for joining a class for one child, whose uid arrives in the "baobaouid" extra. A search
 * box sends a school name to a search-results screen, and three rows open the booking,
 * teacher-phone and class-code screens. Each forwards the child uid in a Bundle under the same
 * key, and all are started with one request code.
 */
package com.dalberia.parent.ui.attention;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.seldevan.base.ui.BaseFragmentActivity;
import com.bellarix.UI.R;

public class AttentionClassActivity  extends BaseFragmentActivity implements View.OnClickListener{ 
    /**
     * Shared by every screen started from here, so a result cannot be traced back to one option by
     * its code.
     */
    private static final int REQUEST_SEARCH_SCHOOL = 3008;
	private LinearLayout  appointLayout;
	private LinearLayout  teacherPhoneLayout;
	private LinearLayout  inputClassCodeLayout;
	private LinearLayout  findAroundLayout;
	/**
	 * Stays 0 when the intent has no extras.
	 */
	private long baobaoUid;
	private EditText searchInput = null;
	private ImageView searchIcon = null;


	@Override
	protected int getTitleResId() {
		return R.string.attention_class;
	}

	@Override
	protected void onBackClick() {
		this.finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout is set before the base onCreate runs, then the uid is read before the views
		// are wired.
		setContentView(R.layout.activity_attention_class);
		super.onCreate(savedInstanceState);
		 Bundle bundle = this.getIntent().getExtras();
	        if(bundle != null) {
	        	baobaoUid = bundle.getLong("baobaouid");
	        }
		initViews();
	}
	private void initViews(){
		searchInput = (EditText) findViewById(R.id.attention_class_etrequestcode);
		searchIcon = (ImageView) findViewById(R.id.attention_class_etrequestcode_ImageView);
		appointLayout=(LinearLayout) findViewById(R.id.attention_class_appoint);
		appointLayout.setOnClickListener(this);
		teacherPhoneLayout=(LinearLayout) findViewById(R.id.attention_teacher_phone);
		teacherPhoneLayout.setOnClickListener(this);
		inputClassCodeLayout=(LinearLayout) findViewById(R.id.attention_input_class_code);
		inputClassCodeLayout.setOnClickListener(this);
		findAroundLayout=(LinearLayout) findViewById(R.id.attention_find_around);
		findAroundLayout.setOnClickListener(this);
		searchIcon.setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		int vid=v.getId();
		if(vid==R.id.attention_class_etrequestcode_ImageView){
			// A blank or whitespace-only search shows a long toast asking for a kindergarten or
			// school name and stops.
			if (searchInput.getText().toString().trim().length() == 0) {
                Toast.makeText(
                    getApplicationContext(),
                    String.format("请填写幼儿园名称或者学校名称"),
                    Toast.LENGTH_LONG
                ).show();
                return;
            }
			 Intent intent = new Intent(this,AttentionGetWordSchoolActivity.class);
	         // The text is passed untrimmed, though emptiness was checked on the trimmed value.
	         String sEtRequestCode = searchInput.getText().toString();
	            Bundle bundle = new Bundle();
	            bundle.putString("etrequestcode", sEtRequestCode);
	            bundle.putLong("baobaouid", baobaoUid);
	            intent.putExtras(bundle);
	            startActivityForResult(intent,REQUEST_SEARCH_SCHOOL);
		}
		
		// Booking, teacher phone and class code each get only the child uid and are started with
		// the same request code as the search.
		if(vid==R.id.attention_class_appoint){
			// 校园预约  (申请系统中已存在的班级)
			Bundle bundle = new Bundle();
			bundle.putLong("baobaouid", baobaoUid);
			Intent intent = new Intent(this, AttentionClassAppointActivity.class);
			intent.putExtras(bundle);
			startActivityForResult(intent,REQUEST_SEARCH_SCHOOL);
			
		}
		if(vid==R.id.attention_teacher_phone){
			// 老师手机号
			Bundle bundle = new Bundle();
			bundle.putLong("baobaouid", baobaoUid);
			Intent intent = new Intent(this, InputTeacherPhoneNumActivity.class);
			intent.putExtras(bundle);
			startActivityForResult(intent,REQUEST_SEARCH_SCHOOL);
			
		}
		if(vid==R.id.attention_input_class_code){
			// 输入申请号和邀请码
			Bundle bundle = new Bundle();
			bundle.putLong("baobaouid", baobaoUid);
			Intent intent = new Intent(this, InputInvateClassCodeActivity.class);
			intent.putExtras(bundle);
			startActivityForResult(intent , REQUEST_SEARCH_SCHOOL);
		}
	
	}

}
