/*
 * Connects NoticeBean objects to the NOTICE_BEAN table for greenDAO. Parameters and cursor offsets
 * follow the column order _id, TYPE, CREATE_TIME, JSON. Every nullable column is checked on read
 * so that NULL comes back as null. The long key is the SQLite rowid.
 */
package com.seldevan.base.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.seldevan.base.dao.model.NoticeBean;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * 通知表 NOTICE_BEAN（ReqListNotice.genSql 按 T.CREATE_TIME 查询）
 */
public class NoticeBeanDao extends AbstractDao<NoticeBean, Long> {
	public static final String TABLENAME = "NOTICE_BEAN";

	public static class Properties {
		public final static Property Id = new Property(0, Long.class, "id", true, "_id");
		public final static Property Type = new Property(1, Integer.class, "type", false, "TYPE");
		public final static Property CreateTime = new Property(2, Long.class, "createTime", false, "CREATE_TIME");
		public final static Property Json = new Property(3, String.class, "json", false, "JSON");
	}

	public NoticeBeanDao(DaoConfig config) {
		super(config);
	}

	public static void createTable(SQLiteDatabase db) {
		// `_id INTEGER PRIMARY KEY` makes _id an alias of the SQLite rowid. Inserting with a null
		// id therefore lets SQLite choose the next rowid.
		db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLENAME
				+ " (_id INTEGER PRIMARY KEY, TYPE INTEGER, CREATE_TIME INTEGER, JSON TEXT)");
	}

	@Override
	protected void bindValues(SQLiteStatement stmt, NoticeBean entity) {
		// Clearing is needed because the statement is reused. A field that is null now must not
		// inherit the previous notice's value.
		stmt.clearBindings();
		// An unbound id inserts NULL, so SQLite assigns a fresh id. A set id makes insertOrReplace
		// overwrite that row.
		if (entity.getId() != null) stmt.bindLong(1, entity.getId());
		if (entity.getType() != null) stmt.bindLong(2, entity.getType());
		if (entity.getCreateTime() != null) stmt.bindLong(3, entity.getCreateTime());
		if (entity.getJson() != null) stmt.bindString(4, entity.getJson());
	}

	@Override
	protected Long readKey(Cursor cursor, int offset) {
		// Returns null, not 0, for a NULL key.
		return cursor.isNull(offset) ? null : cursor.getLong(offset);
	}

	@Override
	protected NoticeBean readEntity(Cursor cursor, int offset) {
		// isNull checks keep a NULL TYPE or CREATE_TIME as null rather than 0. getString already
		// gives null for a NULL JSON.
		return new NoticeBean(cursor.isNull(offset) ? null : cursor.getLong(offset),
				cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1),
				cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2),
				cursor.getString(offset + 3));
	}

	@Override
	protected void readEntity(Cursor cursor, NoticeBean entity, int offset) {
		throw new UnsupportedOperationException();
	}

	@Override
	protected Long updateKeyAfterInsert(NoticeBean entity, long rowId) {
		// The rowid is handed back to greenDAO as the key. NoticeBean has no setter, so the object
		// itself is left unchanged.
		return rowId;
	}

	@Override
	protected Long getKey(NoticeBean entity) {
		return entity == null ? null : entity.getId();
	}

	@Override
	protected boolean isEntityUpdateable() {
		return true;
	}
}
