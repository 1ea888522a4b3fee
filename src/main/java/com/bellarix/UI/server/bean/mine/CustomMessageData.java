/*
 * Turns a message carrying an operation code (op) and a payload string (url) into an action in the
 * app, mostly opening a screen. opAction is the single entry point: it compares op with the MSG_
 * constants and, for many branches, checks UserService.getRole() before doing anything. The url
 * payload means different things per branch: a web path, a decimal id, or a JSON object that the
 * private helpers parse. Those helpers fall back to the logged-in user's data (getBaobaoUID,
 * current class or school) when the payload gives no id. getParam is a separate static helper that
 * builds full-screen overlay window parameters.
 */
package com.bellarix.UI.server.bean.mine;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import com.seldevan.base.WebUrls;
import com.seldevan.base.util.AppPreferences;
import com.seldevan.base.server.bean.user.BaobaoData;
import com.seldevan.base.server.bean.user.RspLogin;
import com.seldevan.base.server.bean.user.UserInfo;
import com.seldevan.base.server.UserService;
import com.seldevan.base.server.XltError;
import com.seldevan.base.server.CookieHttpStack;
import com.seldevan.base.server.ResponseListener;
import com.seldevan.base.ui.BaseFragmentActivity;
import com.bellarix.UI.event.ClassDynamicEvent;
import com.bellarix.UI.event.ActiveBabyChangedEvent;
import com.bellarix.UI.server.MineApi;
import com.bellarix.UI.server.bean.feeds.PostToParam;
import com.bellarix.UI.ui.ActivityWebBrowser;
import com.bellarix.UI.ui.feeds.BabyFeedsActivity;
import com.bellarix.UI.ui.feeds.FeedsDetailActivity;
import com.bellarix.UI.ui.feeds.FeedsPostActivity;
import com.bellarix.UI.ui.feeds.FriendsActivity;
import com.bellarix.UI.ui.feeds.TeacherPostToActivity;
import com.bellarix.UI.ui.feeds.image.AllPicBrowserActivity;
import com.bellarix.UI.ui.gift.BookWebviewActivity;
import com.bellarix.UI.ui.gift.GiftChangeActivity;
import com.bellarix.UI.ui.gift.GiftLedouDetailActivity;
import com.bellarix.UI.ui.mine.DailyReportActivity;
import com.bellarix.UI.ui.mine.PreviewEBookWebActivity;
import com.bellarix.UI.ui.mine.MineDataCache;
import com.bellarix.UI.ui.operation.project.FutureActivity;
import com.bellarix.UI.ui.user.RequestActivity;
import com.bellarix.UI.ui.widget.dialog.CommonAlertDialog;
import com.bellarix.UI.R;

import de.greenrobot.event.EventBus;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class CustomMessageData {

    /**
     * Selects the branch in opAction; a value that matches none of the MSG_ constants below, or
     * MSG_NOT_DISPOSE, makes opAction do nothing.
     */
    public int op;
    /**
     * Payload whose format depends on op: a relative or absolute web address, a decimal uid, or a
     * JSON object string, and it may be empty.
     */
    public String url;

    public static final int MSG_OPEN_URL = 1; // 打开网页
    public static final int MSG_OPEN_DYNAMIC = 2; // 打开详情
    public static final int MSG_NOT_DISPOSE = 3; //不处理
    public static final int MSG_OPEN_FAMILY = 4; //打开亲友团
    public static final int MSG_OPEN_MINE = 5; //打开我的
    public static final int MSG_OPEN_DAILY_REPORT = 6; //打开日常作业
    public static final int MSG_OPEN_PHOTO_REMINED = 7; //打开教师，成长记录编辑页面
    public static final int MSG_OPEN_INTEGRAL = 8; //打开财富值
    public static final int MSG_OPEN_BEANFUN = 9; //打开虚拟币
    public static final int MSG_OPEN_DAILY_REPORT_DETAIL = 10; //打开日常作业详情
    public static final int MSG_LOGOFF_NOTIFICATION = 11; // 下线
    public static final int MSG_OPEN_GIFT = 12;//打开礼物界面
    public static final int MSG_OPEN_FAMILY_2 = 13; //打开亲友团2
    public static final int MSG_OPEN_BABY_DYNAMIC = 14; // 打开宝宝动态
    public static final int MSG_OPEN_EBOOK = 15;  // 打开电子相册
    public static final int MSG_OPEN_PREVIEW_EBOOK = 16; // 预览电子相册
    public static final int MSG_OPEN_INVITED = 18; // 打开邀请
    public static final int MSG_OPEN_INVITED_MANAGE = 19;
    public static final int MSG_OPEN_FUTURE = 20;
    public static final int MSG_OPEN_GROWTHINFO = 21;
    public static final int MSG_OPEN_MINE_ATTENTIONLIST = 22;
    public static final int MSG_OPEN_UPLOAD_IMAGE = 23;
    public static final int MSG_OPEN_UPLOAD_VIDEO = 24;
    public static final int MSG_OPEN_UPLOAD_IMAGE_GALLERY=25;

    /**
     * Used only by logffNotification, for login times more than one day old; shared by every
     * instance of the class.
     */
    private static final SimpleDateFormat mDateFormatYMDHMS = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    /**
     * Dispatches on op through one if/else chain, so at most one branch runs per call. Branches
     * that need an id read it from url, and branches that need a role read it from
     * UserService.getRole().
     */
    public void opAction(final Context context) {
        if (op == MSG_NOT_DISPOSE)
            return;
        if (op == MSG_OPEN_URL) {
            if (!TextUtils.isEmpty(url)) {
                // A relative path gets WebUrls.BASE_URL prepended, and the url field itself is
                // overwritten. A second call on the same object therefore sees the full address
                // and skips the prefix.
                if (!url.startsWith("http://") && !url.startsWith("https://")) {
                    url = WebUrls.BASE_URL + url;
                }
                ActivityWebBrowser.startBrowser(context, url, null);
            }
        } else if (op == MSG_OPEN_DYNAMIC) {
            if (!TextUtils.isEmpty(url)) {
                FeedsDetailActivity.startFeedsDetail(context, url, 0, -1);
            }
        } else if (op == MSG_OPEN_FAMILY) {
            // Parents only; url is expected to be a decimal baby uid, which Long.parseLong turns
            // into the id given to FriendsActivity.
            if (!TextUtils.isEmpty(url) && UserService.getRole() == UserInfo.GROUP_PARENT) {
                long baobaoUid = Long.parseLong(url);
                FriendsActivity.start(context, baobaoUid);
            }
        } else if (op == MSG_OPEN_MINE) {
            if (context instanceof BaseFragmentActivity) {
                ((BaseFragmentActivity) context).onCustomEvent(3, 0);
            }
        } else if (op == MSG_OPEN_INTEGRAL) {
            // Only teacher or master roles reach the gift screen; other roles get no action.
            if (UserService.getRole() == UserInfo.GROUP_TEACHER || UserService.getRole() == UserInfo.GROUP_MASTER) {
                GiftChangeActivity.start(context);
            }
        } else if (op == MSG_OPEN_PHOTO_REMINED) {
            if (UserService.getRole() == UserInfo.GROUP_TEACHER) {
                Intent intent = new Intent("teacher.intent.action.GrowthRecordActivity");
                context.startActivity(intent);
            }
        } else if (op == MSG_OPEN_DAILY_REPORT) {
            if (!TextUtils.isEmpty(url) && UserService.getRole() == UserInfo.GROUP_TEACHER) {
                // The cache is initialised with the context before url is used as the lookup key.
                // When no item matches, no screen is opened.
                MineDataCache.getInstance().initDailyReportItems(context);//初始化
                DailyReportItem reportItem = MineDataCache.getInstance().getDailyReportItem(url);
                if (reportItem != null) {
                    // Opens the teacher list screen by intent action string, passing the matched
                    // item's typeid as the "typeid" extra.
                    Intent intent = new Intent("teacher.intent.action.DailyReportListActivity");
                    intent.putExtra("typeid", reportItem.typeid);
                    context.startActivity(intent);
                }
            }
        } else if (op == MSG_OPEN_BEANFUN) {
            if (UserService.getRole() == UserInfo.GROUP_TEACHER || UserService.getRole() == UserInfo.GROUP_MASTER) {
                GiftLedouDetailActivity.start(context);
            }
        }else if (op == MSG_OPEN_DAILY_REPORT_DETAIL) {
            openDailyReportDetail(context);
        }else if (op == MSG_OPEN_FAMILY_2) {
            if(UserService.getRole() == UserInfo.GROUP_PARENT){
                // Uses url as the baby uid when present, otherwise the uid of the baby chosen by
                // getBaobaoUID.
                long uid=0;
                if(!TextUtils.isEmpty(url)){
                    uid=Long.parseLong(url);
                }else {
                    uid=getBaobaoUID().uid;
                }
                FriendsActivity.start(context, uid);
            }
        }else if (op == MSG_LOGOFF_NOTIFICATION) {
            logffNotification(context);
        } else if (op == MSG_OPEN_BABY_DYNAMIC){
            openBabyDynamic(context);
        } else if (op == MSG_OPEN_EBOOK){
            openEBook(context);
        } else if (op == MSG_OPEN_PREVIEW_EBOOK) {
            openPreviewEBook(context);
        } else if (op == MSG_OPEN_INVITED) {
            RequestActivity.start(context);
        }else if(op == MSG_OPEN_INVITED_MANAGE){
            if (UserService.getRole() == UserInfo.GROUP_PARENT) {
                Intent intent = new Intent("babygroup.intent.action.VerifyAttentionMyBabyActivity");
                context.startActivity(intent);
            }else if(UserService.getRole()==UserInfo.GROUP_TEACHER){
                Intent intent = new Intent("teacher.intent.action.RequestManageActivity");
                context.startActivity(intent);
            }
        }else if (op == MSG_OPEN_FUTURE) {
            if (UserService.getRole() == UserInfo.GROUP_PARENT) {
                long uid=0;
                if(!TextUtils.isEmpty(url)){
                    uid=Long.parseLong(url);
                }else {
                    uid=getBaobaoUID().uid;
                }
                FutureActivity.start(context,uid);
            }
        }else if (op == MSG_OPEN_GROWTHINFO) {
            if(UserService.getRole() == UserInfo.GROUP_PARENT){
                Intent intent = new Intent("babygroup.intent.action.GrowthInfoActivity");
                context.startActivity(intent);
            }
        }else if (op == MSG_OPEN_MINE_ATTENTIONLIST) {
            if(UserService.getRole() == UserInfo.GROUP_PARENT){
                Intent intent = new Intent("babygroup.intent.action.AttentionListActivity");
                context.startActivity(intent);
            }
        }else if (op == MSG_OPEN_UPLOAD_IMAGE|| op == MSG_OPEN_UPLOAD_VIDEO){
            // Video maps to ptype 1 and image to 0; the gallery branch below uses 3.
            int ptype = (op == MSG_OPEN_UPLOAD_VIDEO?1:0);
            BaobaoData baobaoData;
            if (UserService.getRole() == UserInfo.GROUP_PARENT) {
                baobaoData = getBaobaoUID();
                if(!TextUtils.isEmpty(url))
                {
                    // A non-empty url replaces the default baby with the one whose id it holds.
                    baobaoData = UserService.getBaobaoById(Long.parseLong(url));
                }
                FeedsPostActivity.startForPostTo(context, new PostToParam(1,baobaoData, ptype));
            } else {
                // Non-parent roles cast context to Activity, so this branch requires an Activity
                // context.
                TeacherPostToActivity.start((Activity) context, new PostToParam(ptype));
            }
        }else if(op==MSG_OPEN_UPLOAD_IMAGE_GALLERY){
            BaobaoData baobaoData;
            if (UserService.getRole() == UserInfo.GROUP_PARENT) {
                baobaoData = getBaobaoUID();
                if(!TextUtils.isEmpty(url))
                {
                    baobaoData = UserService.getBaobaoById(Long.parseLong(url));
                }
                AllPicBrowserActivity.startPicker(context,  new PostToParam(1,baobaoData,3));
            } else {
                TeacherPostToActivity.start((Activity) context, new PostToParam(3));
            }
        }
    }

    /**
     * True only when UserService.pendingRealname is non-empty and, read as a decimal int, equals
     * groupId. An empty value gives false.
     */
    private boolean isBbgGroup(int groupId) {

        String realName = UserService.pendingRealname;
        if(!TextUtils.isEmpty(realName)){
            if (Integer.parseInt(realName) == groupId) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the first baby in the login response whose getQx() is 1. If there is no login
     * response, no baby list, or no match, it returns UserService.getActiveBaobao() instead.
     * Callers read .uid from the result straight away.
     */
    private BaobaoData getBaobaoUID() {
        BaobaoData ret = null;
        if (UserService.loginResponse != null
                && UserService.loginResponse.baobaodata != null) {
            for (BaobaoData temp : UserService.loginResponse.baobaodata) {
                if (temp.getQx() == 1) {
                    ret = temp;
                    break;
                }
            }
        }
        if (ret == null) {
            ret = UserService.getActiveBaobao();
        }
        return ret;
    }

    /**
     * Opens an e-book for the JSON payload {"baobaouid", "dtype"}; dtype defaults to 1 and the uid
     * to 0. Role 0 does nothing. A parse failure leaves uid at 0, so the role fallback applies.
     * Example: a parent with url {"baobaouid":0,"dtype":2} ends with uid taken from getBaobaoUID()
     * and albumType 1; the payload's dtype 2 is replaced.
     */
    private void openEBook(Context context) {
        int role = UserService.getRole();
        if (role != 0) {
            long uid = 0;
            int albumType = 0;
            int schoolId = 0;
            if(!TextUtils.isEmpty(url)){
                try {
                    JSONObject json = new JSONObject(url);
                    uid=json.optLong("baobaouid",0);
                    albumType = json.optInt("dtype",1);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            if(UserService.getRole()==UserInfo.GROUP_PARENT){
                if(TextUtils.isEmpty(url)||uid==0) {
                    uid=getBaobaoUID().uid;
                    albumType=1;
                }
            }else if(UserService.getRole()==UserInfo.GROUP_TEACHER){
                // Teacher fallback uses the current class id with album type 2. schoolId is set
                // for teachers whether or not the payload gave a uid.
                if(TextUtils.isEmpty(url)||uid==0){
                    uid=UserService.getCurrentClass().classid;
                    albumType=2;
                }
                schoolId=UserService.getCurrentSchool().schoolid;
            }else if(UserService.getRole()==UserInfo.GROUP_MASTER){
                if(TextUtils.isEmpty(url)||uid==0){
                    // Master fallback uses the default school id with album type 3. A nonzero role
                    // that is none of the three keeps the payload's values.
                    uid=UserService.getDefaultSchool().schoolid;
                    albumType=3;

                }
            }
            BookWebviewActivity.start(context,albumType,uid,schoolId);
        }
    }


    /**
     * Same payload parsing and per-role fallback as openEBook (1 for baby, 2 for class, 3 for
     * school). The difference is that no school id is passed on.
     */
    private void openPreviewEBook(Context context) {
        int role = UserService.getRole();
        if (role != 0) {
            long uid = 0;
            int albumType = 0;
            if(!TextUtils.isEmpty(url)){
                try {
                    JSONObject json = new JSONObject(url);
                    uid=json.optLong("baobaouid",0);
                    albumType = json.optInt("dtype",1);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            if(UserService.getRole()==UserInfo.GROUP_PARENT){
                if(TextUtils.isEmpty(url)||uid==0) {
                    uid=getBaobaoUID().uid;
                    albumType=1;
                }
            }else if(UserService.getRole()==UserInfo.GROUP_TEACHER){
                if(TextUtils.isEmpty(url)||uid==0){
                    uid=UserService.getCurrentClass().classid;
                    albumType=2;
                }
            }else if(UserService.getRole()==UserInfo.GROUP_MASTER){
                if(TextUtils.isEmpty(url)||uid==0){
                    uid=UserService.getDefaultSchool().schoolid;
                    albumType=3;

                }
            }
            PreviewEBookWebActivity.startWithUid(context,uid,albumType);
        }
    }

    /**
     * Reads dtype (default 1), baobaouid, classuid and schoolid from the JSON payload. Any
     * exception, including malformed JSON, is swallowed and nothing opens.
     */
    private void openBabyDynamic(final Context context){
        if (!TextUtils.isEmpty(url)) {
            try {
                JSONObject json = new JSONObject(url);
                final int dtype = json.optInt("dtype", 1);
                 final int babyuid = json.optInt("baobaouid", 0);
                int classuid = json.optInt("classuid", 0);
                int schoolid = json.optInt("schoolid", 0);
                // For parents viewing a baby (1) or class (2) feed, a re-login runs first. Its
                // callback posts the matching event: ActiveBabyChangedEvent is posted only when
                // selectBaobao accepts the uid.
                if (UserService.getRole() == UserInfo.GROUP_PARENT && (dtype == 1 || dtype == 2)) {
                    UserService.loginWithCurrentAuthority(new ResponseListener<RspLogin>() {
                        @Override
                        public void onResponse(RspLogin rspLogin, XltError error) {
                            if (dtype == 2) {//班级
                                 EventBus.getDefault().post(new ClassDynamicEvent());
                            } else if (UserService.selectBaobao(babyuid)) {
                                EventBus.getDefault().post(new ActiveBabyChangedEvent(babyuid));
                            }
                            // After the events are posted, the login state is marked logged out
                            // when UserService.shouldRefresh() says so.
                            if (UserService.shouldRefresh()) {
                                UserService.markLoggedOut();
                            }
                        }
                    });
                }
                // Runs right after the re-login request is issued, without waiting for its
                // callback.
                BabyFeedsActivity.start(context, dtype, babyuid, classuid, schoolid);
            } catch (Exception e) {

            }
        }
    }

    /**
     * Payload is JSON with "uid" and "d". org.json's optString gives "" for a missing key, so a
     * missing "d" fails the length check and returns. A missing or non-numeric "uid" makes the
     * parse calls throw, and the catch block below swallows that.
     */
    private void openDailyReportDetail(Context context){
        if(!TextUtils.isEmpty(url)){
            try {
                JSONObject json = new JSONObject(url);
                String uid = json.optString("uid");
                String date = json.optString("d");
                // Any "d" value shorter than 7 characters, for example 6, ends the method without
                // opening a screen.
                if (uid == null || date == null || date.length() < 7) {
                    return;
                }
                if (UserService.getRole() == 0) {
                    return;
                }
                BaobaoData data = null;
                if (UserService.getRole() == UserInfo.GROUP_PARENT
                        || UserService.getRole() == UserInfo.GROUP_TEACHER) {
                    // Parents and teachers need a loaded baby list from the login response, or
                    // nothing opens.
                    if (UserService.loginResponse == null
                            || UserService.loginResponse.baobaodata == null) {
                        return;
                    }
                    // Compares each baby's uid with uid read as an int, stopping at the first
                    // match.
                    for (BaobaoData temp : UserService.loginResponse.baobaodata) {
                        if (temp.uid == Integer.parseInt(uid)) {
                            data = temp;
                            break;
                        }
                    }
                }
                String name = (data != null ? data.realname : "");
                // The screen gets the baby looked up by id through UserService.getBaobaoById, not
                // the loop's match.
                DailyReportActivity.start(context, UserService.getBaobaoById(Long.parseLong(uid)));
            }catch (Exception e){

            }
        }
    }

    /**
     * Shows a blocking dialog about a login on another device, using the JSON payload {"id", "os",
     * "lt"}. A missing "id" or "lt" makes getString or getLong throw. The exception is printed and
     * no dialog appears.
     */
    @SuppressLint("NewApi")
    private void logffNotification(final Context context) {
        if (!TextUtils.isEmpty(url)) {
            try {
                JSONObject json = new JSONObject(url);
                // An "id" equal to this device's stored token means the login was this device's
                // own, so no dialog is shown.
                if (json.getString("id").equals(AppPreferences.getInstance().getToken(context))) {
                    return;
                }
                int os = json.optInt("os");
                long loginTime = json.getLong("lt");
                // lt is in seconds; multiplying by 1000 gives the milliseconds that Date expects.
                Date date = new Date(loginTime * 1000);
                String time;
                long elapse = System.currentTimeMillis() / 1000L - loginTime;
                // Logins under 86400 seconds old show only hour and minute, without zero padding.
                // Example: a login at 09:05 an hour ago gives elapse 3600, which is below 86400,
                // so the text is "9:5". Older logins use the full yyyy-MM-dd HH:mm:ss format.
                if (elapse < 60 * 60 * 24) {
                    time = String.format("%s:%s", date.getHours(), date.getMinutes());
                } else {
                    time = mDateFormatYMDHMS.format(date);
                }
                // os 1 is shown as iPhone; any other value, including a missing one (optInt gives
                // 0), as Android.
                String header = os == 1 ? "iPhone" : "Android";
                final String message = String.format("您的账号于%s在一台%s手机登录。如非本人操作，建议拨打客服电话：4000000000 修改密码或紧急冻结账号。", time, header);
                final CommonAlertDialog dialog = new CommonAlertDialog(context);
                // Neither back nor an outside touch closes the dialog, so the user must choose one
                // of the two buttons.
                dialog.setCancelable(false);
                dialog.setCanceledOnTouchOutside(false);
                dialog.setTitle("提示");
                dialog.setMessage(message);
                dialog.setNegativeButton("重新登录", new View.OnClickListener() {
                    public void onClick(View v) {
                        dialog.dismiss();
                        // Marks the session invalid without clearing cookies or the saved
                        // password.
                        UserService.setSessionInvalid(true);
                    }
                });
                dialog.setPositiveButton("下线", new View.OnClickListener() {
                    public void onClick(View v) {
                        dialog.dismiss();
                        // Clears the cookie store and then saves it, so the persisted cookies are
                        // the cleared set. The saved password is blanked only while a login
                        // response exists.
                        CookieHttpStack.clearCookies();
                        AppPreferences.getInstance().saveCookies();
                        if (UserService.loginResponse != null) {
                            UserService.savePassword("");
                        }
                        if (context instanceof BaseFragmentActivity) {
                            ((BaseFragmentActivity) context).showProgress(R.string.alter_posting_hint);
                        }
                        // The logout callback runs for both success and error. It always removes
                        // the progress indicator and marks the session invalid.
                        MineApi.logout(new ReqExitLogin(), new ResponseListener<RspPersonalInfo>() {
                            public void onResponse(RspPersonalInfo response, XltError error) {
                                if (context instanceof BaseFragmentActivity) {
                                    ((BaseFragmentActivity) context).dismissProgress();
                                }
                                UserService.setSessionInvalid(true);
                            }
                        });
                    }
                });
                dialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Builds parameters for a full-screen, centred, transparent window of system alert type. The
     * flags keep the window from taking key focus.
     */
    public static WindowManager.LayoutParams getParam() {
        WindowManager.LayoutParams param = new WindowManager.LayoutParams();
        param.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
        param.flags = WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM
                | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        param.format = PixelFormat.TRANSPARENT;
        param.width = WindowManager.LayoutParams.MATCH_PARENT;
        param.height = WindowManager.LayoutParams.MATCH_PARENT;
        param.gravity = Gravity.CENTER;
        return param;
    }
}
