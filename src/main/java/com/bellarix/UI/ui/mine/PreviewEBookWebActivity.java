/*
 * Shows a generated e-book page in a pull-to-refresh WebView. onCreate wires the web view, then
 * either loads the GenerateEBookData passed in or asks MineApi to generate one for the given id
 * and type; eBook stays null until one arrives, and the share button checks for that. Page
 * commands come back through the JsCallback and WebViewListener methods: share requests open
 * SocialActivity, login requests log in again and reload, and link clicks open ActivityWebBrowser.
 */
package com.bellarix.UI.ui.mine;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ProgressBar;

import com.seldevan.base.server.ResponseListener;
import com.seldevan.base.server.UserService;
import com.seldevan.base.server.XltError;
import com.seldevan.base.server.bean.user.MenuInfo;
import com.seldevan.base.server.bean.user.RspLogin;
import com.seldevan.base.server.bean.user.UserInfo;
import com.seldevan.base.ui.BaseFragmentActivity;
import com.seldevan.base.ui.JsBridge;
import com.seldevan.base.ui.WebViewConfigurer;
import com.seldevan.base.util.ToastHelper;
import com.seldevan.base.util.UrlUtil;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshWebView;
import com.bellarix.UI.server.MineApi;
import com.bellarix.UI.server.bean.feeds.PostToParam;
import com.bellarix.UI.server.bean.mine.GenerateEBookData;
import com.bellarix.UI.server.bean.mine.ReqGenerateEBook;
import com.bellarix.UI.server.bean.mine.RspGenerateEBook;
import com.bellarix.UI.ui.ActivityWebBrowser;
import com.bellarix.UI.ui.WebCommandHandler;
import com.bellarix.UI.ui.feeds.SocialActivity;
import com.bellarix.UI.ui.feeds.image.AllPicBrowserActivity;
import com.bellarix.UI.R;

import java.util.ArrayList;

/**
 * 电子相册预览（网页版）。
 * 给出相册页面时直接显示；只给出宝宝（班级、幼儿园）时先向服务器生成，还没有照片就去选择照片
 */
public class PreviewEBookWebActivity extends BaseFragmentActivity implements JsBridge.JsCallback,
        WebViewConfigurer.WebViewListener {

    private PullToRefreshWebView refreshView;
    private WebView webView;
    private ProgressBar progressBar;

    private GenerateEBookData eBook;
    /**
     * Baby, class or school id; it is also what getVersion returns.
     */
    private long uid;
    /**
     * 1 baby, 2 class, 3 school, as in startWithUid.
     */
    private int albumType;

    public static void startWithEBook(Context context, GenerateEBookData eBookData) {
        Intent intent = new Intent(context, PreviewEBookWebActivity.class);
        intent.putExtra("ebook", eBookData);
        context.startActivity(intent);
    }

    /**
     * @param uid       宝宝、班级或幼儿园的 id
     * @param albumType 1 宝宝，2 班级，3 幼儿园
     */
    public static void startWithUid(Context context, long uid, int albumType) {
        Intent intent = new Intent(context, PreviewEBookWebActivity.class);
        intent.putExtra("baobaouid", uid);
        intent.putExtra("dtype", albumType);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_webview);
        super.onCreate(savedInstanceState);

        refreshView = (PullToRefreshWebView) findViewById(R.id.app_webview);
        webView = refreshView.getRefreshableView();
        refreshView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        refreshView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<WebView>() {
            @Override
            public void onRefresh(PullToRefreshBase<WebView> view) {
                // The pull indicator closes at once; the progress bar tracks the reload instead.
                refreshView.onRefreshComplete();
                webView.reload();
            }
        });
        progressBar = (ProgressBar) findViewById(R.id.wb_loading);

        WebCommandHandler commandHandler = new WebCommandHandler(this);
        commandHandler.setCallback(this);
        WebViewConfigurer configurer = new WebViewConfigurer();
        configurer.setupWebView(webView, commandHandler, null);
        configurer.setListener(this);
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // The bar hides at 100 and shows again as soon as a new load reports progress.
                progressBar.setVisibility(newProgress == 100 ? View.GONE : View.VISIBLE);
                progressBar.setProgress(newProgress);
            }
        });

        Intent intent = getIntent();
        // The ebook extra is read as Serializable; when it is absent the id-and-type extras are
        // used.
        eBook = (GenerateEBookData) intent.getSerializableExtra("ebook");
        if (eBook != null) {
            uid = eBook.baobaouid;
            albumType = eBook.dtype;
            showEBook();
        } else {
            uid = intent.getLongExtra("baobaouid", 0);
            // Missing extras default to id 0 and type 1, the baby album.
            albumType = intent.getIntExtra("dtype", 1);
            generateEBook();
        }
    }

    private void generateEBook() {
        showProgress(R.string.global_list_loading);
        ReqGenerateEBook request = new ReqGenerateEBook();
        request.dtype = albumType;
        request.baobaouid = uid;
        MineApi.generateEBook(request, new ResponseListener<RspGenerateEBook>() {
            @Override
            public void onResponse(RspGenerateEBook response, XltError error) {
                dismissProgress();
                // A failed generation shows the server message and closes the screen.
                if (error != null) {
                    ToastHelper.makeText(PreviewEBookWebActivity.this, error.getMessage()).show();
                    finish();
                } else if (response != null && response.urlarr != null && !response.urlarr.isEmpty()) {
                    // Only the first entry of urlarr is shown.
                    eBook = response.urlarr.get(0);
                    showEBook();
                } else {
                    // 还没有照片：先上传照片
                    ToastHelper.makeToast(PreviewEBookWebActivity.this, "还没有照片，请先上传照片").show();
                    // The photo picker opens only for a parent on a baby album; every role and
                    // type still finishes this screen.
                    if (UserService.getRole() == UserInfo.GROUP_PARENT && albumType == 1) {
                        AllPicBrowserActivity.startPicker(PreviewEBookWebActivity.this,
                                new PostToParam(1, UserService.getBaobaoById(uid), 3));
                    }
                    finish();
                }
            }
        });
    }

    private void showEBook() {
        // The URL is formatted first, and cookies are synced for that same URL before it loads.
        String url = UrlUtil.format(eBook.viewurl);
        ActivityWebBrowser.syncCookies(this, url);
        webView.loadUrl(url);
    }

    @Override
    protected int getTitleResId() {
        return R.string.generate_ebook_name;
    }

    @Override
    protected int getRightImageResId() {
        return R.drawable.share;
    }

    @Override
    protected void onRightClick(View view) {
        // eBook is null while generation is pending or when it returned nothing, so sharing is
        // refused.
        if (eBook == null) {
            ToastHelper.makeToast(this, "没有上传照片，不能分享").show();
        } else {
            // Uses the share title, content and url supplied with the e-book, with the same type
            // value 6 as onCommand.
            SocialActivity.start(this, eBook.sharetitle, eBook.sharecontent, eBook.shareurl, 6);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The WebView is resumed and paused with the activity so page activity stops while the
        // screen is in the background.
        webView.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        webView.onPause();
    }

    @Override
    public long getVersion() {
        // The album's uid is what this screen reports as its version.
        return uid;
    }

    @Override
    public void onMenuLoaded(ArrayList<MenuInfo> menus) {
    }

    @Override
    public void onCommand(String title, String content, String url) {
        SocialActivity.start(this, title, content, url, 6);
    }

    @Override
    public void onLoginRequested() {
        showProgress(R.string.login_logining);
        // The page reloads only after a successful login; on failure it stays as is and the error
        // message is shown.
        UserService.loginWithCurrentAuthority(new ResponseListener<RspLogin>() {
            @Override
            public void onResponse(RspLogin response, XltError error) {
                dismissProgress();
                if (error == null) {
                    webView.reload();
                } else {
                    ToastHelper.makeText(PreviewEBookWebActivity.this, error.getMessage()).show();
                }
            }
        });
    }

    @Override
    public void onSelfNavigate() {
    }

    @Override
    public void onUrlClicked(String url) {
        // Clicked links open in ActivityWebBrowser with an empty title.
        ActivityWebBrowser.startBrowser(this, url, "");
    }
}
