/*
 * Profile of one child: name, avatar, the current user's relation and permission, gender, birth
 * date, school and class lists, and feed tags. Class and school id getters read only the first
 * school in baobaoschooldata. Lookups return the shared SchoolData.EMPTY or ClassData.EMPTY
 * instead of null, so callers compare ids rather than testing for null. The age string is stored,
 * not worked out when read, so setAge() must run again after the birth fields change, as
 * RspLogin.setAges does.
 */
package com.seldevan.base.server.bean.user;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;

/**
 * 宝宝信息
 * 
 * 
 */
public class BaobaoData implements Serializable {
	public static final String URL_LIST_IN_CLASS = "mod=bbq&ac=baobaolist&cmdcode=44";
	public static BaobaoData EMPTY = new BaobaoData();

	public static final String KEY_CLASSID = "classid";

	private static final long serialVersionUID = 4099969174672912538L;

	/**
	 * Relation id that isRelationComplete accepts only together with a non-empty gxname.
	 */
	public static final int GX_SELF_DECLARE = 100;

	public static final int GENDER_BOY = 1;
	public static final int GENDER_GIRL = 2;

	/**
	 * Index i holds the label for relation id i+1; getRelationName and isRelationComplete both
	 * depend on this offset.
	 */
	public static String[] RELATION_NAME = new String[] { "爸爸", "妈妈", "爷爷", "奶奶", "外公", "外婆",
			"舅舅", "姑妈", "姐姐", "哥哥", "叔叔", "姥姥", "姥爷", "干妈", "小姨", "阿姨", "舅妈", "婶婶",
			"姨妈", "姨父", "干爸爸", "姑父", "伯母", "姑姑", "伯父" };

	/**
	 * Values compared with qx; isComplete asks for a real name only when qx is AUTH_MASTER.
	 */
	public static final int AUTH_MASTER = 1;
	public static final int AUTH_ADMIN = 2;
	public static final int AUTH_MEMBER = 3;

	/**
	 * 宝宝uid
	 */
	public long uid = 0;

	/**
	 * 宝宝姓名
	 */
	public String realname;

	public String avartar;

	/**
	 * 关系 ID
	 */
	public int gxid;

	public String gxrealname;

	public String gxapplyname;

	public String gxusername;

	/**
	 * 与宝宝的关系名称 例如：其他亲属
	 */
	public String gxname = "";

	public int qx;

	public int groupid;

	public String lastupdate;

	/**
	 * 是否加入亲子课堂教育
	 */
	public int isqzk;

	public int gender;

	public int birthyear;

	public int birthmonth;

	public int birthday;

	/**
	 * 年龄
	 */
	public String age = "";

	public String audiofile;

	public String coverurl;

	public ArrayList<FeedsMenu> dynamictags;

	public SchoolData[] shbaobaoschooldata;

	public SchoolData[] baobaoschooldata = null;

	public long getUid() {
		return uid;
	}

	public void setUid(long uid) {
		this.uid = uid;
	}

	/**
	 * Uses only the first class of the first school; returns 0 when either array is null or empty.
	 */
	public int getClassuid() {
		if (baobaoschooldata != null && baobaoschooldata.length != 0) {
			SchoolData sc = baobaoschooldata[0];
			if (sc.classdata != null && sc.classdata.length > 0)
				return sc.classdata[0].classid;
		}
		return 0;
	}

	public int getIsqzk() {
		return isqzk;
	}

	public void setIsqzk(int isqzk) {
		this.isqzk = isqzk;
	}

	public int getSchooluid() {
		if (baobaoschooldata != null && baobaoschooldata.length != 0)
			return baobaoschooldata[0].schoolid;
		else
			return 0;
	}

	public int getGxid() {
		return gxid;
	}

	public void setGxid(int gxid) {
		this.gxid = gxid;
	}

	public int getQx() {
		return qx;
	}

	public void setQx(int qx) {
		this.qx = qx;
	}

	public String getRealname() {
		return realname;
	}

	public void setRealname(String realname) {
		this.realname = realname;
	}

	public String getAvartar() {
		return avartar;
	}

	public void setAvartar(String avartar) {
		this.avartar = avartar;
	}

	/**
	 * A stored, non-empty gxname wins. Otherwise the label is looked up in RELATION_NAME through
	 * gxid.
	 */
	public String getGxname() {
		if (!TextUtils.isEmpty(gxname))
			return gxname;
		else
			return getRelationName(gxid);
	}

	public void setGxname(String gxname) {
		this.gxname = gxname;
	}

	public String getAge() {
		return age;
	}

	public void setAge(String age) {
		this.age = age;
	}

	/**
	 * Works from the current year and month only; birthday is ignored. Example: birthmonth 10, and
	 * now it is month 3 five years later. That gives age 5 and month -7, which become 4 and 5, so
	 * the result is "4岁5个月".
	 */
	public void setAge() {
		Calendar cal = Calendar.getInstance();
		int yearNow = cal.get(Calendar.YEAR);
		int monthNow = cal.get(Calendar.MONTH) + 1;
		int age = yearNow - birthyear;
		int month = monthNow - birthmonth;
		if (month < 0) {
			age--;
			month += 12;
		}

		// Cleared first, so an age above 25 leaves an empty string.
		this.age = "";

		if (age <= 25) {
			StringBuilder sb = new StringBuilder();
			// Parts equal to zero are left out. Exactly two years gives "2岁", and a birth in the
			// current year and month gives an empty string.
			if (age > 0) {
				sb.append(age).append("岁");
			}
			if (month > 0) {
				sb.append(month).append("个月");
			}
			this.age = sb.toString();
		}
	}

	/**
	 * 生日信息是否完整
	 * 
	 * @return
	 */
	public boolean isAgeComplete() {
		Calendar cal = Calendar.getInstance();
		int yearNow = cal.get(Calendar.YEAR);
		int age = yearNow - birthyear;
		// Accepts a birth year up to 24 years back and birthmonth from 0 to 12; birthday is not
		// checked.
		if (age < 0 || age >= 25) {
			return false;
		}
		if (birthmonth > 12 || birthmonth < 0) {
			return false;
		}
		return true;

	}

	public boolean isGenderComplete() {
		return gender == GENDER_BOY || gender == GENDER_GIRL;
	}

	/**
	 * True for GX_SELF_DECLARE with a non-empty gxname, or for any id from 1 to
	 * RELATION_NAME.length.
	 */
	public boolean isRelationComplete() {
		return  (gxid == GX_SELF_DECLARE && !TextUtils.isEmpty(gxname))
				|| (gxid >= 1 && gxid <= RELATION_NAME.length);
	}
	
	/**
	 * Delegates to SchoolData.isComplete, and only for the first school.
	 */
	public boolean isSchoolComplete(){
		return baobaoschooldata!=null && baobaoschooldata.length>0 && baobaoschooldata[0].isComplete();
	}

	/**
	 * 获取与id相关的关系名称
	 * 
	 * @param relationId
	 * @return
	 */
	public static String getRelationName(int relationId) {
		String relationName = "";

		// Ids start at 1, so id 1 maps to index 0. Ids out of range give an empty string.
		int index = relationId - 1;

		if (index > -1 && index < RELATION_NAME.length) {
			relationName = RELATION_NAME[index];
		}
		return TextUtils.isEmpty(relationName)?"":relationName;
	}
	
	/**
	 * 获取第一所幼儿园，没有则返回 EMPTY
	 * 
	 * @return
	 */
	public SchoolData getNurserySchool() {
		if (baobaoschooldata != null && baobaoschooldata.length != 0) {
			if (baobaoschooldata != null && baobaoschooldata.length != 0) {
				// Returns the first school, in array order, whose schooltype is SCHOOL_NURSERY.
				for (SchoolData school : baobaoschooldata) {
					if (school.schooltype == SchoolData.SCHOOL_NURSERY)
						return school;
				}
			}
		}
		return SchoolData.EMPTY;
	}

	/**
	 * 获取第一所学校
	 * 
	 * @return
	 */
	public SchoolData getFirstSchool() {
		if (baobaoschooldata != null && baobaoschooldata.length != 0) {
			return baobaoschooldata[0];
		}
		return SchoolData.EMPTY;
	}

	public SchoolData getShFirstSchool() {
		if (shbaobaoschooldata != null && shbaobaoschooldata.length != 0) {
			return shbaobaoschooldata[0];
		}
		return SchoolData.EMPTY;
	}

	/**
	 * Counts classes with a positive classid inside schools with a positive schoolid;
	 * shbaobaoschooldata is not counted.
	 */
	public int getClassCount() {
		if (baobaoschooldata == null)
			return 0;
		int count = 0;
		for (SchoolData school : baobaoschooldata) {
			ClassData[] classDatas = school.classdata;
			if (school.schoolid > 0 && classDatas != null)
				for (ClassData clazz : classDatas) {
					if (clazz.classid > 0)
						count++;
				}
		}
		return count;
	}
	
	/**
	 * Returns the first school with a matching id, otherwise SchoolData.EMPTY.
	 */
	public SchoolData getSchoolData(int schoolId){
		if(baobaoschooldata != null && baobaoschooldata.length != 0){
			for(SchoolData school : baobaoschooldata){
				if(school.schoolid == schoolId)
					return school;
			}
			return SchoolData.EMPTY;
		}
		return SchoolData.EMPTY;
	}

	/**
	 * Asks each school in turn and returns the first class whose classid matches; if none matches,
	 * returns ClassData.EMPTY.
	 */
	public ClassData getClassData(int classId) {
		if (baobaoschooldata != null && baobaoschooldata.length != 0) {
			for (SchoolData school : baobaoschooldata) {
				ClassData clazz = school.getClassData(classId);
				if (clazz.classid == classId)
					return clazz;
			}
			return ClassData.EMPTY;
		}
		return ClassData.EMPTY;
	}

	/**
	 * Same search as getClassData, but over shbaobaoschooldata.
	 */
	public ClassData getShClassData(int classId) {
		if (shbaobaoschooldata != null && shbaobaoschooldata.length != 0) {
			for (SchoolData school : shbaobaoschooldata) {
				ClassData clazz = school.getClassData(classId);
				if (clazz.classid == classId)
					return clazz;
			}
			return ClassData.EMPTY;
		}
		return ClassData.EMPTY;
	}

	public String getSchoolInfo() {
		SchoolData school = getNurserySchool();
		// If the nursery result has a schoolid of 0 or less, the first school is used instead;
		// either result may be SchoolData.EMPTY.
		if (school.schoolid <= 0) {
			school = getFirstSchool();
		}

		return school.getClassInfo();
	}

	/**
	 * 宝宝是否已加入幼儿园
	 * @return
	 */
	public boolean inNurserySchool(){
		if (baobaoschooldata != null && baobaoschooldata.length != 0) {
			for (SchoolData school : baobaoschooldata) {
				if(school.schooltype == SchoolData.SCHOOL_NURSERY)
					return true;
			}
		}
		return false;
	}

	public int getFeedsTagsCount() {
		return dynamictags == null ? 0 : dynamictags.size();
	}

	/**
	 * A master (qx equal to AUTH_MASTER) also needs a real name; anyone else needs only a complete
	 * relation.
	 */
	public boolean isComplete() {
		if(qx == AUTH_MASTER )
			return (!TextUtils.isEmpty(realname) && isRelationComplete());
		return isRelationComplete();
	}
}
