/*
 * Shows a month calendar of daily reports for the active child and opens a report when its day is
 * tapped. The header arrows switch months, and each switch reloads that month's data through
 * MineApi. A reply marks which days are clickable and fills a map from a compact yyyyMMdd key to
 * the report. Replies for a month no longer on screen are dropped. Loading needs the calendar
 * view, so onCreateView must run before loadData can fetch anything.
 */
package com.bellarix.UI.ui.feeds;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.seldevan.base.server.ResponseListener;
import com.seldevan.base.server.UserService;
import com.seldevan.base.server.XltError;
import com.seldevan.base.ui.BaseEmptyFragment;
import com.seldevan.base.ui.widget.CalendarView;
import com.seldevan.base.util.ToastHelper;
import com.bellarix.UI.server.MineApi;
import com.bellarix.UI.server.bean.mine.DailyReportData;
import com.bellarix.UI.server.bean.mine.ReqDailyReport;
import com.bellarix.UI.server.bean.mine.RspDailyReport;
import com.bellarix.UI.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

public class DailyGrowthFragment extends BaseEmptyFragment implements View.OnClickListener {
    /**
     * Sets the inherited lazyLoadReady flag on the new fragment before returning it.
     */
    public static DailyGrowthFragment newInstance() {
        DailyGrowthFragment fragment = new DailyGrowthFragment();
        fragment.lazyLoadReady = true;
        return fragment;
    }

    private CalendarView calendarView;
    private ImageButton calendarLeftButton;
    private TextView calendarCenterText;
    private ImageButton calendarRightButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.feeds_daily_growth, container, false);
        // The formatter is shared by today's key and the tap listener.
        dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
        calendarView = (CalendarView) view.findViewById(R.id.calendar);
        calendarView.setSelectMore(false);
        calendarLeftButton = (ImageButton) view.findViewById(R.id.calendarLeft);
        calendarCenterText = (TextView) view.findViewById(R.id.calendarCenter);
        calendarRightButton = (ImageButton) view.findViewById(R.id.calendarRight);
        try {
            long time = System.currentTimeMillis();

            // Formatting the current time and parsing it back gives the start of today for the
            // calendar. Stripping the dashes then turns todayDate into the yyyyMMdd form used for
            // map lookups.
            todayDate = dateFormat.format(new Date(time));
            Date isToday = dateFormat.parse(todayDate);
            calendarView.setCalendarData(isToday);
            todayDate = todayDate.replace("-", "");
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // getYearAndmonth returns "year-month", which is split to build the Chinese header.
        String[] sdate = calendarView.getYearAndmonth().split("-");
        calendarCenterText.setText(sdate[0] + "年" + sdate[1] + "月");
        calendarLeftButton.setOnClickListener(this);
        calendarRightButton.setOnClickListener(this);
        calendarView.setOnItemClickListener(new CalendarView.OnItemClickListener() {
            @Override
            public void onItemClick(Date date, Date today, Date other) {
                // Taps are ignored in multi-select mode, which is switched off above.
                if (calendarView.isSelectMore())
                    return;
                String dateStr = dateFormat.format(other).replace("-", "");
                // A day with a report opens it; a day without one shows a toast only if it is
                // today.
                if (reportMap != null && reportMap.containsKey(dateStr)) {
                    DailyReportActivity.start(getActivity(), reportMap.get(dateStr));
                } else if (dateStr.equals(todayDate) && getActivity() != null)
                    ToastHelper.makeText(getActivity(), "当天数据未录入").show();
            }
        });
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Loading starts here because by now the views from onCreateView exist.
        loadData();
    }

    @Override
    protected void loadData() {
        super.loadData();
        // Data is fetched only when the fragment is visible and its calendar has been created.
        if (this.getUserVisibleHint()) {
            if (calendarView != null) {
                loadMonthReports(0);
            }
        }
    }

    private String todayDate;
    /**
     * Keys are the reports' datetime strings, looked up with dash-free dates; the map is cleared
     * on each render.
     */
    private HashMap<String, DailyReportData> reportMap = new HashMap<String, DailyReportData>();
    private SimpleDateFormat dateFormat;

    /**
     * direction is 0 for the first load, 1 after moving back a month and 2 after moving forward.
     */
    public void loadMonthReports(final int direction) {
        setState(STATE_LOADING);
        // The month is captured now so that the reply can be checked against the month shown when
        // it arrives.
        final String month = calendarView.getYearAndmonth();
        String[] sdate = month.split("-");
        MineApi.getMonthlyDailyReport(new ReqDailyReport(UserService.getActiveBaobao().getUid(), Integer
                .parseInt(sdate[0]), Integer.parseInt(sdate[1])), new ResponseListener<RspDailyReport>() {
            @Override
            public void onResponse(RspDailyReport data, XltError error) {
                // The user has paged to another month since the request, so applying this reply
                // would show the wrong month's data.
                if (!month.equals(calendarView.getYearAndmonth())) {
                    return; // 已翻到别的月份
                }
                // A reply with day data shows the content, a reply without arr shows the empty
                // state, and an error shows the failure state.
                if (error == null && data.arr != null) {
                    setState(STATE_CONTENT);
                    renderReports(data, direction);
                } else if (error == null) {
                    // Blank data is rendered first so that the previous month's clickable days and
                    // reports are cleared.
                    fillEmptyReport(direction);
                    setState(STATE_EMPTY);
                } else {
                    fillEmptyReport(direction);
                    setState(STATE_FAIL);
                }
            }
        });
    }

    private void fillEmptyReport(int direction) {
        RspDailyReport data = new RspDailyReport();
        // 31 zero flags cover the longest month, so every day is marked with no report.
        data.arr = new int[31];
        for (int i = 0; i < 31; i++) {
            data.arr[i] = 0;
        }
        renderReports(data, direction);
    }

    private void renderReports(RspDailyReport data, int direction) {
        // arr holds one flag per day of the month and tells the calendar which days to make
        // clickable.
        calendarView.setClickable(data.arr);
        calendarView.setInvalidate();
        reportMap.clear();
        if (data.arrdata == null || data.arrdata.isEmpty()) {
            return;
        }
        for (DailyReportData rd : data.arrdata) {
            // If two entries share a datetime, the later one replaces the earlier.
            reportMap.put(rd.datetime, rd);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.calendarLeft) {
            // showPreviousMonth moves the calendar and returns the new "year-month", and the
            // header is updated before the reload.
            String[] sdateLeft = calendarView.showPreviousMonth().split("-");
            calendarCenterText.setText(sdateLeft[0] + "年" + sdateLeft[1] + "月");
            loadMonthReports(1);
        } else if (id == R.id.calendarRight) {
            String[] sdateRight = calendarView.showNextMonth().split("-");
            calendarCenterText.setText(sdateRight[0] + "年" + sdateRight[1] + "月");
            loadMonthReports(2);
        }
    }
}
