/*
 * Response wrapping the NotSchoolBabyListData entries in data.
 */
package com.bellarix.UI.server.bean.mine;

import java.util.LinkedList;

public class RspNotSchoolBabyList {

	public LinkedList<NotSchoolBabyListData> data;
}
