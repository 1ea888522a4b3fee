/*
 * One feed label text; RspLogin.getDynaimLabels collects these.
 */
package com.seldevan.base.server.bean.user;

/**
 * 班群动态标签
 * 
 */
public class FirstTag {
	public String label_content;
}
