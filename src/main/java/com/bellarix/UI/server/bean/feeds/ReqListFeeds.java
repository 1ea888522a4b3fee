/*
 * Describes a feed-list request and also answers it from the local feeds cache. query() narrows
 * the cache to one target selected by dtype. page() adds the dbdateline cursor and returns at most
 * 20 rows, newest first. deleteFromDb() removes every cached row for that target. Because the
 * object is Parcelable, writeToParcel and CREATOR must keep the same field order.
 */
package com.bellarix.UI.server.bean.feeds;

import android.os.Parcel;
import android.os.Parcelable;

import com.seldevan.base.dao.FeedsBeanDao;
import com.seldevan.base.dao.model.FeedsBean;
import com.seldevan.base.dao.model.PlazaFeedsBean;
import com.seldevan.base.server.CacheManager;

import de.greenrobot.dao.query.QueryBuilder;

import java.util.ArrayList;
import java.util.List;

/**
 * 动态列表请求。type：0 最新一页，1 比 dateline 新的，2 比 dateline 旧的；
 * dbdateline 为本地缓存的分页时间
 */
public class ReqListFeeds implements Parcelable {
	/**
	 * Maximum number of cached rows one local page returns.
	 */
	private static final int PAGE_SIZE = 20;

	public int dtype;
	public int type;
	public long baobaouid;
	public int classuid;
	public int schoolid;
	public long dateline;
	public long dbdateline;
	public String guid;
	public int range;
	public int ispajs;
	public long catid;

	public ReqListFeeds(int dtype, int type, long baobaouid, int classuid, int schoolid, long dateline,
			long dbdateline, String guid) {
		this.dtype = dtype;
		this.type = type;
		this.baobaouid = baobaouid;
		this.classuid = classuid;
		this.schoolid = schoolid;
		this.dateline = dateline;
		this.dbdateline = dbdateline;
		this.guid = guid;
	}

	/**
	 * 广场某分类的列表
	 */
	public ReqListFeeds(int dtype, int type, long baobaouid, long dateline, long dbdateline, int ispajs, long catid) {
		// Plaza requests have no class, school or guid, so these are fixed at 0, 0 and an empty
		// string before the plaza-only fields are set.
		this(dtype, type, baobaouid, 0, 0, dateline, dbdateline, "");
		this.ispajs = ispajs;
		this.catid = catid;
	}

	/**
	 * 本地缓存中该对象（宝宝、班级、学校、广场分类）的动态，按时间从新到旧
	 */
	private QueryBuilder<FeedsBean> query() {
		QueryBuilder<FeedsBean> qb = CacheManager.getInstance().queryBuilder(CacheManager.KIND_FEEDS);
		qb.where(FeedsBeanDao.Properties.Dtype.eq(dtype));
		// dtype picks the id column: 1 matches baobaouid, 2 classuid, 3 schoolid, and any other
		// value catid.
		if (dtype == 1) {
			qb.where(FeedsBeanDao.Properties.Baobaouid.eq(baobaouid));
		} else if (dtype == 2) {
			qb.where(FeedsBeanDao.Properties.Classuid.eq(classuid));
		} else if (dtype == 3) {
			qb.where(FeedsBeanDao.Properties.Schoolid.eq(schoolid));
		} else {
			qb.where(FeedsBeanDao.Properties.Catid.eq(catid));
		}
		return qb;
	}

	private <T> List<T> page() {
		QueryBuilder<FeedsBean> qb = query();
		// A dbdateline of 0 or less means the first page. Otherwise only rows strictly older than
		// it are kept, so passing the oldest time shown fetches the next page without repeating
		// that row.
		if (dbdateline > 0) {
			qb.where(FeedsBeanDao.Properties.Time.lt(dbdateline));
		}
		List<T> list = new ArrayList<T>();
		for (FeedsBean bean : qb.orderDesc(FeedsBeanDao.Properties.Time).limit(PAGE_SIZE).list()) {
			@SuppressWarnings("unchecked")
			T t = (T) bean;
			list.add(t);
		}
		return list;
	}

	public List<FeedsBean> listFromDb() {
		return page();
	}

	public List<PlazaFeedsBean> listPlazaFromDb() {
		return page();
	}

	public void deleteFromDb() {
		// Uses the same target filter as query() but ignores dbdateline, so every cached page for
		// that target is removed.
		query().buildDelete().executeDeleteWithoutDetachingEntities();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(dtype);
		dest.writeInt(type);
		dest.writeLong(baobaouid);
		dest.writeInt(classuid);
		dest.writeInt(schoolid);
		dest.writeLong(dateline);
		dest.writeLong(dbdateline);
		dest.writeString(guid);
		dest.writeInt(range);
		dest.writeInt(ispajs);
		dest.writeLong(catid);
	}

	public static final Creator<ReqListFeeds> CREATOR = new Creator<ReqListFeeds>() {
		@Override
		public ReqListFeeds createFromParcel(Parcel in) {
			// Java evaluates arguments left to right, so these reads follow the write order of the
			// first eight fields; the last three are read after.
			ReqListFeeds req = new ReqListFeeds(in.readInt(), in.readInt(), in.readLong(), in.readInt(), in.readInt(),
					in.readLong(), in.readLong(), in.readString());
			req.range = in.readInt();
			req.ispajs = in.readInt();
			req.catid = in.readLong();
			return req;
		}

		@Override
		public ReqListFeeds[] newArray(int size) {
			return new ReqListFeeds[size];
		}
	};
}
