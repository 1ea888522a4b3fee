/*
 * Fills one feed row's views from a Feeds object and routes taps on them. The constructor looks up
 * each child view into a FeedsItemHolder once and attaches one shared click listener. bind then
 * stores the feed and the previous row's guid and photo time, and runs the user, content, photo,
 * gift, view count and comment steps in turn. Photo cells are sized from widths kept in static
 * fields, so binders share them after the first computation. Taps on grid cells start the video
 * player or image viewer from the grid's tag; the other clickable views go to the
 * FeedsItemClickHandler with this binder.
 */
package com.bellarix.UI.ui.feeds.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.TextView.BufferType;

import com.seldevan.base.util.ImageOptions;
import com.seldevan.base.util.SkinManager;
import com.seldevan.base.util.TimeUtil;
import com.seldevan.base.server.bean.user.BaobaoData;
import com.seldevan.base.server.bean.user.UserInfo;
import com.seldevan.base.server.task.TaskBase;
import com.seldevan.base.ui.widget.CommentTextView;
import com.seldevan.base.ui.widget.CornerView;
import com.seldevan.base.ui.widget.OptimizeGridView;
import com.bellarix.UI.server.FeedsService;
import com.bellarix.UI.server.bean.feeds.Feeds;
import com.bellarix.UI.server.bean.feeds.FeedsTagItem;
import com.bellarix.UI.server.bean.feeds.MediaBean;
import com.bellarix.UI.ui.feeds.FeedsItemClickHandler;
import com.bellarix.UI.ui.feeds.image.ImageDetailViewerActivity;
import com.bellarix.UI.video.VideoPlayerActivity;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.bellarix.UI.R;

import java.util.ArrayList;

/**
 * A binder stays tied to one row view; when the row is reused, calling bind again with the next
 * feed redraws it through the same steps.
 */
public class FeedsItemBinder {
    /**
     * Index n-1 holds the square cell size in pixels for a grid of n columns; it stays null until
     * computeImageSizes runs in multi-column mode, and is then kept for every binder.
     */
    @SuppressWarnings("rawtypes")
    static private int[] columnWidths = null;
    /**
     * 列表项图片点击事件
     */
    static private final OnItemClickListener itemClickListener = new OnItemClickListener() {
        @SuppressWarnings("unchecked")
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The grid's tag, set in bindPhotos, decides the action: a MediaBean means the row
            // holds a video, which opens in the player, while an ArrayList holds image URL strings
            // opened in the viewer at the tapped position.
            Object obj = parent.getTag();
            if (obj instanceof MediaBean) {
                MediaBean media = (MediaBean) obj;
                if (media != null) {
                    VideoPlayerActivity.start(parent.getContext(), media);
                }
            } else if (obj instanceof ArrayList) {
                ArrayList<String> photos = (ArrayList<String>) obj;
                // An empty URL list has nothing to show, so the tap is ignored.
                if (photos != null && photos.size() > 0)
                    ImageDetailViewerActivity.start(parent.getContext(), photos, position);
            }
        }
    };
    /**
     * Routes taps the same way as the click listener, but is driven by the touch actions the grid
     * reports for a cell.
     */
    static private final OptimizeGridView.OnTouchItemListener touchItemListener = new OptimizeGridView.OnTouchItemListener() {
        @SuppressWarnings("unchecked")
        @Override
        public boolean onTouchItem(View view, int position, int action) {
            // Only the finger-up action launches anything, and it returns false; every other
            // action returns true.
            if (action == MotionEvent.ACTION_UP) {
                Object v = view.getTag();
                if (v instanceof MediaBean) {
                    MediaBean media = (MediaBean) v;
                    if (media != null) {
                        VideoPlayerActivity.start(view.getContext(), media);
                    }
                } else if (v instanceof ArrayList) {
                    ArrayList<String> photos = (ArrayList<String>) v;
                    // Here the position is checked against the URL count, so a touch on a cell
                    // past the collected URLs does nothing.
                    if (photos != null && position < photos.size())
                        ImageDetailViewerActivity.start(view.getContext(), photos, position);
                }
                return false;
            }
            return true;
        }
    };
    /**
     * 动态数据对象
     */
    public Feeds feeds;
    public Context context;
    /**
     * 单列显示图片
     */
    public boolean singleColumn = false;
    /**
     * 视图引用。
     */
    public FeedsItemHolder holder;
    /**
     * 上一条记录的guid
     */
    private String currentGuid = null;
    /**
     * 上一条记录的照片时间
     */
    private String currentPhotoTime = null;
    private LayoutInflater inflater;
    /**
     * Created in bindClickListeners and set on each clickable view, so one handler call covers all
     * of them; the handler tells them apart by the view passed in.
     */
    private OnClickListener viewClickListener;
    private FeedsItemClickHandler feedsListener;
    /**
     * Link colour for the forwarded-from line, read from resources the first time it is needed; 0
     * means not loaded yet.
     */
    static private int cachedLinkColor = 0;
    /**
     * Cell size for single-column mode: screen width minus the main margin on both sides, computed
     * once and shared.
     */
    static private int fullWidth = 0;

    /**
     * Views are looked up and listeners attached here, so the row is wired before the first bind;
     * feeds stays null until bind is called.
     */
    public FeedsItemBinder(Context context, View view, FeedsItemClickHandler listener) {
        this.context = context;
        inflater = LayoutInflater.from(this.context);
        feedsListener = listener;
        initViews(view);
    }

    public FeedsItemHolder getHolder() {
        return holder;
    }

    /**
     * Takes effect from the next bind: the grid then uses one full-width column, comments are
     * hidden and the photo time line is shown.
     */
    public void enableSingleColumn() {
        singleColumn = true;
    }

    /**
     * 绑定动态数据对象
     *
     * @param feeds  动态数据对象
     * @param guid  上一条记录的guid
     * @param month 上一条记录的照片时间
     */
    public void bind(Feeds feeds, String guid, String month) {
        // guid and month describe the row above; bindPhotos compares them with this feed to decide
        // whether the date header shows. All three fields must be set before refresh reads them.
        this.feeds = feeds;
        this.currentGuid = guid;
        this.currentPhotoTime = month;
        refresh();
    }

    static class ThumbHolder {
        ImageView thumb;
    }

    /**
     * Lays out one feed's media as square cells. It reads the outer binder's singleColumn flag,
     * inflater and the static sizes, so computeImageSizes must have run before getView.
     */
    private class PhotoGridAdapter extends BaseAdapter {
        private ArrayList<MediaBean> photos;
        private int layoutId;
        private int columnCount = 0;

        public PhotoGridAdapter(ArrayList<MediaBean> photos, int layoutId) {
            this.photos = photos;
            this.layoutId = layoutId;
            if (singleColumn)
                columnCount = 1;
            else if (photos != null && photos.size() > 0) {
                // Column count follows the photo count up to three: 1 photo gives 1 column, 2 give
                // 2, 5 give 3. With no photos the count keeps its earlier value, which is 0 for a
                // new adapter.
                columnCount = photos.size() < 3 ? photos.size() : 3;
            }
        }

        /**
         * Applies the constructor's column rule to a new list; bindPhotos builds the adapter with
         * null and passes the list in through here.
         */
        public void setPhotos(ArrayList<MediaBean> photos) {
            this.photos = photos;
            if (singleColumn)
                columnCount = 1;
            else if (photos != null && photos.size() > 0) {
                columnCount = photos.size() < 3 ? photos.size() : 3;
            }
        }

        @Override
        public int getCount() {
            // The grid shows at most nine cells, so twelve photos give nine cells; single-column
            // mode shows all of them.
            return photos == null ? 0 : singleColumn ? photos.size() : Math.min(9, photos.size());
        }

        @Override
        public Object getItem(int position) {
            return photos != null && position >= 0 && position < photos.size() ? photos.get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @SuppressWarnings("deprecation")
        @SuppressLint("NewApi")
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = inflater.inflate(layoutId, parent, false);
            }
            // photos is non-null here, since getCount returns 0 for a null list and no cell is
            // requested.
            MediaBean media = photos.get(position);
            ImageView image = (ImageView) convertView.findViewById(R.id.item_gridview_image);
            ViewGroup.LayoutParams params = image.getLayoutParams();
            // Single-column mode uses fullWidth; otherwise the width for the current column count
            // is read, e.g. 3 columns reads columnWidths[2]. Height is set equal to width so each
            // cell is square.
            if (singleColumn) {
                params.width = fullWidth;
                params.height = params.width;
            } else if (columnCount > 0) {
                params.width = columnWidths[columnCount - 1];
                params.height = params.width;
            }
            image.setLayoutParams(params);
            // Caps the image at the cell size so a large bitmap cannot grow the cell.
            image.setMaxWidth(params.width);
            image.setMaxHeight(params.height);
            // Both branches request an image sized to the cell through genUrl(width, height); a
            // column count of 0 loads nothing.
            if (columnCount > 1) {
                ImageLoader.getInstance().displayImage(media.genUrl(params.width, params.height), image, ImageOptions.defaultOptions);
            } else if (columnCount == 1) {
                ImageLoader.getInstance().displayImage(media.genUrl(params.width, params.height), image, ImageOptions.defaultOptions);
            }
            return convertView;
        }
    }

    /**
     * 绑定视图的事件监听
     */
    private void bindClickListeners() {
        viewClickListener = new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (null != feedsListener) {
                    feedsListener.handleFeedsClick(FeedsItemBinder.this, view);
                }
            }
        };
        // container, gift, giftList and userLogo are used without null checks, so every row layout
        // must contain them; the other views are optional.
        holder.container.setOnClickListener(viewClickListener);
        if (holder.tagContainer != null) {
            holder.tagContainer.setOnClickListener(viewClickListener);
        }
        if (holder.operator != null)
            holder.operator.setOnClickListener(viewClickListener);
        if (holder.deleteButton != null)
            holder.deleteButton.setOnClickListener(viewClickListener);
        if (holder.editButton != null)
            holder.editButton.setOnClickListener(viewClickListener);
        if (holder.viewButton != null)
            holder.viewButton.setOnClickListener(viewClickListener);
        if (holder.sendFailed != null)
            holder.sendFailed.setOnClickListener(viewClickListener);
        holder.gift.setOnClickListener(viewClickListener);

        // The grid gets the static item and touch listeners instead, because taps on cells open
        // media directly rather than going through the handler.
        setGridListeners(holder.contentGrid);
        holder.giftList.setOnClickListener(viewClickListener);
        if (holder.forwardNum != null)
            holder.forwardNum.setOnClickListener(viewClickListener);
        holder.userLogo.setOnClickListener(viewClickListener);
        if (holder.photoTimeContainer != null)
            holder.photoTimeContainer.setOnClickListener(viewClickListener);
    }

    private void setGridListeners(OptimizeGridView grid) {
        grid.setOnItemClickListener(itemClickListener);
        grid.setOnTouchInvalidPositionListener(OptimizeGridView.DEFAULT_INVALID_POSITION_LISTENER);
        grid.setOnTouchItemListener(touchItemListener);
    }

    /**
     * 初始化视图对象
     *
     * @param feedView
     */
    public void initViews(View feedView) {
        // A new holder is made on each call, so calling initViews again points the binder at
        // another view; listeners are attached last because they read the holder fields.
        holder = new FeedsItemHolder();

        holder.itemView = feedView;
        holder.userLogo = ((ImageView) feedView.findViewById(R.id.user_logo));
        holder.userName = ((TextView) feedView.findViewById(R.id.user_name));
        holder.level = ((TextView) feedView.findViewById(R.id.level));
        holder.nickName = ((TextView) feedView.findViewById(R.id.nick_name));
        holder.publishTime = ((TextView) feedView.findViewById(R.id.publish_time));
        holder.textContent = ((TextView) feedView.findViewById(R.id.feeds_text_content));
        holder.tagText = ((TextView) feedView.findViewById(R.id.feeds_tag));
        holder.tagLine = ((CornerView) feedView.findViewById(R.id.feeds_tag_line));
        holder.tagIcon = ((ImageView) feedView.findViewById(R.id.feeds_tag_icon));
        holder.skin = ((ImageView) feedView.findViewById(R.id.feeds_skin));
        holder.tagContainer = feedView.findViewById(R.id.feeds_tag_container);
        holder.collectFrom = ((CommentTextView) feedView.findViewById(R.id.collect_from));
        holder.firstTag = ((TextView) feedView.findViewById(R.id.first_tag));
        holder.imagesTime = ((TextView) feedView.findViewById(R.id.images_time));
        holder.contentGrid = ((OptimizeGridView) feedView.findViewById(R.id.feeds_content_gridview));
        holder.sendFailed = ((TextView) feedView.findViewById(R.id.feeds_send_failed_view));
        holder.sendProgress = feedView.findViewById(R.id.feeds_send_progressbar);

        holder.viewNum = ((TextView) feedView.findViewById(R.id.feeds_view_num));
        holder.viewButton = feedView.findViewById(R.id.feeds_view);
        holder.forwardNum = feedView.findViewById(R.id.feeds_forward_num);
        holder.deleteButton = feedView.findViewById(R.id.feeds_delete);
        holder.editButton = feedView.findViewById(R.id.feeds_edit);
        holder.operator = feedView.findViewById(R.id.feeds_operator);
        holder.gift = feedView.findViewById(R.id.feeds_gift);

        // findViewById returns null for views the layout lacks; the bind steps check the optional
        // ones before use.
        holder.commentList = ((CommentContainerLayout) feedView.findViewById(R.id.item_comment_list));
        holder.giftList = (GiftTotalContainerLayout) feedView.findViewById(R.id.item_gift_list);

        holder.container = feedView.findViewById(R.id.feeds_container);

        holder.photoTimeContainer = feedView.findViewById(R.id.photo_time_container);
        holder.photoDay = (TextView) feedView.findViewById(R.id.photo_day);
        holder.photoMonth = (TextView) feedView.findViewById(R.id.photo_month);
        bindClickListeners();
    }

    /**
     * 更新显示内容
     */
    private void refresh() {
        // Each step reads this.feeds, so bind must have set it. The steps touch separate views
        // except publishTime, whose visibility comes from bindUser and whose text comes from
        // bindPhotos.
        bindUser();
        bindContent();
        bindPhotos(feeds, holder.contentGrid);
        bindGift();
        bindViewCount();
        bindComments();
    }

    @SuppressWarnings("deprecation")
    @SuppressLint("NewApi")
    private void computeImageSizes() {
        // Only the size for the current mode is computed, and only once: a positive fullWidth or
        // an existing array is reused for every later row and binder.
        if (singleColumn) {
            if (fullWidth <= 0) {
                int offset = context.getResources().getDimensionPixelSize(R.dimen.margin_main) * 2;
                fullWidth = context.getResources().getDisplayMetrics().widthPixels - offset;
            }
        } else if (columnWidths == null || columnWidths.length == 0) {
            DisplayMetrics metrics = context.getResources().getDisplayMetrics();
            // Fixed horizontal space outside the grid: the feed content margin, the main margin on
            // both sides, and, added below, the sub margin on both sides.
            int contentWidth = context.getResources().getDimensionPixelSize(R.dimen.margin_feeds_content)
                    + context.getResources().getDimensionPixelSize(R.dimen.margin_main) * 2;
            int offset = context.getResources().getDimensionPixelSize(R.dimen.margin_sub) * 2;
            int spaceWidth = context.getResources().getDimensionPixelSize(R.dimen.margin_tiny);
            contentWidth += offset;
            columnWidths = new int[3];
            int i = 0;
            for (; i < 3; i++) {
                // Width for i+1 columns: subtract the fixed space and i gaps, then split evenly.
                // With a 1080 px screen, 180 px fixed space and a 10 px gap this gives 900,
                // (1080-180-10)/2 = 445 and (1080-180-20)/3 = 293 after integer division.
                columnWidths[i] = (metrics.widthPixels - contentWidth - spaceWidth * i) / (i + 1);
            }
        }
    }

    private void bindComments() {
        if (holder.commentList != null) {
            // Comments are hidden when the feed has no replies or in single-column mode; otherwise
            // the list gets the feed and the click handler.
            if (feeds.reply == null || feeds.reply.isEmpty() || singleColumn) {
                holder.commentList.setVisibility(View.GONE);
            } else {
                holder.commentList.setCommonInfo(feeds);
                if (holder.commentList != null) {
                    if (feeds.reply == null || feeds.reply.isEmpty() || singleColumn)
                        holder.commentList.setOnFeedsClickListener(null);
                    else
                        holder.commentList.setOnFeedsClickListener(feedsListener);
                }
            }
        }
    }

    private void bindViewCount() {
        if (holder.viewNum != null) {
            // Shows the browse count with 1 as the floor, so a count of 0 shows as 1.
            holder.viewNum.setText(context.getResources().getString(R.string.feeds_list_view_count,
                    feeds.browsecount > 0 ? feeds.browsecount : 1));
        }
    }

    private void bindGift() {
        // Feeds with dtype 4 hide the gift list here and the gift button in bindContent.
        if (feeds.dtype == 4) {
            holder.giftList.setVisibility(View.GONE);
        } else if (holder.giftList != null) {
            holder.giftList.setGiftInfo(feeds);
        }
    }

    /**
     * 绑定内容区域
     */
    private void bindContent() {
        String content = feeds.content;
        if (TextUtils.isEmpty(content)) {
            holder.textContent.setVisibility(View.GONE);
        } else {
            holder.textContent.setVisibility(View.VISIBLE);
            holder.textContent.setText(content);
        }

        int visible = 0;
        visible = feeds.dtype == 4 ? View.GONE : View.VISIBLE;
        holder.gift.setVisibility(visible);
        // Delete shows when FeedsService.canAccess allows this feed's type, creator, class and
        // school; edit needs the same access plus an ispajs of 0.
        visible = FeedsService.canAccess(feeds.dtype, feeds.creuid, feeds.classuid, feeds.schoolid)
                ? View.VISIBLE : View.GONE;
        if (holder.deleteButton != null)
            holder.deleteButton.setVisibility(visible);
        if (holder.editButton != null) {
            if (FeedsService.canAccess(feeds.dtype, feeds.creuid, feeds.classuid, feeds.schoolid)
                    && feeds.ispajs == 0)
                holder.editButton.setVisibility(View.VISIBLE);
            else
                holder.editButton.setVisibility(View.GONE);
        }
        if (holder.operator != null)
            holder.operator.setVisibility(View.VISIBLE);
        // Three tag cases: no tag hides both forms; an ispajs of 2 or more shows the coloured tag
        // bar looked up by the tag text; otherwise the tag shows as plain text in firstTag.
        if (TextUtils.isEmpty(feeds.dynatag)) {
            holder.firstTag.setVisibility(View.GONE);
            if (holder.tagLine != null) {
                holder.tagLine.setColor(Color.WHITE);
                holder.tagContainer.setVisibility(View.GONE);
            }
        } else if (feeds.ispajs >= 2) {
            holder.firstTag.setVisibility(View.GONE);
            if (holder.tagLine != null) {
                // A tag text with no match yields no item, so the bar is hidden and its line reset
                // to white, as in the no-tag case.
                FeedsTagItem item = FeedsTagItem.getTags(feeds.dynatag);
                if (item != null) {
                    holder.tagLine.setColor(item.color);
                    holder.tagContainer.setVisibility(View.VISIBLE);
                    holder.tagIcon.setImageResource(item.iconId);
                    holder.tagText.setTextColor(item.color);
                    holder.tagText.setText(feeds.dynatag);
                } else {
                    holder.firstTag.setVisibility(View.GONE);
                    holder.tagContainer.setVisibility(View.GONE);
                    holder.tagLine.setColor(Color.WHITE);
                }
            }
        } else {
            if (holder.tagLine != null) {
                holder.tagLine.setColor(Color.WHITE);
                holder.tagContainer.setVisibility(View.GONE);
            }
            holder.firstTag.setVisibility(View.VISIBLE);
            holder.firstTag.setText(feeds.dynatag);
        }

        // fb_flag 1 marks a forwarded post: the line reads the prefix, the original author's
        // nickname and a colon, and the view's tag carries oldcreuid.
        if (feeds.fb_flag == 1 && holder.collectFrom != null) {
            holder.collectFrom.setVisibility(View.VISIBLE);
            holder.collectFrom.setTag(feeds.oldcreuid);
            SpannableStringBuilder span;
            span = new SpannableStringBuilder();
            span.append("转发于");
            // index marks where the nickname starts, so the span covers only the nickname and not
            // the prefix or colon.
            int index = span.length();

            span.append(feeds.oldcrenickname);
            // feedsListener itself is set as the span object over the nickname range.
            span.setSpan(feedsListener, index, span.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            span.append(":");
            if (cachedLinkColor == 0)
                cachedLinkColor = context.getResources().getColor(R.color.menu_main);
            holder.collectFrom.setText(span, BufferType.SPANNABLE);
            holder.collectFrom.setLinkTextColor(cachedLinkColor);
        } else if (holder.collectFrom != null) {
            holder.collectFrom.setVisibility(View.GONE);
        }
    }

    private void bindPhotos(Feeds feeds, OptimizeGridView images) {
        ArrayList<MediaBean> photos = feeds.attachinfo;
        // The publish time text is set for each feed whether or not it has media.
        holder.publishTime.setText(context.getString(R.string.feeds_post_at, TimeUtil.formatTime(context, feeds.dateline)));
        if (holder.photoTimeContainer != null) {
            String month = feeds.getPhotoTime();
            // The date header shows only when this feed has a guid and a photo time and both
            // differ from the previous row's; if either matches, the header keeps its space but is
            // left blank with INVISIBLE.
            if (!TextUtils.isEmpty(feeds.guid) && !TextUtils.isEmpty(month)
                    && (!feeds.guid.equals(currentGuid) && !month.equals(currentPhotoTime))) {
                holder.photoTimeContainer.setVisibility(View.VISIBLE);
                // The day is taken from index 8 to the end and the month from the first seven
                // characters, so the photo time string needs at least eight characters.
                holder.photoDay.setText(month.substring(8));
                holder.photoMonth.setText(month.substring(0, 7));
            } else
                holder.photoTimeContainer.setVisibility(View.INVISIBLE);
        }
        int layoutId = R.layout.item_feeds_photo_gridview;
        // urls is set as the grid tag before it is filled, so the URLs added in the loop are seen
        // through the tag.
        ArrayList<String> urls = new ArrayList<String>();
        boolean hasData = false;
        if (photos != null) {
            images.setTag(urls);
            for (MediaBean photo : photos) {
                if (photo != null) {
                    // itype 1 marks a video: the first one switches to the video cell layout,
                    // replaces the tag with that MediaBean and ends the scan. A null entry also
                    // ends the scan, keeping the URLs gathered so far.
                    if (photo.itype == 1) {
                        layoutId = R.layout.item_feeds_video_gridview;
                        images.setTag(photo);
                        hasData = true;
                        break;
                    } else {
                        urls.add(photo.genUrl());
                        hasData = true;
                    }
                } else {
                    break;
                }
            }
        }
        if (hasData) {
            if (singleColumn) {
                holder.imagesTime.setVisibility(View.VISIBLE);
                holder.imagesTime.setText(context.getString(R.string.photo_at, TimeUtil.formatTime(feeds.graphtime)));
            } else
                holder.imagesTime.setVisibility(View.INVISIBLE);
            computeImageSizes();
            // The adapter starts empty and gets its list through setPhotos after the column count
            // is set; computeImageSizes runs first because getView reads the sizes.
            PhotoGridAdapter gridAdapter = new PhotoGridAdapter(null, layoutId);
            images.setAdapter(gridAdapter);
            images.setVisibility(View.VISIBLE);
            if (singleColumn) {
                images.setNumColumns(1);
            } else {
                // The column count follows the size of the whole attachment list, capped at three.
                images.setNumColumns(photos.size() < 3 ? photos.size() : 3);
            }
            gridAdapter.setPhotos(photos);
            gridAdapter.notifyDataSetChanged();
        } else {
            // Clearing the tag keeps taps on a reused row from opening media left from an earlier
            // feed.
            images.setTag(null);
            images.setVisibility(View.GONE);
            holder.imagesTime.setVisibility(View.INVISIBLE);
        }
    }

    private void bindUser() {
        if (holder.skin != null) {
            // The skin image is mapped through SkinManager on each bind, so a skin change shows on
            // the next redraw.
            holder.skin.setImageResource(SkinManager.getInstance().mapResourceId(R.drawable.feeds_skin_default));
        }
        // ispajs 1 marks a system post, shown with the default logo and the system name strings
        // instead of the creator's data.
        if (feeds.ispajs == 1) {
            holder.userLogo.setImageResource(R.drawable.bb_defaullt_logo);
            holder.userName.setText(R.string.main_system_user_name);
            holder.nickName.setText(R.string.main_system_nick_name);

            holder.publishTime.setVisibility(View.VISIBLE);
            holder.sendFailed.setVisibility(View.GONE);
            holder.sendProgress.setVisibility(View.GONE);
        } else {
            ImageLoader.getInstance().displayImage(feeds.fbztx, holder.userLogo, ImageOptions.avatar);
            int groupKey = 0;
            // For other posts the name depends on the creator's group: a parent shows the baby's
            // name plus the relationship, falling back to the nickname; a teacher shows the class
            // name and GROUP_MASTER the school name under the nickname.
            if (feeds.dtype == 4) {
                holder.userName.setText(feeds.crenickname);
            } else {
                if ((groupKey = feeds.groupkey) == UserInfo.GROUP_PARENT) {
                    String relationName = "";
                    // A given gxname wins; otherwise the name is looked up from gxid. The two
                    // parts are joined with no space, so "A" and "B" show as "AB".
                    relationName = TextUtils.isEmpty(feeds.gxname) ? BaobaoData.getRelationName(feeds.gxid)
                            : feeds.gxname;
                    if (!TextUtils.isEmpty(relationName) && !TextUtils.isEmpty(feeds.baobaoname))
                        holder.userName.setText(String.format("%s%s", feeds.baobaoname, relationName));
                    else
                        holder.userName.setText(feeds.crenickname);
                    holder.nickName.setText(feeds.crenickname);
                } else if (groupKey == UserInfo.GROUP_TEACHER) {
                    holder.userName.setText(feeds.crenickname);
                    holder.nickName.setText(feeds.classname);
                } else if (groupKey == UserInfo.GROUP_MASTER) {
                    holder.userName.setText(feeds.crenickname);
                    holder.nickName.setText(feeds.schoolname);
                } else {
                    holder.userName.setText(feeds.gxname);
                    holder.nickName.setText(feeds.crenickname);
                }
            }
            // For from 4 the level and time are hidden and the task status picks the send state:
            // failed or cancelled shows the failure view, pending or new shows the progress bar,
            // and other statuses leave both views as they were.
            if (feeds.from == 4) {
                holder.level.setVisibility(View.GONE);
                holder.publishTime.setVisibility(View.GONE);

                if (feeds.taskStatus == TaskBase.STATUS_FAILED || feeds.taskStatus == TaskBase.STATUS_CANCELLED) {
                    holder.sendFailed.setVisibility(View.VISIBLE);
                    holder.sendProgress.setVisibility(View.GONE);
                    holder.sendFailed.setText("");
                } else {
                    if (feeds.taskStatus == TaskBase.STATUS_PENDING
                            || feeds.taskStatus == TaskBase.STATUS_NEW) {
                        holder.sendFailed.setVisibility(View.GONE);
                        holder.sendProgress.setVisibility(View.VISIBLE);
                    }
                }
            } else {
                holder.level.setVisibility(View.VISIBLE);
                // Shows e.g. LV3 for a crelevel of 3.
                holder.level.setText(String.format("LV%d", feeds.crelevel));
                holder.publishTime.setVisibility(View.VISIBLE);
                holder.sendFailed.setVisibility(View.GONE);
                holder.sendProgress.setVisibility(View.GONE);
            }

        }
    }

    /**
     * Plain view references filled by initViews; a field stays null when the row layout lacks that
     * view, which is why the bind steps check the optional ones.
     */
    public static class FeedsItemHolder {
        ImageView userLogo;
        TextView userName;
        TextView level;
        TextView nickName;
        TextView publishTime;
        TextView textContent;
        TextView imagesTime;
        TextView photoDay, photoMonth;

        TextView tagText;
        TextView firstTag;
        CornerView tagLine;
        ImageView tagIcon;
        ImageView skin;
        View tagContainer;

        CommentTextView collectFrom;
        OptimizeGridView contentGrid;
        TextView viewNum;
        View viewButton;
        View forwardNum;
        View sendProgress;
        TextView sendFailed;
        View deleteButton;
        View editButton;
        View operator;
        View gift;
        CommentTextView commentText;
        GiftTotalContainerLayout giftList;
        CommentContainerLayout commentList;
        View container;
        /**
         * The row's root view, as passed to initViews.
         */
        public View itemView;
        View photoTimeContainer;
    }
}
