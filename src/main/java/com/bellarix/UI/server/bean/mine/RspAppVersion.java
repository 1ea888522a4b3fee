/*
 * Response fields solfcode, ver, filename and filepath, all strings.
 */
package com.bellarix.UI.server.bean.mine;

public class RspAppVersion {
	public String solfcode;

	public String ver;

	public String filename;

	public String filepath;
}
