/*
 * Hosts the main screen: a bottom radio-button menu chooses which of several fragments is shown,
 * and floating hints sit over the page. onCreate checks the session, restores the chosen tab from
 * saved state or the launch intent, and builds the menu; every tab change then goes through
 * showFragment, which records currentTabId. A background image scan sets hasNewFeeds, and
 * showGuideAnimation reads that flag together with currentTabId and currentBbgPage to decide
 * whether the post hint is shown. EventBus events from elsewhere refresh the badge, the menu skin,
 * the newhand hints or the selected tab. The refreshGuide path only acts while the activity is
 * resumed.
 */
package com.dalberia.parent.ui;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.autoupdatesdk.b;
import com.seldevan.base.event.NewhandEvent;
import com.seldevan.base.server.CacheManager;
import com.seldevan.base.server.NewhandTasks;
import com.seldevan.base.server.UserService;
import com.seldevan.base.server.bean.growth.TaskInfo;
import com.seldevan.base.ui.BaseFragmentActivity;
import com.seldevan.base.util.AppPreferences;
import com.seldevan.base.util.SkinManager;
import com.dalberia.parent.server.GrowthInfoCache;
import com.dalberia.parent.server.ScanImageService;
import com.dalberia.parent.startup.HintAnimator;
import com.dalberia.parent.ui.attention.AttentionListActivity;
import com.dalberia.parent.ui.user.GrowthNewHandDialog;
import com.bellarix.UI.R;
import com.bellarix.UI.event.BackToHomeEvent;
import com.bellarix.UI.event.BadgeUpdatedEvent;
import com.bellarix.UI.event.CustomMessageEvent;
import com.bellarix.UI.event.NewhandGuideEvent;
import com.bellarix.UI.event.NoticeRefreshEvent;
import com.bellarix.UI.event.SkinChangedEvent;
import com.bellarix.UI.event.ActiveBabyChangedEvent;
import com.bellarix.UI.server.bean.feeds.PostToParam;
import com.bellarix.UI.ui.feeds.FeedsPostActivity;
import com.bellarix.UI.ui.feeds.image.AllPicBrowserActivity;
import com.bellarix.UI.ui.mine.MineDataCache;
import com.bellarix.UI.ui.mine.PreviewEBookWebActivity;
import com.bellarix.UI.ui.user.ChangePasswordActivity;
import com.bellarix.UI.ui.widget.dialog.HomeAdvertisementDialog;
import com.bellarix.UI.util.PushManager;

import de.greenrobot.event.EventBus;

/**
 * the main activity that contains the fragments (BbgFragment, ZoneFragment,
 * plaza, notice and MineFragment) and a group of RadioButtons for page switches
 * among fragments
 * 
 */
public class MainActivity extends BaseFragmentActivity implements OnClickListener, BbgFragment.OnTabChangeListener,
        GrowthNewHandDialog.OnNewHandListener {
    /** int intent extra choosing whether to start on the home page or the baby plaza */
    public static final String EXTRA_START_BABY_PLAZA = "start_baby_plaza";

    /**
     * Marker for the empty message that onBackPressed queues on handler; no code here handles it,
     * and its only job is to be seen by hasMessages.
     */
    private final static int EXIT_MESSAGE_WHAT = 1000;
    private RadioButton bbRadio;
    private RadioButton moreRadio;
    private TextView msgNumberView; // 用于显示消息数量
    /**
     * Holds a radio-button view id rather than an index; 0 means no tab has been chosen yet, which
     * sends initBottomMenu to the default tab.
     */
    private int currentTabId = 0; // the last checked fragment menu ID
    /**
     * Page index inside BbgFragment; showGuideAnimation compares it with feedsTagsCount.
     */
    private int currentBbgPage = 0; // the last page in BbgFragment
    /**
     * Set only from the image scan result and cleared by hideGuideRunnable; the post hint can show
     * only while it is true.
     */
    private boolean hasNewFeeds = false;
    private Handler handler = new Handler();
    /**
     * Fetched lazily from the active baby and kept once it is positive, so later calls do not ask
     * again.
     */
    private int feedsTagsCount = 0;
    private int startFlag = 0;// 等于1，表示宝宝广场已提示一次，不再提示
    private ImageView guideHand; // the hand of newhand
    private ImageView guideBg;
    private ImageView guidePost; // the animated post hint

    /**
     * True only between onResume (with a valid baby) and onPause; it stops refreshGuide from
     * opening the dialog while the screen is in the background.
     */
    private boolean resumed;// for checking growth
    /**
     * Posted 15 seconds after the post hint appears. Clearing hasNewFeeds first makes the
     * following showGuideAnimation call take its stop branch, which hides the hint.
     */
    private Runnable hideGuideRunnable = new Runnable() {

        @Override
        public void run() {
            hasNewFeeds = false;
            showGuideAnimation();
        }
    };

    /**
     * The session guard runs before any view is inflated. If there is no login response or cache,
     * the activity finishes and returns without calling initViews or registering on EventBus.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 从启动页传递参数判断是进入首页还是宝宝广场
        Intent getIntent = this.getIntent();
        if (getIntent != null) {
            // A nonzero extra makes initBottomMenu open child 0 of the menu instead of child 2. It
            // also turns off the one-time attention list launch in showFragment.
            startFlag = getIntent.getIntExtra(EXTRA_START_BABY_PLAZA, 0);
        }
        if (UserService.loginResponse == null || CacheManager.getInstance() == null) {
            UserService.setSessionInvalid(true);
            finish();
            return;
        }

        // 没有选中宝宝时选择默认宝宝
        if (UserService.getActiveBaobao().getUid() <= 0) {
            UserService.selectDefaultBaobao();
        }

        // 检查更新
        b.a(this);

        // The tab id saved by onSaveInstanceState is restored first. A "lastFragmentId" extra on
        // the intent is read afterwards, so it wins over the saved value.
        if (savedInstanceState != null) {
            currentTabId = savedInstanceState.getInt("lastFragmentId");
            currentBbgPage = savedInstanceState.getInt("lastFrameBBG");
        }
        Intent intent = getIntent();
        if (intent != null && intent.hasExtra("lastFragmentId")) {
            currentTabId = intent.getIntExtra("lastFragmentId", 0);
        }
        initViews();
        // Registration comes after initViews because the event handlers use bbRadio, guideHand and
        // msgNumberView, which are bound there.
        EventBus.getDefault().register(this);
        PushManager.enablePushForAccount(this, UserService.getUserInfo().getUsername());

        // 首页弹窗，打开url
        HomeAdvertisementDialog.goUrl(this);
        // 判断是否有初始密码，跳转到修改密码页面设置密码
        ChangePasswordActivity.start(this);
        // Runs after initViews because it writes to msgNumberView, which the bottom menu inflation
        // binds.
        updateMsgNumber();

        checkLoginAndLoad();
    }

    private void initViews() {
        setContentView(R.layout.activity_main);
        guidePost = (ImageView) findViewById(R.id.guide_post);
        guideHand = (ImageView) findViewById(R.id.hand);
        initBottomMenu();
    }

    private void initBottomMenu() {
        // 底部菜单皮肤处理
        View oldView = findViewById(R.id.main_bottom_menu);
        FrameLayout container = (FrameLayout) findViewById(R.id.main_bottom_container);
        // The menu is inflated again on every skin change. Removing the previous copy first keeps
        // only one menu in the container.
        if (oldView != null) {
            container.removeView(oldView);
        }
        final View bottomView = getLayoutInflater().inflate(
                SkinManager.getInstance().mapResourceId(R.layout.menu_main_default), container, false);
        // Index 0 places the menu before any other child of the container, so it is drawn first.
        container.addView(bottomView, 0);

        // set check listener to all menu items
        RadioGroup rg = (RadioGroup) bottomView.findViewById(R.id.main_bottom_rg);

        // Every tab switch, whether made by the user or by code through check or setChecked, goes
        // through showFragment.
        rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                showFragment(checkedId);
            }
        });

        msgNumberView = (TextView) findViewById(R.id.tv_msg_number);// 消息数量
        bbRadio = (RadioButton) findViewById(R.id.main_bottom_bb);
        moreRadio = (RadioButton) findViewById(R.id.main_bottom_more);
        // restore the selected fragment or check the default fragment
        if (currentTabId != 0) {
            // RadioGroup only notifies the listener when the checked id changes. If the restored
            // id is already checked, showFragment is called directly so the right fragment is
            // still shown.
            if (rg.getCheckedRadioButtonId() == currentTabId) {
                showFragment(currentTabId); // checked change listener will not
                                            // apply when rg id not change
            } else {
                rg.check(currentTabId);
            }
        } else {
            // The default tab is picked by child position, not by id: child 2 when startFlag is 0,
            // otherwise child 0.
            if (startFlag == 0) {
                ((RadioButton) rg.getChildAt(2)).setChecked(true); // 首页
            } else {
                ((RadioButton) rg.getChildAt(0)).setChecked(true); // 宝宝广场
            }
        }
    }

    /**
     * Does nothing when no active baby has a positive uid. Otherwise it resets the Bbg page to 0
     * through onTabChanged, refreshes the newhand hints, runs the one-time photo guide and starts
     * an immediate scan plus the scheduled scan.
     */
    private void checkLoginAndLoad() {
        if (UserService.getActiveBaobao().getUid() > 0) {
            onTabChanged(0);// 显示“帖子下跳提示”
            refreshGuide();

            if (AppPreferences.getInstance().isFlagEnabled("guide_new")) {
                // 新手指导写真照片
                AllPicBrowserActivity.startShare(this, new PostToParam(1, UserService.getActiveBaobao(), 3));
                // The flag is cleared as soon as the share screen is opened, so this guide
                // launches only once.
                AppPreferences.getInstance().clearFlag("guide_new");
            }

            // start to scan images!!
            new ScanImageTask().execute();
            ScanImageService.scheduleScanAlarm(this);
        }
    }

    /**
     * Exits only when a second press comes within 2 seconds. For example, a press at t=0 queues
     * the marker due at t=2000, so a press at t=1500 finds it pending and exits, while a press at
     * t=2500 finds nothing and shows the toast again.
     */
    @Override
    public void onBackPressed() {
        // 判断2 秒内点击两次的情况，就会退出应用
        if (handler.hasMessages(EXIT_MESSAGE_WHAT)) {
            super.onBackPressed();
        } else {
            Toast.makeText(this, R.string.main_exit_app, Toast.LENGTH_SHORT).show();
            handler.sendEmptyMessageDelayed(EXIT_MESSAGE_WHAT, 2000);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // Replaces the stored intent so that later getIntent calls return this newer one.
        this.setIntent(intent);

        if (intent != null) {
            // handle the broadcasted intent or just start again
            final String action = intent.getAction();
            // An intent with action "scanimage" runs the scan again on the existing activity; any
            // other action only replaces the intent.
            if ("scanimage".equals(action)) {
                new ScanImageTask().execute();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Without an active baby, resumed stays false, so refreshGuide and the event that calls it
        // do nothing.
        if (UserService.getActiveBaobao().getUid() > 0) {
            resumed = true;
            refreshGuide();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        resumed = false;
    }

    @Override
    public void onDestroy() {
        // Unregisters before super.onDestroy so no further events reach this finished activity.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /** 任务状态变化后刷新 */
    public void onEventMainThread(NewhandEvent event) {
        // EventBus delivers onEventMainThread methods on the main thread, so every handler below
        // may touch views directly.
        refreshGuide();
    }

    /**
     * Rebuilds the bottom menu so the new skin's layout is used. initBottomMenu then re-selects
     * currentTabId.
     */
    public void onEventMainThread(SkinChangedEvent event) {
        // 皮肤变化，修改底部导航栏背景
        initBottomMenu();
    }

    public void onEventMainThread(CustomMessageEvent event) {
        if (event != null && event.customMessage != null) {
            event.customMessage.opAction(this);
        }
    }

    public void onEventMainThread(BadgeUpdatedEvent event) {
        updateMsgNumber();
    }

    /**
     * Selecting the baby tab fires showFragment through the group listener when that tab was not
     * already checked.
     */
    public void onEventMainThread(ActiveBabyChangedEvent event) {
        bbRadio.setChecked(true);
    }

    /**
     * Reuses event code 0 with page 0, which checks the baby tab and moves BbgFragment to its
     * first page.
     */
    public void onEventMainThread(BackToHomeEvent event) {
        onCustomEvent(0, 0);// 页面转到首页
    }

    public void onEventMainThread(NewhandGuideEvent event) {
        TaskInfo taskInfo = NewhandTasks.getNewhandInfo().getFirstTaskToGuide();
        // Task 3 resumes the suspended hint state before calling showNewhandGuide. Tasks 1 and 2
        // only hide the hand, and any other task number is ignored.
        if (taskInfo != null && taskInfo.taskno == 3) {
            // resume the newhand hints and show the guide
            GrowthInfoCache.resume();
            showNewhandGuide();
        } else if (taskInfo != null && (taskInfo.taskno == 1 || taskInfo.taskno == 2)) {
            guideHand.setVisibility(View.GONE);
        }
    }

    /**
     * Order matters here: the growth dialog may open first, and the hand hint is shown on the baby
     * tab only when that dialog is not showing, so the two never overlap.
     */
    private void refreshGuide() {
        if (resumed) {
            GrowthNewHandDialog.showIfNeeded(this);
            guideHand.setVisibility(View.GONE);
            if (R.id.main_bottom_bb == currentTabId) {
                if (!GrowthNewHandDialog.isShowing(this)) {
                    showNewhandGuide();
                }
            }
        }
    }

    // 小红点提醒数量
    private void updateMsgNumber() {
        // An empty string means there is no count to show, so the badge is hidden.
        String msgNumberText = AppPreferences.getInstance().getMsgNumberText();
        if (msgNumberText.equals("")) {
            msgNumberView.setVisibility(View.GONE);
        } else {
            msgNumberView.setVisibility(View.VISIBLE);
            msgNumberView.setText(msgNumberText);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("lastFragmentId", currentTabId);
        outState.putInt("lastFrameBBG", currentBbgPage);
    }

    /**
     * currentTabId is stored before anything else because showGuideAnimation and showNewhandGuide,
     * called next, read it to decide whether to show their hints.
     */
    private void showFragment(int fragmentId) {
        currentTabId = fragmentId;

        FragmentManager fragmentManager = getSupportFragmentManager();
        Fragment currentFragment = fragmentManager.findFragmentById(R.id.fragment_zone);
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        showGuideAnimation();

        showNewhandGuide();

        // notice, mine, plaza and bbg are fixed fragments that are only hidden or shown. The
        // fragment_zone slot holds whatever the zone tab placed there, and every other tab removes
        // it when it is present.
        if (fragmentId == R.id.main_bottom_bb) {
            // Opens the attention list only the first time the baby tab is chosen. After that,
            // startFlag stays 1 for this activity instance.
            if (startFlag == 0) {// 宝宝广场只引导一次
                AttentionListActivity.start(this);
                startFlag = 1;
            }
            // 显示宝宝页
            if (currentFragment == null) {
                fragmentTransaction.hide(fragmentManager.findFragmentById(R.id.fragment_notice));
                fragmentTransaction.hide(fragmentManager.findFragmentById(R.id.fragment_mine));
                fragmentTransaction.hide(fragmentManager.findFragmentById(R.id.fragment_plaza));
                fragmentTransaction.show(fragmentManager.findFragmentById(R.id.fragment_bbg));
                fragmentTransaction.commit();
            } else {
                fragmentTransaction.hide(fragmentManager.findFragmentById(R.id.fragment_notice));
                fragmentTransaction.hide(fragmentManager.findFragmentById(R.id.fragment_mine));
                fragmentTransaction.hide(fragmentManager.findFragmentById(R.id.fragment_plaza));
                fragmentTransaction.remove(currentFragment);
                fragmentTransaction.show(fragmentManager.findFragmentById(R.id.fragment_bbg));
                fragmentTransaction.commit();
            }
        } else if (fragmentId == R.id.main_bottom_zone) {
            // 显示空间页
            fragmentTransaction.hide(fragmentManager.findFragmentById(R.id.fragment_notice));
            // The zone tab always replaces the slot with a new ZoneFragment, so returning to this
            // tab creates a fresh instance.
            fragmentTransaction.hide(fragmentManager.findFragmentById(R.id.fragment_mine));
            fragmentTransaction.hide(fragmentManager.findFragmentById(R.id.fragment_plaza));
            fragmentTransaction.hide(fragmentManager.findFragmentById(R.id.fragment_bbg));
            fragmentTransaction.replace(R.id.fragment_zone, ZoneFragment.newInstance());
            fragmentTransaction.commit();
        } else if (fragmentId == R.id.main_bottom_plaza) {
            // 显示广场页
            if (currentFragment == null) {
                fragmentTransaction.hide(fragmentManager.findFragmentById(R.id.fragment_notice));
                fragmentTransaction.hide(fragmentManager.findFragmentById(R.id.fragment_bbg));
                fragmentTransaction.hide(fragmentManager.findFragmentById(R.id.fragment_mine));
                fragmentTransaction.show(fragmentManager.findFragmentById(R.id.fragment_plaza));
                fragmentTransaction.commit();
            } else {
                fragmentTransaction.hide(fragmentManager.findFragmentById(R.id.fragment_notice));
                fragmentTransaction.hide(fragmentManager.findFragmentById(R.id.fragment_bbg));
                fragmentTransaction.hide(fragmentManager.findFragmentById(R.id.fragment_mine));
                fragmentTransaction.remove(currentFragment);
                fragmentTransaction.show(fragmentManager.findFragmentById(R.id.fragment_plaza));
                fragmentTransaction.commit();
            }
        } else if (fragmentId == R.id.main_bottom_notice) {
            // 显示通知页
            msgNumberView.setVisibility(View.GONE);
            // 通知点击
            if (AppPreferences.getInstance().getMsgNumber() > 0) {
                // The refresh event is posted only when there were unread messages. The count is
                // then reset to 0 and notifications are cleared.
                EventBus.getDefault().post(new NoticeRefreshEvent());
            }
            AppPreferences.getInstance().setMsgNumber(0);
            MineDataCache.getInstance().cancelAllNotifications();

            if (currentFragment == null) {
                fragmentTransaction.hide(fragmentManager.findFragmentById(R.id.fragment_plaza));
                fragmentTransaction.hide(fragmentManager.findFragmentById(R.id.fragment_bbg));
                fragmentTransaction.hide(fragmentManager.findFragmentById(R.id.fragment_mine));
                fragmentTransaction.show(fragmentManager.findFragmentById(R.id.fragment_notice));
                fragmentTransaction.commit();
            } else {
                fragmentTransaction.hide(fragmentManager.findFragmentById(R.id.fragment_plaza));
                fragmentTransaction.hide(fragmentManager.findFragmentById(R.id.fragment_bbg));
                fragmentTransaction.hide(fragmentManager.findFragmentById(R.id.fragment_mine));
                fragmentTransaction.remove(currentFragment);
                fragmentTransaction.show(fragmentManager.findFragmentById(R.id.fragment_notice));
                fragmentTransaction.commit();
            }
        } else if (fragmentId == R.id.main_bottom_more) {
            if (currentFragment == null) {
                // 显示更多页
                fragmentTransaction.hide(fragmentManager.findFragmentById(R.id.fragment_plaza));
                fragmentTransaction.hide(fragmentManager.findFragmentById(R.id.fragment_bbg));
                fragmentTransaction.hide(fragmentManager.findFragmentById(R.id.fragment_notice));
                fragmentTransaction.show(fragmentManager.findFragmentById(R.id.fragment_mine));
                fragmentTransaction.commit();
            } else {
                fragmentTransaction.hide(fragmentManager.findFragmentById(R.id.fragment_plaza));
                fragmentTransaction.hide(fragmentManager.findFragmentById(R.id.fragment_bbg));
                fragmentTransaction.hide(fragmentManager.findFragmentById(R.id.fragment_notice));
                fragmentTransaction.remove(currentFragment);
                fragmentTransaction.show(fragmentManager.findFragmentById(R.id.fragment_mine));
                fragmentTransaction.commit();
            }
            // Asks the MineFragment to fetch its profile data again each time this tab is
            // selected.
            MineFragment mineFragment = (MineFragment) fragmentManager.findFragmentById(R.id.fragment_mine);
            if (mineFragment != null) {
                mineFragment.loadPersonalInfo();
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Only the guide_preview view is handled; clicks from any other view are ignored.
        if (v.getId() == R.id.guide_preview) {
            PreviewEBookWebActivity.startWithUid(MainActivity.this, UserService.getActiveBaobao().getUid(), 1);
        }
    }

    @Override
    public void onCustomEvent(int eventCode, int params) {
        final FragmentManager fragmentManager = getSupportFragmentManager();
        switch (eventCode) {
        // Code 0 moves to a given Bbg page: it records the page, checks the baby tab and sets that
        // page on BbgFragment. Code 3 selects the more tab, and other codes do nothing.
        case 0:// 转到宝宝页的指定页
            currentBbgPage = params;
            // 选择当前页
            bbRadio.setChecked(true);
            final BbgFragment bbgFragment = (BbgFragment) fragmentManager.findFragmentById(R.id.fragment_bbg);
            bbgFragment.setCurrentTab(params);
            break;
        case 3:
            moreRadio.setChecked(true);
            break;
        }
    }

    @Override
    public void onTabChanged(int position) {
        // Skips the call when the post hint view has not been bound yet. Once bound, it stores the
        // page and re-checks the hint.
        if (guidePost != null) {
            currentBbgPage = position;
            showGuideAnimation();
        }
    }

    /***
     * 停止广场提示动画
     */
    private void stopGuideAnimation() {
        ((AnimationDrawable) guidePost.getBackground()).stop();
        // Hides the hint and drops its click listener so a hidden hint cannot open the post
        // screen.
        guidePost.setVisibility(View.GONE);
        guidePost.setOnClickListener(null);
    }

    /**
     * Shows the post hint only when the scan found new images, the baby tab is active and the page
     * index is below the tag count. For example, with 3 tags, pages 0–2 show the hint and page 3
     * hides it.
     */
    private void showGuideAnimation() {
        // 判断是否有新帖，是否要停止动画
        if (feedsTagsCount <= 0) {
            feedsTagsCount = UserService.getActiveBaobao().getFeedsTagsCount();
        }
        if (hasNewFeeds && currentTabId == R.id.main_bottom_bb && currentBbgPage < feedsTagsCount) {
            // Removes any pending hide before posting a new one, so repeated calls restart the
            // 15-second timer instead of stacking timers.
            handler.removeCallbacks(hideGuideRunnable);

            guidePost.setVisibility(View.VISIBLE);

            // Slides the hint in horizontally by one full width of its own, from -1× its width to
            // its resting place, over 800 ms.
            TranslateAnimation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, -1f,
                    Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f);
            animation.setDuration(800);
            animation.setFillEnabled(true);
            guidePost.startAnimation(animation);

            guidePost.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    stopGuideAnimation();
                    PostToParam param = new PostToParam(1, UserService.getActiveBaobao(), 0);
                    param.bbName = getString(R.string.feeds_list_bb);
                    param.schoolname = getString(R.string.feeds_list_school);
                    param.classname = getString(R.string.feeds_list_class);
                    FeedsPostActivity.startForPostTo(MainActivity.this, param);
                }
            });

            ((AnimationDrawable) guidePost.getBackground()).start();

            handler.postDelayed(hideGuideRunnable, 15000);
        } else {
            // This branch also handles hideGuideRunnable, because that runnable clears hasNewFeeds
            // just before calling this method.
            stopGuideAnimation();
        }
    }

    /***
     * 显示新手任务的手势引导
     */
    @Override
    public void showNewhandGuide() {
        // The hand is hidden first, so it stays hidden unless every condition below holds: hints
        // suspended, a guided task exists, the baby tab is active, the task is 1 or 2, and
        // BbgFragment is present.
        guideHand.setVisibility(View.GONE);
        // check if the newhand tasks hint is suspended
        if (GrowthInfoCache.isSuspended()) {
            final TaskInfo taskInfo = NewhandTasks.getNewhandInfo().getFirstTaskToGuide();
            if (taskInfo != null && R.id.main_bottom_bb == currentTabId) {
                if (taskInfo.taskno == 1
                        || taskInfo.taskno == 2
                        || taskInfo.taskno == 3) {
                    final BbgFragment bbgFragment = (BbgFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_bbg);
                    if (bbgFragment != null && taskInfo.taskno != 3) {
                        if (taskInfo.taskno == 1
                                || taskInfo.taskno == 2) {
                            // Moves the hand over the location that BbgFragment reports for the
                            // new-feeds entry.
                            HintAnimator.showHintAtView(bbgFragment.getFeedsNewLocation(), guideHand);

                        }
                    }
                }
            }
        }
    }

    /**
     * The scan runs on a background thread, and its result is applied on the main thread, where it
     * updates hasNewFeeds and the post hint.
     */
    class ScanImageTask extends AsyncTask<Void, Void, Boolean> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            // The only step here that runs off the main thread, so it must not touch views.
            return ScanImageService.hasNewImages(MainActivity.this, true);
        }

        @Override
        protected void onPostExecute(Boolean hasImage) {
            onScanResult(hasImage);
        }

        protected void onScanResult(Boolean result) {
            MainActivity.this.hasNewFeeds = result;
            showGuideAnimation();
        }
    }

}
