/*
 * Holds a queued unit of work and its lifecycle: status, retry count and the next retry time, with
 * its content kept as a string. Tasks are saved through CacheManager as TaskBean rows, and
 * createTask rebuilds them by reflection on the stored class name. A worker calls submit. Errors
 * go to handleRetry, which either schedules a delayed retry through TaskManager or calls finish,
 * and finish frees the task's id in the dispatcher and saves the final status.
 */
package com.seldevan.base.server.task;

import com.seldevan.base.dao.model.TaskBean;
import com.seldevan.base.server.CacheManager;
import com.seldevan.base.server.XltError;
import com.seldevan.base.util.Logger;
import com.google.gson.Gson;

public class TaskBase implements Comparable {

	public static final int STATUS_NEW = 1;
	public static final int STATUS_PENDING = 2;
	public static final int STATUS_FAILED = 3;
	public static final int STATUS_CANCELLED = 4;
	public static final int STATUS_DONE = 5;

    /**
     * With MAX_RETRIES 2 a task gets at most two delayed retries. The delay grows linearly with
     * the retry count.
     */
    public static final int MAX_RETRIES = 2;
    public static final int RETRY_DELAY_MS = 1000 * 10;

	public Long id;
	public String type;
	public volatile Integer status;

    public Integer retries;
    public Long retryTime;
    public Integer updateTime;

    public String message;
	public String content;

    protected static Gson gson = new Gson();


    public TaskBase() {
    }

	public TaskBase(TaskBean bean) {
		this.id = bean.getId();
		this.type = bean.getType();
		this.status = bean.getStatus();
        this.message = bean.getMessage();
        // Rows rebuilt from storage start at retries 1. restoreTasks resets this to 0 before
        // resubmitting.
        this.retries = 1;
        this.retryTime = 0L;
        this.setContent(bean.getContent());
	}

	public void updateFrom(TaskBean bean) {
		this.id = bean.getId();
		this.type = bean.getType();
		this.status = bean.getStatus();
        this.message = bean.getMessage();
        this.updateTime = bean.getUpdateTime();
        this.retries = 1;
        this.retryTime = 0L;
        this.setContent(bean.getContent());
	}

	/**
	 * updateTime is stamped with the current time in seconds, and deleteExpired compares against
	 * that unit.
	 */
	public TaskBean toBean() {
		return new TaskBean(this.id, type, status,
                (int) (System.currentTimeMillis()/1000),
                this.getContent(), message);
	}

	/**
	 * type records the runtime subclass name, which createTask later loads by reflection. A
	 * negative id is kept as given, while zero or positive ids are replaced by a generated
	 * negative id.
	 */
	public TaskBase(long id) {
		this.type = getClass().getName();
		if (id < 0) {
			this.id = id;
			this.status = STATUS_NEW;
			this.retries = 0;
		}else {
			this.id = TaskManager.generateId();
			this.status = STATUS_NEW;
			this.retries = 0;
		}
	}

	@Override
	public int compareTo(Object another) {
		return comparePriority((TaskBase) another);
	}

	public Priority getPriority() {
		return Priority.NORMAL;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getContent() {
		return this.content;
	}

    /**
     * Called by TaskWorker for unfinished tasks. Here it only marks the task pending and saves it.
     */
    public void submit() {
        status = STATUS_PENDING;
        CacheManager.getInstance().saveTask(2, this.toBean(), false);
    }

    public void finish(int status, String message) {
        Logger.d(Thread.currentThread().getName() + " on onFinish:" + Long.toString(this.id)
                + " status:" + Integer.toString(status) + ",message=" + message);
        this.status = status;
        this.message = message;
        // Removing first frees the id in the dispatcher, so the same task can be submitted again.
        // For a cancelled task this also drops any queued retry.
        TaskManager.removeTask(this);

        // Cancelled tasks go through updateTask, while other end states use saveTask.
        if (status == TaskBase.STATUS_CANCELLED) {
            CacheManager.getInstance().updateTask(2, this.toBean(), false);
        } else {
            CacheManager.getInstance().saveTask(2, this.toBean(), false);
        }

        // Only a successful finish triggers pruning of done rows older than a week.
        if (status == STATUS_DONE) {
            TaskManager.deleteExpired();
        }
    }

    public boolean isFinished() {
        return status == TaskBase.STATUS_FAILED
                || status == TaskBase.STATUS_DONE
                || status == TaskBase.STATUS_CANCELLED;
    }


	public void cache() {
		Logger.d(Thread.currentThread().getName() + " on onCache:" + Long.toString(this.id));
        CacheManager.getInstance().saveTask(2, this.toBean(), false);
	}

	public void resume() {
		Logger.d(Thread.currentThread().getName() + " on onContinue:" + Long.toString(this.id));
        TaskManager.requeueTask(this);
    }

	public void handleRetry(XltError error) {
		Logger.d(Thread.currentThread().getName() + " on onRetry:" + Long.toString(id));
        // Errors reported after the task has already failed, finished or been cancelled are
        // ignored.
        if (isFinished()) {
            return;
        }
        if (error.isRetryable()
                && retries < MAX_RETRIES) {
            retries++;
            // For example, the first retry sets retries to 1 and retryTime to now plus 10000 ms,
            // and the second sets retries to 2 and now plus 20000 ms. A third error fails the task
            // because 2 is not less than MAX_RETRIES.
            retryTime = System.currentTimeMillis() + retries * RETRY_DELAY_MS;
            //retry
            if (status != STATUS_CANCELLED){
                TaskManager.retryTask(this);
            }

        } else {
            Logger.d(Thread.currentThread().getName() + " on onRetry STATUS_FAILED "
                    + error.toString()
                    + Long.toString(id));
            if (status != STATUS_CANCELLED){
                finish(STATUS_FAILED, error.getMessage());
            }
        }
    }

	/**
	 * Used by the PriorityBlockingQueue: a higher Priority ordinal sorts first, so IMMEDIATE (3)
	 * against NORMAL (1) gives 1 - 3 = -2. Equal priorities fall back to ascending id, and ids
	 * from generateId decrease with each call, so later generated ids come first.
	 */
	public int comparePriority(TaskBase another) {
		Priority p1 = this.getPriority();
		Priority p2 = another.getPriority();
		if (p1 == p2) {
			return (int) (this.id - another.id);
		}
		return p2.ordinal() - p1.ordinal();
	}

	@Override
    public String toString() {
        return "TaskBase [id=" + id + ", type=" + type
        		+ ", status=" + status + ", retrys=" + retries 
        		+ ", updateTime=" + updateTime
        		+ ", reTryTime=" + retryTime
        		+ ", message=" + message
        		+ ", content=" + content
        		+ "]";
    }

    /**
     * Returns null for a null bean. If the stored class cannot be loaded or instantiated through
     * its no-argument constructor, a plain TaskBase is built from the bean instead.
     */
    public static TaskBase createTask(TaskBean taskBean) {
		TaskBase task = null;
		if (taskBean != null) {
			try {
				Class<?> clazz = Class.forName(taskBean.getType());
				task = (TaskBase)clazz.newInstance();
				task.updateFrom(taskBean);
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			} catch (InstantiationException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			}
	        if (task == null) {
	            task = new TaskBase(taskBean);
	        }
		}
		return task;
	}

	/**
	 * Declaration order sets the ordinals that comparePriority relies on, from lowest to highest.
	 */
	public enum Priority {
		LOW, NORMAL, HIGH, IMMEDIATE,
	}

}
