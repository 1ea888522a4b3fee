/*
 * Plain school record with an id, type and name, plus a list of its classes.
 */
package com.dalberia.parent.server.bean.attention;

import java.util.ArrayList;

public class SelectSchoolData
{
	public int schoolid;
	public String schooltype;
	public String schoolname;

	public ArrayList<SelectSchoolClassData> classdata;
}
