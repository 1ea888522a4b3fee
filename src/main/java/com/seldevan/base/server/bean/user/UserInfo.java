/*
 * Holds one user's profile as a plain data object with public fields. Only uid, nickname and
 * username have getters and setters; every other field is read and written directly. Most values,
 * including numbers, dates and flags, are held as text, and the class itself parses or checks none
 * of them.
 */
package com.seldevan.base.server.bean.user;

public class UserInfo {//用户信息结构
    /**
     * Integer role codes that the class never reads itself. The PLAZA_ and GROUP_ sets are
     * independent, so the same number appears in both: 1 is PLAZA_USER_ADMIN and also
     * GROUP_PARENT.
     */
    public static final int PLAZA_USER = 0;
    public static final int PLAZA_USER_ADMIN = 1;//广场管理员
    public static final int GROUP_MASTER=3;//园所管理员
    public static final int GROUP_OTHER=100;//其它人员
    public static final int GROUP_PARENT=1;//家长
    public static final int GROUP_TEACHER=2;//老师

    /**
     * One shared instance, with uid 0 and empty nickname and username. Every reference to EMPTY
     * sees the same object, so setting its fields changes it for all of them.
     */
    public static UserInfo EMPTY = new UserInfo();

    /**
     * These three start as 0L and "", so a new instance never holds null here. The string fields
     * below start as null instead.
     */
    public long uid = 0L;
    public String nickname = "";
    public String username = "";


    public long getUid() {
        return uid;
    }

    /**
     * Setters store the argument exactly as given, with no check, so null or 0 are accepted.
     */
    public void setUid(long uid) {
        this.uid = uid;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    /**
     * From here on, the fields have no accessors and every String starts as null until assigned.
     */
    public String header_logo;
    public String finish_school;
    public String school_title;//学校
    public String grade;//年级
    public String is_charge;
    public String school_type;
    public String school_index;
    public String zhanghao_type;

    public String groupid;//用户组ID
    /**
     * groupkey is an int that defaults to 0, while groupid is a string that starts null. Nothing
     * here keeps the two in step.
     */
    public int groupkey;
    public String extgroupids;
    public String email;
    public String emailstatus;
    public String avatarstatus;
    public String videophotostatus;
    public String adminid;
    public String password;
    public String pwd;
    /**
     * ismanage is an int and defaults to 0 rather than null.
     */
    public int ismanage;

    /**
     * Dates, IPs and counts in this block are plain strings, so comparing or doing arithmetic on
     * them needs parsing outside this class.
     */
    public String regdate;
    public String syscap;
    public String accessmasks;
    public String credits;
    public String timeoffset;
    public String regip;
    public String lastip;
    public String lastvisit;
    public String lastactivity;
    public String lastpost;
    public String lastsendmail;
    public String lastupdate;
    public String notifysound;
    public String templateid;
    public String tplimg;
    public String spacestyleid;
    public String gender;
    public String firstlogin;
    public String invisible;
    public String audiofile;
    public String allowadmincp;
    public String newpm;
    public String newprompt;
    public String onlyacceptfriendpm;
    public String level;
    public String isclose;
    public String status;

    public String zipcode;
    public String buyercredit;
    public String sellercredit;
    public String conisbind;

    public String ischangpass;
    public String avartar;//头像
    public String mobile;//手机
    public String telephone;//电话
    public String address;//地址
    public String vcardnum;
    public String iscarduser;
    public String groupexpiry;
    public String yyt_new;

    public String jkda_is_show;

    public String favtimes;
    public String sharetimes;
    public String profileprogress;

    public String jytitle;
    public String jycontent;

    public String sms_count;
    public String sms_internum;
    public String sms_content;

    /**
     * These visit and activity counters are kept as text and stay null until set.
     */
    public String all_jiazhang_visit;
    public String all_teacher_visit;
    public String open_gxsy;
    public String bbq_xnwp_num;
    public String bbq_ld_num;
    public String bbq_bb_view_num;
    public String bbq_view_lasttime;
    public String bbq_jifen_num;
    public String bbq_select_cztype;
    public String bbq_select_qzb;
    public String bbq_fx_dt_num;
    public String bbq_fdt_num;
    public String bbq_comment_dt_num;

    public String jt_uid;
    public String login_time;
    public String outdate;
    public String isout;
    public String isstar;
    public String bio;

    public String realname;
    public String tnickname;
    public String td_ip;
    public String visiturl;
    public String seo_keywords;
    public String seo_description;
    public String yuanwei_logo;

    public String mainjiazhang;
    public String startorder;
    public String schoolorder;

    public String hornororder;

    /**
     * Like the fields above it, this flag is a nullable string with no default.
     */
    public String ishornor;
 }
