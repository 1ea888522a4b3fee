/*
 * Worker thread that takes tasks from the shared priority queue, highest priority first, and calls
 * submit on each one not yet finished. It catches exceptions so one failing task does not end the
 * thread. An interrupt ends the loop only after halt has set the stop flag.
 */
package com.seldevan.base.server.task;

import android.os.Process;

import com.seldevan.base.util.Logger;

import java.util.concurrent.BlockingQueue;

public class TaskWorker extends Thread {

	private volatile boolean stopped = false;
	private final BlockingQueue<TaskBase> queue;

	public TaskWorker(BlockingQueue<TaskBase> queue) {
		this.queue = queue;
	}
	
	public void halt() {
		this.stopped = true;
		this.interrupt();
	}

	@Override
	public void run() {
		Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);

		TaskBase task;
		while (true) {
			try {
				// take blocks until a task is available.
				task = queue.take();
			} catch (InterruptedException ex) {
				if (stopped)
					return;
				continue;
			}

			try {
				if ( !task.isFinished()){
					task.submit();	
				}
			} catch (Exception ex) {
				Logger.error("Unhandled exception %s", ex.toString());
			}
		}

	}

}
