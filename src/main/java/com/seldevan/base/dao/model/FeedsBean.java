/*
 * Holds one cached feed item whose fields match the FEEDS_BEAN columns. There are no setters, so
 * all values are fixed when the object is built. The eight-argument constructor is the one
 * FeedsBeanDao uses when reading rows.
 */
package com.seldevan.base.dao.model;

/**
 * 本地缓存的一条动态：按 guid 存，content 为动态的 JSON
 */
public class FeedsBean {
	private String guid;
	private Integer dtype;
	private Long baobaouid;
	private Long classuid;
	private Long schoolid;
	private Long catid;
	/**
	 * Stored in the TIME column by FeedsBeanDao.
	 */
	private Long graphtime;
	private String content;

	/**
	 * Leaves every field except guid null. This is enough for CacheManager.delete, which only
	 * reads the guid.
	 */
	public FeedsBean(String guid) {
		this.guid = guid;
	}

	public FeedsBean(String guid, Integer dtype, Long baobaouid, Long classuid, Long schoolid, Long catid,
			Long graphtime, String content) {
		this.guid = guid;
		this.dtype = dtype;
		this.baobaouid = baobaouid;
		this.classuid = classuid;
		this.schoolid = schoolid;
		this.catid = catid;
		this.graphtime = graphtime;
		this.content = content;
	}

	public String getGuid() {
		return guid;
	}

	public Integer getDtype() {
		return dtype;
	}

	public Long getBaobaouid() {
		return baobaouid;
	}

	public Long getClassuid() {
		return classuid;
	}

	public Long getSchoolid() {
		return schoolid;
	}

	public Long getCatid() {
		return catid;
	}

	public Long getGraphtime() {
		return graphtime;
	}

	public String getContent() {
		return content;
	}
}
