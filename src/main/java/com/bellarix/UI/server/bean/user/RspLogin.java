/*
 * Login response holding the session id, member and user data, Qiniu token and DNS, and arrays of
 * babies, classes, schools and albums. Two helpers read the arrays: one flattens the label list,
 * one finds a class by id.
 */
package com.bellarix.UI.server.bean.user;

import com.bellarix.UI.server.bean.feeds.AlbumList;

public class RspLogin
{
	public UserInfo member;
	public String sessid;
	public String td_ip;
	public UserData user_data;
	public String school_type;
	public LabelData[] dynamic_label;
	/**
	 * Returns an empty array when dynamic_label is null, otherwise the label_content values in the
	 * same order. A null element throws NullPointerException.
	 */
	public String[] getDynaimLabels(){
		if(dynamic_label == null)
			return new String[0];
		String[] res = new String[dynamic_label.length];
		int i = 0;
		for(LabelData ld : dynamic_label){
			res[i++] = ld.label_content;
		}
		return res;
	}
	public String qntoken;
	public String qndns;

	public BaobaoData[] baobaodata;
	public ClassData[] classdata;
	public SchoolData[] schooldata;
	public AlbumList[] albumlist;
	public AlbumList[] classalbumlist;
	public AlbumList[] schoolalbumlist;
	
	/**
	 * Linear scan that returns the first class whose classid matches, or null when classdata is
	 * null, empty or has no match.
	 */
	public ClassData getClassById(int classid){
		if(classdata == null || classdata.length == 0)
			return null;
		for(ClassData cd : classdata){
			if(cd.classid == classid)
				return cd;
		}
		return null;
	}
}
