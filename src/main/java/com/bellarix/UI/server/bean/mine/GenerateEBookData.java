/*
 * Serializable record for one generated e-book entry, with share text, title, share and view URLs,
 * dtype and baobaouid.
 */
package com.bellarix.UI.server.bean.mine;

import java.io.Serializable;

public class GenerateEBookData implements Serializable {
	private static final long serialVersionUID = 1L;
	
	public int dtype; 
	
	public String sharecontent;
	
	public String sharetitle;
	
	public String shareurl;
	
	public String viewurl;
	
	public long baobaouid; 
}
