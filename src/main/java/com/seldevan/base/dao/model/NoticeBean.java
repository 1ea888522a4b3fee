/*
 * Holds one cached notice that mirrors a NOTICE_BEAN row. The id may be null for a notice not yet
 * stored, in which case SQLite assigns it on insert.
 */
package com.seldevan.base.dao.model;

/**
 * 本地缓存的一条通知（内容为 NoticeInfo 的 JSON）
 */
public class NoticeBean {
	private Long id;
	private Integer type;
	private Long createTime;
	private String json;

	public NoticeBean(Long id, Integer type, Long createTime, String json) {
		this.id = id;
		this.type = type;
		this.createTime = createTime;
		this.json = json;
	}

	public Long getId() {
		return id;
	}

	public Integer getType() {
		return type;
	}

	public Long getCreateTime() {
		return createTime;
	}

	public String getJson() {
		return json;
	}
}
