/*
 * Shows the editable scene list for the second step. Each row has a numbered label, a delete
 * button, a picture slot, and a memo field whose text goes straight into its FutureData. A scene's
 * id gives its row a unique picker request code. The host activity forwards the picker result
 * back, and onActivityResult finds the scene by that code. The right action bar button hands the
 * list to the host through SceneCallback.saveScenes, and back asks the host to return to the
 * preface step.
 */
package com.bellarix.UI.ui.operation.project;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.seldevan.base.server.bean.user.BaobaoData;
import com.seldevan.base.ui.BaseFragment;
import com.seldevan.base.ui.widget.CornerTextView;
import com.seldevan.base.util.ImageOptions;
import com.seldevan.base.util.ToastHelper;
import com.bellarix.UI.server.bean.feeds.MediaBean;
import com.bellarix.UI.server.bean.operation.FutureData;
import com.bellarix.UI.server.bean.operation.RspFuture;
import com.bellarix.UI.ui.feeds.image.AllPicBrowserActivity;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.bellarix.UI.R;

import java.util.ArrayList;
import java.util.LinkedList;

public class FutureSceneFragment extends BaseFragment implements View.OnClickListener {

    /**
     * The host receives this same list on save, so changes it makes to these objects show up here.
     */
    LinkedList<FutureData> scenes = new LinkedList<FutureData>();

    ListView sceneList;
    SceneAdapter adapter;

    CornerTextView addButton;

    SceneCallback listener;

    public static FutureSceneFragment newInstance() {
        FutureSceneFragment fragment = new FutureSceneFragment();

        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Any host that does not implement SceneCallback fails here at attach time.
        if (getActivity() instanceof SceneCallback) {
            listener = ((SceneCallback) getActivity());
        } else {
            throw new IllegalArgumentException(activity + " must implement interface "
                    + SceneCallback.class.getSimpleName());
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

        // Seeds two empty rows, ids 0 and 1, so there is something to fill before data arrives.
        FutureData scene = new FutureData();
        scene.id = 0;
        scenes.add(scene);

        FutureData scene2 = new FutureData();
        scene2.id = 1;
        scenes.add(scene2);

        View view = inflater.inflate(R.layout.fragment_future_scene, container, false);

        setupActionBar(view);

        addButton = (CornerTextView) view.findViewById(R.id.ct_add);
        addButton.setOnClickListener(this);

        sceneList = (ListView) view.findViewById(R.id.lv_scene);
        adapter = new SceneAdapter(getActivity());
        sceneList.setAdapter(adapter);

        // When the host supplies a baby, the title shows its real name in place of the default
        // title.
        if (listener != null && listener.getCurrentBaby() != null) {
            TextView titleView = (TextView) view.findViewById(R.id.actionbar_title);
            titleView.setText(listener.getCurrentBaby().realname);
        }

        return view;
    }

    /**
     * Does nothing before the adapter exists or when the response has no scenes, so the default
     * rows stay. Otherwise server scenes replace the list and take their positions as ids: three
     * scenes get 0, 1 and 2.
     */
    public void showScenes(RspFuture future) {
        if (future == null || getActivity() == null || adapter == null)
            return;
        if (null == future.expand || future.expand.isEmpty())
            return;
        scenes.clear();
        for (int i = 0; i < future.expand.size(); i++) {
            future.expand.get(i).id = i;
            scenes.add(future.expand.get(i));
        }
        adapter.notifyDataSetChanged();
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
    public void onClick(View v) {
        if (v.getId() == R.id.ct_add) {
            // add new scene
            if (scenes.size() >= 20) {
                ToastHelper.makeText(getActivity(), "最多只能增加20个场景").show();
            } else {
                // The new id is one more than the largest existing id, or 0 for an empty list.
                // With ids 0, 1 and 4 it gets 5, so ids stay unique after deletes.
                FutureData scene = new FutureData();
                scene.id = 0;
                for (FutureData f : scenes) {
                    if (f.id >= scene.id) {
                        scene.id = f.id + 1;
                    }
                }
                scenes.add(scene);
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    protected int getTitleResId() {
        return R.string.feeds_list_edit;
    }

    @Override
    protected int getRightTextResId() {
        return R.string.video_preview;
    }

    @Override
    protected void onRightClick(View rightButton) {
        if (listener != null) {
            listener.saveScenes(scenes);
        }
    }

    @Override
    protected void onBackClick() {
        if (listener != null) {
            listener.showFuture();
        }
    }

    /**
     * Implemented by the host: saveScenes gets the list on the preview action, getCurrentBaby
     * supplies the title, and showFuture goes back to the preface.
     */
    public interface SceneCallback {
        public void saveScenes(LinkedList<FutureData> data);

        public BaobaoData getCurrentBaby();

        public void showFuture();
    }

    private class SceneAdapter extends BaseAdapter {

        Activity activity;

        public SceneAdapter(Activity activity) {
            super();
            this.activity = activity;
        }

        @Override
        public int getCount() {
            return scenes.size();
        }

        @Override
        public Object getItem(int position) {
            return scenes.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            ViewHolder holder;

            if (view == null) {
                view = LayoutInflater.from(activity).inflate(R.layout.item_fragment_future_scene, parent, false);
                holder = new ViewHolder();
                holder.sceneText = (TextView) view.findViewById(R.id.tv_scene);
                holder.deleteButton = (CornerTextView) view.findViewById(R.id.ct_del);

                holder.photoView = (ImageView) view.findViewById(R.id.iv_take_photo);

                holder.memoEdit = (EditText) view.findViewById(R.id.et_content);
                holder.numView = (TextView) view.findViewById(R.id.tv_num);

                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }

            FutureData scene = (FutureData) getItem(position);
            holder.data = scene;

            // The label follows row position, not id, so numbering closes up after a delete.
            holder.sceneText.setText("场景" + (position + 1));

            // Recycled rows are rebound to other scenes, so click handlers read the scene from the
            // view tag rather than capturing it.
            holder.deleteButton.setTag(scene);
            holder.deleteButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    FutureData scene = (FutureData) v.getTag();
                    if (scene != null) {
                        scenes.remove(scene);
                        adapter.notifyDataSetChanged();
                    }
                }
            });
            if (!TextUtils.isEmpty(scene.imgurl)) {
                String uri = "file://" + scene.imgurl;
                if (scene.imgurl.startsWith("http://")) {
                    uri = scene.imgurl;
                }
                ImageLoader.getInstance().displayImage(uri, holder.photoView, ImageOptions.defaultOptions);
            } else {
                holder.photoView.setImageResource(R.drawable.add_pic);
            }

            holder.photoView.setTag(scene);
            holder.photoView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    FutureData scene = (FutureData) v.getTag();
                    if (scene == null)
                        return;

                    // the request code carries the scene id so the result can be matched back
                    Intent intent = new Intent(activity, AllPicBrowserActivity.class);
                    intent.putExtra("com.bellarix.UI.ui.feeds.image.from", 0);

                    intent.putExtra("com.bellarix.UI.ui.feeds.image.max", 1);
                    // The picker returns one picture. Scene id 2 gives request code 1002, which
                    // onActivityResult maps back to that scene.
                    activity.startActivityForResult(intent, scene.id + 1000);
                }
            });
            // The counter shows memo length out of 50, and a null or empty memo shows 0/50.
            if (TextUtils.isEmpty(scene.memo)) {
                holder.memoEdit.setText("");
                holder.numView.setText("0/50");
            } else {
                holder.memoEdit.setText(scene.memo);
                holder.numView.setText(scene.memo.length() + "/50");
            }

            holder.memoEdit.addTextChangedListener(new MemoWatcher(holder));

            return view;
        }
    }

    /**
     * Caches a row's views plus the scene it currently shows, which MemoWatcher writes into.
     */
    static class ViewHolder {
        TextView sceneText;
        CornerTextView deleteButton;
        ImageView photoView;
        EditText memoEdit;
        TextView numView;

        FutureData data;
    }

    private class MemoWatcher implements TextWatcher {
        ViewHolder holder;

        public MemoWatcher(ViewHolder holder) {
            this.holder = holder;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Every edit updates the counter and stores the full text in the holder's current
            // scene, so no separate save step is needed.
            holder.numView.setText(s.length() + "/50");
            holder.data.memo = s.toString();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // -1 is Activity.RESULT_OK. The first scene whose id plus 1000 equals the request code
        // takes the first selected media path; a code that matches no scene is ignored.
        if (resultCode == -1) {
            if (data != null && scenes != null && !scenes.isEmpty()) {
                for (FutureData f : scenes) {
                    if (f.id + 1000 == requestCode) {
                        ArrayList<MediaBean> medias = data.getParcelableArrayListExtra("key_selected_path");
                        f.imgurl = medias.get(0).getPath();
                        adapter.notifyDataSetChanged();

                        break;
                    }
                }
            }
        }
    }
}
