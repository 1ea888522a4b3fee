/*
 * Base activity that registers itself with the application's activity list for its lifetime,
 * reports resume and pause to StatService, and builds the same stub-based action bar as
 * BaseFragment during onCreate. It also offers a lazily created, non-cancelable progress dialog
 * and soft-keyboard helpers. The finished flag, set by finish() or onDestroy(), makes the dialog
 * methods do nothing once the activity is closing. Subclasses must call setContentView before
 * super.onCreate, because initActionBar runs inside onCreate and otherwise finds no action_bar
 * stub.
 */
package com.seldevan.base.ui;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewStub;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.seldevan.base.R;
import com.seldevan.base.XltbgApplication;
import com.seldevan.base.util.SkinManager;
import com.tencent.stat.StatService;

import java.util.Timer;
import java.util.TimerTask;

public class BaseFragmentActivity extends FragmentActivity {

    /**
     * Set by finish() and onDestroy(); read through isActivityFinished() by the progress helpers.
     */
    protected boolean finished = false;

    /**
     * Created on first use by getProgressDialog and dropped by dismissProgress, so the next show
     * builds a new one.
     */
    private ProgressDialog progressDialog;

    protected View actionBar;
    protected TextView titleView, rightTextView;
    protected ImageView rightImageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initActionBar();

        // Paired with removeActivity in onDestroy.
        XltbgApplication.getInstance().addActivity(this);
    }

    protected void initActionBar() {

        ViewStub actionBarStub = (ViewStub) findViewById(R.id.action_bar);
        if (actionBarStub != null) {
            actionBarStub.setLayoutResource(getActionBarLayout());
            actionBar = actionBarStub.inflate();
            // Same background as applyActionBarBackground, set inline here.
            actionBar.setBackgroundResource(SkinManager.getInstance().mapResourceId(R.drawable.action_bar));
            bindActionBar(actionBar);
        }
    }

    protected void applyActionBarBackground() {
        actionBar.setBackgroundResource(SkinManager.getInstance().mapResourceId(R.drawable.action_bar));
    }

    protected void bindActionBar(View actionBar) {

        if(null == actionBar)
            return ;

        int resId = getTitleResId();
        if (resId > 0) {
            titleView = (TextView) actionBar.findViewById(R.id.actionbar_title);
            titleView.setText(resId);
        }

        resId = getRightTextResId();
        rightTextView = (TextView) actionBar.findViewById(R.id.actionbar_right_text);
        rightImageView = (ImageView) actionBar.findViewById(R.id.actionbar_right_image);

        // Text wins over image: with both hooks positive only the text is shown.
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

        // resId holds the applied right-side resource; 0 means the right area gets no click
        // listener.
        if (resId > 0) {
            actionBar.findViewById(R.id.actionbar_right).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onRightClick(view);
                }
            });
        }

        resId = getBackImageResId();
        if(resId > 0) {
            ImageView backImageView = (ImageView)actionBar.findViewById(R.id.actionbar_back);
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

    /**
     * Default back action closes this activity; finish() also marks it finished.
     */
    protected void onBackClick() {
        finish();
    }

    protected int getBackImageResId() {
        return R.drawable.actionbar_back_btn;
    }


    @Override
    public void onResume() {
        super.onResume();

        StatService.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();

        StatService.onPause(this);
    }

    @Override
    protected void onDestroy() {

        // Marked before super.onDestroy so helpers called during teardown see the activity as
        // finished.
        finished = true;
        XltbgApplication.getInstance().removeActivity(this);
        super.onDestroy();
    }

    @Override
    public void finish() {

        // Marks finished at once, before the destroy callback arrives, so later showProgress calls
        // are ignored.
        finished = true;
        super.finish();
    }

    public boolean isActivityFinished() {
        return finished;
    }

    /**
     * setCancelable(false) here applies only at creation; the show methods repeat it on each call.
     */
    private ProgressDialog getProgressDialog() {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
            progressDialog.setCancelable(false);
        }

        return progressDialog;
    }

    /**
     * Does nothing once finished; getText returns a CharSequence, so styled string resources keep
     * their styling.
     */
    public void showProgress(int resId) {
        if (!isActivityFinished()) {

            getProgressDialog().setCancelable(false);
            getProgressDialog().setMessage(getText(resId));
            getProgressDialog().show();
        }
    }

    public void showProgress(String text) {
        if (!isActivityFinished()) {

            getProgressDialog().setCancelable(false);
            getProgressDialog().setMessage(text);
            getProgressDialog().show();
        }
    }

    public void dismissProgress() {
        // Does nothing after finish or when no dialog exists; a dialog that exists but is not
        // showing is still released.
        if (!isActivityFinished() && null != progressDialog) {
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
                progressDialog.setProgress(0);
            }

            // Released so the next showProgress creates a fresh dialog.
            progressDialog = null;
        }

    }

    /**
     * 显示键盘
     *
     * @param editText
     */
    protected void showKeyboard(final EditText editText) {
        // The request is made 100 ms later on a Timer thread rather than the UI thread; each call
        // creates a new Timer.
        Timer timer = new Timer();
        timer.schedule(new TimerTask() {

            @Override
            public void run() {
                InputMethodManager imm = (InputMethodManager) editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(editText, 0);
            }
        }, 100);

    }

    /**
     * 隐藏键盘
     *
     * @param view
     */
    protected void hideKeyboard(View view) {
        // Only the view's window token is used, so any view in the target window works.
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Empty hook; subclasses override it to receive the start and end values.
     */
    public void onCustomEvent(int start, int end) {

    }
}
