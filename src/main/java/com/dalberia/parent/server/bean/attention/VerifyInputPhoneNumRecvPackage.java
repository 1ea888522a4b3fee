/*
 * Reply holder with a count num and a list of AttentionClassBaobaoData records.
 */
package com.dalberia.parent.server.bean.attention;

import java.util.ArrayList;

public class VerifyInputPhoneNumRecvPackage
{
	public int num;
	public ArrayList<AttentionClassBaobaoData> arr;
}
