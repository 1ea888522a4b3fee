/*
 * Connects TaskBean objects to the TASK_BEAN table for greenDAO. Columns are bound and read in the
 * order _id, TYPE, STATUS, UPDATE_TIME, CONTENT, MESSAGE. The key is the SQLite rowid, and after
 * an insert it is written back into the TaskBean. CacheManager.updateTask later relies on that id
 * to find the row again.
 */
package com.seldevan.base.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.seldevan.base.dao.model.TaskBean;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * 任务表 TASK_BEAN
 */
public class TaskBeanDao extends AbstractDao<TaskBean, Long> {
	public static final String TABLENAME = "TASK_BEAN";

	public static class Properties {
		public final static Property Id = new Property(0, Long.class, "id", true, "_id");
		public final static Property Type = new Property(1, String.class, "type", false, "TYPE");
		public final static Property Status = new Property(2, Integer.class, "status", false, "STATUS");
		public final static Property UpdateTime = new Property(3, Integer.class, "updateTime", false, "UPDATE_TIME");
		public final static Property Content = new Property(4, String.class, "content", false, "CONTENT");
		public final static Property Message = new Property(5, String.class, "message", false, "MESSAGE");
	}

	public TaskBeanDao(DaoConfig config) {
		super(config);
	}

	public static void createTable(SQLiteDatabase db) {
		// `_id INTEGER PRIMARY KEY` aliases the rowid, so a task saved with a null id gets one
		// assigned by SQLite.
		db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLENAME + " (_id INTEGER PRIMARY KEY, TYPE TEXT,"
				+ " STATUS INTEGER, UPDATE_TIME INTEGER, CONTENT TEXT, MESSAGE TEXT)");
	}

	@Override
	protected void bindValues(SQLiteStatement stmt, TaskBean entity) {
		// The statement is reused across tasks. Clearing keeps null fields from carrying over the
		// previous task's values.
		stmt.clearBindings();
		// A null id stays unbound and inserts a new row. A set id lets insertOrReplace overwrite
		// that row.
		if (entity.getId() != null) stmt.bindLong(1, entity.getId());
		if (entity.getType() != null) stmt.bindString(2, entity.getType());
		if (entity.getStatus() != null) stmt.bindLong(3, entity.getStatus());
		if (entity.getUpdateTime() != null) stmt.bindLong(4, entity.getUpdateTime());
		if (entity.getContent() != null) stmt.bindString(5, entity.getContent());
		if (entity.getMessage() != null) stmt.bindString(6, entity.getMessage());
	}

	@Override
	protected Long readKey(Cursor cursor, int offset) {
		return cursor.isNull(offset) ? null : cursor.getLong(offset);
	}

	@Override
	protected TaskBean readEntity(Cursor cursor, int offset) {
		// UPDATE_TIME is read with a plain getInt because the TaskBean constructor takes an int.
		// Id and STATUS go through isNull so that NULL stays null.
		return new TaskBean(cursor.isNull(offset) ? null : cursor.getLong(offset),
				cursor.getString(offset + 1),
				cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2),
				cursor.getInt(offset + 3),
				cursor.getString(offset + 4),
				cursor.getString(offset + 5));
	}

	@Override
	protected void readEntity(Cursor cursor, TaskBean entity, int offset) {
		throw new UnsupportedOperationException();
	}

	@Override
	protected Long updateKeyAfterInsert(TaskBean entity, long rowId) {
		// Writes the assigned rowid back into the task. For example, a task with id null saved
		// into an empty table comes back with id 1.
		entity.setId(rowId);
		return rowId;
	}

	@Override
	protected Long getKey(TaskBean entity) {
		return entity == null ? null : entity.getId();
	}

	@Override
	protected boolean isEntityUpdateable() {
		return true;
	}
}
