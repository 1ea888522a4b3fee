/*
 * Advertisement request with two query strings, URL and URL_AD, and an inner Advertisement that
 * holds the ids for one view type.
 */
package com.bellarix.UI.server.bean.mine;

import com.google.gson.JsonObject;

public class ReqHomeAdvertisement {
	public static final String URL = "mod=bbq&ac=start_pages_setting&cmdcode=100";
	public static final String URL_AD = "mod=bbq&ac=ad_play_list&cmdcode=101";
	public static  final int POS_BOOK  = 0;
	public static  final int POS_FEEDS = 1;
	public int appType;
	public int advPosition;
	public Advertisement params;
	public String appsource ;
	
	public ReqHomeAdvertisement(int apptype){
	    this.advPosition = apptype;
	}
	
	public ReqHomeAdvertisement(){}
	
	/**
	 * viewtype decides which ids go into params. 1 puts userid in baobaouid. 2 puts userid in
	 * classid and schid in schoolid. 3 puts userid in schoolid. Any other value leaves all three
	 * at 0. For example, viewtype 2 with userid 7 and schid 9 gives classid 7 and schoolid 9.
	 */
	public ReqHomeAdvertisement(int viewtype, int apptype, long userid, long schid, String source){
	    advPosition = apptype;
	    params = new Advertisement();
	    if(viewtype==1){
	        params.baobaouid = userid;
	    }else if(viewtype==2){
	        params.classid = userid;
	        params.schoolid = schid;
	    }else if(viewtype==3){
	        params.schoolid = userid;
	    }
	    appsource =  source;
	}
	
	/**
	 * Builds a one-property JSON object from appType, for example {"appType":0} when appType was
	 * never assigned.
	 */
	public String getHomeAdJSONString() {
		JsonObject json = new JsonObject();
		json.addProperty("appType", appType);
		return json.toString();
	}
	
	private class Advertisement{
	    public long baobaouid;
	    public long classid;
	    public long schoolid;
	}
}
