/*
 * Holds a school's profile and its classes, with lookups that fall back to ClassData.EMPTY when no
 * class is found. The constructor puts one empty class in place, so getFirstClass and getClassInfo
 * have a value before real class data is assigned.
 */
package com.seldevan.base.server.bean.user;

import android.text.TextUtils;

public class SchoolData {
	public static final SchoolData EMPTY = new SchoolData();
	
	public static final int SCHOOL_MIDDLE = 2; //2 为初中，
	public static final int SCHOOL_PRIMAYR = 1;//1 为小学，
	public static final int SCHOOL_NURSERY = 0;	//0 为幼儿园
	public static final int SCHOOL_TRAIN = 3;	//3 为培训机构
	
	public int schoolid=0;
	public String schoolname="";
	public ClassData[] classdata;
	public int schooltype;
	public String schoolavartar; //图标URL
    public String residedist; //学校所在区
    public String residecity; //学校所在市
    public String resideprovince; //学校所在省
   
	public SchoolData(){
		classdata=new ClassData[1];
		classdata[0]=ClassData.EMPTY;
	}
	
	/**
	 * Returns the first class whose classid matches; an unmatched id, or a null or empty array,
	 * gives ClassData.EMPTY.
	 */
	public ClassData getClassData(int classId){
		if(classdata != null && classdata.length != 0){
			for(ClassData clazz:classdata){
				if(clazz.classid == classId){
					return clazz;
				}
			}
			return ClassData.EMPTY;
		}
		return ClassData.EMPTY;
	}
	
	public ClassData getFirstClass(){
		if(classdata!=null && classdata.length!=0){
			return classdata[0];
		}
		return ClassData.EMPTY;
	}
	
	public boolean isComplete(){
		// schooltype must lie between 0 and 3, nursery through training; only the first class is
		// checked for completeness.
		return classdata != null && classdata.length != 0 && classdata[0].isComplete() && !TextUtils.isEmpty(schoolname) && schooltype >= SCHOOL_NURSERY && schooltype <=SCHOOL_TRAIN;
	}
	
	public String getClassInfo(){
		// With no real classes this formats the first class's name from ClassData.EMPTY after the
		// school name.
		return String.format("%s %s", schoolname, getFirstClass().classname);
	}
}
