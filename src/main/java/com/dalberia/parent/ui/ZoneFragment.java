/*
 * Shows a parent's home-school web page in a pull-to-refresh WebView, built from the children,
 * schools and classes that UserService returns. bindActionBar flattens every child's schools and
 * classes into one list and picks the first entry's baobaoUid, classId and schoolId; buildUrl and
 * loadDefault turn those three fields into the workbench URL that loadUrl opens after copying
 * cookies into the WebView. With more than one class, a dropdown popup lets the user pick another,
 * and onClick parses the chosen item's tag back into the same three fields and reloads. A
 * ResultEvent from the EventBus marks the page for reload on the next onResume.
 */
package com.dalberia.parent.ui;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.seldevan.base.WebUrls;
import com.seldevan.base.server.CookieHttpStack;
import com.seldevan.base.server.ResponseListener;
import com.seldevan.base.server.UserService;
import com.seldevan.base.server.XltError;
import com.seldevan.base.server.bean.user.BaobaoData;
import com.seldevan.base.server.bean.user.ClassData;
import com.seldevan.base.server.bean.user.RspLogin;
import com.seldevan.base.server.bean.user.SchoolData;
import com.seldevan.base.server.bean.user.UserInfo;
import com.seldevan.base.ui.BaseFragment;
import com.seldevan.base.ui.WebViewConfigurer;
import com.seldevan.base.util.SkinManager;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshWebView;
import com.bellarix.UI.R;
import com.bellarix.UI.event.ResultEvent;
import com.bellarix.UI.ui.ActivityWebBrowser;
import com.bellarix.UI.ui.WebCommandHandler;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class ZoneFragment extends BaseFragment implements View.OnClickListener, WebViewConfigurer.WebViewListener {

    /**
     * Format with three %d slots filled in the order baobaoUid, classId, schoolId by buildUrl(0);
     * e.g. 12, 34, 56 gives "...baobaouid=12&classid=34&schoolid=56".
     */
    private static final String workbenchUrlFormat;
    /**
     * One %d slot for the active child's uid, used only by buildUrl(1).
     */
    private static final String czgsUrlFormat;

    static {
        workbenchUrlFormat = WebUrls.BASE_URL + "mh.php?mod=workbench_jiazhang&ac=jzztc_menu&in_mobile=1&baobaouid=%d&classid=%d&schoolid=%d";
        czgsUrlFormat = WebUrls.BASE_URL + "mobile.php?mod=czgs&ac=list&jyex_mobile=1&baobaouid=%d";
    }

    private PullToRefreshWebView refreshWebView;
    private WebView webView;

    @Override
    protected int getActionBarLayout() {
        return R.layout.action_bar_zone;
    }

    private TextView actionBarTitle;
    private TextView actionBarDropdown;

    /**
     * One selectable child-and-class pair; className is the label shown in the title or the popup
     * row.
     */
    private class SchoolClassItem {
        public long baobaoUid;
        public int schoolId;
        public int classId;
        public String className;
    }

    private PopupWindow switchPopup;
    private LinearLayout switchSchoolMenu;
    private View emptyLayout;

    @Override
    protected void bindActionBar(View actionbar) {
        actionBarTitle = (TextView) actionbar.findViewById(R.id.actionbar_title);
        actionBarDropdown = (TextView) actionbar
                .findViewById(R.id.actionbar_dropdown);

        ArrayList<BaobaoData> baobaoList = UserService.getBaobaoWithSchool();

        if (baobaoList != null && baobaoList.size() > 0) {
            // Flattens child to school to class; children or schools with null or empty arrays add
            // nothing. E.g. child A with one school of two classes and child B with no schools
            // gives two items.
            LinkedList<SchoolClassItem> schoolList = new LinkedList<SchoolClassItem>();
            for (BaobaoData baobao : baobaoList) {
                SchoolData[] schools = baobao.baobaoschooldata;
                if (schools != null && schools.length != 0) {
                    for (SchoolData school : schools) {
                        ClassData[] classes = school.classdata;
                        if (classes != null && classes.length != 0) {
                            for (ClassData cata : classes) {
                                SchoolClassItem item = new SchoolClassItem();
                                item.baobaoUid = baobao.uid;
                                item.schoolId = school.schoolid;
                                item.classId = cata.classid;
                                // Label reads as "<child's real name>'s <class name>" in the app's
                                // language.
                                item.className = String.format("%s的%s",
                                        baobao.getRealname(), cata.classname);

                                schoolList.add(item);
                            }
                        }
                    }
                }
            }

            // Children exist but none is in a class: the empty message replaces the web page and
            // no ids are taken.
            if (schoolList.size() == 0) {
                actionBarDropdown.setVisibility(View.GONE);
                emptyLayout.setVisibility(View.VISIBLE);
                refreshWebView.setVisibility(View.GONE);
                return;
            }

            emptyLayout.setVisibility(View.GONE);
            refreshWebView.setVisibility(View.VISIBLE);

            SchoolClassItem firstItem = schoolList.get(0);
            this.baobaoUid = firstItem.baobaoUid;
            this.schoolId = firstItem.schoolId;
            this.classId = firstItem.classId;

            // Several classes: the title is hidden and the dropdown carries the current label and
            // opens the switch popup when tapped.
            if (schoolList.size() > 1) {
                actionBarTitle.setVisibility(View.GONE);
                actionBarDropdown.setText(firstItem.className);
                actionBarDropdown.setOnClickListener(this);

                LayoutInflater inflater = LayoutInflater.from(getActivity());
                View container = inflater.inflate(
                        R.layout.popup_switch_school_menu, null);
                switchSchoolMenu = (LinearLayout) container
                        .findViewById(R.id.switch_school_menu);
                switchPopup = new PopupWindow(container,
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT, true);
                // Taps on the popup's backdrop reach onClick with the switch_school_container id
                // and close the popup.
                container.setOnClickListener(this);
                switchSchoolMenu.removeAllViews();
                switchPopup.setTouchable(true);
                switchPopup.setOutsideTouchable(true);
                switchPopup.setBackgroundDrawable(new BitmapDrawable(getResources(),
                        (Bitmap) null));

                for (SchoolClassItem item : schoolList) {
                    View menuItem = inflater.inflate(R.layout.item_switch_school, null);
                    // Tag layout: "baobaoUid,classId,schoolId", parsed again in onClick
                    menuItem.setTag(String.format("%d,%d,%d",
                            item.baobaoUid, item.classId, item.schoolId));
                    TextView nameTv = (TextView) menuItem.findViewById(R.id.school_name);
                    nameTv.setText(item.className);
                    menuItem.setOnClickListener(this);
                    switchSchoolMenu.addView(menuItem);
                }
            } else {
                // A single class needs no switcher; nulling the popup makes onClick's null checks
                // skip every popup action.
                switchPopup = null;
                switchSchoolMenu = null;

                actionBarTitle.setVisibility(View.VISIBLE);
                actionBarDropdown.setVisibility(View.GONE);
                actionBarTitle.setText(firstItem.className);
            }
        } else {
            // No children at all: same empty state as above.
            actionBarDropdown.setVisibility(View.GONE);
            emptyLayout.setVisibility(View.VISIBLE);
            refreshWebView.setVisibility(View.GONE);
        }
    }

    /**
     * Loads the workbench page for the current ids, but only when at least one child exists;
     * otherwise the WebView is left as it is.
     */
    protected void loadDefault() {
        ArrayList<BaobaoData> baobaoList = UserService.getBaobaoWithSchool();
        if (baobaoList != null && baobaoList.size() > 0) {
            loadUrl(buildUrl(0));
        }
    }

    /**
     * Returns "" for any role other than parent and for any type other than 0 or 1; type 0 uses
     * this fragment's selected ids, type 1 uses UserService's active child instead.
     */
    private String buildUrl(int type) {
        if (UserService.getRole() != UserInfo.GROUP_PARENT) {
            return "";
        }

        if (type == 1) {
            return String.format(czgsUrlFormat, UserService.getActiveBaobao().uid);
        } else if (type == 0) {
            return String.format(workbenchUrlFormat,
                    this.baobaoUid, this.classId, this.schoolId);
        }

        return "";
    }

    public void loadUrl(String url) {
        // The sync manager instance must exist before getInstance and sync; syncing the HTTP
        // stack's cookies for this URL first lets the page request carry the same session as the
        // app's API calls.
        CookieSyncManager.createInstance(getActivity());
        CookieManager cm = CookieManager.getInstance();
        cm.setAcceptCookie(true);
        CookieHttpStack.syncCookies(cm, url);
        CookieSyncManager.getInstance().sync();
        webView.loadUrl(url);
    }

    public static ZoneFragment newInstance() {
        ZoneFragment fragment = new ZoneFragment();
        // Marks the new fragment as ready for the base class's lazy loading.
        fragment.lazyLoadReady = true;
        return fragment;
    }

    @Override
    public void setMenuVisibility(final boolean visible) {
        super.setMenuVisibility(visible);

        if (getView() != null) {
            getView().setVisibility(visible ? View.VISIBLE : View.GONE);
        }

        if (isAdded()) {
            FragmentManager manager = getChildFragmentManager();
            List<Fragment> fragments = manager.getFragments();
            if (fragments == null) {
                return;
            }

            for (Fragment fragment : fragments) {
                if (fragment != null) {
                    fragment.setUserVisibleHint(visible);
                }
            }
        }
    }

    /**
     * Set by onEventMainThread and cleared in onResume, so a ResultEvent that arrives while the
     * fragment is paused causes one reload when it returns.
     */
    private boolean needsReload = false;
    private ProgressBar loadingBar;
    /**
     * The selected child and class, set by bindActionBar and by a popup choice, and read by
     * buildUrl(0).
     */
    long baobaoUid;
    private int classId;
    private int schoolId;

    @SuppressLint("NewApi")
    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        // Registers for ResultEvent here; onDestroy removes the registration.
        super.onCreateView(inflater, container, savedInstanceState);
        EventBus.getDefault().register(this);
        // The layout id goes through SkinManager, so a skin can swap in its own layout, which must
        // keep the same view ids.
        View rootView = inflater.inflate(
                SkinManager.getInstance().mapResourceId(R.layout.fragment_zone),
                container, false);
        refreshWebView = (PullToRefreshWebView) rootView
                .findViewById(R.id.app_webview);
        webView = refreshWebView.getRefreshableView();
        WebCommandHandler commandHandler = new WebCommandHandler(getActivity());
        WebViewConfigurer webViewConfigurer = new WebViewConfigurer();
        webViewConfigurer.setupWebView(webView, commandHandler);
        webViewConfigurer.setListener(this);
        loadingBar = (ProgressBar) rootView.findViewById(R.id.wb_loading);
        webView.setWebChromeClient(new WebChromeClient() {

            @Override
            public void onProgressChanged(WebView view, int progress) {
                // The bar is shown on every progress step and hidden when progress reaches 100.
                loadingBar.setVisibility(View.VISIBLE);
                loadingBar.setProgress(progress);
                if (progress == 100) {
                    loadingBar.setVisibility(View.GONE);
                }
            }
        });
        refreshWebView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        refreshWebView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {

            @Override
            public void onRefresh(PullToRefreshBase refreshView) {
                // Ends the pull gesture right after starting the reload, so the pull indicator
                // does not wait for the page to finish.
                webView.reload();
                refreshWebView.onRefreshComplete();

            }
        });

        emptyLayout = rootView.findViewById(R.id.layout_empty);
        // Fills the string's argument with "" and appends a message asking the user to create a
        // child first and then join a class.
        String format = getString(R.string.feeds_item_empty, "");
        format += "。目前无家园信息，先点击左下角宝宝来创建宝宝吧，然后加入班级，就可以看到家园动态了。";
        TextView emptyTextView = (TextView) rootView.findViewById(R.id.feeds_text_content);
        emptyTextView.setText(format);

        setupActionBar(rootView);
        // Must follow setupActionBar so the ids are chosen before the first URL is built.
        loadDefault();

        return rootView;
    }

    public void onEventMainThread(ResultEvent event) {
        needsReload = true;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Restarts the WebView timers, then reloads once if a ResultEvent arrived since the last
        // resume.
        webView.resumeTimers();
        if (needsReload) {
            webView.reload();
        }
        needsReload = false;
    }

    @Override
    public void onLoginRequested() {
        checkLoginState();
    }

    public void checkLoginState() {
        UserService.loginWithCurrentAuthority(new ResponseListener<RspLogin>() {

            @Override
            public void onResponse(RspLogin response, XltError error) {
                handleLogin(response, error);
            }

            public void handleLogin(RspLogin response, XltError error) {
                if (error == null) {
                    webView.goBack();
                }
            }
        });
    }

    @Override
    public void onSelfNavigate() {
    }

    @Override
    public void onUrlClicked(String url) {
        ActivityWebBrowser.startBrowser(getActivity(), url, "");
    }

    @Override
    public void onClick(View v) {
        // The three checks are separate ifs, each matching one view id.
        int vid = v.getId();
        if (vid == R.id.actionbar_dropdown) {
            if (switchPopup != null) {
                switchPopup.showAsDropDown(v);
            }
        }

        if (vid == R.id.switch_school_container) {
            if (switchPopup != null) {
                switchPopup.dismiss();
            }
        }

        // Popup rows are matched by the school_name id and cast to TextView, so this relies on the
        // row's root view being that TextView, which also holds the tag.
        if (vid == R.id.school_name) {
            if (switchPopup != null) {
                switchPopup.dismiss();
            }

            String tag = (String) v.getTag();
            String[] parts = tag.split(",");
            // The tag is "baobaoUid,classId,schoolId"; anything other than three fields is
            // ignored.
            if (parts == null || parts.length != 3) {
                return;
            }

            long baobao_uid = Long.valueOf(parts[0]);
            int class_id = Integer.valueOf(parts[1]);
            int school_id = Integer.valueOf(parts[2]);

            // A choice is applied only when all three ids are positive; it updates the fields and
            // the dropdown label, then reloads the workbench URL.
            if (baobao_uid > 0 && class_id > 0 && school_id > 0) {
                String school_name = (String) ((TextView) v).getText();

                this.baobaoUid = baobao_uid;
                this.classId = class_id;
                this.schoolId = school_id;

                actionBarDropdown.setText(school_name);
                loadDefault();
            }
        }
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

}
