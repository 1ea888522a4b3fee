/*
 * Pairs one school id with a list of class uids, all held as strings.
 */
package com.bellarix.UI.server.bean.office;

import java.util.ArrayList;

public class SchoolClass
{	

	public String  schoolid;
	public ArrayList<String>  classuid;

}
