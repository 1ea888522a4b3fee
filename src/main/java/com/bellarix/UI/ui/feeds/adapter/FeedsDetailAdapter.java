/*
 * Shows one feed as a header row followed by its comments as rows in a list. setFeeds copies the
 * feed's replies into a local list, and addComment, setComments, addGift and the delete flow
 * change that list or the feed before calling notifyDataSetChanged. getView picks the row type:
 * position 0 binds the header through a FeedsItemBinder, and every later position maps to the
 * comment at position - 1. The adapter is itself the click and long-click listener for comment
 * rows and their avatar and nickname views, telling them apart by view id and reading the uid or
 * holder from view tags.
 */
package com.bellarix.UI.ui.feeds.adapter;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.TextView.BufferType;

import com.seldevan.base.server.XltError;
import com.seldevan.base.server.ResponseListener;
import com.seldevan.base.ui.widget.CommentTextView;
import com.seldevan.base.util.ImageOptions;
import com.seldevan.base.util.TimeUtil;
import com.bellarix.UI.server.CommentApi;
import com.bellarix.UI.server.bean.feeds.CommentInfo;
import com.bellarix.UI.server.bean.feeds.Feeds;
import com.bellarix.UI.server.bean.gift.GiftRecvDetail;
import com.bellarix.UI.ui.feeds.FeedsItemClickHandler;
import com.bellarix.UI.ui.feeds.view.FeedsItemBinder;
import com.bellarix.UI.ui.mine.ShowPersonalInfoActivity;
import com.bellarix.UI.ui.widget.dialog.CommonAlertDialog;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.bellarix.UI.R;

import java.util.ArrayList;
import java.util.Iterator;

public class FeedsDetailAdapter extends BaseAdapter implements OnClickListener, OnLongClickListener {
    /**
     * The header is type 0 and every comment row is type 1, so with getViewTypeCount returning 2
     * the list recycles the two layouts separately.
     */
    private static final int TYPE_COMMENT = 1;
    private static final String COLON = ":";
    private static final String SPACE = " ";
    private static final int TYPE_HEADER = 0;

    private Context context;

    /**
     * One binder serves the header row and is rebuilt whenever a new header view is inflated.
     */
    private FeedsItemBinder headerView;
    private LayoutInflater inflater;
    // 动态详情
    private Feeds feeds;
    // 所有评论
    private ArrayList<CommentInfo> comments;

    /**
     * When this is 4, names are shown as the plain nickname instead of the full name.
     */
    private int sourceType;
    /**
     * Resolved once in the constructor and used as the colour of the reply-target span.
     */
    private int linkColor = 0;
    //删除评论的弹框
    private CommonAlertDialog alertDialog;
    /**
     * Stays null until setReplyListener is called, and row clicks send nothing while it is null.
     */
    private OnReplyClickListener replyListener = null;

    public interface OnReplyClickListener {
        void onReplyClick(String cguid, long toUid, String toUserName, int position, int pageY);
    }

    /**
     * Kept in the row's tag, and position is rewritten on every bind so the shared listeners find
     * the comment now shown in a recycled row.
     */
    static class CommentViewHolder {
        ImageView avatar;
        TextView nicknameView;
        TextView timeView;
        CommentTextView contentView;
        int position;
    }

    public FeedsDetailAdapter(Context c, int sourceType) {
        context = c;
        inflater = LayoutInflater.from(context);
        this.sourceType = sourceType;
        linkColor = context.getResources().getColor(R.color.menu_main);
    }

    /**
     * A null feed is ignored and the earlier data stays. This is the only place the comments list
     * is created, so it must get a non-null feed before addComment, setComments or any click
     * reaches the list.
     */
    public void setFeeds(Feeds feeds) {
        if (feeds != null) {
            this.feeds = feeds;
            comments = new ArrayList<CommentInfo>();
            // The replies are copied rather than referenced, and unlike setComments they are not
            // filtered by flag.
            if (feeds.reply != null) {
                comments.addAll(feeds.reply);
            }
            notifyDataSetChanged();
        }
    }

    public void addComment(CommentInfo comment) {
        comments.add(comment);
        notifyDataSetChanged();
    }

    /**
     * The list is cleared first, so null or empty input leaves no comments. Entries flagged
     * COMMENT_DELETEED are dropped, so three inputs with one deleted leave two rows.
     */
    public void setComments(ArrayList<CommentInfo> comments) {
        this.comments.clear();
        if (comments != null && !comments.isEmpty()) {
            for (CommentInfo comment : comments) {
                if (comment.flag != CommentInfo.COMMENT_DELETEED) {
                    this.comments.add(comment);
                }
            }
        }
        notifyDataSetChanged();
    }

    //打赏
    public void addGift(GiftRecvDetail gift) {
        // A gift whose guid is empty is ignored. A valid one goes to index 0 so the newest shows
        // first, and countByGift is reset to null.
        if (gift != null && !TextUtils.isEmpty(gift.guid)) {
            if (this.feeds.giftdata == null) {
                this.feeds.giftdata = new ArrayList<>();
            }
            this.feeds.giftdata.add(0, gift);
            this.feeds.countByGift = null;
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        // Without a feed there is a single header row as a placeholder. With a feed and 3 comments
        // there are 4 rows.
        return feeds == null ? 1 : (comments.size() + 1);// 无动态详情,只显示一个无状态
    }

    @Override
    public Object getItem(int position) {
        // Position 0 maps to the feed and positions 1 to size map to comments[position - 1]. With
        // 2 comments, position 3 returns null.
        Object item = null;
        if (position == 0) {
            item = feeds;
        } else if (comments != null && position >= 0 && (position <= comments.size())) {
            item = comments.get(position - 1);
        }
        return item;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        return position == 0 ? TYPE_HEADER : TYPE_COMMENT;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    public void setReplyListener(OnReplyClickListener listener) {
        replyListener = listener;
    }

    /**
     * A view is inflated when convertView or the binder is missing, and otherwise the binder is
     * reused. initViews runs on every call, and bind only runs once a feed exists, so the
     * placeholder header still renders.
     */
    public View bindHeaderView(View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null || headerView == null) {
            view = inflater.inflate(R.layout.item_feeds_detail, parent, false);
            headerView = new FeedsItemBinder(context, view, new FeedsItemClickHandler(context, false));
            headerView.enableSingleColumn();
        }

        headerView.initViews(view);
        if (feeds != null) {
            headerView.bind(feeds, "", "");
        }
        return view;
    }

    public View bindCommentView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        CommentViewHolder holder = null;
        if (view == null) {
            view = inflater.inflate(R.layout.item_feeds_detail_comment, parent, false);
            holder = new CommentViewHolder();
            holder.avatar = (ImageView) view.findViewById(R.id.user_logo);
            holder.nicknameView = (TextView) view.findViewById(R.id.replyer);
            holder.timeView = (TextView) view.findViewById(R.id.comment_time);
            holder.contentView = (CommentTextView) view.findViewById(R.id.comment);
            view.setTag(holder);
        } else {
            holder = (CommentViewHolder) view.getTag();
        }
        // Subtracting 1 skips the header row at position 0.
        CommentInfo comment = comments.get(position - 1);

        holder.position = position;

        holder.timeView.setText(TimeUtil.formatTime(context, comment.dateline));
        String fullGxName = sourceType == 4 ? comment.nickname : comment.getFullGxName();
        holder.nicknameView.setText(fullGxName);
        bindCommentContent(comment, holder.contentView);

        // The whole row goes to this adapter, and onClick and onLongClick find the comment through
        // the holder in its tag.
        view.setOnClickListener(this);
        view.setOnLongClickListener(this);

        // 加载用户头像
        ImageLoader.getInstance().displayImage(comment.fbztx, holder.avatar, ImageOptions.avatar);
        // The uid is stored as a long, which onClick casts back when opening the profile.
        holder.avatar.setTag(comment.uid);
        holder.avatar.setOnClickListener(this);

        holder.nicknameView.setTag(comment.uid);
        holder.nicknameView.setOnClickListener(this);

        return view;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = null;
        switch (getItemViewType(position)) {
            case TYPE_HEADER:
                view = bindHeaderView(convertView, parent);
                break;
            case TYPE_COMMENT:
                view = bindCommentView(position, convertView, parent);
                break;
        }
        return view;
    }

    /**
     * Casts the clicked view's tag to a long uid. bindCommentContent sets the content view's tag
     * to the replied-to user's reuid.
     */
    private CommentTextView.ClickSpan userClickListener = new CommentTextView.ClickSpan() {
        @Override
        public void onClick(View view) {
            long uid = (long) view.getTag();
            ShowPersonalInfoActivity.start(context, uid, feeds.baobaouid);
        }
    };

    /**
     * A reply becomes "回复 name: content" with a clickable name and colon. A plain comment is just
     * a space followed by the content.
     */
    private void bindCommentContent(CommentInfo comment, CommentTextView t) {
        t.setTag(comment.reuid);
        t.setLinkTextColor(linkColor);
        SpannableStringBuilder b = new SpannableStringBuilder();

        if (comment.isreplay != 0) {
            b.append("回复").append(SPACE);
            int sp = b.length();
            // regxname is used when present, otherwise renickname. With sourceType 4, renickname
            // is always used.
            String fullName = TextUtils.isEmpty(comment.regxname) ? comment.renickname : comment.regxname;
            b.append(sourceType == 4 ? comment.renickname : fullName).append(COLON);
            // The span covers the name and colon only. The exclusive bounds keep the appended
            // content from joining it.
            b.setSpan(userClickListener, sp, b.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        String content = comment.content;
        b.append(SPACE).append(content);

        t.setText(b, BufferType.SPANNABLE);
    }

    public void setItemSelected(View view, boolean pressed) {

    }

    @Override
    public void onClick(View view) {
        // Avatar and nickname clicks open the tagged user's profile, and only the R.id.root id
        // triggers the reply callback.
        int resId = view.getId();
        if (resId == R.id.user_logo || resId == R.id.replyer) {
            long uid = (long) view.getTag();
            ShowPersonalInfoActivity.start(context, uid, feeds.baobaouid);
        }

        if (resId == R.id.root && replyListener != null) {
            CommentViewHolder holder = (CommentViewHolder) view.getTag();
            int position = holder.position;
            CommentInfo comment = comments.get(position - 1);

            // The pageY argument receives the row's height, along with the comment's cguid, author
            // uid, full name and list position.
            replyListener.onReplyClick(comment.cguid, comment.uid, comment.getFullGxName(), position, view.getHeight());
        }

    }

    @Override
    public boolean onLongClick(View view) {
        // Returns true in every case, so the long press is consumed even when deletion isn't
        // offered.
        CommentViewHolder holder = (CommentViewHolder) view.getTag();
        int position = holder.position;
        final CommentInfo comment = comments.get(position - 1);
        // CommentApi.canViewFeeds decides from the feed and the comment author's uid whether the
        // delete dialog appears.
        boolean canFeedsview = CommentApi.canViewFeeds(feeds, comment.uid);
        if (canFeedsview) {
            // Copies the feed's dtype onto the comment before it is sent with the delete request.
            comment.dtype = feeds.dtype;
            showConfirmDialog(R.string.alter_comment_delete, new OnClickListener() {
                @Override
                public void onClick(View view) {
                    CommentApi.deleteComment(comment, new ResponseListener<Object>() {

                        @Override
                        public void onResponse(Object response, XltError error) {
                            // On success, the first entry with a matching cguid is removed by
                            // cguid rather than by the captured position, so the right entry goes
                            // even if the list changed meanwhile. On error the list is left as it
                            // is.
                            if (error == null) {
                                Iterator<CommentInfo> iterator = comments.iterator();
                                while (iterator.hasNext()) {
                                    if (comment.cguid.equals(iterator.next().cguid)) {
                                        iterator.remove();
                                        notifyDataSetChanged();
                                        break;
                                    }
                                }
                            }
                        }
                    });
                    // The dialog closes as soon as the request is sent, without waiting for the
                    // response.
                    alertDialog.dismiss();
                }
            });
        }
        return true;
    }

    /**
     * The dialog and its negative button are created once and reused. The message and positive
     * listener are replaced on every call, so each dialog acts on the comment that opened it.
     */
    private void showConfirmDialog(int resId, OnClickListener listener) {
        if (alertDialog == null) {
            alertDialog = new CommonAlertDialog(context);
            alertDialog.setTitle(R.string.alter_title_tip);
            alertDialog.setCancelable(false);
            alertDialog.setNegativeButton(context.getString(android.R.string.no), new OnClickListener() {
                @Override
                public void onClick(View view) {
                    alertDialog.dismiss();
                }
            });
        }
        alertDialog.setMessage(resId);
        alertDialog.setPositiveButton(context.getString(android.R.string.yes), listener);
        alertDialog.show();
    }
}
