/*
 * Reply holder with a count num and a list of InputWordShowClass schools.
 */
package com.dalberia.parent.server.bean.attention;

import java.util.ArrayList;

public class InputWordShowClassRecvPackage
{
	public int num;
	public ArrayList<InputWordShowClass> arr;
}
