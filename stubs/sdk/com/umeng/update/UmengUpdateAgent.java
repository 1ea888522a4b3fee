// Stand-in for Umeng's update SDK (com.umeng.update): its settings are kept; there is no update server here.
package com.umeng.update;

import android.content.Context;

public final class UmengUpdateAgent {
    private static boolean onlyWifi = true, autoPopup = true;
    private static UmengUpdateListener listener;

    private UmengUpdateAgent() {}

    public static void setUpdateOnlyWifi(boolean b) { onlyWifi = b; }

    public static void setUpdateAutoPopup(boolean b) { autoPopup = b; }

    public static void setUpdateListener(UmengUpdateListener l) { listener = l; }

    /** Would offer the version in {@code response}; no version is ever found here, so there is nothing to show. */
    public static void showUpdateDialog(Context context, UpdateResponse response) {
    }
}
