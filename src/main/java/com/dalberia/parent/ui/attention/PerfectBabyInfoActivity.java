/*
 * Shows and edits the active baby's profile: name, birthday, sex, photo, and the user's relation
 * to the baby. On create it finds the views, reads the active baby from UserService and fills the
 * fields. Edits are made in child screens opened for a result and are written back in
 * onActivityResult. OK first checks that the birthday is not in the future and that a relation is
 * set; if a new photo was picked, it uploads the photo and submits the profile only after the
 * upload succeeds, otherwise it submits at once. Back, from the title bar or the hardware key,
 * sends a logout request and closes the screen.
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
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.seldevan.base.WebUrls;
import com.seldevan.base.util.ToastHelper;
import com.seldevan.base.util.ImageOptions;
import com.seldevan.base.util.CacheDirHelper;
import com.seldevan.base.server.bean.user.BaobaoData;
import com.seldevan.base.server.bean.user.SchoolData;
import com.seldevan.base.server.UserService;
import com.seldevan.base.server.ResponseListener;
import com.seldevan.base.server.XltError;
import com.seldevan.base.ui.BaseFragmentActivity;
import com.seldevan.base.ui.widget.CircleImageView;
import com.dalberia.parent.server.AttentionApi;
import com.dalberia.parent.server.bean.attention.PerfectBabyInfoRecvPackage;
import com.dalberia.parent.server.bean.attention.PerfectBabyInfoSendPackage;
import com.bellarix.UI.server.MineApi;
import com.bellarix.UI.server.bean.mine.ReqExitLogin;
import com.bellarix.UI.server.bean.mine.RspPersonalInfo;
import com.bellarix.UI.server.bean.mine.RspUploadPersonal;
import com.bellarix.UI.ui.mine.CaptureAndPickActivity;
import com.bellarix.UI.ui.user.SelectRelationActivity;
import com.bellarix.UI.util.calendar.CalendarActivity;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * One click handler serves every clickable view and routes each click by view id.
 */
public class PerfectBabyInfoActivity extends BaseFragmentActivity implements
		View.OnClickListener {

	/**
	 * Request codes tell the child results apart in onActivityResult, so each must be distinct.
	 */
	private static final int REQUEST_PICK_PHOTO = 3002;
	private final int REQUEST_BIRTHDAY = 3001;
	private static final int REQUEST_SELECT_RELATION = 3005;
	private static final int REQUEST_REAL_NAME = 3006;

	public static int STATE_NONE = 0, STATE_ONE = 1, STATE_TWO = 2,
			STATE_THREE = 3;
	private int pendingCount = 0;

	private CircleImageView photoImage;
	private ImageView defaultPhotoImage;

	private TextView realnameText;
	private ImageView realnameArrowView;
	private LinearLayout realnameLayout;

	private TextView birthdayText;
	private LinearLayout sexBoyLayout, sexGirlLayout;
	private ImageView boyCheckView, girlCheckView;
	private ImageView birthdayArrowView;

	private TextView boyLabelText, girlLabelText;

	private TextView areaText, schoolText, classText, relationText;
	private LinearLayout areaLayout, schoolLayout, classLayout;

	private LinearLayout relationLayout;
	private Button okButton;

	/**
	 * Set to today's date only when the stored birth year is unset. It is the calendar's starting
	 * date while the birthday text is empty.
	 */
	private String defaultDate;
	private static Bitmap cachedBitmap = null;
	/**
	 * Becomes true only after the picker leaves a non-empty capture file. saveInfo reads it to
	 * decide whether to upload the photo before submitting.
	 */
	private boolean photoChanged = false;
	/**
	 * 0 means not chosen, 1 boy, 2 girl. Only setSexSelected changes it, and it is sent unchanged
	 * in the submit package.
	 */
	private int gender = 0;

	/**
	 * Copied from the active baby in fillBabyInfo and sent with the profile.
	 */
	private long babyUid = 0;

	/**
	 * Seeded from the baby's gxid and gxname, replaced by the relation picker's result, passed
	 * back to that picker, and sent on submit.
	 */
	private int relationId = 0;
	private String relationName = "";

	/**
	 * Avatar upload endpoint, built on the shared server base URL.
	 */
	private final String avatarUploadUrl = WebUrls.SERVER_URL
			+ "?mod=member&ac=uploadavartar&cmdcode=4";

	private int unusedFlag = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		// The layout is set before super.onCreate, so the content view already exists while the
		// base class runs its setup.
		setContentView(com.bellarix.UI.R.layout.activity_perfect_baby_info);

		super.onCreate(savedInstanceState);

		// Must run before fillBabyInfo, which writes into the views found here.
		initViews();

		fillBabyInfo();
	}

	/**
	 * id is the request code; the caller receives RESULT_OK only after a successful submit.
	 */
	public static void startForResult(Activity activity, int id) {
		Intent intent = new Intent(activity, PerfectBabyInfoActivity.class);
		activity.startActivityForResult(intent, id);
	}

	public static void start(Activity activity) {
		Intent intent = new Intent(activity, PerfectBabyInfoActivity.class);
		activity.startActivity(intent);
	}

	/**
	 * Finds every view and registers this activity for clicks. Then it sets canEdit from the
	 * active baby's permission level qx.
	 */
	private void initViews() {

		// 头像
		photoImage = (CircleImageView) findViewById(com.bellarix.UI.R.id.perfect_iv_photo);
		photoImage.setOnClickListener(this);
		defaultPhotoImage = (ImageView) findViewById(com.bellarix.UI.R.id.perfect_iv_photo2);
		defaultPhotoImage.setOnClickListener(this);

		// 宝宝姓名
		realnameText = (TextView) findViewById(com.bellarix.UI.R.id.perfect_et_realname);
		realnameLayout = (LinearLayout) findViewById(com.bellarix.UI.R.id.perfect_et_realname_LinearLayout);
		realnameLayout.setOnClickListener(this);

		// 宝宝生日
		birthdayText = (TextView) findViewById(com.bellarix.UI.R.id.perfect_tv_birthday);
		// The birthday text view itself takes the click; no surrounding layout is used.
		birthdayText.setOnClickListener(this);

		// 宝宝性别
		sexBoyLayout = (LinearLayout) findViewById(com.bellarix.UI.R.id.perfect_layout_sex_boy);
		sexBoyLayout.setOnClickListener(this);
		sexGirlLayout = (LinearLayout) findViewById(com.bellarix.UI.R.id.perfect_layout_sex_girl);
		sexGirlLayout.setOnClickListener(this);
		boyCheckView = (ImageView) findViewById(com.bellarix.UI.R.id.perfect_iv_sex_boy);
		girlCheckView = (ImageView) findViewById(com.bellarix.UI.R.id.perfect_iv_sex_girl);

		boyLabelText = (TextView) findViewById(com.bellarix.UI.R.id.perfect_tv_sex_boy);
		girlLabelText = (TextView) findViewById(com.bellarix.UI.R.id.perfect_tv_sex_girl);

		// 所在省市
		areaText = (TextView) findViewById(com.bellarix.UI.R.id.perfect_tv_area);
		areaLayout = (LinearLayout) findViewById(com.bellarix.UI.R.id.perfect_tv_area_LinearLayout);
		areaLayout.setOnClickListener(this);

		// 所在学校
		schoolText = (TextView) findViewById(com.bellarix.UI.R.id.perfect_tv_school);
		schoolLayout = (LinearLayout) findViewById(com.bellarix.UI.R.id.perfect_tv_school_LinearLayout);
		schoolLayout.setOnClickListener(this);

		// 所在班级
		classText = (TextView) findViewById(com.bellarix.UI.R.id.perfect_tv_class);
		classLayout = (LinearLayout) findViewById(com.bellarix.UI.R.id.perfect_tv_class_LinearLayout);
		classLayout.setOnClickListener(this);

		// 关系
		relationText = (TextView) findViewById(com.bellarix.UI.R.id.perfect_tv_relation);

		relationLayout = (LinearLayout) findViewById(com.bellarix.UI.R.id.perfect_tv_relation_LinearLayout);
		relationLayout.setOnClickListener(this);
		// 保存
		okButton = (Button) findViewById(com.bellarix.UI.R.id.perfect_bt_ok);
		okButton.setOnClickListener(this);

		realnameArrowView = (ImageView) findViewById(com.bellarix.UI.R.id.perfect_et_realname_ImageView);
		birthdayArrowView = (ImageView) findViewById(com.bellarix.UI.R.id.perfect_tv_birthday_ImageView);
		int qx = UserService.getActiveBaobao().getQx();
		// only permission levels 1 and 2 may edit name, birthday, sex and photo
		if (qx == 1 || qx == 2) {

		} else {
			// qx outside 1 and 2 hides the edit arrows and clears canEdit. onClick then answers
			// restricted rows with a toast.
			realnameArrowView.setVisibility(View.GONE);
			birthdayArrowView.setVisibility(View.GONE);
			canEdit = false;
		}

	}

	/**
	 * Does nothing when there is no active baby, which leaves the fields empty and babyUid at 0.
	 */
	private void fillBabyInfo() {
		BaobaoData baobaoData = UserService.getActiveBaobao();
		if (baobaoData != null) {
			this.babyUid = baobaoData.uid;
			relationId = baobaoData.gxid;
			relationName = baobaoData.gxname;
			realnameText.setText(baobaoData.realname);
			relationText.setText(baobaoData.gxname);
			// Birth years of 1972 or earlier count as unset: the birthday text stays empty and
			// defaultDate becomes today. Month and day are zero-padded; for example, year 2015,
			// month 3, day 7 gives "2015-03-07". checkInputAndSave splits this form on hyphens.
			if (baobaoData.birthyear > 1972) {
				StringBuilder sb = new StringBuilder();
				sb.append(baobaoData.birthyear);
				sb.append("-");
				if (baobaoData.birthmonth < 10) {
					sb.append("0");
				}
				sb.append(baobaoData.birthmonth);
				sb.append("-");
				if (baobaoData.birthday < 10) {
					sb.append("0");
				}
				sb.append(baobaoData.birthday);
				birthdayText.setText(sb.toString());
			} else {
				long dateTaken = System.currentTimeMillis();
				SimpleDateFormat formatter = new SimpleDateFormat(
						"yyyy-MM-dd", Locale.CHINA);
				defaultDate = formatter.format(new Date(dateTaken));
			}

			// gender 1 selects boy, any other positive value selects girl, and 0 leaves both
			// unselected.
			if (baobaoData.gender > 0) {
				setSexSelected(baobaoData.gender == 1 ? true : false);
			}

			SchoolData school = baobaoData.getFirstSchool();
			SchoolData shSchool = baobaoData.getShFirstSchool();
			// The first school is shown when its province is set, or when neither school has a
			// province. Otherwise the other school is shown, with province, city and district
			// joined into one string.
			if ((school.resideprovince == null && shSchool.resideprovince == null)
					|| school.resideprovince != null) {
				areaText.setText(school.resideprovince);
				schoolText.setText(school.schoolname);
				classText.setText(school.getFirstClass().classname);
			} else {
				areaText.setText(shSchool.resideprovince + shSchool.residecity
						+ shSchool.residedist);
				schoolText.setText(shSchool.schoolname);
				classText.setText(shSchool.getFirstClass().classname);
			}

			String imgUrl = baobaoData.avartar;
			// A null or empty avatar URL shows the placeholder image. Any other URL is loaded
			// asynchronously into the circular view.
			if (TextUtils.isEmpty(imgUrl)) {
				photoImage.setVisibility(View.GONE);
				defaultPhotoImage.setVisibility(View.VISIBLE);
			} else {
				photoImage.setVisibility(View.VISIBLE);
				defaultPhotoImage.setVisibility(View.GONE);
				ImageLoader.getInstance().displayImage(imgUrl,
						photoImage, ImageOptions.defaultOptions);
			}
			// Cleared so that showing stored data never triggers an upload on save.
			photoChanged = false;
		}
	}

	/**
	 * True by default; initViews may clear it once, and onClick reads it on every click.
	 */
	private boolean canEdit = true;

	/**
	 * Swaps the check icons and label colours between the two options and records gender as 1 for
	 * boy or 2 for girl.
	 */
	private void setSexSelected(boolean isBoy) {
		if (isBoy) {
			boyCheckView
					.setImageResource(com.bellarix.UI.R.drawable.circle_orange_yes);
			girlCheckView
					.setImageResource(com.bellarix.UI.R.drawable.circle_gray_yes);

			boyLabelText
					.setTextColor(getResources().getColor(com.bellarix.UI.R.color.black));
			girlLabelText.setTextColor(getResources().getColor(
					com.bellarix.UI.R.color.gray1));
			gender = 1;
		} else {
			boyCheckView
					.setImageResource(com.bellarix.UI.R.drawable.circle_gray_yes);
			girlCheckView
					.setImageResource(com.bellarix.UI.R.drawable.circle_orange_yes);

			boyLabelText.setTextColor(getResources().getColor(
					com.bellarix.UI.R.color.gray1));
			girlLabelText.setTextColor(getResources().getColor(com.bellarix.UI.R.color.black));
			gender = 2;
		}
	}

	/**
	 * Validates the form, then shows progress and starts the save. An empty birthday skips the
	 * date check. Otherwise the text must be year-month-day with hyphens, and a non-numeric part
	 * throws NumberFormatException.
	 */
	private void checkInputAndSave() {
		String birthString = birthdayText.getText().toString().trim();
		if (!TextUtils.isEmpty(birthString)) {
			String[] birthdaySet = birthString.split("\\-");
			int year = Integer.parseInt(birthdaySet[0]);
			int month = Integer.parseInt(birthdaySet[1]);
			int day = Integer.parseInt(birthdaySet[2]);

			long dateTaken = System.currentTimeMillis();
			SimpleDateFormat formatterYear = new SimpleDateFormat("yyyy",
					Locale.CHINA);
			String setYear = formatterYear.format(new Date(dateTaken));
			SimpleDateFormat formatterMonth = new SimpleDateFormat("MM",
					Locale.CHINA);
			String setMonth = formatterMonth.format(new Date(dateTaken));
			SimpleDateFormat formatterDay = new SimpleDateFormat("dd",
					Locale.CHINA);
			String setDay = formatterDay.format(new Date(dateTaken));

			int inputDay, inputYear, inputMonth;
			// Each part is compared with the same field of today's date. For example, if today is
			// month 5, day 10 and the input is the same year, month 5, day 11, the differences are
			// year 0, month 0, day -1, and the date is rejected.
			inputDay = Integer.parseInt(setDay) - day;
			inputYear = Integer.parseInt(setYear) - year;
			inputMonth = Integer.parseInt(setMonth) - month;
			// && binds tighter than ||, so this reads: year in the future, or same year and (later
			// month, or same month and later day). Today's date itself passes.
			if (inputYear < 0 || inputYear == 0
					&& (inputMonth < 0 || inputMonth == 0 && inputDay < 0)) {
				ToastHelper.makeText(PerfectBabyInfoActivity.this,
						"宝宝年龄太小").show();

				return;
			}
		}

		// The progress shown here is dismissed by the response handlers in submitBabyInfo and
		// saveInfo.
		if (relationText.getText().toString().trim().length() != 0) {
			showProgress(com.bellarix.UI.R.string.alter_posting_hint);
			saveInfo();
		} else {
			ToastHelper.makeText(PerfectBabyInfoActivity.this, "关系不能为空")
					.show();
		}
	}

	/**
	 * Builds the package from the current view text and the gender, uid and relation fields, then
	 * posts it.
	 */
	private void submitBabyInfo() {
		String birth = birthdayText.getText().toString().trim();
		String baobaoNameString = realnameText.getText().toString().trim();
		PerfectBabyInfoSendPackage sendPackage = new PerfectBabyInfoSendPackage(
				babyUid, baobaoNameString, birth, gender, 0, relationId,
				relationName);
		AttentionApi.perfectBabyInfo(sendPackage, new ResponseListener() {

			@Override
			public void onResponse(Object reponse, XltError error) {
				handleResponse((PerfectBabyInfoRecvPackage) reponse, error);
			}

			public void handleResponse(PerfectBabyInfoRecvPackage response,
					XltError error) {
				String msg = null;
				// An error shows its message and keeps the screen open. A response sets RESULT_OK
				// and finishes. If both are null, only the progress is dismissed.
				if (error != null) {
					msg = error.getMessage();
				} else if (response != null) {
					setResult(Activity.RESULT_OK);
					finish();
				}

				dismissProgress();
				if (msg != null) {
					ToastHelper.makeText(
							PerfectBabyInfoActivity.this,
							msg).show();
				}

			}
		});

	}

	/**
	 * Without a new photo it submits directly. Otherwise the profile is submitted only after the
	 * upload succeeds.
	 */
	private void saveInfo() {
		if (!photoChanged) {
			submitBabyInfo();
			return;
		}
		photoChanged = true;
		final BaobaoData baby = UserService.getActiveBaobao();
		if (baby != null) {
			// Evicts the old avatar URL from the image cache so the replaced picture is not shown
			// from cache.
			ImageOptions.removeFromCache(baby.avartar);
		}

		Map<String, String> params = new HashMap<String, String>();
		params.put("uid", "" + baby.uid);

		List<File> photos = new ArrayList<File>();
		// The same capture file that onActivityResult checked when the picker returned.
		photos.add(CacheDirHelper.getCaptureFile());

		MineApi.uploadPersonal(avatarUploadUrl, "avartar", photos, params,
				new ResponseListener() {

					@Override
					public void onResponse(Object reponse, XltError error) {
						handleResponse((RspUploadPersonal) reponse, error);
					}

					public void handleResponse(RspUploadPersonal response,
							XltError error) {
						// On upload failure the progress is dismissed and the message shown, and
						// the profile is not submitted.
						if (error != null) {

							dismissProgress();

							ToastHelper.makeText(
									PerfectBabyInfoActivity.this,
									error.getMessage()).show();
						} else if (response != null) {

							// Changes the stored avatar URL string, so later loads use a new cache
							// key. A URL without the "lasttime=0" marker is left unchanged.
							if (baby.avartar.indexOf("lasttime=0") != -1) {
								baby.avartar = baby.avartar.replace("lasttime=0",
										"lasttime=1");
							}

							submitBabyInfo();
						}
					}
				});
	}

	@Override
	public void onClick(View view) {
		// The soft keyboard is hidden for every click before dispatching.
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		int id = view.getId();

		// The ifs are separate, but view ids are distinct, so each click matches at most one
		// branch.
		if (canEdit) {
			if (id == com.bellarix.UI.R.id.perfect_iv_photo
					|| id == com.bellarix.UI.R.id.perfect_iv_photo2) {
				Intent imageCaptureIntent = new Intent(
						PerfectBabyInfoActivity.this,
						CaptureAndPickActivity.class);
				startActivityForResult(imageCaptureIntent, REQUEST_PICK_PHOTO);
			}

			if (id == com.bellarix.UI.R.id.perfect_layout_sex_boy) {
				setSexSelected(true);
			}

			if (id == com.bellarix.UI.R.id.perfect_layout_sex_girl) {
				setSexSelected(false);
			}

			if (id == com.bellarix.UI.R.id.perfect_tv_birthday) {
				Intent birthdayIntent = new Intent(
						PerfectBabyInfoActivity.this, CalendarActivity.class);
				// The calendar opens on the current birthday text if there is one. Otherwise it
				// opens on defaultDate, which fillBabyInfo set to today when the birthday was
				// unset.
				String defaultBirthday = this.defaultDate;
				defaultBirthday = !TextUtils.isEmpty(birthdayText.getText()
						.toString()) ? birthdayText.getText().toString()
						: defaultBirthday;
				birthdayIntent.putExtra("date", defaultBirthday);
				startActivityForResult(birthdayIntent, REQUEST_BIRTHDAY);
			}

			if (id == com.bellarix.UI.R.id.perfect_bt_ok) {
				checkInputAndSave();
			}

			if (id == com.bellarix.UI.R.id.perfect_tv_relation_LinearLayout) {
				Intent birthdayIntent = new Intent(
						PerfectBabyInfoActivity.this,
						SelectRelationActivity.class);
				// The picker receives the current relation id and name under the same keys it
				// returns them with.
				birthdayIntent
						.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				birthdayIntent.putExtra("iRelation", relationId);
				birthdayIntent.putExtra("sRelation", relationName);
				startActivityForResult(birthdayIntent, REQUEST_SELECT_RELATION);
			}

			if (id == com.bellarix.UI.R.id.perfect_et_realname_LinearLayout) {
				Intent realNameIntent = new Intent(
						PerfectBabyInfoActivity.this,
						InputBabyRealNameActivity.class);
				// The current name goes to the name editor, which returns the new one under
				// "sBabyRealName".
				realNameIntent.putExtra("realname", realnameText.getText()
						.toString().trim());
				startActivityForResult(realNameIntent, REQUEST_REAL_NAME);

			}
		} else {
			if (id == com.bellarix.UI.R.id.perfect_iv_photo
					|| id == com.bellarix.UI.R.id.perfect_iv_photo2
					|| id == com.bellarix.UI.R.id.perfect_layout_sex_boy
					|| id == com.bellarix.UI.R.id.perfect_layout_sex_girl
					|| id == com.bellarix.UI.R.id.perfect_tv_birthday
					|| id == com.bellarix.UI.R.id.perfect_et_realname_LinearLayout) {
				// Read-only users get this toast on the photo, sex, birthday and name rows.
				// Relation and OK behave as in the editable branch.
				String msg = String.format("您只有权限修改您与宝宝的关系");
				Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT)
						.show();
			}

			if (id == com.bellarix.UI.R.id.perfect_tv_relation_LinearLayout) {
				Intent birthdayIntent = new Intent(
						PerfectBabyInfoActivity.this,
						SelectRelationActivity.class);
				birthdayIntent
						.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				birthdayIntent.putExtra("iRelation", relationId);
				birthdayIntent.putExtra("sRelation", relationName);
				startActivityForResult(birthdayIntent, REQUEST_SELECT_RELATION);
			}
			if (id == com.bellarix.UI.R.id.perfect_bt_ok) {
				checkInputAndSave();
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only RESULT_OK with non-null data is applied; a cancelled child screen leaves every
		// field as it was.
		if (resultCode == Activity.RESULT_OK) {
			if (requestCode == REQUEST_BIRTHDAY && data != null) {
				String date = data.getStringExtra("date");
				birthdayText.setText(date);

			} else if (requestCode == REQUEST_SELECT_RELATION && null != data) {
				Bundle bundle = data.getExtras();
				if (bundle != null) {
					// The relation id is always taken from the result, but the text and name
					// change only when the returned name is non-empty.
					relationId = bundle.getInt("iRelation");
					String tmp = bundle.getString("sRelation");
					if (tmp.length() > 0) {
						relationText.setText(tmp);
						relationName = tmp;
					}
				}
			} else if (requestCode == REQUEST_REAL_NAME && null != data) {
				String name = data.getStringExtra("sBabyRealName");
				realnameText.setText(name);
			} else if (requestCode == REQUEST_PICK_PHOTO && null != data) {
				// The picker's image is read from the shared capture file, not from the intent. A
				// missing or empty file leaves photoChanged false, so no upload happens.
				File photoFile = CacheDirHelper.getCaptureFile();
				if (photoFile.exists() && photoFile.length() > 0) {
					photoChanged = true;

					photoImage.setVisibility(View.VISIBLE);
					defaultPhotoImage.setVisibility(View.GONE);

					// The full file is decoded for the preview. A failed decode keeps the old
					// picture, but photoChanged stays true.
					Bitmap bitmap = BitmapFactory.decodeFile(photoFile
							.getAbsolutePath());
					if (bitmap != null)
						photoImage.setImageBitmap(bitmap);
				}
			}
		}
	}

	@Override
	protected int getTitleResId() {
		return com.bellarix.UI.R.string.attention_perfect_baby_name;
	}

	@Override
	protected void onBackClick() {
		exitLogin();
	}

	/**
	 * The logout request is sent and the screen finishes at once, without waiting. When any
	 * response arrives, error or not, the session is marked invalid.
	 */
	protected void exitLogin() {
		MineApi.logout(new ReqExitLogin(), new ResponseListener() {

			@Override
			public void onResponse(Object reponse, XltError error) {
				handleResponse((RspPersonalInfo) reponse, error);
			}

			public void handleResponse(RspPersonalInfo response, XltError error) {
				UserService.setSessionInvalid(true);
			}
		});
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// A repeat count of 0 means a held key logs out only once; the event still goes on to the
		// default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			onBackClick();
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

}
