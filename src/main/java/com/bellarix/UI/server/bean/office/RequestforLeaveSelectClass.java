/*
 * Selectable list entry with a uid, a label and a selected flag; it implements Serializable.
 */
package com.bellarix.UI.server.bean.office;

import java.io.Serializable;

public class RequestforLeaveSelectClass implements Serializable
{
	public long uid;
	public String selectname;
	public boolean selected;
}
