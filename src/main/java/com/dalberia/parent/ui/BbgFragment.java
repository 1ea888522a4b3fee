/*
 * Shows a pager of tab pages built from the active baobao's dynamictags, with a RadioGroup title
 * strip above it. Tab index, page position and radio button id are the same number, so the strip
 * and the pager drive each other. The shared menus list is rebuilt by buildTabs and read by both
 * the strip and SectionsPagerAdapter. EventBus events and lifecycle calls trigger rebuilds, a
 * count of feeds still being posted, and an attention badge filled from a server request.
 */
package com.dalberia.parent.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.seldevan.base.server.ResponseListener;
import com.seldevan.base.server.UserService;
import com.seldevan.base.server.XltError;
import com.seldevan.base.server.bean.user.BaobaoData;
import com.seldevan.base.server.bean.user.FeedsMenu;
import com.seldevan.base.server.bean.user.MapBaobaoRelation;
import com.seldevan.base.server.task.TaskBase;
import com.seldevan.base.ui.BaseFragment;
import com.seldevan.base.util.DialogHelper;
import com.seldevan.base.util.SkinManager;
import com.seldevan.base.util.ToastHelper;
import com.dalberia.parent.server.AttentionApi;
import com.dalberia.parent.server.bean.attention.VerifyAttentionMyBabyRecvPackage;
import com.dalberia.parent.server.bean.attention.VerifyAttentionMyBabySendPackage;
import com.dalberia.parent.ui.attention.AttentionListActivity;
import com.dalberia.parent.ui.attention.VerifyAttentionMyBabyActivity;
import com.bellarix.UI.ui.feeds.PostTypeDialog;
import com.bellarix.UI.R;
import com.bellarix.UI.event.FeedsEvent;
import com.bellarix.UI.event.OpenPostDialogEvent;
import com.bellarix.UI.event.ReloadPagesEvent;
import com.bellarix.UI.event.RefreshTabsEvent;
import com.bellarix.UI.event.ActiveBabyChangedEvent;
import com.bellarix.UI.server.FeedsService;
import com.bellarix.UI.server.bean.feeds.Feeds;
import com.bellarix.UI.ui.feeds.DailyGrowthFragment;
import com.bellarix.UI.ui.feeds.FeedsListFragment;
import com.bellarix.UI.ui.feeds.FeedsTaskActivity;
import com.bellarix.UI.ui.feeds.FriendsFragment;
import com.bellarix.UI.ui.feeds.view.DotRadioButton;
import com.bellarix.UI.ui.gift.BookFragmentWebview;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

public class BbgFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Set in onAttach only when the host activity implements OnTabChangeListener, otherwise null;
     * it is told the index on every tab change.
     */
    private OnTabChangeListener listener;
    /**
     * Rebuilt by buildTabs; index i is pager position i and the id of radio button i, and the
     * adapter reads this field directly for its count and pages.
     */
    private ArrayList<FeedsMenu> menus;

    private SectionsPagerAdapter pagerAdapter;

    protected ViewPager pager;

    public HorizontalScrollView titleContainer;

    protected RadioGroup titleGroup;
    private TextView postProgress;
    private TextView actionBarTitle;
    private View feedsNewButton;
    private TextView feedsTextContent;
    private LinearLayout emptyLayout;
    /**
     * Remembers the last attention badge result so that returning to tab 0 restores the badge,
     * since every other tab hides it.
     */
    private int attentionVisibility = View.GONE;
    /**
     * Updated by the title strip listener; onResume only asks the server for the attention count
     * while this is 0.
     */
    private int selectedTab = 0;
    private View attentionFrame;
    private TextView attentionBabyNum;
    /**
     * Tab count from the last buildTabs, compared in selectTabFor to detect that the dynamictags
     * list changed size.
     */
    private int tabCount = 0;

    public static BbgFragment newInstance() {
        BbgFragment fragment = new BbgFragment();
        fragment.lazyLoadReady = true;
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Reads the host through getActivity rather than the parameter; a host without the
        // interface simply gets no tab callbacks.
        if (getActivity() instanceof OnTabChangeListener) {
            listener = (OnTabChangeListener) getActivity();
        } else {
            listener = null;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Registered here and unregistered in onDestroy, so the onEventMainThread handlers receive
        // events, on the main thread, for the whole fragment lifetime.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        MapBaobaoRelation mapBaobaoRelation = UserService.getBaobaoRelation();
        // The request is only made when the user's myCreate list is non-empty and the first tab is
        // showing, the only tab where the badge can appear.
        if (mapBaobaoRelation != null && mapBaobaoRelation.myCreate != null
                && mapBaobaoRelation.myCreate.size() > 0 && selectedTab == 0) {
            requestAttentionCount();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        EventBus.getDefault().unregister(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        View view = inflater.inflate(R.layout.fragment_feeds_dalberia, container, false);

        setupActionBar(view);

        pager = (ViewPager) view.findViewById(R.id.pager);
        // Keeps up to three pages on each side of the current one alive instead of recreating them
        // on every swipe.
        pager.setOffscreenPageLimit(3);

        pager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                if (titleGroup != null) {
                    // Works because buildTabs gives each radio button its index as id; checking it
                    // runs the listener below, whose setCurrentItem then targets the page already
                    // shown.
                    titleGroup.check(position);
                }
            }
        });

        titleContainer = (HorizontalScrollView) view.findViewById(R.id.title_container);
        titleGroup = (RadioGroup) view.findViewById(R.id.titles);
        titleGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // 关注小图标的显示和隐藏
                if (checkedId != -1) {
                    // An id of -1 comes from check(-1) in buildTabs clearing the selection and is
                    // ignored.
                    selectedTab = checkedId;
                    if (checkedId == 0) {
                        attentionFrame.setVisibility(attentionVisibility);
                    } else {
                        attentionFrame.setVisibility(View.GONE);
                    }
                    pager.setCurrentItem(checkedId);
                    scrollToTab(checkedId);
                    if (listener != null) {
                        listener.onTabChanged(checkedId);
                    }
                    // Falls back to the active baobao's realname when no menu exists at this
                    // index.
                    if (menus != null && menus.size() > checkedId) {
                        actionBarTitle.setText(menus.get(checkedId).title);
                    } else {
                        actionBarTitle.setText(UserService.getActiveBaobao().realname);
                    }
                }

            }
        });

        postProgress = (TextView) view.findViewById(R.id.post_progress);
        updatePostProgress();
        postProgress.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                FeedsTaskActivity.start(getActivity());
                // Recounts right after opening the task screen so the label reflects the current
                // pending list.
                updatePostProgress();
            }
        });

        emptyLayout = (LinearLayout) view.findViewById(R.id.layout_empty);
        feedsTextContent = (TextView) view.findViewById(R.id.feeds_text_content);

        attentionFrame = view.findViewById(R.id.frame_attention);
        attentionFrame.setVisibility(View.GONE);
        attentionFrame.setOnClickListener(this);
        attentionBabyNum = (TextView) view.findViewById(R.id.tv_attention_baby_num);

        if (UserService.getActiveBaobao().getUid() <= 0) {
            attentionFrame.setVisibility(View.GONE);
        }

        // Must run after the views above are found: updateEmptyState touches titleContainer, and
        // loadData returns early while titleContainer is null.
        updateEmptyState();
        loadData();

        return view;
    }

    @Override
    protected int getActionBarLayout() {
        return R.layout.action_bar_bbg;
    }

    @Override
    protected void bindActionBar(View actionbar) {
        actionBarTitle = (TextView) actionbar.findViewById(R.id.actionbar_title);
        feedsNewButton = actionbar.findViewById(R.id.feeds_new);
        feedsNewButton.setOnClickListener(this);

        actionbar.findViewById(R.id.my_follow).setOnClickListener(this);
    }

    /**
     * Does nothing before onCreateView has run; a uid above 0 shows the tab strip, otherwise the
     * strip is hidden and a fixed Chinese hint is appended to the formatted empty text.
     */
    private void updateEmptyState() {
        if (emptyLayout != null) {
            if (UserService.getActiveBaobao().getUid() > 0) {
                emptyLayout.setVisibility(View.GONE);
                titleContainer.setVisibility(View.VISIBLE);
            } else {
                titleContainer.setVisibility(View.GONE);
                emptyLayout.setVisibility(View.VISIBLE);
                String str = getString(R.string.feeds_item_empty, "");
                str += "。目前您还未创建宝宝，先点击右上角切换宝宝来创建宝宝吧，然后就可以发布宝宝动态了。";
                feedsTextContent.setText(str);
            }
        }
    }

    /**
     * Rebuilds the tabs but keeps the adapter; FragmentStatePagerAdapter's default
     * getItemPosition, not overridden here, keeps pages that already exist.
     */
    public void onEventMainThread(RefreshTabsEvent events) {
        applyActionBarBackground();
        BaobaoData baobao = UserService.getActiveBaobao();
        if (baobao != null) {
            buildTabs(baobao);
            if (pagerAdapter != null) {
                pagerAdapter.notifyDataSetChanged();
            }
            setCurrentTab(0);
            // buildTabs left the group unchecked, so this check always fires the listener, which
            // refreshes the title and badge for tab 0.
            titleGroup.check(0);
        }
    }

    /**
     * Unlike a tab refresh, installs a new adapter, so every page fragment is created again for
     * the active baobao.
     */
    public void onEventMainThread(ReloadPagesEvent events) {
        if (events == null) {
            return;
        }
        BaobaoData baobao = UserService.getActiveBaobao();
        if (baobao != null) {
            buildTabs(baobao);
            pagerAdapter = new SectionsPagerAdapter(getChildFragmentManager(), baobao.uid);
            pager.setAdapter(pagerAdapter);
            setCurrentTab(0);
            titleGroup.check(0);
        }
    }

    public void onEventMainThread(FeedsEvent events) {
        if (events != null) {
            updatePostProgress();
        }
    }

    public void onEventMainThread(ActiveBabyChangedEvent events) {
        if (events != null) {
            // Jumps to the tab whose dtype, classid and schoolid match the event, then updates the
            // empty layout for the new baobao.
            selectTabFor(events.dtype, events.classid, events.schoolid);
            updateEmptyState();
        }
    }

    /**
     * Counts pending feeds whose task is neither done nor cancelled; five pending with two done
     * shows 3, and zero hides the label.
     */
    private void updatePostProgress() {
        int count = 0;
        for (Feeds f : FeedsService.getAllPendingFeeds()) {
            if (f.taskStatus != TaskBase.STATUS_DONE && f.taskStatus != TaskBase.STATUS_CANCELLED) {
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

    @Override
    protected void loadData() {
        super.loadData();
        // Only acts while visible and after the view exists; a null adapter means the tabs were
        // never built, and dtype 1 always lands on the first tab.
        if (getUserVisibleHint() && titleContainer != null) {
            if (pager.getAdapter() == null) {
                selectTabFor(1, 0, 0);
            }
        }
    }

    private void selectTabFor(int dtype, int classid, int schoolid) {
        BaobaoData baobao = UserService.getActiveBaobao();
        if (baobao != null) {
            // build menu
            if (pagerAdapter == null || pagerAdapter.uid != baobao.uid) {
                buildTabs(baobao);
                pagerAdapter = new SectionsPagerAdapter(getChildFragmentManager(), baobao.uid);
                pager.setAdapter(pagerAdapter);
            } else if (baobao.dynamictags != null && baobao.dynamictags.size() > 0
                    && (tabCount > 0 && tabCount != baobao.dynamictags.size())) {
                // Also rebuilds when the same baobao now has a non-empty tag list of a different
                // size from the last non-empty build.
                buildTabs(baobao);
                pagerAdapter = new SectionsPagerAdapter(getChildFragmentManager(), baobao.uid);
                pager.setAdapter(pagerAdapter);
            }

            int position = 0;

            // find the menu
            if (dtype != 1 && menus != null && menus.size() > 0) {
                int i = 0;
                for (FeedsMenu m : menus) {
                    if (m.dtype == dtype && m.classid == classid && m.schoolid == schoolid) {
                        position = i;
                        break;
                    }
                    i++;
                }
                if (i == menus.size()) {// not found
                    position = 0;
                }
            }
            setCurrentTab(position);
            titleGroup.check(position);
            if (menus != null && menus.size() > position) {
                actionBarTitle.setText(menus.get(position).title);
            } else {
                actionBarTitle.setText(UserService.getActiveBaobao().realname);
            }
        }
    }

    private void buildTabs(BaobaoData baobao) {
        // A new list each time; the adapter reads the field, so its count follows this list after
        // notifyDataSetChanged or a new adapter.
        menus = new ArrayList<FeedsMenu>();

        if (baobao.dynamictags != null && baobao.dynamictags.size() > 0) {
            menus.addAll(baobao.dynamictags);
        }
        tabCount = menus.size();

        titleGroup.removeAllViews();
        // Width 0 with weight 1 per button against a weight sum equal to the button count gives
        // all titles equal width.
        titleGroup.setWeightSum(menus.size());

        RadioGroup.LayoutParams params = new RadioGroup.LayoutParams(
                0, RadioGroup.LayoutParams.MATCH_PARENT,
                1.0F);

        LayoutInflater inflater = getActivity().getLayoutInflater();

        int index = 0;
        for (FeedsMenu f : menus) {
            // The title layout id is passed through SkinManager before inflating, so the active
            // skin can supply its own layout.
            int layout = SkinManager.getInstance().mapResourceId(R.layout.rb_feeds_dalberia_title);
            RadioButton button = (RadioButton) inflater.inflate(layout, titleGroup, false);
            // The index as view id is what lets check(position) and findViewById(tab) address tabs
            // by position.
            button.setId(index);
            button.setText(String.format(" %s ", f.label));
            titleGroup.addView(button, params);
            index++;
        }

        // Clears the selection so a following check(0) always counts as a change and runs the
        // listener.
        titleGroup.check(-1);
    }

    /**
     * At most one queued scroll; a newer request cancels the older one before posting.
     */
    Runnable pendingScroll;

    // 自动scroll到正确的位置
    private void scrollToTab(final int tab) {
        // The cast requires the title layout to inflate a DotRadioButton.
        final DotRadioButton target = (DotRadioButton) titleGroup.findViewById(tab);
        if (pendingScroll != null) {
            titleContainer.removeCallbacks(pendingScroll);
        }

        if (target != null) {
            pendingScroll = new Runnable() {
                public void run() {
                    // Centers the button in the strip: left 500, strip width 720 and button width
                    // 120 give 500 - 300 = 200.
                    int scrollPos = target.getLeft()
                            - (titleContainer.getWidth() - target.getWidth()) / 2;
                    titleContainer.smoothScrollTo(scrollPos, 0);
                    pendingScroll = null;
                }
            };
            // Posted so it runs after layout, when getLeft and getWidth hold measured values.
            titleContainer.post(pendingScroll);
        }
    }

    /**
     * Moves the pager and strip scroll and notifies the listener but leaves the radio selection to
     * the caller.
     */
    public void setCurrentTab(int position) {
        if (pager != null) {
            pager.setCurrentItem(position);
            scrollToTab(position);
        }
        if (listener != null) {
            listener.onTabChanged(position);
        }
    }

    /**
     * Returns the window position of the new-post button's top edge, moved right by half its
     * width; null while the button is not visible.
     */
    public int[] getFeedsNewLocation() {
        if (feedsNewButton.getVisibility() != View.VISIBLE) {
            return null;
        }
        int[] location = new int[2];
        feedsNewButton.getLocationInWindow(location);
        location[0] += feedsNewButton.getMeasuredWidth() / 2;

        return location;
    }

    /**
     * A fresh zero point, x 0 and y 0.
     */
    public int[] getDefaultLocation() {
        return new int[2];
    }

    /**
     * The response fills the badge: agreenum 4 shows "4", 12 shows "9+", and an error, null result
     * or zero hides it and records GONE for later tab switches.
     */
    private void requestAttentionCount() {
        VerifyAttentionMyBabySendPackage f = new VerifyAttentionMyBabySendPackage();
        AttentionApi.verifyAttentionMyBaby(f, new ResponseListener() {

            @Override
            public void onResponse(Object result, XltError error) {
                updateAttentionBadge((VerifyAttentionMyBabyRecvPackage) result, error);
            }

            public void updateAttentionBadge(VerifyAttentionMyBabyRecvPackage recvF,
                    XltError error) {
                if (error == null && recvF != null && recvF.agreenum > 0) {
                    attentionVisibility = View.VISIBLE;
                    attentionFrame.setVisibility(View.VISIBLE);
                    String agreeNum = recvF.agreenum < 10 ? recvF.agreenum + "" : "9+";
                    attentionBabyNum.setText(agreeNum + "");
                } else {
                    attentionVisibility = View.GONE;
                    attentionFrame.setVisibility(View.GONE);
                }
            }
        });
    }

    @Override
    public void onClick(View view) {
        // Clicks arriving after the fragment is detached are dropped.
        if (getActivity() == null) {
            return;
        }
        int id = view.getId();
        if (id == R.id.my_follow) {
            AttentionListActivity.start(getActivity());
        } else if (id == R.id.feeds_new) {
            if (getActivity() == null) {
                return;
            }
            // 在非完全没有宝宝(都归为未创建宝宝）才弹窗
            if (UserService.getActiveBaobao().getUid() <= 0) {
                String output = "还未创建宝宝，不能发表动态";
                ToastHelper.show(getActivity(), output);
            } else {
                EventBus.getDefault().post(new OpenPostDialogEvent());
                PostTypeDialog dialog = PostTypeDialog.newInstance();
                DialogHelper.showDialog(getActivity(), dialog, "PostTypeDialog");
            }
        } else if (id == R.id.frame_attention) {
            Intent intent = new Intent(getActivity(), VerifyAttentionMyBabyActivity.class);
            startActivity(intent);
        }
    }

    public class SectionsPagerAdapter extends FragmentStatePagerAdapter {
        /**
         * The baobao uid the adapter was built for; selectTabFor compares it with the active
         * baobao to decide on a rebuild.
         */
        public long uid;

        public SectionsPagerAdapter(FragmentManager fm, long uid) {
            super(fm);
            this.uid = uid;
        }

        @Override
        public Fragment getItem(int position) {
            return createFragment(position);
        }

        @Override
        public int getCount() {
            // Reads the outer fragment's menus, so the count changes as soon as buildTabs replaces
            // the list.
            return menus == null ? 0 : menus.size();
        }

        /**
         * Maps menuType 0 to 4 to page fragments; the uid comes from the active baobao at creation
         * time, not from the adapter's uid field.
         */
        public Fragment createFragment(int position) {
            BaobaoData baobao = UserService.getActiveBaobao();
            long uid = baobao.getUid();
            if (position >= 0 && position < menus.size()) {
                FeedsMenu menu = menus.get(position);
                if (menu.menuType == 0) {
                    return FeedsListFragment.newInstance(menu.dtype, uid, menu.classid,
                            menu.schoolid);
                } else if (menu.menuType == 1) {
                    return BookFragmentWebview.newInstance(1, uid);
                } else if (menu.menuType == 2) {
                    return FriendsFragment.newInstance();
                } else if (menu.menuType == 3) {
                    return DailyGrowthFragment.newInstance();
                } else if (menu.menuType == 4) {
                    return ZoneFragment.newInstance();
                }
            }
            // Used for out-of-range positions and unknown menuType values: a dtype 1 feeds list
            // with the active baobao's class and school uids.
            return FeedsListFragment.newInstance(1, uid, UserService.getActiveBaobao()
                    .getClassuid(), UserService.getActiveBaobao().getSchooluid());
        }
    }

    /**
     * Implemented by the host activity to learn the new tab index after each switch.
     */
    public interface OnTabChangeListener {
        public void onTabChanged(int tab);
    }
}
