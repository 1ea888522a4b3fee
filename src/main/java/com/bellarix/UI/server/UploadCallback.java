package com.bellarix.UI.server;

import com.qiniu.android.storage.UpCompletionHandler;

/**
 * 七牛上传结果
 */
public interface UploadCallback extends UpCompletionHandler {
}
