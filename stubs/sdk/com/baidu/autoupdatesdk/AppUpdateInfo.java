// Stand-in for Baidu's app update SDK (com.baidu.autoupdatesdk): a newer version on the update server.
package com.baidu.autoupdatesdk;

public class AppUpdateInfo {
}
