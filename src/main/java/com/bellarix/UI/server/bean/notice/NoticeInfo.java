/*
 * Notice record that round-trips through local storage as JSON: genNoticeBean serialises the whole
 * object with the shared Gson instance and wraps it with id, tstype and dateline, and getInstance
 * parses a stored bean's JSON back into a NoticeInfo.
 */
package com.bellarix.UI.server.bean.notice;

import com.seldevan.base.dao.model.NoticeBean;
import com.seldevan.base.server.VolleyRequests;

/**
 * 通知数据结构
 * 
 *
 */
public final class NoticeInfo
{
    public static final int NOTICE_TYPE_FEEDS = 1;
    public static final int NOTICE_TYPE_HOME  = 2;
    
    
    public Long ts_id;
    public Integer tstype;
    public int omode;
    public String ntype;
    public Long ruid;
    public String nickname;
    public String avatar;
    public String content;
    public String url;
    public String imgurl;
    public Long id;
    public String ptype;
    public Long srcuid;
    public Long dateline;
    
    
    public NoticeBean genNoticeBean()
    {
        // Gson skips the static type constants, so only the instance fields end up in the stored
        // JSON, and any new public field is stored without further changes.
        return new NoticeBean(id,tstype,dateline,VolleyRequests.gson.toJson(this).toString());
    }
    
    public static NoticeInfo getInstance(NoticeBean id){
    	return VolleyRequests.gson.fromJson(id.getJson(), NoticeInfo.class);
    }
}
