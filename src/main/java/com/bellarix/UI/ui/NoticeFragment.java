/*
 * Shows the current user's notices in a pull-to-refresh list backed by NoticeAdapter. A full load
 * (ReqListNotice with 0, 0L) replaces the rows and switches LoadingView between loading, empty,
 * content and failed states. Pulling down asks for entries after the adapter's newerDateline and
 * puts them in front; pulling up asks for entries before olderDateline and adds them at the end.
 * The adapter moves both boundary datelines as rows arrive. EventBus events can trigger a refresh
 * or re-skin the action bar, and tapping a row turns the notice into a CustomMessageData and runs
 * its opAction.
 */
package com.bellarix.UI.ui;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.seldevan.base.server.ResponseListener;
import com.seldevan.base.server.XltError;
import com.seldevan.base.ui.BaseFragment;
import com.seldevan.base.ui.widget.LoadingView;
import com.seldevan.base.util.AppPreferences;
import com.seldevan.base.util.ImageOptions;
import com.seldevan.base.util.TimeUtil;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.bellarix.UI.event.BadgeUpdatedEvent;
import com.bellarix.UI.event.SkinChangedEvent;
import com.bellarix.UI.event.NoticeRefreshEvent;
import com.bellarix.UI.server.ServerRequest;
import com.bellarix.UI.server.bean.mine.CustomMessageData;
import com.bellarix.UI.server.bean.notice.NoticeInfo;
import com.bellarix.UI.server.bean.notice.ReqListNotice;
import com.bellarix.UI.server.bean.notice.RspListNotice;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.bellarix.UI.R;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.LinkedList;

/**
 * Registered as the click listener for LoadingView's reload and empty-state buttons and as the
 * list's item listener.
 */
public class NoticeFragment extends BaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener {
    protected PullToRefreshListView listView;
    private ListView innerListView;
    private NoticeAdapter adapter;
    private LoadingView loadingHelper;

    /**
     * Sets lazyLoadReady on the new instance before it is returned to the caller.
     */
    public static NoticeFragment newInstance() {
        NoticeFragment fragment = new NoticeFragment();
        fragment.lazyLoadReady = true;
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
    }

    /**
     * With no rows yet, a full load with the loading view runs. With rows present, the list is put
     * into its refreshing state, so the existing rows stay on screen while newer ones are fetched.
     */
    public void onEventMainThread(NoticeRefreshEvent signal) {
        if (signal != null) {
            if (adapter != null && listView != null) {
                if (adapter.getCount() == 0) {
                    loadData();
                } else {
                    listView.setRefreshing(true);
                }
            }
        }
    }

    public void onEventMainThread(SkinChangedEvent signal) {
        applyActionBarBackground();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistering here pairs with the register call in onCreate; both event handlers stop
        // receiving after this.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Inflate the layout for this fragment
        View content = inflater.inflate(R.layout.fragment_notice_list, container, false);
        setupActionBar(content);

        listView = (PullToRefreshListView) content.findViewById(R.id.pull_refresh_list);
        // 设置item事件监听
        listView.setOnItemClickListener(this);
        // BOTH enables pull-down to fetch newer notices and pull-up to fetch older ones.
        listView.setMode(PullToRefreshBase.Mode.BOTH);
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // An empty adapter has no dateline to page from, so a full load runs instead. The
                // header is closed after a fixed 1000 ms, without waiting for that load to finish.
                if (adapter.getCount() == 0) {
                    loadNotices();
                    listView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            listView.onRefreshComplete();
                        }
                    }, 1000);
                } else {
                    // Mode 1 paired with newerDateline asks for notices after the newest shown
                    // row.
                    ServerRequest.send(new ReqListNotice(1, adapter.newerDateline), new ResponseListener() {
                        @Override
                        public void onResponse(Object resp, XltError e) {
                            handleResponse((RspListNotice) resp, e);
                        }

                        public void handleResponse(RspListNotice resp, XltError e) {
                            if (null == e) {
                                if (resp != null && resp.arr != null) {
                                    // A response whose from is 1 resets the stored message count
                                    // to 0 and posts BadgeUpdatedEvent, so badge views can update.
                                    if (resp.from == 1) {
                                        AppPreferences.getInstance().setMsgNumber(0);
                                        EventBus.getDefault().post(new BadgeUpdatedEvent());
                                    }
                                    adapter.prependNotices(resp.arr);
                                }
                            }
                            // The header is closed after 1000 ms whether the request succeeded,
                            // failed or returned no rows.
                            listView.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    listView.onRefreshComplete();
                                }
                            }, 1000);
                        }
                    });
                }
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                if (adapter.getCount() == 0) {
                    loadNotices();
                    listView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            listView.onRefreshComplete();
                        }
                    }, 1000);
                } else {
                    // Mode 2 paired with olderDateline asks for notices before the oldest shown
                    // row; the rest mirrors the pull-down handler.
                    ServerRequest.send(new ReqListNotice(2, adapter.olderDateline), new ResponseListener() {
                        @Override
                        public void onResponse(Object resp, XltError e) {
                            handleResponse((RspListNotice) resp, e);
                        }

                        public void handleResponse(RspListNotice resp, XltError e) {
                            if (null == e) {
                                if (resp != null && resp.arr != null) {
                                    if (resp.from == 1) {
                                        AppPreferences.getInstance().setMsgNumber(0);
                                        EventBus.getDefault().post(new BadgeUpdatedEvent());
                                    }
                                    adapter.appendNotices(resp.arr);
                                }
                            }
                            listView.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    listView.onRefreshComplete();
                                }
                            }, 1000);
                        }
                    });
                }
            }
        });

        innerListView = listView.getRefreshableView();
        // Image loading pauses while the list scrolls or flings, keeping scrolling smooth.
        innerListView.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), true, true));
        // 设置adapter
        adapter = new NoticeAdapter(getActivity());
        innerListView.setAdapter(adapter);

        View emptyRoot = content.findViewById(R.id.loading_container);
        loadingHelper = new LoadingView(listView, emptyRoot, this, this);
        return content;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The first load is attempted once the activity exists; loadData itself skips the request
        // while the fragment is not visible to the user.
        loadData();
    }

    @Override
    protected void loadData() {
        super.loadData();
        if (getUserVisibleHint()) {
            loadNotices();
        }
    }

    @Override
    protected int getTitleResId() {
        return R.string.main_menu_notice;
    }

    @Override
    protected int getBackImageResId() {
        return 0;
    }

    private void loadNotices() {
        // The state is set to loading before the request goes out. The reply then sets empty,
        // content or failed, and on an empty result the adapter keeps whatever rows it had.
        loadingHelper.setState(LoadingView.STATE_LOADING);
        ServerRequest.send(new ReqListNotice(0, 0L), new ResponseListener() {
            @Override
            public void onResponse(Object resp, XltError e) {
                handleResponse((RspListNotice) resp, e);
            }

            public void handleResponse(RspListNotice resp, XltError e) {
                if (null == e) {
                    if (resp.arr == null || resp.arr.isEmpty()) {
                        loadingHelper.setState(LoadingView.STATE_EMPTY);
                    } else {
                        loadingHelper.setState(LoadingView.STATE_CONTENT);
                        adapter.replaceNotices(resp.arr);
                    }
                } else {
                    loadingHelper.setState(LoadingView.STATE_FAIL);
                }
            }
        });
    }

    /**
     * Holds the notices in display order, and its two boundary datelines are the paging anchors
     * for the pull handlers.
     */
    private class NoticeAdapter extends BaseAdapter {
        private LayoutInflater inflater;
        private LinkedList<NoticeInfo> notices;
        /**
         * Dateline of the last row, used as the anchor for older pages; 0 after an empty replace.
         */
        public long olderDateline;
        /**
         * Dateline of the first row, used as the anchor for newer pages; 0 after an empty replace.
         */
        public long newerDateline;
        private Context context;

        @Override
        public Object getItem(int position) {
            return getNoticeAt(position);
        }

        public NoticeAdapter(Context context) {
            this.context = context;
            inflater = (LayoutInflater) context.getSystemService("layout_inflater");
            notices = new LinkedList<NoticeInfo>();
        }

        @Override
        public int getCount() {
            return notices.size();
        }

        /**
         * Inserts the batch ahead of the current rows and takes newerDateline from the batch's
         * first element, so the server is expected to send newest first. Example: rows [500] with
         * batch [700, 600] become [700, 600, 500], and newerDateline becomes 700. A null or empty
         * batch leaves everything unchanged.
         */
        public void prependNotices(ArrayList<NoticeInfo> moreList) {
            if (moreList != null && moreList.size() > 0) {
                newerDateline = moreList.get(0).dateline;
                notices.addAll(0, moreList);
                notifyDataSetChanged();
            }
        }

        /**
         * Adds the batch at the end and takes olderDateline from its last element. Example: rows
         * [700, 600] with batch [400, 300] end at 300, which becomes the next pull-up anchor.
         */
        public void appendNotices(ArrayList<NoticeInfo> moreList) {
            if (moreList != null && moreList.size() > 0) {
                notices.addAll(moreList);

                olderDateline = moreList.get(moreList.size() - 1).dateline;
                notifyDataSetChanged();
            }
        }

        /**
         * Replaces all rows and recomputes both anchors from the new first and last elements, or
         * sets both to 0 when the list is empty.
         */
        public void replaceNotices(ArrayList<NoticeInfo> list) {
            notices.clear();
            notices.addAll(list);
            if (notices.size() > 0) {
                olderDateline = notices.get(notices.size() - 1).dateline;
                newerDateline = notices.get(0).dateline;
            } else {
                olderDateline = 0;
                newerDateline = 0;
            }
            notifyDataSetChanged();
        }

        public NoticeInfo getNoticeAt(int position) {
            return notices.get(position);
        }

        @Override
        public long getItemId(int pos) {
            return pos;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view;
            ViewHolder holder;
            // New rows are inflated once and their child views cached in a ViewHolder stored as
            // the tag; recycled rows reuse that holder.
            if (convertView == null) {
                holder = new ViewHolder();
                view = inflater.inflate(R.layout.item_notice_detail, parent, false);
                holder.avatarView = (ImageView) view.findViewById(R.id.user_logo);
                holder.nameView = (TextView) view.findViewById(R.id.user_name);
                holder.timeView = (TextView) view.findViewById(R.id.publish_time);
                holder.contentView = (TextView) view.findViewById(R.id.info);
                holder.contentPicFrame = (FrameLayout) view.findViewById(R.id.framecontentpic);
                holder.picView = (ImageView) view.findViewById(R.id.logo);
                holder.videoIcon = (ImageView) view.findViewById(R.id.videoplayer);

                view.setTag(holder);
            } else {
                view = convertView;
                holder = (ViewHolder) view.getTag();
            }

            NoticeInfo notice = getNoticeAt(position);
            // The picture frame is shown only when imgurl is non-empty. The play icon appears only
            // for omode 2 with ntype "video", and a recycled row with no image hides the whole
            // frame.
            if (!TextUtils.isEmpty(notice.imgurl)) {
                holder.contentPicFrame.setVisibility(View.VISIBLE);
                ImageLoader.getInstance().displayImage(notice.imgurl, holder.picView, ImageOptions.defaultOptions);
                if (notice.omode == 2 && "video".equals(notice.ntype)) {
                    holder.videoIcon.setVisibility(View.VISIBLE);
                } else {
                    holder.videoIcon.setVisibility(View.GONE);
                }
            } else {
                holder.contentPicFrame.setVisibility(View.GONE);
            }

            String logourl = notice.avatar;
            // An avatar URL containing "uid=1&" is replaced by an empty string before it goes to
            // the image loader.
            if (logourl.indexOf("uid=1&") != -1) {
                logourl = "";
            }
            ImageLoader.getInstance().displayImage(logourl, holder.avatarView, ImageOptions.avatar);
            holder.nameView.setText(notice.nickname);
            holder.contentView.setText(notice.content);
            holder.timeView.setText(TimeUtil.formatTime(context, notice.dateline.longValue()));
            holder.position = position;
            return view;
        }

    }

    /**
     * Static so that cached rows hold no reference to the fragment.
     */
    static class ViewHolder {
        ImageView avatarView;
        TextView nameView;
        TextView timeView;
        TextView contentView;
        FrameLayout contentPicFrame;
        ImageView picView;
        ImageView videoIcon;
        int position;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Both the reload button and the empty-state action run a full reload.
        if (id == R.id.btn_reload || id == R.id.empty_action) {
            loadNotices();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The item is read through the adapter the list view reports, so the position is resolved
        // by the same adapter the click came from.
        Adapter adapter = (Adapter) parent.getAdapter();
        NoticeInfo notice = (NoticeInfo) adapter.getItem(position);
        CustomMessageData msgData = new CustomMessageData();
        // The notice's omode becomes the message op and its url the target, so opAction decides
        // what the tap opens.
        msgData.op = notice.omode;
        msgData.url = notice.url;
        msgData.opAction(getActivity());

    }
}
