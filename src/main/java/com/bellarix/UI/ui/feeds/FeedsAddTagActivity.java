/*
 * Collects one tag string from the user and returns it to the calling activity. On creation the
 * input field takes focus and the keyboard opens. Pressing btn_use finishes with RESULT_OK and the
 * text under KEY_NEW_TAG, while back finishes without setting a result; both skip the transition
 * animation.
 */
package com.bellarix.UI.ui.feeds;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.seldevan.base.ui.BaseFragmentActivity;
import com.bellarix.UI.R;

public class FeedsAddTagActivity extends BaseFragmentActivity implements View.OnClickListener {

    /**
     * Extra key under which the caller reads the entered tag from the result intent.
     */
    public static final String KEY_NEW_TAG = "key_new_tag";

    private EditText tagInput;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_feeds_add_tag);
        super.onCreate(savedInstanceState);
        tagInput = (EditText) findViewById(R.id.new_tag);
        findViewById(R.id.btn_use).setOnClickListener(this);
        tagInput.requestFocus();
        showKeyboard(tagInput);
    }

    @Override
    protected int getTitleResId() {
        return R.string.add_tag_title;
    }

    @Override
    protected void onBackClick() {
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(0, 0);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_use) {
            Intent intent = new Intent();
            // The text is sent exactly as typed, including an empty string.
            intent.putExtra(KEY_NEW_TAG, tagInput.getText().toString());
            setResult(RESULT_OK, intent);
            finish();
            // Called right after finish so that the closing animation is suppressed.
            overridePendingTransition(0, 0);
        }
    }
}
