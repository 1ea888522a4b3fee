/*
 * Lets a parent edit the active child's profile (name, birthday, gender, relation and avatar) and
 * shows area, school and class read-only. onCreate binds the views and fills them from
 * UserService.getActiveBaobao(). Taps open a date popup or child screens for name, relation and
 * photo, and their results come back through onActivityResult into the text views and the
 * relationId, relationName, gender and avatarChanged fields. Saving validates the form, uploads
 * the captured avatar file first when avatarChanged is set, then sends the profile through
 * AttentionApi. On success it posts BabyInfoChangedEvent and closes.
 */
package com.dalberia.parent.ui.attention;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.seldevan.base.WebUrls;
import com.seldevan.base.util.CacheDirHelper;
import com.seldevan.base.util.ImageOptions;
import com.seldevan.base.util.ToastHelper;
import com.seldevan.base.server.UserService;
import com.seldevan.base.server.ResponseListener;
import com.seldevan.base.server.XltError;
import com.seldevan.base.server.bean.user.BaobaoData;
import com.seldevan.base.server.bean.user.SchoolData;
import com.seldevan.base.ui.BaseFragmentActivity;
import com.seldevan.base.ui.widget.CircleImageView;
import com.dalberia.parent.server.AttentionApi;
import com.dalberia.parent.server.bean.attention.PerfectBabyInfoRecvPackage;
import com.dalberia.parent.server.bean.attention.PerfectBabyInfoSendPackage;
import com.bellarix.UI.R;
import com.bellarix.UI.event.BabyInfoChangedEvent;
import com.bellarix.UI.server.MineApi;
import com.bellarix.UI.server.bean.mine.RspUploadPersonal;
import com.bellarix.UI.ui.mine.CaptureAndPickActivity;
import com.bellarix.UI.ui.user.SelectRelationActivity;
import com.bellarix.UI.ui.widget.dialog.TimePopupWindow;
import com.nostra13.universalimageloader.core.ImageLoader;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class ReviseBabyInfoActivity extends BaseFragmentActivity implements View.OnClickListener {
	private CircleImageView photoImage;
	private ImageView photoPlaceholderImage;
	
	private LinearLayout realNameLayout;
	private LinearLayout sexBoyLayout;
	private LinearLayout sexGirlLayout;
	
	private LinearLayout relationLayout;
	private TextView relationText;
	
	private TextView realNameText;//姓名
	private TextView birthdayText;
	private ImageView sexBoyImage;
	private ImageView sexGirlImage;
	private TextView sexBoyText;
	private TextView sexGirlText;
	private TextView areaText;
	private TextView schoolText;
	private TextView classText;
	private Button okButton;
	private static Bitmap cachedBitmap = null;
	
	public static int GENDER_NONE = 0;
	public static int GENDER_BOY = 1;
	public static int GENDER_GIRL = 2;
	public static int GENDER_UNKNOWN = 3;
	
	
	private TimePopupWindow timePopupWindow=null;
	private String defaultBirthday;

	private static final int REQUEST_CODE_PHOTO = 3002;
	private static final int REQUEST_CODE_RELATION = 3005;
	private static final int REQUEST_CODE_REAL_NAME = 3006;
	
	/**
	 * True while the birthday popup is on screen; the popup's dismiss listener clears it, and
	 * onBackPressed reads it.
	 */
	private boolean timePickerShowing = false;
	private int unusedCounter = 0;
	
	private final int REQUEST_CODE_DATE = 3001;
	
	/**
	 * Avatar upload endpoint, made of WebUrls.SERVER_URL plus fixed query parameters.
	 */
	private final String uploadUrl = WebUrls.SERVER_URL
			+ "?mod=member&ac=uploadavartar&cmdcode=4";

	/**
	 * Set true only when the photo picker returns a non-empty capture file; uploadAvatarThenSubmit
	 * reads it to decide whether to upload before submitting.
	 */
	private boolean avatarChanged = false;

	/**
	 * Stays 0 until a gender is known, then setGender stores 1 for boy or 2 for girl; the value is
	 * sent as is in submitBabyInfo.
	 */
	private int gender = 0;
	/**
	 * Seeded from the baby's gxid/gxname and replaced by SelectRelationActivity results; both are
	 * sent on submit.
	 */
	private int relationId = 0;
	private String relationName = "";
	/**
	 * The active baby's uid, used in the submit package; it stays 0 when there is no active baby.
	 */
	private long uid = 0;
	private long unusedId = -1;

	/**
	 * Guards finishOnce so finish() runs only once, even if the title back and the back key both
	 * fire.
	 */
	private boolean finishing=false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		// The layout must be inflated here, before bindViews and fillBabyInfo look up views.
		setContentView(R.layout.activity_revise_baby_info);

		super.onCreate(savedInstanceState);
		
		bindViews();
		
		fillBabyInfo();
	}

	/**
	 * Starts the screen with no extras, because all data comes from the active baby.
	 */
	public static void launch(Context context) {
		final Intent intent = new Intent(context, ReviseBabyInfoActivity.class);
		context.startActivity(intent);
	}
	
	/**
	 * Looks up views and sends clicks from the two photo views, the name row, birthday, both
	 * gender rows, the relation row and the OK button to onClick.
	 */
	private void bindViews(){
		photoImage = (CircleImageView)findViewById(R.id.revise_iv_photo);
		photoImage.setOnClickListener(this);
		photoPlaceholderImage = (ImageView)findViewById(R.id.revise_iv_photo2);
		photoPlaceholderImage.setOnClickListener(this);
		
		realNameText = (TextView)findViewById(R.id.revise_et_realname);//姓名
		realNameLayout = (LinearLayout)findViewById(R.id.revise_et_realname_LinearLayout);
		realNameLayout.setOnClickListener(this);
		
		birthdayText = (TextView)findViewById(R.id.revise_tv_birthday);
		birthdayText.setOnClickListener(this);
		sexBoyLayout = (LinearLayout)findViewById(R.id.revise_layout_sex_boy);
		sexBoyLayout.setOnClickListener(this);
		sexGirlLayout = (LinearLayout)findViewById(R.id.revise_layout_sex_girl);
		sexGirlLayout.setOnClickListener(this);
		sexBoyImage = (ImageView)findViewById(R.id.revise_iv_sex_boy);
		sexGirlImage = (ImageView)findViewById(R.id.revise_iv_sex_girl);
		sexBoyText = (TextView)findViewById(R.id.revise_tv_sex_boy);
		sexGirlText = (TextView)findViewById(R.id.revise_tv_sex_girl);
		
		areaText = (TextView)findViewById(R.id.revise_tv_area);
		schoolText = (TextView)findViewById(R.id.revise_tv_school);
		classText = (TextView)findViewById(R.id.revise_tv_class);
		
		
		relationText = (TextView)findViewById(R.id.revise_tv_relation);
		relationLayout = (LinearLayout)findViewById(R.id.revise_tv_relation_LinearLayout);
		relationLayout.setOnClickListener(this);
		
		okButton = (Button)findViewById(R.id.revise_bt_ok);
		okButton.setOnClickListener(this);
	
	}
	
	/**
	 * Fills the form once on creation; if there is no active baby, every field stays empty and uid
	 * stays 0.
	 */
	private void fillBabyInfo(){
		//1 查询当前激活的用户信息
		final BaobaoData bd = UserService.getActiveBaobao();
	
		if(null!=bd){
			uid = bd.uid;
			//2 显示基本信息
			realNameText.setText(bd.realname); //姓名
			relationText.setText(bd.gxname);
			relationId = bd.gxid;
			relationName = bd.gxname;
			
			//3 显示生日
			if(bd.birthyear>1972){
				// Zero-pads month and day into yyyy-MM-dd, e.g. year 2015, month 3, day 7 gives
				// "2015-03-07", the same shape the date popup writes and validateAndSubmit splits.
				StringBuilder dsb = new StringBuilder();
				dsb.append(bd.birthyear).append("-");
				if(bd.birthmonth<10) dsb.append("0");
				dsb.append(bd.birthmonth).append("-");
				if(bd.birthday<10) dsb.append("0");
				dsb.append(bd.birthday);
				birthdayText.setText(dsb.toString());
			}else{
				// With a birth year of 1972 or earlier the birthday text is left empty and only
				// defaultBirthday gets today's date.
				long time = System.currentTimeMillis();
				defaultBirthday = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date(time));
			}
			//4 显示性别
			if(bd.gender>0){
				// A gender of 1 selects boy and any other positive value selects girl; 0 or less
				// leaves both unselected and the gender field at 0.
				setGender(bd.gender==1);
			}
			//5 显示：所在大区、学校、班级
			SchoolData sd = bd.getFirstSchool();
			SchoolData shSd = bd.getShFirstSchool();
			// Uses the first school when it has a province, or when neither record has one;
			// otherwise uses the sh record and joins province, city and district. Both records and
			// their first classes are dereferenced, so both getters must return non-null.
			if( (null==sd.resideprovince && null==shSd.resideprovince) || sd.resideprovince!=null){
				areaText.setText(sd.resideprovince);
				schoolText.setText(sd.schoolname);
				classText.setText(sd.getFirstClass().classname);
			}else{
				areaText.setText(shSd.resideprovince+shSd.residecity+shSd.residedist);
				schoolText.setText(shSd.schoolname);
				classText.setText(shSd.getFirstClass().classname);
			}
		
			String avatarUrl = bd.avartar;
			// An empty avatar URL shows the placeholder instead; both views open the same photo
			// picker.
			if(TextUtils.isEmpty(avatarUrl)){
				photoImage.setVisibility(View.GONE);
				photoPlaceholderImage.setVisibility(View.VISIBLE);
			}else{
				photoImage.setVisibility(View.VISIBLE);
				photoPlaceholderImage.setVisibility(View.GONE);
				ImageLoader.getInstance().displayImage(avatarUrl, photoImage, ImageOptions.avatar);
			}
			avatarChanged = false;// 一进入该页面，头像没有变化
		}
	}
	
	/**
	 * Switches both icons and label colours so only one option looks selected, and stores the
	 * matching gender code.
	 */
	private void setGender(boolean isBoy){
		if(isBoy){
			sexBoyImage.setImageResource(R.drawable.circle_orange_yes);
			sexGirlImage.setImageResource(R.drawable.circle_gray_yes);
			sexBoyText.setTextColor(getResources().getColor(R.color.black));
			sexGirlText.setTextColor(getResources().getColor(R.color.gray1));
			gender = 1;
		}else{
			sexBoyImage.setImageResource(R.drawable.circle_gray_yes);
			sexGirlImage.setImageResource(R.drawable.circle_orange_yes);
			sexBoyText.setTextColor(getResources().getColor(R.color.gray1));
			sexGirlText.setTextColor(getResources().getColor(R.color.black));
			gender = 2;
		}
	}
	
	/**
	 * Checks run in order: birthday not after today, relation not empty, name not empty. The first
	 * failure shows a toast and stops; an empty birthday skips the date check.
	 */
	private void validateAndSubmit(){
		//提交完整信息。在提交前先上传头像。
		
		//检验出生日期和当前日期的关系，确保出生日期不晚于当前日期
		String birthdayText2=birthdayText.getText().toString().trim();
		if(!TextUtils.isEmpty(birthdayText2)){
			// Expects yyyy-MM-dd text and compares year, then month, then day. For example, with
			// equal years and months and a birth day two greater than today's, n is -2 and the
			// date is rejected.
			String[] array=birthdayText2.split("\\-");
			int nYear=Integer.parseInt(array[0]);
			int nMonth=Integer.parseInt(array[1]);
			int nDay=Integer.parseInt(array[2]);
			long time = System.currentTimeMillis();
			String nowYear = new SimpleDateFormat("yyyy", Locale.CHINA).format(new Date(time));
			String nowMonth = new SimpleDateFormat("MM", Locale.CHINA).format(new Date(time));
			String nowDay = new SimpleDateFormat("dd", Locale.CHINA).format(new Date(time));
			int n=Integer.parseInt(nowDay)-nDay;
			int m=Integer.parseInt(nowYear)-nYear;
			int j=Integer.parseInt(nowMonth)-nMonth;
			if(m<0 || (m==0 && j<0) || (m==0 && j==0 && n<0)){
				ToastHelper.makeText(this, "宝宝年龄太小").show();
				return;
			} 	
		}
		// 校验关系必须填写
		
		String relationText2 = relationText.getText().toString().trim();
		if(relationText2.length()==0){
			ToastHelper.makeText(this, "关系不能为空").show();
			return;
		}
		
		//校验姓名
		String realnameText = realNameText.getText().toString().trim();
		if (realnameText.length() == 0) {
			ToastHelper.makeText(this, "姓名不能为空").show();
			return;
		}
		// The progress dialog is closed later by the submit response or by an upload error.
		showProgress(R.string.alter_posting_hint);
		uploadAvatarThenSubmit();
	}
	
	private void submitBabyInfo() {
		String realname = realNameText.getText().toString().trim();
		String birthtext = birthdayText.getText().toString().trim();
		// Reads the current name and birthday text, together with the gender and relation fields,
		// at send time.
		PerfectBabyInfoSendPackage pbisp = new PerfectBabyInfoSendPackage(uid,
				realname, birthtext, gender, 0, relationId, relationName);

		AttentionApi.perfectBabyInfo(pbisp, new ResponseListener() {

			@Override
			public void onResponse(Object resp, XltError error) {
				onSubmitResponse((PerfectBabyInfoRecvPackage)resp,error);
			}
			public void onSubmitResponse(PerfectBabyInfoRecvPackage pbirp, XltError error){
				// An error gives a toast and keeps the screen open; a response without an error
				// posts the events and finishes; with neither, only the progress dialog is closed.
				String errorMessage = null;
				if(error!=null){
					errorMessage = error.getMessage();
				}else if(pbirp!=null){
					// Posts two change events, one with the saved baby's uid and one with -1L.
					EventBus.getDefault().post(new BabyInfoChangedEvent(pbirp.baobaodata.uid));
					EventBus.getDefault().post(new BabyInfoChangedEvent(-1L));
					ReviseBabyInfoActivity.this.finish();
				}
				dismissProgress();
				if(errorMessage!=null){
					ToastHelper.makeText(ReviseBabyInfoActivity.this, errorMessage).show();
				}
			}
		});
	}
	
	
	/**
	 * Submits right away when the avatar is unchanged. Otherwise it drops the old avatar URL from
	 * the image cache and uploads the capture file under field "avartar" with the baby's uid, and
	 * calls submitBabyInfo only after a non-null upload response.
	 */
	private void uploadAvatarThenSubmit(){
		if(!avatarChanged){
			submitBabyInfo();
			return;
		}
		avatarChanged = true;
		BaobaoData bd = UserService.getActiveBaobao();
		ImageOptions.removeFromCache(bd.avartar);
		Map<String, String> params = new HashMap<String, String>();
		params.put("uid", "" + bd.uid);
		List<File> files = new ArrayList<File>();
		files.add(CacheDirHelper.getCaptureFile());
		MineApi.uploadPersonal(uploadUrl, "avartar", files, params,
				new ResponseListener() {

					@Override
					public void onResponse(Object resp, XltError error) {
						onUploadResponse((RspUploadPersonal)resp,error);
					}

					public void onUploadResponse(RspUploadPersonal rup, XltError error) {
						// An upload error ends the save here: progress is closed and the profile
						// is not submitted.
						if(error!=null){
							dismissProgress();
							ToastHelper.makeText(ReviseBabyInfoActivity.this, error.getMessage()).show();
							return;
						}
						if(rup!=null){
							submitBabyInfo();
						}
					}
				});
	}
	
	@Override
	public void onClick(View v) {
		//实现收起系统键盘
		InputMethodManager m=(InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
		m.hideSoftInputFromWindow(v.getWindowToken(),0);   
		
		int id = v.getId();
		// Each id matches at most one branch; only the relation and name branches return early.
		if (id == R.id.revise_iv_photo || id == R.id.revise_iv_photo2) {
			startActivityForResult(new Intent(this, CaptureAndPickActivity.class),REQUEST_CODE_PHOTO);
		}
		
		if (id == R.id.revise_layout_sex_boy) {
			setGender(true);
		}
		if (id == R.id.revise_layout_sex_girl) {
			setGender(false);
		}
		
		if (id == R.id.revise_tv_birthday) {//选择生日
			// The popup is created once and reused, so its listeners are attached only on first
			// use.
			if (null == timePopupWindow) {
				timePopupWindow = new TimePopupWindow(this);
				timePopupWindow
						.setOnTimeSelectListener(new TimePopupWindow.OnTimeSelectListener() {
							@Override
							public void onTimeSelect(Date dt) {
								 // Writes the chosen date as yyyy-MM-dd, the format
								 // validateAndSubmit parses.
								 SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd",Locale.CHINA);
								 birthdayText.setText(dateFormat.format(dt));
							}
						
						});

				timePopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
					@Override
					public void onDismiss() {
						timePickerShowing = false;
					}
				});
			}
			timePickerShowing = true;
			timePopupWindow.showAtLocation(v, Gravity.BOTTOM, 0, 0);
		}
		if (id == R.id.revise_bt_ok) {//保存
			validateAndSubmit();
		}
		if (id == R.id.revise_tv_relation_LinearLayout) {//选择关系
			Intent intent = new Intent(this, SelectRelationActivity.class);// 关系
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			// Passes the current relation so the picker can start from it.
			intent.putExtra("iRelation", relationId);
			intent.putExtra("sRelation", relationName);
			startActivityForResult(intent, REQUEST_CODE_RELATION);
		
			return;
		}
		if(id==R.id.revise_et_realname_LinearLayout){
			String realnameText=realNameText.getText().toString().trim();
			Intent inputBabyRealNameIntent = new Intent(ReviseBabyInfoActivity.this, InputBabyRealNameActivity.class);
			// The name is edited on a separate screen, which receives the current trimmed name.
			inputBabyRealNameIntent.putExtra("realname", realnameText);
			startActivityForResult(inputBabyRealNameIntent,REQUEST_CODE_REAL_NAME);
			
			return;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only RESULT_OK is handled, so a cancelled child screen leaves every field as it was.
		if (resultCode == Activity.RESULT_OK) {
			if (requestCode == REQUEST_CODE_DATE && data != null) {
				String selectedDate = data.getStringExtra("selectedDate");
				birthdayText.setText(selectedDate);
			}else if (requestCode == REQUEST_CODE_RELATION && data != null) {//选择关系
				Bundle extras = data.getExtras();
				if (extras != null) {
					int selectRelationId = extras.getInt("iRelation");
					// The relation id is always replaced, but the name only when the returned name
					// is non-empty.
					relationId=selectRelationId;
					String selectRelationName = extras.getString("sRelation");
					if (selectRelationName.length()>0) {
						relationText.setText(selectRelationName);
						relationName=selectRelationName;
					}
				}
			} else if(requestCode==REQUEST_CODE_REAL_NAME && data!=null){//姓名
				String sBabyRealName = data.getStringExtra("sBabyRealName");
				realNameText.setText(sBabyRealName);
			} else if (requestCode == REQUEST_CODE_PHOTO && data != null) {
				// The avatar counts as changed only if the capture file exists and is non-empty;
				// the preview is decoded from that same file, and a failed decode keeps the old
				// image shown.
				File reviseBabyInfoPhoto = CacheDirHelper.getCaptureFile();
				if (reviseBabyInfoPhoto.exists()
						&& reviseBabyInfoPhoto.length() > 0) {
					avatarChanged = true;
					photoImage.setVisibility(View.VISIBLE);
					photoPlaceholderImage.setVisibility(View.GONE);
					Bitmap photoBitmap = BitmapFactory.decodeFile(reviseBabyInfoPhoto.getAbsolutePath());
					
					if(photoBitmap!=null)
					photoImage.setImageBitmap(photoBitmap);
				}
			} 
		}
	}
	
	@Override
	protected int getTitleResId() {
		return R.string.mine_modify_baby_name;
	}

	@Override
	protected void onBackClick() {
		finishOnce();
	}
	
	
	/**
	 * Finishes at most once, whatever calls it first.
	 */
	protected void finishOnce() {
		if (!finishing) {
			finishing = true;
			ReviseBabyInfoActivity.this.finish();
		}
	}

	
	@Override
	public void onBackPressed() {
		//监听日期选择控件
		 if (timePickerShowing && null != timePopupWindow) {
			 timePopupWindow.dismiss();
			 return;
		 }
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Acts only on the first back-key down event, so holding the key does not repeat
		// onBackClick.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			onBackClick();
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
}
