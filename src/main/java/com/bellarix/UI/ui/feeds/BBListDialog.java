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
import com.bellarix.UI.event.BabyInfoEvent;
import com.bellarix.UI.server.BabyCacheManager;
import com.bellarix.UI.server.LoginSession;
import com.bellarix.UI.server.bean.user.BaobaoData;
import com.bellarix.UI.server.bean.user.RspLogin;
import com.bellarix.UI.ui.mine.ModifyBabyInfoActivity;
import com.bellarix.UI.ui.mine.ShowBabyInfoActivity;
import com.bellarix.UI.ui.user.FillRelationActivity;
import com.bellarix.UI.util.DisplayOptions;
import com.bellarix.UI.util.ToastUtil;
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
        Dialog dialog = new Dialog(getActivity(), R.style.common_dialog);

        dialog.setContentView(R.layout.dialog_main_bb_list);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);

        if (LoginSession.getBaobaoList() == null || LoginSession.getBaobaoList().length == 0) {
            this.dismiss();
        }

        listView = (ListView) dialog.findViewById(R.id.list);
        adapter = new BaobaoListAdapter(getActivity(), LoginSession.getBaobaoList());
        listView.setAdapter(adapter);

        ImageView imgAvatar = (ImageView) dialog.findViewById(R.id.bb_img);
        ImageLoader.getInstance().displayImage(LoginSession.getCurrentBaobao().avartar, imgAvatar, DisplayOptions.defaultOptions);
        dialog.findViewById(R.id.back).setOnClickListener(this);

        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        return dialog;
    }

    private BaobaoListAdapter adapter;
    private ListView      listView;

    private class BaobaoListAdapter extends BaseAdapter {
        private LayoutInflater inflater;
        private ArrayList<BaobaoData> items;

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

            ImageLoader.getInstance().displayImage(data.avartar, holder.avatarView, DisplayOptions.defaultOptions);
            holder.nameView.setText(data.realname);
            holder.ageView.setText(data.age);

            if (LoginSession.getCurrentBaobaoUid() == data.uid) {
                view.setBackgroundResource(R.drawable.btn_red_border);
            } else {
                view.setBackgroundResource(R.drawable.btn_gray_border);
            }
            return view;
        }

    }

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
            int position = (Integer) v.getTag();
            RspLogin mRspLogin = LoginSession.rspLogin;
            BaobaoData data = null;
            if (null != mRspLogin && position < mRspLogin.baobaodata.length &&
                    null != mRspLogin.baobaodata[position]) {
                data = mRspLogin.baobaodata[position];
            }
            if (null != data && data.qx == 1 && (data.realname.length() == 0 || data.gender == 0 || data.avartar.length() == 0
                    || data.avartar.indexOf("lasttime=0") != -1)) {
                // 需要完善
                ModifyBabyInfoActivity.start(getActivity(), ModifyBabyInfoActivity.MODE_COMPLETE, position);
            } else if (null != data && data.gxid == 0) {
                ToastUtil.makeText(XltbgApplication.getContext(), R.string.alter_fill_baobao_gx, Toast.LENGTH_LONG).show();
                Intent intent = new Intent(getActivity(), FillRelationActivity.class);
                intent.putExtra("iRelation", data.gxid);
                intent.putExtra("sRelation", data.gxname);
                intent.putExtra("Nickname", LoginSession.getMobile());
                intent.putExtra("BaobaoUID", data.uid);
                startActivity(intent);
            } else if (LoginSession.switchBaobao(position)) {
                BabyCacheManager.clear();
                EventBus.getDefault().post(new BabyInfoEvent(LoginSession.getCurrentBaobao()));
            }
            dismiss();
        }

        if (viewId == R.id.detail) {
            int pos = (Integer) v.getTag();
            ShowBabyInfoActivity.start(getActivity(), pos);
            dismiss();
        }
    }
}
