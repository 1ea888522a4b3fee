// Stand-in for Baidu's app update SDK (com.baidu.autoupdatesdk): the end of the SDK's update dialog.
package com.baidu.autoupdatesdk;

public interface UICheckUpdateCallback {
    void onCheckComplete();
}
