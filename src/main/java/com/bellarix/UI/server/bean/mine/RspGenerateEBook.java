/*
 * Response holding havdynamic, maxnum, num and the GenerateEBookData entries in urlarr.
 */
package com.bellarix.UI.server.bean.mine;

import java.util.List;

public class RspGenerateEBook {
	public int havdynamic;
	public int maxnum;
	public List<GenerateEBookData> urlarr;
	public int num;

}
