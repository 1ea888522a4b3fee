/*
 * Coordinates feed posts by combining three sources: a local cache keyed by guid, a queue of
 * FeedsTask entries held by TaskManager, and server endpoints reached through VolleyRequests.
 * Writers such as saveDraft, repost and saveToQueue fill sender fields from the current role and
 * hand a FeedsTask to the queue. Readers such as listFeeds and fetchFeeds answer first from cache
 * or queue and then from the server, writing server results back into the cache. mergeFeeds folds
 * queued posts into those lists by graphtime. syncFeeds and deleteFeeds remove cache entries, and
 * some changes are announced over EventBus.
 */
package com.bellarix.UI.server;

import android.text.TextUtils;

import com.seldevan.base.XltbgApplication;
import com.seldevan.base.server.CacheManager;
import com.seldevan.base.server.ResponseListener;
import com.seldevan.base.server.ServerCallbacks;
import com.seldevan.base.server.UserService;
import com.seldevan.base.server.VolleyRequests;
import com.seldevan.base.server.XltError;
import com.seldevan.base.server.NewhandTasks;
import com.seldevan.base.server.task.TaskBase;
import com.seldevan.base.server.task.TaskManager;
import com.seldevan.base.util.AppPreferences;
import com.seldevan.base.util.ToastHelper;
import com.seldevan.base.dao.model.FeedsBean;
import com.seldevan.base.server.bean.user.BaobaoData;
import com.seldevan.base.server.bean.user.ClassData;
import com.seldevan.base.server.bean.user.SchoolData;
import com.seldevan.base.server.bean.user.UserInfo;
import com.google.gson.JsonObject;
import com.bellarix.UI.event.FeedsEvent;
import com.bellarix.UI.event.FeedDeletedEvent;
import com.bellarix.UI.server.task.FeedsTask;
import com.bellarix.UI.server.bean.feeds.Feeds;
import com.bellarix.UI.server.bean.feeds.ReqFeedsCollect;
import com.bellarix.UI.server.bean.feeds.ReqListFeeds;
import com.bellarix.UI.server.bean.feeds.RspListFeeds;
import com.bellarix.UI.server.bean.feeds.RspPostFeeds;
import com.bellarix.UI.server.bean.feeds.RspSyncFeeds;
import com.bellarix.UI.ui.mine.MineDataCache;
import com.qiniu.android.storage.UpProgressHandler;
import com.qiniu.android.storage.UploadManager;
import com.qiniu.android.storage.UploadOptions;
import com.bellarix.UI.R;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;

public class FeedsService {

    /**
     * A single UploadManager is shared by every uploadImage call for the life of the process.
     */
    private static UploadManager uploadManager = new UploadManager();
    // 按 graphtime 从新到旧排序
    private static Comparator<Feeds> graphTimeComparator = new Comparator<Feeds>() {
        @Override
        public int compare(Feeds leftFeeds, Feeds rightFeeds) {
            // Orders newest first: graphtime values 10, 30, 20 sort to 30, 20, 10. Equal times
            // return 0, and Collections.sort is stable, so ties keep their input order.
            if (leftFeeds.graphtime > rightFeeds.graphtime)
                return -1;
            if (leftFeeds.graphtime < rightFeeds.graphtime)
                return 1;
            return 0;
        }
    };

    /**
     * 判断当前用户对该帖子是否有权限
     */
    public static boolean canAccess(int dtype, long feedsCreator, long classuid, long schoolid) {
        // The creator always has access, whatever dtype is. Otherwise the result depends on role
        // and dtype: parents with dtype 1 need the active baobao's qx to be 1 or 2, and parents
        // with dtype 4 need ismanage equal to 1. Teachers with dtype 2 need classuid to match the
        // current class, and masters with dtype 2 or 3 need schoolid to match the first school in
        // the login data. Any other combination returns false.
        if (feedsCreator == UserService.getUserInfo().uid) {
            return true;
        }

        if (UserService.getRole() == UserInfo.GROUP_PARENT && dtype == 1) {
            BaobaoData currentBaobao = UserService.getActiveBaobao();
            int qxType = currentBaobao.getQx();
            if (qxType == 1 || qxType == 2) {
                return true;
            }
        } else if (UserService.getRole() == UserInfo.GROUP_PARENT && dtype == 4) {
            if (UserService.getUserInfo().ismanage == 1) {
                return true;
            }
        } else if (UserService.getRole() == UserInfo.GROUP_TEACHER) {
            if (dtype == 2) {
                ClassData currentClassData = UserService.getCurrentClass();
                if (currentClassData != null) {
                    // A classuid of 0 or less never matches, so the teacher check fails for it.
                    if (classuid > 0 && currentClassData.classid == classuid) {
                        return true;
                    }
                }
            }
        } else if (UserService.getRole() == UserInfo.GROUP_MASTER) {
            if (dtype == 2 || dtype == 3){
                SchoolData[] data = UserService.loginResponse.schooldata;
                if (data != null && data.length > 0) {
                    // Only the first schooldata entry is compared.
                    SchoolData currentSchoolData = UserService.loginResponse.schooldata[0];
                    if (currentSchoolData != null) {
                        if (schoolid > 0 && currentSchoolData.schoolid == schoolid) {
                            return true;
                        }
                    }
                }
            }
        }

        return false;

    }

    public static void saveToQueue(Feeds feeds) {
        // Tasks are looked up by the feed's localid, so saving the same local post again reuses
        // its queued task instead of adding a second one.
        FeedsTask feedsTask = (FeedsTask) TaskManager.findTask(feeds.localid);

        if (feedsTask == null) {
            feedsTask = new FeedsTask(feeds);
        } else {
            // An existing task in status 5 is not resubmitted. A FeedsEvent is posted for it and
            // the method returns, leaving status and retries unchanged. Any other existing task is
            // reset to status 1 with zero retries and then submitted again.
            if (feedsTask.status.intValue() == 5) {
                EventBus.getDefault().post(new FeedsEvent(feedsTask));
                return;
            }
            feedsTask.status = 1;
            feedsTask.retries = 0;
        }

        TaskManager.submitTask(feedsTask);
    }

    /**
     * Unlike saveToQueue, this always queues a new FeedsTask and never looks up an existing one by
     * localid.
     */
    public static void saveDraft(Feeds feeds) {
        if (UserService.getRole() == UserInfo.GROUP_PARENT) {
            feeds.groupkey = 1;
            BaobaoData currentBaobao = UserService.getActiveBaobao();
            if (currentBaobao != null) {
                feeds.baobaoname = currentBaobao.realname;
                feeds.gxname = currentBaobao.gxname;
                feeds.gxid = currentBaobao.gxid;
            }
        } else if (UserService.getRole() == UserInfo.GROUP_TEACHER) {
            feeds.groupkey = 2;
            ClassData currentClass = UserService.getCurrentClass();
            if (currentClass != null) {
                feeds.classname = currentClass.classname;
            }
        } else if (UserService.getRole() == UserInfo.GROUP_MASTER) {
            feeds.groupkey = 3;
            if (UserService.loginResponse != null) {
                SchoolData[] data = UserService.loginResponse.schooldata;
                if (data != null && data.length > 0) {
                    feeds.schoolname = UserService.loginResponse.schooldata[0].schoolname;
                }
            }
        }
        feeds.creuid = UserService.getUserInfo().uid;
        // crenickname is set for dtype 4 posts and for teacher or master roles. A parent posting
        // any other dtype keeps whatever name the feed already had. An empty realname is replaced
        // by a fixed fallback string.
        if (feeds.dtype == 4 || UserService.getRole() == UserInfo.GROUP_MASTER || UserService.getRole() == UserInfo.GROUP_TEACHER) {
            feeds.crenickname = TextUtils.isEmpty(UserService.getUserInfo().realname) ? "\u533f\u540d" : UserService.getUserInfo().realname;
        }
        feeds.fb_flag = 0;
        FeedsTask feedsTask = new FeedsTask(feeds);
        TaskManager.submitTask(feedsTask);
    }

    public static void repost(final Feeds feeds) {
        // Only the parent role is handled. For other roles fb_flag is still set to 1, but nothing
        // is queued.
        feeds.fb_flag = 1;
        if (UserService.getRole() == UserInfo.GROUP_PARENT) {
            feeds.fbztx = UserService.getUserInfo().avartar;
            feeds.groupkey = 1;
            feeds.dtype = 1;
            BaobaoData currentBaobao = UserService.getActiveBaobao();
            feeds.baobaouid = currentBaobao.uid;
            feeds.commentcount = 0;
            feeds.reply = null;
            feeds.giftdata = null;
            // The old guid, nickname and creator are copied before creuid and guid are
            // overwritten; reversing these lines would store the reposting user as the old
            // creator. The guid is then cleared, and an empty guid makes postFeeds choose its add
            // endpoint rather than edit.
            feeds.oldguid = feeds.guid;
            feeds.oldcrenickname = feeds.crenickname;
            feeds.oldcreuid = feeds.creuid;
            feeds.creuid = UserService.getUserInfo().uid;
            feeds.guid = "";
            if (currentBaobao != null) {
                feeds.baobaoname = currentBaobao.realname;
                feeds.gxname = currentBaobao.gxname;
                feeds.gxid = currentBaobao.gxid;
            }
            FeedsTask feedsTask = new FeedsTask(feeds);
            TaskManager.submitTask(feedsTask);
        }
    }

    //为孩子本人转发
    public static void collectFeeds(final Feeds feeds, final ResponseListener<Feeds> listener) {
        // Sends the original post's oldguid together with this feed's baobao, class and school
        // fields. For roles other than parent no request is made, but the listener still receives
        // (null, null), so callers always get a completion.
        if (UserService.getRole() == UserInfo.GROUP_PARENT) {
            ReqFeedsCollect reqFeedsCollect = new ReqFeedsCollect();
            reqFeedsCollect.guid = feeds.oldguid;
            reqFeedsCollect.groupkey = 1;
            reqFeedsCollect.baobaouid = feeds.baobaouid;
            reqFeedsCollect.classuid = feeds.classuid;
            reqFeedsCollect.schoolid = feeds.schoolid;
            reqFeedsCollect.baobaoname = feeds.baobaoname;
            reqFeedsCollect.gxname = feeds.gxname;
            reqFeedsCollect.gxid = feeds.gxid;
            VolleyRequests.postRequest(1, "mod=zf&ac=adddynamic&cmdcode=76", Feeds.class,
                    new ServerCallbacks.Callback<Feeds>() {
                        @Override
                        public void onResponse(Feeds result, XltError error) {
                            // The listener runs before the success toast and also on failure, with
                            // the error passed through.
                            if (listener != null) {
                                listener.onResponse(result, error);
                            }
                            if (error == null) {
                                ToastHelper.makeText(XltbgApplication.getContext(), R.string.collect_success_hint, 1).show();
                            }
                        }
                    }, VolleyRequests.gson.toJson(reqFeedsCollect));
        } else {
            if (listener != null) {
                listener.onResponse(null, null);
            }
        }
    }

    public static void postFeeds(final Feeds feeds, final ResponseListener<RspPostFeeds> listener) {
        // The endpoint is picked in priority order. ispl equal to 1 always adds with the ispl
        // flag, even when guid is set. Otherwise a non-empty guid edits the existing post, and
        // otherwise a plain add is sent. The whole Feeds object is serialized as the body.
        String url = "mod=bbq&ac=adddynamic&cmdcode=11";
        if (feeds.ispl == 1) {
            url = "mod=bbq&ac=adddynamic&cmdcode=11&ispl=1";
        } else if (!TextUtils.isEmpty(feeds.guid)) {
            url = "mod=bbq&ac=editdynamic&cmdcode=84";
        }
        VolleyRequests.postRequest(1, url, RspPostFeeds.class, new ServerCallbacks.Callback<RspPostFeeds>() {
            @Override
            public void onResponse(RspPostFeeds result, XltError error) {
                if (listener != null) {
                    listener.onResponse(result, error);
                }
                if (error == null) {
                    // Newhand tasks are refreshed after a successful post except for dtype 4,
                    // while the success toast is shown in all cases.
                    if (feeds.dtype != 4) {
                        NewhandTasks.refreshNewhandTasks();
                    }
                    ToastHelper.makeText(XltbgApplication.getContext(), R.string.post_success_hint, 1).show();
                }
            }
        }, VolleyRequests.gson.toJson(feeds));
    }

    public static Feeds loadFeeds(String guid) {
        FeedsBean feedsBean = (FeedsBean) CacheManager.getInstance().load(1, guid);
        return feedsBean != null ? Feeds.getInstance(feedsBean) : null;
    }

    /**
     * With a null request, every queued feed except those in status 5 is returned. Otherwise a
     * feed must share the request's dtype and the matching owner id (baobaouid, classuid or
     * schoolid for dtype 1, 2 or 3) and be older than dateline; dtype 4 matches only on catid,
     * with no time limit. Example: with dateline 1000, a dtype 2 feed for the same class at
     * graphtime 900 is kept, and one at 1000 is dropped.
     */
    public static ArrayList<Feeds> getPendingFeeds(ReqListFeeds reqListFeeds) {
        List<TaskBase> tasks = TaskManager.listTasks(FeedsTask.TYPE);
        ArrayList<Feeds> feedsList = new ArrayList<>();
        for (TaskBase task : tasks) {
            if (task.status.intValue() == 5)
                continue;
            Feeds f = ((FeedsTask) task).feeds;
            if (reqListFeeds == null) {
                // Status, message and from = 4 are written onto the Feeds object the task itself
                // holds, so the task sees the same values.
                f.taskStatus = task.status;
                f.taskMessage = task.message;
                f.from = 4;
                feedsList.add(f);
            } else if (f.dtype == reqListFeeds.dtype) {
                if (
                        (reqListFeeds.dtype == 1 && f.baobaouid == reqListFeeds.baobaouid && f.graphtime < reqListFeeds.dateline) ||
                                (reqListFeeds.dtype == 2 && reqListFeeds.classuid == f.classuid && f.graphtime < reqListFeeds.dateline) ||
                                (reqListFeeds.dtype == 3 && reqListFeeds.schoolid == f.schoolid && f.graphtime < reqListFeeds.dateline) ||
                                (reqListFeeds.dtype == 4 && reqListFeeds.catid == f.catid)
                        ) {
                    f.taskStatus = task.status;
                    f.taskMessage = task.message;
                    f.from = 4;
                    feedsList.add(f);
                }
            }
        }
        return feedsList;
    }

    /**
     * Unlike getPendingFeeds, this keeps tasks in status 5 and applies no filter. A null task list
     * gives an empty list, not null.
     */
    public static ArrayList<Feeds> getAllPendingFeeds() {
        ArrayList<Feeds> feedsList = new ArrayList<>();
        List<TaskBase> tasks = TaskManager.listTasks(FeedsTask.TYPE);
        if (tasks != null) {
            for (TaskBase task : tasks) {
                Feeds f = ((FeedsTask) task).feeds;
                f.taskStatus = task.status;
                f.taskMessage = task.message;
                f.from = 4;
                feedsList.add(f);
            }
        }
        return feedsList;
    }

    /**
     * Returns null, not an empty list, when the request's database query finds nothing. Callers
     * here treat null and empty alike.
     */
    public static ArrayList<Feeds> loadFeedsFromDb(ReqListFeeds reqListFeeds) {
        List<FeedsBean> list = reqListFeeds.listFromDb();
        if (list != null && list.size() > 0) {
            ArrayList<Feeds> feedsList = new ArrayList<Feeds>();
            for (FeedsBean fb : list) {
                feedsList.add(Feeds.getInstance(fb));
            }
            return feedsList;
        }
        return null;
    }

    public static void deleteFeeds(final String guid, final int dtype, final ResponseListener<Object> listener) {
        // The cache entry is removed and FeedDeletedEvent is posted before the server is asked, so
        // the post disappears locally even if the server call fails. Such a failure reaches only
        // the listener.
        CacheManager.getInstance().delete(1, new FeedsBean(guid), true);
        EventBus.getDefault().post(new FeedDeletedEvent(guid));

        JsonObject jsonBody = new JsonObject();
        jsonBody.addProperty("guid", guid);
        if (dtype == 4) {
            jsonBody.addProperty("dtype", 4);
        }

        VolleyRequests.postRequest(1, "mod=bbq&ac=deletedynamic&cmdcode=13",
                Object.class, new ServerCallbacks.Callback<Object>() {
                    @Override
                    public void onResponse(Object result, XltError error) {
                        if (listener != null) {
                            listener.onResponse(result, error);
                        }
                    }
                }, jsonBody.toString());
    }

    public static void fetchFeeds(final String guid, final int dtype, final ResponseListener<Feeds> listener) {
        // dtype 4 is handled only by FeedsRepository. For other dtypes the listener can fire
        // twice: immediately with the cached copy, if one exists, and again when the server
        // answers. Callers must therefore accept a second result that replaces the first, and
        // listener must be non-null on this path.
        if (dtype == 4) {
            FeedsRepository.fetchFeedsDetail(guid, dtype, listener);
        } else {
            Feeds cached = loadFeeds(guid);
            if (cached != null) {
                listener.onResponse(cached, null);
            }
            fetchFeedsFromServer(guid, dtype, listener);
        }
    }

    public static void fetchFeedsFromServer(final String guid, int dtype, final ResponseListener<Feeds> listener) {
        JsonObject jsonBody = new JsonObject();
        jsonBody.addProperty("guid", guid);
        if (dtype == 4) {
            jsonBody.addProperty("dtype", 4);
        }

        VolleyRequests.postRequest(1, "mod=dynamic&ac=appoint&cmdcode=15",
                Feeds.class, new ServerCallbacks.Callback<Feeds>() {
                    @Override
                    public void onResponse(Feeds result, XltError error) {
                        // On success, a null result or flag 1 means the post is gone: a toast is
                        // shown and the cache entry is dropped. Otherwise the result is cached
                        // only when it carries a guid. The listener receives the raw result in
                        // either case, including null.
                        if (error == null) {
                            if (result == null || result.flag == 1) {
                                ToastHelper.makeText(XltbgApplication.getContext(), R.string.feeds_deleted).show();
                                CacheManager.getInstance().delete(1, new FeedsBean(guid), true);
                            } else {
                                if (!TextUtils.isEmpty(result.guid)) {
                                    CacheManager.getInstance().save(1, result.genFeedsBean(), true);
                                }
                            }
                            if (listener != null) {
                                listener.onResponse(result, error);
                            }
                        } else {
                            if (listener != null) {
                                listener.onResponse(result, error);
                            }
                        }
                    }
                }, VolleyRequests.gson.toJson(jsonBody));
    }

    /**
     * For type 0, the cached view (queued plus database feeds) is delivered first, but only when
     * non-empty; the server is queried afterwards, so the listener can fire twice. The copy held
     * in request is what gets serialized and later filters queued posts. req itself supplies type
     * and drives the database reads and deleteFromDb.
     */
    public static void listFeeds(final ReqListFeeds req, final ResponseListener<RspListFeeds> listener) {
        if (req.type == 0) {
            RspListFeeds rspListFeeds = new RspListFeeds();
            rspListFeeds.cache = mergeFeeds(getPendingFeeds(req), loadFeedsFromDb(req), -1);
            if (listener != null && rspListFeeds.cache != null && !rspListFeeds.cache.isEmpty()) {
                listener.onResponse(rspListFeeds, null);
            }
        }
        final ReqListFeeds request = new ReqListFeeds(req.dtype, req.type, req.baobaouid, req.classuid, req.schoolid, req.dateline, req.dbdateline, req.guid);
        VolleyRequests.postRequest(1, "mod=member&ac=dynamic_list&cmdcode=14", RspListFeeds.class,
                new ServerCallbacks.Callback<RspListFeeds>() {
                    @Override
                    public void onResponse(RspListFeeds result, XltError error) {
                        // Everything in this callback, cache writes included, runs only when a
                        // listener was given. Without one the response is discarded.
                        if (listener != null) {
                            if (error != null) {
                                // For type 2, a failed request is hidden: the listener gets a
                                // local merge bounded by dbdateline and a null error. Other types
                                // pass the error on with a null result.
                                if (req.type == 2) {
                                    RspListFeeds rspListFeeds = new RspListFeeds();
                                    rspListFeeds.cache = mergeFeeds(getPendingFeeds(req), loadFeedsFromDb(req), req.dbdateline);
                                    listener.onResponse(rspListFeeds, null);
                                } else {
                                    listener.onResponse(null, error);
                                }
                                return;
                            }
                            if (error == null) {
                                if (result != null && result.dynaarr != null) {
                                    ArrayList<Feeds> feedsList = result.dynaarr;
                                    // Parent feeds of dtype 1 are cached for every type: entries
                                    // with flag 1 are deleted and the rest saved. In all other
                                    // cases type 2 caches nothing. Type 0 first clears the
                                    // matching database slice, so entries missing from the
                                    // response do not remain.
                                    if (UserService.getRole() == UserInfo.GROUP_PARENT && request.dtype == 1) {
                                        for (Feeds feeds : feedsList) {
                                            if (feeds.flag == 1) {
                                                CacheManager.getInstance().delete(1, new FeedsBean(feeds.guid), true);
                                            } else {
                                                CacheManager.getInstance().save(1, feeds.genFeedsBean(), true);
                                            }
                                        }
                                    } else if (req.type != 2) {
                                        if (req.type == 0) {
                                            req.deleteFromDb();
                                        }

                                        for (Feeds feeds : feedsList) {
                                            if (feeds.flag != 1) {
                                                CacheManager.getInstance().save(1, feeds.genFeedsBean(), true);
                                            }
                                        }
                                    }
                                }

                                // A null result becomes an empty response, so queued posts can
                                // still be merged and a successful call never delivers null.
                                if (result == null) {
                                    result = new RspListFeeds();
                                }

                                // Type 0 merges queued posts with no upper time bound (-1), and
                                // type 2 bounds them by request.dateline. Other types return the
                                // server list unmerged.
                                if (req.type == 0) {
                                    result.dynaarr = mergeFeeds(getPendingFeeds(request), result.dynaarr, -1);
                                } else if (req.type == 2) {
                                    result.dynaarr = mergeFeeds(getPendingFeeds(request), result.dynaarr, request.dateline);
                                }
                                listener.onResponse(result, error);
                            }
                        }
                    }
                }, VolleyRequests.gson.toJson(request));
    }

    /**
     * When both lists have entries, this mutates and returns localFeedses. The first list is
     * always sorted newest first. First-list entries are kept when not older than the second
     * list's last entry, and below dateline if dateline is positive. Second-list entries sharing a
     * guid with a first-list entry are removed, then both are combined and re-sorted. Example:
     * first 50, 30, 10 and second 40, 20, dateline -1: the bound 20 keeps 50 and 30, giving 50,
     * 40, 30, 20.
     */
    private static ArrayList<Feeds> mergeFeeds(ArrayList<Feeds> remoteFeedses, ArrayList<Feeds> localFeedses, long dateline) {
        // A null or empty first list returns the second list unchanged, which may itself be null.
        // If only the second is empty, the first is returned, filtered by dateline when dateline
        // is positive.
        if (remoteFeedses == null || remoteFeedses.size() == 0) {
            return localFeedses;
        }
        ArrayList<Feeds> retVal;
        Collections.sort(remoteFeedses, graphTimeComparator);
        if (localFeedses == null || localFeedses.size() == 0) {
            if (dateline > 0) {
                retVal = new ArrayList<Feeds>();
                for (Feeds feeds : remoteFeedses) {
                    if (feeds.graphtime < dateline) {
                        retVal.add(feeds);
                    }
                }
            } else {
                retVal = remoteFeedses;
            }
            return retVal;
        }

        HashSet<String> guidSet = new HashSet<String>();

        for (Feeds feeds : remoteFeedses) {
            // Entries with an empty guid are left out of the set, so they never remove a
            // second-list entry.
            if (!TextUtils.isEmpty(feeds.guid)) {
                guidSet.add(feeds.guid);
            }
        }

        retVal = new ArrayList<Feeds>();

        // The second list's last entry sets the lower bound, so that list is expected to be newest
        // first already. Older first-list entries are dropped, not appended after it.
        long earliestTime = localFeedses.get(localFeedses.size() - 1).graphtime;

        if (dateline > 0) {
            for (Feeds feeds : remoteFeedses) {
                if (feeds.graphtime < dateline && feeds.graphtime >= earliestTime) {
                    retVal.add(feeds);
                }
            }
        } else {
            for (Feeds feeds : remoteFeedses) {
                if (feeds.graphtime >= earliestTime) {
                    retVal.add(feeds);
                }
            }
        }

        if (guidSet.size() > 0) {
            int size = localFeedses.size();
            // Removal runs from the end so indices not yet visited stay valid.
            for (int i = size - 1; i >= 0; i--) {
                Feeds feeds = localFeedses.get(i);
                if (guidSet.contains(feeds.guid)) {
                    localFeedses.remove(i);
                }
            }
        }

        localFeedses.addAll(retVal);
        Collections.sort(localFeedses, graphTimeComparator);
        return localFeedses;
    }

    public static void syncFeeds(BaobaoData baobao) {
        // The last sync time is stored per baobao under a key such as sync_42 for uid 42. The
        // first call for a baobao only records the current time and sends nothing. Later calls ask
        // for deletions since the stored time.
        final String lastSyncKey = String.format("sync_%d", baobao.uid);
        long lastSyncTime = AppPreferences.getInstance().getLongValue(lastSyncKey);
        if (lastSyncTime == 0) {
            AppPreferences.getInstance().setLongValue(lastSyncKey, System.currentTimeMillis());
        } else {
            ReqListFeeds reqListFeeds = new ReqListFeeds(0, 0, baobao.uid, 0, 0, lastSyncTime, 0, "");
            VolleyRequests.postRequest(1, "mod=member&ac=dynamic_del_list&cmdcode=46", RspSyncFeeds.class,
                    new ServerCallbacks.Callback<RspSyncFeeds>() {
                        @Override
                        public void onResponse(RspSyncFeeds result, XltError error) {
                            if (error != null) {
                                return;
                            }

                            // Guids in dynaarr1, dynaarr2 and dynaarr3 are deleted from the cache
                            // alike. The stored time advances only on a non-zero sync time, so an
                            // error or a response without a time leaves the same window for the
                            // next call.
                            if (result != null) {
                                if (result.dynaarr1 != null) {
                                    for (Feeds feeds : result.dynaarr1)
                                        CacheManager.getInstance().delete(1, new FeedsBean(feeds.guid), true);
                                }
                                if (result.dynaarr2 != null) {
                                    for (Feeds feeds : result.dynaarr2)
                                        CacheManager.getInstance().delete(1, new FeedsBean(feeds.guid), true);
                                }
                                if (result.dynaarr3 != null) {
                                    for (Feeds feeds : result.dynaarr3)
                                        CacheManager.getInstance().delete(1, new FeedsBean(feeds.guid), true);
                                }

                                long timestamp = result.getSyncTime();
                                if (timestamp != 0) {
                                    AppPreferences.getInstance().setLongValue(lastSyncKey, timestamp);
                                }
                            }
                        }
                    }, VolleyRequests.gson.toJson(reqListFeeds));
        }
    }

    public static void uploadImage(String path, UploadCallback completionHandler) {
        // Progress arrives as a fraction from 0 to 1 and is stored as a truncated whole percent:
        // 0.375 becomes 37. The key is null, the token comes from UserService, and the outcome
        // goes to completionHandler.
        UploadOptions opt = new UploadOptions(null, null, false,
                new UpProgressHandler() {
                    @Override
                    public void progress(String key, double percent) {
                        MineDataCache.getInstance().setStatus((int) (100 * percent));
                    }
                }, null);
        uploadManager.put(path, null, UserService.getQnToken(), completionHandler, opt);
    }

}
