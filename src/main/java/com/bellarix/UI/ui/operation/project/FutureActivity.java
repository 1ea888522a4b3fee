/*
 * Runs a two-step editor for a baby's "future" entry: one fragment takes a preface, the other a
 * list of scenes that each have an optional picture and memo. Both steps write into one RspFuture
 * cached in MineDataCache. loadFuture clears that cache first, and savePreface or saveScenes
 * create the object on demand. Saving scenes passes the non-blank ones to PostFutureTask. That
 * task uploads local pictures in the background, swaps their paths for remote URLs, then posts the
 * whole RspFuture as JSON through a browser activity and closes this screen.
 */
package com.bellarix.UI.ui.operation.project;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;

import com.seldevan.base.WebUrls;
import com.seldevan.base.XltbgApplication;
import com.seldevan.base.server.bean.user.BaobaoData;
import com.seldevan.base.server.VolleyRequests;
import com.seldevan.base.server.ResponseListener;
import com.seldevan.base.server.UserService;
import com.seldevan.base.server.XltError;
import com.seldevan.base.server.task.TaskManager;
import com.seldevan.base.ui.BaseFragmentActivity;
import com.seldevan.base.util.ToastHelper;
import com.bellarix.UI.server.AdvertisementService;
import com.bellarix.UI.server.FeedsService;
import com.bellarix.UI.server.QiniuUploadHandler;
import com.bellarix.UI.server.bean.feeds.MediaBean;
import com.bellarix.UI.server.bean.feeds.QNPicInfo;
import com.bellarix.UI.server.bean.operation.FutureData;
import com.bellarix.UI.server.bean.operation.ResponseData;
import com.bellarix.UI.server.bean.operation.RspFuture;
import com.bellarix.UI.ui.ActivityWebBrowser;
import com.bellarix.UI.ui.mine.MineDataCache;
import com.qiniu.android.http.ResponseInfo;
import com.bellarix.UI.R;

import java.util.LinkedList;

import org.json.JSONObject;

public class FutureActivity extends BaseFragmentActivity implements View.OnClickListener,
        FutureFragment.FutureCallback, FutureSceneFragment.SceneCallback {

    /**
     * Both fragments share one container and only one is shown at a time, which onBackPressed
     * relies on.
     */
    FutureFragment futureFragment;
    FutureSceneFragment sceneFragment;

    /**
     * Looked up once from the "babyuid" extra; loadFuture and both save paths read its uid.
     */
    BaobaoData baby;

    public static void start(Context context, long babyuid) {
        Intent intent = new Intent(context, FutureActivity.class);
        intent.putExtra("babyuid", babyuid);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pic_browser);

        baby = UserService.getBaobaoById(getIntent().getLongExtra("babyuid", 0L));

        loadFuture();

        sceneFragment = FutureSceneFragment.newInstance();
        futureFragment = FutureFragment.newInstance();
        FragmentTransaction beginTransaction = getSupportFragmentManager().beginTransaction();
        // The scene fragment goes in first and the preface fragment is added over it. Hiding the
        // scene fragment in the same transaction makes the preface step the one shown on open.
        beginTransaction.replace(R.id.fl_pic_browser_content, sceneFragment);
        beginTransaction.add(R.id.fl_pic_browser_content, futureFragment);

        beginTransaction.hide(sceneFragment);

        beginTransaction.commitAllowingStateLoss();
    }

    private void loadFuture() {
        // Clearing the cache means a new session never reuses a preface or scenes left by an
        // earlier one.
        MineDataCache.getInstance().setRspFuture(null);

        showProgress(R.string.alter_posting_hint);
        AdvertisementService.getFuture(UserService.getUserInfo().uid, baby.uid,
                new ResponseListener<ResponseData>() {

                    @Override
                    public void onResponse(ResponseData response, XltError error) {
                        dismissProgress();
                        if (response != null && null == error) {

                            if (futureFragment != null) {
                                futureFragment.showPreface(response.arr);
                            }

                            if (sceneFragment != null) {
                                sceneFragment.showScenes(response.arr);
                            }
                        } else {
                            ToastHelper.makeText(FutureActivity.this, error.getMessage()).show();
                        }
                    }
                });
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    public void onBackPressed() {
        // Back on the preface step leaves the screen; back on the scene step returns to the
        // preface.
        if (futureFragment.isVisible()) {
            finish();
        } else if (sceneFragment.isVisible()) {
            showFuture();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The fragment starts the picture picker through the activity, so results arrive here.
        // Only successful ones are passed on, and the fragment matches them by request code.
        if (resultCode == RESULT_OK && sceneFragment != null) {
            sceneFragment.onActivityResult(requestCode, resultCode, data);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void savePreface(String preface) {
        // Creates the shared RspFuture with the user and baby uids when none is cached, otherwise
        // only replaces its preface, then flips to the scene step.
        RspFuture rspFuture = MineDataCache.getInstance().getRspFuture();
        if (null == rspFuture) {
            rspFuture = new RspFuture();
            rspFuture.uid = UserService.getUserInfo().uid;
            rspFuture.baobaouid = baby.uid;
            rspFuture.preface = preface;

            MineDataCache.getInstance().setRspFuture(rspFuture);
        } else {
            rspFuture.preface = preface;
        }

        FragmentTransaction beginTransaction = getSupportFragmentManager().beginTransaction();
        beginTransaction.hide(futureFragment);
        beginTransaction.show(sceneFragment);
        beginTransaction.commitAllowingStateLoss();
    }

    @Override
    public BaobaoData getCurrentBaby() {
        return baby;
    }

    @Override
    public BaobaoData getBaby() {
        return baby;
    }

    @Override
    public void showFuture() {
        FragmentTransaction beginTransaction = getSupportFragmentManager().beginTransaction();
        beginTransaction.hide(sceneFragment);
        beginTransaction.show(futureFragment);
        beginTransaction.commitAllowingStateLoss();
    }

    @Override
    public void saveScenes(LinkedList<FutureData> scenes) {

        RspFuture rspFuture = MineDataCache.getInstance().getRspFuture();
        if (null == rspFuture) {
            rspFuture = new RspFuture();
            rspFuture.uid = UserService.getUserInfo().uid;
            rspFuture.baobaouid = baby.uid;
            MineDataCache.getInstance().setRspFuture(rspFuture);
        }
        if (rspFuture == null || scenes == null || scenes.isEmpty()) {
            ToastHelper.makeText(FutureActivity.this, "请先增加场景").show();
            return;
        }

        LinkedList<FutureData> nonEmpty = new LinkedList<FutureData>();
        for (FutureData f : scenes) {
            if (TextUtils.isEmpty(f.imgurl)
                    && (TextUtils.isEmpty(f.memo) || f.memo.trim().length() == 0)) {
                continue;
            } else if (TextUtils.isEmpty(f.imgurl) || f.imgurl.startsWith("http://")) {
                f.id = 3; // markup as uploaded, nothing to upload
            } else {
                f.id = 0; // markup as 0 for uploading
            }

            nonEmpty.add(f);
        }

        if (nonEmpty.isEmpty() || nonEmpty.size() == 0) {
            ToastHelper.makeText(FutureActivity.this, "请先增加场景").show();
            return;
        }
        PostFutureTask task = new PostFutureTask(nonEmpty);
        task.execute();
    }

    class PostFutureTask extends AsyncTask<Void, Void, LinkedList<FutureData>> {
        LinkedList<FutureData> scenes;

        public PostFutureTask(LinkedList<FutureData> scenes) {
            this.scenes = scenes;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProgress(R.string.alter_posting_hint);
        }

        @Override
        protected LinkedList<FutureData> doInBackground(Void... params) {

            // At most three rounds. When neither mobile nor wifi is up, it waits five seconds once
            // and returns the list unchanged if still offline. Otherwise it uploads every scene at
            // status 0 or 1, then sleeps five seconds per scene still at 2.
            for (int i = 0; i < 3; i++) {
                if (!TaskManager.mobileConnected && !TaskManager.wifiConnected) {
                    ToastHelper.makeText(XltbgApplication.getContext(), R.string.post_network_error).show();
                    try {
                        Thread.sleep(5 * 1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    if (!TaskManager.mobileConnected && !TaskManager.wifiConnected) {
                        return scenes;
                    }
                }
                for (final FutureData scene : scenes) {
                    // Marking 2 before sending keeps later rounds from resending a pending
                    // picture. The callbacks set 3 on success or 1 so the next round retries.
                    if (scene.id <= 1) {
                        scene.id = 2; // markup as 2 for sent to service
                        FeedsService.uploadImage(scene.imgurl,
                                new QiniuUploadHandler(new QiniuUploadHandler.QiniuUploadCallback() {
                                    @Override
                                    public void onSuccess(String key, ResponseInfo info,
                                            JSONObject response) {

                                        scene.id = 3;
                                        QNPicInfo qnInfo = VolleyRequests.gson.fromJson(response
                                                .toString(), QNPicInfo.class);

                                        // The posted entry carries this full remote URL instead of
                                        // the local path.
                                        scene.imgurl = MediaBean.genQNFullUrl(qnInfo.key);
                                    }

                                    @Override
                                    public void onFailure(int statusCode, ResponseInfo responseInfo) {

                                        scene.id = 1; // markup as 1 for error
                                        ToastHelper.makeText(XltbgApplication.getContext(), "上传失败，请检查网络环境后上传。")
                                                .show();
                                    }
                                }));
                    }
                }
                for (FutureData scene : scenes) {
                    if (scene.id != 2) {
                        continue;
                    }
                    try {
                        Thread.sleep(5 * 1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
            return scenes;
        }

        @Override
        protected void onPostExecute(LinkedList<FutureData> result) {
            // Any scene not at 3 aborts the post. Renumbering the fragment's scenes 0, 1, 2 in
            // list order replaces the status values with distinct ids again, which the picker
            // request codes need.
            for (FutureData f : result) {
                if (f.id != 3) {
                    dismissProgress();
                    ToastHelper.makeText(FutureActivity.this, "上传失败，请检查网络环境后上传。").show();
                    int id = 0;
                    for (FutureData scene : sceneFragment.scenes) {
                        scene.id = id++; // 选图结果按场景 id 对应
                    }
                    return;
                }
            }
            postFuture(result);
        }

        protected void postFuture(LinkedList<FutureData> result) {
            super.onPostExecute(result);
            dismissProgress();
            // Attaches the uploaded scenes to the cached RspFuture as expand and sends it as JSON,
            // URL-encoded into one para form field.
            RspFuture rspFuture = MineDataCache.getInstance().getRspFuture();
            MineDataCache.getInstance().setRspFuture(rspFuture);
            rspFuture.expand = result;

            String params = "para=" + Uri.encode(VolleyRequests.gson.toJson(rspFuture));

            String url = WebUrls.BASE_URL + "bbq.php?mod=bbq&ac=add_future"
                    + "&cmdcode=108";

            // The browser activity performs the POST; this screen closes right after starting it.
            ActivityWebBrowser.startPostBrowser(FutureActivity.this, url, params, null);

            finish();
        }
    }
}
