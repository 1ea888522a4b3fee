/*
 * Builds a dialog that shows up to six title/description text pairs passed in through the
 * fragment's arguments. onCreateDialog reads two string arrays, finds the TextViews in the layout,
 * and lines them up in two parallel lists. Each array index is then copied into the matching pair
 * of views. Back presses and outside touches do not close it; a tap on the layout's container
 * dismisses it.
 */
package com.bellarix.UI.ui.gift;

import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bellarix.UI.R;

import java.util.ArrayList;

public class QzkIntrFragment extends DialogFragment implements View.OnClickListener
{
    String[] titles;
    String[] descs;
    LinearLayout container;
    private TextView photoTitleView;
    private TextView photoDescView;
    private TextView groupTitleView;
    private TextView groupDescView;
    private TextView storeTitleView;
    private TextView storeDescView;
    private TextView giftTitleView;
    private TextView giftDescView;
    private TextView ledouTitleView;
    private TextView ledouDescView;
    private TextView shenfenTitleView;
    private TextView shenfenDescView;
    /**
     * Parallel lists in the fixed order photo, group, store, gift, ledou, shenfen, so index i of
     * the argument arrays lands in the i-th pair of views.
     */
    ArrayList<TextView> titleViews = new ArrayList<TextView>();
    ArrayList<TextView> descViews = new ArrayList<TextView>();

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        Dialog dialog = new Dialog(getActivity(), R.style.common_dialog);

        // Callers must put both "qzktxtTitle" and "qzktxtDesc" arrays in the arguments, since the
        // loop below reads their lengths and elements directly.
        Bundle bundle = getArguments();
        titles = bundle.getStringArray("qzktxtTitle");
        descs = bundle.getStringArray("qzktxtDesc");

        dialog.setContentView(R.layout.fragment_intr_qzkinfo);
        // With cancel disabled here and for outside touches, the container click listener below is
        // the way the dialog closes.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);

        photoTitleView = (TextView) dialog.findViewById(R.id.qkz_intr_photo_title);
        photoDescView = (TextView) dialog.findViewById(R.id.qkz_intr_photo_desc);
        groupTitleView = (TextView) dialog.findViewById(R.id.qkz_intr_group_title);
        groupDescView = (TextView) dialog.findViewById(R.id.qkz_intr_group_desc);
        storeTitleView = (TextView) dialog.findViewById(R.id.qkz_intr_store_title);
        storeDescView = (TextView) dialog.findViewById(R.id.qkz_intr_store_desc);
        giftTitleView = (TextView) dialog.findViewById(R.id.qkz_intr_gift_title);
        giftDescView = (TextView) dialog.findViewById(R.id.qkz_intr_gift_desc);
        ledouTitleView = (TextView) dialog.findViewById(R.id.qkz_intr_ledou_title);
        ledouDescView = (TextView) dialog.findViewById(R.id.qkz_intr_ledou_desc);
        shenfenTitleView = (TextView) dialog.findViewById(R.id.qkz_intr_shenfen_title);
        shenfenDescView = (TextView) dialog.findViewById(R.id.qkz_intr_shenfen_desc);
        container = (LinearLayout) dialog.findViewById(R.id.input_LinearLayout_container);
        container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        titleViews.add(photoTitleView);
        titleViews.add(groupTitleView);
        titleViews.add(storeTitleView);
        titleViews.add(giftTitleView);
        titleViews.add(ledouTitleView);
        titleViews.add(shenfenTitleView);

        descViews.add(photoDescView);
        descViews.add(groupDescView);
        descViews.add(storeDescView);
        descViews.add(giftDescView);
        descViews.add(ledouDescView);
        descViews.add(shenfenDescView);

        // The loop runs for titles.length entries, so descs must be at least that long and titles
        // at most six. For example, a titles array of length 3 fills photo, group and store, and
        // the other three pairs keep their layout text.
        for (int i = 0; i < titles.length; ++i) {
            titleViews.get(i).setText(titles[i]);
            descViews.get(i).setText(descs[i]);
        }

        // dialog背景透明
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        // Keeps the soft keyboard hidden when the dialog opens, and resizes the window if the
        // keyboard does appear.
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN|WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        return dialog;
    }

    @Override
    public void onClick(View v) {
    }
}
