/*
 * Tests how task status behaves across failures and restarts. A TaskBase is submitted under a
 * logged-in account and then moved by handleRetry, finish or restartApp; TaskManager.findTask or
 * listTasks reads back what was kept.
 */
package com.seldevan.base.server.task;

import com.seldevan.base.AppTestCase;
import com.seldevan.base.server.XltError;

import org.junit.Test;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/** Tasks are kept in the user's cache: retried after network failures, restored after a restart. */
public class TaskQueueTest extends AppTestCase {

	@Test
	public void networkFailureIsRetriedButAServerRefusalFailsTheTask() {
		assertNull(login("13800000001", "123456"));
		TaskBase task = new TaskBase(0);
		task.submit();
		// Error code -1 counts as a network failure here: retries goes to 1 and the task stays
		// pending.
		task.handleRetry(new XltError(-1, "网络连接失败"));
		assertEquals(1, (int) task.retries);
		assertEquals(TaskBase.STATUS_PENDING, (int) task.status);

		// Code 108 is not retried. The task fails, and the stored copy carries the server's
		// message.
		task.handleRetry(new XltError(108, "没有权限"));
		assertEquals(TaskBase.STATUS_FAILED, (int) task.status);
		TaskBase stored = TaskManager.findTask(task.id);
		assertEquals(TaskBase.STATUS_FAILED, (int) stored.status);
		assertEquals("没有权限", stored.message);
	}

	@Test
	public void unfinishedTaskIsRestoredAfterARestart() throws Exception {
		assertNull(login("13800000001", "123456"));
		TaskBase task = new TaskBase(0);
		task.submit();
		restartApp();
		// Listed by class name after the restart, the one submitted task comes back with its id
		// and pending status.
		List<TaskBase> tasks = TaskManager.listTasks(TaskBase.class.getName());
		assertEquals(1, tasks.size());
		assertEquals(task.id, tasks.get(0).id);
		assertEquals(TaskBase.STATUS_PENDING, (int) tasks.get(0).status);
	}

	@Test
	public void cancelledOrFailedTaskIsNotRunAgainAfterARestart() throws Exception {
		assertNull(login("13800000001", "123456"));
		TaskBase cancelled = new TaskBase(0), failed = new TaskBase(0);
		cancelled.submit();
		failed.submit();
		// Both tasks are finished before the restart, and neither status may change afterwards.
		cancelled.finish(TaskBase.STATUS_CANCELLED, "");
		failed.finish(TaskBase.STATUS_FAILED, "没有权限");
		restartApp();
		Thread.sleep(300); // restored tasks run on the dispatcher's threads
		assertEquals(TaskBase.STATUS_CANCELLED, (int) TaskManager.findTask(cancelled.id).status);
		assertEquals(TaskBase.STATUS_FAILED, (int) TaskManager.findTask(failed.id).status);
	}
}
