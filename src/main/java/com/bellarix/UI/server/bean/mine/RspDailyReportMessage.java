/*
 * Response for daily report messages; initDatas rewrites each entry in place for display.
 */
package com.bellarix.UI.server.bean.mine;

import com.bellarix.UI.ui.mine.MineDataCache;
import com.bellarix.UI.R;

import java.util.LinkedList;

public class RspDailyReportMessage {


    public int num;


    public LinkedList<DailyReportMessageData> arrdata;

    /**
     * Call once only. It looks up the icon by itemname, copies itemname into name, and then
     * overwrites itemname with a sentence chosen by flag. A second call would look up and wrap
     * that sentence. A null arrdata throws NullPointerException.
     */
    public void initDatas() {
        for(DailyReportMessageData data: arrdata) {
            DailyReportItem item = MineDataCache.getInstance().getDailyReportItem(data.itemname);
            if(item != null) {
                data.avatar = item.iconId;
            } else {
                data.avatar = R.drawable.icon_09;
            }
            data.name = data.itemname;
            // flag 1 picks the first sentence; any other value picks the second.
            if(data.flag == 1) {
                data.itemname = String.format("宝宝们的%s状态已经记录啦~", data.itemname);
            } else {
                data.itemname = String.format("宝宝们的%s状态需要记录啦~", data.itemname);
            }
        }
    }
}
