/*
 * Holds one label, and RspLogin.getDynaimLabels flattens an array of these into plain strings.
 */
package com.bellarix.UI.server.bean.user;

public class LabelData
{
	public String label_content;
}
