/*
 * Keeps an in-memory, newest-first list of feed posts and renders each one as a row with an author
 * header, text, a first tag, one media preview and action counters. Server pages enter through
 * replaceFeeds, prependFeeds and appendFeeds, which also move the date and guid bounds kept in
 * public fields, while insertFeed, upsertFeed and the update and remove methods patch single
 * entries by guid, local id or date. getView reuses a ViewHolder per row view and stores the row
 * position on each clickable child, so the shared onClick can map a tap back to its feed. Each
 * mutating method calls notifyDataSetChanged itself, so callers only need to change data through
 * these methods.
 */
package com.bellarix.UI.ui.feeds.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.seldevan.base.server.task.TaskBase;
import com.seldevan.base.util.ToastHelper;
import com.seldevan.base.server.task.TaskManager;
import com.seldevan.base.util.ImageOptions;
import com.seldevan.base.util.TimeUtil;
import com.bellarix.UI.server.FeedsRepository;
import com.bellarix.UI.server.FeedsService;
import com.bellarix.UI.server.task.FeedsTask;
import com.bellarix.UI.server.bean.feeds.Feeds;
import com.bellarix.UI.server.bean.feeds.MediaBean;
import com.bellarix.UI.server.bean.feeds.PraiseData;
import com.bellarix.UI.server.bean.feeds.RspListFeeds;
import com.bellarix.UI.server.bean.gift.GiftRecvDetail;
import com.bellarix.UI.ui.feeds.FeedsDetailActivity;
import com.bellarix.UI.ui.feeds.FeedsPostActivity;
import com.bellarix.UI.ui.feeds.SocialActivity;
import com.bellarix.UI.ui.feeds.image.ImageDetailViewerActivity;
import com.bellarix.UI.ui.gift.GiftShopActivity;
import com.bellarix.UI.ui.user.BrowserListActivity;
import com.bellarix.UI.ui.widget.dialog.CommonAlertDialog;
import com.bellarix.UI.video.VideoPlayerActivity;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.bellarix.UI.R;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * The adapter is itself the click listener for every row and button, so onClick must tell callers
 * apart by view id and read the row index from the view tag.
 */
public class FeedsListAdapter extends BaseAdapter implements OnClickListener {
    /**
     * 存储数据的列表
     */
    private ArrayList<Feeds> feedsList = new ArrayList<Feeds>();
    /**
     * 是否还有更多的Feeds数据
     */
    public boolean hasMore = true;
    /**
     * 最小的Feeds日期
     */
    public long minDateline;
    /**
     * 最大的Feeds日期
     */
    public long maxDateline;
    /**
     * 最小的Feeds ID。
     */
    public String minGuid;
    /**
     * 最大的Feeds ID。
     */
    public String maxGuid;
    /**
     * Only reset touches this value, setting it to an empty string.
     */
    public String pendingGuid;
    /**
     * 缓存起始时间
     */
    public long cacheDateline;
    /**
     * Used for inflating rows, reading resources and strings, and as the context for every
     * activity started from a click.
     */
    private Context context;
    /**
     * Created once from the context in the constructor, then reused for every row inflated by
     * getView.
     */
    private LayoutInflater inflater;
    /**
     * 对话框
     */
    private CommonAlertDialog confirmDialog;

    /**
     * Static, so it is shared by every instance and each new adapter overwrites it with its own
     * measurement; it sizes both the square preview and the requested thumbnail.
     */
    private static int imageSize = 0;

    public FeedsListAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(this.context);

        // Twice the main margin is taken from the screen width, e.g. a 1080 px screen with a 16 px
        // margin gives 1080 - 32 = 1048 px.
        int padding = this.context.getResources().getDimensionPixelSize(R.dimen.margin_main) * 2;
        imageSize = this.context.getResources().getDisplayMetrics().widthPixels - padding;
    }

    /**
     * 重置
     */
    public void reset() {
        // Clearing only the fields and the list does not redraw; callers such as replaceFeeds call
        // notifyDataSetChanged once the new data is in.
        feedsList.clear();
        maxGuid = "";
        minGuid = "";
        pendingGuid = "";
        hasMore = true;

        // All three date bounds go back to 0, so until a page sets them again insertFeed only
        // accepts feeds whose dateline is exactly 0.
        cacheDateline = 0;
        maxDateline = 0;
        minDateline = 0;

    }

    /**
     * 根据guid删除对应的列表项。
     */
    public void removeByGuid(String guid) {
        // An empty or null guid is ignored, so placeholders that have no guid yet cannot be
        // removed this way.
        if (TextUtils.isEmpty(guid)) {
            return;
        }

        Feeds feeds;
        // Only the first match is removed; the break also stops the loop right after
        // iterator.remove, so the list is not changed while still being walked.
        for (Iterator<Feeds> iterator = feedsList.iterator(); iterator.hasNext(); ) {
            feeds = iterator.next();
            if (feeds.guid.equals(guid)) {
                iterator.remove();
                notifyDataSetChanged();

                break;
            }
        }
    }

    /**
     * 更新礼物数量。
     */
    public void updateGiftCount(GiftRecvDetail data) {
        // A null detail or one without a guid leaves the list untouched and skips the redraw.
        if (data == null || TextUtils.isEmpty(data.guid)) {
            return;
        }

        Feeds feeds;
        for (Iterator<Feeds> iterator = feedsList.iterator(); iterator.hasNext(); ) {
            feeds = iterator.next();
            if (data.guid.equals(feeds.guid)) {
                // The received count is added to the stored total instead of replacing it, e.g. 3
                // stored plus 2 received shows 5.
                feeds.giftcount += data.giftcount.intValue();
                notifyDataSetChanged();

                break;
            }
        }
    }

    /**
     * 更新计数
     */
    public void updateCounts(String guid, int likeDelta, int commentDelta, int browseDelta) {
        // Deltas may be negative; each counter is clamped at 0 afterwards, e.g. likecount 1 with
        // likeDelta -2 becomes 0, not -1.
        if (TextUtils.isEmpty(guid)) {
            return;
        }

        Feeds feeds;
        for (Iterator<Feeds> iterator = feedsList.iterator(); iterator.hasNext(); ) {
            feeds = iterator.next();
            if (guid.equals(feeds.guid)) {
                feeds.likecount += likeDelta;
                if (feeds.likecount < 0) {
                    feeds.likecount = 0;
                }

                feeds.commentcount += commentDelta;
                if (feeds.commentcount < 0) {
                    feeds.commentcount = 0;
                }

                feeds.browsecount += browseDelta;
                if (feeds.browsecount < 0) {
                    feeds.browsecount = 0;
                }

                notifyDataSetChanged();

                break;
            }
        }
    }

    /**
     * 插入一条信息。
     */
    public void insertFeed(Feeds feeds) {
        // Feeds dated outside the loaded window between minDateline and maxDateline are dropped,
        // so a post older than the last loaded page never shows up in the middle of the list.
        long dateline = feeds.dateline;
        if (dateline < minDateline || dateline > maxDateline) {
            return;
        }

        Feeds f;
        int index = 0;
        boolean needRemove = false;
        // Walks the list, which is kept in descending date order, until it reaches the first older
        // item or an entry with the same guid. Example: datelines 300, 200, 100 and a new dateline
        // 250 stop at index 1, so the feed lands between 300 and 200.
        for (Iterator<Feeds> iterator = feedsList.iterator(); iterator.hasNext(); ) {
            f = iterator.next();

            if (f.dateline < dateline || f.guid.equals(feeds.guid)) {
                if (f.guid.equals(feeds.guid)) {
                    needRemove = true;
                }

                break;
            }

            ++index;
        }

        // A matching guid is replaced in place at the found index, so the same feed never appears
        // twice.
        if (needRemove) {
            feedsList.remove(index);
        }

        // If no older item and no match were found, index equals the list size and the feed goes
        // at the end.
        feedsList.add(index, feeds);
        notifyDataSetChanged();
    }

    /**
     * 添加或者更新一条信息(发布中的信息使用)。
     */
    public int upsertFeed(Feeds feeds) {
        // Returns the row index that was updated, removed or inserted, 0 when the feed is put at
        // the head, and -1 when a cancelled feed was not in the list.
        int count = feedsList.size();
        if (feeds.taskStatus == TaskBase.STATUS_DONE) {
            // A finished task is marked with from 5; appendFeeds later drops such entries from the
            // tail before adding a server page.
            feeds.from = 5;
        }
        // Matching uses the local id first, then the guid when the incoming feed has one, so a
        // task row keeps its place after the server gives it a guid.
        for (int i = 0; i < count; ++i) {
            //已经在列表中了就更新
            if (feedsList.get(i).localid == feeds.localid
                    || !TextUtils.isEmpty(feeds.guid) && feeds.guid.equals(feedsList.get(i).guid)) {
                // A cancelled task is removed instead of being updated, but its former index is
                // still returned.
                if (feeds.taskStatus == TaskBase.STATUS_CANCELLED) {
                    feedsList.remove(i);
                } else {
                    feedsList.set(i, feeds);
                }

                notifyDataSetChanged();
                return i;
            }

            // A new entry without a guid is placed before the first older item, keeping the list
            // in descending date order, as long as it is not cancelled.
            if (TextUtils.isEmpty(feeds.guid) && feedsList.get(i).dateline < feeds.dateline &&
                    feeds.taskStatus != TaskBase.STATUS_CANCELLED) {

                feedsList.add(i, feeds);
                notifyDataSetChanged();

                return i;
            }
        }

        // With no match and no older item, a live feed goes to the head of the list; a cancelled
        // one is not added at all.
        if (feeds.taskStatus != TaskBase.STATUS_CANCELLED) {
            feedsList.add(0, feeds);
            notifyDataSetChanged();
            count = 0;
        } else {
            count = -1;
        }

        return count;
    }

    /**
     * 追加在列表头部
     */
    public void prependFeeds(RspListFeeds data) {
        // An empty or missing page changes nothing, including the max bounds.
        if (data.dynaarr == null || data.dynaarr.size() <= 0) {
            return;
        }

        // The first item of the page is taken as the newest, so the page must already be sorted
        // newest first for maxDateline and maxGuid to be right.
        Feeds feeds = data.dynaarr.get(0);
        //最大日期
        maxDateline = feeds.dateline;
        maxGuid = feeds.guid;
        //添加到头部
        feedsList.addAll(0, data.dynaarr);

        notifyDataSetChanged();
    }

    /**
     * 追加在列表尾部
     */
    public void appendFeeds(RspListFeeds data) {
        if (data.dynaarr != null && data.dynaarr.size() > 0) {
            // Before a new page is attached, trailing rows marked from 5 are stripped from the
            // end, stopping at the first row with another value, so those rows do not sit between
            // older server pages.
            for (int i = feedsList.size() - 1; i >= 0; i--) {
                if (feedsList.get(i).from == 5) {
                    feedsList.remove(i);
                } else {
                    break;
                }
            }
            feedsList.addAll(data.dynaarr);

            // The last item of the page becomes the new lower bound that the next page request can
            // continue from.
            Feeds feeds = data.dynaarr.get(data.dynaarr.size() - 1);
            minDateline = feeds.dateline;
            minGuid = feeds.guid;

            // cacheDateline only moves downwards, so it keeps the oldest date seen across pages.
            if (minDateline < cacheDateline) {
                cacheDateline = minDateline;
            }
            // A last item with dateline 0 is taken as the end of the data, and hasMore turns
            // false.
            if (minDateline == 0) {
                hasMore = false;
            }

            notifyDataSetChanged();

            return;
        }

        // Cached rows are only appended when the page has no live items; the min and max bounds
        // stay as they were and cacheDateline becomes the date of the last cached row.
        if (data.cache != null && data.cache.size() > 0) {
            feedsList.addAll(data.cache);
            cacheDateline = data.cache.get(data.cache.size() - 1).dateline;

            notifyDataSetChanged();
        }
    }

    /**
     * 替换所有列表项
     */
    public void replaceFeeds(RspListFeeds data) {
        // Everything is cleared first, so a page that holds neither cache nor live items leaves an
        // empty list and notifies with it.
        reset();

        // Cache takes priority over live items; on that path only cacheDateline is set and the min
        // and max bounds stay at 0 from reset.
        if (data.cache != null && data.cache.size() > 0) {
            feedsList.addAll(data.cache);
            cacheDateline = data.cache.get(data.cache.size() - 1).dateline;
        } else if (data.dynaarr != null && data.dynaarr.size() > 0) {
            // On the live path the last item gives the lower bounds and the first item the upper
            // bounds, and cacheDateline starts at the lower date.
            Feeds feeds = data.dynaarr.get(data.dynaarr.size() - 1);

            minDateline = feeds.dateline;
            minGuid = feeds.guid;
            cacheDateline = minDateline;

            feeds = data.dynaarr.get(0);
            maxDateline = feeds.dateline;
            maxGuid = feeds.guid;

            feedsList.addAll(data.dynaarr);
            if (minDateline == 0) {
                hasMore = false;
            }
        }
        notifyDataSetChanged();
    }

    /**
     * 返回列表项目数
     */
    public int size() {
        return feedsList.size();
    }

    @Override
    public int getCount() {
        return feedsList.size();
    }

    public Feeds getFeed(int position) {
        // Out-of-range positions give null instead of throwing, which getView and onClick both
        // rely on.
        return position >= 0 && position < getCount() ? feedsList.get(position) : null;
    }

    @Override
    public Object getItem(int position) {
        return getFeed(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the item id, so ids change whenever rows are inserted or removed
        // above.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Views are inflated and looked up once per new row view; recycled views take their holder
        // back from the tag.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_feeds_plaza, parent, false);

            holder = new ViewHolder();
            holder.logo = (ImageView) convertView.findViewById(R.id.user_logo);
            holder.userName = (TextView) convertView.findViewById(R.id.user_name);
            holder.level = (TextView) convertView.findViewById(R.id.level);
            holder.publishTime = (TextView) convertView.findViewById(R.id.publish_time);
            holder.sendFailedView = (TextView) convertView.findViewById(R.id.feeds_send_failed_view);
            holder.sendProgress = convertView.findViewById(R.id.feeds_send_progressbar);
            holder.firstTag = (TextView) convertView.findViewById(R.id.first_tag);
            holder.contentText = (TextView) convertView.findViewById(R.id.feeds_text_content);
            holder.contentImage = (ImageView) convertView.findViewById(R.id.feeds_image_content);
            holder.frameImage = convertView.findViewById(R.id.frame_image);
            holder.videoPlayer = convertView.findViewById(R.id.iv_video_player);
            holder.tagHolder = convertView.findViewById(R.id.feeds_tag_holder);
            holder.editButton = convertView.findViewById(R.id.feeds_edit);
            holder.deleteButton = convertView.findViewById(R.id.feeds_delete);
            holder.giftButton = convertView.findViewById(R.id.feeds_gift);
            holder.viewButton = convertView.findViewById(R.id.feeds_view);
            holder.giftCountView = (TextView) convertView.findViewById(R.id.feeds_gift_num);
            holder.viewCountView = (TextView) convertView.findViewById(R.id.feeds_view_num);
            holder.commentCountView = (TextView) convertView.findViewById(R.id.feeds_comment_num);
            holder.commentButton = convertView.findViewById(R.id.feeds_comment);
            holder.forwardButton = convertView.findViewById(R.id.feeds_forward_num);
            holder.likeButton = convertView.findViewById(R.id.feeds_like);
            holder.likeCountView = (TextView) convertView.findViewById(R.id.feeds_like_num);
            holder.likeLogo = (ImageView) convertView.findViewById(R.id.feeds_like_logo);

            // The preview is made square at imageSize and its max size is capped to match, which
            // keeps row heights stable before the image loads.
            ViewGroup.LayoutParams params = holder.contentImage.getLayoutParams();
            params.width = imageSize;
            params.height = params.width;
            holder.contentImage.setLayoutParams(params);

            holder.contentImage.setMaxWidth(params.width);
            holder.contentImage.setMaxHeight(params.height);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Click tags are bound on every call, recycled or not, because a reused view may now show
        // another position.
        bindClickTags(convertView, position);

        Feeds feeds = getFeed(position);
        // A null feed leaves the recycled view showing its previous content.
        if (feeds != null) {
            bindHeader(feeds, holder);
            bindContent(feeds, holder);
            bindActions(feeds, holder);
        }

        return convertView;
    }

    /**
     * 绑定点击跟踪的参数。
     */
    private void bindClickTags(View root, int position) {
        // The root keeps the ViewHolder as its tag, so its position is read from holder.position,
        // while each child button gets the bare Integer position as its own tag.
        ViewHolder holder = (ViewHolder) root.getTag();
        if (holder != null) {
            holder.position = position;

            root.setOnClickListener(this);

            if (holder.sendFailedView != null) {
                holder.sendFailedView.setTag(position);
                holder.sendFailedView.setOnClickListener(this);
            }
            if (holder.likeButton != null) {
                holder.likeButton.setTag(position);
                holder.likeButton.setOnClickListener(this);
            }
            if (holder.forwardButton != null) {
                holder.forwardButton.setTag(position);
                holder.forwardButton.setOnClickListener(this);
            }
            if (holder.editButton != null) {
                holder.editButton.setTag(position);
                holder.editButton.setOnClickListener(this);
            }
            if (holder.deleteButton != null) {
                holder.deleteButton.setTag(position);
                holder.deleteButton.setOnClickListener(this);
            }
            if (holder.giftButton != null) {
                holder.giftButton.setTag(position);
                holder.giftButton.setOnClickListener(this);
            }
            if (holder.viewButton != null) {
                holder.viewButton.setTag(position);
                holder.viewButton.setOnClickListener(this);
            }
            if (holder.commentButton != null) {
                holder.commentButton.setTag(position);
                holder.commentButton.setOnClickListener(this);
            }
            if (holder.frameImage != null) {
                holder.frameImage.setTag(position);
                holder.frameImage.setOnClickListener(this);
            }
        }
    }

    /**
     * 绑定标题栏
     */
    private void bindHeader(Feeds feeds, ViewHolder holder) {
        // An ispajs value of 1 shows the fixed logo and name and hides both send indicators,
        // ignoring the author fields of the feed.
        if (feeds.ispajs == 1) {
            holder.logo.setImageResource(R.drawable.bb_defaullt_logo);
            holder.userName.setText(R.string.main_system_user_name);

            holder.publishTime.setVisibility(View.VISIBLE);
            holder.sendFailedView.setVisibility(View.GONE);
            holder.sendProgress.setVisibility(View.GONE);
        } else {
            ImageLoader.getInstance().displayImage(feeds.fbztx, holder.logo, ImageOptions.avatar);
            holder.userName.setText(feeds.crenickname);
            //正在发布的状态
            if (feeds.from == 4) {
                holder.level.setVisibility(View.GONE);
                holder.publishTime.setVisibility(View.GONE);
                if (feeds.taskStatus == TaskBase.STATUS_FAILED || feeds.taskStatus == TaskBase.STATUS_CANCELLED) {
                    holder.sendFailedView.setVisibility(View.VISIBLE);
                    holder.sendProgress.setVisibility(View.GONE);
                    holder.sendFailedView.setText("");
                } else if (feeds.taskStatus == TaskBase.STATUS_PENDING || feeds.taskStatus == TaskBase.STATUS_NEW) {
                    holder.sendFailedView.setVisibility(View.GONE);
                    holder.sendProgress.setVisibility(View.VISIBLE);
                }
            } else {
                holder.level.setVisibility(View.VISIBLE);
                // The level is formatted with String.format and the default locale, e.g. crelevel
                // 7 shows LV7.
                holder.level.setText(String.format("LV%d", feeds.crelevel));

                holder.publishTime.setVisibility(View.VISIBLE);
                holder.publishTime.setText(context.getString(
                        R.string.feeds_post_at,
                        TimeUtil.formatTime(context, feeds.dateline)));
                holder.sendFailedView.setVisibility(View.GONE);
                holder.sendProgress.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 绑定内容
     */
    private void bindContent(Feeds feeds, ViewHolder holder) {
        //内容
        String content = feeds.content;
        // Empty or null text hides the view entirely, so no blank gap is left in the row.
        if (TextUtils.isEmpty(content)) {
            holder.contentText.setVisibility(View.GONE);
        } else {
            holder.contentText.setVisibility(View.VISIBLE);
            holder.contentText.setText(content);
        }
        //标签（第一个）
        if (TextUtils.isEmpty(feeds.dynatag)) {
            holder.firstTag.setVisibility(View.GONE);
        } else {
            holder.firstTag.setVisibility(View.VISIBLE);
            holder.firstTag.setText(feeds.dynatag);
        }
        //展示框
        ArrayList<MediaBean> imgAndVideoInfo = feeds.attachinfo;
        // Only the first attachment is previewed; the play icon shows when its media type is 1,
        // and the URL is requested at the square imageSize.
        if (imgAndVideoInfo != null && imgAndVideoInfo.size() > 0) {
            holder.frameImage.setVisibility(View.VISIBLE);
            MediaBean temp = imgAndVideoInfo.get(0);
            //显示播放按钮
            holder.videoPlayer.setVisibility(temp.getMediaType() == 1 ? View.VISIBLE
                    : View.GONE);
            ImageLoader.getInstance().displayImage(temp.genUrl(imageSize, imageSize), holder.contentImage,
                    ImageOptions.defaultOptions);
        } else {
            holder.frameImage.setVisibility(View.GONE);
        }
    }

    /**
     * 绑定操作按钮
     */
    private void bindActions(Feeds feeds, ViewHolder holder) {
        //是否需要标签
        if (FeedsService.canAccess(feeds.dtype, feeds.creuid, feeds.classuid, feeds.schoolid)) {
            holder.tagHolder.setVisibility(View.GONE);
            holder.editButton.setVisibility(View.VISIBLE);
            holder.deleteButton.setVisibility(View.VISIBLE);
        } else {
            holder.tagHolder.setVisibility(View.VISIBLE);
            holder.editButton.setVisibility(View.GONE);
            holder.deleteButton.setVisibility(View.GONE);
        }
        //礼物数量
        if (feeds.giftcount > 0) {
            holder.giftCountView.setText(context.getResources().getString(R.string.feeds_list_gift_count, feeds
                    .giftcount));
        } else {
            holder.giftCountView.setText(R.string.feeds_list_gift);
        }
        //点赞数量
        if (feeds.likecount > 0) {
            holder.likeCountView.setText(context.getResources().getString(R.string.feeds_list_like_count, feeds
                    .likecount));
        } else {
            holder.likeCountView.setText(R.string.feeds_list_like);
        }
        //点赞不同状态图

        if (feeds.islike == 0) {
            holder.likeLogo.setImageResource(R.drawable.feeds_unlike);
        } else {
            holder.likeLogo.setImageResource(R.drawable.feeds_like);
        }

        //评论数量
        if (feeds.commentcount > 0) {
            holder.commentCountView.setText(context.getResources().getString(R.string.feeds_list_comment_count,
                    feeds.commentcount));
        } else {
            holder.commentCountView.setText(R.string.feeds_list_comment);
        }
        //浏览
        if (feeds.browsecount > 0) {
            holder.viewCountView.setText(context.getResources().getString(R.string.feeds_list_view_count,
                    feeds.browsecount));
        } else {
            holder.viewCountView.setText(R.string.feeds_list_view);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The root tag is the ViewHolder while every other clickable view carries an Integer, so
        // the cast depends on the view id.
        int i = id == R.id.root ? ((ViewHolder) v.getTag()).position : (Integer) v.getTag();

        final Feeds feeds = getFeed(i);
        if (feeds == null) {
            return;
        }

        // from is read once into a final local so the delete dialog callback, which runs later,
        // sees the value from the moment of the click.
        final int from = feeds.from;
        if (id == R.id.root || id == R.id.feeds_comment) {
            // A row still being sent is opened by its local task id, since it may not have a guid
            // yet.
            if (from == 4) {
                FeedsDetailActivity.startTaskDetail(context, feeds.localid);
            } else {
                FeedsDetailActivity.startFeedsDetail(context, feeds.guid, feeds.dtype, feeds.browsecount);
            }
        } else if (id == R.id.feeds_view) {
            BrowserListActivity.start(context, feeds.guid, feeds.dtype);
        } else if (id == R.id.feeds_edit) {
            if (from == 4) {
                ToastHelper.makeText(context, R.string.feeds_ban_uploading).show();
            } else {
                FeedsPostActivity.startForEdit(context, feeds.guid, feeds.dtype);
            }
        } else if (id == R.id.feeds_delete) {
            // The fields are copied into finals because the confirm listener runs only after the
            // user accepts the dialog.
            final long localId = feeds.localid;
            final String guid = feeds.guid;
            final int dtype = feeds.dtype;

            showConfirmDialog(
                    R.string.alter_post_delete,
                    new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (from == 4) {
                                // For a row still being sent, the matching local task, if it still
                                // exists, is finished with code 4 instead of a server delete.
                                FeedsTask task = (FeedsTask) TaskManager.findTask(localId);
                                if (task != null) {
                                    task.finish(4, "");
                                }
                            } else {
                                FeedsService.deleteFeeds(guid, dtype, null);
                            }
                            confirmDialog.dismiss();
                        }
                    });
        } else if (id == R.id.feeds_gift) {
            if (from != 4) {
                GiftShopActivity.start(context, feeds.guid, feeds.dtype);
            }
        } else if (id == R.id.feeds_send_failed_view) {
            // Tapping the retry view hands the feed back to FeedsService.saveToQueue.
            FeedsService.saveToQueue(feeds);
        } else if (id == R.id.feeds_forward_num) {
            SocialActivity.start(context, feeds, 5);//转发
        } else if (id == R.id.feeds_like) {
            PraiseData data = new PraiseData();
            data.id = 0;
            data.guid = feeds.guid;

            // The like is toggled locally at once, both the flag and the count, and the change is
            // posted as a praise event; the row is redrawn without waiting for any reply.
            if (feeds.islike == 0) {
                data.action = "add";
                feeds.likecount++;
                feeds.islike = 1;
            } else {
                data.action = "cancel";
                feeds.likecount--;
                feeds.islike = 0;
            }

            FeedsRepository.postPraiseEvent(data);
            notifyDataSetChanged();
        } else if (id == R.id.frame_image) {
            ArrayList<MediaBean> mediaBeans = feeds.attachinfo;
            MediaBean videoAndImageInfo = null;
            ArrayList<String> images = new ArrayList<String>();
            if (mediaBeans != null) {
                // Image URLs are gathered in order until the first item with itype 1, which is
                // then played as a video instead; a null item ends the scan early.
                for (MediaBean tempInfo : mediaBeans) {
                    if (null == tempInfo) {
                        break;
                    }
                    if (tempInfo.itype == 1) {
                        videoAndImageInfo = tempInfo;
                        break;
                    }
                    images.add(tempInfo.genUrl());
                }
                if (videoAndImageInfo == null) {
                    if (images.size() > 0) {
                        ImageDetailViewerActivity.start(context, images, 0);
                    }
                    return;
                }
                VideoPlayerActivity.start(context, videoAndImageInfo);
            }
        }
    }

    /**
     * 显示确认对话框。
     */
    private void showConfirmDialog(int messageId, OnClickListener listener) {
        // One dialog is built lazily and then reused; the title, the cancelable flag and the
        // negative button are set only once.
        if (confirmDialog == null) {
            confirmDialog = new CommonAlertDialog(context);
            confirmDialog.setTitle(R.string.alter_title_tip);
            confirmDialog.setCancelable(false);

            confirmDialog.setNegativeButton(context.getString(android.R.string.no), new OnClickListener() {
                @Override
                public void onClick(View view) {
                    confirmDialog.dismiss();
                }
            });
        }

        confirmDialog.setMessage(messageId);
        // The positive listener is replaced on every call so the action bound to the current row
        // is the one that runs.
        confirmDialog.setPositiveButton(context.getString(android.R.string.yes), listener);
        confirmDialog.show();
    }

    /**
     * 视图持有者
     */
    public static class ViewHolder {
        /**
         * position
         */
        int position;
        /**
         * 头像
         */
        ImageView logo;
        /**
         * 用户名
         */
        TextView userName;
        /**
         * 等级
         */
        TextView level;
        /**
         * 发布时间
         */
        TextView publishTime;
        /**
         * 发送失败视图（点击重新发送视图）
         */
        TextView sendFailedView;
        /**
         * 发送进度条
         */
        View sendProgress;

        /**
         * 第一个标签
         */
        TextView firstTag;
        /**
         * 正文内容
         */
        TextView contentText;
        /**
         * 图片
         */
        ImageView contentImage;
        /**
         * 展示框
         */
        View frameImage;
        /**
         * 展示框中的播放按钮
         */
        View videoPlayer;
        /**
         * 标签设置框
         */
        View tagHolder;
        /**
         * 编辑按钮
         */
        View editButton;
        /**
         * 删除按钮
         */
        View deleteButton;
        /**
         * 礼物按钮
         */
        View giftButton;
        /**
         * 浏览按钮
         */
        View viewButton;
        /**
         * 礼物数量
         */
        TextView giftCountView;
        /**
         * 浏览数量
         */
        TextView viewCountView;
        /**
         * 评论数量
         */
        TextView commentCountView;
        /**
         * 评论按钮
         */
        View commentButton;
        /**
         * 转发按钮
         */
        View forwardButton;
        /**
         * 点赞按钮
         */
        View likeButton;
        /**
         * 点赞数量
         */
        TextView likeCountView;
        /**
         * 点赞图标
         */
        ImageView likeLogo;

    }
}
