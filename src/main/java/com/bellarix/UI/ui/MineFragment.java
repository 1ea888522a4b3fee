/*
 * Shows the logged-in user's profile page: header image, name, post, photo and ledou counters, and
 * links to other screens. onCreateView wires the click targets and shows the cached avatar from
 * LoginSession.loginInfo or a placeholder, then loadPersonalInfo requests fresh data and its
 * callback fills the views. The fragment registers with EventBus in onCreate and unregisters in
 * onDestroy. Profile and baby change events re-run the request, while upload-task events raise the
 * counters locally without a request. onClick sends each tapped view id to its activity.
 */
package com.bellarix.UI.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bellarix.UI.event.BabyChangedEvent;
import com.bellarix.UI.event.ProfileChangedEvent;
import com.bellarix.UI.event.UploadTaskEvent;
import com.bellarix.UI.server.LoginSession;
import com.bellarix.UI.server.NetworkClient;
import com.bellarix.UI.server.ResponseCallback;
import com.bellarix.UI.server.ResponseError;
import com.bellarix.UI.server.bean.mine.ReqPersonalInfo;
import com.bellarix.UI.server.bean.mine.RspOtherPersonal;
import com.bellarix.UI.server.bean.user.RspLogin;
import com.bellarix.UI.ui.gift.LedouAddActivity;
import com.bellarix.UI.ui.mine.FeedBackActivity;
import com.bellarix.UI.ui.mine.InviteBabyActivity;
import com.bellarix.UI.ui.mine.ModifyPersonalInfoActivity;
import com.bellarix.UI.ui.mine.SetActivity;
import com.bellarix.UI.ui.mine.ShowPersonalInfoActivity;
import com.bellarix.UI.ui.widget.RoundImageView;
import com.seldevan.base.util.ImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.bellarix.UI.R;

import de.greenrobot.event.EventBus;

public class MineFragment extends BaseFragment implements View.OnClickListener {
	public static MineFragment newInstance() {
		return new MineFragment();
	}

	/**
	 * Exactly one of photo and photo2 is visible: photo shows a loaded avatar and photo2 is the
	 * fallback when there is no avatar URL.
	 */
	private RoundImageView photo;
	private ImageView photo2;
	private TextView nameView;
	private TextView releaseDynamicView;
	private TextView uploadPhotoView;
	private LinearLayout layoutBeanfun;
	private LinearLayout layoutAddBaby;
	private LinearLayout layoutSet;
	private LinearLayout layoutFeedback;

	private TextView beanfunView;

	/**
	 * These hold the latest response values and keep these defaults until a response supplies
	 * them.
	 */
	private long ledouCount = 0L;
	private String qzkFlag = "1";
	private String guildName = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		EventBus.getDefault().register(this);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);

		View view = inflater.inflate(R.layout.fragment_mine, container, false);
		// The action bar's right image is turned into the edit-profile button handled in onClick.
		ImageView imageRightView = (ImageView) view
				.findViewById(R.id.actionbar_right_image);
		imageRightView.setVisibility(View.VISIBLE);
		imageRightView.setImageResource(R.drawable.mine_modify);
		imageRightView.setOnClickListener(this);

		layoutBeanfun = (LinearLayout) view.findViewById(R.id.layout_beanfun);
		layoutBeanfun.setOnClickListener(this);
		layoutAddBaby = (LinearLayout) view.findViewById(R.id.layout_add_baby);
		layoutAddBaby.setOnClickListener(this);
		layoutSet = (LinearLayout) view.findViewById(R.id.layout_set);
		layoutSet.setOnClickListener(this);
		layoutFeedback = (LinearLayout) view.findViewById(R.id.layout_feedback);
		layoutFeedback.setOnClickListener(this);

		// The avatar, the fallback image and the name share one click target, the current user's
		// profile screen.
		view.findViewById(R.id.iv_photo).setOnClickListener(this);
		view.findViewById(R.id.iv_photo2).setOnClickListener(this);
		view.findViewById(R.id.tv_name).setOnClickListener(this);
		photo = (RoundImageView) view.findViewById(R.id.iv_photo);
		photo2 = (ImageView) view.findViewById(R.id.iv_photo2);
		nameView = (TextView) view.findViewById(R.id.tv_name);
		releaseDynamicView = (TextView) view
				.findViewById(R.id.tv_release_dynamic);
		uploadPhotoView = (TextView) view.findViewById(R.id.tv_upload_photo);
		beanfunView = (TextView) view.findViewById(R.id.tv_beanfun);

		String avartar = "";

		// The cached avatar is used only when a session exists with a positive uid; otherwise
		// avartar stays empty and the fallback image is shown.
		RspLogin loginInfo = LoginSession.loginInfo;
		if (loginInfo != null && loginInfo.member.uid > 0) {
			avartar = loginInfo.member.avartar;
		}

		if (TextUtils.isEmpty(avartar)) {
			photo.setVisibility(View.GONE);
			photo2.setVisibility(View.VISIBLE);
		} else {
			photo.setVisibility(View.VISIBLE);
			photo2.setVisibility(View.GONE);
			ImageLoader.getInstance().displayImage(avartar, photo,
					ImageOptions.avatar);
		}

		// A fresh request runs on every view creation, so the cached avatar shown above can be
		// replaced once the response arrives.
		loadPersonalInfo();

		return view;
	}

	/**
	 * Builds a request for the current uid and applies the result on callback; the profile and
	 * baby events call this too, to reload everything.
	 */
	private void loadPersonalInfo() {
		ReqPersonalInfo personalInfo = new ReqPersonalInfo();
		personalInfo.uid = LoginSession.getCurrentUid();
		NetworkClient.request(personalInfo, new ResponseCallback() {

			@Override
			public void onResponse(Object result, XltError error) {
				applyPersonalInfo((RspOtherPersonal) result, error);
			}

			public void applyPersonalInfo(RspOtherPersonal rspPersonalInfo,
					XltError error) {
				// On an error or an empty result the views keep whatever they showed before.
				if (error != null || rspPersonalInfo == null) {
					return;
				}

				String avatar = rspPersonalInfo.fbztx;
				if (TextUtils.isEmpty(avatar)) {
					photo.setVisibility(View.GONE);
					photo2.setVisibility(View.VISIBLE);
				} else {
					photo.setVisibility(View.VISIBLE);
					photo2.setVisibility(View.GONE);
					DisplayOptions.getInstance().show(avatar, photo);
				}

				// Long.parseLong throws NumberFormatException on non-numeric text, so only empty
				// values are skipped here.
				if (!TextUtils.isEmpty(rspPersonalInfo.bbq_ld_num)) {
					ledouCount = Long.parseLong(rspPersonalInfo.bbq_ld_num);
				}

				qzkFlag = rspPersonalInfo.isqzk;
				guildName = rspPersonalInfo.gxname;

				nameView.setText(rspPersonalInfo.nickname);
				// The counters are shown as the raw response strings; the upload event handler
				// later parses these texts back into integers.
				releaseDynamicView.setText(rspPersonalInfo.bbq_fdt_num);
				uploadPhotoView.setText(rspPersonalInfo.bbq_pic_num);
				beanfunView.setText(String.format("剩余%s个",
						rspPersonalInfo.bbq_ld_num));
			}

		});
	}

	private void refreshStub() {

	}

	/**
	 * Both change events trigger a full reload rather than a partial update.
	 */
	public void onEventMainThread(ProfileChangedEvent event) {
		if (event != null) {
			loadPersonalInfo();
		}
	}

	public void onEventMainThread(BabyChangedEvent event) {
		if (event != null) {
			loadPersonalInfo();
		}
	}

	// Bumps the post and photo counters after an upload task finishes.
	public void onEventMainThread(UploadTaskEvent event) {
		// Only tasks whose status is 5 change the counters. For example, texts "3" and "10" with a
		// four-attachment task become "4" and "14".
		if (event != null && event.task != null
				&& event.task.taskStatus == 5) {
			String releaseDynamicCount = releaseDynamicView.getText()
					.toString();
			String uploadPhotoCount = uploadPhotoView.getText().toString();

			int uplodPhotocount = 0;
			if (event.task.attachinfo != null) {
				uplodPhotocount = event.task.attachinfo.size();
			}

			// Starts at 1 for the new post, and an empty counter text counts as 0; a null
			// attachinfo adds no photos but still counts the post.
			int dynamicCount = 1;
			if (!TextUtils.isEmpty(releaseDynamicCount)) {
				dynamicCount += Integer.parseInt(releaseDynamicCount);
			}

			int pointCount = uplodPhotocount;
			if (!TextUtils.isEmpty(uploadPhotoCount)) {
				pointCount += Integer.parseInt(uploadPhotoCount);
			}

			releaseDynamicView.setText(String.valueOf(dynamicCount));
			uploadPhotoView.setText(String.valueOf(pointCount));
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Pairs with the register call in onCreate, so events reach this fragment for its whole
		// lifetime, not only while its view exists.
		EventBus.getDefault().unregister(this);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.actionbar_right_image) {
			Intent intent = new Intent(getActivity(),
					ModifyPersonalInfoActivity.class);
			startActivity(intent);
		} else if (id == R.id.iv_photo || id == R.id.iv_photo2
				|| id == R.id.tv_name) {
			ShowPersonalInfoActivity.start(getActivity(), LoginSession.getCurrentUid());
		} else if (id == R.id.layout_beanfun) {
			Intent intent = new Intent(getActivity(), LedouAddActivity.class);
			// The session role is passed as the "role" extra so the started activity can read it.
			intent.putExtra("role", LoginSession.getRole());
			startActivity(intent);
		} else if (id == R.id.layout_add_baby) {
			Intent intent = new Intent(getActivity(), InviteBabyActivity.class);
			startActivity(intent);
		} else if (id == R.id.layout_set) {
			SetActivity.start(getActivity());
		} else if (id == R.id.layout_feedback) {
			FeedBackActivity.start(getActivity());
		}
	}
}
