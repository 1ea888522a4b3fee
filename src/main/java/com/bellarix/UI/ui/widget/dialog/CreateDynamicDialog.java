/*
 * Shows a post-type chooser that carries a preset post target through its fragment arguments. Each
 * tap sets the chosen media type on that PostToParam and opens the matching screen: gallery goes
 * to the picture picker, help goes to the help screen, back and close open nothing, and every
 * other button goes to the post editor. The dialog then dismisses.
 */
package com.bellarix.UI.ui.widget.dialog;

import android.os.Bundle;
import android.view.View;

import com.bellarix.UI.R;
import com.bellarix.UI.server.bean.feeds.PostToParam;
import com.bellarix.UI.ui.feeds.FeedsPostActivity;
import com.bellarix.UI.ui.feeds.PostTypeDialog;
import com.bellarix.UI.ui.feeds.image.AllPicBrowserActivity;
import com.bellarix.UI.ui.gift.HelpActivity;

/**
 * 发布类型（图片、视频、相册、文字），带着给定的发布目标（如广场分类）去发布
 */
public class CreateDynamicDialog extends PostTypeDialog {

	/**
	 * Puts the target in the fragment's arguments under key_post_params, which onClick reads back
	 * on each tap. Android keeps fragment arguments when it recreates the fragment, so the target
	 * survives that.
	 */
	public static CreateDynamicDialog newInstance(PostToParam postParam) {
		CreateDynamicDialog dialog = new CreateDynamicDialog();
		Bundle args = new Bundle();
		args.putSerializable("key_post_params", postParam);
		dialog.setArguments(args);
		return dialog;
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		// newInstance must have been used, so that the arguments hold a PostToParam. That same
		// object has its mediaType overwritten and is then handed to the next screen.
		PostToParam postParam = (PostToParam) getArguments().getSerializable("key_post_params");
		if (id == R.id.main_feeds_gallery) {
			postParam.mediaType = PostToParam.POST_GALLERY;
			AllPicBrowserActivity.startPicker(getActivity(), postParam);
		} else if (id == R.id.main_feeds_help) {
			HelpActivity.start(getActivity());
		} else if (id != R.id.back && id != R.id.main_feeds_close) {
			// Only video and text get their own types; any other id that reaches this branch is
			// posted as an image.
			postParam.mediaType = id == R.id.main_feeds_video ? PostToParam.POST_VIDEO
					: id == R.id.main_feeds_text ? PostToParam.POST_TEXT : PostToParam.POST_IMAGE;
			FeedsPostActivity.startForPostTo(getActivity(), postParam);
		}
		// Runs after every branch, including back and close, so each tap closes the chooser.
		dismiss();
	}
}
