/*
 * Shows one feed post with its comments and lets the user comment, reply, edit, delete, share or
 * repost it. The post comes either from the server by guid (loadFeeds, then loadComments) or from
 * a queued posting task by local id (loadTask); onCreate picks the source from the launch extras.
 * The feeds and feedsTask fields are the shared state: feedsTask is non-null only while a task is
 * shown, and updateMenuItems and onClick branch on it and on feeds.from. The reply fields are set
 * by onReplyClick, read when a comment is sent, and cleared when the keyboard hides. EventBus
 * FeedsEvents move the screen between the task view and the server post.
 */
package com.bellarix.UI.ui.feeds;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.seldevan.base.XltbgApplication;
import com.seldevan.base.server.ResponseListener;
import com.seldevan.base.server.UserService;
import com.seldevan.base.server.XltError;
import com.seldevan.base.server.bean.user.UserInfo;
import com.seldevan.base.server.task.TaskBase;
import com.seldevan.base.server.task.TaskManager;
import com.seldevan.base.ui.BaseFragmentActivity;
import com.seldevan.base.ui.widget.LoadingView;
import com.seldevan.base.ui.widget.ResizeRelativeLayout;
import com.seldevan.base.util.Logger;
import com.seldevan.base.util.ToastHelper;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.bellarix.UI.event.FeedUpdateEvent;
import com.bellarix.UI.event.FeedsEvent;
import com.bellarix.UI.event.GiftRecvEvent;
import com.bellarix.UI.event.CommentDeletedEvent;
import com.bellarix.UI.event.SignalEventE;
import com.bellarix.UI.server.CommentApi;
import com.bellarix.UI.server.FeedsService;
import com.bellarix.UI.server.bean.feeds.CommentInfo;
import com.bellarix.UI.server.bean.feeds.Feeds;
import com.bellarix.UI.server.bean.feeds.RspListComment;
import com.bellarix.UI.server.task.FeedsTask;
import com.bellarix.UI.ui.feeds.adapter.FeedsDetailAdapter;
import com.bellarix.UI.ui.feeds.view.EmojiPanelController;
import com.bellarix.UI.ui.widget.dialog.CommonAlertDialog;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.rockerhieu.emojicon.EmojiconGridFragment;
import com.rockerhieu.emojicon.emoji.Emojicon;
import com.bellarix.UI.R;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

public class FeedsDetailActivity extends BaseFragmentActivity implements View.OnClickListener, FeedsEmojiFragment.OnCommentTargetListener,
        FeedsDetailAdapter.OnReplyClickListener, EmojiconGridFragment.OnEmojiconClickedListener {
    private EmojiPanelController commentPanel;
    private PullToRefreshListView pullRefreshList;
    private ListView listView;
    private FeedsDetailAdapter adapter;
    private LoadingView loadingView;
    private View menuView;
    private PopupWindow menuPopup;
    private CommonAlertDialog alertDialog;
    /**
     * Task whose post is on screen; null while a server post is shown.
     */
    private FeedsTask feedsTask;
    /**
     * View count the caller already knew; loadFeeds compares it with the server's browsecount to
     * decide whether to broadcast an update.
     */
    private int browseCount;
    //回复
    private long replyId;
    private String replyName;
    private String parentCommentGuid;
    /**
     * Post currently displayed; onClick ignores every click while this is null, including during a
     * fetch.
     */
    private Feeds feeds;

    /**
     * @param feedsId 动态ID
     */
    public static void startFeedsDetail(Context context, String feedsId, int dtype, int browseCount) {
        // Extras read by onCreate; if absent there, dtype defaults to 1 and count to 0.
        Intent intent = new Intent(context, FeedsDetailActivity.class);
        intent.putExtra("feeds_id", feedsId);
        intent.putExtra("dtype", dtype);
        intent.putExtra("count", browseCount);
        context.startActivity(intent);
    }

    /**
     * 进入指定动态ID的评论页面
     */
    public static void startFeedsDetailWithComment(Context context, String feedsId, int dtype, int browseCount) {
        // The is_comment flag makes onCreate force the soft keyboard visible and open the comment
        // input at once.
        Intent intent = new Intent(context, FeedsDetailActivity.class);
        intent.putExtra("feeds_id", feedsId);
        intent.putExtra("dtype", dtype);
        intent.putExtra("count", browseCount);
        intent.putExtra("is_comment", true);
        context.startActivity(intent);
    }

    /**
     * @param localId 任务
     */
    public static void startTaskDetail(Context context, long localId) {
        // Only task_id is set, so onCreate sees an empty feeds_id and goes to loadTask.
        Intent intent = new Intent(context, FeedsDetailActivity.class);
        intent.putExtra("task_id", localId);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feeds_detail);
        String fId = getIntent().getStringExtra("feeds_id");
        int dtype = getIntent().getIntExtra("dtype", 1);
        // A local id of 0 together with an empty feeds_id means there is nothing to show.
        Long localId = getIntent().getLongExtra("task_id", 0);
        boolean isComment = getIntent().getBooleanExtra("is_comment", false);
        browseCount = getIntent().getIntExtra("count", 0);
        if (TextUtils.isEmpty(fId) && localId == 0) { //动态已经被删除
            ToastHelper.makeText(XltbgApplication.getContext(), R.string.feeds_deleted).show();
            finish();
        }
        initActionBar();

        // The popup is built once here; which items it shows and which get click handlers is
        // decided later by updateMenuItems, once data has arrived.
        menuView = LayoutInflater.from(this).inflate(R.layout.popup_feeds_detail_menu, null);
        // Fixed width from a dimension resource, wrapped height; the final true makes the popup
        // focusable so it takes touches and the back key.
        menuPopup = new PopupWindow(menuView, (int) getResources().getDimension(R.dimen.height_140),
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        menuPopup.setTouchable(true);
        menuPopup.setOutsideTouchable(true);
        // 为了让设置OutsideTouchable有效,必须添加背景
        menuPopup.setBackgroundDrawable(new BitmapDrawable(getResources(), (Bitmap) null));

        pullRefreshList = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
        // Pull-to-refresh is turned off; the widget is used only as a plain list.
        pullRefreshList.setMode(PullToRefreshBase.Mode.DISABLED);
        listView = pullRefreshList.getRefreshableView();
        // Image loading pauses while the list scrolls or flings, which keeps scrolling smooth.
        listView.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), true, true));
        // The footer holds the loading view, so loading, empty and failure states appear below the
        // post content rather than replacing it; its minimum height is 400 px.
        LinearLayout emptyView = new LinearLayout(this);
        AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);
        emptyView.setLayoutParams(params);
        emptyView.setGravity(Gravity.CENTER);
        emptyView.setMinimumHeight(400);
        View loadView = getLayoutInflater().inflate(R.layout.global_load_view, null);
        ImageView img = (ImageView) loadView.findViewById(R.id.empty_action);
        img.setImageResource(R.drawable.main_comment_empty);
        // This activity is passed in as listener; onClick handles the btn_reload and empty_action
        // ids from this view.
        loadingView = new LoadingView(null, loadView, this, this);
        loadingView.setState(0);
        emptyView.addView(loadView);
        // The footer is added before any adapter is set, which older ListView versions require,
        // and it stays across the later setAdapter calls.
        listView.addFooterView(emptyView);
        listView.setSelector(new ColorDrawable(Color.TRANSPARENT));

        View root = findViewById(R.id.root);
        commentPanel = new EmojiPanelController(root);
        // Hiding the keyboard drops any reply target, so the next comment goes to the post and the
        // hint returns to the default text.
        commentPanel.setListener(new EmojiPanelController.KeyboardHideListener() {
            @Override
            public void onKeyboardHide() {
                replyId = 0;
                parentCommentGuid = null;
                replyName = null;
                commentPanel.hideEmojiPanel();
                commentPanel.contentEditText.setHint(getResources().getString(R.string.comment));
            }
        });
        // From the comment entry point the keyboard is forced open; otherwise it starts hidden,
        // and for a task (no feeds id) the emoji container is hidden entirely.
        if (isComment) {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE
                    | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            commentPanel.showInputKeyboard();
        } else {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
                    | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            if (!TextUtils.isEmpty(fId)) {
                commentPanel.hideEmojiPanel();
            } else {
                commentPanel.hideEmojiContainer();
            }
        }
        findViewById(R.id.comment).setOnClickListener(this);

        ResizeRelativeLayout resizeRelativeLayout = (ResizeRelativeLayout) root.findViewById(R.id.chat_resize_panel);
        // The resize callback only logs the bottom and top edges.
        resizeRelativeLayout.setOnResizeRelativeListener(new ResizeRelativeLayout.OnResizeRelativeListener() {
            @Override
            public void onResize(int l, int t, int r, int b) {
                Logger.d(String.format("%d,%d", b, t));
            }
        });
        if (!TextUtils.isEmpty(fId)) {
            loadFeeds(fId, dtype);
        } else {
            loadTask(localId);
        }
        // Registered for the FeedsEvent, GiftRecvEvent and CommentDeletedEvent handlers below;
        // onDestroy unregisters.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * When a task is shown and the event carries its local id, the task state decides: done
     * switches to the server post by guid, cancelled closes the screen, and any other status
     * redraws the task's post. When a server post is shown and the event has the same guid, the
     * screen switches to the task with the event's local id.
     */
    public void onEventMainThread(FeedsEvent event) {
        if (feedsTask != null && event != null && event.feeds != null && feedsTask.id.longValue() == event.feeds.localid) {
            Feeds f = event.feeds;
            if (f.taskStatus == TaskBase.STATUS_DONE) {
                feedsTask = null;
                loadFeeds(f.guid, f.dtype);
            } else if (f.taskStatus == TaskBase.STATUS_CANCELLED) {
                finish();
            } else {
                // Each progress update builds a fresh adapter around the event's copy of the post.
                feeds = f;
                adapter = new FeedsDetailAdapter(this, feeds.dtype);
                adapter.setReplyListener(this);
                listView.setAdapter(adapter);
                adapter.setFeeds(feeds);
                loadingView.setState(LoadingView.STATE_CONTENT);
            }
        } else if (feeds != null && event != null && event.feeds != null
                && !TextUtils.isEmpty(feeds.guid) && feeds.guid.equals(event.feeds.guid)) {
            loadTask(event.feeds.localid);
        }
    }

    /**
     * A received gift is appended only once an adapter exists.
     */
    public void onEventMainThread(GiftRecvEvent event) {
        if (adapter != null && event != null) {
            adapter.addGift(event.gift);
        }
    }
    public void onEventMainThread(CommentDeletedEvent event) {
        // When a comment is deleted and the adapter holds exactly one row, the footer switches to
        // the empty state.
        if (adapter != null && adapter.getCount()==1){
            loadingView.setState(LoadingView.STATE_EMPTY);
        }

    }

    /**
     * The task is looked up by local id; a missing task shows a toast and closes, and a task
     * without a post just closes. Comments are not requested for a task.
     */
    public void loadTask(long localId) {
        feedsTask = (FeedsTask) TaskManager.findTask(localId);
        if (feedsTask == null) { //动态已经被删除
            ToastHelper.makeText(XltbgApplication.getContext(), R.string.task_deleted).show();
            finish();
        } else {
            feeds = feedsTask.feeds;
            if (feeds == null) {
                finish();
            } else {
                // The task's status and message are copied onto the post so the adapter can show
                // them.
                feeds.taskStatus = feedsTask.status;
                feeds.taskMessage = feedsTask.message;
                // from = 4 marks a post that belongs to a task; onClick's delete path then ends
                // the task instead of deleting on the server, and the empty-list tap only acts
                // when from is 0.
                feeds.from = 4;
                adapter = new FeedsDetailAdapter(this, feeds.dtype);
                adapter.setReplyListener(this);
                listView.setAdapter(adapter);
                adapter.setFeeds(feeds);
                loadingView.setState(LoadingView.STATE_CONTENT);
                updateMenuItems();
            }
        }
    }

    /**
     * 读取动态
     */
    public void loadFeeds(String fId, int dType) {
        // Clearing feeds first makes the callback accept only one response: once feeds is set,
        // later responses are ignored, and clicks are ignored until it arrives.
        feeds = null;
        FeedsService.fetchFeeds(fId, dType, new ResponseListener<Feeds>() {
            @Override
            public void onResponse(Feeds f, XltError xError) {
                // A response with no error but no post, or a post without a guid, is treated as
                // deleted.
                if (xError == null && (f == null || TextUtils.isEmpty(f.guid))) { //动态已经被删除
                    ToastHelper.makeText(XltbgApplication.getContext(), R.string.feeds_deleted).show();
                    finish();
                } else if (f != null && feeds == null) {
                    feeds = f;
                    adapter = new FeedsDetailAdapter(FeedsDetailActivity.this, f.dtype);
                    adapter.setReplyListener(FeedsDetailActivity.this);
                    listView.setAdapter(adapter);
                    adapter.setFeeds(f);
                    updateMenuItems();
                    loadComments();
                    // For example, a caller that passed a count of 10 while the server now reports
                    // 11 triggers a FeedUpdateEvent for this guid; equal or lower counts post
                    // nothing.
                    if (feeds.browsecount > browseCount) {
                        EventBus.getDefault().post(new FeedUpdateEvent(feeds.guid, 0, 0, 1));
                    }
                } else if (xError != null && feeds == null) {
                    finish();
                }
            }
        });
    }
    @Override
    public void onBackPressed() {
        // Back first closes an open emoji panel and only then leaves the screen.
        if (commentPanel != null && commentPanel.isEmojiPanelShowing()) {
            commentPanel.hideEmojiPanel();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected int getRightImageResId() {
        return R.drawable.feeds_detail_menu_more;
    }

    @Override
    protected void onBackClick() {
        // The keyboard is hidden before finishing so it does not stay over the previous screen.
        if (commentPanel != null) {
            hideKeyboard(commentPanel.contentEditText);
        }
        finish();
    }

    @Override
    protected void onRightClick(View v) {
        // The menu opens just under the right action-bar button.
        menuPopup.showAsDropDown(v);
    }

    @Override
    public void onClick(View v) {
        if (feeds == null) {
            return;
        }
        final int id = v.getId();
        // The id checks below are separate ifs, but each view has one id, so one branch runs per
        // click.
        if (id == R.id.comment) {
            String comment = commentPanel.contentEditText.getText().toString();
            // Empty or whitespace-only input is ignored; otherwise a progress dialog stays up
            // until the server answers.
            if (comment.trim().length() == 0) {
                return;
            }
            showProgress(R.string.commenting);
            // The reply flag is derived here: replyId 42 with a parent guid gives 1 (a reply),
            // while replyId 0 or an empty parent guid gives 0 (a comment on the post).
            CommentInfo ci = new CommentInfo(parentCommentGuid, feeds.guid, feeds.dtype,
                    replyId > 0 && !TextUtils.isEmpty(parentCommentGuid) ? 1 : 0,
                    replyId, replyName, comment);
            CommentApi.publishComment(ci, new ResponseListener<CommentInfo>() {
                @Override
                public void onResponse(CommentInfo commentInfo, XltError xError) {
                    dismissProgress();
                    // On success the input is cleared, the keyboard and panel close, and the new
                    // comment is appended; on error only the progress dialog is dismissed, so the
                    // typed text remains.
                    if (xError == null) {
                        commentPanel.contentEditText.setText("");
                        hideKeyboard(commentPanel.contentEditText);
                        commentPanel.hideEmojiPanel();
                        adapter.addComment(commentInfo);
                        loadingView.setState(LoadingView.STATE_CONTENT);
                    }
                }
            });
        }
        if (id == R.id.delete) {
            // The confirmation text says cancel for a task post and delete for a server post.
            int messageResId = R.string.alter_post_delete;
            if (feeds.from == 4) {
                messageResId = R.string.alter_post_cancel;
            }
            showConfirmDialog(messageResId, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A task post ends its local task; a server post sends a delete request with
                    // no listener. Either way the screen closes without waiting for a result.
                    if (feeds.from == 4) {
                        if (feedsTask != null) {
                            feedsTask.finish(4, "");
                        }
                    } else {
                        FeedsService.deleteFeeds(feeds.guid, feeds.dtype, null);
                    }
                    finish();
                }
            });
            // The menu closes as the dialog opens so the two do not overlap.
            menuPopup.dismiss();
        }
        if (id == R.id.edit) {
            FeedsPostActivity.startForEdit(this, feeds.guid, feeds.dtype);
            menuPopup.dismiss();
        }
        if (id == R.id.share) {
            SocialActivity.start(this, feeds, 5);
            menuPopup.dismiss();
        }
        if (id == R.id.btn_reload) {
            // The retry button on the failure footer requests the comment list again.
            loadComments();
        }
        // Tapping the empty-comments placeholder opens the input only for posts whose from value
        // is 0.
        if (id == R.id.empty_action && feeds != null && feeds.from == 0) {
            commentPanel.contentEditText.requestFocus();
            showKeyboard(commentPanel.contentEditText);
        }
        if (id == R.id.collect) { //转发到圈子
            // The repost request is sent, SignalEventE is broadcast, and the screen closes without
            // waiting for a response.
            FeedsService.repost(feeds);
            EventBus.getDefault().post(new SignalEventE());
            menuPopup.dismiss();
            finish();
        }
    }

    @Override
    protected int getTitleResId() {
        return R.string.feeds_detail_title;
    }

    @Override
    public void onEmojiconBackspaceClicked(View v) {
        FeedsEmojiFragment.backspace(commentPanel.contentEditText);
    }

    @Override
    public void onEmojiconClicked(Emojicon emojicon) {
        FeedsEmojiFragment.input(commentPanel.contentEditText, emojicon);
    }

    @Override
    public void onReplyClick(String guid, long to, String name, int type, int art) {
        if (to > 0 && !TextUtils.isEmpty(guid)) {
            replyId = to;
            replyName = name;
            parentCommentGuid = guid;
            commentPanel.contentEditText.setHint(TextUtils.isEmpty(replyName) ? getResources().getString(R.string.comment) : getResources().getString(R.string.comment_comment_hint,replyName));
            commentPanel.contentEditText.requestFocus();
            showKeyboard(commentPanel.contentEditText);
        }
    }

    /**
     * 更新menu里面items
     */
    private void updateMenuItems() {
        // Every item is made visible first, and then the branch below hides items. Handlers are
        // attached only to items that can be used.
        if (feeds == null && feedsTask == null) {
            return;
        }
        View deleteItem = menuView.findViewById(R.id.delete);
        View editItem = menuView.findViewById(R.id.edit);

        View shareItem = menuView.findViewById(R.id.share);
        View collectItem = menuView.findViewById(R.id.collect);
        View divider1 = menuView.findViewById(R.id.divider1);
        View divider2 =menuView.findViewById(R.id.divider2);
        View divider3 = menuView.findViewById(R.id.divider3);

        editItem.setVisibility(View.VISIBLE);
        divider1.setVisibility(View.VISIBLE);
        collectItem.setVisibility(View.VISIBLE);
        divider2.setVisibility(View.VISIBLE);
        deleteItem.setVisibility(View.VISIBLE);
        divider3.setVisibility(View.VISIBLE);
        // For a server post: share is always shown. Delete and edit need canAccess for this post's
        // dtype, creator, class and school, and edit is also hidden when ispajs is non-zero unless
        // dtype is 4. Repost is shown only for the parent role with dtype other than 1, and never
        // for dtype 4. For example, a parent viewing a dtype 4 post passes the first repost check,
        // then loses the item in the dtype 4 check.
        if (feedsTask == null) {
            shareItem.setVisibility(View.VISIBLE);
            shareItem.setOnClickListener(this);
            commentPanel.hideEmojiPanel();
            if (FeedsService.canAccess(feeds.dtype, feeds.creuid, feeds.classuid, feeds.schoolid)) {
                deleteItem.setOnClickListener(this);
                if (feeds.ispajs != 0 && feeds.dtype != 4) {
                    editItem.setVisibility(View.GONE);
                    divider1.setVisibility(View.GONE);
                } else {
                    editItem.setOnClickListener(this);
                }
            } else {
                editItem.setVisibility(View.GONE);
                divider1.setVisibility(View.GONE);
                deleteItem.setVisibility(View.GONE);
            }

            if (UserService.getRole() == UserInfo.GROUP_PARENT && feeds.dtype != 1) {
                collectItem.setOnClickListener(this);
            } else {
                collectItem.setVisibility(View.GONE);
                divider2.setVisibility(View.GONE);
            }
            if (feeds.dtype == 4){
                collectItem.setVisibility(View.GONE);
                divider2.setVisibility(View.GONE);
            }

        } else {
            // For a task post only delete is left active; edit, share and repost are hidden, and
            // the emoji container is hidden because a task cannot be commented on.
            deleteItem.setOnClickListener(this);
            editItem.setVisibility(View.GONE);
            divider1.setVisibility(View.GONE);

            shareItem.setVisibility(View.GONE);
            divider2.setVisibility(View.GONE);

            collectItem.setVisibility(View.GONE);
            divider3.setVisibility(View.GONE);
            commentPanel.hideEmojiContainer();
        }

    }

    private void showConfirmDialog(int resId, View.OnClickListener yesListener) {
        // The dialog is created on first use and then reused; its negative button only dismisses
        // it.
        if (alertDialog == null) {
            alertDialog = new CommonAlertDialog(this);
            alertDialog.setTitle(R.string.alter_title_tip);
            alertDialog.setCancelable(false);
            alertDialog.setNegativeButton(getString(android.R.string.no),
                    new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            alertDialog.dismiss();
                        }
                    });
        }
        // Message and positive action are replaced on every call, so the dialog always runs the
        // action from the latest call.
        alertDialog.setMessage(resId);

        alertDialog.setPositiveButton(getString(android.R.string.yes), yesListener);
        alertDialog.show();
    }

    private void loadComments() {
        // The footer shows loading while comments are requested by the post's guid and dtype.
        loadingView.setState(LoadingView.STATE_LOADING);
        CommentInfo ci = new CommentInfo();
        ci.guid = feeds.guid;
        ci.dtype = feeds.dtype;
        CommentApi.listComments(ci, new ResponseListener<RspListComment>() {

            @Override
            public void onResponse(RspListComment rspListComment, XltError xError) {
                // An error sets the failure state, which offers the reload button. A non-empty
                // list fills the adapter and shows content. A null or empty list clears the
                // comments and shows the empty placeholder.
                if (xError != null) {
                    loadingView.setState(LoadingView.STATE_FAIL);
                } else if (rspListComment != null && rspListComment.commentarr != null && rspListComment.commentarr.size() > 0) {
                    adapter.setComments(rspListComment.commentarr);
                    loadingView.setState(LoadingView.STATE_CONTENT);
                } else {
                    adapter.setComments((ArrayList) null);
                    loadingView.setState(LoadingView.STATE_EMPTY);
                }
            }
        });
    }
}
