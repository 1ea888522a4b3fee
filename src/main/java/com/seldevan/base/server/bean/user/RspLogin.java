/*
 * Login response holding the member, bind flags, session and service fields, and class, child,
 * school and feed-label arrays, with helpers to look these up and to add a child.
 */
package com.seldevan.base.server.bean.user;

/**
 * 返回数据
 * 
 *
 */
public class RspLogin {
	//错误码
	public static final Integer[] FATAL_ERROR={101,102,261,262};
	public UserInfo member;
	public int isbind;
	public int qqbind;
	public int wxbind;
	public int phone_bind;
	public ClassData[] classdata;
	public String sessid;
	public String qntoken;
	public String td_ip;
	public String qndns;
	public BaobaoData[] baobaodata;
	public SchoolData[] schooldata;
	public FirstTag[] dynamic_label;
	public String school_type;
		
	public int open_statistics ;//0 关闭，1 打开

	/**
	 * An error code counts as fatal only if it is listed in FATAL_ERROR; each Integer is unboxed
	 * for the comparison.
	 */
	public static boolean isFatal(int errcode){
		for(Integer code:FATAL_ERROR){
			if(code==errcode)
				return true;
		}
		return false;
	}
	
	/**
	 * Returns null when no class matches or the array is null or empty.
	 */
	public ClassData getClassById(int classId){
		if(classdata!=null && classdata.length!=0){
			for(ClassData classData : classdata){
				if(classData.classid == classId){
					return classData;
				}
			}
			return null;
		}
		return null;
	}
	
	/**
	 * Copies each tag's label_content in order; a null array gives a new empty array.
	 */
	public String[] getDynaimLabels(){
		if(dynamic_label==null)
			return new String[0];
		String[] result = new String[dynamic_label.length];
		int ind = 0;
		for(FirstTag tag:dynamic_label){
			result[ind++] = tag.label_content;
		}
		return result;
	}
	
	/**
	 * Arrays have a fixed size, so a copy one element longer is made and the child goes last. The
	 * ages of all children are then worked out again.
	 */
	public void addBaoBao(BaobaoData baobao){
		if(baobaodata!=null){
			BaobaoData[] newBaoBaos = new BaobaoData[baobaodata.length+1];
			System.arraycopy(baobaodata, 0, newBaoBaos, 0, baobaodata.length);
			newBaoBaos[baobaodata.length] = baobao;
			baobaodata = newBaoBaos;
		}else
			baobaodata = new BaobaoData[]{baobao};
		setAges();
	}
	
	public void setAges(){
		if(baobaodata != null){
			for(BaobaoData baobao:baobaodata){
				baobao.setAge();
			}
		}
	}
}
