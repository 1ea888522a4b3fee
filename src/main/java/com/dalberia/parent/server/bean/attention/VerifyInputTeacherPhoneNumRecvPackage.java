/*
 * Reply holder with a count num and a list of AttentionTeacherHaveClass entries.
 */
package com.dalberia.parent.server.bean.attention;

import java.util.ArrayList;

public class VerifyInputTeacherPhoneNumRecvPackage
{
	public int num;
	public ArrayList<AttentionTeacherHaveClass> arr;
}
