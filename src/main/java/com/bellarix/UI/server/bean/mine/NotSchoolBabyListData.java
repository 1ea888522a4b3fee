/*
 * One element of RspNotSchoolBabyList.data, pairing baobaouid and baobaousername with classuid.
 */
package com.bellarix.UI.server.bean.mine;

public class NotSchoolBabyListData {
	public long baobaouid;
	public String baobaousername;
	public long classuid;
}
