/*
 * Target and media kind for publishing a feed post: the scope (dtype), the child, class and school
 * ids, their display names and whether pictures or video are sent. It can be built from an
 * existing Feeds, from a child record or from raw ids. isValid checks that dtype is one of the
 * four Feeds scopes.
 */
package com.bellarix.UI.server.bean.feeds;

import com.seldevan.base.server.bean.user.BaobaoData;

import java.io.Serializable;

public class PostToParam implements Serializable {

    private static final long serialVersionUID = -3409472189751954047L;

    /**
     * 动态信息 0, 图片 ;1 ,视频 ; 3 圖集 ; 4 文字
     */
    public final static int POST_IMAGE = 0; // 图片
    public final static int POST_VIDEO = 1; // 视频
    public final static int POST_GALLERY = 3; // 圖集
    public final static int POST_TEXT = 4; // 文字
    public final static int POST_HELP = 5; // 活动申请.

	public int ispajs; //  0 可评价 1 不可评价
	
    public int dtype;

    public long baobaouid;
    public int classuid;
    public int schoolid;
    public String bbName;
    public String classname;
    public String schoolname;
    public String catname; //广场分类

    /**
     * 发布时的类型 0 图片,1视频
     */
    public int mediaType;

    /**
     * Takes the media kind from the first attachment's itype but keeps only 0 or 1; any other
     * value becomes POST_IMAGE, e.g. itype 3 gives 0 while a video's 1 is kept. The ids are set to
     * 0 and only the names are copied.
     */
    public PostToParam(Feeds feeds) {
        mediaType = POST_IMAGE;
        if (feeds.attachinfo != null && feeds.attachinfo.size() > 0) {
            mediaType = feeds.attachinfo.get(0).itype;
        }
        if (mediaType != Feeds.POST_NORMAL
                && mediaType != Feeds.POST_COLLECT) {
            mediaType = POST_IMAGE;
        }
        dtype = feeds.dtype;
        baobaouid = 0;
        classuid = 0;
        schoolid = 0;
        bbName = feeds.baobaoname;
        classname = feeds.classname;
        schoolname = feeds.schoolname;
        catname = feeds.catname;
    }
    
    public PostToParam(int mediaType){
        this.mediaType = mediaType;
    }

    /**
     * With a null child only dtype and mediaType are set, and the ids stay 0 and the names null.
     */
    public PostToParam(int dtype, BaobaoData bb, int mediaType) {
        this.dtype = dtype;
        this.mediaType = mediaType;
        if (bb != null) {
            this.baobaouid = bb.uid;
            this.classuid = 0;
            this.schoolid = 0;
            this.bbName = bb.realname;
            this.classname = "";
            this.schoolname = "";
        }
    }

    public void setIsPajs(int ispajs) {
        this.ispajs = ispajs;
    }
    
    public PostToParam(int dtype, long baobaouid, int classuid, int schoolid,
            int mediaType) {
        this.mediaType = mediaType;
        this.dtype = dtype;
        this.baobaouid = baobaouid;
        this.classuid = classuid;
        this.schoolid = schoolid;
    }

    /**
     * True only for Feeds.DTYPE_BB, DTYPE_CLASS, DTYPE_SCHOOL or DTYPE_PLAZA, that is 1 to 4; the
     * single-argument constructor leaves dtype at 0, which fails this check.
     */
    public boolean isValid() {
        return (dtype == Feeds.DTYPE_BB || dtype == Feeds.DTYPE_CLASS
                || dtype == Feeds.DTYPE_SCHOOL || dtype == Feeds.DTYPE_PLAZA);
    }

}
