/*
 * Request body for posting an announcement to POST_URL, carrying the target space and class ids,
 * subject, message text and media attachments.
 */
package com.bellarix.UI.server.bean.office;

import com.bellarix.UI.server.bean.feeds.MediaBean;

import java.util.ArrayList;

/**
 * 创建公告request
 * 
 *
 */
public class Announcement
{
    public static final String POST_URL  = "mod=blog&ac=add&cmdcode=64";


    public long    spaceuid;
    public long    classid;
    public String  subject;
    public String  message;
    public ArrayList<MediaBean> attachinfo;
    public long         localid;
}
