/*
 * Static entry point for background tasks that holds at most one TaskDispatcher at a time and
 * forwards submit, requeue, retry and remove calls to it; these calls do nothing while no
 * dispatcher runs, so startDispatcher must come first. Tasks are stored as TaskBean rows through
 * CacheManager, rebuilt with TaskBase.createTask, and resubmitted by restoreTasks whenever a
 * dispatcher exists and a network is up. It also makes negative placeholder ids and purges
 * finished tasks older than a week.
 */
package com.seldevan.base.server.task;

import android.text.TextUtils;

import com.seldevan.base.dao.TaskBeanDao;
import com.seldevan.base.dao.model.TaskBean;
import com.seldevan.base.server.CacheManager;
import com.seldevan.base.util.DeviceInfo;
import com.seldevan.base.util.Logger;

import de.greenrobot.dao.query.QueryBuilder;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class TaskManager {

    /**
     * In seconds, matching the seconds-based updateTime compared in deleteExpired.
     */
    static final long ONE_WEEK_SECONDS = 60 * 60 * 24 * 7; //7 天

	private static volatile TaskDispatcher dispatcher;

	private static final int randomOffset = new Random().nextInt(1000);
    public static boolean wifiConnected;
    public static boolean mobileConnected;

	// Generates a unique id for placeholder
	private static long lastId = 0;

	public static synchronized long generateId() {
		long ms = System.currentTimeMillis();
		// Rounds down to the whole second, adds the per-process offset and negates; e.g. ms
		// 1234567 with offset 500 gives -1234500.
		long id = -(ms - ms % 1000 + randomOffset);
		// 同一秒内的任务也要各有 id
		lastId = id < lastId ? id : lastId - 1;
		return lastId;
	}

    // ------network--------
    public static void refreshNetworkState() {
        wifiConnected = DeviceInfo.isWifiConnected();
        mobileConnected = DeviceInfo.isMobileConnected();
        // Pending tasks are resubmitted only when they can run: a dispatcher exists and Wi-Fi or
        // mobile data is connected.
        if (dispatcher != null && (wifiConnected || mobileConnected)) {
            restoreTasks();
        }
    }

	// ---------dispatcher----------
    public static void startDispatcher(long interval) {
        if(interval <= 0l) {
            stopDispatcher();
        } else {
            synchronized(TaskManager.class) {
                // A new dispatcher is built and started only when none exists or the interval
                // changed; the same interval keeps the running one.
                if(interval > 0 && (dispatcher == null || dispatcher.interval != interval)) {
                    dispatcher = new TaskDispatcher(interval);
                    dispatcher.start();
                }
            }
            // Runs outside the lock so restoring tasks does not hold the class monitor.
            refreshNetworkState();
        }
    }

	public static void stopDispatcher() {
		synchronized (TaskManager.class) {
			if (dispatcher != null) {
				dispatcher.stop();
			}
			dispatcher = null;
		}
	}

	public static void requeueTask(TaskBase task) {
		if (TaskManager.dispatcher != null) {
			TaskManager.dispatcher.requeue(task);
		}
	}

	public static void submitTask(TaskBase task) {
		if (TaskManager.dispatcher != null) {
			TaskManager.dispatcher.submit(task);
		}
	}

	public static void retryTask(TaskBase task) {
		if (TaskManager.dispatcher != null) {
			TaskManager.dispatcher.addRetry(task);
		}
	}

	public static void removeTask(TaskBase task) {
		if (TaskManager.dispatcher != null) {
			TaskManager.dispatcher.remove(task);
		}
	}

    public static void restoreTasks() {
        final List<TaskBean> taskBeans = CacheManager.getInstance().query("", 2);
        for (TaskBean taskBean : taskBeans) {
            TaskBase task = TaskBase.createTask(taskBean);
            // Unfinished tasks restart as new with zero retries; finished ones are skipped.
            if (!task.isFinished()) {
                task.status = TaskBase.STATUS_NEW;
                task.retries = 0;
                TaskManager.submitTask(task);
            }
        }
    }

    public static List<TaskBase> listTasks(String type) {
        final List<TaskBean> beans = CacheManager.getInstance().query("", 2);
        List<TaskBase> taskBeans = new ArrayList<TaskBase>();
        TaskBase task;
        for(TaskBean bean : beans) {
            task = TaskBase.createTask(bean);
            Logger.d("id:%d,status:%d,updatetime:%d",task.id, task.status, task.updateTime);
            // A null or empty type returns every task.
            if (TextUtils.isEmpty(type) || type.equals(task.type)) {
                taskBeans.add(task);
            }
        }
        return taskBeans;
    }

    public static TaskBase findTask(long taskId) {
        return TaskBase.createTask((TaskBean)CacheManager.getInstance().find(2, taskId));
    }

	public static void putPlaceholder(long id) {
		// Creates a placeholder
		TaskBase placeHolder = new TaskBase(id);
		CacheManager.getInstance().updateTask(2,
                placeHolder.toBean(),
				true);

	}

    /**
     * delete timeout finished tasks
     */
    public static void deleteExpired() {
        long deletePoint = System.currentTimeMillis()/1000 - ONE_WEEK_SECONDS;
        Logger.d("deletePoint:%d", deletePoint);
        QueryBuilder<TaskBean> taskBeanQueryBuilder = CacheManager.getInstance().queryBuilder(2);
        taskBeanQueryBuilder.where(TaskBeanDao.Properties.Status.eq(TaskBase.STATUS_DONE),
                TaskBeanDao.Properties.UpdateTime.lt(deletePoint));
        // Deletes the matching rows without detaching already-loaded entities from the DAO
        // session.
        taskBeanQueryBuilder.buildDelete().executeDeleteWithoutDetachingEntities();
    }

}
