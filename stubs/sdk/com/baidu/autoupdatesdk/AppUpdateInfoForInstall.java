// Stand-in for Baidu's app update SDK (com.baidu.autoupdatesdk): a newer version already downloaded.
package com.baidu.autoupdatesdk;

public class AppUpdateInfoForInstall {
}
