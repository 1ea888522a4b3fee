/*
 * Login request body. Both constructors fill the same device and app fields from Build,
 * DeviceInfo, AppPreferences and the application instance. The first then adds username and
 * password; the second adds an auth type, openid, nickname, avatar URL and access token. Fields
 * the chosen constructor does not set keep Java defaults, null or 0. The URL constants are query
 * strings for the calls this request may be sent with.
 */
package com.seldevan.base.server.bean.user;

import android.os.Build;

import com.seldevan.base.XltbgApplication;
import com.seldevan.base.server.UserService;
import com.seldevan.base.util.AppPreferences;
import com.seldevan.base.util.DeviceInfo;

public class ReqLogin {
	public static final String URL="mod=member&ac=login&cmdcode=5";
	public static final String URL3="mod=member&ac=login3&cmdcode=75";
	public static final String URLBIND="mod=member&ac=bind&cmdcode=79";
	public static final String URLBINDNULL="mod=member&ac=createuser&cmdcode=78";
	public static final String URL11="mod=member&ac=login11&cmdcode=71";
	public static final String URLV3="mod=member&ac=loginv3&cmdcode=82";
	public String username;
	public String password;
	public String mobile;
	public String yzcode;
	public String appver;
	public int appbuildcode;
	public String ostype;
	public String osver;
	public String phonetype;
	public String appid;
	public String appname;
	public String token;
	public String network;
	public String appsource;
	
	public int authtype;
	public String openid;
	public String nickname;
	public String avartarurl;
	public String access_token;
	
	public ReqLogin(String username,String pwd){
		this.appver=DeviceInfo.getAppVersion();
		this.appbuildcode=DeviceInfo.getAppBuildCode();
		this.ostype="android";
		this.osver=Build.VERSION.RELEASE;
		this.phonetype=Build.MODEL;
		this.appid=UserService.pendingRealname;
		// The app name is the label the package manager reports for the running application.
		this.appname=XltbgApplication.getInstance().getApplicationInfo().loadLabel(XltbgApplication.getInstance().getPackageManager()).toString();
		// token is the device token stored in AppPreferences; access_token in the second
		// constructor is a separate value supplied by the caller.
		this.token=AppPreferences.getInstance().getToken(XltbgApplication.getInstance());
		this.network=DeviceInfo.getNetworkType();
		this.appsource=DeviceInfo.getAppSource();
		
		this.username=username;
		this.password=pwd;
	}
	
	public ReqLogin(int type,String openid, String nickname,String avartar,String token){
		this.appver=DeviceInfo.getAppVersion();
		this.appbuildcode=DeviceInfo.getAppBuildCode();
		this.ostype="android";
		this.osver=Build.VERSION.RELEASE;
		this.phonetype=Build.MODEL;
		this.appid=UserService.pendingRealname;
		this.appname=XltbgApplication.getInstance().getApplicationInfo().loadLabel(XltbgApplication.getInstance().getPackageManager()).toString();
		this.token=AppPreferences.getInstance().getToken(XltbgApplication.getInstance());
		this.network=DeviceInfo.getNetworkType();
		this.appsource=DeviceInfo.getAppSource();
		
		// These five fields are set only by this constructor; username and password stay null on
		// this path.
		this.authtype=type;
		this.openid=openid;
		this.nickname=nickname;
		this.avartarurl=avartar;
		this.access_token=token;
	}
}
