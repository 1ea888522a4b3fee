/*
 * Keeps an ordered list of feed entries for an Android list view, along with paging cursors (top
 * and bottom graph time and guid, a cache floor time and a hasMore flag) that incoming pages
 * update. setFeeds resets the list and loads either cached entries or a server page; prependFeeds
 * adds a page above the list and appendFeeds adds one below it. The other methods find an entry by
 * guid or localid and change it in place: comments, gifts, counts, deletion, timed inserts and
 * upserts of local tasks. Every change that touches the list calls notifyDataSetChanged, so
 * getView rebinds rows through a binder kept in each row's tag.
 */
package com.bellarix.UI.ui.feeds.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.seldevan.base.server.task.TaskBase;
import com.seldevan.base.util.Logger;
import com.seldevan.base.util.SkinManager;
import com.bellarix.UI.server.bean.feeds.CommentInfo;
import com.bellarix.UI.server.bean.feeds.Feeds;
import com.bellarix.UI.server.bean.feeds.RspListFeeds;
import com.bellarix.UI.server.bean.gift.GiftRecvDetail;
import com.bellarix.UI.ui.feeds.FeedsItemClickHandler;
import com.bellarix.UI.ui.feeds.view.FeedsItemBinder;
import com.bellarix.UI.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class FeedsAdapter extends BaseAdapter {

    /**
     * Lowest graph time loaded so far from a cache or a page; appendFeeds only ever moves it down.
     */
    public long minCacheTime;
    /**
     * Graph time of the last entry of the latest page at the bottom; a value of 0 there turns
     * hasMore off.
     */
    public long bottomTime;
    /**
     * With bottomTime, bounds the window in which insertFeeds accepts new entries.
     */
    public long topTime;
    public String bottomGuid;
    public String topGuid;
    public String ownerGuid;

    public boolean hasMore = true;

    /**
     * Kept newest first by graphtime; insertFeeds and upsertTask rely on that order to find their
     * positions.
     */
    private LinkedList<Feeds> feedsList;
    private Context context;

    private LayoutInflater inflater;
    private FeedsItemClickHandler clickHandler;
    private int pageType;

    public FeedsAdapter(Context context, int pageType) {
        feedsList = new LinkedList<>();
        this.context = context;
        inflater = LayoutInflater.from(this.context);
        this.pageType = pageType;
        // A single click handler shared by every row binder that getView creates.
        clickHandler = new FeedsItemClickHandler(context, true);
    }

    /**
     * Does not call notifyDataSetChanged, so a caller that only clears must notify the view
     * itself.
     */
    public void clear() {
        feedsList.clear();
        minCacheTime = 0;
        bottomTime = 0;
        topTime = 0;
        bottomGuid = "";
        topGuid = "";
        ownerGuid = "";
        hasMore = true;
    }

    /**
     * comment.guid names the parent feed, and only the first feed with that guid is changed. A
     * non-empty cguid already present means a duplicate, which is dropped. A non-empty cguid with
     * a matching localid replaces the uploading placeholder in place: for example, a placeholder
     * with localid 7 and no cguid is swapped for the server comment with cguid "c1" and localid 7.
     * Anything else goes to the tail.
     */
    public void addComment(CommentInfo comment) {
        if (null == comment || TextUtils.isEmpty(comment.guid)) {
            return;
        }

        for (Feeds feeds : feedsList) {
            if (comment.guid.equals(feeds.guid)) {
                //found the feeds, add this comment
                if (null == feeds.reply) {
                    feeds.reply = new ArrayList<CommentInfo>();
                }

                List<CommentInfo> list = feeds.reply;
                int count = list.size();
                CommentInfo item;
                for (int i = 0; i < count; i++) {
                    item = list.get(i);
                    //this comment exists
                    if (!TextUtils.isEmpty(comment.cguid) && comment.cguid.equals(item.cguid)) {
                        Logger.d("equals " + item.cguid + "," + comment.content);
                        return;
                    }
                    //replace the comment whose status is uploading
                    if (!TextUtils.isEmpty(comment.cguid) && comment.localid == item.localid) {
                        list.set(i, comment);
                        notifyDataSetChanged();
                        return;
                    }
                }

                //this comment not exists, add to tail
                list.add(comment);
                notifyDataSetChanged();
                return;
            }
        }
    }

    /**
     * Flags the comment with COMMENT_DELETEED rather than removing it, so the reply list keeps its
     * size.
     */
    public void markCommentDeleted(String guid, String commentGuid) {
        if (TextUtils.isEmpty(commentGuid) || TextUtils.isEmpty(guid)) {
            return;
        }

        for (Feeds feeds : feedsList) {
            if (feeds.guid.equals(guid)) {
                for (CommentInfo comment : feeds.reply) {
                    if (commentGuid.equals(comment.cguid)) {
                        comment.flag = CommentInfo.COMMENT_DELETEED;
                        notifyDataSetChanged();
                        return;
                    }
                }
            }
        }
    }

    /**
     * Arguments are deltas, and each total is clamped at zero; for example, likecount 1 with
     * likeCount -3 gives -2, which becomes 0.
     */
    public void updateCounts(String guid, int likeCount, int commentCount, int browseCount) {
        if (TextUtils.isEmpty(guid)) {
            return;
        }

        for (Feeds feeds : feedsList) {
            if (guid.equals(feeds.guid)) {
                feeds.likecount += likeCount;
                if (feeds.likecount < 0)
                    feeds.likecount = 0;
                feeds.commentcount += commentCount;
                if (feeds.commentcount < 0)
                    feeds.commentcount = 0;
                feeds.browsecount += browseCount;
                if (feeds.browsecount < 0)
                    feeds.browsecount = 0;
                notifyDataSetChanged();
                break;
            }
        }
    }

    public void addGift(GiftRecvDetail detail) {
        if (null == detail || TextUtils.isEmpty(detail.guid)) {
            return;
        }

        for (Feeds feeds : feedsList) {
            if (detail.guid.equals(feeds.guid)) {
                if (null == feeds.giftdata) {
                    feeds.giftdata = new ArrayList<>();
                }

                // The newest gift goes to the front of giftdata, and countByGift is reset to null
                // alongside it.
                feeds.giftdata.add(0, detail);
                feeds.countByGift = null;

                notifyDataSetChanged();
                return;
            }
        }
    }

    /**
     * Removes only the first entry with this guid.
     */
    public void removeFeeds(String feedsGuid) {
        if (TextUtils.isEmpty(feedsGuid)) {
            return;
        }

        Iterator<Feeds> iterator = feedsList.iterator();
        while (iterator.hasNext()) {
            Feeds feeds = iterator.next();
            if (feeds.guid.equals(feedsGuid)) {
                iterator.remove();
                notifyDataSetChanged();
                return;
            }
        }
    }

    /**
     * Entries outside [bottomTime, topTime] are ignored, so after clear only graphtime 0 passes.
     * The scan stops at an entry with the same time and guid, or at the first older entry. That
     * older entry is replaced if it shares the guid; otherwise the new entry goes before it. For
     * example, with times [30, 20, 10] a new time of 25 lands at index 1, and if nothing is older
     * it is appended.
     */
    public void insertFeeds(Feeds newOne) {
        long graphTime = newOne.graphtime;
        if (graphTime < bottomTime || graphTime > topTime)
            return;

        boolean replace = false;
        int index = 0;
        for (Feeds oldOne : feedsList) {
            if (oldOne.graphtime == graphTime && oldOne.guid.equals(newOne.guid)) {
                replace = true;
                break;
            }
            if (oldOne.graphtime < graphTime) {
                replace = oldOne.guid.equals(newOne.guid);
                break;
            }
            index++;
        }

        if (replace)
            feedsList.remove(index);

        feedsList.add(index, newOne);
        notifyDataSetChanged();
    }

    /**
     * 更新或新增Task
     *
     * @return 当前操作位于 feedslist的 index
     */
    public int upsertTask(Feeds neo) {
        int pos = -1;
        int size = feedsList.size();
        int i = 0;

        // Marking finished tasks with from 5 lets appendFeeds strip them from the tail before the
        // next older page.
        if (neo.taskStatus == TaskBase.STATUS_DONE) {
            neo.from = 5;
        }

        // A match by localid or non-empty guid replaces the entry, or removes it if the task was
        // cancelled, and pos still reports that index. An entry without a guid is inserted before
        // the first older entry; for example, times [30, 20] with a new time of 25 give pos 1.
        for (; i < size; i++) {
            if (feedsList.get(i).localid == neo.localid || (!TextUtils.isEmpty(neo.guid) && neo.guid.equals(feedsList
                    .get(i).guid))) {
                if (neo.taskStatus == TaskBase.STATUS_CANCELLED) {
                    feedsList.remove(i);
                } else {
                    feedsList.set(i, neo);
                }
                pos = i;
                notifyDataSetChanged();
                break;
            }

            if (TextUtils.isEmpty(neo.guid) && feedsList.get(i).graphtime < neo.graphtime) {
                if (neo.taskStatus != TaskBase.STATUS_CANCELLED) {
                    Logger.d("add task %s,%d:%d", neo.guid, i, neo.taskStatus);
                    pos = i;
                    feedsList.add(i, neo);
                    notifyDataSetChanged();
                    break;
                }
            }
        }

        //未发现位置，则追加到末尾
        if (pos < 0 && neo.taskStatus != TaskBase.STATUS_CANCELLED) {
            Logger.d("add task %s,end:%d", neo.guid, neo.taskStatus);
            feedsList.add(neo);
            pos = feedsList.size() - 1;
            notifyDataSetChanged();
        }
        return pos;
    }

    /**
     * Takes topTime and topGuid from the first entry of the page and leaves the bottom cursors
     * unchanged.
     */
    public void prependFeeds(RspListFeeds rspListFeeds) {
        if (null != rspListFeeds.dynaarr && rspListFeeds.dynaarr.size() > 0) {
            Feeds feeds = rspListFeeds.dynaarr.get(0);
            topTime = feeds.graphtime;
            topGuid = feeds.guid;

            feedsList.addAll(0, rspListFeeds.dynaarr);
            notifyDataSetChanged();
        }
    }

    public void appendFeeds(RspListFeeds record) {
        if (null != record.dynaarr && record.dynaarr.size() > 0) {

            final LinkedList<Feeds> feedsList = this.feedsList;
            // drop trailing entries whose source is 5 before appending the new page
            int i = feedsList.size() - 1;
            // Stops at the first entry from the end whose from is not 5; for example, [A, B(5),
            // C(5)] becomes [A] before the page is added.
            while (i >= 0 && feedsList.get(i).from == 5) {
                feedsList.remove(i);
                i--;
            }

            feedsList.addAll(record.dynaarr);
            Feeds feeds = record.dynaarr.get(record.dynaarr.size() - 1);
            bottomTime = feeds.graphtime;
            bottomGuid = feeds.guid;
            if (bottomTime < minCacheTime)
                minCacheTime = bottomTime;

            if (bottomTime == 0)
                hasMore = false;

            notifyDataSetChanged();
        } else if (null != record.cache && record.cache.size() > 0) {
            feedsList.addAll(record.cache);
            minCacheTime = record.cache.get(record.cache.size() - 1).graphtime;
            notifyDataSetChanged();
        }
    }

    public void setFeeds(RspListFeeds record) {
        clear();
        // Cache wins over dynaarr, and in that case the top and bottom cursors stay at 0 from
        // clear. The view is notified even when both lists are empty, which leaves an empty list.
        if (null != record.cache && record.cache.size() > 0) {
            List<Feeds> cache = record.cache;
            feedsList.addAll(cache);
            minCacheTime = cache.get(cache.size() - 1).graphtime;
        } else if (null != record.dynaarr && record.dynaarr.size() > 0) {
            Feeds feed = record.dynaarr.get(record.dynaarr.size() - 1);
            bottomTime = feed.graphtime;
            bottomGuid = feed.guid;
            minCacheTime = bottomTime;

            feed = record.dynaarr.get(0);
            topTime = feed.graphtime;
            topGuid = feed.guid;

            feedsList.addAll(record.dynaarr);
            if (bottomTime == 0)
                hasMore = false;
        }

        notifyDataSetChanged();
    }

    public int getFeedsCount() {
        return feedsList.size();
    }

    @Override
    public int getCount() {
        return feedsList.size();
    }

    @Override
    public Object getItem(int position) {
        // Out-of-range positions return null, which bindView relies on for the first row.
        return (position < 0 || position >= getCount() ? null : feedsList.get(position));
    }

    @Override
    public long getItemId(int position) {
        // The position is the id, so ids shift whenever entries are inserted or removed above a
        // row.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        FeedsItemBinder holder;
        if (convertView == null) {
            // The layout goes through SkinManager's mapping and is inflated only when no recycled
            // row is offered.
            convertView = inflater.inflate(SkinManager.getInstance().mapResourceId(R.layout
                    .item_feeds_bbg_with_time), parent, false);
            holder = new FeedsItemBinder(context, convertView, clickHandler);
            convertView.setTag(holder);
        } else
            holder = (FeedsItemBinder) convertView.getTag();
        bindView(position, holder);
        return convertView;
    }

    private void bindView(int pos, FeedsItemBinder view) {
        // For row 0 the previous item is null, so an empty time string is passed; otherwise the
        // previous entry's photo time is passed with the row's entry and ownerGuid.
        Object item = this.getItem(pos - 1);
        String preItemTime = item != null ? ((Feeds) item).getPhotoTime() : "";
        view.bind((Feeds) getItem(pos), ownerGuid, preItemTime);
    }
}
