/*
 * Reply holder with two lists, CreBaby and AttBaby records, each null until assigned.
 */
package com.dalberia.parent.server.bean.attention;

import java.util.ArrayList;

public class AttentionListRecvPackage
{
	public ArrayList<CreBaby> crebaby;
	public ArrayList<AttBaby> attbaby;
	
}
