/*
 * Request holder with a fixed query string and province, city and district strings, set in that
 * order by the constructor.
 */
package com.dalberia.parent.server.bean.attention;

public class SchoolListSendPackage
{
	public static final String URL = "mod=member&ac=getschool&cmdcode=86";

	public SchoolListSendPackage(String resideprovince, String residecity, String residedist)
	{
		this.resideprovince = resideprovince;
		this.residecity = residecity;
		this.residedist = residedist;
	}

	public String resideprovince;
	public String residecity;
	public String residedist;
}
