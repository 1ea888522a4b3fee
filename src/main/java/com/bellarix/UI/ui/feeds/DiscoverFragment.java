/*
 * Shows a pull-to-refresh list of discover categories fetched from FeedsRepository and routes taps
 * either to a web browser or to a child-feed screen. loadData runs after the activity is created,
 * on a pull-down, and on each SignalEventZ that EventBus delivers while the fragment is registered
 * (onCreate to onDestroy). Every response replaces the adapter's items. The adapter then appends
 * one extra entry with id 12, so even a failed fetch leaves one row. onItemClick uses that id and
 * each entry's childdata to pick where to go.
 */
package com.bellarix.UI.ui.feeds;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.seldevan.base.server.ResponseListener;
import com.seldevan.base.server.XltError;
import com.seldevan.base.ui.BaseFragment;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.bellarix.UI.event.SignalEventZ;
import com.bellarix.UI.server.FeedsRepository;
import com.bellarix.UI.server.bean.feeds.DiscoverData;
import com.bellarix.UI.server.bean.feeds.RspDiscover;
import com.bellarix.UI.ui.ActivityWebBrowser;
import com.bellarix.UI.R;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

public class DiscoverFragment extends BaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener {

    private PullToRefreshListView pullRefreshList;
    DiscoverAdapter adapter;
    private ListView listView;

    public static DiscoverFragment newInstance() {
        DiscoverFragment fragment = new DiscoverFragment();
        fragment.lazyLoadReady = true;
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration starts before onCreateView, so a signal can reach loadData while adapter
        // and listView are still null; the adapter check in loadData comes first and stops the
        // listView call in that case.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.fragment_discover, container, false);
        setupActionBar(view);

        pullRefreshList = (PullToRefreshListView) view.findViewById(R.id.pull_refresh_list);
        // Only the pull-down gesture is enabled, which is why onPullUpToRefresh is left empty.
        pullRefreshList.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        pullRefreshList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase refreshView) {
                loadData();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase refreshView) {

            }

        });

        listView = pullRefreshList.getRefreshableView();
        adapter = new DiscoverAdapter(getActivity());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // First load, once the host activity exists; it still runs only if the fragment is visible
        // to the user.
        loadData();
    }

    /**
     * EventBus matches this method by name and calls it on the main thread, so views can be
     * updated here directly.
     */
    public void onEventMainThread(SignalEventZ signal) {
        loadData();
    }

    @Override
    protected int getTitleResId() {
        return R.string.main_menu_plaza;
    }

    @Override
    protected int getRightImageResId() {
        return 0;
    }

    @Override
    protected int getBackImageResId() {
        return 0;
    }

    @Override
    protected void loadData() {
        super.loadData();
        // Loads only while the fragment is visible to the user and after onCreateView has built
        // the adapter and attached it to the list.
        if (getUserVisibleHint() && adapter != null && listView.getAdapter() != null) {
            // Shows the spinner for loads that did not start from a gesture too, such as activity
            // creation and signals.
            pullRefreshList.setRefreshing(true);
            FeedsRepository.fetchDiscover(0, new ResponseListener<RspDiscover>() {
                @Override
                public void onResponse(RspDiscover object, XltError error) {
                    handleResponse(object, error);
                }

                public void handleResponse(RspDiscover response, XltError error) {
                    // The spinner is hidden one second after the answer arrives, whether the fetch
                    // succeeded or failed.
                    pullRefreshList.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            pullRefreshList.onRefreshComplete();
                        }
                    }, 1000);
                    if (response != null && error == null) {
                        adapter.setItems(response.arr);
                    } else {
                        // A null response or any error resets the list to the appended entry
                        // alone, so getCount() returns 1.
                        adapter.setItems(null);
                    }
                }
            });
        }
    }


    @Override
    public void onClick(View v) {

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Looks up the row through the parent's adapter, not the field, so the position is read
        // the way the list itself maps it; a null item or negative id ends the click.
        Adapter adt = parent.getAdapter();
        DiscoverData data = (DiscoverData) adt.getItem(position);
        if (null == data || data.id < 0) {
            return;
        }
        // id 12 is the fixed web entry appended by the adapter
        if (data.id == 12) {
            ActivityWebBrowser.startBrowser(getActivity(), FeedsRepository.buildListUrl(), "");
            return;
        }
        // Entries with no children do nothing when tapped.
        if (null != data.childdata && data.childdata.size() > 0) {
            PlazaFeedsActivity.start(getActivity(), data.name, data.childdata);
        }
    }

    /**
     * Keeps a row's views so a recycled row skips findViewById; it is stored as the row's tag.
     */
    static class ViewHolder {
        ImageView icon;
        TextView title;
    }

    /**
     * Owns its own list. setItems copies elements into it, so the caller's list is never kept.
     */
    private class DiscoverAdapter extends BaseAdapter {
        private LayoutInflater inflater = null;
        private ArrayList<DiscoverData> items = null;

        public DiscoverAdapter(Context context) {
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            items = new ArrayList<>();
        }

        /**
         * Clears first, so each call replaces everything. For example, three fetched items give
         * four rows.
         */
        public void setItems(ArrayList<DiscoverData> itemList) {
            items.clear();
            if (null != itemList && itemList.size() > 0) {
                items.addAll(itemList);
            }
            // Always append the web entry at the end
            DiscoverData dto = new DiscoverData();
            dto.id = 12;
            dto.name = "育儿资讯";
            items.add(dto);
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return getItemAt(position);
        }

        public DiscoverData getItemAt(int position) {
            return (DiscoverData) items.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the row id, so ids change whenever the list is replaced.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            ViewHolder holder = null;
            // A null convertView means a fresh row, which is inflated and tagged; otherwise the
            // holder is read back from the recycled view's tag.
            if (null == view) {
                holder = new ViewHolder();
                view = inflater.inflate(R.layout.item_fragment_discover, parent, false);

                holder.icon = (ImageView) view.findViewById(R.id.iv_phototag);
                holder.title = (TextView) view.findViewById(R.id.tv_name);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }
            DiscoverData data = getItemAt(position);
            // Pick the icon by keywords in the item name
            int resImg = R.drawable.plaza_topic;
            // Checks run in order and the first match wins, so a name holding several keywords
            // gets the earlier icon; a name with none keeps plaza_topic. The appended entry's name
            // contains the fourth keyword, so it gets plaza_web.
            if (data.name.indexOf("乐高") != -1) {
                resImg = R.drawable.plaza_lego;
            } else if (data.name.indexOf("体") != -1) {
                resImg = R.drawable.plaza_sports;
            } else if (data.name.indexOf("感统") != -1) {
                resImg = R.drawable.plaza_feel;
            } else if (data.name.indexOf("育儿") != -1) {
                resImg = R.drawable.plaza_web;
            }
            holder.icon.setImageResource(resImg);
            holder.title.setText(data.name);
            return view;
        }
    }
}
