/*
 * Plain reply holder: a list of District records, null until assigned.
 */
package com.dalberia.parent.server.bean.attention;

import java.util.ArrayList;

public class AllEreaListRecvPackage
{
	public ArrayList<District> district;
}
