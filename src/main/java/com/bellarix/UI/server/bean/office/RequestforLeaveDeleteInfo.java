/*
 * Request body for deleting one leave request, identified by sid, at URL.
 */
package com.bellarix.UI.server.bean.office;

/**
 * 删除请假单request
 * 
 *
 */
public class RequestforLeaveDeleteInfo
{
    public static final String URL  = "mod=member&ac=deleteqj&cmdcode=91";

    public long sid;

    public RequestforLeaveDeleteInfo(long sid){
    	this.sid = sid;
    }
}
