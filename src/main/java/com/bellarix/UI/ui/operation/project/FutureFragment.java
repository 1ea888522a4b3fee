/*
 * A screen where the user types a preface, with a live length counter out of 200, and hands the
 * text to the hosting activity. The host must implement FutureCallback. The host supplies the baby
 * whose realname becomes the action bar title, and the right action-bar button sends the typed
 * text back through savePreface. showPreface lets the host fill the editor with existing text once
 * the view exists.
 */
package com.bellarix.UI.ui.operation.project;

import android.app.Activity;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.seldevan.base.server.bean.user.BaobaoData;
import com.seldevan.base.ui.BaseFragment;
import com.seldevan.base.util.ToastHelper;
import com.bellarix.UI.server.bean.operation.RspFuture;
import com.bellarix.UI.R;

public class FutureFragment extends BaseFragment {

    EditText contentEdit;
    TextView countView;

    FutureCallback listener;

    public static FutureFragment newInstance() {
        FutureFragment fragment = new FutureFragment();

        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Tests getActivity() rather than the parameter, and throws IllegalArgumentException
        // naming the interface when the host does not implement it, so an attached fragment always
        // has a non-null listener.
        if (getActivity() instanceof FutureCallback) {
            listener = ((FutureCallback) getActivity());
        } else {
            throw new IllegalArgumentException(activity + " must implement interface "
                    + FutureFragment.FutureCallback.class.getSimpleName());
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (getActivity() == null)
            return null;

        View view = inflater.inflate(R.layout.fragment_future, container, false);
        contentEdit = (EditText) view.findViewById(R.id.et_future_content);
        countView = (TextView) view.findViewById(R.id.tv_future_num);

        contentEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Fires after every change, including the setText in showPreface, so the counter
                // stays in sync; typing 12 characters shows "12/200".
                countView.setText(s.length() + "/200");
            }
        });

        setupActionBar(view);

        // The title is only replaced when the host returns a baby.
        if (listener != null && listener.getBaby() != null) {
            TextView titleView = (TextView) view.findViewById(R.id.actionbar_title);
            titleView.setText(listener.getBaby().realname);
        }

        return view;
    }

    public void showPreface(RspFuture future) {
        // countView is written before any null check, so this must run after onCreateView; the
        // counter resets to 0/200 even when the future is null or its preface empty, leaving the
        // editor text as it was.
        countView.setText("0/200");
        if (future == null || getActivity() == null || contentEdit == null)
            return;
        if (!TextUtils.isEmpty(future.preface)) {
            contentEdit.setText(future.preface);
            countView.setText(future.preface.length() + "/200");
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    protected int getTitleResId() {
        return R.string.feeds_list_edit;
    }

    @Override
    protected int getRightTextResId() {
        return R.string.mine_next;
    }

    @Override
    protected void onRightClick(View rightButton) {
        String preface = contentEdit.getText().toString();
        // Only a zero-length string is rejected; whitespace such as "  " has length 2 and still
        // reaches savePreface.
        if (preface.length() == 0) {
            ToastHelper.makeText(getActivity(), "至少得说点什么吧").show();
        } else {
            if (listener != null) {
                listener.savePreface(preface);
            }
        }
    }

    @Override
    protected void onBackClick() {
        // Back finishes the whole host activity rather than popping this fragment.
        if (getActivity() != null)
            getActivity().finish();
    }

    public interface FutureCallback {
        public void savePreface(String preface);

        public BaobaoData getBaby();
    }
}
