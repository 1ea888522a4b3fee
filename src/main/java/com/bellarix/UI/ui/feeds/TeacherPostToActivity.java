/*
 * Lets a teacher choose whether a post goes to the current class or the current school. The filled
 * PostToParam is then handed to the picture picker or the post screen, and this screen closes. The
 * parameter arrives as a Serializable extra under "key_post_to"; without it the screen finishes at
 * once.
 */
package com.bellarix.UI.ui.feeds;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.bellarix.UI.R;
import com.bellarix.UI.server.bean.feeds.PostToParam;
import com.bellarix.UI.ui.feeds.image.AllPicBrowserActivity;
import com.seldevan.base.server.UserService;
import com.seldevan.base.server.bean.user.ClassData;
import com.seldevan.base.server.bean.user.SchoolData;
import com.seldevan.base.ui.BaseFragmentActivity;

/**
 * 老师发布：先选发到班级还是学校，再去发布（相册先选图片）
 */
public class TeacherPostToActivity extends BaseFragmentActivity implements View.OnClickListener {

	public static void start(Activity activity, PostToParam param) {
		Intent intent = new Intent(activity, TeacherPostToActivity.class);
		intent.putExtra("key_post_to", param);
		intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		activity.startActivity(intent);
	}

	private PostToParam postParam;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_feeds_post_to);
		super.onCreate(savedInstanceState);
		postParam = (PostToParam) getIntent().getSerializableExtra("key_post_to");
		if (postParam == null) {
			finish();
			return;
		}
		// The baby option is hidden and the school option shown, leaving class and school as the
		// only choices.
		findViewById(R.id.post_bb).setVisibility(View.GONE);
		findViewById(R.id.post_school).setVisibility(View.VISIBLE);
		findViewById(R.id.post_class).setOnClickListener(this);
		findViewById(R.id.post_school).setOnClickListener(this);
	}

	@Override
	protected int getTitleResId() {
		return R.string.post_to;
	}

	@Override
	public void onClick(View v) {
		ClassData clazz = UserService.getCurrentClass();
		SchoolData school = UserService.getCurrentSchool();
		// School fields are filled for both choices and class fields only for a class post. dtype
		// is 2 for class and 3 for school.
		postParam.schoolid = school.schoolid;
		postParam.schoolname = school.schoolname;
		if (v.getId() == R.id.post_class) {
			postParam.dtype = 2;
			postParam.classuid = clazz.classid;
			postParam.classname = clazz.classname;
		} else {
			postParam.dtype = 3;
		}
		if (postParam.mediaType == PostToParam.POST_GALLERY) {
			AllPicBrowserActivity.startPicker(this, postParam);
		} else {
			FeedsPostActivity.startForPostTo(this, postParam);
		}
		// Finishing here takes this chooser off the back stack, so going back from the next screen
		// skips it.
		finish();
	}
}
