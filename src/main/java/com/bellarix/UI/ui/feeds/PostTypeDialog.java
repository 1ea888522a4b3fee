/*
 * Shows a post-type picker that cannot be cancelled, and sends each tap to the right composer
 * depending on the user's role. Optional PostToParam values go into the fragment arguments in
 * newInstanceWithParams. onCreate reads them back, and onClick reuses them for non-parent users
 * after overwriting their mediaType. Every button path ends by dismissing the dialog.
 */
package com.bellarix.UI.ui.feeds;

import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.ImageView;

import com.seldevan.base.server.UserService;
import com.bellarix.UI.server.bean.feeds.PostToParam;
import com.bellarix.UI.ui.feeds.image.AllPicBrowserActivity;
import com.bellarix.UI.ui.gift.HelpActivity;
import com.bellarix.UI.R;
import com.seldevan.base.server.bean.user.UserInfo;

public class PostTypeDialog extends DialogFragment implements View.OnClickListener {

    public static PostTypeDialog newInstance() {
        return new PostTypeDialog();
    }

    /**
     * Keeping the params in the arguments Bundle, not a field, lets them be restored when the
     * system recreates the fragment.
     */
    public static PostTypeDialog newInstanceWithParams(PostToParam params) {
        PostTypeDialog dialog = new PostTypeDialog();
        Bundle args = new Bundle();
        args.putSerializable("key_post_params", params);
        dialog.setArguments(args);
        return dialog;
    }

    // 用于记录发布信息的相关参数
    private PostToParam postParams;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A null value makes the non-parent branches build a new PostToParam that holds only the
        // media type.
        postParams = null;
        if (getArguments() != null && getArguments().containsKey("key_post_params")) {
            postParams = (PostToParam) getArguments().getSerializable("key_post_params");
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity(), R.style.common_dialog);
        dialog.setContentView(R.layout.dialog_main_post_type);
        // With both back-key and outside-touch cancelling off, the only way out is a button
        // handled in onClick.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.findViewById(R.id.back).setOnClickListener(this);
        dialog.findViewById(R.id.main_feeds_photo).setOnClickListener(this);
        dialog.findViewById(R.id.main_feeds_video).setOnClickListener(this);
        dialog.findViewById(R.id.main_feeds_gallery).setOnClickListener(this);
        dialog.findViewById(R.id.main_feeds_text).setOnClickListener(this);
        dialog.findViewById(R.id.main_feeds_help).setOnClickListener(this);
        ((ImageView) dialog.findViewById(R.id.main_feeds_close)).setOnClickListener(this);
        // Clearing the window background leaves only the layout's own drawing visible around its
        // content.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

        return dialog;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Back and close only dismiss, without starting any screen.
        if (id == R.id.back || id == R.id.main_feeds_close) {
            dismiss();
        } else if (id == R.id.main_feeds_help) { // 帮助
            HelpActivity.start(getActivity());
            dismiss();
        } else if (id == R.id.main_feeds_gallery) { // 相册
            // Parents skip the teacher screen: the picker gets PostToParam(1, active baobao, 3),
            // where 3 is the gallery media type.
            if (UserService.getRole() == UserInfo.GROUP_PARENT) {
                AllPicBrowserActivity.startPicker(getActivity(), new PostToParam(1,
                        UserService.getActiveBaobao(), 3));
            } else {
                if (postParams != null) {
                    // Only mediaType is overwritten, so the other fields given to
                    // newInstanceWithParams are kept.
                    postParams.mediaType = 3;
                    TeacherPostToActivity.start(getActivity(), postParams);
                } else {
                    TeacherPostToActivity.start(getActivity(), new PostToParam(3));
                }

            }
            dismiss();
        } else {
            // Any id not matched below, such as main_feeds_photo, stays 0. For example, video
            // gives 1 and text gives 4.
            int type = 0; // photo

            if (id == R.id.main_feeds_video) {
                type = 1;
            } else if (id == R.id.main_feeds_text) {
                type = 4;
            }

            // 如果为家长则直接到发布界面
            if (UserService.getRole() == UserInfo.GROUP_PARENT) {
                // Parents go straight to the post screen, with the same 1 and active baobao as the
                // gallery branch.
                PostToParam pParams = new PostToParam(1, UserService.getActiveBaobao(), type);
                FeedsPostActivity.startForPostTo(getActivity(), pParams);

            } else {
                if (postParams != null) {
                    postParams.mediaType = type;
                    TeacherPostToActivity.start(getActivity(), postParams);

                } else {
                    TeacherPostToActivity.start(getActivity(), new PostToParam(type));
                }
            }
            // Dismissing after starting the activity closes the picker so it is not left behind
            // the new screen.
            dismiss();
        }
    }
}
