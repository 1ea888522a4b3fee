/*
 * Background retry thread that wakes every RETRY_DELAY_MS and moves at most one due task from a
 * retry list back onto the work queue. The list is shared with TaskDispatcher, and both sides lock
 * on the list itself. The queue is the one TaskWorker threads take from. halt sets the stop flag
 * and interrupts, so the loop exits on the next InterruptedException.
 */
package com.seldevan.base.server.task;

import android.os.Process;

import com.seldevan.base.util.Logger;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.concurrent.BlockingQueue;

public class RetryThread extends Thread {

	private volatile boolean stopped = false;
	private final ArrayList<TaskBase> retryList;
	private final BlockingQueue<TaskBase> queue;

	public RetryThread(ArrayList<TaskBase> retryList, BlockingQueue<TaskBase> queue) {
		this.retryList = retryList;
        this.queue = queue;
	}
	
	public void halt() {
		this.stopped = true;
		this.interrupt();
	}

	@Override
	public void run() {
		Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
        while (true) {
            try {
                Thread.sleep(TaskBase.RETRY_DELAY_MS);

                TaskBase task = null;
                Long nowTime = System.currentTimeMillis();
                synchronized (this.retryList) {
                    Iterator<TaskBase> it = this.retryList.iterator();
                    while(it.hasNext()) {
                        task = it.next();
                        // The scan takes only the first task whose retryTime has passed, so with
                        // several due tasks the others wait for later passes, one per sleep.
                        if (task.retryTime <= nowTime) {
                            it.remove();
                            break;
                        }
                    }
                }

                // After the scan, task holds the last element seen even when none was due, so the
                // time check is repeated here. An empty list leaves task null.
                if (task != null && task.retryTime <= nowTime) {
                    Logger.d("retry task :%s ", task.toString());
                    queue.put(task);
                }
            } catch (InterruptedException ex) {
                // An interrupt without halt, during sleep or put, just starts the next loop pass.
                if (this.stopped) {
                    return;
                }
            }
        }
    }

}
