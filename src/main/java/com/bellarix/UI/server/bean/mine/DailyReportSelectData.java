package com.bellarix.UI.server.bean.mine;

import java.util.LinkedList;

public class DailyReportSelectData {

	/**日常类型id*/
	public int typeid;
	/**日常名称*/
	public String typename;
	/**配置*/
	public LinkedList<DailyReportSelectItemData> configarr;
	/**typeval 数量 1或2（1单选，2多选）*/
	public String typeval;
}
