/*
 * Base fragment that reports page begin and end to StatService on resume and pause, builds an
 * optional action bar from a ViewStub, and drives lazy loading from the user-visible hint.
 * Subclasses shape the bar by overriding the resource-id hooks (layout, title, right text or
 * image, back image) and the click callbacks. setupActionBar must be called with the inflated root
 * before the bar fields are used. Visibility changes reach onVisible and onInvisible only after a
 * subclass sets lazyLoadReady.
 */
package com.seldevan.base.ui;

import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.TextView;

import com.seldevan.base.R;
import com.seldevan.base.util.SkinManager;
import com.tencent.stat.StatService;

public class BaseFragment extends Fragment {

    protected View actionBar;
    protected TextView titleView = null, rightTextView = null;
    protected ImageView rightImageView = null;
    /**
     * Gate for setUserVisibleHint: while false, visibility changes are ignored, so loadData is not
     * triggered until the subclass marks itself ready.
     */
    public boolean lazyLoadReady;

    @Override
    public void onPause() {
        super.onPause();

        // The class name is the page key, so each subclass is tracked as its own page, paired with
        // the same key in onResume.
        StatService.trackEndPage(getActivity(), getClass().getName());
    }

    @Override
    public void onResume() {
        super.onResume();

        StatService.trackBeginPage(getActivity(), getClass().getName());
    }

    @Override
    public void onDestroy() {

        super.onDestroy();

    }

    /**
     * 创建 ActionBar
     */
    protected void setupActionBar(View root) {
        // A root without the action_bar stub leaves actionBar null and skips all binding.
        ViewStub actionBarStub = (ViewStub) root.findViewById(R.id.action_bar);
        if (actionBarStub != null) {
            actionBarStub.setLayoutResource(getActionBarLayout());
            actionBar = actionBarStub.inflate();
            // Done after inflation because it sets the inflated view's background, resolved
            // through SkinManager.mapResourceId rather than used directly.
            applyActionBarBackground();
            bindActionBar(actionBar);
        }
    }

    /**
     * 应用 ActionBar的背景
     */
    protected void applyActionBarBackground() {
        actionBar.setBackgroundResource(SkinManager.getInstance().mapResourceId(R.drawable.action_bar));
    }

    /**
     * 绑定 ActionBar
     *
     * @param actionBar
     */
    protected void bindActionBar(View actionBar) {

        if(null == actionBar)
            return ;

        // A hook returning 0 or less leaves the title untouched and titleView stays null.
        int resId = getTitleResId();
        if (resId > 0) {
            titleView = (TextView) actionBar.findViewById(R.id.actionbar_title);
            titleView.setText(resId);
        }

        resId = getRightTextResId();

        // Both right-side views are looked up either way, so these fields are set even when
        // neither hook supplies a resource.
        rightTextView = (TextView) actionBar.findViewById(R.id.actionbar_right_text);
        rightImageView = (ImageView) actionBar.findViewById(R.id.actionbar_right_image);

        // Text wins over image: with both hooks positive only the text is shown. Example: text
        // hook 0 and image hook positive shows the image and hides the text.
        if (resId > 0) {
            rightImageView.setVisibility(View.INVISIBLE);
            rightTextView.setVisibility(View.VISIBLE);
            rightTextView.setText(resId);
        } else {
            resId = getRightImageResId();
            if (resId > 0) {
                rightImageView.setVisibility(View.VISIBLE);
                rightTextView.setVisibility(View.INVISIBLE);
                rightImageView.setImageResource(resId);
            }
        }

        // resId is whichever right-side resource was applied; if both hooks return 0 the right
        // area gets no click listener.
        if (resId > 0) {
            actionBar.findViewById(R.id.actionbar_right).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onRightClick(view);
                }
            });
        }

        resId = getBackImageResId();
        if (resId > 0) {
            ImageView backImageView = (ImageView) actionBar.findViewById(R.id.actionbar_back);
            backImageView.setImageResource(resId);
            backImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onBackClick();
                }
            });
        } else {
            // INVISIBLE keeps the back button's space in the layout.
            actionBar.findViewById(R.id.actionbar_back).setVisibility(View.INVISIBLE);
        }

    }

    protected int getActionBarLayout() {
        return R.layout.global_action_bar;
    }

    protected int getTitleResId() {
        return R.string.app_name;
    }

    protected int getRightTextResId() {
        return 0;
    }

    protected int getRightImageResId() {
        return 0;
    }

    protected void onRightClick(View v) {

    }

    protected void onBackClick() {
        // getActivity() is null once the fragment is detached, so nothing is finished then.
        if (getActivity() != null) {
            getActivity().finish();
        }
    }

    protected int getBackImageResId() {
        return R.drawable.actionbar_back_btn;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Pagers call this on page changes, possibly before the view exists; dispatch waits for
        // lazyLoadReady.
        if(lazyLoadReady) {
            if (getUserVisibleHint()) {
                onVisible();
            } else {
                onInvisible();
            }
        }
    }
    /**
     * By default every time the fragment becomes visible loadData runs again.
     */
    protected void onVisible() {
        loadData();
    }
    protected void loadData() {
    }
    protected void onInvisible() {
    }
}
