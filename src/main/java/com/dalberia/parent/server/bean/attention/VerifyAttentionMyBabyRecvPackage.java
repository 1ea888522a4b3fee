/*
 * Reply holder with num and agreenum counts and a list of VerifyAttentionMyBaby entries.
 */
package com.dalberia.parent.server.bean.attention;

import java.util.ArrayList;

public class VerifyAttentionMyBabyRecvPackage
{
	public int num;
	public int agreenum;
	public ArrayList<VerifyAttentionMyBaby> arr;
}
