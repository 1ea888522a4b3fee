/*
 * Shows one leave request as a web page in a pull-to-refresh WebView and lets the requester delete
 * it through the announcement API. The launching intent supplies the URL, user agent, read flag,
 * origin and leave id. onCreate reads them once into fields, and every further launch of this
 * screen copies the last three forward. Web callbacks report title, progress, navigation, login
 * needs and a right-hand menu, and menu changes are posted to the handler, which switches the
 * title-bar text or icon. needsReload makes the page reload once when the user returns from a
 * screen this one started.
 */
package com.bellarix.UI.ui.office;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.seldevan.base.WebUrls;
import com.seldevan.base.server.UserService;
import com.seldevan.base.server.XltError;
import com.seldevan.base.server.CookieHttpStack;
import com.seldevan.base.server.ResponseListener;
import com.seldevan.base.server.bean.user.MenuInfo;
import com.seldevan.base.server.bean.user.RspLogin;
import com.seldevan.base.ui.BaseFragmentActivity;
import com.seldevan.base.ui.JsBridge;
import com.seldevan.base.ui.WebViewConfigurer;
import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshWebView;
import com.bellarix.UI.event.CustomMessageEvent;
import com.bellarix.UI.server.AnnouncementApi;
import com.bellarix.UI.server.bean.office.RequestforLeaveDeleteInfo;
import com.bellarix.UI.ui.WebCommandHandler;
import com.bellarix.UI.R;

import de.greenrobot.event.EventBus;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;

public class ShowRequestforLeaveActivity  extends BaseFragmentActivity  implements
        JsBridge.JsCallback, WebViewConfigurer.WebViewListener {

    private TextView postProgressView;
    private PullToRefreshWebView refreshWebView;
    private WebView webView;
    private TextView pageTitleView; // 标题
    private TextView menuTitleView; // 标题栏右边文字菜单项
    private ImageView menuIconView; // 标题栏右边图片菜单项
    private LinearLayout deleteLayout; //删除部分布局文件
    private Button deleteButton; //删除按钮
    private ProgressBar loadingBar; // 加载进度条

    private ArrayList<MenuInfo> menuItems = new ArrayList<MenuInfo>(); // 标题栏右边菜单项
    private MenuInfo currentMenu = new MenuInfo();

    /**
     * Message codes understood only by the handler below; onMenuLoaded and onSelfNavigate send
     * them.
     */
    private final int MSG_HIDE_MENU = 700;
    private final int MSG_SHOW_TITLE = 701;
    private final int MSG_SHOW_ICON = 702;

    private ImageView placeholderView;

    private String url; //请假url
    /**
     * Read flag from the intent; a value of 1 hides the delete bar for non-teacher viewers.
     */
    private long hasRead;
    private String from;
    /**
     * Id sent in the delete request; it defaults to 0 when the "jid" extra is absent.
     */
    private long leaveId;

    /**
     * Request code used by launch for every startActivityForResult call, including when this
     * screen opens another copy of itself.
     */
    private final static int requestCode = 100;

    /**
     * The Handler is created with no explicit Looper, so it binds to the thread that builds the
     * activity. Menu view changes posted from web callbacks therefore run there.
     */
    public Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_HIDE_MENU:
                    menuTitleView.setVisibility(View.INVISIBLE);
                    menuIconView.setVisibility(View.INVISIBLE);
                    break;

                case MSG_SHOW_TITLE:
                    // Only sent when the list holds exactly one item, so index 0 exists. If the
                    // item is neither a url item nor ACT_WriteArticle, the title-bar views are
                    // left as they were.
                    MenuInfo menuInfo = menuItems.get(0);
                    if (menuInfo.type.equals("url") || "ACT_WriteArticle".equals(menuInfo.action))
                    {
                        menuTitleView.setText(menuInfo.title);
                        menuTitleView.setVisibility(View.VISIBLE);
                        menuIconView.setVisibility(View.INVISIBLE);
                    }

                    break;

                case MSG_SHOW_ICON:
                    menuTitleView.setVisibility(View.INVISIBLE);
                    menuIconView.setVisibility(View.VISIBLE);
                    break;

                default:
                    break;
            }
            super.handleMessage(msg);
        }

    };

    /**
     * Set just before another screen is started from here; onResume reloads the page once and
     * clears it.
     */
    private boolean needsReload = false;

    /**
     * The extra keys must match those read in onCreate; "jid" carries the leave id. The new screen
     * opens without a transition animation and reports back under requestCode.
     */
    public static void launch(Activity activity, String url, String userAgent,
                              long hasRead, String from, long jid) {
        Intent intent = new Intent(activity, ShowRequestforLeaveActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("userAgent", userAgent);
        intent.putExtra("hasread", hasRead);
        intent.putExtra("from", from);
        intent.putExtra("jid", jid);
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    public long getVersion() {
        return 0;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_show_request_for_leave);
        super.onCreate(savedInstanceState);
        // Registration lets onEventMainThread receive events; it is paired with the unregister in
        // onDestroy.
        EventBus.getDefault().register(this);
        postProgressView = (TextView) findViewById(R.id.post_progress);
        refreshWebView = (PullToRefreshWebView) findViewById(R.id.app_webview);
        webView = refreshWebView.getRefreshableView();
        // Only a pull down from the top of the page triggers a refresh.
        refreshWebView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        refreshWebView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<WebView>() {
            @Override
            public void onRefresh(PullToRefreshBase<WebView> refreshView) {
                // The pull indicator is released at once, and the loading bar then tracks the
                // reload's progress.
                refreshWebView.onRefreshComplete();
                webView.reload();
            }
        });

        pageTitleView = (TextView) findViewById(R.id.actionbar_title);
        menuTitleView = (TextView) findViewById(R.id.actionbar_right_text);
        menuIconView = (ImageView) findViewById(R.id.actionbar_right_image);
        loadingBar = (ProgressBar) findViewById(R.id.wb_loading);
        deleteLayout = (LinearLayout)findViewById(R.id.ll_request_for_leave_delete);
        // Hidden until the intent extras are read further down, which decide whether it appears.
        deleteLayout.setVisibility(View.GONE);
        deleteButton = (Button)findViewById(R.id.bt_request_for_leave_delete);
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Deletes the request identified by leaveId. Whether the call succeeds or fails,
                // the user sees a toast, and the screen then closes with RESULT_OK so the caller
                // can refresh.
                showProgress(R.string.request_for_leave_updateing);
                AnnouncementApi.deleteRequestForLeave(new RequestforLeaveDeleteInfo(leaveId), new ResponseListener<JsonObject>() {
                    @Override
                    public void onResponse(JsonObject response, XltError error) {
                        dismissProgress();
                        if (null == error) {
                            Toast.makeText(getApplicationContext(),
                                    getResources().getText(R.string.request_for_leave_deleted),
                                    Toast.LENGTH_LONG).show();
                        } else {
                            Toast.makeText(getApplicationContext(),
                                    error.getMessage(), Toast.LENGTH_LONG).show();
                        }
                        Intent data = new Intent();
                        setResult(RESULT_OK, data);
                        finish();
                    }
                });
            }
        });
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        Intent intent = getIntent();
        url = intent.getStringExtra("url");
        String userAgent = intent.getStringExtra("userAgent");
        // Missing long extras fall back to 0, so an intent without "hasread" is treated as unread.
        hasRead = intent.getLongExtra("hasread", 0);
        from = intent.getStringExtra("from");
        leaveId = intent.getLongExtra("jid", 0);
        // Teachers never get the delete bar; everyone else gets it only while hasRead is not 1.
        // For example, from "student" with hasRead 0 shows the bar, and hasRead 1 hides it.
        if("teacher".equals(from)){
            deleteLayout.setVisibility(View.GONE);
        }else{
            deleteLayout.setVisibility(hasRead == 1 ? View.GONE : View.VISIBLE);
        }

        // This activity receives both the JavaScript bridge callbacks (onCommand) and the
        // WebViewListener callbacks (menu, navigation, login) wired up here.
        WebCommandHandler commandHandler = new WebCommandHandler(this);
        commandHandler.setCallback(this);
        WebViewConfigurer webViewConfigurer = new WebViewConfigurer();
        webViewConfigurer.setupWebView(webView, commandHandler, userAgent);
        webViewConfigurer.setListener(this);
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // The bar is shown on every progress update and hidden only when progress reaches
                // 100.
                loadingBar.setVisibility(View.VISIBLE);
                loadingBar.setProgress(newProgress);
                if (newProgress == 100) {
                    loadingBar.setVisibility(View.GONE);
                }
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                // The loaded page's own title becomes the action-bar title.
                pageTitleView.setText(title);
                super.onReceivedTitle(view, title);
            }
        });
        // Cookies are synced before loadUrl so that the first request already carries the session.
        setCookie(this, url);
        webView.loadUrl(url);
    }
    /**
     * Sends the same delete request and handles the result the same way as the delete button's
     * listener.
     */
    public void deleteLeaveRequest(){
        showProgress(R.string.request_for_leave_updateing);
        AnnouncementApi.deleteRequestForLeave(new RequestforLeaveDeleteInfo(leaveId), new ResponseListener<JsonObject>() {
            @Override
            public void onResponse(JsonObject response, XltError error) {
                dismissProgress();
                if(null == error){
                    Toast.makeText(getApplicationContext(),
                            getResources().getText(R.string.request_for_leave_deleted),
                            Toast.LENGTH_LONG).show();
                }else{
                    Toast.makeText(getApplicationContext(),
                            error.getMessage(), Toast.LENGTH_LONG).show();
                }
                Intent data = new Intent();
                setResult(RESULT_OK, data);
                finish();
            }
        });
    }
    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * EventBus calls methods named onEventMainThread on the main thread. A null event or message
     * is ignored, and only op 11 is acted on.
     */
    public void onEventMainThread(CustomMessageEvent event) {
        if (event == null || event.customMessage == null) {
            return;
        }
        if (event.customMessage.op == 11) {
            event.customMessage.opAction(this);
        }
    }

    /**
     * Looks up a public no-argument WebView method by name and calls it. Lookup or invocation
     * failures are only logged, so a missing method is skipped silently.
     */
    private void invokeWebViewMethod(String name) {
        if (webView == null) {
            return;
        }

        try {
            WebView.class.getMethod(name).invoke(webView);
        } catch (NoSuchMethodException e) {
            Log.i("No such method: " + name, e.toString());
        } catch (IllegalAccessException e) {
            Log.i("Illegal Access: " + name, e.toString());
        } catch (InvocationTargetException e) {
            Log.d("Invocation Target Exception: " + name, e.toString());
        }
    }

    @Override
    protected void onBackClick() {
        Intent data = new Intent();
        setResult(RESULT_OK, data);
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first key-down of a back press sets the result; super.onKeyDown still performs
        // the default back handling.
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getRepeatCount() == 0) {
            Intent data = new Intent();
            setResult(RESULT_OK, data);
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onResume() {
        super.onResume();
        // WebView timers are process-wide, so the pauseTimers in onPause must be undone here or
        // every WebView stays paused.
        webView.resumeTimers();
        
        // Reloads once after returning from a screen launched by a menu item, a link or the post
        // screen, so changes made there show up.
        if(needsReload){
            webView.reload();
        }
        needsReload = false;
        // Calls WebView.onResume through reflection; onPause does the same for WebView.onPause.
        invokeWebViewMethod("onResume");
    }

    @Override
    public void onPause() {
        super.onPause();
        webView.pauseTimers();
        invokeWebViewMethod("onPause");
    }

    /**
     * Turns on cookie acceptance, copies the HTTP stack's cookies for the given url into the
     * WebView cookie store, then flushes them with CookieSyncManager. createInstance must run
     * before getInstance.
     */
    public static void setCookie(Context context, String url) {
        CookieSyncManager.createInstance(context);
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        CookieHttpStack.syncCookies(cookieManager, url);
        CookieSyncManager.getInstance().sync();
    }

    /**
     * Logs in again with the stored authority. On success the WebView steps back in its history;
     * on failure the error is shown in a toast. The progress dialog is dismissed in both cases.
     */
    public void reloginAndRetry() {
        showProgress(R.string.login_logining);
        UserService.loginWithCurrentAuthority(new ResponseListener<RspLogin>() {
            @Override
            public void onResponse(RspLogin response, XltError error) {
                if (error == null) {
                    dismissProgress();
                    webView.goBack();
                } else {
                    Toast.makeText(getApplicationContext(),
                            error.getMessage(), Toast.LENGTH_LONG).show();
                    dismissProgress();
                }
            }
        });
    }

    @Override
    public void onCommand(String cmd, String data1, String data2) {
    }

    /**
     * Lists all menu titles in a dialog. Choosing a url item builds BASE_URL plus the item's
     * action. If the current page URL contains "_self=1", the target loads in place; otherwise a
     * new copy of this screen opens and this one reloads on return. Other item types do nothing.
     */
    private void showMenuDialog() {
        if (menuItems.size() > 0) {
            String[] items = new String[menuItems.size()];
            for (int i = 0; i < menuItems.size(); i++) {
                items[i] = menuItems.get(i).title;
            }

            AlertDialog.Builder dialog = new AlertDialog.Builder(this);
            dialog.setTitle("菜单选择");
            dialog.setNegativeButton("取消", null);
            dialog.setItems(items, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface paramDialogInterface,
                                    int paramInt) {
                    if (menuItems.get(paramInt).type.equals("url")) {
                        String url = WebUrls.BASE_URL
                                + menuItems.get(paramInt).action;
                        setCookie(ShowRequestforLeaveActivity.this, url);
                        menuTitleView.setVisibility(View.INVISIBLE);
                        menuIconView.setVisibility(View.INVISIBLE);

                        if (ShowRequestforLeaveActivity.this.url.indexOf("_self=1") >= 0) {
                            webView.loadUrl(url);
                        } else {
                            needsReload = true;
                            ShowRequestforLeaveActivity
                                    .launch(ShowRequestforLeaveActivity.this, url, "",
                                    hasRead, from, leaveId);
                        }

                    }
                }
            });
            dialog.create().show();
        }
    }

    /**
     * Applies the same url handling as the dialog, but to the first item only, so menuItems must
     * not be empty. An ACT_WriteArticle item instead opens the post screen with the item's para
     * and marks this page for reload.
     */
    private void handleFirstMenu() {
        MenuInfo menuInfo = menuItems.get(0);
        if (menuInfo.type.equals("url")) {
            String url = WebUrls.BASE_URL + menuInfo.action;
            setCookie(ShowRequestforLeaveActivity.this, url);
            menuTitleView.setVisibility(View.INVISIBLE);
            menuIconView.setVisibility(View.INVISIBLE);

            if (this.url.indexOf("_self=1") >= 0) {
                webView.loadUrl(url);
            } else {
                needsReload = true;
                ShowRequestforLeaveActivity.launch(this, url, "", this.hasRead, this.from, this.leaveId);
            }

        } else if ("ACT_WriteArticle".equals(menuInfo.action)) {
            needsReload = true;
            AnnouncementPostActivity.start(this, menuInfo.para);
        }
    }

    @Override
    public void onLoginRequested() {
        reloginAndRetry();
        Intent data = new Intent();
        setResult(RESULT_OK, data);
        finish();
    }

    @Override
    public void onSelfNavigate() {
        handler.sendEmptyMessage(MSG_HIDE_MENU);
    }

    @Override
    public void onUrlClicked(String url) {
        needsReload = true;
        ShowRequestforLeaveActivity.launch(this, url, "", this.hasRead, this.from, this.leaveId);
    }

    @Override
    public void onMenuLoaded(ArrayList<MenuInfo> menuItems) {
        if(menuItems==null) {
            if(this.menuItems.size()!=0) {
                this.menuItems.clear();
            }
            handler.sendEmptyMessage(MSG_HIDE_MENU);
        } else {
            this.menuItems = menuItems;
            if (1 == this.menuItems.size()) {
                handler.sendEmptyMessage(MSG_SHOW_TITLE);
            } else if (this.menuItems.size() > 1) {
                handler.sendEmptyMessage(MSG_SHOW_ICON);
            } else {
                handler.sendEmptyMessage(MSG_HIDE_MENU);
            }
        }
    }
}
