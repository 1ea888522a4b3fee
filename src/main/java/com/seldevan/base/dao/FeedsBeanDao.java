/*
 * Connects FeedsBean objects to the FEEDS_BEAN table for greenDAO. bindValues writes fields into
 * numbered parameters 1 to 8 in the same order as Properties and the CREATE TABLE columns, and
 * readEntity reads them back by cursor offset in that order. The key is the caller's guid string,
 * so inserting the same guid again replaces the earlier row. On reading, the dtype column chooses
 * between PlazaFeedsBean and plain FeedsBean.
 */
package com.seldevan.base.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.seldevan.base.dao.model.FeedsBean;
import com.seldevan.base.dao.model.PlazaFeedsBean;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * 动态缓存表 FEEDS_BEAN；广场动态（dtype 4）读出为 PlazaFeedsBean，TIME 为其发布时间
 */
public class FeedsBeanDao extends AbstractDao<FeedsBean, String> {
	public static final String TABLENAME = "FEEDS_BEAN";

	public static class Properties {
		public final static Property Guid = new Property(0, String.class, "guid", true, "GUID");
		public final static Property Dtype = new Property(1, Integer.class, "dtype", false, "DTYPE");
		public final static Property Baobaouid = new Property(2, Long.class, "baobaouid", false, "BAOBAOUID");
		public final static Property Classuid = new Property(3, Long.class, "classuid", false, "CLASSUID");
		public final static Property Schoolid = new Property(4, Long.class, "schoolid", false, "SCHOOLID");
		public final static Property Catid = new Property(5, Long.class, "catid", false, "CATID");
		/**
		 * The entity field graphtime is stored in the column TIME. Ordinal 6 matches bind index 7
		 * and cursor offset + 6.
		 */
		public final static Property Time = new Property(6, Long.class, "graphtime", false, "TIME");
		public final static Property Content = new Property(7, String.class, "content", false, "CONTENT");
	}

	public FeedsBeanDao(DaoConfig config) {
		super(config);
	}

	/**
	 * IF NOT EXISTS lets CacheManager call this each time it opens the database without dropping
	 * cached rows.
	 */
	public static void createTable(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLENAME + " (GUID TEXT PRIMARY KEY NOT NULL, DTYPE INTEGER,"
				+ " BAOBAOUID INTEGER, CLASSUID INTEGER, SCHOOLID INTEGER, CATID INTEGER, TIME INTEGER, CONTENT TEXT)");
	}

	/**
	 * A null value is left unbound. Because bindValues clears bindings first, that column is
	 * written as NULL.
	 */
	private static void bindLong(SQLiteStatement stmt, int index, Number value) {
		if (value != null) {
			stmt.bindLong(index, value.longValue());
		}
	}

	@Override
	protected void bindValues(SQLiteStatement stmt, FeedsBean entity) {
		// The statement is reused for every entity. Without clearing, a null field would keep the
		// value bound for the previous entity.
		stmt.clearBindings();
		// guid is the primary key and must be non-null, because SQLiteStatement.bindString rejects
		// null.
		stmt.bindString(1, entity.getGuid());
		bindLong(stmt, 2, entity.getDtype());
		bindLong(stmt, 3, entity.getBaobaouid());
		bindLong(stmt, 4, entity.getClassuid());
		bindLong(stmt, 5, entity.getSchoolid());
		bindLong(stmt, 6, entity.getCatid());
		bindLong(stmt, 7, entity.getGraphtime());
		if (entity.getContent() != null) {
			stmt.bindString(8, entity.getContent());
		}
	}

	@Override
	protected String readKey(Cursor cursor, int offset) {
		return cursor.getString(offset);
	}

	@Override
	protected FeedsBean readEntity(Cursor cursor, int offset) {
		String guid = cursor.getString(offset);
		int dtype = cursor.getInt(offset + 1);
		long baobaouid = cursor.getLong(offset + 2), classuid = cursor.getLong(offset + 3);
		long schoolid = cursor.getLong(offset + 4), catid = cursor.getLong(offset + 5), time = cursor.getLong(offset + 6);
		String content = cursor.getString(offset + 7);
		// Only rows with DTYPE 4 become PlazaFeedsBean. For example, a row with DTYPE 4 and TIME
		// 1500 gives a PlazaFeedsBean whose getGraphtime() is 1500, while DTYPE 1 gives a plain
		// FeedsBean.
		return dtype == 4
				? new PlazaFeedsBean(guid, dtype, baobaouid, classuid, schoolid, catid, time, content)
				: new FeedsBean(guid, dtype, baobaouid, classuid, schoolid, catid, time, content);
	}

	@Override
	protected void readEntity(Cursor cursor, FeedsBean entity, int offset) {
		// Refreshing an existing object from a cursor is not supported. Any greenDAO path that
		// needs it throws.
		throw new UnsupportedOperationException();
	}

	@Override
	protected String updateKeyAfterInsert(FeedsBean entity, long rowId) {
		// The key is the guid already on the entity, so the SQLite rowId is ignored.
		return entity.getGuid();
	}

	@Override
	protected String getKey(FeedsBean entity) {
		return entity == null ? null : entity.getGuid();
	}

	@Override
	protected boolean isEntityUpdateable() {
		// Returning true lets greenDAO run updates by key against this table.
		return true;
	}
}
