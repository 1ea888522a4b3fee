/*
 * Shows a pull-to-refresh timeline of feeds for one scope: a baby, a class or a school, matched by
 * feedsType 1, 2 or 3. onCreateView reads the scope from the arguments, then lets the host's
 * PostToParam override it, and builds the header rows, the floating date badge and the adapter.
 * loadFeeds fetches everything up to the end of selectedTime's day, and loadMoreFeeds pages on
 * from the adapter's bottom cursor. EventBus events keep the loaded list in step with posts,
 * deletions, comments, counts and gifts. The fields selectedTime, suppressLoad, highlightposition
 * and headerCount are shared by the scroll listener, the date picker and the loaders.
 */
package com.bellarix.UI.ui.feeds;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.seldevan.base.util.ImageOptions;
import com.seldevan.base.util.ScreenUtils;
import com.seldevan.base.util.TimeUtil;
import com.seldevan.base.server.ResponseListener;
import com.seldevan.base.server.UserService;
import com.seldevan.base.server.XltError;
import com.seldevan.base.server.bean.user.BaobaoData;
import com.seldevan.base.server.bean.user.SchoolData;
import com.seldevan.base.server.bean.user.UserInfo;
import com.seldevan.base.server.task.TaskBase;
import com.seldevan.base.ui.BaseFragment;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.bellarix.UI.event.CommentEvent;
import com.bellarix.UI.event.FeedUpdateEvent;
import com.bellarix.UI.event.FeedsEvent;
import com.bellarix.UI.event.GiftRecvEvent;
import com.bellarix.UI.event.BabyInfoChangedEvent;
import com.bellarix.UI.event.CommentBoxShownEvent;
import com.bellarix.UI.event.CommentDeletedEvent;
import com.bellarix.UI.event.GroupRequestEvent;
import com.bellarix.UI.event.ShowTimePickerEvent;
import com.bellarix.UI.event.FeedDeletedEvent;
import com.bellarix.UI.server.bean.feeds.Feeds;
import com.bellarix.UI.server.bean.feeds.PostToParam;
import com.bellarix.UI.server.bean.feeds.ReqListFeeds;
import com.bellarix.UI.server.bean.feeds.RspListFeeds;
import com.bellarix.UI.server.bean.mine.CommonAdvertisement;
import com.bellarix.UI.server.bean.mine.RspHomeAdvertisement;
import com.bellarix.UI.server.FeedsService;
import com.bellarix.UI.server.AdvertisementService;
import com.bellarix.UI.ui.ActivityWebBrowser;
import com.bellarix.UI.ui.feeds.adapter.FeedsAdapter;
import com.bellarix.UI.ui.gift.BookWebviewActivity;
import com.bellarix.UI.ui.mine.DailyReportActivity;
import com.bellarix.UI.ui.mine.ShowBabyInfoActivity;
import com.bellarix.UI.ui.user.RequestActivity;
import com.bellarix.UI.ui.widget.dialog.TimePopupWindow;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.bellarix.UI.R;

import de.greenrobot.event.EventBus;

import java.text.DateFormat;
import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public final class FeedsListFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Set to Mode.BOTH, so pulling down runs refreshFeeds and pulling up runs loadMoreFeeds; every
     * finished request ends the spinner after a 1000 ms delay.
     */
    private PullToRefreshListView refreshList;
    /**
     * Placeholder row placed inside a list header; it is shown whenever the adapter's count drops
     * to zero and hidden once feeds arrive.
     */
    private View emptyView;
    private ListView listView;
    private FeedsAdapter adapter;

    /**
     * The attached activity if it implements HostCallback, otherwise null; when null there is no
     * host header, no post-progress banner, and the scope comes from the arguments alone.
     */
    private HostCallback host;

    // para
    private long babyUid = 0;
    /**
     * Scope ids sent with each list request; zero means unset, and loadFeeds(0) only sends a
     * request when at least one of the three is non-zero.
     */
    private int classId = 0;

    /**
     * List position, counting header rows, whose date the floating badge shows, or -1 for none; it
     * is reset whenever the content is replaced so that the next onScroll binds the badge again.
     */
    private int highlightposition = -1;

    /**
     * Day and month labels of the empty placeholder; they start at today and follow the date
     * picked in the popup.
     */
    private TextView emptyDayView;
    private TextView emptyMonthView;
    private View babyCoverView;
    /**
     * Seconds since the epoch; its calendar day is the anchor for loadFeeds through nextDayStart,
     * and it is set to the current time in onCreateView.
     */
    private long selectedTime;
    /**
     * Number of list rows before the first feed; bindCover sets 3 when it adds a cover header and
     * 2 otherwise; adapter indexes are shifted by it for setSelection and for the scroll-badge
     * logic.
     */
    private int headerCount = 2;
    /**
     * Built lazily on the first badge click, reused after that, and dropped in onDestroy.
     */
    private TimePopupWindow timePopup = null;
    private TextView photoDayView;
    private TextView photoMonthView;
    private View photoTimeContainer;
    /**
     * Banner that counts unfinished posts; updatePostProgress changes it only when the host asks
     * for it.
     */
    private TextView postProgressView;

    /**
     * True from a date pick until the next loadFeeds call starts; while it is set, refreshFeeds
     * and loadMoreFeeds do nothing.
     */
    private boolean suppressLoad = false;
    private View groupRequestView;
    /**
     * 1, 2 or 3, by the way events and covers branch on it; it is passed to the adapter and to
     * every ReqListFeeds.
     */
    private int feedsType;
    private int schoolId = 0;

    /**
     * Packs the scope into arguments that onCreateView reads back; a host's PostToParam, if
     * present, overrides them there.
     */
    public static FeedsListFragment newInstance(int feedsType, long babyUId, int classId, int schoolId) {
        FeedsListFragment f = new FeedsListFragment();
        Bundle args = new Bundle();
        args.putInt("feeds_type", feedsType);
        args.putLong("bb_id", babyUId);
        args.putInt("class_id", classId);
        args.putInt("school_id", schoolId);
        f.setArguments(args);
        f.lazyLoadReady = true;
        return f;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Any activity that does not implement HostCallback leaves host null, which turns off the
        // host-driven features listed on the field.
        if (activity instanceof HostCallback) {
            host = (HostCallback) activity;
        } else {
            host = null;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration here and unregistration in onDestroy bracket the whole lifetime, so events
        // can arrive before the views exist; the handlers guard on adapter or view fields being
        // non-null.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        timePopup = null;
    }

    @SuppressWarnings("unused")
    public void onEventMainThread(FeedsEvent evt) {
        // Ignores feeds of another dtype, then checks the scope; because && binds tighter than ||,
        // a zero babyUid or zero classId on its own admits the feed, whatever the type.
        if (adapter != null && evt != null) {
            Feeds feeds = evt.feeds;
            if (feeds.dtype != feedsType) {
                return;
            }
            if (feedsType == 1 && babyUid == feeds.baobaouid || babyUid == 0
                    || feedsType == 2 && classId == feeds.classuid || classId == 0
                    || feedsType == 3 && schoolId == feeds.schoolid) {
                photoTimeContainer.setVisibility(View.INVISIBLE);
                highlightposition = -1;
                // upsertTask returns the feed's adapter index; the list is scrolled only for a
                // non-negative index, shifted past the headers, so index 0 with a cover header
                // selects list row 3.
                int index = adapter.upsertTask(feeds);
                if (adapter.getCount() > 0) {
                    emptyView.setVisibility(View.GONE);
                }

                if (index >= 0) {
                    listView.setSelection(index + headerCount);
                }
            }
        }
        // Runs even when the event was filtered out, so the pending-post count stays current.
        updatePostProgress();
    }

    @SuppressWarnings("unused")
    public void onEventMainThread(FeedDeletedEvent evt) {
        // Removing the last feed shows the placeholder again; the opposite case is handled when
        // feeds are inserted or loaded.
        if (adapter != null && evt != null) {
            adapter.removeFeeds(evt.guid);
            if (adapter.getCount() == 0) {
                emptyView.setVisibility(View.VISIBLE);
            }
        }
    }

    @SuppressWarnings("unused")
    public void onEventMainThread(CommentEvent evt) {
        if (adapter != null && evt != null) {
            // The adapter finds the target feed for the comment; this fragment only forwards the
            // event.
            adapter.addComment(evt.comment);
        }
    }

    @SuppressWarnings("unused")
    public void onEventMainThread(CommentDeletedEvent evt) {
        if (adapter != null && evt != null) {
            // The comment is looked up by its feed guid plus its comment guid, and the adapter
            // marks it deleted.
            adapter.markCommentDeleted(evt.guid, evt.cguid);
        }
    }

    @SuppressWarnings("unused")
    public void onEventMainThread(FeedUpdateEvent evt) {
        if (adapter != null && evt != null) {
            // Copies the praise, comment and gift totals onto the feed with the matching guid.
            adapter.updateCounts(evt.guid, evt.praiseCount, evt.commentCount, evt.giftCount);
        }
    }

    // Scrolls the list so that the given feeds item sits at the given screen position
    @SuppressWarnings("unused")
    public void onEventMainThread(CommentBoxShownEvent evt) {
        // Only the visible fragment of the same type reacts. It scans the rows currently on
        // screen, and header rows yield null items. loc[1] is the list's top on screen, so screenY
        // minus loc[1] is an offset inside the list: a screenY of 900 with the list top at 200
        // puts the row's top 700 px down.
        if (getUserVisibleHint() && adapter != null && evt != null && evt.feedsType == feedsType) {
            int[] loc = new int[2];
            listView.getLocationOnScreen(loc);
            int s = listView.getFirstVisiblePosition();
            int e = listView.getLastVisiblePosition() + 1;
            for (; s < e; s++) {
                Feeds feeds = (Feeds) listView.getAdapter().getItem(s);
                if (feeds != null && feeds.guid.equals(evt.guid)) {
                    listView.setSelectionFromTop(s, evt.screenY - loc[1]);
                    return;
                }
            }
        }
    }

    @SuppressWarnings("unused")
    public void onEventMainThread(PostToParam param) {
        // Switches the fragment to a new scope. It takes all four ids from the event, empties the
        // adapter, then calls loadData, which starts the spinner only if the fragment is visible
        // and now empty.
        if (adapter != null && param != null) {
            photoTimeContainer.setVisibility(View.INVISIBLE);
            highlightposition = -1;
            babyUid = param.baobaouid;
            classId = param.classuid;
            schoolId = param.schoolid;
            feedsType = param.dtype;
            adapter.clear();
            loadData();
        }
    }

    @SuppressWarnings("unused")
    public void onEventMainThread(GiftRecvEvent events) {
        if (adapter != null && events != null) {
            // The gift is handed to the adapter to attach to its feed.
            adapter.addGift(events.gift);
        }
    }

    @SuppressWarnings("unused")
    public void onEventMainThread(BabyInfoChangedEvent event) {
        // babyCoverView is non-null only when bindCover built a cover; a missing active baby
        // leaves the current cover as it is.
        if (event != null && babyCoverView != null) {
            BaobaoData baobao = UserService.getActiveBaobao();
            if (baobao != null) {
                bindBabyCover();
            }
        }
    }

    @SuppressWarnings("unused")
    public void onEventMainThread(ShowTimePickerEvent event) {
        // Opens the date picker by clicking the floating badge, which goes through onClick; only
        // the visible fragment responds.
        if (event != null && photoTimeContainer != null && getUserVisibleHint()) {
            photoTimeContainer.performClick();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        
        // Arguments are read first, then replaced by the host's PostToParam; getPostParam must not
        // return null, as its fields are read directly.
        Bundle args = getArguments();
        if (args != null) {
            feedsType = args.getInt("feeds_type");
            babyUid = args.getLong("bb_id", 0);
            classId = args.getInt("class_id", 0);
            schoolId = args.getInt("school_id", 0);
        }

        if (host != null) {
            PostToParam param = host.getPostParam();
            feedsType = param.dtype;
            babyUid = param.baobaouid;
            classId = param.classuid;
            schoolId = param.schoolid;
        }

        View root = inflater.inflate(R.layout.fragment_feeds_list, container, false);

        refreshList = (PullToRefreshListView) root.findViewById(R.id.pull_refresh_list);
        refreshList.setMode(PullToRefreshBase.Mode.BOTH);
        refreshList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                refreshFeeds();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                loadMoreFeeds();
            }

        });

        // Floating date badge above the list; it stays hidden until the first visible row is a
        // feed, and a click opens the date picker.
        photoTimeContainer = root.findViewById(R.id.photo_time_container);
        photoTimeContainer.setOnClickListener(this);
        photoTimeContainer.setVisibility(View.INVISIBLE);
        photoDayView = (TextView) root.findViewById(R.id.photo_day);
        photoMonthView = (TextView) root.findViewById(R.id.photo_month);

        listView = refreshList.getRefreshableView();
        // PauseOnScrollListener pauses image loading while scrolling and flinging, then forwards
        // each callback to the inner listener, which drives the badge.
        listView.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), true, true,
                new AbsListView.OnScrollListener() {

                    @Override
                    public void onScrollStateChanged(AbsListView view, int scrollState) {
                    }

                    @Override
                    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                            int totalItemCount) {
                        // Fires when the top row is a feed other than the one already shown. It
                        // hides that row's own date, puts the date in the floating badge and
                        // records the feed guid as the adapter's ownerGuid; substring(0, 7)
                        // becomes the month label and substring(8) the day label, so the time
                        // string must be at least eight characters long.
                        if (firstVisibleItem != highlightposition && firstVisibleItem >= headerCount) {
                            photoTimeContainer.setVisibility(View.VISIBLE);
                            String timestamp = "";

                            View currentView = listView.getChildAt(0);
                            if (currentView != null) {
                                View v = currentView.findViewById(R.id.photo_time_container);
                                Feeds feeds = (Feeds) listView.getAdapter().getItem(firstVisibleItem);
                                if (v != null && feeds != null) {
                                    highlightposition = firstVisibleItem;
                                    v.setVisibility(View.INVISIBLE);
                                    adapter.ownerGuid = feeds.guid;
                                    timestamp = feeds.getPhotoTime();
                                    photoDayView.setText(timestamp.substring(8));
                                    photoMonthView.setText(timestamp.substring(0, 7));
                                }
                            }

                            // The second visible row shows its own date only when it differs from
                            // the top row's; otherwise its visibility is left as it was.
                            currentView = listView.getChildAt(1);
                            if (currentView != null) {
                                View v = currentView.findViewById(R.id.photo_time_container);
                                Feeds feeds = (Feeds) listView.getAdapter().getItem(firstVisibleItem + 1);
                                if (v != null && feeds != null) {
                                    if (!timestamp.equals(feeds.getPhotoTime())) {
                                        v.setVisibility(View.VISIBLE);
                                    }
                                }
                            }

                        } else if (firstVisibleItem < headerCount && highlightposition > headerCount - 1) {
                            // Scrolling back into the headers after a feed had been highlighted
                            // hides the badge and shows the in-row date again on the third visible
                            // child.
                            highlightposition = firstVisibleItem;
                            photoTimeContainer.setVisibility(View.INVISIBLE);

                            View v = listView.getChildAt(2);
                            if (v != null) {
                                v = v.findViewById(R.id.photo_time_container);
                                if (v != null) {
                                    v.setVisibility(View.VISIBLE);
                                }
                            }
                        }
                    }

                }));

        // The cover is added before the empty placeholder, so it is the first header. Both go in
        // before setAdapter, since older platform versions reject addHeaderView after an adapter
        // is set.
        bindCover();
        createEmptyView();
        createHeaderView((LinearLayout) root);

        adapter = new FeedsAdapter(getActivity(), feedsType);
        listView.setAdapter(adapter);

        // A tap opens the pending-task screen and then recounts at once.
        postProgressView = (TextView) root.findViewById(R.id.post_progress);
        updatePostProgress();
        postProgressView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                FeedsTaskActivity.start(getActivity());
                updatePostProgress();
            }
        });

        // Both are reset on every view creation, so a recreated view starts on today with no
        // highlighted row.
        highlightposition = -1;
        selectedTime = System.currentTimeMillis() / 1000;

        return root;
    }

    @Override
    protected void loadData() {
        super.loadData();
        // Starts the refresh spinner only for a visible fragment that has no feeds yet; the
        // loading itself is done by the refresh paths.
        if (getUserVisibleHint() && adapter != null && adapter.getFeedsCount() <= 0) {
            refreshList.setRefreshing(true);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // First load for the fragment already on screen; loadFeeds(0) sends nothing unless the
        // list is empty and some scope id is set.
        if (getUserVisibleHint()) {
            loadFeeds(0);
        }
    }

    private void createHeaderView(LinearLayout root) {
        // The host's view is inserted at the top of the root LinearLayout, above the list rather
        // than inside it, so headerCount does not count it.
        if (host != null) {
            View v = host.createHeaderView(root);
            if (v != null) {
                root.addView(v, 0);
            }
        }
    }

    private void createEmptyView() {
        // List header views need AbsListView.LayoutParams, so the placeholder is wrapped in a
        // FrameLayout sized that way.
        FrameLayout layout = new FrameLayout(getActivity());
        layout.setLayoutParams(new AbsListView.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT,
                android.view.ViewGroup.LayoutParams.WRAP_CONTENT));

        emptyView = getActivity().getLayoutInflater().inflate(R.layout.item_feeds_empty, null);
        // The placeholder's date area opens the same date picker as the floating badge.
        emptyView.findViewById(R.id.photo_time_container).setOnClickListener(this);

        TextView contentView = (TextView) emptyView.findViewById(R.id.feeds_text_content);
        contentView.setText(getString(R.string.feeds_item_empty, UserService.getDisplayName()));
        contentView.setText(getString(R.string.feeds_item_empty, ""));

        emptyDayView = (TextView) emptyView.findViewById(R.id.photo_day);
        emptyMonthView = (TextView) emptyView.findViewById(R.id.photo_month);
        // The date labels start at today, split the same way as the badge: the first seven
        // characters and the remainder after the eighth.
        String dateString = TimeUtil.formatTime(System.currentTimeMillis() / 1000);
        emptyDayView.setText(dateString.substring(8));
        emptyMonthView.setText(dateString.substring(0, 7));
        layout.addView(emptyView);

        listView.addHeaderView(layout);
    }

    private void bindCover() {
        // Only the parent role gets a cover. Type 1 gets a baby cover with a height of 0.75 of the
        // screen width, and type 2 a class cover with 0.3 of it; on a 1080 px wide screen that is
        // 810 px and 324 px. Every other case keeps headerCount at 2.
        if (UserService.getRole() == UserInfo.GROUP_PARENT) {
            FrameLayout fl;
            if (feedsType == 1) {
                fl = new FrameLayout(getActivity());
                fl.setLayoutParams(new AbsListView.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT,
                        (int) (ScreenUtils.getScreenWidth() * 0.75)));
                babyCoverView = getActivity().getLayoutInflater().inflate(R.layout.item_feeds_baby_cover, null);
                bindBabyCover();
                fl.addView(babyCoverView);
                listView.addHeaderView(fl);
                headerCount = 3;
            } else if (feedsType == 2) {
                fl = new FrameLayout(getActivity());
                fl.setLayoutParams(new AbsListView.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT,
                        (int) (ScreenUtils.getScreenWidth() * 0.3)));
                babyCoverView = getActivity().getLayoutInflater().inflate(R.layout.item_feeds_class_cover, null);
                bindClassCover();
                fl.addView(babyCoverView);
                listView.addHeaderView(fl);
                headerCount = 3;
            } else {
                headerCount = 2;
            }
        } else {
            headerCount = 2;
        }
    }

    private void updateGrowReport() {
        // The grow-report entry is shown and clickable only when the active baby is in a nursery
        // school; otherwise it is removed from layout and its listener cleared.
        BaobaoData baobao = UserService.getActiveBaobao();
        if (baobao != null && babyCoverView != null && babyCoverView.findViewById(R.id.layout_grow_report) != null) {
            if (baobao.inNurserySchool()) {
                babyCoverView.findViewById(R.id.layout_grow_report).setVisibility(View.VISIBLE);
                babyCoverView.findViewById(R.id.layout_grow_report).setOnClickListener(this);
            } else {
                babyCoverView.findViewById(R.id.layout_grow_report).setVisibility(View.GONE);
                babyCoverView.findViewById(R.id.layout_grow_report).setOnClickListener(null);
            }
        }
    }

    private void bindBabyCover() {
        // Fills the cover from the active baby: a cover image only when coverurl is non-empty,
        // then the avatar, name, age, school, entry buttons and the request badge. Every call also
        // issues a new home-advertisement request.
        if (babyCoverView != null) {
            BaobaoData baobao = UserService.getActiveBaobao();
            if (baobao != null) {
                ImageView coverIV = (ImageView) babyCoverView.findViewById(R.id.cover);
                if (!TextUtils.isEmpty(baobao.coverurl)) {
                    ImageLoader.getInstance().displayImage(baobao.coverurl, coverIV, ImageOptions.cover);
                }
                coverIV.setOnClickListener(this);

                ImageView logoIV = (ImageView) babyCoverView.findViewById(R.id.user_logo);
                ImageLoader.getInstance().displayImage(baobao.avartar, logoIV, ImageOptions.avatar);

                TextView tv = (TextView) babyCoverView.findViewById(R.id.baby_name);
                tv.setText(baobao.getRealname());
                tv = (TextView) babyCoverView.findViewById(R.id.baby_age);
                tv.setText(baobao.getAge());
                tv = (TextView) babyCoverView.findViewById(R.id.school);
                SchoolData nursery = baobao.getNurserySchool();
                // When the nursery school's id is not positive, the first school is shown instead;
                // getNurserySchool must return non-null, as it is dereferenced.
                nursery = nursery.schoolid > 0 ? nursery : baobao.getFirstSchool();
                tv.setText(nursery.schoolname);

                babyCoverView.findViewById(R.id.layout_grow_book).setOnClickListener(this);
                babyCoverView.findViewById(R.id.layout_family).setOnClickListener(this);

                updateGrowReport();
                groupRequestView = babyCoverView.findViewById(R.id.group_request);
                int qzstatus = baobao.getQx();
                // qx values 1 and 2 show a clickable request badge; any other value hides it but
                // keeps its space.
                if (qzstatus == 1 || qzstatus == 2) {
                    groupRequestView.setVisibility(View.VISIBLE);
                    groupRequestView.setOnClickListener(this);
                } else {
                    groupRequestView.setVisibility(View.INVISIBLE);
                    groupRequestView.setOnClickListener(null);
                }

                // 获取广告信息
                AdvertisementService.getHomeAdvertisement(new ResponseListener() {

                    @Override
                    public void onResponse(Object r, XltError xltError) {
                        // The response is cast to RspHomeAdvertisement before anything is checked,
                        // so only a null error and a non-empty adarr lead to the ad being shown.
                        handleAdvertisement((RspHomeAdvertisement) r, xltError);
                    }

                    /**
                     * process Advertisment response
                     * 
                     * <pre>
                     * 1, set appear ad image
                     * 2, set close ad image
                     * 3, set click listener
                     * </pre>
                     */
                    public void handleAdvertisement(RspHomeAdvertisement rsp, XltError error) {
                        // Only the first ad is used; an error, a null response or an empty list
                        // hides both the ad image and its close button.
                        if (error == null && rsp != null && rsp.adarr != null && rsp.adarr.size() > 0) {

                            CommonAdvertisement adInfo = rsp.adarr.get(0);
                            ImageView ivAd = (ImageView) babyCoverView.findViewById(R.id.ad);
                            ImageView closeImage = (ImageView) babyCoverView.findViewById(R.id.close);
                            ivAd.setTag(adInfo);
                            ivAd.setOnClickListener(FeedsListFragment.this);
                            closeImage.setOnClickListener(FeedsListFragment.this);

                            // If either image fails to load, both the ad and the close button are
                            // hidden, so neither shows without the other.
                            ImageLoadingListener listener = new ImageLoadingListener() {

                                @Override
                                public void onLoadingStarted(String imageUri, View view) {
                                }

                                @Override
                                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                                    babyCoverView.findViewById(R.id.ad).setVisibility(View.GONE);
                                    babyCoverView.findViewById(R.id.close).setVisibility(View.GONE);
                                }

                                @Override
                                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                                }

                                @Override
                                public void onLoadingCancelled(String imageUri, View view) {
                                }
                            };

                            // Both images are cached in memory and on disk and decoded at an
                            // integer sample size; a failed load or an empty URI shows the default
                            // skin drawable.
                            DisplayImageOptions options = new DisplayImageOptions.Builder().cacheInMemory(true)
                                    .cacheOnDisk(true).imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                                    .showImageOnFail(R.drawable.feeds_skin_default)
                                    .showImageForEmptyUri(R.drawable.feeds_skin_default).build();
                            // The ad image and the close image share the same options and the same
                            // failure listener.
                            ImageLoader.getInstance().displayImage(adInfo.advPic, ivAd, options, listener);
                            ImageLoader.getInstance().displayImage(adInfo.closeImageUrl, closeImage, options, listener);

                        } else {
                            babyCoverView.findViewById(R.id.ad).setVisibility(View.GONE);
                            babyCoverView.findViewById(R.id.close).setVisibility(View.GONE);
                        }
                    }
                });
            }
        }
    }

    private void bindClassCover() {
        // Only wires the two class entries; babyCoverView must already hold the class cover
        // layout.
        babyCoverView.findViewById(R.id.layout_grow_book).setOnClickListener(this);
        babyCoverView.findViewById(R.id.layout_class_baby).setOnClickListener(this);
    }

    private void updatePostProgress() {
        // Counts the pending feeds that are neither done nor cancelled and whose dtype is below 4;
        // with four pending of which one is done, the banner shows 3. When host is null or
        // declines, the banner is left untouched.
        if (host != null && host.showsPostProgress()) {
            int count = 0;
            List<Feeds> doingFeeds = FeedsService.getAllPendingFeeds();
            for (Feeds feeds : doingFeeds) {
                if (feeds.taskStatus != TaskBase.STATUS_DONE && feeds.taskStatus != TaskBase.STATUS_CANCELLED && feeds.dtype < 4) {
                    count++;

                }
            }

            if (count == 0) {
                postProgressView.setVisibility(View.GONE);
            } else {
                postProgressView.setVisibility(View.VISIBLE);
                postProgressView.setText(getString(R.string.post_feeds_progress, count));
            }
        }
    }

    /**
     * load more feeds
     */
    private void loadMoreFeeds() {
        // Does nothing while suppressLoad is set. With an empty adapter it falls back to a type-2
        // day load; otherwise it requests the next page from the adapter's cursor (bottomTime,
        // minCacheTime, bottomGuid), or just ends the spinner when hasMore is false.
        if (!suppressLoad) {
            if (adapter.getFeedsCount() == 0) {
                loadFeeds(2);
            } else {
                if (adapter.hasMore) {
                    ReqListFeeds para = new ReqListFeeds(feedsType, 2, babyUid,
                            classId, schoolId, adapter.bottomTime, adapter.minCacheTime, adapter.bottomGuid);
                    FeedsService.listFeeds(para, new ResponseListener() {

                        @Override
                        public void onResponse(Object r, XltError xltError) {
                            handleFeedsResponse((RspListFeeds) r, xltError);
                        }

                        public void handleFeedsResponse(RspListFeeds feeds, XltError error) {
                            if (error == null && feeds != null) {
                                // New feeds are appended only on success, but the spinner ends
                                // either way after 1000 ms.
                                adapter.appendFeeds(feeds);
                            }
                            refreshList.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    refreshList.onRefreshComplete();
                                }
                            }, 1000);
                        }
                    });
                } else {
                    refreshList.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            refreshList.onRefreshComplete();
                        }
                    }, 1000);
                }
            }
        }

    }

    /**
     * reload feeds in exists time accordding to selected time
     */
    private void refreshFeeds() {
        if (!suppressLoad) {
            // With no feeds, loadTimeType is 0 when the selected day formats the same as today and
            // 2 for any earlier day; with feeds already loaded, the day is always reloaded with
            // type 2.
            if (adapter.getFeedsCount() == 0) {// load feeds of select day
                int type = 2;
                if (TimeUtil.formatTime(System.currentTimeMillis() / 1000).equals(TimeUtil.formatTime(selectedTime))) {
                    type = 0;
                }
                loadFeeds(type);
            } else {
                loadFeeds(2);
            }
        }
    }

    /**
     * load feeds up to the end of the selected day
     */
    private void loadFeeds(int loadTimeType) {
        // Clears the date-pick suppression before anything else. A request is sent for any
        // non-zero loadTimeType, or for type 0 only when the list is empty and some scope id is
        // set; type 0 with five feeds already loaded sends nothing.
        suppressLoad = false;
        if (loadTimeType != 0
                || (adapter.getFeedsCount() <= 0 && (babyUid != 0 || classId != 0 || schoolId != 0))) {
            // The start of the next day is passed as both time bounds with an empty guid, so the
            // request covers feeds up to the end of the selected day.
            long time = nextDayStart();
            ReqListFeeds param = new ReqListFeeds(feedsType, loadTimeType, babyUid, classId, schoolId, time, time, "");
            FeedsService.listFeeds(param, new ResponseListener() {

                @Override
                public void onResponse(Object r, XltError xltError) {
                    handleFeedsResponse((RspListFeeds) r, xltError);
                }

                public void handleFeedsResponse(RspListFeeds feeds, XltError error) {
                    // The spinner is ended after 1000 ms whether the request succeeded or failed.
                    refreshList.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            refreshList.onRefreshComplete();
                        }
                    }, 1000);

                    if (feeds != null && error == null) {
                        photoTimeContainer.setVisibility(View.INVISIBLE);
                        highlightposition = -1;
                        // On success the content is replaced and the badge reset; the placeholder
                        // visibility is then recomputed even after an error.
                        adapter.setFeeds(feeds);
                    }

                    if (adapter.getCount() == 0) {
                        emptyView.setVisibility(View.VISIBLE);
                    } else {
                        emptyView.setVisibility(View.GONE);
                    }
                }

            });
        }
    }

    @Override
    public void onClick(View view) {
        // Every clickable part of the cover, placeholder, ad and badge routes here and is told
        // apart by view id.
        int id = view.getId();
        if (id == R.id.btn_reload || id == R.id.empty_action) {
            loadFeeds(0);
        } else if (id == R.id.cover) {
            ShowBabyInfoActivity.start(getActivity());
        } else if (id == R.id.ad) {
            // The ad view's tag is set to its CommonAdvertisement in handleAdvertisement, and its
            // advUrl is opened in the in-app browser.
            CommonAdvertisement adInfo = (CommonAdvertisement) view.getTag();
            ActivityWebBrowser.startBrowser(getActivity(), adInfo.advUrl, "");
        } else if (id == R.id.close) {
            if (babyCoverView != null) {
                // Closing hides the whole ad container for this view only; rebinding the cover can
                // show the ad again.
                babyCoverView.findViewById(R.id.ad_container).setVisibility(View.GONE);
            }
        } else if (id == R.id.group_request) {
            // The GroupRequestEvent is posted before the request screen is started.
            EventBus.getDefault().post(new GroupRequestEvent());
            RequestActivity.start(getActivity());
        } else if (id == R.id.photo_time_container) {
            if (timePopup == null) {
                timePopup = new TimePopupWindow(getActivity());
                timePopup.setOnTimeSelectListener(new TimePopupWindow.OnTimeSelectListener() {
                    @Override
                    public void onTimeSelect(Date date) {
                        // Future dates and the day already selected are ignored. Any other day
                        // sets suppressLoad, stores the new time, updates the placeholder labels,
                        // shows the spinner and reloads that day with type 2.
                        long currentSec = date.getTime() / 1000;
                        if (currentSec <= System.currentTimeMillis() / 1000) {
                            String dateString = TimeUtil.formatTime(currentSec);
                            if (!dateString.equals(TimeUtil.formatTime(selectedTime))) {
                                suppressLoad = true;
                                selectedTime = currentSec;
                                emptyDayView.setText(dateString.substring(8));
                                emptyMonthView.setText(dateString.substring(0, 7));
                                refreshList.setRefreshing(true);
                                loadFeeds(2);
                            }
                        }
                    }
                });

                timePopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                    }
                });
            }
            // The popup always opens on the currently selected day and is anchored to the bottom
            // of the window.
            timePopup.setDate(new Date(selectedTime * 1000));
            timePopup.showAtLocation(view, android.view.Gravity.BOTTOM, 0, 0);
        } else if (id == R.id.layout_grow_book) {
            // The book target is the baby id, or the class id when feedsType is 2; the school id
            // is always passed.
            long targetId = babyUid;
            if (feedsType == 2) {
                targetId = classId;
            }
            BookWebviewActivity.start(getActivity(), feedsType, targetId, schoolId);
        } else if (id == R.id.layout_family) {
            // Both branches read the active baby directly, so they need one to be present.
            FriendsActivity.start(getActivity(), UserService.getActiveBaobao().getUid());
        } else if (id == R.id.layout_grow_report) {
            DailyReportActivity.start(getActivity(), UserService.getActiveBaobao());
        } else if (id == R.id.layout_class_baby) {
            // Opens an implicit activity by action string, passing classId as the "classid" extra.
            Intent i = new Intent("babygroup.intent.action.AttentionClassBabyActivity");
            i.putExtra("classid", classId);
            startActivity(i);
        }
    }

    private long nextDayStart() {
        // Formatting with the default date-only format and parsing it back drops the time of day.
        // One day is then added, so a selectedTime at 15:30 yields 00:00 of the following day in
        // the default time zone, in seconds. If parsing fails, the time of day is kept and the
        // result is one calendar day later.
        DateFormat df = DateFormat.getDateInstance();
        Date pickDate = new Date(selectedTime * 1000);
        try {
            pickDate = df.parse(df.format(pickDate));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        Calendar cal = Calendar.getInstance();
        cal.setTime(pickDate);
        cal.add(Calendar.DAY_OF_MONTH, 1);
        return cal.getTimeInMillis() / 1000;
    }

    /**
     * showsPostProgress controls the pending-post banner, createHeaderView may return a view or
     * null to add above the list, and getPostParam supplies a non-null scope that overrides the
     * arguments.
     */
    public interface HostCallback {
        boolean showsPostProgress();

        View createHeaderView(LinearLayout root);

        PostToParam getPostParam();
    }

}
