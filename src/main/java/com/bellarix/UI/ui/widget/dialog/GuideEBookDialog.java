/*
 * DialogFragment that shows one guide message from R.string.ebook_guide with an OK button. The
 * null listener means OK simply dismisses. Its content comes only from resources, so a recreated
 * fragment builds the same dialog.
 */
package com.bellarix.UI.ui.widget.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.bellarix.UI.R;

/**
 * 第一次预览电子相册时的操作引导
 */
public class GuideEBookDialog extends DialogFragment {

    public static GuideEBookDialog newInstance() {
        return new GuideEBookDialog();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity())
                .setMessage(R.string.ebook_guide)
                .setPositiveButton(android.R.string.ok, null)
                .create();
    }
}
