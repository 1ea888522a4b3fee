/*
 * Request body for creating a leave request at URL: the child, the schools and classes it goes to,
 * the start and end times as strings, and the reason text.
 */
package com.bellarix.UI.server.bean.office;

import java.util.ArrayList;

/**
 * 创建请假单request
 * 
 *

 */
public class CreateRequestforLeaveInfo
{
    public static final String URL  = "mod=member&ac=addqj&cmdcode=90";

    public long    baobaouid;
    public ArrayList<SchoolClass> school;
    public String dotime_s;
    public String dotime_e;
    public String content;
    
    public CreateRequestforLeaveInfo(long baobaouid,ArrayList<SchoolClass> school,String start,String end,String content){
    	this.baobaouid = baobaouid;
    	this.school = school;
    	this.dotime_s = start;
    	this.dotime_e = end;
    	this.content=content;
    }
}
