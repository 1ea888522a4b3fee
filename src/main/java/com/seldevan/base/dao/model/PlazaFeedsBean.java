/*
 * FeedsBeanDao builds this subclass for rows with dtype 4. It adds no fields, and its dateline
 * argument is stored as graphtime, which goes into the TIME column.
 */
package com.seldevan.base.dao.model;

/**
 * 本地缓存的一条广场动态（dtype 4），按发布时间 dateline 排序
 */
public class PlazaFeedsBean extends FeedsBean {
	public PlazaFeedsBean(String guid) {
		super(guid);
	}

	public PlazaFeedsBean(String guid, Integer dtype, Long baobaouid, Long classuid, Long schoolid, Long catid,
			Long dateline, String content) {
		super(guid, dtype, baobaouid, classuid, schoolid, catid, dateline, content);
	}
}
