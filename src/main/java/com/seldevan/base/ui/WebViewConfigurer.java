/*
 * Applies a fixed set of WebView settings and installs a client that routes link clicks, reports
 * load errors and post-processes finished pages. The JavaScript interface object is registered
 * under the name "client" at setup. It is then re-added or removed by exposeInterface on each page
 * start and self-navigation, depending on whether the URL begins with WebUrls.BASE_URL. Link
 * decisions go to the listener, which is read only when each event fires, so it can be set before
 * or after setupWebView.
 */
package com.seldevan.base.ui;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.seldevan.base.WebUrls;
import com.seldevan.base.XltbgApplication;

/**
 * 配置 WebView
 */
public class WebViewConfigurer {

    /**
     * Callbacks raised from shouldOverrideUrlLoading; each one is skipped while no listener is
     * set.
     */
    public interface WebViewListener {
        void onLoginRequested();

        void onSelfNavigate();

        void onUrlClicked(String url);
    }

    public WebViewListener listener = null;

    /**
     * Both shorter overloads pass null for the omitted arguments, so no interface is registered
     * and the default user agent is kept.
     */
    public void setupWebView(WebView webView) {

        setupWebView(webView, null, null);
    }

    public void setupWebView(WebView webView, Object javaScriptInterface) {

        setupWebView(webView, javaScriptInterface, null);
    }

    /**
     * 配置 WebView
     *
     * @param webView
     */
    @SuppressLint("SetJavaScriptEnabled")
    public void setupWebView(WebView webView, Object javaScriptInterface, String userAgentString) {

        // A null WebView is ignored and nothing is configured.
        if (null != webView) {
            WebSettings settings = webView.getSettings();
            settings.setJavaScriptEnabled(true);
            settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
            settings.setPluginState(WebSettings.PluginState.ON);
            settings.setBuiltInZoomControls(true);   //设置显示缩放按钮
            settings.setSupportZoom(true);
            settings.setDomStorageEnabled(true);

            // 注册 JavaScript接口
            if (null != javaScriptInterface) {
                webView.addJavascriptInterface(javaScriptInterface, "client");
            }

            // Both null and empty strings leave the WebView's default user agent unchanged.
            if (!TextUtils.isEmpty(userAgentString)) {
                settings.setUserAgentString(userAgentString);
            }

            webView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);

            webView.setWebViewClient(new WebViewClient() {

                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {

                    // Every path returns true, so the WebView never follows a link by itself. Only
                    // URLs containing "_self=1" are loaded here; others are handed to the
                    // listener, and with no listener they go nowhere.
                    if (url.indexOf("yk://localhost/ACT_LOGIN") >= 0) {

                        if (null != listener) {
                            listener.onLoginRequested();
                        }

                    } else if (url.indexOf("_self=1") >= 0) {
                        if (null != listener) {
                            listener.onSelfNavigate();
                        }

                        // The interface is matched to the target URL before loading, so a page
                        // outside BASE_URL starts without "client".
                        exposeInterface(view, javaScriptInterface, url);
                        view.loadUrl(url);
                    } else if(null != listener) {
                        listener.onUrlClicked(url);
                    }

                    return true;
                }


                @Override
                public void onReceivedError(WebView view, int errorCode,
                                            String description, String failingUrl) {
                    // Shows the error as code/description, using the application context rather
                    // than the view's.
                    Toast.makeText(XltbgApplication.getContext(), errorCode + "/" + description, Toast.LENGTH_LONG).show();
                }

                @Override
                public void onPageStarted(WebView view, String url, Bitmap favicon) {
                    // Runs on every page start, including redirects and history navigation that
                    // never pass through shouldOverrideUrlLoading.
                    exposeInterface(view, javaScriptInterface, url);
                    super.onPageStarted(view, url, favicon);
                }

                @Override
                public void onPageFinished(WebView view, String url) {
                    try {
                        // Any exception raised here, such as one from a null title, is swallowed
                        // so that super.onPageFinished still runs.
                        if (view.getTitle().toString().indexOf("找不到网页") >= 0) {
                            view.loadData("<html xmlns=\"http://www.w3.org/1999/xhtml\">\r\n"
                                    + "<head>\r\n"
                                    + "<meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\" />\r\n"
                                    + "<title>温馨提示</title>\r\n"
                                    + "</head>\r\n"
                                    + "<body>\r\n"
                                    + "<div align=\"center\">无法连接到服务器，<br/>请返回并检查您的网络！\r\n"
                                    + "</div>\r\n"
                                    + "</body>\r\n"
                                    + "</html>", "text/html; charset=UTF-8", null);
                        } else {
                            // Passes the html element's innerHTML, wrapped in head tags, to the
                            // interface's show method; this needs "client" to be exposed for the
                            // current URL.
                            view.loadUrl("javascript:window.client.show('<head>'+document.getElementsByTagName('html')[0].innerHTML+'</head>');");
                        }
                    } catch (Exception e) {

                    }

                    super.onPageFinished(view, url);
                }
            });
        }
    }

    /**
     * JavaScript接口只给本站（WebUrls.BASE_URL）的页面
     */
    private static void exposeInterface(WebView view, Object javaScriptInterface, String url) {
        // Without an interface object there is nothing to add or remove.
        if (null == javaScriptInterface) {
            return;
        }
        // This is a plain prefix check: BASE_URL followed by any path exposes the interface, while
        // any other host or scheme removes it.
        if (url.startsWith(WebUrls.BASE_URL)) {
            view.addJavascriptInterface(javaScriptInterface, "client");
        } else {
            view.removeJavascriptInterface("client");
        }
    }

    /**
     * Has the same effect as assigning the public listener field directly.
     */
    public void setListener(WebViewListener listener) {
        this.listener = listener;
    }
}
