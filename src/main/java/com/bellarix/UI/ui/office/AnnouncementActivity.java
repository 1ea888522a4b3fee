/*
 * Shows a list of history entries fetched from the server in a ListView, with a LoadingView
 * switching between loading, content, empty and failure states. start() launches the screen with
 * an int extra, which onCreate reads before building the views and starting the first load.
 * loadAnnouncements sends a request through GiftApi, and its callback either fills the adapter or
 * sets the empty or fail state. The reload and empty-action clicks call the same method again. The
 * adapter owns its own list, which each successful load replaces, and binds each row's time text
 * through a view holder kept as the row's tag.
 */
package com.bellarix.UI.ui.office;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.seldevan.base.XltbgApplication;
import com.seldevan.base.ui.widget.LoadingView;
import com.seldevan.base.util.ToastHelper;
import com.seldevan.base.server.XltError;
import com.seldevan.base.server.ResponseListener;
import com.seldevan.base.ui.BaseFragmentActivity;
import com.bellarix.UI.server.GiftApi;
import com.bellarix.UI.server.bean.gift.GiftLedouHistoryRecvPackage;
import com.bellarix.UI.server.bean.gift.GiftLedouHistorySendPackage;
import com.bellarix.UI.server.bean.gift.LedouHistory;
import com.bellarix.UI.R;

import java.util.ArrayList;

public class AnnouncementActivity extends BaseFragmentActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
	ListView listView = null;
    private LoadingView stateView;

    public static final String KEY_POST_TO = "key_post_to";
    private int postTo = -1;
    /**
     * Puts postTo into the intent under KEY_POST_TO so that onCreate can read it back.
     */
    public static void start(Context context, int postTo) {
        Intent intent = new Intent(context, AnnouncementActivity.class);
        intent.putExtra(KEY_POST_TO, postTo);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_announcement);
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        if (intent != null) {
            // Falls back to -1 when the extra is absent, which matches the field's initial value.
            postTo = intent.getIntExtra(KEY_POST_TO, -1);
        }
        // initViews must run first, because loadAnnouncements uses stateView and adapter right
        // away and both are still null before it.
        initViews();
        loadAnnouncements();
    }

    void initViews() {
        listView = (ListView) findViewById(R.id.announcement_listView);
        View loadingContainer = findViewById(R.id.announcement_loading_container);
        // Passes this activity as the click listener, so clicks from the state views reach onClick
        // below.
        stateView = new LoadingView(listView, loadingContainer, this, this);
        adapter = new AnnouncementAdapter(this);
        listView.setAdapter(adapter);
    }

    AnnouncementAdapter adapter;
    @Override
    public void onItemClick(final AdapterView<?> parent , final View view , final int position, final long id) {
    }

    @Override
    public void onClick(final View v) {
        int id = v.getId();
        // Either button repeats the whole load, including the switch back to the loading state.
        if ((id == R.id.btn_reload)||(id == R.id.empty_action) ){
            loadAnnouncements();
        }
    }

    @Override
    protected void onBackClick() {
        finish();
    }

    @Override
    protected int getTitleResId() {
        return R.string.announcement_title;
    }

    @Override
    protected int getRightTextResId() {
        return R.string.post_action;
    }

    @Override
    protected void onRightClick(View rightTextView) {

    }

    public void loadAnnouncements() {
        // Sets the loading state before the request so that a retry also shows the loading view
        // until the callback arrives.
        stateView.setState(LoadingView.STATE_LOADING);
        GiftLedouHistorySendPackage sendPackage = new GiftLedouHistorySendPackage();
        GiftApi.getLedouHistory(sendPackage , new ResponseListener<GiftLedouHistoryRecvPackage>() {
            @Override
            public void onResponse(GiftLedouHistoryRecvPackage response, XltError error) {
                // Content is shown first and is only replaced when the reply turns out empty or
                // failed.
                stateView.setState(LoadingView.STATE_CONTENT);
                if (error == null&&response!=null) {
                    // The choice rests on num, not on the size of arr. For example, num 0 gives a
                    // toast and the empty state, while num 3 hands arr to the adapter.
                    if(response.num!=0)
                {
                    adapter.setItems(response.arr);
                }else {
                    ToastHelper.makeText(XltbgApplication.getContext(), "您还没有通知公告").show();
                    stateView.setState(LoadingView.STATE_EMPTY);
                }

                } else {
                     // A reply with no error but no body counts as empty, and any error counts as
                     // failure.
                     if(error == null) {
                         stateView.setState(LoadingView.STATE_EMPTY);
                     }
                     else{
                         stateView.setState(LoadingView.STATE_FAIL);
                     }
                }
            }
        });
    }

    class AnnouncementAdapter extends BaseAdapter {
        ArrayList<LedouHistory> historyItems;
        private LayoutInflater inflater;

        public AnnouncementAdapter(Context ctx) {
            super();
            inflater = LayoutInflater.from(ctx);
            historyItems = new ArrayList<LedouHistory>();
        }


        @Override
        public int getCount() {
            return historyItems == null ? 0 : historyItems.size();
        }

        /**
         * Clears and refills the same list instance and then notifies the ListView. items must not
         * be null, since ArrayList.addAll throws on null.
         */
        public void setItems(ArrayList<LedouHistory> items) {
            historyItems.clear();
            historyItems.addAll(items);
            notifyDataSetChanged();
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            // The entry is read before the branch, so new and recycled rows are bound from the
            // same data.
            LedouHistory historyItem = historyItems.get(position);
            if (view == null) {
                LedouHistoryViewHolder holder = new LedouHistoryViewHolder();
                view = inflater.inflate(R.layout.fragment_item_ledou_history_detail,
                        null);
                holder.numberView = (TextView) view
                        .findViewById(R.id.ledou_detail_TextView_number);
                holder.timeView = (TextView) view
                        .findViewById(R.id.ledou_detail_TextView_time);
                holder.timeView.setText(com.seldevan.base.util.TimeUtil.formatTime(
                        AnnouncementActivity.this, historyItem.dateline));
                // Storing the holder as the tag lets the else branch reuse the looked-up TextViews
                // instead of searching the row again.
                view.setTag(holder);
            } else {
                LedouHistoryViewHolder holder = (LedouHistoryViewHolder) view
                        .getTag();
                holder.timeView.setText(com.seldevan.base.util.TimeUtil.formatTime(
                        AnnouncementActivity.this, historyItem.dateline));
            }
            return view;
        }
    }

    /**
     * Holds a row's TextViews so they are looked up once, when the row is inflated.
     */
    public final class LedouHistoryViewHolder {
        public TextView numberView;
        public TextView timeView;
    }
}
