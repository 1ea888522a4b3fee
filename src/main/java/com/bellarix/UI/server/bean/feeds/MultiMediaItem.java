/*
 * Describes one picture or video by its paths, size and capture time, and builds a URL for it from
 * `remote`. Items made from explicit paths get ADDR_LOCAL and use filepath. Items made from an
 * ImageBean get ADDR_LOCAL_ORG with an empty filepath, so their URLs use orgpath. Only ADDR_QINIU
 * items can take a width and height query.
 */
package com.bellarix.UI.server.bean.feeds;

import com.seldevan.base.server.UserService;
import com.bellarix.UI.ui.feeds.image.ImageBean;

public class MultiMediaItem
{
	public static final int ADDR_LOCAL_ORG = -1;
	
	public static final int ADDR_LOCAL = 0;
	public static final int ADDR_XLT = 1;
	public static final int ADDR_QINIU = 2;
	
	public static final int TYPE_PIC = 0;
	public static final int TYPE_VIDEO = 1;

	public String filepath;
	
	public String orgpath;
	
	public String serverip;
	
	public int itype = TYPE_PIC;
	
	public int remote = ADDR_LOCAL;
	
	public int width;
	
	public int height;
	
	public int size;
	
	public long graphtime;

	public boolean isLocal(){
		// Counts ADDR_LOCAL (0) and ADDR_LOCAL_ORG (-1) as local, so ADDR_XLT and ADDR_QINIU items
		// are not.
		return remote == 0 || remote == ADDR_LOCAL_ORG;
	}
	
	public MultiMediaItem(String org, String url, int w, int h, long time)
	{
		remote = ADDR_LOCAL;
		orgpath = org;
		filepath = url;
		width = w;
		height = h;
		graphtime = time;
	}
	
	public MultiMediaItem(ImageBean bean)
	{
		remote = ADDR_LOCAL_ORG;
		orgpath = bean.getPath();
		filepath = "";
		width = bean.getWidth();
		height = bean.getHeight();
		graphtime = bean.getModifiedTime();
	}
	
	public String genUrl(){
		if(remote == ADDR_LOCAL)
			return "file://"+filepath;
		else if(remote == ADDR_QINIU)
			return filepath;
		else if(remote == ADDR_LOCAL_ORG)
			return "file://"+orgpath;
		else if(remote == ADDR_LOCAL_ORG)
			return "";
		return filepath;
	}
	
	public String genUrl(int w, int h){
		if(remote == ADDR_QINIU){
			return String.format("%s?imageView2/1/w/%d/h/%d", filepath, w, h);
		}else{
			return genUrl();
		}
	}
	
	public static String genQNFullUrl(String key)
	{
		return String.format("http://%s/%s", UserService.getQnDns(), key);
	}
	
	@Override
	public String toString()
	{
		return "MultiMediaItem [orgpath=" + orgpath + ", filepath=" + filepath
				+ ", serverip=" + serverip + ", itype=" + itype + ", remote="
				+ remote + ", width=" + width + ", height=" + height
				+ ", size=" + size + ", graphtime=" + graphtime + "]";
	}
	
}
