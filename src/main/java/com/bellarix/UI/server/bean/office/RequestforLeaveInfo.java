/*
 * Query for leave request lists. URL and URLjs are two list endpoints; the one-argument
 * constructor leaves baobaouid at 0, while the two-argument form sets both ids.
 */
package com.bellarix.UI.server.bean.office;

/**
 * 获取请假单

 */
public class RequestforLeaveInfo
{
	public static final String 		URL  = "mod=bbq&ac=qjlistjz&cmdcode=77";
    public static final String 		URLjs  = "mod=bbq&ac=qjlistjs&cmdcode=78";
	public long classuid;     
	public long baobaouid; 

    public RequestforLeaveInfo(long classuid){
    	this.classuid = classuid;
    }
    
    public RequestforLeaveInfo(long classuid,long baobaouid){
    	this.classuid = classuid;
    	this.baobaouid = baobaouid;
    }
}
