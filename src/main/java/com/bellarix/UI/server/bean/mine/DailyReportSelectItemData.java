/*
 * Daily report content item with its ID, value type code and option strings.
 */
package com.bellarix.UI.server.bean.mine;

import java.util.ArrayList;

public class DailyReportSelectItemData {

	/**内容id*/
	public int cid;
	/**内容取值(1:单选2:多选0:文本)*/
	public String cval;
	public ArrayList<String> contentarr;
}
