/*
 * Queued task that uploads a feed's local media one file at a time, then posts the feed. Each
 * upload rewrites the media bean to the uploaded copy, caches the task and calls uploadNext again,
 * until nothing local remains and post() runs. Every step broadcasts a FeedsEvent. getContent and
 * setContent round-trip the feed through Gson so the queue can store and restore it.
 */
package com.bellarix.UI.server.task;

import com.bellarix.UI.event.FeedsEvent;
import com.bellarix.UI.server.FeedsService;
import com.bellarix.UI.server.QiniuUploadHandler;
import com.bellarix.UI.server.bean.feeds.Feeds;
import com.bellarix.UI.server.bean.feeds.MediaBean;
import com.bellarix.UI.server.bean.feeds.QNPicInfo;
import com.bellarix.UI.server.bean.feeds.RspPostFeeds;
import com.qiniu.android.http.ResponseInfo;
import com.seldevan.base.server.ResponseListener;
import com.seldevan.base.server.ServerCallbacks;
import com.seldevan.base.server.VolleyRequests;
import com.seldevan.base.server.XltError;
import com.seldevan.base.server.task.TaskBase;
import com.seldevan.base.server.task.TaskManager;

import org.json.JSONObject;

import de.greenrobot.event.EventBus;

/**
 * 发布动态：先把本地的图片、视频（及视频封面）逐个上传到七牛，再发布动态。
 * 每一步都保存到任务队列，并以 FeedsEvent 通知进度和状态
 */
public class FeedsTask extends TaskBase {
	public static final String TYPE = FeedsTask.class.getName();

	public Feeds feeds;

	public FeedsTask() {
	}

	public FeedsTask(Feeds feeds) {
		// The superclass receives the feed's localid, and the id it settles on is written back, so
		// the feed and its task share one id.
		super(feeds.localid);
		this.feeds = feeds;
		feeds.localid = id;
	}

	@Override
	public void setContent(String content) {
		feeds = gson.fromJson(content, Feeds.class);
	}

	@Override
	public String getContent() {
		return gson.toJson(feeds, Feeds.class);
	}

	@Override
	public void submit() {
		super.submit();
		EventBus.getDefault().post(new FeedsEvent(this));
		uploadNext();
	}

	/**
	 * 还没上传的下一个文件
	 */
	private MediaBean nextLocalMedia() {
		if (feeds.attachinfo != null) {
			for (MediaBean m : feeds.attachinfo) {
				// An attachment is checked before its cover, so a video file uploads ahead of its
				// cover image.
				if (m.isLocal()) {
					return m;
				}
				if (m.data != null && m.data.yt != null && m.data.yt.isLocal()) {
					return m.data.yt;
				}
			}
		}
		return null;
	}

	private void uploadNext() {
		final MediaBean media = nextLocalMedia();
		if (media == null) {
			if (!isCancelled()) {
				post();
			}
			return;
		}
		// Media marked ADDR_LOCAL_ORG upload from orgpath and all others from filepath. filepath
		// is then overwritten with the uploaded URL.
		String path = media.remote == MediaBean.ADDR_LOCAL_ORG ? media.orgpath : media.filepath;
		FeedsService.uploadImage(path, new QiniuUploadHandler(new QiniuUploadHandler.QiniuUploadCallback() {
			@Override
			public void onSuccess(String key, ResponseInfo info, JSONObject response) {
				QNPicInfo qn = VolleyRequests.gson.fromJson(response.toString(), QNPicInfo.class);
				media.filepath = MediaBean.genQNFullUrl(qn.key);
				media.remote = MediaBean.ADDR_QINIU;
				media.width = qn.width;
				media.height = qn.height;
				media.size = qn.size;
				// The bean is updated before the cancel check, so a cancelled task keeps the
				// uploaded URL but is neither cached nor continued.
				if (isCancelled()) {
					return;
				}
				cache();
				EventBus.getDefault().post(new FeedsEvent(FeedsTask.this));
				uploadNext();
			}

			@Override
			public void onFailure(int statusCode, ResponseInfo info) {
				// A negative status code is turned into the network error code before retry
				// handling.
				handleRetry(new XltError(statusCode < 0 ? ServerCallbacks.ERROR_NETWORK : statusCode, info.error));
			}
		}));
	}

	private void post() {
		FeedsService.postFeeds(feeds, new ResponseListener<RspPostFeeds>() {
			@Override
			public void onResponse(RspPostFeeds result, XltError error) {
				if (error != null) {
					handleRetry(error);
					return;
				}
				// Without a guid in the reply, the feed keeps its local values, but the task still
				// finishes as done.
				if (result != null && result.guid != null) {
					feeds.guid = result.guid;
					feeds.dateline = result.dateline;
				}
				finish(STATUS_DONE, "");
			}
		});
	}

	/**
	 * 在上传列表里被取消了吗（取消的是任务记录，不是正在运行的这一份）
	 */
	private boolean isCancelled() {
		// Cancellation is read from the stored record and copied into this instance, so once seen
		// it stays set even if the record changes later.
		TaskBase stored = TaskManager.findTask(id);
		if (stored != null && stored.status == STATUS_CANCELLED) {
			status = STATUS_CANCELLED;
		}
		return status == STATUS_CANCELLED;
	}

	/**
	 * 结束（完成、失败或取消），通知界面
	 */
	@Override
	public void finish(int status, String message) {
		super.finish(status, message);
		EventBus.getDefault().post(new FeedsEvent(this));
	}
}
