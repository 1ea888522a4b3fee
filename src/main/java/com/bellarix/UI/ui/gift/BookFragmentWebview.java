/*
 * Shows a web page for a baby, a class or a school in a pull-to-refresh WebView, with an
 * auto-scrolling advertisement pager above it. onCreateView picks the display type and ids, builds
 * the views and hooks the WebView to a WebCommandHandler and a WebViewConfigurer that report back
 * to this fragment. It then loads the ads and the page. displayType and the three ids feed both
 * buildUrl and loadAdvertisements. visible, adCount and the ad container's visibility together
 * decide whether auto-scroll may run. EventBus events received between onCreate and onDestroy can
 * reload the page.
 */
package com.bellarix.UI.ui.gift;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.seldevan.base.WebUrls;
import com.seldevan.base.util.DeviceInfo;
import com.seldevan.base.server.CookieHttpStack;
import com.seldevan.base.server.ResponseListener;
import com.seldevan.base.server.UserService;
import com.seldevan.base.server.XltError;
import com.seldevan.base.server.bean.user.MenuInfo;
import com.seldevan.base.server.bean.user.RspLogin;
import com.seldevan.base.server.bean.user.UserInfo;
import com.seldevan.base.server.task.TaskBase;
import com.seldevan.base.ui.BaseFragment;
import com.seldevan.base.ui.WebViewConfigurer;
import com.seldevan.base.ui.JsBridge.JsCallback;
import com.seldevan.base.ui.widget.AutoScrollViewPager;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshWebView;
import com.bellarix.UI.event.FeedsEvent;
import com.bellarix.UI.event.CzsPayResultEvent;
import com.bellarix.UI.server.bean.mine.CommonAdvertisement;
import com.bellarix.UI.server.bean.mine.RspHomeAdvertisement;
import com.bellarix.UI.server.AdvertisementService;
import com.bellarix.UI.ui.ActivityWebBrowser;
import com.bellarix.UI.ui.WebCommandHandler;
import com.bellarix.UI.ui.gift.adapter.ImagePagerAdapter;
import com.bellarix.UI.R;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.LinkedList;

public class BookFragmentWebview extends BaseFragment implements View.OnClickListener,
        AdapterView.OnItemClickListener, JsCallback, WebViewConfigurer.WebViewListener {


    /**
     * Each template takes one %d that buildUrl fills with the id for displayType, e.g. babyUid 42
     * gives "...&baobaouid=42".
     */
    private static final String babyUidUrl = WebUrls.BASE_URL + "bbq.php?mod=bbq&ac=h5_czs&baobaouid=%d";
    private static final String classUrl = WebUrls.BASE_URL + "bbq.php?mod=bbq&ac=h5_czs&classid=%d&groupid=20";
    private static final String schoolUrl = WebUrls.BASE_URL + "bbq.php?mod=bbq&ac=h5_czs&schoolid=%d&groupid=21";

    private WebView webView;
    private PullToRefreshWebView refreshView;
    private ProgressBar progressBar;
    /**
     * 1 selects the baby page, 2 the class page and 3 the school page; any other value makes
     * buildUrl return "" and gives the ad request objid 0.
     */
    private int displayType;
    private long babyUid;
    private long classUid;
    private long schoolUid;

    // ad views
    private AutoScrollViewPager adPager;
    private FrameLayout adContainer;
    private ArrayList<ImageView> dotViews;

    /**
     * Set by loadData and cleared by onInvisible; resumeAutoScroll starts nothing while it is
     * false.
     */
    private boolean visible = false;
    /**
     * Size of the last ad list shown; auto-scroll and the page dots are used only when it is above
     * 1.
     */
    private int adCount = 0;


    /**
     * Creates a new instance
     */
    public static BookFragmentWebview newInstance(int dtype, long id) {
        // Passes 0 as the school id, which only the class view (dtype 2) reads.
        return newInstance(dtype, id, 0);
    }

    public static BookFragmentWebview newInstance(int dtype, long id, long schoolUid) {
        BookFragmentWebview fragment = new BookFragmentWebview();

        Bundle args = new Bundle();
        // The single id is stored under "babyuid" for every dtype; onCreateView reads it back as a
        // class id for dtype 2 or a school id for dtype 3.
        args.putLong("babyuid", id);
        args.putInt("dtype", dtype);
        args.putLong("schooluid", schoolUid);

        fragment.setArguments(args);
        fragment.lazyLoadReady = true;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            // Each case fills only its own ids; the others stay 0.
            displayType = args.getInt("dtype");
            switch (displayType){
                case 1:
                    babyUid = args.getLong("babyuid");
                    break;
                case 2:
                    classUid = args.getLong("babyuid");
                    schoolUid = args.getLong("schooluid");
                    break;
                case 3:
                    schoolUid = args.getLong("babyuid");
                    break;
            }
        } else {
            // no arguments: use the logged-in user's role
            int r = UserService.getRole();
            if(r == UserInfo.GROUP_PARENT) {
                babyUid = UserService.getActiveBaobao().getUid();
                displayType = 1;
            }else if(r == UserInfo.GROUP_TEACHER) {
                classUid = UserService.getCurrentClass().classid;
                schoolUid = UserService.getCurrentSchool().schoolid;
                displayType = 2;
            }else if(r == UserInfo.GROUP_MASTER) {
                schoolUid = UserService.getDefaultSchool().schoolid;
                displayType = 3;
            }
        }

        View root = inflater.inflate(R.layout.fragment_book_webview, container, false);
        refreshView = (PullToRefreshWebView) root.findViewById(R.id.app_webview);
        webView = refreshView.getRefreshableView();
        progressBar = (ProgressBar) root.findViewById(R.id.wb_loading);
        root.findViewById(R.id.layout_close).setOnClickListener(this);

        adPager = (AutoScrollViewPager) root.findViewById(R.id.asViewPager);
        adContainer = (FrameLayout) root.findViewById(R.id.frameASViewPager);
        // Hidden until showAdvertisements gets a non-empty list.
        adContainer.setVisibility(View.GONE);
        // Only five dots exist; with more than five ads, the pages past the fifth get no dot,
        // because onPageSelected skips indexes at or above the list size.
        dotViews = new ArrayList<ImageView>();
        dotViews.add((ImageView) root.findViewById(R.id.dot_1));
        dotViews.add((ImageView) root.findViewById(R.id.dot_2));
        dotViews.add((ImageView) root.findViewById(R.id.dot_3));
        dotViews.add((ImageView) root.findViewById(R.id.dot_4));
        dotViews.add((ImageView) root.findViewById(R.id.dot_5));
        //setup webview
        WebCommandHandler handler = new WebCommandHandler(getActivity());
        handler.setCallback(this);

        WebViewConfigurer configurer = new WebViewConfigurer();
        // The handler's callback and the configurer's listener are both this fragment, so the
        // override methods below receive the page's events.
        configurer.setupWebView(webView, handler);
        configurer.setListener(this);

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // The bar is shown on every progress update and hidden again once progress reaches
                // 100.
                progressBar.setVisibility(View.VISIBLE);
                progressBar.setProgress(newProgress);

                if (newProgress == 100) {
                    progressBar.setVisibility(View.GONE);
                }
            }

        });

        //webview refresh
        refreshView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        // A pull loads the URL directly, without the cookie copy that reloadWebPage does, ends the
        // refresh indicator at once rather than when the page finishes, and requests the ads
        // again.
        refreshView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<WebView>() {

            @Override
            public void onRefresh(PullToRefreshBase<WebView> refreshView) {
                //load data
                webView.loadUrl(buildUrl());

                refreshView.onRefreshComplete();
                loadAdvertisements();
            }
        });

        // The ads and the page are requested on every view creation, not only on the first one.
        loadAdvertisements();
        reloadWebPage();

        return root;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration lives from onCreate to onDestroy, so events can arrive while no view
        // exists.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Per the WebView API, resumeTimers and pauseTimers act on every WebView in the process,
        // not only this one.
        webView.resumeTimers();
        resumeAutoScroll();
    }

    @Override
    public void onPause() {
        super.onPause();
        webView.pauseTimers();
        pauseAutoScroll();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    public void onEventMainThread(FeedsEvent event) {
        // Reloads only when the event carries a feeds task whose status is done.
        if (event != null && event.feeds != null && event.feeds.taskStatus == TaskBase.STATUS_DONE) {
            //reload webpage
            webView.resumeTimers();
            webView.reload();
        }
    }

    public void onEventMainThread(CzsPayResultEvent event){
        String result = event.getResult();
        // Only "success" reloads the page, with the cookie copy; "fail", "cancel" and "invalid"
        // change nothing.
        if(result.equals("success")){
            reloadWebPage();
        }else if(result.equals("fail") || result.equals("cancel")){

        }else if(result.equals("invalid")){

        }
    }

    private void loadAdvertisements() {

        long objid = 0;
        switch (displayType) {
            case 1:
                objid = babyUid;
                break;
            case 2:
                objid = classUid;
                break;
            case 3:
                objid = schoolUid;
                break;
            default:
                break;
        }
        // The school id goes along as subid only for the class view, e.g. type 2 with classUid 7
        // and schoolUid 3 sends objid 7 and subid 3.
        long subid = (displayType == 2) ? schoolUid : 0;

        String androidid = DeviceInfo.getDeviceId();
        AdvertisementService.getHomeAdvertisement(displayType, 0, objid, subid, androidid, new ResponseListener() {

            @Override
            public void onResponse(Object parsedResult, XltError error) {
                handleAdvertisements((RspHomeAdvertisement) parsedResult, error);
            }

            public void handleAdvertisements(RspHomeAdvertisement result, XltError error) {
                // On an error or a missing list the ad area stays as it was, which is hidden on
                // the first load.
                if (error == null && result != null && result.adarr != null) {
                    showAdvertisements(result.adarr);
                }
            }
        });
    }

    private void showAdvertisements(LinkedList<CommonAdvertisement> lsdata) {
        // The check on getActivity skips rendering when the response arrives after the fragment
        // has lost its activity.
        if (lsdata.size() > 0 && getActivity() != null) {

            adCount = lsdata.size();
            adContainer.setVisibility(View.VISIBLE);

            // A single ad shows no dots; with 3 ads, dots 1 to 3 are made visible.
            if (adCount > 1) {
                for (int i = 0; i < dotViews.size() && i < lsdata.size(); ++i) {
                    dotViews.get(i).setVisibility(View.VISIBLE);
                }
            }

            ImagePagerAdapter adapter = new ImagePagerAdapter(getActivity(), lsdata);
            adPager.setAdapter(adapter);
            adPager.setCurrentItem(0);
            // A new listener starts with dot 0 marked as current, matching setCurrentItem(0).
            adPager.setOnPageChangeListener(new ImageOnPageChangeListener(dotViews, lsdata.size()));
            // Pages advance every 2000 ms once auto-scroll starts.
            adPager.setInterval(2000);

            // Scrolling starts here only if the fragment is visible and there is more than one ad.
            resumeAutoScroll();
        }
    }

    public class ImageOnPageChangeListener implements ViewPager.OnPageChangeListener {
        private int currentPosition = 0;
        private ArrayList<ImageView> dotViews;
        private int pageCount;

        public ImageOnPageChangeListener(ArrayList<ImageView> views, int count) {
            dotViews = views;
            pageCount = count;
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            // The position is reduced modulo pageCount, e.g. 3 ads and position 4 give dot 1. The
            // old dot is then unchecked before the new one is checked.
            int newPosition = position % pageCount;
            if (newPosition < dotViews.size()) {
                dotViews.get(currentPosition).setImageResource(R.drawable.feeds_dot_uncheck);
                dotViews.get(newPosition).setImageResource(R.drawable.feeds_dot_checked);
                currentPosition = newPosition;
            }
        }
    }

    /**
     * Returns "" for any display type other than 1, 2 or 3.
     */
    private String buildUrl(){
        String url = "";
        switch (displayType){
            case 1:
                url = String.format(babyUidUrl, babyUid);
                break;
            case 2:
                url = String.format(classUrl, classUid);
                break;
            case 3:
                url = String.format(schoolUrl, schoolUid);
                break;
        }

        return url;
    }

    public void reloadWebPage() {
        if (getActivity() != null) {
            // Copies the cookies that CookieHttpStack holds for the page URL into the WebView's
            // cookie store and syncs them before loading. The copy is skipped when there is no
            // activity, but the page is still loaded.
            CookieSyncManager.createInstance(getActivity());
            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.setAcceptCookie(true);
            CookieHttpStack.syncCookies(cookieManager, buildUrl());
            CookieSyncManager.getInstance().sync();
        }
        webView.loadUrl(buildUrl());
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // DO NOTHING
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }

    @Override
    public void onClick(View v) {
        int id = v.getId();

        // Hiding the container also blocks resumeAutoScroll, which requires it to be visible,
        // until showAdvertisements shows it again.
        if(id == R.id.layout_close){
            pauseAutoScroll();
            adContainer.setVisibility(View.GONE);
        }

    }

    @Override
    public void onLoginRequested() {
        // A login request from the page triggers a fresh login, then a step back in the WebView
        // history.
        reloginAndGoBack();
    }

    @Override
    public void onSelfNavigate() {
        //DO NOTHING
    }

    @Override
    public void onUrlClicked(String url) {
        //goto browser
        ActivityWebBrowser.startBrowser(getActivity(), url, "");
    }

    @Override
    public void onCommand(String command, String params1, String params2) {

    }

    /**
     * Logs in again and goes back in the web view on success
     */
    public void reloginAndGoBack() {
        UserService.loginWithCurrentAuthority(new ResponseListener() {
            @Override
            public void onResponse(Object parsedResult, XltError error) {
                onLoginResult((RspLogin) parsedResult, error);
            }

            public void onLoginResult(RspLogin result, XltError error) {
                // The WebView steps back only when the login succeeds; on failure it stays on the
                // current page.
                if (error == null) {
                    webView.goBack();
                }
            }
        });
    }

    @Override
    public void onMenuLoaded(ArrayList<MenuInfo> menus) {

    }

    @Override
    public long getVersion() {
        return babyUid;
    }



    @Override
    public void loadData() {
        // Marks the fragment visible so auto-scroll can start; onInvisible reverses both steps.
        visible = true;
        resumeAutoScroll();
    }

    @Override
    public void onInvisible() {
        visible = false;
        pauseAutoScroll();
    }

    private void resumeAutoScroll(){
        // Starts only when visible, the views exist, the ad area is shown, scrolling is not
        // already running and there are at least two ads.
        if(visible && adPager != null && adContainer != null && adContainer.getVisibility() == View.VISIBLE
                && !adPager.getIsAutoScroll() && adCount > 1){
            adPager.startAutoScroll();
        }
    }

    private void pauseAutoScroll(){
        // Stops only a scroll that is running while the ad area is shown.
        if(adPager != null && adContainer != null && adPager.getIsAutoScroll()
                && adContainer.getVisibility() == View.VISIBLE){
            adPager.stopAutoScroll();
        }
    }

}
