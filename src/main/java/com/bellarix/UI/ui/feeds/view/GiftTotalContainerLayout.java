/*
 * Shows a feed item's received gifts as one summary line and one row of gift item views. The row's
 * capacity is worked out once from the screen width and kept in a static field that every instance
 * shares. For non-1 dtype feeds, the gifts are merged by image URL into per-gift totals that are
 * cached on the Feeds object, while dtype 1 shows the raw list. Item views are inflated on demand
 * and kept for reuse across binds, with surplus ones hidden.
 */
package com.bellarix.UI.ui.feeds.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.seldevan.base.util.ImageOptions;
import com.bellarix.UI.server.bean.feeds.Feeds;
import com.bellarix.UI.server.bean.gift.GiftRecvDetail;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.bellarix.UI.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class GiftTotalContainerLayout extends LinearLayout {
    private Context context;
    private LayoutInflater inflater;
    private LinearLayout giftList;
    private TextView totalIntroText;
    /**
     * Static, so it is computed once per process from the screen width and then shared by all
     * instances.
     */
    private static int maxGiftsPerRow = 0;
    private ArrayList<View> giftViews = new ArrayList<View>(1);

    public GiftTotalContainerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.item_feeds_gift_total, this);
        giftList = (LinearLayout) findViewById(R.id.gift_list);
        totalIntroText = (TextView) findViewById(R.id.gift_total_intro);
    }

    public void setGiftInfo(Feeds feeds) {
        int itemRealWidth = 0;
        int totalSpaceWidth = 0;
        if (maxGiftsPerRow == 0) {
            DisplayMetrics dm = context.getResources().getDisplayMetrics();
            itemRealWidth = context.getResources().getDimensionPixelSize(R.dimen.image_100)
                    + context.getResources().getDimensionPixelSize(R.dimen.margin_tiny) * 2;
            totalSpaceWidth = context.getResources().getDimensionPixelSize(R.dimen.margin_feeds_content)
                    + context.getResources().getDimensionPixelSize(R.dimen.margin_main) * 2
                    + context.getResources().getDimensionPixelSize(R.dimen.margin_sub) * 2;
            // Example: 1080 px width, 120 px of margins and 240 px per item give (1080 − 120) /
            // 240 = 4; the integer division drops partial items.
            maxGiftsPerRow = (dm.widthPixels - totalSpaceWidth) / itemRealWidth;
        }

        if (feeds != null && feeds.giftdata != null && !feeds.giftdata.isEmpty()) {
            setVisibility(View.VISIBLE);
        } else {
            setVisibility(View.GONE);
            return;
        }

        ArrayList<GiftRecvDetail> giftData = feeds.giftdata;
        int total = 0;
        // Counts distinct senders by the equality of their uid values.
        Set<Object> recvUinds = new HashSet<Object>();
        for (GiftRecvDetail uiGiftRecvDetail : giftData) {
            total += uiGiftRecvDetail.giftcount;
            recvUinds.add(uiGiftRecvDetail.uid);
        }
        totalIntroText.setText(context.getResources().getString(R.string.feeds_list_gift_total, total, recvUinds.size()));

        // Merged totals are built only once per Feeds object; an existing countByGift is reused on
        // later binds.
        if (feeds.dtype != 1
                && (feeds.countByGift == null || feeds.countByGift.size() == 0)) {
            ArrayList<GiftRecvDetail> giftCounts = new ArrayList<GiftRecvDetail>();
            Map<String, Integer> tempGft = new HashMap<String, Integer>();
            for (GiftRecvDetail uiGiftRecvDetail : giftData) {
                Integer count = tempGft.get(uiGiftRecvDetail.imgurl);
                // Example: entries A:2, B:1, A:3 produce A → 5 and B → 1.
                tempGft.put(uiGiftRecvDetail.imgurl, uiGiftRecvDetail.giftcount + (count == null ? 0 : count));
            }
            // HashMap iteration order is unspecified, so which merged gifts fill the first
            // maxCount slots does not follow the input order.
            Set<Map.Entry<String, Integer>> entries = tempGft.entrySet();
            for (Map.Entry<String, Integer> uiGiftRecvDetail : entries) {
                GiftRecvDetail tempDetail = new GiftRecvDetail();
                tempDetail.imgurl = uiGiftRecvDetail.getKey();
                // Merged entries carry only the image URL and count, with no sender avatar.
                tempDetail.giftcount = uiGiftRecvDetail.getValue();
                giftCounts.add(tempDetail);
            }
            feeds.countByGift = giftCounts;
            bindGiftViews(giftCounts,feeds.dtype);
        }else if (feeds.dtype != 1) {
            // per-gift totals were already computed for this feed
            bindGiftViews(feeds.countByGift,feeds.dtype);
        }else {
            // dtype 1 binds each raw entry, so each item can show its sender's avatar.
            bindGiftViews(giftData,feeds.dtype);
        }
    }

    private void bindGiftViews(ArrayList<GiftRecvDetail> giftList,int dtype) {
        // Only as many gifts as fit one row are shown; an empty list or a zero capacity binds
        // nothing.
        int maxCount = Math.min(maxGiftsPerRow, giftList.size());
        int layoutId = dtype == 1 ? R.layout.item_feeds_gift_main_bb : R.layout.item_feeds_gift_main_class;
        // Grows the view pool to maxCount; a view keeps the layout it was inflated with even if a
        // later bind uses another dtype.
        if (giftViews.size() < maxCount) {
            int lackCount = maxCount - giftViews.size();
            for (int i = 0; i < lackCount; i++) {
                View itemView = inflater.inflate(layoutId, null);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                this.giftList.addView(itemView, params);
                giftViews.add(itemView);
            }
        }
        for (int i = 0; i < maxCount; i++) {
            GiftRecvDetail tempDetail = giftList.get(i);
            View view = giftViews.get(i);
            view.setVisibility(View.VISIBLE);
            ImageView giftLogo = (ImageView) view.findViewById(R.id.gift_logo);
            ImageView userLogo = (ImageView) view.findViewById(R.id.user_logo);
            TextView sumCount = (TextView) view.findViewById(R.id.gift_sum);
            // The null check covers item layouts that have no user_logo view.
            if (userLogo != null) {
                ImageLoader.getInstance().displayImage(tempDetail.fbztx, userLogo, ImageOptions.avatar);
            }
            ImageLoader.getInstance().displayImage(tempDetail.imgurl, giftLogo, ImageOptions.defaultOptions);
            // Example: a count of 5 is shown as "+5".
            sumCount.setText(String.format("+%d", tempDetail.giftcount));
        }
        // Hides pooled views left over from an earlier, longer bind instead of removing them, so
        // they can be reused.
        if (giftViews.size() > maxCount) {
            for (int i = maxCount;i < giftViews.size();i ++){
                View view = giftViews.get(i);
                if (view != null){
                    view.setVisibility(View.GONE);
                }
            }
        }
    }

}
