/*
 * Runs a fixed set of TaskWorker threads and one RetryThread over a shared priority queue. The ids
 * set tracks the tasks currently admitted, which blocks duplicate submissions and silently drops
 * requeue or retry calls for tasks already removed. Tasks enter through submit, come back through
 * requeue or addRetry, and leave through remove when they finish. start must run before anything
 * is processed.
 */
package com.seldevan.base.server.task;

import com.seldevan.base.util.Logger;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.concurrent.PriorityBlockingQueue;

public class TaskDispatcher {

	private static final int WORKER_COUNT = 2;
	public long interval;
	private TaskWorker[] workers;
    private RetryThread retryThread;
	/**
	 * Guarded by its own monitor and touched by the caller's thread and by worker threads.
	 */
	private final Set<Long> ids = new HashSet<Long>();
    private final ArrayList<TaskBase> retryList = new ArrayList<TaskBase>();
	private final PriorityBlockingQueue<TaskBase> queue = new PriorityBlockingQueue<TaskBase>();

	public TaskDispatcher(int workerCount) {
		this.workers = new TaskWorker[workerCount];
	}
    
    /**
     * Always uses WORKER_COUNT workers. TaskManager compares interval to decide whether to replace
     * the dispatcher.
     */
    public TaskDispatcher(long interval){
        this(WORKER_COUNT);
        this.interval = interval;
    }

	public void start() {
        // Halts any threads from an earlier start before replacing them, so calling start twice
        // does not leave extra threads reading the queue.
        stop();

        this.retryThread = new RetryThread(retryList, queue);
        this.retryThread.start();

        for(int i=0; i< workers.length; i++){
            TaskWorker worker = new TaskWorker(queue);
            workers[i] = worker;
            worker.start();
        }
	}

	public void stop() {
		if (this.retryThread != null) {
			this.retryThread.halt();
		}
		for (int i = 0; i < workers.length; i++) {
			if (workers[i] != null) {
				workers[i].halt();
			}
		}
	}

	TaskBase submit(final TaskBase task) {
		boolean approved = false;
		synchronized (this.ids) {
			// add returns false for an id already present, so a duplicate submission is returned
			// without being queued again.
			if (this.ids.add(task.id)) {
				approved = true;
			}
		}

		if (approved) {
			queue.add(task);
		}
		return task;
	}

	void requeue(final TaskBase task) {
		synchronized (this.ids) {
			if (!this.ids.contains(task.id)) {
				return;
			}
		}

		queue.add(task);
	}

    /**
     * The task waits in retryList until RetryThread sees its retryTime has passed.
     */
    void addRetry(final TaskBase task){
        synchronized (this.ids){
            if (!this.ids.contains(task.id)){
                return;
            }
        }
        synchronized (this.retryList){
            Logger.d(Thread.currentThread().getName() + " retry:" + toString());
            this.retryList.add(task);
        }
    }

	void remove(TaskBase task) {
        // Only cancelled tasks are removed from the pending retry list. Other statuses leave any
        // entry there, but once their id is freed, later requeue or retry calls for that id are
        // ignored.
        if (task.status == TaskBase.STATUS_CANCELLED) {
            synchronized (this.retryList) {
                Iterator<TaskBase> it = this.retryList.iterator();
                while(it.hasNext()) {
                    if (it.next().id.equals(task.id)) {
                        it.remove();
                        break;
                    }
                }
            }
        }
		synchronized (this.ids) {
			this.ids.remove(task.id);
		}
	}

}
