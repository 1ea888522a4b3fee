/*
 * Pairs a resource id with a URL; the constructor sets both.
 */
package com.seldevan.base.server.bean.operation;

public class FirstIssueData {
	public int resId=0;
	public String url="";
	
	public FirstIssueData(int id,String fUrl){
		this.resId=id;
		this.url=fUrl;
	}
}
