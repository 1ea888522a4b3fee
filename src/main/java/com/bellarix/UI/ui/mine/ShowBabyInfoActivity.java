/*
 * Shows the active baby's profile (name, age, birth date, gender, area, school, class, avatar and
 * cover) and lets users whose baby record has qx 1 or 2 replace the cover picture. onCreate
 * registers with EventBus, finds the views and calls loadBabyInfo, which reads the baby from
 * UserService, prepares a scratch file, binds the views and wires the clicks. A picked image comes
 * back through onActivityResult to uploadCover, which compresses it into the scratch file and
 * uploads it through FeedsService. submitCover then sends the resulting URL through MineApi, saves
 * it on the baby and posts BabyInfoChangedEvent, which this activity also receives to rebind its
 * views.
 */
package com.bellarix.UI.ui.mine;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.seldevan.base.XltbgApplication;
import com.seldevan.base.server.UserService;
import com.seldevan.base.server.VolleyRequests;
import com.seldevan.base.server.XltError;
import com.seldevan.base.server.ResponseListener;
import com.seldevan.base.server.bean.user.BaobaoData;
import com.seldevan.base.server.bean.user.SchoolData;
import com.seldevan.base.ui.BaseFragmentActivity;
import com.seldevan.base.ui.widget.CircleImageView;
import com.seldevan.base.util.BitmapUtils;
import com.seldevan.base.util.ImageOptions;
import com.seldevan.base.util.ToastHelper;
import com.bellarix.UI.event.BabyInfoChangedEvent;
import com.bellarix.UI.server.FeedsService;
import com.bellarix.UI.server.MineApi;
import com.bellarix.UI.server.QiniuUploadHandler;
import com.bellarix.UI.server.bean.feeds.MediaBean;
import com.bellarix.UI.server.bean.feeds.QNPicInfo;
import com.bellarix.UI.server.bean.mine.ReqUploadCover;
import com.bellarix.UI.server.bean.mine.RspPersonalInfo;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.qiniu.android.http.ResponseInfo;
import com.tencent.bugly.crashreport.CrashReport;
import com.bellarix.UI.R;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.IOException;

import org.json.JSONObject;

public class ShowBabyInfoActivity extends BaseFragmentActivity {
	private CircleImageView photoView;
	private TextView nameView;
	private TextView nameView2;
	private TextView ageView;
	private TextView ageView2;
	private TextView genderView;
	private TextView areaView;
	private TextView schoolView;
	private TextView classView;
	private ImageView coverView;
	
	/**
	 * Active baby taken from UserService; onEventMainThread replaces it, and its uid and coverurl
	 * are used when a new cover is submitted.
	 */
	private BaobaoData baby = null;
	
	/**
	 * Request code used when opening CaptureAndPickActivity; onActivityResult reacts only to this
	 * code.
	 */
	private final int pickRequestCode = 3002;
	private final int captureRequestCode = 3003;
	
	/**
	 * Scratch JPEG on external storage that holds the compressed cover; it stays null when no
	 * active baby exists.
	 */
	private File coverFile = null;

	/**
	 * The screen reads the active baby from UserService rather than from an extra, so uid is not
	 * added to the Intent.
	 */
	public static void start(Context context, long uid) {
		Intent intent = new Intent(context, ShowBabyInfoActivity.class);
		context.startActivity(intent);
	}

	public static void start(Context context) {
		start(context, -1);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout is set before super.onCreate, and rightImageView, used in initViews, is
		// inherited from BaseFragmentActivity rather than declared here.
		setContentView(R.layout.mine_show_baby_info);
		super.onCreate(savedInstanceState);

		// Needed for onEventMainThread to receive BabyInfoChangedEvent; onDestroy undoes it.
		EventBus.getDefault().register(this);
		
		initViews();
		loadBabyInfo();
	}

	private void initViews() {
		photoView = (CircleImageView) findViewById(R.id.iv_baby_photo);
		nameView = (TextView) findViewById(R.id.tv_baby_name);
		nameView2 = (TextView) findViewById(R.id.tv_baby_name2);
		ageView = (TextView) findViewById(R.id.tv_baby_age);
		ageView2 = (TextView) findViewById(R.id.tv_baby_age2);
		genderView = (TextView) findViewById(R.id.tv_baby_sex);
		areaView = (TextView) findViewById(R.id.tv_baby_area);
		schoolView = (TextView) findViewById(R.id.tv_baby_school);
		classView = (TextView) findViewById(R.id.tv_baby_class);
		rightImageView = (ImageView) findViewById(R.id.actionbar_right_image);
		coverView = (ImageView) findViewById(R.id.cover);
	}
	
	private void loadBabyInfo() {
		baby = UserService.getActiveBaobao();
		// Without an active baby the screen toasts an error and closes before any view is bound or
		// any click is wired.
		if(baby == null) {
			ToastHelper.makeText(this, "数据有问题").show();
			finish();
		}else {
			// Deleting and then recreating leaves an empty file; a failed createNewFile is only
			// logged, and uploadCover repeats the same steps before each compression.
			coverFile = new File(Environment.getExternalStorageDirectory(),"baby_cover.jpg");
			if(coverFile.exists()) {
				coverFile.delete();
			}
			try {
				coverFile.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
			
			bindBabyInfo(baby);
			
			// qx 1 or 2 shows the edit icon and the change-background button; any other value
			// hides only the background button, and the right layout then opens the attention-baby
			// screen instead of the revise screen.
			final int qx = baby.qx;
			if(qx == 1 || qx == 2) {
				rightImageView.setVisibility(View.VISIBLE);
				findViewById(R.id.iv_change_background).setVisibility(View.VISIBLE);
			}else {
				findViewById(R.id.iv_change_background).setVisibility(View.GONE);
			}
			
			findViewById(R.id.layout_back).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});
			findViewById(R.id.layout_right).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(qx == 1 || qx == 2) {
						// Both targets are started by implicit action strings, not by class.
						Intent intent = new Intent("babygroup.intent.action.ReviseBabyInfoActivity");
						startActivity(intent);
					}else {
						Intent intent = new Intent("babygroup.intent.action.PerfectAttentionBabyInfoActivity");
						startActivity(intent);
					}
				}
			});
			findViewById(R.id.iv_change_background).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(ShowBabyInfoActivity.this, CaptureAndPickActivity.class);
					// The "capturepick" extra set to 1 is read by CaptureAndPickActivity, whose
					// result returns with pickRequestCode.
					intent.putExtra("capturepick", 1);
					startActivityForResult(intent, pickRequestCode);
				}
			});
		}
	}
	
	private void bindBabyInfo(BaobaoData data) {
		if (data != null) {
			nameView.setText(data.realname);
			nameView2.setText(data.realname);
			ageView.setText(data.age);
			// Birth parts are joined in year-month-day form, e.g. birthyear 2015, birthmonth 3,
			// birthday 8 gives "2015年3月8日".
			ageView2.setText(String.format("%d年%d月%d日", data.birthyear, data.birthmonth, data.birthday));
			// gender 0 shows "keep secret", 1 shows boy, and every other value shows girl.
			if(data.gender == 0) {
				genderView.setText("暂时保密");
			}else {
				genderView.setText(data.gender == 1 ? "男孩" : "女孩");
			}
			
			SchoolData firstSchool = data.getFirstSchool();
			SchoolData shFirstSchool = data.getShFirstSchool();
			// firstSchool is used when its province is set or when neither school has one; only
			// when firstSchool lacks a province and shFirstSchool has one does the area become
			// province+city+district of shFirstSchool. Both getters' results are dereferenced, so
			// they must not be null.
			if ((null == firstSchool.resideprovince && null == shFirstSchool.resideprovince)
					|| (null != firstSchool.resideprovince)) {
				areaView.setText(firstSchool.resideprovince);
				schoolView.setText(firstSchool.schoolname);
				classView.setText(firstSchool.getFirstClass().classname);
			}else {
				areaView.setText(shFirstSchool.resideprovince + shFirstSchool.residecity + shFirstSchool.residedist);
				schoolView.setText(shFirstSchool.schoolname);
				classView.setText(shFirstSchool.getFirstClass().classname);
			}
			
			String avartar = data.avartar;
			ImageLoader.getInstance().displayImage(avartar, photoView, ImageOptions.avatar);
			
			// With an empty coverurl the cover view keeps whatever the layout shows.
			if(!TextUtils.isEmpty(data.coverurl)) {
				ImageLoader.getInstance().displayImage(data.coverurl, coverView, ImageOptions.cover);
			}
		}
	}
	
	
	/**
	 * Fired on the main thread by EventBus, including by this activity's own submitCover, so the
	 * views always reflect what UserService holds.
	 */
	public void onEventMainThread(BabyInfoChangedEvent event) {
		if(event != null) {
			baby = UserService.getActiveBaobao();
			bindBabyInfo(baby);
		}
	}
	
	
    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }


	@Override
	protected int getTitleResId() {
		return 0;
	}
	
	@Override
	protected void onBackClick() {
		finish();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
        // Only a successful result for pickRequestCode with data is handled; the picked image path
        // arrives in the "filepath" extra.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == pickRequestCode) {
                if (null != data) {
                    String filepath = data.getStringExtra("filepath");
                    uploadCover(filepath);
                }
            } 
        }
		
	}

	private void uploadCover(String path) {
		File f0 = new File(path);
		// Rejects a path that is missing, a directory or an empty file before touching coverFile.
		if (!f0.exists() || !f0.isFile() || f0.length() <= 0) {
			ToastHelper.makeText(ShowBabyInfoActivity.this, "图片加载失败，请重新尝试。").show();
			return;
		}
		if (coverFile.exists()) {
			coverFile.delete();
		}
		boolean result = false;
		try {
			coverFile.createNewFile();
			result = BitmapUtils.saveCompressedPhoto(f0.getAbsolutePath(), coverFile);
		} catch (Exception err) {
			ToastHelper.makeText(ShowBabyInfoActivity.this, "图片加载失败，请重新尝试。").show();
			err.printStackTrace();
		}

		// result stays false when compression fails or throws, so nothing is uploaded in those
		// cases.
		if (result) {
			showProgress(R.string.alter_posting_hint);
			FeedsService.uploadImage(coverFile.getAbsolutePath(),
					new QiniuUploadHandler(new QiniuUploadHandler.QiniuUploadCallback() {

						@Override
						public void onSuccess(String key, ResponseInfo info, JSONObject response) {
							dismissProgress();
							// The upload response is parsed into QNPicInfo, and its key is turned
							// into a full URL by MediaBean.genQNFullUrl; baby.uid is narrowed to
							// int for the request.
							QNPicInfo picInfo = VolleyRequests.gson.fromJson(response.toString(), QNPicInfo.class);
							ReqUploadCover req = new ReqUploadCover();
							req.baobaouid = (int) baby.uid;
							req.coverurl = MediaBean.genQNFullUrl(picInfo.key);
							submitCover(req);
						}

						@Override
						public void onFailure(int n, ResponseInfo info) {
							dismissProgress();
							// The application context is used for the toast, and the failure is
							// also reported to Bugly with the user's name and the upload error.
							ToastHelper.makeText(XltbgApplication.getContext(), info.error).show();
							CrashReport.postCatchedException(new Throwable(String
									.format("user=%s,upload qiniu,error=%s",
											UserService.getUserInfo().username,
											info.error)));
						}
					}));
		}
	}
	
	private void submitCover(final ReqUploadCover req) {
		// The new cover is shown at once, before the server answers, so it stays on screen even if
		// the request below fails.
		ImageLoader.getInstance().displayImage(req.coverurl, coverView, ImageOptions.avatar);
		
		MineApi.uploadBabyCover(req, new ResponseListener() {
			@Override
			public void onResponse(Object response, XltError error) {
				RspPersonalInfo result = (RspPersonalInfo)response;
				handleResult(result, error);
			}
			
			public void handleResult(RspPersonalInfo result, XltError error) {
				// On error only a toast appears; on a non-null result the cached baby gets the new
				// URL, is saved through UserService, and the posted event makes every registered
				// screen, this one included, rebind.
				if(error != null) {
					ToastHelper.makeText(ShowBabyInfoActivity.this, error.getMessage()).show();
				}else {
					if(result != null) {
						// 1，修改BaobaoData
						baby.coverurl = req.coverurl;
						UserService.updateBaobao(baby);
						
						// 3,发送消息
						EventBus.getDefault().post(new BabyInfoChangedEvent(baby.uid));
					}
				}
			}
		});
	}
	
}
