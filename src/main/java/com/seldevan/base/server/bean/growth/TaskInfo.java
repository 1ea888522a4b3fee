/*
 * Serializable task entry with finish and view states, a finish time in seconds and its award
 * list; NewhandInfo finds and updates these entries.
 */
package com.seldevan.base.server.bean.growth;

import java.io.Serializable;

public class TaskInfo implements Serializable {
	private static final long serialVersionUID = 8677773036313777099L;
	
	public static final String URL_SETVIEW="mod=bbq&ac=changetaskstate&&cmdcode=103";
	
	public static final String URL_REPORT = "mod=bbq&ac=upload_action&cmdcode=106";
	public static final int REPORT_SHARE_FEEDS = 5;
	public static final int REPORT_SHARE_BOOKS = 6;
	public static final int REPORT_INVITE = 7;
	
	/**
	 * 新手引导任务
	 */
	public static final int TASK_NEWHAND = 0;
	
	/**
	 * 上传照片
	 */
	public static final int TASK_IMAGE = 1;
	
	/**
	 * 录一段声音
	 */
	public static final int TASK_VIDEO = 2;
	
	/**
	 * 邀请亲友加入
	 */
	public static final int TASK_INVITE = 3;
	
	/**
	 * Values used for both state and viewstate; isFinish and isViewed compare against 1, which is
	 * DONE.
	 */
	public static final int DONE = 1;
	public static final int PENDING = 0;
	
	
	public int id;
	public int taskno;
	public int state;			//任务状态
	public int viewstate;		//查看任务状态
	public String descr;
	public String taskname;
	public AwardInfo[] goodsarr;
	public long finishtime;
	
	public boolean isViewed() {
		return viewstate == 1;
	}
	

	public boolean isFinish() {
		return state == 1;
	}
	
	/**
	 * Does nothing if the task is already done, so finishtime keeps the first finish. A new finish
	 * resets viewstate, which lets getLastTaskFinishedToView return the task.
	 */
	public void finish() {
		if (state != DONE) {
			state = DONE;
			finishtime = System.currentTimeMillis() / 1000;
			viewstate = PENDING;
		}
	}
	
	/**
	 * Joins the award texts with "、", so two awards give "1X、2Y". A null goodsarr gives an empty
	 * string.
	 */
	public String getAwardInfo(){
		StringBuilder sb = new StringBuilder();
		if(goodsarr!=null){
			boolean first = true;
			for(AwardInfo award:goodsarr){
				if(!first){
					sb.append("、");
				}else{
					first = false;
				}
				sb.append(award.getAward());
			}
			return sb.toString();
		}
		return "";
	}
}
