/*
 * Request holder with a fixed query string and the inputname text given to its constructor.
 */
package com.dalberia.parent.server.bean.attention;

public class InputWordShowClassSendPackage
{
	public static final String URL = "mod=bbq&ac=sreachinput&cmdcode=115";
	public InputWordShowClassSendPackage(String inputname)
	{
		this.inputname = inputname;
	}
	public String inputname;

}
