package com.bellarix.UI.server.bean.mine;

import java.io.Serializable;

public class DailyReportData implements Serializable {
	private static final long serialVersionUID = 1L;
	public  String datetime;//日期
	public  String dateline;//日期
	public  String zaocan;//早餐
	public  String zhongcan;//中餐
	public String id;//id
	public  String heshui;//喝水
	public  String jkzk;//健康状况
	public  String qingxu;//情绪
	public  long classuid;//班级ID
	public  String qt;//其他
	public  String uid;//宝宝id
	public  String wushui;//午睡
	public  String xxzd;//学习重点

    public int is_modify;
}
