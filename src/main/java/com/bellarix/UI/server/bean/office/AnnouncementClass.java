/*
 * One announcement category from URL, identified by classid, with a display name and a uid.
 */
package com.bellarix.UI.server.bean.office;

/**
 * 通知分类结构
 * 
 *
 */
public class AnnouncementClass
{
    public static final String URL    = "mod=blog&ac=class&cmdcode=65";
    
    public long                classid;
    public String              classname;
    public long                uid;
}
