/*
 * Shows a web page in a pull-to-refresh WebView that loads the URL from its launch intent after
 * copying the app's HTTP cookies into the WebView cookie store. Each link the page opens is
 * routed: a URL with the login marker starts a re-login and closes the screen, URLs containing
 * "_self=1" or outside the app's web base URL load in place, and other app URLs open a new
 * instance of this screen. After each page finishes, injected JavaScript passes the page's HTML to
 * MenuJsInterface, which reads a JSON list from the element with id "rightmenu" into menuItems and
 * posts a message to handler. The handler shows a text button for one item, an image button for
 * several, or hides both. Tapping a button opens a menu item's URL in place or in a new instance,
 * and reloadOnResume makes this page reload once when the user comes back.
 */
package com.seldevan.base.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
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
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.seldevan.base.R;
import com.seldevan.base.WebUrls;
import com.seldevan.base.server.bean.user.MenuInfo;
import com.seldevan.base.server.bean.user.RspLogin;
import com.seldevan.base.server.UserService;
import com.seldevan.base.server.VolleyRequests;
import com.seldevan.base.server.XltError;
import com.seldevan.base.server.CookieHttpStack;
import com.seldevan.base.server.ResponseListener;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshWebView;

import de.greenrobot.event.EventBus;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

public class ActivityWebBrowser extends BaseFragmentActivity {

    private PullToRefreshWebView refreshWebView;
    private WebView webView;
    private TextView titleView2,postProgressView;
    private ProgressBar loadingBar;
    private ImageView backButton,rightImageView2;
    /**
     * URL this screen was launched with; the menu click handlers test it, not the page now shown,
     * for "_self=1" to choose between loading in place and launching a new instance.
     */
    private String url;
    private TextView rightTextView2;
    /**
     * Menu entries from the current page's rightmenu element, written by MenuJsInterface and read
     * on the UI thread by handler, openMenuItem and showMenuDialog.
     */
    private ArrayList<MenuInfo> menuItems = new ArrayList<MenuInfo>();
    private MenuInfo menuInfo = new MenuInfo();

    /**
     * Message codes for handler: hide both right-hand buttons, show the one-item text button, or
     * show the several-item image button.
     */
    private final int MSG_HIDE_RIGHT = 700;
    private final int MSG_SHOW_TEXT = 701;
    private final int MSG_SHOW_IMAGE = 702;

    /**
     * Set just before launching a child instance so the next onResume reloads this page once;
     * onResume clears it.
     */
    private boolean reloadOnResume = false;

    /**
     * Opens a new instance of this screen without animation; a null or empty custom_ua keeps the
     * WebView's default user agent, because onCreate applies only a non-empty one.
     */
    public static void launch(Context context, String url,String custom_ua) {
        Intent intent = new Intent(context, ActivityWebBrowser.class);
        intent.putExtra("url", url);
        intent.putExtra("userAgent",custom_ua);
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_webview);
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);

        postProgressView = (TextView) findViewById(R.id.post_progress);
        rightTextView2 = (TextView) findViewById(R.id.actionbar_right_text);
        // Both right-hand buttons stay hidden until a page's menu has been parsed.
        rightTextView2.setVisibility(View.INVISIBLE);
        rightTextView2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The text button is shown only for a one-item menu, so it acts on that item
                // directly.
                openMenuItem();
            }
        });
        rightImageView2 = (ImageView) findViewById(R.id.actionbar_right_image);
        rightImageView2.setVisibility(View.INVISIBLE);
        rightImageView2.setImageResource(R.drawable.mine_modify);
        rightImageView2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The image button is shown for two or more items and offers them as a list
                // dialog.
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

        refreshWebView = (PullToRefreshWebView) findViewById(R.id.app_webview);
        webView = refreshWebView.getRefreshableView();
        refreshWebView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        refreshWebView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<WebView>() {
            @Override
            public void onRefresh(PullToRefreshBase<WebView> refreshView) {
                refreshWebView.onRefreshComplete();
                webView.reload();
            }
        });

        titleView2 = (TextView) findViewById(R.id.actionbar_title);

        loadingBar = (ProgressBar) findViewById(R.id.wb_loading);
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        Intent intent = getIntent();
        url = intent.getStringExtra("url");
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        // With caching off, each load, including pull-to-refresh and the reload on resume, goes to
        // the network.
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        settings.setPluginState(WebSettings.PluginState.ON);
        settings.setBuiltInZoomControls(true);
        settings.setSupportZoom(true);
        settings.setDomStorageEnabled(true);
        // Exposes MenuJsInterface to page scripts as window.client, which onPageFinished calls.
        webView.addJavascriptInterface(new MenuJsInterface(), "client");
        String customUserAgent = intent.getStringExtra("userAgent");
        if (!TextUtils.isEmpty(customUserAgent)) {
            settings.setUserAgentString(customUserAgent);
        }

        webView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Any URL containing the login marker starts the re-login and closes this screen
                // instead of loading.
                if (url.indexOf("yk://localhost/ACT_LOGIN") >= 0) {
                    getProgressDialog();
                    finish();
                } else {
                    // Tested before the base-URL check, so an app URL carrying "_self=1" loads
                    // here rather than in a new screen; the buttons are hidden until the next
                    // page's menu is parsed.
                    if (url.indexOf("_self=1") >= 0) {
                        handler.sendEmptyMessage(MSG_HIDE_RIGHT);
                        view.loadUrl(url);
                    } else if (url.startsWith(WebUrls.WEB_BASE_URL)) {
                        // Other app URLs open in a new instance, and this page reloads once when
                        // the user returns.
                        reloadOnResume = true;
                        launch(ActivityWebBrowser.this, url, "");
                    } else {
                        handler.sendEmptyMessage(MSG_HIDE_RIGHT);
                        view.loadUrl(url);
                    }
                }
                return true;
            }
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // Shows the error code and description joined by a slash, so a code of -2 appears
                // as "-2/" followed by the description.
                Toast.makeText(ActivityWebBrowser.this, errorCode + "/" + description, Toast.LENGTH_LONG).show();
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // Any exception here, such as one from a null title, is swallowed so
                // super.onPageFinished still runs.
                try {
                    // A title containing the fixed not-found text is replaced by a local notice
                    // asking the user to go back and check the network; any other page has its
                    // html element's inner HTML, wrapped in a head tag, handed to client.show to
                    // build the menu.
                    if (view.getTitle().toString().indexOf("找不到网页") >= 0) {
                        String content = "<html xmlns=\"http://www.w3.org/1999/xhtml\">\r\n" + "<head>\r\n"
                                + "<meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\" />\r\n"
                                + "<title>温馨提示</title>\r\n" + "</head>\r\n" + "<body>\r\n"
                                + "<div align=\"center\">无法连接到服务器，<br/>请返回并检查您的网络！\r\n" + "</div>\r\n" + "</body>\r\n"
                                + "</html>";
                        // A null encoding makes loadData treat the string as plain text rather
                        // than base64.
                        view.loadData(content, "text/html; charset=UTF-8", null);
                    } else {
                        // 把页面内容交给 client.show 解析右上角菜单
                        view.loadUrl("javascript:window.client.show('<head>'+document.getElementsByTagName('html')[0].innerHTML+'</head>');");
                    }
                } catch (Exception e) {
                }
                super.onPageFinished(view, url);
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            // The bar is made visible on every update and hidden at 100, so each new load or
            // reload shows it again.
            public void onProgressChanged(WebView view, int progress) {
                loadingBar.setVisibility(View.VISIBLE);
                loadingBar.setProgress(progress);
                if (progress == 100) {
                    loadingBar.setVisibility(View.GONE);
                }
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                titleView2.setText(title);
                super.onReceivedTitle(view, title);
            }
        });

        // Cookies are copied before the first load so that request already carries them.
        syncCookies(this, url);
        webView.loadUrl(url);

    }


    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
    /**
     * Reads the stream to its end in 1024-byte chunks and decodes the bytes with the platform
     * default charset; on an IOException it returns what was read so far, and both streams are
     * closed only when the end is reached.
     */
    private String readStream(InputStream is) {
        ByteArrayOutputStream bo = new ByteArrayOutputStream();
        int i = 0;

        try {
            byte[] buffer = new byte[1024];

            while (true) {
                i = is.read(buffer);
                if (i == -1) {
                    bo.close();
                    is.close();
                    break;
                }
                bo.write(buffer, 0, i);
            }
        } catch (IOException e) {
        }

        return bo.toString();
    }

    /**
     * Its show method is called by page JavaScript on a WebView background thread, so it changes
     * no views itself and posts to handler instead.
     */
    public class MenuJsInterface {
        @JavascriptInterface
        public void show(String html) {
            Gson gson = VolleyRequests.gson;
            try {
                Document doc = Jsoup.parse(html);
                // The element's value must hold a JSON array of MenuInfo objects; a parse error is
                // caught below and leaves the previous menuItems in place.
                Element rightmenu = doc.getElementById("rightmenu");
                if (rightmenu != null) {
                    menuItems = gson.fromJson(rightmenu.val(), new TypeToken<List<MenuInfo>>() {
                    }.getType());
                    for (int i = 0; i < menuItems.size(); i++) {
                        MenuInfo item = menuItems.get(i);
                    }
                    // Example: one item shows the text button, three items show the image button,
                    // and an empty array hides both.
                    if (1 == menuItems.size()) {
                        handler.sendEmptyMessage(MSG_SHOW_TEXT);
                    } else if (menuItems.size() > 1) {
                        handler.sendEmptyMessage(MSG_SHOW_IMAGE);
                    } else {
                        handler.sendEmptyMessage(MSG_HIDE_RIGHT);
                    }
                } else {
                    // A page without a rightmenu element drops the previous page's menu and hides
                    // both buttons.
                    if (menuItems.size() != 0) menuItems.clear();
                    handler.sendEmptyMessage(MSG_HIDE_RIGHT);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Built while the activity is constructed on the main thread, so it runs on the main looper
     * and may touch views.
     */
    public Handler handler =new Handler(){
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_HIDE_RIGHT:
                    rightTextView2.setVisibility(View.INVISIBLE);
                    rightImageView2.setVisibility(View.INVISIBLE);
                    break;
                case MSG_SHOW_IMAGE:
                    rightTextView2.setVisibility(View.INVISIBLE);
                    rightImageView2.setVisibility(View.VISIBLE);
                    break;
                case MSG_SHOW_TEXT:
                    // A single item shows the text button only for a "url" type or the
                    // write-article action; any other item leaves both buttons as they were.
                    MenuInfo menuInfo = menuItems.get(0);
                    if (menuInfo.type.equals("url") || "ACT_WriteArticle".equals(menuInfo.action)) {
                        rightTextView2.setText(menuInfo.title);
                        rightTextView2.setVisibility(View.VISIBLE);
                        rightImageView2.setVisibility(View.INVISIBLE);
                    }
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };
    /**
     * Calls a public no-argument WebView method by name through reflection; lookup and invocation
     * failures are only logged, with the method name in the log tag.
     */
    private void invokeWebViewMethod(String methodName) {
        if (webView != null) {
            try {
                WebView.class.getMethod(methodName).invoke(webView);
            } catch (NoSuchMethodException e) {
                Log.i("No such method: " + methodName, e.toString());
            } catch (IllegalAccessException e) {
                Log.i("Illegal Access: " + methodName, e.toString());
            } catch (InvocationTargetException e) {
                Log.d("Invocation Target Exception: " + methodName, e.toString());
            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
        // Zero transitions close the screen without animation, matching the no-animation flag used
        // by launch.
        overridePendingTransition(0, 0);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            event.getRepeatCount();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onResume() {
        super.onResume();
        // pauseTimers and resumeTimers act on all WebViews in the process, so they are paired
        // across onPause and onResume.
        webView.resumeTimers();
        // Reloads once after returning from a child instance opened by a link or menu item.
        if (reloadOnResume) {
            webView.reload();
        }
        reloadOnResume = false;
        // Calls WebView.onResume through reflection; failures are only logged.
        invokeWebViewMethod("onResume");
    }

    @Override
    public void onPause() {
        super.onPause();
        webView.pauseTimers();
        invokeWebViewMethod("onPause");
    }
    /**
     * Copies CookieHttpStack's cookies for url into the WebView CookieManager and flushes them;
     * createInstance has to run before CookieSyncManager.getInstance.
     */
    public static void syncCookies(Context context, String url) {
        CookieSyncManager.createInstance(context);
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        CookieHttpStack.syncCookies(cookieManager, url);
        CookieSyncManager.getInstance().sync();
    }

    //去登陆
    public void getProgressDialog() {
        // Shows a progress dialog and logs in again through UserService.loginWithCurrentAuthority;
        // on success the WebView goes back one page, on failure the error message is shown as a
        // toast, and the dialog is dismissed either way.
        showProgress(R.string.login_logining);
        UserService.loginWithCurrentAuthority(new ResponseListener<RspLogin>() {
            @Override
            public void onResponse(RspLogin result, XltError error) {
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

    private void showMenuDialog() {//弹出菜单dialog
        // Does nothing without menu items. Only items of type "url" act on click; choosing any
        // other item just closes the dialog.
        if (menuItems.size() > 0) {
            String[] menuTitles = new String[menuItems.size()];
            for (int i = 0; i < menuItems.size(); i++) {
                menuTitles[i] = menuItems.get(i).title;
            }
            AlertDialog.Builder menuDialog = new AlertDialog.Builder(this);
            menuDialog.setTitle("菜单选择");
            menuDialog.setNegativeButton("取消", null);
            menuDialog.setItems(menuTitles, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (menuItems.get(which).type.equals("url")) {
                        // The action is appended directly, so an action "a/b.html" gives
                        // WEB_BASE_URL followed by a/b.html with no separator added.
                        String url = WebUrls.WEB_BASE_URL + menuItems.get(which).action;
                        syncCookies(ActivityWebBrowser.this, url);
                        rightTextView2.setVisibility(View.INVISIBLE);
                        rightImageView2.setVisibility(View.INVISIBLE);
                        // Tests the launch URL, not the page now shown: with "_self=1" the item
                        // loads here, otherwise it opens in a new instance and this page reloads
                        // on return.
                        if (ActivityWebBrowser.this.url.indexOf("_self=1") >= 0) {
                            webView.loadUrl(url);
                        } else {
                            reloadOnResume = true;
                            launch(ActivityWebBrowser.this, url, "");
                        }
                    }
                }
            });
            menuDialog.create().show();
        }
    }

    private void openMenuItem() {
        // Reads the first item without a size check; the text button that calls this is only shown
        // for a one-item menu.
        MenuInfo menuItem = menuItems.get(0);
        if (menuItem.type.equals("url")) {
            String url = WebUrls.WEB_BASE_URL + menuItem.action;
            syncCookies(this, url);
            rightTextView2.setVisibility(View.INVISIBLE);
            rightImageView2.setVisibility(View.INVISIBLE);
            if (this.url.indexOf("_self=1") >= 0) {
                webView.loadUrl(url);
            } else {
                reloadOnResume = true;
                launch(this, url, "");
            }
        } else if ("ACT_WriteArticle".equals(menuItem.action)) {
            reloadOnResume = true;
        }
    }
}
