/*
 * Shows a comment box over a feed and publishes the typed text through CommentApi. start packs the
 * comment target into intent extras, and onCreate reads them back into fields. onCreate also wires
 * an EmojiPanelController and a resize listener that reports height changes on EventBus. onClick
 * sends the comment. Closing the box, by back press, a tap on the root view, the keyboard hiding
 * or sending, hides the keyboard and finishes with no transition animation. The emoji callbacks
 * edit the same text field that onClick reads.
 */
package com.bellarix.UI.ui.feeds;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.seldevan.base.server.ResponseListener;
import com.seldevan.base.server.XltError;
import com.seldevan.base.ui.BaseFragmentActivity;
import com.seldevan.base.ui.widget.ResizeRelativeLayout;
import com.bellarix.UI.event.CommentBoxShownEvent;
import com.bellarix.UI.server.CommentApi;
import com.bellarix.UI.server.bean.feeds.CommentInfo;
import com.bellarix.UI.ui.feeds.view.EmojiPanelController;
import com.rockerhieu.emojicon.EmojiconGridFragment;
import com.rockerhieu.emojicon.emoji.Emojicon;
import com.bellarix.UI.R;

import de.greenrobot.event.EventBus;

public class FeedsCommentActivity extends BaseFragmentActivity implements View.OnClickListener,
        FeedsEmojiFragment.OnCommentTargetListener, EmojiconGridFragment.OnEmojiconClickedListener {

    public static final String KEY_DTYPE = "key_dtype";
    public static final String KEY_FEED_INFO = "key_feed_info";
    public static final String KEY_USER_ID = "key_user_id";
    public static final String KEY_USER_NAME = "key_user_name";
    public static final String KEY_COMMENT_ID = "key_comment_id";
    public static final String KEY_HEIGHT = "key_height";
    private static final String TAG = FeedsCommentActivity.class.getSimpleName();

    private EmojiPanelController commentViewHolder;
    private int dtype;
    private String feedInfo;
    private long userId;
    private String userName;
    private String commentId;
    private int panelHeight;

    /**
     * Does nothing when feedInfo is null or empty, so the activity is never opened without a feed.
     * h is stored as panelHeight, which is later subtracted from resize heights.
     */
    public static void start(Context context, int mark, String feedInfo, long userId, String userName, String commentId,
                             int h) {
        if (TextUtils.isEmpty(feedInfo)) {
            return;
        }
        Intent intent = new Intent(context, FeedsCommentActivity.class);
        intent.putExtra(KEY_DTYPE, mark);
        intent.putExtra(KEY_FEED_INFO, feedInfo);
        intent.putExtra(KEY_USER_ID, userId);
        intent.putExtra(KEY_USER_NAME, userName);
        intent.putExtra(KEY_COMMENT_ID, commentId);
        intent.putExtra(KEY_HEIGHT, h);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feeds_comment);
        Intent intent = getIntent();
        if (null != intent) {
            dtype = intent.getIntExtra(KEY_DTYPE, 0);
            feedInfo = intent.getStringExtra(KEY_FEED_INFO);
            userId = intent.getLongExtra(KEY_USER_ID, 0);
            userName = intent.getStringExtra(KEY_USER_NAME);
            commentId = intent.getStringExtra(KEY_COMMENT_ID);
            panelHeight = intent.getIntExtra(KEY_HEIGHT, 0);
        }

        // finish() does not return from onCreate, so the views below are still set up for an
        // activity that is already closing.
        if (TextUtils.isEmpty(feedInfo)) {
            finish();
        }

        View root = findViewById(R.id.root);
        commentViewHolder = new EmojiPanelController(root);

        commentViewHolder.setListener(new EmojiPanelController.KeyboardHideListener() {
            @Override
            public void onKeyboardHide() {
                // Hiding the keyboard is treated like a back press, so the comment box never stays
                // open without its keyboard.
                hideKeyboard(commentViewHolder.contentEditText);
                finish();
                overridePendingTransition(0, 0);
            }
        });
        ResizeRelativeLayout resizeRl = (ResizeRelativeLayout) root.findViewById(R.id.chat_resize_panel);
        resizeRl.setOnResizeRelativeListener(new ResizeRelativeLayout.OnResizeRelativeListener() {
            @Override
            public void onResize(int w, int h, int oldw, int oldh) {
                // Report the height change relative to the caller's panel height
                if (h > 0) {
                    // Posts the new height minus the caller's panel height. For example, with
                    // panelHeight 300 and a new height of 800, the event carries 500. Resizes to
                    // zero height post nothing.
                    EventBus.getDefault().post(new CommentBoxShownEvent(dtype, feedInfo, "", h - panelHeight));
                }
            }
        });

        findViewById(R.id.comment).setOnClickListener(this);
        // The hint names the user being replied to when a userName was passed, and shows the plain
        // comment prompt otherwise.
        commentViewHolder.contentEditText.setHint(TextUtils.isEmpty(userName) ? getResources().getString(
                R.string.comment) : getResources().getString(R.string.comment_comment_hint, userName));
        commentViewHolder.contentEditText.setText("");
        commentViewHolder.contentEditText.requestFocus();
        root.setOnClickListener(this);
    }

    @Override
    public void onBackPressed() {
        hideKeyboard(commentViewHolder.contentEditText);
        finish();
        overridePendingTransition(0, 0);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.comment) {
            String message = commentViewHolder.contentEditText.getText().toString();
            // Text that is empty or only whitespace is ignored: no request is sent and the box
            // stays open.
            if (message.trim().length() == 0) {
                return;
            }
            showProgress(R.string.commenting);
            CommentApi.publishComment(
                    new CommentInfo(commentId, feedInfo, dtype, userId > 0 && !TextUtils.isEmpty(commentId) ? 1 : 0, userId,
                            userName, message), new ResponseListener<CommentInfo>() {
                        @Override
                        public void onResponse(CommentInfo object, XltError error) {
                            handleResponse(object, error);
                        }

                        // Only dismisses the progress shown before the request, whatever the
                        // response or error holds.
                        public void handleResponse(CommentInfo response, XltError error) {
                            dismissProgress();
                        }
                    });

            // Runs right after the request is started, without waiting for the response. The box
            // closes while the callback is still pending.
            onBackPressed();
        }
        // This is a separate if, not an else. The comment button and the root have different ids,
        // so at most one branch runs per click.
        if (id == R.id.root) {
            onBackPressed();
        }
    }

    @Override
    public void onEmojiconBackspaceClicked(View v) {
        // Deletes from the shared comment field through the static FeedsEmojiFragment helper, so
        // emoji input and backspace act on the text that onClick sends.
        FeedsEmojiFragment.backspace(commentViewHolder.contentEditText);

    }

    @Override
    public void onEmojiconClicked(Emojicon emojicon) {
        FeedsEmojiFragment.input(commentViewHolder.contentEditText, emojicon);
    }
}
