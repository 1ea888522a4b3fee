/*
 * Login request payload. The constructor gathers app version and build code, OS release, device
 * model, app id, app label, saved token, network type and app source at the moment of
 * construction, then sets the username and password. Every value is read once, so a request built
 * earlier keeps stale device or token data.
 */
package com.bellarix.UI.server.bean.user;

import android.os.Build;

import com.bellarix.UI.XltbgApplication;
import com.bellarix.UI.server.LoginSession;
import com.bellarix.UI.util.AppSettings;
import com.bellarix.UI.util.AppInfoUtil;

public class ReqLogin
{
	public static final String URL = "mod=member&ac=login&cmdcode=5";

	public String username;
	public String password;

	public String appver;
	public int appbuildcode;
	public String appid;
	public String appname;
	public String ostype;
	public String osver;
	public String phonetype;
	public String network;
	public String appsource;
	public String token;
	
	public ReqLogin(String name, String password)
	{
		appver = AppInfoUtil.getVersionName();
		appbuildcode = AppInfoUtil.getVersionCode();
		ostype = "android";
		osver = Build.VERSION.RELEASE;
		phonetype = Build.MODEL;
		appid = LoginSession.APP_ID;
		// Reads the app label through the PackageManager, so XltbgApplication.getContext() must
		// already return a live context when this is constructed.
		appname = XltbgApplication.getContext().getApplicationInfo()
								  .loadLabel(XltbgApplication.getContext().getPackageManager()).toString();
		// Sends whatever token was last saved in AppSettings, which may be from an earlier
		// session.
		token = AppSettings.getInstance().getToken();
		network = AppInfoUtil.getNetworkType();
		appsource = AppInfoUtil.getAppSource();

		username = name;
		this.password = password;
	}

}
