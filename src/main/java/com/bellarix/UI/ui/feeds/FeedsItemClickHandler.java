/*
 * Routes clicks on a feed item's child views, and on the comment, delete, edit and collect_from
 * menu views, to detail, edit, gift, profile and browse screens, or to deletions behind a
 * confirmation dialog. handleFeedsClick branches on the clicked view id and reads the item's
 * Feeds. Its feeds_operator branch copies that feed's type, guid, creator, class, school and
 * ispajs flag into fields, which onClick later reads, so onClick acts on whichever feed last went
 * through that branch. Items whose from equals 4 are addressed by local id: they open as task
 * detail, are deleted by finishing their FeedsTask, and get a toast instead of edit or operator
 * actions. One CommonAlertDialog is reused by every confirmation.
 */
package com.bellarix.UI.ui.feeds;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.PopupWindow;

import com.seldevan.base.server.task.TaskManager;
import com.seldevan.base.ui.widget.CommentTextView;
import com.seldevan.base.util.ToastHelper;
import com.bellarix.UI.event.ShowTimePickerEvent;
import com.bellarix.UI.server.CommentApi;
import com.bellarix.UI.server.FeedsService;
import com.bellarix.UI.server.bean.feeds.CommentInfo;
import com.bellarix.UI.server.bean.feeds.Feeds;
import com.bellarix.UI.server.task.FeedsTask;
import com.bellarix.UI.ui.feeds.view.FeedsItemBinder;
import com.bellarix.UI.ui.gift.GiftListInFeedsActivity;
import com.bellarix.UI.ui.gift.GiftShopActivity;
import com.bellarix.UI.ui.mine.ShowPersonalInfoActivity;
import com.bellarix.UI.ui.user.BrowserListActivity;
import com.bellarix.UI.ui.widget.dialog.CommonAlertDialog;
import com.bellarix.UI.R;

import de.greenrobot.event.EventBus;

public class FeedsItemClickHandler extends CommentTextView.OnCommentActionListener implements View.OnClickListener {

    private PopupWindow popupWindow;
    private View menuAnchor;
    /**
     * Vertical offset, in screen pixels, of the operator button from the top of its list item; it
     * is passed to FeedsCommentActivity.
     */
    private int anchorY;

    /**
     * Set only by the feeds_operator branch of handleFeedsClick and read by onClick; until that
     * branch runs they hold their defaults (0 and null).
     */
    private int feedsType;
    public String feedsGuid;
    private long creatorUid;
    private long classUid;
    private long schoolId;
    private int pajsFlag;

    private Context context;
    private CommonAlertDialog alertDialog;

    public FeedsItemClickHandler(Context context, boolean isFromList) {
        this.context = context;
    }

    public void handleFeedsClick(final FeedsItemBinder view, View v) {
        int id = v.getId();
        final Feeds feeds = view.feeds;

        if (id == R.id.feeds_container || id == R.id.feeds_tag_container) {
            // In single-column mode a tap on the container or tag container does nothing here.
            if (!view.singleColumn) {
                // Items with from 4 have no server guid to open, so the detail screen is opened by
                // localid instead.
                if (feeds.from == 4) {
                    FeedsDetailActivity.startTaskDetail(context, feeds.localid);
                } else {
                    FeedsDetailActivity.startFeedsDetail(context, feeds.guid, feeds.dtype, feeds.browsecount);
                }
            }

        } else if (id == R.id.feeds_comment) {
            if (feeds.from != 4)
                FeedsDetailActivity.startFeedsDetailWithComment(context, feeds.guid, feeds.dtype, feeds.browsecount);

        } else if (id == R.id.feeds_delete) {
            // Deletion is offered only when canAccess passes for this feed's type, creator, class
            // and school; otherwise a toast refuses it.
            if (FeedsService.canAccess(feeds.dtype, feeds.creuid, feeds.classuid, feeds.schoolid)) {
                // Copied into finals so the dialog listener uses this feed's values when the user
                // later confirms.
                final long localId = feeds.localid;
                final int from = feeds.from;
                final String guid = feeds.guid;
                final int dtype = feeds.dtype;
                showConfirmDialog(R.string.alter_post_delete, new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (from == 4) {
                            // The item is ended through its FeedsTask found by local id; if no
                            // task is found nothing is deleted, but the dialog still closes.
                            FeedsTask task = (FeedsTask) TaskManager.findTask(localId);
                            if (null != task) {
                                task.finish(4, "");
                            }
                        } else {
                            FeedsService.deleteFeeds(guid, dtype, null);
                        }
                        alertDialog.dismiss();
                    }
                });
            } else {
                ToastHelper.makeText(context, R.string.feeds_ban_delete).show();
            }

        } else if (id == R.id.feeds_edit) {
            if (feeds.from == 4) {
                ToastHelper.makeText(context, R.string.feeds_ban_uploading).show();
            } else if (FeedsService.canAccess(feeds.dtype, feeds.creuid, feeds.classuid, feeds.schoolid) && feeds.ispajs == 0) {
                FeedsPostActivity.startForEdit(context, feeds.guid, feeds.dtype);
            } else {
                ToastHelper.makeText(context, R.string.feeds_ban_delete).show();
            }

        } else if (id == R.id.feeds_operator) {
            if (feeds.from == 4) {
                ToastHelper.makeText(context, R.string.feeds_ban_uploading).show();
            } else {
                // Both positions are on screen, so subtracting gives the button's offset inside
                // its item, e.g. button at y 900 and item top at y 700 give anchorY 200.
                int location[] = new int[2];
                v.getLocationOnScreen(location);
                int listLocation[] = new int[2];
                view.holder.itemView.getLocationOnScreen(listLocation);
                anchorY = location[1] - listLocation[1];

                feedsType = feeds.dtype;
                feedsGuid = feeds.guid;
                creatorUid = feeds.creuid;
                classUid = feeds.classuid;
                schoolId = feeds.schoolid;
                pajsFlag = feeds.ispajs;

                FeedsCommentActivity.start(context, feedsType, feedsGuid, 0, null, null, anchorY);
            }
        } else if (id == R.id.feeds_send_failed_view) {
            // A tap on the send-failed view puts the feed back in the send queue.
            FeedsService.saveToQueue(feeds);

        } else if (id == R.id.feeds_gift) {
            if (feeds.from != 4)
                GiftShopActivity.start(context, feeds.guid, feeds.dtype);
        } else if (id == R.id.item_gift_list) {
            GiftListInFeedsActivity.start(context, feeds);
        } else if (id == R.id.feeds_forward_num) {
            SocialActivity.start(context, feeds, 5);

        } else if (id == R.id.user_logo) {
            ShowPersonalInfoActivity.start(context, feeds.creuid, feeds.baobaouid);

        } else if (id == R.id.feeds_view) {
            BrowserListActivity.start(context, feeds.guid, feeds.dtype);

        } else if (id == R.id.photo_time_container) {
            EventBus.getDefault().post(new ShowTimePickerEvent());
            Log.d("test", "test");
        }
    }

    public void deleteComment(final CommentInfo comment) {
        // An empty cguid marks a comment still being uploaded, which cannot be deleted yet.
        if (TextUtils.isEmpty(comment.cguid)) {
            ToastHelper.makeText(context, R.string.comment_uploading).show();
        } else {
            showConfirmDialog(R.string.alter_comment_delete, new OnClickListener() {
                @Override
                public void onClick(View v) {
                    CommentApi.deleteComment(comment, null);
                    alertDialog.dismiss();
                }
            });
        }
    }

    @Override
    public void onClick(View v) {
        // The menu is closed first so it goes away whichever entry was tapped.
        if (null != popupWindow) {
            popupWindow.dismiss();
        }
        int id = v.getId();
        if (id == R.id.comment) {
            FeedsCommentActivity.start(context, feedsType, feedsGuid, 0, null, null, anchorY);

        } else if (id == R.id.delete) {
            // Uses the fields captured from the last feed that went through the operator branch,
            // not a feed passed in.
            if (FeedsService.canAccess(feedsType, creatorUid, classUid, schoolId)) {
                showConfirmDialog(R.string.alter_post_delete, new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        FeedsService.deleteFeeds(feedsGuid, feedsType, null);
                        alertDialog.dismiss();
                    }
                });
            } else {
                ToastHelper.makeText(context, R.string.feeds_ban_delete).show();
            }

        } else if (id == R.id.edit) {
            if (FeedsService.canAccess(feedsType, creatorUid, classUid, schoolId)
                    && pajsFlag == 0) {
                FeedsPostActivity.startForEdit(context, feedsGuid, feedsType);
            } else {
                ToastHelper.makeText(context, R.string.feeds_ban_delete).show();
            }

        } else if (id == R.id.collect_from) {
            // The view's tag must hold a Long user id; any other tag type makes this cast throw.
            ShowPersonalInfoActivity.start(context, (Long) v.getTag());

        }
    }

    /**
     * Builds the dialog once with title, no cancel by back press, and a "no" button that dismisses
     * it. Each call then resets the message and the "yes" listener, so only the latest listener
     * runs, and each positive listener must dismiss the dialog itself.
     */
    private void showConfirmDialog(int msg, OnClickListener listener) {
        if (null == alertDialog) {
            alertDialog = new CommonAlertDialog(context);
            alertDialog.setTitle(R.string.alter_title_tip);
            alertDialog.setCancelable(false);
            alertDialog.setNegativeButton(context.getString(android.R.string.no), new OnClickListener() {
                @Override
                public void onClick(View v) {
                    alertDialog.dismiss();
                }
            });
        }

        alertDialog.setMessage(msg);
        alertDialog.setPositiveButton(context.getString(android.R.string.yes), listener);
        alertDialog.show();
    }
}
