/*
 * Shows a dialog that lists the user's babies from UserService, with the active baby's avatar in
 * the header and its row outlined in red. Each row's select and detail buttons carry their row
 * position as a tag and send clicks to the fragment's onClick, which also handles the back view.
 * Selecting a row does one of three things: it opens profile completion, it opens relation
 * filling, or it switches the active baby, clears MineDataCache and posts an
 * ActiveBabyChangedEvent on EventBus. Each select or detail click then closes the dialog.
 */
package com.bellarix.UI.ui.feeds;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.seldevan.base.XltbgApplication;
import com.bellarix.UI.event.ActiveBabyChangedEvent;
import com.bellarix.UI.ui.mine.MineDataCache;
import com.seldevan.base.server.UserService;
import com.seldevan.base.server.bean.user.BaobaoData;
import com.seldevan.base.server.bean.user.RspLogin;
import com.bellarix.UI.ui.mine.ModifyBabyInfoActivity;
import com.bellarix.UI.ui.mine.ShowBabyInfoActivity;
import com.bellarix.UI.ui.user.FillRelationActivity;
import com.seldevan.base.util.ImageOptions;
import com.seldevan.base.util.ToastHelper;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.bellarix.UI.R;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

public class BBListDialog extends DialogFragment implements View.OnClickListener {

    public static BBListDialog newInstance() {
        return new BBListDialog();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The dialog is made non-cancelable and ignores outside touches, so closing it depends on
        // the back view or a row button.
        Dialog dialog = new Dialog(getActivity(), R.style.common_dialog);

        dialog.setContentView(R.layout.dialog_main_bb_list);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);

        // With no babies there is nothing to list, so the dialog is dismissed and returned before
        // the list and header are wired.
        if (UserService.getBaobaoArray() == null || UserService.getBaobaoArray().length == 0) {
            this.dismiss();
            return dialog;
        }

        listView = (ListView) dialog.findViewById(R.id.list);
        // The adapter takes its rows from the baby array at creation time, so later changes in
        // UserService do not appear until a new dialog is built.
        adapter = new BaobaoListAdapter(getActivity(), UserService.getBaobaoArray());
        listView.setAdapter(adapter);

        ImageView imgAvatar = (ImageView) dialog.findViewById(R.id.bb_img);
        ImageLoader.getInstance().displayImage(UserService.getActiveBaobao().avartar, imgAvatar, ImageOptions.defaultOptions);
        dialog.findViewById(R.id.back).setOnClickListener(this);

        // A transparent window background leaves only the layout's own shapes visible around the
        // content.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        return dialog;
    }

    private BaobaoListAdapter adapter;
    private ListView      listView;

    private class BaobaoListAdapter extends BaseAdapter {
        private LayoutInflater inflater;
        private ArrayList<BaobaoData> items;

        /**
         * Elements are copied into the list in array order, so row position i maps to
         * baobaodata[i], and getItemId reports that same position.
         */
        public BaobaoListAdapter(Context context, BaobaoData[] baobaodata) {
            this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            items = new ArrayList<BaobaoData>();
            int mLen = baobaodata.length;
            for (int i = 0; i < mLen; i++) {
                items.add(baobaodata[i]);
            }
        }

        @Override
        public int getCount() {
            return items.size();
        }

        public BaobaoData getBaobaoAt(int position) {
            return items.get(position);
        }

        @Override
        public Object getItem(int position) {
            return getBaobaoAt(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Rows are recycled through ViewHolder. Tags and listeners are set again on every bind
         * because a reused row would otherwise keep the position of the row it showed before.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            View view = null;
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                view = inflater.inflate(R.layout.item_main_bb_detail, parent, false);
                holder.avatarView = (ImageView) view.findViewById(R.id.logo);
                holder.selectButton = view.findViewById(R.id.select);
                holder.detailButton = view.findViewById(R.id.detail);
                holder.nameView = (TextView) view.findViewById(R.id.name);
                holder.ageView = (TextView) view.findViewById(R.id.age);

                view.setTag(holder);
            } else {
                view = convertView;
                holder = (ViewHolder) view.getTag();
            }

            holder.selectButton.setTag(position);
            holder.detailButton.setTag(position);
            holder.selectButton.setOnClickListener(BBListDialog.this);
            holder.detailButton.setOnClickListener(BBListDialog.this);

            BaobaoData data = getBaobaoAt(position);

            ImageLoader.getInstance().displayImage(data.avartar, holder.avatarView, ImageOptions.defaultOptions);
            holder.nameView.setText(data.realname);
            holder.ageView.setText(data.age);

            // The row whose uid equals the active baby's uid gets the red border. For example,
            // with active uid 7, only the row with uid 7 turns red. Both branches set a background
            // so a recycled row never keeps its previous colour.
            if (UserService.getActiveBaobao().uid == data.uid) {
                view.setBackgroundResource(R.drawable.btn_red_border);
            } else {
                view.setBackgroundResource(R.drawable.btn_gray_border);
            }
            return view;
        }

    }

    /**
     * Caches a row's child views so findViewById runs once per inflated row rather than on every
     * bind.
     */
    static class ViewHolder {
        ImageView avatarView;
        View      selectButton;

        TextView  ageView,
                nameView;
        View      detailButton;

    }

    @Override
    public void onClick(View v) {
        final int viewId = v.getId();

        if (viewId == R.id.back) {
            dismiss();
        }

        if (viewId == R.id.select) {
            // This is the position tagged onto the button in getView.
            int position = (Integer) v.getTag();
            RspLogin mRspLogin = UserService.loginResponse;
            BaobaoData data = null;
            // The position is checked against the login response's own array, and data stays null
            // if it is out of range or missing. In that case the completion and relation branches
            // are skipped.
            if (null != mRspLogin && position < mRspLogin.baobaodata.length &&
                    null != mRspLogin.baobaodata[position]) {
                data = mRspLogin.baobaodata[position];
            }
            // Completion is required when qx equals 1 and the name is empty, gender is 0, the
            // avatar is empty, or the avatar contains "lasttime=0". For example, qx 1 with gender
            // 0 opens ModifyBabyInfoActivity in MODE_COMPLETE for this position.
            if (null != data && data.qx == 1 && (data.realname.length() == 0 || data.gender == 0 || data.avartar.length() == 0
                    || data.avartar.indexOf("lasttime=0") != -1)) {
                // 需要完善
                ModifyBabyInfoActivity.start(getActivity(), ModifyBabyInfoActivity.MODE_COMPLETE, position);
            } else if (null != data && data.gxid == 0) {
                // A gxid of 0 shows a long toast and then opens FillRelationActivity. It passes
                // the relation id and name, the user's mobile as "Nickname", and the baby uid
                // narrowed to int.
                ToastHelper.makeText(XltbgApplication.getContext(), R.string.alter_fill_baobao_gx, Toast.LENGTH_LONG).show();
                Intent intent = new Intent(getActivity(), FillRelationActivity.class);
                intent.putExtra("iRelation", data.gxid);
                intent.putExtra("sRelation", data.gxname);
                intent.putExtra("Nickname", UserService.getUserInfo().mobile);
                intent.putExtra("BaobaoUID", (int) data.uid);
                startActivity(intent);
            } else if (UserService.selectBaobao(adapter.getBaobaoAt(position).uid)) {
                MineDataCache.getInstance().clearCache();
                EventBus.getDefault().post(new ActiveBabyChangedEvent(UserService.getActiveBaobao()));
            }
            // The dialog closes after any select outcome, including a failed selection.
            dismiss();
        }

        if (viewId == R.id.detail) {
            int pos = (Integer) v.getTag();
            // The detail button opens the read-only info screen for this row's uid.
            ShowBabyInfoActivity.start(getActivity(), adapter.getBaobaoAt(pos).uid);
            dismiss();
        }
    }
}
