/*
 * Reply holder with a list of SelectSchoolData records.
 */
package com.dalberia.parent.server.bean.attention;

import java.util.ArrayList;

public class SchoolListRecvPackage
{
	public ArrayList<SelectSchoolData> schooldata;
}
