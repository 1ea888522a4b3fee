/*
 * Fetches a baby's electronic album pages from the server and shows them as page-flip WebViews, or
 * shows a no-picture layout whose button opens the picture picker. The baby uid comes from the
 * launching intent. It goes into the generateEBook request, and the response's page list is copied
 * into ebookPages. That one list is shared by the flip adapter, the page indicator and the share
 * action. initViews must run before loadEBook, because loadEBook and its callback use loadingView
 * and the views that initViews looks up.
 */
package com.bellarix.UI.ui.mine;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.aphidmobile.flip.FlipViewController;
import com.seldevan.base.server.ResponseListener;
import com.seldevan.base.server.UserService;
import com.seldevan.base.server.XltError;
import com.seldevan.base.ui.BaseFragmentActivity;
import com.seldevan.base.ui.widget.LoadingView;
import com.seldevan.base.util.AppPreferences;
import com.seldevan.base.util.DialogHelper;
import com.seldevan.base.util.ToastHelper;
import com.bellarix.UI.server.MineApi;
import com.bellarix.UI.server.bean.feeds.PostToParam;
import com.bellarix.UI.server.bean.mine.GenerateEBookData;
import com.bellarix.UI.server.bean.mine.ReqGenerateEBook;
import com.bellarix.UI.server.bean.mine.RspGenerateEBook;
import com.bellarix.UI.ui.feeds.SocialActivity;
import com.bellarix.UI.ui.feeds.image.AllPicBrowserActivity;
import com.bellarix.UI.ui.widget.dialog.GuideEBookDialog;
import com.bellarix.UI.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 宝宝成长电子相册预览，
 * 预览界面的数据是保存在服务器上的，若服务器上还没有，就查看选择图片界面并生成电子相册
 */

public class PreviewEBookActivity extends BaseFragmentActivity implements View.OnClickListener {
    /**
     * Replaced in place with clear and addAll rather than reassigned, so the adapter, the flip
     * listener and onRightClick all keep reading the same list object.
     */
    private List<GenerateEBookData> ebookPages = new ArrayList<GenerateEBookData>();

    private ProgressBar loadingBar;
    private TextView pageIndicator;
    private FlipViewController flipView;
    private EBookPageAdapter pageAdapter;
    private LinearLayout flipContainer;
    private LinearLayout noPictureLayout;
    private Button okButton;
    private LoadingView loadingView;

    private LinearLayout webContainer;

    /**
     * Stays 0 when the intent is null or lacks the "baobaouid" extra. Otherwise it holds the uid
     * sent in the request and used to look up the baby for the picker.
     */
    private long babyUid = 0;

    /**
     * Stores the uid under "baobaouid", the same key that initViews reads back.
     */
    public static void start(Context context, long uid) {
        Intent intent = new Intent(context, PreviewEBookActivity.class);
        intent.putExtra("baobaouid", uid);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.mine_preview_ebook);
        super.onCreate(savedInstanceState);
        initViews();
        loadEBook();
    }

    private void initViews() {
        // The flag is cleared before the dialog is shown, so the guide appears only on the first
        // opening while the flag is enabled.
        if (AppPreferences.getInstance().isFlagEnabled("previewebook")) {
            AppPreferences.getInstance().clearFlag("previewebook");
            DialogHelper.showDialog(
                    this, GuideEBookDialog.newInstance(), "MainGuideDialog");
        }
        webContainer = (LinearLayout) findViewById(R.id.layout_web);
        loadingBar = (ProgressBar) findViewById(R.id.wb_loading);
        pageIndicator = (TextView) findViewById(R.id.tv_page);
        flipContainer = (LinearLayout) findViewById(R.id.layout_flip_view);
        noPictureLayout = (LinearLayout) findViewById(R.id.layout_no_picture);
        okButton = (Button) findViewById(R.id.bt_ok);
        okButton.setOnClickListener(this);

        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // The scroll points cover the middle half of the screen width. For a 1080 px width, start
        // is 540 - 270 = 270 and end is 540 + 270 = 810.
        int scrollPointStart = metrics.widthPixels / 2 - metrics.widthPixels / 4;
        int scrollPointEnd = metrics.widthPixels / 2 + metrics.widthPixels / 4;
        flipView = new FlipViewController(this, 1);
        flipView.setScrollPoint(scrollPointStart, scrollPointEnd);

        pageAdapter = new EBookPageAdapter(this, flipView);
        flipView.setAdapter(pageAdapter);

        flipContainer.addView(flipView);
        flipView.setFlipViewPageListener(new FlipViewController.FlipViewPageListener() {

            @Override
            public void onFlipViewPage(int index) {
                // Converts the zero-based flip index to a one-based label. Index 0 of 5 pages
                // shows "1/5".
                pageIndicator.setText(String.format("%d/%d", index + 1, ebookPages.size()));
            }
        });
        View ll = findViewById(R.id.loading_container);
        // The activity is passed in here, and its onClick handles the btn_reload and empty_action
        // ids by calling loadEBook again.
        loadingView = new LoadingView(webContainer, ll, this, this);

        Intent intent = getIntent();
        if (intent != null) {
            babyUid = intent.getLongExtra("baobaouid", 0);
        }
    }

    private void loadEBook() {
        // Every response path below moves this loading state on to content, fail or empty.
        loadingView.setState(LoadingView.STATE_LOADING);

        ReqGenerateEBook request = new ReqGenerateEBook();
        request.baobaouid = babyUid;
        MineApi.generateEBook(request, new ResponseListener() {
            @Override
            public void onResponse(Object response, XltError error) {
                handleEBookResponse((RspGenerateEBook) response, error);
            }

            public void handleEBookResponse(RspGenerateEBook response, XltError error) {
                // A success goes to showPages even when urlarr is empty or null, which then shows
                // the no-picture layout. A null response with no error shows the empty state.
                if (response != null && error == null) {
                    showPages(response.urlarr);
                } else if (error != null) {
                    loadingView.setState(LoadingView.STATE_FAIL);
                } else {
                    loadingView.setState(LoadingView.STATE_EMPTY);
                }
            }
        });
    }

    private void showPages(List<GenerateEBookData> pageList) {
        // Content state is set in both branches. The branches only choose between the flip pages
        // and the no-picture layout with its OK button.
        loadingView.setState(LoadingView.STATE_CONTENT);
        if (pageList != null && !pageList.isEmpty()) {
            webContainer.setVisibility(View.VISIBLE);
            noPictureLayout.setVisibility(View.GONE);
            okButton.setVisibility(View.GONE);
            // The list is refilled before notifyDataSetChanged so the adapter rebuilds from the
            // new pages. The indicator is reset to the first page, for example "1/8" for eight
            // pages.
            ebookPages.clear();
            ebookPages.addAll(pageList);
            pageAdapter.notifyDataSetChanged();
            pageIndicator.setText(String.format("%d/%d", 1, ebookPages.size()));
        } else {
            // Clearing here makes onRightClick refuse to share when the server returned no pages.
            ebookPages.clear();
            webContainer.setVisibility(View.GONE);
            noPictureLayout.setVisibility(View.VISIBLE);
            okButton.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The flip controller is handed the activity's resume and pause so it can follow the
        // lifecycle.
        flipView.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        flipView.onPause();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_reload || id == R.id.empty_action) {
            loadEBook();
        } else if (id == R.id.bt_ok) {
            // The preview closes and the picture picker is opened for the same baby, looked up by
            // babyUid.
            finish();
            AllPicBrowserActivity.startPicker(this, new PostToParam(1, UserService.getBaobaoById(babyUid), 3));
        }
    }

    @Override
    protected void onRightClick(View view) {
        // With no pages, a toast says there are no uploaded photos to share.
        if (ebookPages == null || ebookPages.isEmpty()) {
            ToastHelper.makeToast(this, "没有上传照片，不能分享").show();
        } else {
            // This guard skips sharing when the selected flip position is past the end of the
            // list, for example after the list has shrunk.
            if (flipView.getSelectedItemPosition() < ebookPages.size()) {
                GenerateEBookData data = ebookPages.get(flipView.getSelectedItemPosition());
                // Each page carries its own share title, content and url.
                SocialActivity.start(this, data.sharetitle, data.sharecontent, data.shareurl, 6);
            }
        }
    }


    @Override
    protected int getTitleResId() {
        return R.string.generate_ebook_name;
    }

    @Override
    protected int getRightImageResId() {
        return R.drawable.share;
    }

    /**
     * getView builds a new WebView for every call and ignores convertView. Each view loads its
     * page's viewurl from ebookPages.
     */
    private class EBookPageAdapter extends BaseAdapter {
        /**
         * Counts page loads started but not yet finished, across all the WebViews this adapter
         * creates.
         */
        int loadingCount = 0;
        Activity activity;
        FlipViewController flipView;

        private EBookPageAdapter(Activity activity, FlipViewController flipView) {
            this.activity = activity;
            this.flipView = flipView;
        }

        @Override
        public int getCount() {
            return ebookPages.size();
        }

        @Override
        public Object getItem(int position) {
            // getItem returns the position number itself, not the page data.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, final View convertView, final ViewGroup parent) {
            WebView webView = new WebView(flipView.getContext());
            webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
            webView.getSettings().setDomStorageEnabled(true);
            webView.setVerticalScrollBarEnabled(false);
            webView.getSettings().setJavaScriptEnabled(true);
            webView.setWebViewClient(new WebViewClient() {
                @Override
                public void onPageStarted(WebView view, String url, Bitmap favicon) {
                    activity.setProgressBarIndeterminateVisibility(true);
                    loadingCount++;
                }

                @Override
                public void onPageFinished(WebView view, String url) {
                    // The flip page is refreshed once the page finishes, so the flip view shows
                    // the fully loaded content.
                    flipView.refreshPage(view);
                    loadingCount--;
                    // With two pages loading, the count goes 2 then 1 and the indicator stays
                    // visible. It is hidden only when the count reaches 0.
                    activity.setProgressBarIndeterminateVisibility(loadingCount != 0);
                }
            });
            webView.setWebChromeClient(new WebChromeClient() {
                // Holds, per WebView, the progress value at which the flip page was last
                // refreshed.
                private int progress = 0;

                @Override
                public void onProgressChanged(WebView view, int newProgress) {
                    // redraw the flip page only every 20% to limit refreshes
                    if (newProgress - progress > 20) {
                        flipView.refreshPage(view);
                        // The threshold moves only when a refresh happens. From 0, a value of 25
                        // refreshes and sets 25, and the next refresh then needs more than 45.
                        progress = newProgress;
                    }

                    // One loadingBar is shared by every page's WebView. It is shown on each
                    // progress update and hidden when any page reports 100.
                    loadingBar.setVisibility(View.VISIBLE);
                    loadingBar.setProgress(newProgress);
                    if (newProgress == 100) {
                        loadingBar.setVisibility(View.GONE);
                    }
                }
            });

            webView.loadUrl(ebookPages.get(position).viewurl);
            return webView;
        }
    }
}
