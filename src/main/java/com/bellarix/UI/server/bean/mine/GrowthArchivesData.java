/*
 * Holds one list entry: an int avatar, info text and a time string.
 */
package com.bellarix.UI.server.bean.mine;

public class GrowthArchivesData {
	public int avatar;
	public String info;
	public String time;
}
