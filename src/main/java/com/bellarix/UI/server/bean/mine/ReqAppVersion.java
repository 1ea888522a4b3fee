/*
 * Holds an absolute URL made of WebUrls.BASE_URL plus a fixed query, unlike the query-only URLs of
 * the other requests.
 */
package com.bellarix.UI.server.bean.mine;

import com.seldevan.base.WebUrls;

public class ReqAppVersion {
	public static final String URL = WebUrls.BASE_URL
			+ "mobile.php?mod=download&ac=getLastVer&solfcode=AZKHD";
}
