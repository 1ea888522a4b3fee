/*
 * Keeps one SQLite cache per logged-in user, held in a static singleton that refreshCache opens,
 * swaps or closes. Opening creates the task, feeds and notice tables if they are missing and wraps
 * each in its DAO. Every data method takes a kind code, which dao() maps to one of the three DAOs,
 * and the bean type must match that kind. Callers must run refreshCache before getInstance returns
 * anything other than null.
 */
package com.seldevan.base.server;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.seldevan.base.dao.FeedsBeanDao;
import com.seldevan.base.dao.NoticeBeanDao;
import com.seldevan.base.dao.TaskBeanDao;
import com.seldevan.base.dao.model.FeedsBean;
import com.seldevan.base.dao.model.NoticeBean;
import com.seldevan.base.dao.model.TaskBean;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.internal.DaoConfig;
import de.greenrobot.dao.query.QueryBuilder;

import java.util.List;

/**
 * 按用户分库的本地缓存。类别 1 动态、5 广场动态（同一张表），2 任务队列，3 通知
 */
public class CacheManager {
	public static final int KIND_FEEDS = 1;
	public static final int KIND_TASK = 2;
	/**
	 * Plaza feeds share FEEDS_BEAN with KIND_FEEDS. FeedsBeanDao tells them apart by dtype when
	 * reading.
	 */
	public static final int KIND_PLAZA_FEEDS = 5;
	public static final int KIND_NOTICE = 3;

	/**
	 * Null before refreshCache has opened a database, or after it was called with a uid of 0 or
	 * less.
	 */
	private static CacheManager instance;

	private final long uid;
	private final SQLiteDatabase db;
	private final TaskBeanDao taskDao;
	private final FeedsBeanDao feedsDao;
	private final NoticeBeanDao noticeDao;

	private CacheManager(Context context, long uid) {
		this.uid = uid;
		// The file name includes the uid, so users' caches never share a database. For example,
		// uid 42 opens bbg_cache_42.db in app-private storage.
		db = context.openOrCreateDatabase("bbg_cache_" + uid + ".db", Context.MODE_PRIVATE, null);
		// Each table is created before its DAO is built. createTable uses IF NOT EXISTS, so
		// reopening keeps earlier rows.
		TaskBeanDao.createTable(db);
		taskDao = new TaskBeanDao(new DaoConfig(db, TaskBeanDao.class));
		FeedsBeanDao.createTable(db);
		feedsDao = new FeedsBeanDao(new DaoConfig(db, FeedsBeanDao.class));
		NoticeBeanDao.createTable(db);
		noticeDao = new NoticeBeanDao(new DaoConfig(db, NoticeBeanDao.class));
	}

	/**
	 * 切换到该用户的缓存；uid 无效时关闭缓存
	 */
	public static synchronized void refreshCache(Context context, long uid) {
		// The same user keeps the already open database.
		if (instance != null && instance.uid == uid) {
			return;
		}
		if (instance != null) {
			// The old database is closed before switching. Code still holding the old CacheManager
			// must call getInstance again.
			instance.db.close();
			instance = null;
		}
		// A uid of 0 or less leaves no cache open, so getInstance callers must handle null.
		if (uid > 0) {
			instance = new CacheManager(context, uid);
		}
	}

	public static CacheManager getInstance() {
		return instance;
	}

	/**
	 * Maps a kind to its DAO and throws IllegalArgumentException for any other code, such as 4.
	 * The raw AbstractDao type means a bean that does not match the kind is not caught by the
	 * compiler.
	 */
	private AbstractDao dao(int kind) {
		if (kind == KIND_TASK) {
			return taskDao;
		}
		if (kind == KIND_FEEDS || kind == KIND_PLAZA_FEEDS) {
			return feedsDao;
		}
		if (kind == KIND_NOTICE) {
			return noticeDao;
		}
		throw new IllegalArgumentException("unknown cache kind " + kind);
	}

	@SuppressWarnings("unchecked")
	public synchronized void saveTask(int kind, TaskBean bean, boolean unused) {
		// With a null id the task is inserted and TaskBeanDao fills in its id. With an id, that
		// row is replaced.
		dao(kind).insertOrReplace(bean);
	}

	/** 更新已存的任务；不存在时只在 insert 为 true 时添加 */
	public synchronized void updateTask(int kind, TaskBean bean, boolean insert) {
		// When insert is false, a task whose id has no stored row is dropped rather than added
		// back.
		if (insert || dao(kind).load(bean.getId()) != null) {
			saveTask(kind, bean, insert);
		}
	}

	@SuppressWarnings("unchecked")
	public synchronized List<TaskBean> query(String type, int kind) {
		// Type T is taken on trust from kind, so this is meant for KIND_TASK.
		QueryBuilder<TaskBean> qb = queryBuilder(kind);
		// A null or empty type skips the filter and returns every task.
		if (type != null && type.length() > 0) {
			qb.where(TaskBeanDao.Properties.Type.eq(type));
		}
		// Ascending id lists newly inserted tasks oldest first.
		return qb.orderAsc(TaskBeanDao.Properties.Id).list();
	}

	@SuppressWarnings("unchecked")
	public synchronized Object find(int kind, long id) {
		// Loads by a long key, which fits the task and notice kinds.
		return dao(kind).load(id);
	}

	@SuppressWarnings("unchecked")
	public <T> QueryBuilder<T> queryBuilder(int kind) {
		return dao(kind).queryBuilder();
	}

	// ---- 动态 ----

	@SuppressWarnings("unchecked")
	public synchronized void save(int kind, FeedsBean bean, boolean unused) {
		// Keyed by guid, so saving the same guid again overwrites the cached copy.
		dao(kind).insertOrReplace(bean);
	}

	public void saveCache(int kind, FeedsBean bean, boolean unused) {
		save(kind, bean, unused);
	}

	@SuppressWarnings("unchecked")
	public synchronized void delete(int kind, FeedsBean bean, boolean unused) {
		// Only the bean's guid is used to find the row.
		dao(kind).deleteByKey(bean.getGuid());
	}

	@SuppressWarnings("unchecked")
	public synchronized Object load(int kind, String guid) {
		// Returns a PlazaFeedsBean or a FeedsBean depending on the stored dtype, or null if the
		// guid is absent.
		return dao(kind).load(guid);
	}

	// ---- 通知 ----

	@SuppressWarnings("unchecked")
	public synchronized void saveNotice(int kind, NoticeBean bean) {
		dao(kind).insertOrReplace(bean);
	}

	/** where 接在 "SELECT T.* FROM 表 T" 之后 */
	@SuppressWarnings("unchecked")
	public synchronized List<NoticeBean> queryRaw(int kind, String where) {
		// The where text is appended as given, for example "WHERE T.CREATE_TIME < 100 ORDER BY
		// T.CREATE_TIME DESC".
		return dao(kind).queryRaw(where);
	}
}
