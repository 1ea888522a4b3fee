// Stand-in for Umeng's update SDK (com.umeng.update): status 0 new version, 1 none, 2 no wifi, 3 time-out.
package com.umeng.update;

public interface UmengUpdateListener {
    void onUpdateReturned(int updateStatus, UpdateResponse updateInfo);
}
