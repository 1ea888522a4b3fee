/*
 * Hosts a pull-to-refresh WebView that opens a URL given in the launching intent, either by GET
 * or, for the post variant, by POST with the supplied body. Cookies are synced into the WebView's
 * cookie store before the first load and before each menu navigation. Page-side menu data arrives
 * through onMenuLoaded and is kept in menuItems; a Handler then shows a single text action, a menu
 * icon or nothing in the action bar. Menu choices either load the target in this WebView or open a
 * new browser screen; in the second case reloadOnResume makes this page reload when the user
 * returns. Pause and resume forward to the WebView's timers and lifecycle methods.
 */
package com.bellarix.UI.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.seldevan.base.WebUrls;
import com.seldevan.base.server.CookieHttpStack;
import com.seldevan.base.server.ResponseListener;
import com.seldevan.base.server.UserService;
import com.seldevan.base.server.XltError;
import com.seldevan.base.server.bean.user.MenuInfo;
import com.seldevan.base.server.bean.user.RspLogin;
import com.seldevan.base.ui.BaseFragmentActivity;
import com.seldevan.base.ui.WebViewConfigurer;
import com.seldevan.base.ui.JsBridge.JsCallback;
import com.seldevan.base.util.UrlUtil;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshWebView;
import com.bellarix.UI.event.CustomMessageEvent;
import com.bellarix.UI.server.bean.feeds.PostToParam;
import com.bellarix.UI.ui.feeds.FeedsPostActivity;
import com.bellarix.UI.ui.feeds.image.AllPicBrowserActivity;
import com.bellarix.UI.ui.office.AnnouncementPostActivity;
import com.bellarix.UI.R;

import de.greenrobot.event.EventBus;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;

import org.apache.http.util.EncodingUtils;

public class ActivityWebBrowser extends BaseFragmentActivity implements JsCallback, WebViewConfigurer.WebViewListener {

    /**
     * Value of the "type" extra that makes onCreate POST the "postdata" extra instead of calling
     * loadUrl.
     */
    private static final int TYPE_POST = 1;


    private TextView pageTitleView;
    private ImageView backButton;
    private TextView postProgressView;
    private PullToRefreshWebView refreshView;
    private WebView webView;
    private ProgressBar progressBar;
    private String url;
    /**
     * Copied from the "type" extra in onCreate; 0 means a plain GET load.
     */
    private int openType = 0;
    // 右上角功能
    private TextView rightText;
    private ImageView rightImage;

    /**
     * Replaced wholesale by onMenuLoaded, and the list passed in is kept by reference rather than
     * copied; the handler and click paths read index 0, so they rely on the list being non-empty.
     */
    private ArrayList<MenuInfo> menuItems = new ArrayList<MenuInfo>();
    private MenuInfo defaultMenu = new MenuInfo();

    /**
     * Message codes for the handler, numbered 700, 701 and 702.
     */
    private final int MSG_HIDE_RIGHT = 700;
    private final int MSG_SHOW_TEXT = MSG_HIDE_RIGHT + 1;
    private final int MSG_SHOW_IMAGE = MSG_HIDE_RIGHT + 2;
    /**
     * Set when a menu action leaves this screen, so onResume reloads the page once and then clears
     * the flag.
     */
    private boolean reloadOnResume = false;

    /**
     * Action-bar visibility changes go through this handler, which is bound to the thread that
     * builds the activity, so a menu reported from any thread updates the views there.
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_HIDE_RIGHT:
                    rightText.setVisibility(View.INVISIBLE);
                    rightImage.setVisibility(View.INVISIBLE);
                    break;
                // onMenuLoaded sends this only when the menu has exactly one entry, so get(0)
                // exists at that point. The text appears only for a "url" entry or the
                // ACT_WriteArticle action; otherwise the right-hand views keep their current
                // visibility.
                case MSG_SHOW_TEXT:
                    MenuInfo rightInfo = menuItems.get(0);
                    String type = rightInfo.type;
                    if (type.equals("url") || "ACT_WriteArticle".equals(rightInfo.action)) {
                        rightText.setText(rightInfo.title);
                        rightText.setVisibility(View.VISIBLE);
                        rightImage.setVisibility(View.INVISIBLE);
                    }
                    break;
                case MSG_SHOW_IMAGE:
                    rightText.setVisibility(View.INVISIBLE);
                    rightImage.setVisibility(View.VISIBLE);
                    break;
            }

            super.handleMessage(msg);
        }

    };

    /**
     * The appendUrl argument is stored under the "userAgent" extra, which onCreate passes to
     * WebViewConfigurer as the text to add to the user agent.
     */
    public static void startBrowser(Context context, String url, String appendUrl) {
        Intent intent = new Intent(context, ActivityWebBrowser.class);
        intent.putExtra("url", url);
        intent.putExtra("userAgent", appendUrl);
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        context.startActivity(intent);
    }

    public static void startPostBrowser(Context context, String url, String postMessage, String appendUrl) {
        Intent intent = new Intent(context, ActivityWebBrowser.class);
        intent.putExtra("url", url);
        intent.putExtra("userAgent", appendUrl);
        intent.putExtra("type", TYPE_POST);
        intent.putExtra("postdata", postMessage);
        // No-animation start, paired with overridePendingTransition(0, 0) in onBackPressed, so the
        // screen neither slides in nor slides out.
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle bundle) {
        // The layout is set before super.onCreate, so the base class's onCreate runs with the
        // content view already in place.
        setContentView(R.layout.activity_webview);
        super.onCreate(bundle);
        EventBus.getDefault().register(this);

        postProgressView = (TextView) findViewById(R.id.post_progress);

        rightText = (TextView) findViewById(R.id.actionbar_right_text);
        rightText.setVisibility(View.INVISIBLE);
        rightText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onRightActionClick();
            }
        });
        rightImage = (ImageView) findViewById(R.id.actionbar_right_image);
        rightImage.setVisibility(View.INVISIBLE);
        // The image button opens the full menu dialog, while the text button runs the single entry
        // directly through onRightActionClick.
        rightImage.setImageResource(R.drawable.mine_modify);
        rightImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showMenuDialog();
            }
        });
        backButton = (ImageView) findViewById(R.id.actionbar_back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        refreshView = (PullToRefreshWebView) findViewById(R.id.app_webview);

        webView = refreshView.getRefreshableView();

        refreshView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        refreshView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<WebView>() {
            @Override
            public void onRefresh(PullToRefreshBase<WebView> refreshView) {
                // The pull indicator is closed at once; the page's own progress then shows through
                // the progress bar driven by the WebChromeClient.
                ActivityWebBrowser.this.refreshView.onRefreshComplete();
                ActivityWebBrowser.this.webView.reload();
            }
        });

        pageTitleView = (TextView) findViewById(R.id.actionbar_title);
        progressBar = (ProgressBar) findViewById(R.id.wb_loading);

        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        Intent intent = getIntent();

        // The URL is passed through UrlUtil.format before use; the formatted form is also what the
        // "_self=1" check in the menu handlers later inspects.
        url = UrlUtil.format(intent.getStringExtra("url"));
        String append_to_user_agent = intent.getStringExtra("userAgent");

        // WebCommandHandler reports page commands back to this activity through JsCallback, and
        // the configurer reports menu, navigation and login events through WebViewListener.
        WebCommandHandler commandHandler = new WebCommandHandler(this);
        commandHandler.setCallback(this);
        WebViewConfigurer configurer = new WebViewConfigurer();
        configurer.setupWebView(webView, commandHandler, append_to_user_agent);
        configurer.setListener(this);

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // The bar is made visible on every progress tick and hidden once progress reaches
                // 100, so a reload makes it visible again.
                progressBar.setVisibility(View.VISIBLE);
                progressBar.setProgress(newProgress);
                if (newProgress == 100) {
                    progressBar.setVisibility(View.GONE);
                }
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                pageTitleView.setText(title);
                super.onReceivedTitle(view, title);
            }


        });
        // Cookies are synced before the first request, so that request already carries them.
        syncCookies(this, url);

        openType = intent.getIntExtra("type", 0);
        String poststring = intent.getStringExtra("postdata");

        // The POST path needs both a non-zero type and a non-empty body; if either is missing, the
        // URL is loaded with a GET.
        if (openType != 0 && !TextUtils.isEmpty(poststring)) {
            // The post string is turned into bytes by EncodingUtils using the charset name
            // "base64", and those bytes become the POST body.
            byte[] ms = EncodingUtils.getBytes(poststring, "base64");
            webView.postUrl(url, ms);
        } else {
            webView.loadUrl(url);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK && data != null) {
            switch (requestCode) {
                // Request code 1007 returns a PostToParam. A mediaType of 3 opens the picture
                // picker and any other value opens the feed post screen; in both cases the
                // parameter is then posted on the EventBus.
                case 1007: {
                    PostToParam postToParam = (PostToParam) data.getSerializableExtra("key_post_to");
                    if (postToParam.mediaType == 3) {
                        AllPicBrowserActivity.startPicker(this, postToParam);
                    } else {
                        FeedsPostActivity.startForPostTo(this, postToParam);
                    }
                    EventBus.getDefault().post(postToParam);
                }
                break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * EventBus delivers this on the main thread; only events whose message op is 11 are acted on,
     * and the message's own opAction runs against this activity.
     */
    public void onEventMainThread(CustomMessageEvent event) {
        if (event != null && event.customMessage != null) {
            if (event.customMessage.op == 11) {
                event.customMessage.opAction(this);
            }
        }
    }

    /**
     * Calls a public no-argument WebView method by name through reflection. A missing,
     * inaccessible or throwing method is only logged, so the lifecycle callbacks carry on either
     * way.
     */
    private void invokeWebViewMethod(String name) {
        if (webView == null) {
            return;
        }

        try {
            Method method = WebView.class.getMethod(name);
            method.invoke(webView);

        } catch (NoSuchMethodException e) {
            Log.i("No such method: " + name, e.toString());

        } catch (IllegalAccessException e) {
            Log.i("Illegal Access: " + name, e.toString());

        } catch (InvocationTargetException e) {
            Log.d("Invocation Target Exception: " + name, e.toString());
        }
    }

    @Override
    public void onBackPressed() {
        // finish() runs after super.onBackPressed, and the zero transition suppresses the exit
        // animation.
        super.onBackPressed();
        finish();
        overridePendingTransition(0, 0);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {

        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onResume() {
        super.onResume();
        webView.resumeTimers();
        // A page that opened another screen from its menu is reloaded on return, so it reflects
        // changes made there.
        if (reloadOnResume) {
            webView.reload();
        }
        reloadOnResume = false;
        this.invokeWebViewMethod("onResume");

    }

    @Override
    public void onPause() {
        super.onPause();
        webView.pauseTimers();
        this.invokeWebViewMethod("onPause");
    }

    @Override
    public long getVersion() {
        return 0;
    }

    @Override
    public void onCommand(String name, String params, String callback) {
    }


    /**
     * Syncs the WebView cookies for the given url.
     */
    public static void syncCookies(Context context, String url) {
        CookieSyncManager.createInstance(context);
        CookieManager manager = CookieManager.getInstance();
        manager.setAcceptCookie(true);
        CookieHttpStack.syncCookies(manager, url);
        CookieSyncManager.getInstance().sync();
    }


    @Override
    public void onLoginRequested() {
        // The login runs asynchronously while this activity finishes right away, so the result
        // callback below fires after finish().
        loginAndReturn();
        finish();
    }

    public void loginAndReturn() {
        showProgress(R.string.login_logining);
        UserService.loginWithCurrentAuthority(new ResponseListener() {
            @Override
            public void onResponse(Object resp, XltError error) {
                onLoginResult((RspLogin) resp, error);
            }

            public void onLoginResult(RspLogin resp, XltError error) {
                // On success the progress is dismissed and the WebView steps back one page. On
                // failure the error message is shown as a long toast.
                if (error == null) {
                    dismissProgress();
                    webView.goBack();
                } else {
                    Toast.makeText(getApplicationContext(), error.getMessage(), Toast.LENGTH_LONG).show();
                    dismissProgress();
                }
            }
        });
    }

    /**
     * The dialog lists every menu title in order, but a choice acts only when its type is "url".
     * The target is WebUrls.BASE_URL followed by the entry's action; an action "a/b" gives
     * BASE_URL + "a/b".
     */
    private void showMenuDialog() {
        if (menuItems.size() > 0) {
            String[] items = new String[menuItems.size()];
            for (int i = 0; i < menuItems.size(); i++) {
                items[i] = menuItems.get(i).title;
            }
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("菜单选择").setNegativeButton("取消", null).setItems(items, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int position) {
                    if (menuItems.get(position).type.equals("url")) {
                        String murl = WebUrls.BASE_URL + menuItems.get(position).action;
                        syncCookies(ActivityWebBrowser.this, murl);
                        rightText.setVisibility(View.INVISIBLE);
                        rightImage.setVisibility(View.INVISIBLE);
                        // A current URL containing "_self=1" loads the target in this same
                        // WebView; otherwise a new browser screen opens and this page reloads on
                        // return.
                        if (url.indexOf("_self=1") >= 0) {
                            webView.loadUrl(murl);
                        } else {
                            reloadOnResume = true;
                            ActivityWebBrowser.startBrowser(ActivityWebBrowser.this, murl, "");
                        }
                    }
                }
            });
            AlertDialog dialog = builder.create();
            dialog.show();
        }
    }

    /**
     * Called only from the text button, which is shown for a single-entry menu, so index 0 exists.
     * A "url" entry navigates the same way as the dialog; ACT_WriteArticle opens the announcement
     * editor with the entry's para and flags a reload for when the user returns.
     */
    private void onRightActionClick() {
        MenuInfo rightInfo = menuItems.get(0);
        String type = rightInfo.type;
        if (type.equals("url")) {
            String murl = WebUrls.BASE_URL + rightInfo.action;
            syncCookies(this, murl);
            rightText.setVisibility(View.INVISIBLE);
            rightImage.setVisibility(View.INVISIBLE);
            if (url.indexOf("_self=1") >= 0) {
                webView.loadUrl(murl);
            } else {
                reloadOnResume = true;
                ActivityWebBrowser.startBrowser(ActivityWebBrowser.this, murl, "");
            }
        } else if ("ACT_WriteArticle".equals(rightInfo.action)) {
            reloadOnResume = true;
            AnnouncementPostActivity.start(this, rightInfo.para);
        }
    }

    @Override
    public void onSelfNavigate() {
        // In-page navigation hides both right-hand actions until the next onMenuLoaded call sets
        // them again.
        handler.sendEmptyMessage(MSG_HIDE_RIGHT);
    }

    @Override
    public void onUrlClicked(String url) {
        startBrowser(ActivityWebBrowser.this, url, "");
    }

    @Override
    public void onMenuLoaded(ArrayList<MenuInfo> arr) {
        if (arr == null) {
            if (menuItems.size() != 0)
                menuItems.clear();
            handler.sendEmptyMessage(MSG_HIDE_RIGHT);
            return;
        }
        menuItems = arr;
        if (1 == menuItems.size()) {
            handler.sendEmptyMessage(MSG_SHOW_TEXT);
        } else if (menuItems.size() > 1) {
            handler.sendEmptyMessage(MSG_SHOW_IMAGE);
        } else {
            handler.sendEmptyMessage(MSG_HIDE_RIGHT);
        }
    }
}
