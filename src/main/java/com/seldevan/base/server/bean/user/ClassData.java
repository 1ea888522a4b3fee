/*
 * Class id and name with a shared empty instance; a class counts as complete once its name is
 * non-empty.
 */
package com.seldevan.base.server.bean.user;

import android.text.TextUtils;

/**
 * 班级
 *
 */
public class ClassData {
	public static final ClassData EMPTY = new ClassData();
	public int classid=0;
	public String classname="";
	
	public boolean isComplete(){
		return !TextUtils.isEmpty(classname);
	}
}
