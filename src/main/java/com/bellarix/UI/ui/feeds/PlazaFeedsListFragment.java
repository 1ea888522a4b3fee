/*
 * Shows a pull-to-refresh list of feeds for one category, filtered by request parameters taken
 * from the fragment arguments or, when the host activity implements ListParamsProvider, from that
 * activity. The first page loads once the activity is created. Pulling down re-submits pending
 * praise tasks and fetches from the adapter's newest dateline and guid, while pulling up fetches
 * from its oldest. Event-bus handlers on the main thread insert newly posted feeds, remove deleted
 * ones and update counters in the adapter, and a list header holds the empty-state message. A
 * label counts pending posts not yet done and opens the task screen when tapped.
 */
package com.bellarix.UI.ui.feeds;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.seldevan.base.server.ResponseListener;
import com.seldevan.base.server.UserService;
import com.seldevan.base.server.XltError;
import com.seldevan.base.server.task.TaskBase;
import com.seldevan.base.ui.BaseFragment;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.bellarix.UI.event.FeedUpdateEvent;
import com.bellarix.UI.event.FeedsEvent;
import com.bellarix.UI.event.GiftRecvEvent;
import com.bellarix.UI.event.FeedDeletedEvent;
import com.bellarix.UI.server.FeedsRepository;
import com.bellarix.UI.server.FeedsService;
import com.bellarix.UI.server.bean.feeds.Feeds;
import com.bellarix.UI.server.bean.feeds.ReqListFeeds;
import com.bellarix.UI.server.bean.feeds.RspListFeeds;
import com.bellarix.UI.server.task.TaskPraise;
import com.bellarix.UI.ui.feeds.adapter.FeedsListAdapter;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.bellarix.UI.R;

import de.greenrobot.event.EventBus;

public final class PlazaFeedsListFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Implemented by a host activity that supplies the list filter itself; its value replaces the
     * one passed to newInstance each time the view is created.
     */
    public interface ListParamsProvider {
        public ReqListFeeds getListParams();
    }

    private FeedsListAdapter adapter;
    private ListParamsProvider paramsProvider;
    private PullToRefreshListView pullToRefreshList;
    private ListView listView;
    TextView postProgress;
    /**
     * Filter whose range, ispajs and catid are copied into every list request and whose catid
     * decides which posted feeds are inserted; it is assigned in onCreateView, so the loaders and
     * handlers depend on the view having been created.
     */
    private ReqListFeeds listParams;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Assigned on every attach, so a provider from an earlier host is dropped when the new
        // activity does not implement the interface.
        if (activity instanceof ListParamsProvider) {
            paramsProvider = (ListParamsProvider) activity;
        } else {
            paramsProvider = null;
        }
    }

    public static PlazaFeedsListFragment newInstance(ReqListFeeds listParams) {
        PlazaFeedsListFragment fragment = new PlazaFeedsListFragment();
        Bundle bundle = new Bundle();
        // The key must match the one read back in onCreateView.
        bundle.putParcelable("list_params", listParams);
        fragment.setArguments(bundle);
        fragment.lazyLoadReady = true;
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration spans onCreate to onDestroy, so events can arrive before onCreateView has
        // built the adapter; each handler checks adapter for null for that reason.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    public void onEventMainThread(FeedsEvent event) {
        if (adapter != null && event != null) {
            // Only feeds with dtype 4, the same type every request here asks for, are handled;
            // other types return before the pending-post label is updated.
            Feeds f = event.feeds;
            // 添加发布成功的feeds到列表
            if (f.dtype != 4) {
                return;
            }
            // feeds of other categories are not inserted
            if (f.catid == listParams.catid) {
                // The count is read before upsertFeed, so the empty header is hidden here only
                // when the adapter already held items.
                if (adapter.getCount() > 0) {
                    emptyView.setVisibility(View.GONE);
                }
                // Only a non-negative result scrolls; with the offset of 2, a result of 0 selects
                // list row 2.
                int firstVisiblePosition = adapter.upsertFeed(f);
                if (firstVisiblePosition >= 0) {
                    listView.setSelection(firstVisiblePosition + 2 /* skip the list headers */);
                }
            }
        }
        // Reached whenever the dtype check does not return, so the pending-post label is recounted
        // after each posted feed, whether or not its category matches this list.
        updatePostProgress();
    }

    public void onEventMainThread(FeedDeletedEvent event) {
        if (adapter != null && event != null) {
            adapter.removeByGuid(event.guid);
            // Shows the empty header again once the last feed has been removed.
            if (adapter.getCount() == 0) {
                emptyView.setVisibility(View.VISIBLE);
            }
        }
    }

    public void onEventMainThread(GiftRecvEvent event) {
        if (adapter != null && event != null) {
            adapter.updateGiftCount(event.gift);
        }
    }

    public void onEventMainThread(FeedUpdateEvent event) {
        if (adapter != null && event != null) {
            // Counters are matched by guid; feeds not in the adapter are left to the adapter to
            // ignore or handle.
            adapter.updateCounts(event.guid, event.praiseCount, event.commentCount, event.giftCount);
        }
    }

    private boolean loaded = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        Bundle args = getArguments();
        // auto create
        if (args != null) {
            listParams = args.getParcelable("list_params");
        }
        // for activity's param provider
        if (paramsProvider != null) {
            // Assigned after the arguments, so a provider's value takes precedence over the one
            // from newInstance.
            listParams = paramsProvider.getListParams();
        }

        // xml file container
        View root = inflater.inflate(R.layout.fragment_feeds_plaza_list, container, false);
        pullToRefreshList = (PullToRefreshListView) root.findViewById(R.id.pull_refresh_list);
        // BOTH enables the pull-down gesture, which refreshes, and the pull-up gesture, which
        // loads more.
        pullToRefreshList.setMode(PullToRefreshBase.Mode.BOTH);
        pullToRefreshList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> arg0) { // 下拉刷新重新提交
                TaskPraise.resubmitPending();
                refresh();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> arg0) {
                loadMore();
            }
        });
        listView = pullToRefreshList.getRefreshableView();
        // Image loading is paused while the list scrolls and while it flings; the wrapped listener
        // does nothing.
        listView.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), true, true,
                new AbsListView.OnScrollListener() {
                    @Override
                    public void onScrollStateChanged(AbsListView view, int scrollState) {
                    }

                    @Override
                    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                                         int totalItemCount) {
                    }
                }));
        // Runs before setAdapter, since older Android versions do not support adding header views
        // to a ListView after an adapter is set.
        addEmptyView();
        adapter = new FeedsListAdapter(getActivity());

        listView.setAdapter(adapter);

        postProgress = (TextView) root.findViewById(R.id.post_progress);
        postProgress.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                FeedsTaskActivity.start(getActivity());
                updatePostProgress(); // 刷新
            }
        });

        return root;
    }

    private View emptyView;

    /**
     * Wraps the empty-state layout in a FrameLayout with list layout params and adds it as a
     * header so it scrolls with the list; emptyView keeps the inner view, whose visibility the
     * loaders and event handlers toggle, while the header row itself always stays in the list.
     */
    private void addEmptyView() {
        FrameLayout mEmptyView = new FrameLayout(getActivity());
        mEmptyView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                AbsListView.LayoutParams.WRAP_CONTENT));
        emptyView = getActivity().getLayoutInflater().inflate(R.layout.item_feeds_empty, null);
        TextView tips = (TextView) emptyView.findViewById(R.id.feeds_text_content);
        tips.setText(getString(R.string.feeds_item_empty, ""));
        LinearLayout layoutContent = (LinearLayout) emptyView.findViewById(R.id.layout_empty);
        int padding = getResources().getDimensionPixelSize(R.dimen.margin_main);
        // Only left and top padding are applied; right and bottom are zero.
        layoutContent.setPadding(padding, padding, 0, 0);
        emptyView.findViewById(R.id.photo_time_container).setVisibility(View.GONE);
        mEmptyView.addView(emptyView);
        listView.addHeaderView(mEmptyView);
    }

    @Override
    protected void loadData() {
        super.loadData();
        if (getUserVisibleHint() && adapter != null && adapter.size() > 0) {
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        TaskPraise.resubmitPending();
        // Runs after onCreateView, so listParams, the adapter and the list view already exist when
        // the first page is requested.
        loadFirstPage();
    }

    /**
     * Counts pending feeds of dtype 4 whose task status is not STATUS_DONE; for example three
     * pending posts with one done give 2, shown in the label, while 0 hides it.
     */
    private void updatePostProgress() {
        int count = 0;
        for (Feeds feeds : FeedsService.getAllPendingFeeds()) {
            if (feeds.taskStatus != TaskBase.STATUS_DONE && feeds.dtype == 4) {
                count++;
            }
        }

        if (count == 0) {
            postProgress.setVisibility(View.GONE);
        } else {
            postProgress.setVisibility(View.VISIBLE);
            postProgress.setText(getString(R.string.post_feeds_progress, count));
        }
    }

    /**
     * Requests feeds older than the adapter's minDateline, cacheDateline and minGuid, passing 2
     * where refresh passes 1 and the first page 0. When hasMore is false no request is sent, but
     * the indicator is still closed so the pull-up spinner does not stay on screen.
     */
    private void loadMore() { // 加载前页
        if (adapter.hasMore) {
            ReqListFeeds req = new ReqListFeeds(4, 2,
                    UserService.getActiveBaobao().uid, UserService.getActiveBaobao().getFirstSchool()
                    .getFirstClass().classid, UserService.getActiveBaobao().getFirstSchool().schoolid,
                    adapter.minDateline, adapter.cacheDateline, adapter.minGuid);
            req.range = listParams.range;
            req.ispajs = listParams.ispajs;
            req.catid = listParams.catid;
            FeedsRepository.fetchFeedsList(req, new ResponseListener<RspListFeeds>() {

                @Override
                public void onResponse(RspListFeeds response, XltError error) {
                    if (error == null && response != null) {
                        adapter.appendFeeds(response);
                    }
                    // The indicator is closed a second after every response, including failures,
                    // so the spinner stays visible briefly even when the response is fast.
                    pullToRefreshList.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            pullToRefreshList.onRefreshComplete();
                        }
                    }, 1000);
                }
            });
        } else {
            pullToRefreshList.postDelayed(new Runnable() {
                @Override
                public void run() {
                    pullToRefreshList.onRefreshComplete();
                }
            }, 1000);
        }
    }

    /**
     * Requests from the adapter's maxDateline and maxGuid with 0 for the cache dateline; the list
     * is replaced only when dynaarr holds at least one feed, so an empty or failed refresh keeps
     * the feeds already shown.
     */
    private void refresh() { // 下拉刷新获取最新信息
        ReqListFeeds req = new ReqListFeeds(4, 1,
                UserService.getActiveBaobao().uid, UserService.getActiveBaobao().getFirstSchool()
                .getFirstClass().classid, UserService.getActiveBaobao().getFirstSchool().schoolid,
                adapter.maxDateline, 0, adapter.maxGuid);
        req.range = listParams.range;
        req.ispajs = listParams.ispajs;
        req.catid = listParams.catid;
        FeedsRepository.fetchFeedsList(req, new ResponseListener<RspListFeeds>() {

            @Override
            public void onResponse(RspListFeeds response, XltError error) {
                if (error == null && response != null && response.dynaarr != null && !response.dynaarr.isEmpty()) {
                    adapter.replaceFeeds(response);
                }
                pullToRefreshList.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        pullToRefreshList.onRefreshComplete();
                    }
                }, 1000);
            }
        });
    }

    /**
     * Does nothing when the adapter already holds feeds, so reload clicks and a re-created
     * activity do not refetch a filled list; otherwise it shows the refresh indicator and requests
     * from dateline 0 and an empty guid.
     */
    private void loadFirstPage() {
        if (adapter.size() <= 0) {
            pullToRefreshList.setRefreshing(true);
            ReqListFeeds req = new ReqListFeeds(4, 0,
                    UserService.getActiveBaobao().uid, UserService.getActiveBaobao().getFirstSchool()
                    .getFirstClass().classid, UserService.getActiveBaobao().getFirstSchool().schoolid, 0, 0, "");
            req.range = listParams.range;
            req.ispajs = listParams.ispajs;
            req.catid = listParams.catid;
            FeedsRepository.fetchFeedsList(req, new ResponseListener<RspListFeeds>() {

                @Override
                public void onResponse(RspListFeeds response, XltError error) {
                    pullToRefreshList.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            pullToRefreshList.onRefreshComplete();
                        }
                    }, 1000);

                    if (response != null && error == null) {
                        adapter.replaceFeeds(response);
                    }

                    // The empty header follows the adapter count after each response, so a failed
                    // first load with no items shows it.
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
    public void onClick(View v) {
        int id = v.getId();

        // The reload button and the empty-state action both retry the first page, which is skipped
        // if feeds are already loaded.
        if (id == R.id.btn_reload || id == R.id.empty_action) {
            loadFirstPage();
        }
    }

}
