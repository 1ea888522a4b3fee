/*
 * Plain school-and-class record whose equality and hash depend on classid alone.
 */
package com.dalberia.parent.server.bean.attention;

public class SchoolClassData
{
	public int schoolid;
	public String schoolname;
	public int classid;
	public String classname;

	/** 同一班级算同一项（去重时用） */
	@Override
	public boolean equals(Object o) {
		// Names and schoolid are ignored, so {schoolid 1, classid 7} equals {schoolid 2, classid
		// 7}, and a HashSet keeps only one of them.
		return o instanceof SchoolClassData && ((SchoolClassData) o).classid == classid;
	}

	@Override
	public int hashCode() {
		return classid;
	}
}
