/*
 * Feed post record that moves in three ways. Gson turns the whole object into JSON stored in a
 * FeedsBean or PlazaFeedsBean row, and getInstance rebuilds it from that JSON and marks where it
 * came from. A Parcel carries only a small subset between Android components. The constants give
 * the post scopes, tag kinds, origin markers and request paths; the hex cmdcode values are
 * appended as decimal text, so the delete path ends in cmdcode=13. getPhotoTime turns graphtime
 * into a display string and keeps it in strPothoTime for later calls.
 */
package com.bellarix.UI.server.bean.feeds;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.seldevan.base.dao.model.FeedsBean;
import com.seldevan.base.dao.model.PlazaFeedsBean;
import com.seldevan.base.server.VolleyRequests;
import com.seldevan.base.util.TimeUtil;
import com.bellarix.UI.server.bean.gift.GiftRecvDetail;

import java.util.ArrayList;

public class Feeds implements Parcelable {

    private static final long serialVersionUID = -9004425791021149243L;

    /**
     * Scope of a post, kept in dtype; PostToParam.isValid accepts exactly these four values.
     */
    public final static int DTYPE_BB = 1;
    public final static int DTYPE_CLASS = 2;
    public final static int DTYPE_SCHOOL = 3;
    public final static int DTYPE_PLAZA = 4;
    /**
     * 动态里的标签类型
     */
    public final static int TAG_NORMAL = 0; // 正常
    public final static int TAG_CHECKIN = 1; // 签到
    public final static int TAG_REPORT = 2; // 汇报
    public final static int TAG_ANNOUNCE_S = 3; // 学校通告
    public final static int TAG_ANNOUNCE_C = 4; // 班级通告
    public final static int TAG_HOMEWORK = 5; // 作业
    public final static int TAG_PLAZA_SHOW = 11;
    public final static int TAG_PLAZA_CHAT= 12;

    /**
     * Values of the from field; getInstance rewrites every value other than FROM_TASK to FROM_DB.
     */
    public final static int FROM_TASK = 4; // 数据由任务发送来
    public final static int FROM_DB = 5; // 由构建 FEEDS 有DB 产生
    
    public final static int FLAG_NORMAL = 0;    //正常
    public final static int FLAG_DELETEED = 1;  //删除

    public final static int POST_NORMAL = 0;
    public final static int POST_COLLECT = 1;

    public final static String KEY_GUID = "guid";
    public final static String KEY_DTYPE = "dtype";

    // 获取动态
    public final static String URL_GET = "mod=dynamic&ac=appoint&cmdcode="
            + 15;
    // 删除动态
    public final static String URL_DELETE = "mod=bbq&ac=deletedynamic&cmdcode="
            + 0x0D;
    // 编辑动态
    public final static String URL_EDIT = "mod=bbq&ac=editdynamic&cmdcode="
            + 0x54;
    // 发部图片
    public final static String URL_POST_PHOTO = "mod=bbq&ac=adddynamic&cmdcode="
            + 0x0B;
    // 收藏相册
    public final static String URL_POST_GALLERY = "mod=bbq&ac=adddynamic&cmdcode="
            + 0x0B + "&ispl=1";
    /**
     * Starts as an empty string rather than null, so toString and both bean builders see "" until
     * a guid is assigned.
     */
    public String guid = "";
    public String oldguid;
    public long localid;
    public int flag;
    public String content;  //内容
    public int dtype;       //发布动态的type
    public long catid;
    public int islike;
    public String fbztx;
    public long dateline;   //发表的时间
    public long updatetime;
    public String classname;
    public String schoolname;
    public String gxname;
    public ArrayList<MediaBean> attachinfo; // 图片/视频 信息
    public ArrayList<CommentInfo> reply;   //回复信息
    public String baobaoname;
    public long baobaouid;
    public int gxid;
    public int groupkey;
    public long classuid;
    public long creuid;
    public String crenickname;
    public long schoolid;
    public int ispl;// 是否可以回复 0 可以 1 不可以
    public int ispajs; // 是否可以评价 0 可以 1 不可以

    public int commentcount; // 评论数
    public int likecount; // 赞数
	public int giftcount = 0; // 收到礼物总数
    
    public String dynatag;

    public int fb_flag;

    public int from;    //FROM_TASK 或 FROM_DB
    public String position;
    //发部动态的错误信息，返回前台显示
    public String taskMessage;
    //是否使用原图与type配合使用，默认false
    public boolean isUseOriginal = false;
    
    public int taskStatus;
    public String oldcrenickname;
	public long oldcreuid;
	
	public int browsecount;
	
	public int crelevel;
	
	public String catname;
	
	
	/**
	 * Cache for getPhotoTime; once it is filled it is returned as is, so a later change to
	 * graphtime does not show in it.
	 */
	public String strPothoTime; //时间

    public ArrayList<PostToParam> dataarr;
    
    public int localdType = 0;

    public Feeds() {

    }

    public String toString() {
        return "Feeds [guid=" + guid + ", localid=" + localid + ", dtype="
                + dtype + "]";
    }

    /**
     * Stores the whole object, serialised by Gson, as the row content and passes graphtime as the
     * time column, whereas genPlazaFeedsBean passes dateline there.
     */
    public FeedsBean genFeedsBean() {
        return new FeedsBean(guid, dtype, baobaouid, classuid, schoolid, catid,
                graphtime, VolleyRequests.gson.toJson(this).toString());
    }

    /**
     * Rebuilds a Feeds from the JSON that genFeedsBean stored; a from value missing from the JSON
     * comes back as 0 and becomes FROM_DB, so after this call from is always FROM_TASK or FROM_DB.
     */
    public static Feeds getInstance(FeedsBean bean) {
        Feeds feeds = VolleyRequests.gson.fromJson(bean.getContent(),
                Feeds.class);
        if (feeds.from != Feeds.FROM_TASK) {
            feeds.from = Feeds.FROM_DB;
        }
        return feeds;

    }
    
    public PlazaFeedsBean genPlazaFeedsBean(){
        return new PlazaFeedsBean(guid, dtype, baobaouid, classuid,
                schoolid, catid, dateline, VolleyRequests.gson.toJson(this).toString());
    }

    /**
     * Same rebuilding for plaza rows, with the same rule for from.
     */
    public static Feeds getInstance(PlazaFeedsBean bean) {
        Feeds feeds = VolleyRequests.gson.fromJson(bean.getContent(),
                Feeds.class);
        if (feeds.from != Feeds.FROM_TASK) {
            feeds.from = Feeds.FROM_DB;
        }
        return feeds;
    }

    /**
     * 礼物列表
     */
    public ArrayList<GiftRecvDetail> giftdata;

    public ArrayList<com.bellarix.UI.server.bean.gift.GiftRecvDetail> countByGift;

    /**
     * True only when the first attachment has itype 1, which is MediaBean.TYPE_VIDEO; later
     * attachments are not checked, and a null or empty list gives false.
     */
    public boolean isVideo() {
        return (attachinfo != null && attachinfo.size() > 0 && attachinfo
                .get(0).itype == 1);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(guid);
        dest.writeString(fbztx);
        dest.writeString(crenickname);
        dest.writeList(giftdata);
    }

    public static Creator<Feeds> CREATOR = new Creator<Feeds>() {

        @Override
        public Feeds createFromParcel(Parcel source) {
            return new Feeds(source);

        }

        @Override
        public Feeds[] newArray(int size) {
            return new Feeds[size];
        }
    };

    public Feeds(Parcel in) {
        guid = in.readString();
        fbztx = in.readString();
        crenickname = in.readString();
        // The list is read with GiftRecvDetail's class loader so its elements can be rebuilt from
        // the parcel.
        giftdata = in.readArrayList(GiftRecvDetail.class.getClassLoader());
    }

    public String getPhotoTime() {
        
        // Formats graphtime only while the cached string is null or empty; after that the stored
        // text is reused.
        if(TextUtils.isEmpty(strPothoTime)){
            strPothoTime = TimeUtil.formatTime(graphtime);
        }
        return strPothoTime;
    }
  
    public long graphtime;   // 拍摄时间
}
