/*
 * Shows one daily report handed over through the Intent. start() stores a DailyReportData under
 * the "daily" extra, and onCreate inflates the layout, looks up ten TextViews and copies the
 * report's fields into them. The base activity gets the title from feeds_daily_report, and the
 * back action finishes the screen.
 */
package com.bellarix.UI.ui.feeds;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.bellarix.UI.server.bean.mine.DailyReportData;
import com.seldevan.base.ui.BaseFragmentActivity;
import com.bellarix.UI.R;

/**
 * 日报
 */
public class DailyReportActivity extends BaseFragmentActivity {

    private TextView calendarView;       // 日历时间
    private TextView breakfastView;      // 早餐饮食情况
    private TextView lunchView;          // 中餐饮食情况
    private TextView siestaView;         // 午睡情况
    private TextView drinkView;          // 喝水情况
    private TextView studyView;          // 学习重点
    private TextView emotionView;        // 情绪
    private TextView healthView;         // 健康
    private TextView abnormalView;       // 异常
    private TextView teacherRemarksView; // 老师的话

    @Override
    protected int getTitleResId() {
        return R.string.feeds_daily_report;
    }

    @Override
    protected int getRightImageResId() {
        return 0;
    }

    @Override
    protected void onBackClick() {
        finish();
    }

    /**
     * 启动当前activity
     *
     * @param context
     * @param dailyReportData   日报信息
     */
    public static void start(Context context, DailyReportData dailyReportData) {
        // The "daily" key must match the one fillReport reads back with getSerializableExtra.
        Intent intent = new Intent(context, DailyReportActivity.class);
        intent.putExtra("daily", dailyReportData);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set before super.onCreate, so the base onCreate runs with the views
        // already inflated. initViews must run before fillReport because fillReport writes into
        // the fields that initViews assigns.
        setContentView(R.layout.feeds_daily_report);
        super.onCreate(savedInstanceState);
        initViews();
        fillReport();
    }

    /**
    * 拿到对应的textView的id
     **/
    private void initViews() {
        calendarView = (TextView)findViewById(R.id.tv_calendar);
        breakfastView = (TextView)findViewById(R.id.tv_breakfast);
        lunchView = (TextView)findViewById(R.id.tv_lunch);
        siestaView = (TextView)findViewById(R.id.tv_siesta);
        drinkView = (TextView)findViewById(R.id.tv_drink);
        studyView = (TextView)findViewById(R.id.tv_study);
        emotionView  = (TextView)findViewById(R.id.tv_emotion);
        healthView = (TextView)findViewById(R.id.tv_health);
        abnormalView = (TextView)findViewById(R.id.tv_abnormal);
        teacherRemarksView = (TextView)findViewById(R.id.tv_teacher_remarks);
    }

    /**
    * 填充日报信息
     **/
    private void fillReport() {
        Intent intent = getIntent();
        // With no intent or no "daily" extra, every view keeps whatever text the layout declares.
        if(intent == null || intent.getSerializableExtra("daily") == null) {
            return;
        }
        DailyReportData dailyReportData = (DailyReportData)intent.getSerializableExtra("daily");
        // Each field is copied straight into its view, and a null field leaves that TextView
        // empty.
        calendarView.setText(dailyReportData.datetime);
        breakfastView.setText(dailyReportData.zaocan);
        lunchView.setText(dailyReportData.zhongcan);
        siestaView.setText(dailyReportData.wushui);
        drinkView.setText(dailyReportData.heshui);
        studyView.setText(dailyReportData.xxzd);
        emotionView.setText(dailyReportData.qingxu);
        healthView.setText(dailyReportData.jkzk);
        abnormalView.setText(dailyReportData.jkzk);
        teacherRemarksView.setText(dailyReportData.qt);
    }
}
