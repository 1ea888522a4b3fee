/*
 * Holds one feed comment as public fields, plus the request strings for listing, posting and
 * deleting comments, and builds a display name for the comment's author. getFullGxName computes
 * that name on first use and stores it back into fullgxname, so later calls reuse it.
 */
package com.bellarix.UI.server.bean.feeds;

import android.text.TextUtils;

import com.seldevan.base.server.bean.user.BaobaoData;
import com.seldevan.base.server.bean.user.UserInfo;

public class CommentInfo {
	/**
	 * Adding an int to a string appends it in decimal, so the hex literal gives "cmdcode=20" here,
	 * 16 for URL_POST and 17 for URL_DELETE.
	 */
	public static final String URL_LIST = "mod=bbq&ac=getdynamiccomment&cmdcode=" + 0x14;

	public static final String URL_POST = "mod=comment&ac=comment_up&cmdcode=" + 0x10;
	public static final String KEY_CGUID = "cguid";
	public static final String URL_DELETE = "mod=comment&ac=comment_del&cmdcode=" + 0x11;

	public static final int COMMENT_NORMAL = 0;
	public static final int COMMENT_DELETEED = 1;

	public String cguid;
	public String guid;

	public int dtype;
	public int isreplay;
	public long reuid;
	public String regxname;
	public String content;
	
	public long uid;
	public String nickname;
	public String fbztx;
	public long dateline;
	public String gxname;
	public String fullgxname;
	public int gxid;
	public String baobaoname;
	public long localid;
	public int flag; // 0 normal, 1 deleted
	public String renickname;
	public String schoolname; //学校名称
	public String classname; //班级名称
	public int  groupkey;  //身份：家长显示宝宝名加关系，老师直接显示 nickname
	
	public CommentInfo(String cguid, String guid, int dtype, int isreplay,
			long reuid, String regxname, String content) {
		this.cguid = cguid;
		this.guid = guid;
		this.dtype = dtype;
		this.isreplay = isreplay;
		this.reuid = reuid;
		this.regxname = regxname;
		this.content = content;
	}

	public String getFullGxName() {
		// The name is recomputed only while fullgxname is null or empty, so later edits to
		// nickname, gxname or baobaoname do not change a name already built.
		if (TextUtils.isEmpty(fullgxname)) {
			fullgxname = nickname;
			// 1: parent
			if (groupkey == UserInfo.GROUP_PARENT){
				// gxname takes priority over the lookup by gxid. For example, baobaoname "Amy"
				// with gxname "Mom" gives "AmyMom"; a missing relation or baby name leaves
				// nickname.
				String relationStr = "";
				if(TextUtils.isEmpty(gxname)){
					relationStr = BaobaoData.getRelationName(gxid);
				}else{
					relationStr = gxname;
				}
				
				if(!TextUtils.isEmpty( relationStr ) && !TextUtils.isEmpty(baobaoname)){
					  fullgxname = String.format("%s%s",baobaoname,relationStr);
				}
			}
				
		}
		return fullgxname;
	}

    public CommentInfo() {
    }
}
