/*
 * Reply holder whose int status is compared with the ATTEN and JOINCLASS constants to choose which
 * array to read; the array that goes unfilled stays null.
 */
package com.dalberia.parent.server.bean.attention;

import com.seldevan.base.server.bean.user.BaobaoData;
import com.seldevan.base.server.bean.user.SchoolData;

public class VerifyInputInvateCodeRecvPackage
{
	public static final int ATTEN = 0; // 绑定
	public static final int JOINCLASS = 1; // 加入班级

	public int status; // 状态：0，绑定；1，加入班级

	public BaobaoData[] baobaodata; // 班级宝宝信息，当status为0时返回.

	public SchoolData[] schooldata; // 学校班级信息，当status为1时返回.

}
