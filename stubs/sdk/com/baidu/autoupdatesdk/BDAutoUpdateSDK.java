// Stand-in for Baidu's app update SDK (com.baidu.autoupdatesdk): there is no update server here, so every check
// answers "no new version".
package com.baidu.autoupdatesdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public final class BDAutoUpdateSDK {
    private BDAutoUpdateSDK() {}

    /** Checks for a newer version; the answer (none here) reaches the callback on the main thread. */
    public static void cpUpdateCheck(Context context, final CPCheckUpdateCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onCheckUpdateCallback(null, null);
            }
        });
    }

    /** Shows the SDK's own update dialog when a version is found; with none, it only reports completion. */
    public static void uiUpdateAction(Context context, final UICheckUpdateCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onCheckComplete();
            }
        });
    }
}
