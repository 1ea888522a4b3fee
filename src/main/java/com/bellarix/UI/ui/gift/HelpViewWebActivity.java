/*
 * Shows a help page in a pull-to-refresh web view. onCreate reads a "url" extra, prefixes it with
 * WebUrls.BASE_URL and loads the result, and every link tapped afterwards opens in the same view.
 */
package com.bellarix.UI.ui.gift;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;

import com.seldevan.base.WebUrls;
import com.seldevan.base.ui.BaseFragmentActivity;
import com.handmark.pulltorefresh.library.PullToRefreshWebView;
import com.bellarix.UI.R;

public class HelpViewWebActivity extends BaseFragmentActivity implements
        OnClickListener, OnItemClickListener {

    private PullToRefreshWebView pullRefreshWebView;
    private WebView webView;
    private View loadingView;

    @Override
    protected void onBackClick() {
        finish();
    }

    @Override
    protected int getTitleResId() {
        return R.string.help_center;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        this.setContentView(R.layout.fragment_help_view_web);
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // If the extra is missing, path is null and the concatenation below appends the text
        // "null" to the base URL.
        String path = intent.getStringExtra("url");

        pullRefreshWebView = (PullToRefreshWebView) this
                .findViewById(R.id.help_webview);
        // The inner WebView, not the pull-to-refresh wrapper, receives the client and every load.
        webView = pullRefreshWebView.getRefreshableView();
        String url = WebUrls.BASE_URL + path;
        webView.setWebViewClient(new WebViewClient() {

            // Load errors are ignored, so the view keeps whatever it last showed.
            public void onReceivedError(WebView view, int errorCode,
                    String description, String failingUrl) {
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Loading here and returning true keeps navigation inside this activity rather
                // than handing the link to another app.
                webView.loadUrl(url);
                return true;
            }

        });
        webView.loadUrl(url);
    }
    
    /**
     * Both listener methods are empty, so these interfaces add no behavior.
     */
    @Override
    public void onClick(View v) {

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id) {

    }
}
