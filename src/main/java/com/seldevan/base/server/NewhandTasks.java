/*
 * Keeps a cached NewhandInfo in AppPreferences in step with the server. fetchNewhandInfo first
 * answers its callback with the cached copy, then posts a request; on success it stores the reply
 * and broadcasts a NewhandEvent before answering again. refreshNewhandTasks fetches only when the
 * cache suggests work remains, which is only possible for the parent role. markTaskViewed changes
 * the cache before notifying the server, and reportTaskProgress and reportAction upload action
 * ids, the former refreshing afterwards.
 */
package com.seldevan.base.server;

import com.seldevan.base.event.NewhandEvent;
import com.seldevan.base.server.bean.growth.NewhandInfo;
import com.seldevan.base.server.bean.user.UserInfo;
import com.seldevan.base.util.AppPreferences;
import com.google.gson.JsonObject;

import de.greenrobot.event.EventBus;

/**
 * Manages the newhand tasks.
 */
public class NewhandTasks {

    public static void fetchNewhandInfo(final ServerCallbacks.Callback<NewhandInfo> callback) {
        // A non-null callback is called twice: first with the cached info and a null error, then
        // with the server result.
        if (callback != null)
            callback.onResult(NewhandTasks.getNewhandInfo(), null);

        VolleyRequests.postRequest(
                1,
                "mod=task&ac=taskstatus&cmdcode=102",
                NewhandInfo.class,
                new ServerCallbacks.Callback<NewhandInfo>() {
                    @Override
                    public void onResult(NewhandInfo info, XltError xltError) {
                        // On error the cache and event are left alone, but the callback below
                        // still receives the error.
                        if (xltError == null) {
                            AppPreferences.getInstance().setNewhandInfo(info);
                            EventBus.getDefault().post(new NewhandEvent(info));
                        }

                        if (callback != null)
                            callback.onResult(info, xltError);
                    }
                },
                ""
        );
    }

    public static void refreshNewhandTasks() {
        if (hasUnfinishedTasks()) {
            fetchNewhandInfo(null);
        }
    }

    /**
     * For example, a parent whose cached info is all viewed with no task to guide gets false; any
     * other role always gets false.
     */
    private static boolean hasUnfinishedTasks() {
        if (UserService.getRole() == UserInfo.GROUP_PARENT) {
            NewhandInfo info = AppPreferences.getInstance().getNewhandInfo();
            // Compared by identity, so this relies on the preferences handing back the same EMPTY
            // instance when nothing is stored.
            if (info == NewhandInfo.EMPTY)
                return true;
            else if (!info.isAllViewed() || info.getFirstTaskToGuide() != null)
                return true;
        }
        return false;
    }

    public static NewhandInfo getNewhandInfo() {
        return AppPreferences.getInstance().getNewhandInfo();
    }

    public static void markTaskViewed(int taskId) {
        // The cache is updated before the request, so readers see the task as viewed at once; the
        // server reply is ignored.
        NewhandInfo newhandInfo = AppPreferences.getInstance().getNewhandInfo();
        newhandInfo.setViewed(taskId);
        AppPreferences.getInstance().setNewhandInfo(newhandInfo);

        JsonObject obj = new JsonObject();
        obj.addProperty("taskid", taskId);
        VolleyRequests.postRequest(
                1,
                "mod=bbq&ac=changetaskstate&&cmdcode=103",
                Object.class,
                new ServerCallbacks.Callback<Object>() {
                    @Override
                    public void onResult(Object o, XltError xltError) {
                    }
                },
                obj.toString()
        );
    }

    public static void reportTaskProgress(int taskId) {
        // Only task 3 is reported, and only while the cache marks it unfinished.
        if (taskId == 3) {
            boolean done = AppPreferences.getInstance().getNewhandInfo().isTaskFinish(taskId);
            if (!done) {
                JsonObject obj = new JsonObject();
                obj.addProperty("actionid", 7);
                VolleyRequests.postRequest(
                        1,
                        "mod=bbq&ac=upload_action&cmdcode=106",
                        Object.class,
                        new ServerCallbacks.Callback<Object>() {
                            @Override
                            public void onResult(Object o, XltError xltError) {
                                // Runs whatever the error, and fetches again only if
                                // hasUnfinishedTasks still holds.
                                refreshNewhandTasks();
                            }
                        },
                        obj.toString()
                );
            }
        }
    }

    public static void reportAction(int actionId) {
        // Other action ids are dropped silently; no callback is passed, so no reply is handled.
        if (actionId == 5 || actionId == 6) {
            JsonObject obj = new JsonObject();
            obj.addProperty("actionid", actionId);
            VolleyRequests.postRequest(
                    1,
                    "mod=bbq&ac=upload_action&cmdcode=106",
                    Object.class,
                    null,
                    obj.toString()
            );
        }
    }

}
