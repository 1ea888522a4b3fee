/*
 * Feedback form whose send action is the title bar's right button. onRightClick requires non-empty
 * content, then posts a ReqFeedBack carrying the phone field and the content through MineApi. The
 * callback dismisses progress and then either shows a failure message and keeps the form, or
 * confirms with a toast and closes.
 */
package com.bellarix.UI.ui.mine;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.bellarix.UI.R;
import com.bellarix.UI.server.MineApi;
import com.bellarix.UI.server.bean.mine.ReqFeedBack;
import com.bellarix.UI.server.bean.mine.RspPersonalInfo;
import com.seldevan.base.server.ResponseListener;
import com.seldevan.base.server.XltError;
import com.seldevan.base.ui.BaseFragmentActivity;
import com.seldevan.base.util.ToastHelper;

/**
 * 意见反馈
 */
public class FeedBackActivity extends BaseFragmentActivity {
    private EditText contentEdit;
    private EditText phoneEdit;

    public static void start(Context context) {
        context.startActivity(new Intent(context, FeedBackActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.mine_feedback);
        super.onCreate(savedInstanceState);
        contentEdit = (EditText) findViewById(R.id.et_feedback_content);
        phoneEdit = (EditText) findViewById(R.id.et_phone_number);
    }

    @Override
    protected int getTitleResId() {
        return R.string.feedback_title;
    }

    @Override
    protected int getRightTextResId() {
        return R.string.feedback_send;
    }

    @Override
    protected void onBackClick() {
        finish();
    }

    @Override
    protected void onRightClick(View v) {
        // Trimming makes whitespace-only feedback count as empty.
        String content = contentEdit.getText().toString().trim();
        if (TextUtils.isEmpty(content)) {
            ToastHelper.makeText(this, R.string.feedback_empty).show();
            return;
        }
        showProgress(R.string.alter_posting_hint);
        // The phone number is sent trimmed but otherwise unchecked; an empty value is allowed.
        MineApi.addFeedback(new ReqFeedBack(phoneEdit.getText().toString().trim(), content), new ResponseListener<RspPersonalInfo>() {
            @Override
            public void onResponse(RspPersonalInfo response, XltError error) {
                dismissProgress();
                // A transport error and a server reply with res other than 1 both leave the form
                // open, so the typed text is kept.
                if (error != null) {
                    ToastHelper.makeText(FeedBackActivity.this, error.getMessage()).show();
                } else if (response != null && response.res != 1) {
                    ToastHelper.makeText(FeedBackActivity.this, response.msg).show();
                } else {
                    ToastHelper.makeText(FeedBackActivity.this, R.string.feedback_sent).show();
                    finish();
                }
            }
        });
    }
}
