/*
 * Fragment counterpart of the load-state layer: attachView adds a shared layer of loading, failure
 * and empty parts to the content view's parent, and setState picks which of the content or those
 * parts is visible. attachView inflates with the inflater saved in onCreateView, so it must run
 * after onCreateView. It ends in the content state, so the layer starts hidden. Clicks on the
 * reload and empty-action buttons call onReloadClick and onEmptyAction, empty hooks for
 * subclasses.
 */
package com.seldevan.base.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.seldevan.base.R;

public class BaseEmptyFragment extends BaseFragment {
    /*五种显示状态*/
    protected static final int STATE_EMPTY = 1;           //无数据
    /**
     * Values accepted by setState; any other value leaves visibility unchanged.
     */
    protected static final int STATE_FAIL = 2;            //加载失败
    protected static final int STATE_CONTENT = 3;         //显示内容
    protected static final int STATE_LOADING = 4;         //显示加载中
    protected static final int STATE_RELOAD = 5;          //只显示空白的加载层

    protected LayoutInflater layoutInflater;

    private View contentView;

    private View loadView;
    private View loadFailView;
    private View emptyContentView;
    private Button reloadButton;
    private View loadingView;
    private TextView loadingText;
    private TextView emptyHint;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Kept for attachView, which must not run before this point because the inflater is null
        // until then.
        layoutInflater = inflater;
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    /*该页面内容区域*/
    protected void attachView(View containView) {
        // A null view is ignored, and setState stays a no-op until a view is attached.
        if (containView == null) {
            return;
        }

        this.contentView = containView;
        // The layer goes into the content view's parent, so the content view must already sit
        // inside a ViewGroup.
        ViewGroup parent = (ViewGroup) containView.getParent();

        if (loadView == null) {
            // Inflated once per fragment instance with the saved inflater; attachToRoot is false
            // because addView below adds it.
            loadView = layoutInflater.inflate(R.layout.global_load_view, parent, false);

            //失败
            loadFailView = loadView.findViewById(R.id.load_fail_view);
            //无数据
            emptyContentView= loadView.findViewById(R.id.content_empty_view);
            reloadButton = (Button) loadView.findViewById(R.id.btn_reload);
            reloadButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onReloadClick();
                }
            });
            loadView.findViewById(R.id.empty_action).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onEmptyAction();
                }
            });

            //加载中
            loadingView = loadView.findViewById(R.id.loading_view);
            loadingText = (TextView)loadView.findViewById(R.id.loading_text);
            emptyHint = (TextView)loadView.findViewById(R.id.empty_hint);
        } else {
            // On later calls the layer is first removed from this parent so attaching again to the
            // same parent does not add it twice.
            if (parent != null) {
                parent.removeView(loadView);
            }
        }

        parent.addView(loadView);
        // A newly attached view starts in the content state with the layer hidden.
        setState(STATE_CONTENT);
    }

    /**
     * Example: STATE_FAIL hides the content and the empty part and shows the layer with its
     * failure part; STATE_EMPTY shows the empty part instead. The layer's views exist only after
     * attachView.
     */
    protected void setState( int state) {
        if (contentView == null) {
            return;
        }

        switch (state) {

            case STATE_EMPTY:

                contentView.setVisibility(View.GONE);
                emptyContentView.setVisibility(View.VISIBLE);

                loadView.setVisibility(View.VISIBLE);
                loadFailView.setVisibility(View.GONE);
                hideLoading();
                break;

            case STATE_FAIL:

                contentView.setVisibility(View.GONE);
                emptyContentView.setVisibility(View.GONE);

                loadView.setVisibility(View.VISIBLE);
                loadFailView.setVisibility(View.VISIBLE);
                hideLoading();
                break;

            case STATE_CONTENT:

                contentView.setVisibility(View.VISIBLE);
                emptyContentView.setVisibility(View.GONE);

                loadView.setVisibility(View.GONE);
                loadFailView.setVisibility(View.GONE);
                hideLoading();
                break;

            case STATE_LOADING:

                contentView.setVisibility(View.GONE);
                emptyContentView.setVisibility(View.GONE);

                loadView.setVisibility(View.VISIBLE);
                loadFailView.setVisibility(View.GONE);
                showLoading();
                break;

            case STATE_RELOAD:

                contentView.setVisibility(View.GONE);
                emptyContentView.setVisibility(View.GONE);

                loadView.setVisibility(View.VISIBLE);
                loadFailView.setVisibility(View.GONE);
                hideLoading();
                break;
        }
    }

    protected void onEmptyAction(){

    }

    protected void onReloadClick() {

    }

    /**
     * Takes a string resource id; ignored before attachView.
     */
    protected void setEmptyHint(int resId){
        if(emptyHint != null){
            emptyHint.setText(resId);
        }
    }

    protected void setLoadingText(String txt){
        if(loadingText != null) {
            loadingText.setText(txt);
        }
    }

    protected void setLoadingTextColor(int txtColor){
        // Unlike the other setters this has no null check, so it must be called after attachView.
        loadingText.setTextColor(txtColor);
    }

    protected void setReloadText(String tips) {
        if(reloadButton != null) {
            reloadButton.setText(tips);
        }
    }

    /*显示加载等待*/
    private void showLoading() {
        loadingView.setVisibility(View.VISIBLE);
    }

    /*隐藏加载等待*/
    protected void hideLoading() {
        loadingView.setVisibility(View.GONE);
    }

    /*隐藏视图*/
    protected void hideView(View view) {
        // A null view is ignored; any running animation is cleared before the view is hidden.
        if (view != null) {
            view.clearAnimation();
            view.setVisibility(View.GONE);
        }
    }
}
