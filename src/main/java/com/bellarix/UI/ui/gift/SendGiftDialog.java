/*
 * Shows a dialog for choosing how many of one gift to send to a feed item, then sends it through
 * GiftApi.sendGift. newInstance packs the gift, feed id, dtype and the user's ledou balance into
 * arguments, and onCreateDialog reads them back and wires the views. The count lives only as text
 * in sendNumEdit. The plus and minus buttons, the 10/66/99/188 presets and the text watcher all
 * read or rewrite it, and the watcher resets empty or non-positive text to 1. On send, the count
 * is checked against the balance. The host activity, when it implements SendGiftListener, is told
 * about loading, shortage, finish and success.
 */
package com.bellarix.UI.ui.gift;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.Editable;
import android.text.Selection;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.seldevan.base.XltbgApplication;
import com.seldevan.base.server.ResponseListener;
import com.seldevan.base.server.XltError;
import com.seldevan.base.util.ImageOptions;
import com.seldevan.base.util.ToastHelper;
import com.google.gson.JsonObject;
import com.bellarix.UI.server.GiftApi;
import com.bellarix.UI.server.bean.gift.GiftInfo;
import com.bellarix.UI.server.bean.gift.GiftSendDetail;
import com.bellarix.UI.server.bean.gift.ReqSendGift;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.bellarix.UI.R;

import java.util.ArrayList;

public class SendGiftDialog extends DialogFragment implements TextWatcher, View.OnClickListener {

    /**
     * Callbacks to the host activity. A host that does not implement this interface gets no
     * callbacks, and a shortage is then shown as a toast instead.
     */
    public interface SendGiftListener {
        public void showLoading(int msgId);
        public void onSendSuccess();
        public void onDoNotEnough();
        public void onSendFinished();
    }
    private View inputContainer;
    private View sendContainer;
    private View sendRoot;
    private View sendNumSelector;
    private EditText sendNumEdit;
    private GiftInfo gift;
    private String feedsId;
    private int dtype;
    private View sendButton;
    private SendGiftListener listener;
    /**
     * Becomes true on the first plus tap, which opens the preset panel once; later plus taps leave
     * the panel as it is.
     */
    private boolean selectorShown = false;
    /**
     * Ledou balance, read once from the arguments in onCreateDialog.
     */
    private int myLedou;

    /**
     * The values travel as fragment arguments so they are restored if the fragment is recreated;
     * putSerializable requires GiftInfo to be Serializable.
     */
    public static SendGiftDialog newInstance(String feedsId, int dtype, GiftInfo gift, int myLedou) {
        SendGiftDialog d = new SendGiftDialog();
        Bundle bundle = new Bundle();
        bundle.putSerializable("gift", gift);
        bundle.putString("feedsid", feedsId);
        bundle.putInt("dtype", dtype);
        bundle.putInt("myledou", myLedou);
        d.setArguments(bundle);
        return d;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // listener stays null when the host does not implement SendGiftListener.
        if (activity instanceof SendGiftListener) {
            listener = (SendGiftListener) activity;
        } else {
            listener = null;
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity(), R.style.common_dialog);

        Bundle bundle = getArguments();
        this.gift = (GiftInfo) bundle.getSerializable("gift");
        this.feedsId = bundle.getString("feedsid");
        this.dtype = bundle.getInt("dtype", 0);
        myLedou = bundle.getInt("myledou");
        // A missing gift or empty feed id dismisses the dialog at once and returns a bare dialog
        // with no content or listeners.
        if (gift == null || TextUtils.isEmpty(feedsId)) {
            dismiss();
            return dialog;
        }

        dialog.setContentView(R.layout.dialog_gift_send_num);
        // Only the close button or a tap on input_container dismisses; back presses and taps
        // outside are ignored.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.findViewById(R.id.send_inc).setOnClickListener(this);
        dialog.findViewById(R.id.send_dec).setOnClickListener(this);
        dialog.findViewById(R.id.close).setOnClickListener(this);
        this.sendButton = dialog.findViewById(R.id.send);
        this.sendButton.setOnClickListener(this);
        this.sendButton.setEnabled(true);
        ImageView logoView = (ImageView) dialog.findViewById(R.id.gift_logo);
        TextView nameView = (TextView) dialog.findViewById(R.id.gift_name);
        TextView priceView = (TextView) dialog.findViewById(R.id.price);
        ImageLoader.getInstance().displayImage(gift.imgurl, logoView, ImageOptions.defaultOptions);
        nameView.setText(gift.giftname);
        // A gift with ldcount 0 is free, so the ledou icon is hidden and a free label is shown
        // instead.
        if (gift.ldcount != 0) {
            priceView.setText(Integer.toString(gift.ldcount));
        } else {
            dialog.findViewById(R.id.dou).setVisibility(View.GONE);
            priceView.setText(R.string.gift_free);
        }
        sendNumEdit = (EditText) dialog.findViewById(R.id.send_num);
        sendNumEdit.addTextChangedListener(this);
        sendNumEdit.setOnTouchListener(new View.OnTouchListener() { // 点击切换数量选择面板

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Each touch release toggles the preset panel; returning false lets the EditText
                // still handle the touch itself.
                switch (event.getAction() & MotionEvent.ACTION_MASK) {
                    case MotionEvent.ACTION_UP:
                        // sendNumSelector is assigned further down, before any touch can arrive.
                        if (sendNumSelector.getVisibility() == View.GONE) {
                            sendNumSelector.setVisibility(View.VISIBLE);
                        } else {
                            sendNumSelector.setVisibility(View.GONE);
                        }

                        break;
                }

                return false;
            }
        });
        sendNumSelector = dialog.findViewById(R.id.send_num_selector);
        sendNumSelector.findViewById(R.id.gift_10).setOnClickListener(this);
        sendNumSelector.findViewById(R.id.gift_66).setOnClickListener(this);
        sendNumSelector.findViewById(R.id.gift_99).setOnClickListener(this);
        sendNumSelector.findViewById(R.id.gift_188).setOnClickListener(this);

        inputContainer = dialog.findViewById(R.id.input_container);
        inputContainer.setOnClickListener(this);
        sendContainer = dialog.findViewById(R.id.send_container);
        sendRoot = dialog.findViewById(R.id.send_root);
        sendRoot.setOnClickListener(this);

        // dialog背景透明
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        // Keeps the soft keyboard hidden when the dialog opens, and resizes the window if the
        // keyboard is shown.
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN|WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        return dialog;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // These are separate ifs rather than else-ifs, but each view id matches at most one of
        // them.
        if (id == R.id.close || id == R.id.input_container) {
            dismiss();
        }

        if (id == R.id.send_root) {
            sendNumSelector.setVisibility(View.GONE);
        }

        if(id==R.id.send_inc){
            // Reads the current count, adds one and writes it back, e.g. 5 becomes 6.
            Integer num = Integer.parseInt(sendNumEdit.getText().toString());
            num++;
            if (num == null || num <= 0) {
                num = 1;
            }
            sendNumEdit.setText(num.toString());
            // 第一次点开后
            if (!selectorShown) {
                selectorShown = true;
                sendNumSelector.setVisibility(View.VISIBLE);
            }
        }

        if(id==R.id.send_dec){
            // Decrement floors at 1: from 1 the result 0 is replaced by 1, so the buttons never
            // show a count below one.
            Integer num = Integer.parseInt(sendNumEdit.getText().toString());
            num--;
            if (num == null || num <= 0) {
                num = 1;
            }
            sendNumEdit.setText(num.toString());
        }

        if (id == R.id.gift_10) {
            // Each preset writes its count and closes the panel.
            sendNumEdit.setText("10");
            sendNumSelector.setVisibility(View.GONE);
        }

        if (id == R.id.gift_66) {
            sendNumEdit.setText("66");
            sendNumSelector.setVisibility(View.GONE);
        }

        if (id == R.id.gift_99) {
            sendNumEdit.setText("99");
            sendNumSelector.setVisibility(View.GONE);
        }

        if (id == R.id.gift_188) {
            sendNumEdit.setText("188");
            sendNumSelector.setVisibility(View.GONE);
        }

        if(id==R.id.send){
            Integer num
                    = Integer.parseInt(sendNumEdit.getText().toString());
            if (num == null || num <= 0) {
                ToastHelper.makeText(XltbgApplication.getContext(), R.string.gift_send_num_error).show();
                return;
            }
            // Total cost is count times the per-gift price. For example, 11 of a 10-ledou gift
            // needs 110, which fails for a balance of 100. A free gift costs 0 and passes for any
            // non-negative balance.
            if (myLedou < num * gift.ldcount) {
                if (listener != null) {
                    listener.onDoNotEnough();
                } else {
                    ToastHelper.makeText(XltbgApplication.getContext(), R.string.gift_dou_not_enough).show();
                }
                return;
            }
            // The request carries one entry: this gift's name, id and the chosen count.
            ArrayList<GiftSendDetail> children = new ArrayList<GiftSendDetail>();
            children.add(new GiftSendDetail(gift.giftname, gift.id, num));

            if (listener!= null) {
                listener.showLoading(R.string.gift_sending);
            }
            // Disabled while the request is out so a second tap cannot resend; the callback
            // re-enables it whatever the outcome.
            sendButton.setEnabled(false);
            ReqSendGift req = new ReqSendGift(feedsId, dtype, children);
            GiftApi.sendGift(req, new ResponseListener() {
                @Override
                public void onResponse(Object resp, XltError error) {
                    onGiftSent((JsonObject) resp, error);
                }

                // onSendFinished runs for both outcomes, before success handling; only success
                // dismisses the dialog, so after an error the user can retry.
                public void onGiftSent(JsonObject resp, XltError error) {
                    sendButton.setEnabled(true);
                    if (listener != null) {
                        listener.onSendFinished();
                    }
                    if (error == null) {
                        ToastHelper.makeText(XltbgApplication.getContext(), R.string.gift_send_success, Toast.LENGTH_LONG).show();
                        if (listener != null) {
                            listener.onSendSuccess();
                        }
                        dismiss();
                    } else {
                        ToastHelper.makeText(XltbgApplication.getContext(), error.getMessage(), Toast.LENGTH_LONG).show();
                    }
                }
            });
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
                                  int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        String str = s.toString();
        // Empty text is replaced by 1 and the cursor is moved after it; the setText call re-enters
        // this watcher, which then sees 1 and stops.
        if (TextUtils.isEmpty(s)) {
            sendNumEdit.setText("1");
            Editable etext = sendNumEdit.getEditableText();
            Selection.setSelection(etext, 1);
        } else {
            int num = Integer.parseInt(str);
            // A typed 0 likewise becomes 1 and the cursor is moved after it.
            if (num <= 0) {
                sendNumEdit.setText("1");
                Editable etext = sendNumEdit.getEditableText();
                Selection.setSelection(etext, 1);
            }
        }
    }
}
