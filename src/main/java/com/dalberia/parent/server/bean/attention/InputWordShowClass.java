/*
 * Plain school record from a search reply: id, name and location strings, num and myclassnum
 * counts, and a list of InputWordShowClassClass entries.
 */
package com.dalberia.parent.server.bean.attention;

import java.util.ArrayList;

public class InputWordShowClass
{
	public int schoolid;
	public String schoolnickname;
	public String schoolusername;
	public String schoolrealname;
	public String province;
	public String city;
	public String dist;
	public String community;
	public int num;
	public int myclassnum;
	public ArrayList<InputWordShowClassClass> myclassarr;
}
