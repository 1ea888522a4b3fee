/*
 * Viewer list reply from URL: a count held as a string and one BrowserData per viewer.
 */
package com.bellarix.UI.server.bean.user;

import java.util.ArrayList;

/**
 * 浏览记录
 * 
 *
 */
public class RspBrowser
{
	public static final String URL = "mod=bbq&ac=browsers&cmdcode=118";
	public String num;//参看总人数
	public ArrayList<BrowserData>   browsers;
    
}
