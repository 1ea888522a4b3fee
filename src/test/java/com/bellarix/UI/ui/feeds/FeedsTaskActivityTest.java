/*
 * Exercises the feed upload queue: drafts saved through FeedsService run as FeedsTask entries in
 * TaskManager and are listed in FeedsTaskActivity, reached from the timeline's progress view.
 * status finds a task by its content and returns its state, and shown builds a row to read its
 * progress text. The tests cover a post the server refuses, which stays failed across a restart
 * and is then resent and cancelled, a photo upload held by the server and cancelled mid-flight,
 * and a finished post whose record is deleted. The item menu differs with the task's state, so the
 * position clicked in each menu matches the label in the comment beside it.
 */
package com.bellarix.UI.ui.feeds;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.bellarix.UI.R;
import com.bellarix.UI.server.FeedsService;
import com.bellarix.UI.server.bean.feeds.Feeds;
import com.bellarix.UI.server.bean.feeds.MediaBean;
import com.bellarix.UI.server.task.FeedsTask;
import com.seldevan.base.AppTestCase;
import com.seldevan.base.server.task.TaskBase;
import com.seldevan.base.server.task.TaskManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** The upload list: a refused post fails, survives a restart, is resent or cancelled; a done one is cleared. */
public class FeedsTaskActivityTest extends AppTestCase {

	private static Feeds feeds(long baby, String content) {
		Feeds f = new Feeds();
		f.dtype = 1;
		f.baobaouid = baby;
		f.content = content;
		// graphtime is the current time in seconds.
		f.graphtime = System.currentTimeMillis() / 1000;
		return f;
	}

	/**
	 * Scans only FeedsTask entries; 0 means no task has this content, and the waits compare
	 * against TaskBase constants instead.
	 */
	private static int status(String content) {
		List<TaskBase> tasks = TaskManager.listTasks(FeedsTask.TYPE);
		for (TaskBase t : tasks) {
			if (content.equals(((FeedsTask) t).feeds.content)) {
				return t.status;
			}
		}
		return 0;
	}

	private static String shown(ListView list, int row) {
		// The row is built fresh from the adapter rather than read from the screen, so this works
		// whether or not the list has been laid out.
		return ((TextView) list.getAdapter().getView(row, null, list).findViewById(R.id.progress)).getText().toString();
	}

	@Test
	public void failedUploadSurvivesARestartAndIsResentOrCancelled() throws Exception {
		assertNull(login("13800000002", "abcdef"));
		FeedsService.saveDraft(feeds(2002, "发到别人家宝宝")); // not this parent's baby: refused
		// The refusal arrives asynchronously, and the task is kept and marked failed instead of
		// being dropped.
		waitUntil(() -> status("发到别人家宝宝") == TaskBase.STATUS_FAILED);

		// After the restart the task must still be listed, so the queue has to outlast the
		// restart.
		restartApp();
		// the timeline says a post is waiting, and leads to the upload list
		BabyFeedsActivity timeline = Robolectric.buildActivity(BabyFeedsActivity.class,
				new Intent().putExtra("dtype", 1).putExtra("bb_id", 2001L)).setup().get();
		android.view.View progress = timeline.findViewById(R.id.post_progress);
		// The progress view turns visible once the timeline sees a waiting task, and clicking it
		// starts the upload list.
		waitUntil(() -> progress.getVisibility() == android.view.View.VISIBLE);
		progress.performClick();
		Intent started = shadowOf(timeline).getNextStartedActivity();
		FeedsTaskActivity activity = Robolectric.buildActivity(FeedsTaskActivity.class, started).setup().get();
		final ListView list = (ListView) activity.findViewById(R.id.list);
		assertEquals(1, list.getAdapter().getCount());
		assertEquals(activity.getString(R.string.post_failed), shown(list, 0));

		list.performItemClick(null, 0, 0);
		ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 1, 1); // 重发
		// Resending to a baby this parent cannot post to fails again, and the server still has no
		// such feed.
		waitUntil(() -> status("发到别人家宝宝") == TaskBase.STATUS_FAILED && server.findFeed("发到别人家宝宝") == null);

		list.performItemClick(null, 0, 0);
		ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 2, 2); // 取消上传
		waitUntil(() -> status("发到别人家宝宝") == TaskBase.STATUS_CANCELLED);
	}

	@Test
	public void cancellingAnUploadStopsItAndNothingIsPosted() throws Exception {
		assertNull(login("13800000002", "abcdef"));
		// The server holds uploads, so the task is still running when cancel is chosen.
		server.holdUploads();
		Feeds f = feeds(2001, "上传中取消");
		// An 8 by 8 PNG written to the cache directory gives the task a real file to upload.
		java.io.File png = new java.io.File(org.robolectric.RuntimeEnvironment.getApplication().getCacheDir(), "p.png");
		javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(8, 8, java.awt.image.BufferedImage.TYPE_INT_RGB), "png", png);
		MediaBean photo = new MediaBean();
		photo.setPath(png.getAbsolutePath());
		f.attachinfo = new java.util.ArrayList<MediaBean>(java.util.Collections.singletonList(photo));
		FeedsService.saveDraft(f);
		// With uploads held, the task stays pending.
		waitUntil(() -> status("上传中取消") == TaskBase.STATUS_PENDING);

		BabyFeedsActivity timeline = Robolectric.buildActivity(BabyFeedsActivity.class,
				new Intent().putExtra("dtype", 1).putExtra("bb_id", 2001L)).setup().get();
		android.view.View progress = timeline.findViewById(R.id.post_progress);
		waitUntil(() -> progress.getVisibility() == android.view.View.VISIBLE);
		progress.performClick();
		FeedsTaskActivity activity = Robolectric.buildActivity(FeedsTaskActivity.class,
				shadowOf(timeline).getNextStartedActivity()).setup().get();
		final ListView list = (ListView) activity.findViewById(R.id.list);
		list.performItemClick(null, 0, 0);
		// For a running task, cancel sits at position 1, not 2 as for a failed task.
		ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 1, 1); // 取消上传
		// Releasing only after the cancel lets the blocked upload finish, so its thread can end.
		server.releaseUploads();
		waitUntil(() -> { // the upload ends, and the task sees it was cancelled
			for (Thread t : Thread.getAllStackTraces().keySet()) if (t.getName().equals("qiniu-upload")) return false;
			return true;
		});
		// The fixed sleep and the wait that passes at once give the task time to react to the
		// ended upload before the state is read.
		Thread.sleep(300);
		waitUntil(() -> true);

		// The task ends cancelled, nothing reached the server, and the row shows post_cancelled.
		assertEquals(TaskBase.STATUS_CANCELLED, status("上传中取消"));
		assertNull(server.findFeed("上传中取消"));
		assertEquals(activity.getString(R.string.post_cancelled), shown(list, 0));
		// After a restart, a cancelled task no longer makes the timeline show its progress view.
		restartApp();
		BabyFeedsActivity again = Robolectric.buildActivity(BabyFeedsActivity.class,
				new Intent().putExtra("dtype", 1).putExtra("bb_id", 2001L)).setup().get();
		waitUntil(() -> true);
		assertEquals(android.view.View.GONE, again.findViewById(R.id.post_progress).getVisibility());
	}

	@Test
	public void doneUploadIsShownAndItsRecordCleared() {
		assertNull(login("13800000002", "abcdef"));
		FeedsService.saveDraft(feeds(2001, "小明今天很乖"));
		// Waits for both the task state and the server record, so the upload is fully done before
		// the list opens.
		waitUntil(() -> status("小明今天很乖") == TaskBase.STATUS_DONE && server.findFeed("小明今天很乖") != null);

		// The upload list is opened here without extras.
		FeedsTaskActivity activity = Robolectric.buildActivity(FeedsTaskActivity.class).setup().get();
		final ListView list = (ListView) activity.findViewById(R.id.list);
		assertEquals(activity.getString(R.string.post_success), shown(list, 0));
		list.performItemClick(null, 0, 0);
		// Deleting the only record removes the task itself from TaskManager and hides the list.
		ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 1, 1); // 删除记录
		assertEquals(android.view.View.GONE, list.getVisibility()); // the list says it is empty
		assertEquals(0, TaskManager.listTasks(FeedsTask.TYPE).size());
	}
}
