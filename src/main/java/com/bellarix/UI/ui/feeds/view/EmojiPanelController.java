/*
 * Keeps an emoji picker panel and the soft keyboard for one text field in step with each other.
 * Resize callbacks from the input container decide whether the keyboard is up, size the top
 * container to the reported top value and swap the emoji button's icon. A click on the emoji
 * button while the keyboard is up sets a flag and hides the keyboard, so the next hidden-keyboard
 * resize reveals the emoji panel instead of notifying the listener. Visibility changes run as
 * Runnables posted to a shared Handler, so they happen after the current callback returns.
 */
package com.bellarix.UI.ui.feeds.view;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import com.seldevan.base.ui.widget.ResizeRelativeLayout;
import com.rockerhieu.emojicon.EmojiconEditText;
import com.bellarix.UI.R;

import java.util.Timer;
import java.util.TimerTask;

public class EmojiPanelController implements View.OnClickListener, ResizeRelativeLayout.OnResizeRelativeListener {


    private InputMethodManager inputMethodManager;
    private Button emojiButton;
    private View emojiPanel;
    private View emojiContainer;
    private ResizeRelativeLayout inputContainer;
    private View inputPanel;
    public EmojiconEditText contentEditText;
    private View emojiTopContainer;

    /**
     * Set once, on the first resize judged keyboard-hidden; later caps the top container's height
     * when the emoji panel is revealed.
     */
    private int keyboardHeight;
    /**
     * Set only by an emoji button click while the keyboard is visible, and cleared by the next
     * hidden-keyboard resize.
     */
    private boolean switchingToKeyboard = false;
    private KeyboardHideListener listener;

    public EmojiPanelController(View rootView) {
        contentEditText = (EmojiconEditText) rootView.findViewById(R.id.et_content);
        inputMethodManager = (InputMethodManager) contentEditText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);

        emojiButton = (Button) rootView.findViewById(R.id.ib_emoji);
        emojiButton.setOnClickListener(this);

        emojiPanel = rootView.findViewById(R.id.chat_emoji_panel);
        emojiPanel.setOnClickListener(this);

        inputPanel = rootView.findViewById(R.id.chat_input_panel);
        inputPanel.setOnClickListener(this);

        inputContainer = (ResizeRelativeLayout) rootView.findViewById(R.id.input_container);
        emojiContainer = rootView.findViewById(R.id.emoji_container);
        inputContainer.setOnResizeRelativeListener(this);

        emojiTopContainer = rootView.findViewById(R.id.emoji_top_container);
    }

    public void hideEmojiPanel() {
        handler.post(hidePanelTask);
    }

    public void hideEmojiContainer() {
        emojiContainer.setVisibility(View.GONE);
        hideSoftInput(contentEditText);
    }

    public void showInputKeyboard() {
        handler.post(showKeyboardTask);
    }

    public boolean isEmojiPanelShowing() {
        return emojiPanel.getVisibility() == View.VISIBLE;
    }

    /**
     * Top value of the first resize with top < bottom and bottom > 0; stays 0 until then, which
     * turns off the threshold check in onResize.
     */
    public int maxKeyboardHeight = 0;
    /**
     * Recomputed on every resize and read by onClick to choose between hiding and showing the
     * keyboard.
     */
    boolean keyboardVisible = false;

    public void setListener(KeyboardHideListener listener) {
        this.listener = listener;
    }

    @Override
    public void onResize(int left, int top, int right, int bottom) {
        // Reset first, so the early return when bottom is 0 leaves the state as keyboard hidden.
        keyboardVisible = false;
        if (top < bottom && bottom > 0 && maxKeyboardHeight == 0) {
            maxKeyboardHeight = top;
        }

        if (top < bottom) {
            keyboardVisible = true;
        } else if (bottom == 0) {
            return;
        } else {
            // Example: once maxKeyboardHeight is 800, a call with top 800 and bottom 800 still
            // counts as visible, but top 1200 with bottom 800 does not.
            if (top <= maxKeyboardHeight && maxKeyboardHeight != 0) {
                keyboardVisible = true;
            }
        }

        if (keyboardVisible) {
            ViewGroup.LayoutParams params = emojiTopContainer.getLayoutParams();
            // Updates only when the height changed or the container is hidden, so repeated resizes
            // with the same top cause no extra layout work.
            if (params.height != top || emojiContainer.getVisibility() != View.VISIBLE) {
                params.height = top;
                emojiTopContainer.setLayoutParams(params);
                handler.post(showEmojiContainerTask);
            }
            emojiButton.setBackgroundResource(R.drawable.post_type_emoji);
        } else {
            if (keyboardHeight == 0) {
                // Example: top 1200 and a minimum panel height of 300 px give a cap of 900.
                keyboardHeight = top - emojiContainer.getResources().getDimensionPixelSize(R.dimen.feeds_min_emojipanel_height);
            }
            // A hide the user did not start through the emoji button is reported to the listener;
            // a button-started hide reveals the emoji panel.
            if (!switchingToKeyboard) {
                if (listener != null) {
                    listener.onKeyboardHide();
                }
            } else {
                emojiButton.setBackgroundResource(R.drawable.post_type_keyboard);
                ViewGroup.LayoutParams params = emojiTopContainer.getLayoutParams();
                if (params.height > keyboardHeight) {
                    params.height = keyboardHeight;
                    emojiTopContainer.setLayoutParams(params);
                }
                handler.post(restorePanelTask);
                switchingToKeyboard = false;
            }
        }
    }

    /**
     * A Handler built with no arguments binds to the Looper of the thread that builds it, so the
     * controller must be created on a thread with a Looper, normally the main thread.
     */
    private Handler handler = new Handler();

    private Runnable showEmojiContainerTask = new Runnable() {
        @Override
        public void run() {
            emojiContainer.setVisibility(View.VISIBLE);
            emojiContainer.requestLayout();
            // INVISIBLE keeps the panel's space in the layout while the keyboard covers it.
            emojiPanel.setVisibility(View.INVISIBLE);
        }
    };

    private Runnable restorePanelTask = new Runnable() {
        @Override
        public void run() {
            switchingToKeyboard = false;
            emojiPanel.setVisibility(View.VISIBLE);
            emojiContainer.requestLayout();
        }
    };

    private Runnable hidePanelTask = new Runnable() {
        @Override
        public void run() {
            emojiPanel.setVisibility(View.GONE);
            emojiContainer.setVisibility(View.VISIBLE);
        }
    };

    private Runnable showKeyboardTask = new Runnable() {
        @Override
        public void run() {
            emojiPanel.setVisibility(View.GONE);
            emojiContainer.setVisibility(View.VISIBLE);
            contentEditText.requestFocus();
            showSoftInput2(contentEditText);
        }
    };

    protected void showSoftInput2(final EditText editText) {
        // Runs 100 ms later on the Timer's own thread, after requestFocus has been queued, and
        // looks up the InputMethodManager again from the field's context.
        new Timer().schedule(new TimerTask() {
            public void run() {
                InputMethodManager imm = (InputMethodManager) editText.getContext()
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(editText, 0);
            }
        }, 100);
    }

    protected void hideSoftInput(View view) {
        inputMethodManager.hideSoftInputFromWindow(
                view.getWindowToken(), 0); // 隐藏键盘
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.ib_emoji) {
            if (keyboardVisible) {
                // The flag must be set before hiding, because the resulting resize reads it to
                // decide to show the emoji panel.
                switchingToKeyboard = true;
                hideSoftInput(contentEditText);
            } else {
                showSoftInput2(contentEditText);
            }
            if (!contentEditText.hasFocus()) {
                contentEditText.requestFocus();
            }
        } else if (v.getId() == R.id.chat_emoji_panel) {

        }

    }

    public interface KeyboardHideListener {
        public void onKeyboardHide();
    }

}
