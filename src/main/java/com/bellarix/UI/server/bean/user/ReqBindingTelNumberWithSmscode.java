/*
 * Request body for the bind call at URL. The constructor takes the third-party login fields and
 * fills in the rest from the device and the app, so building one needs the application instance
 * and its preferences to be available.
 */
package com.bellarix.UI.server.bean.user;

import android.os.Build;

import com.seldevan.base.XltbgApplication;
import com.seldevan.base.server.UserService;
import com.seldevan.base.util.AppPreferences;
import com.seldevan.base.util.DeviceInfo;

/**
 * 验证码登陆与注册
 * 
 *
 */
public class ReqBindingTelNumberWithSmscode
{
    public static final String URL = "mod=member&ac=bind&cmdcode=79";

    public int authtype;

    public String openid;
    
    public String nickname;
    
    public String avartarurl;
    
    public String access_token;

    public String appver;
    public String appname;

    public String ostype;

    public String osver;
    
    public String appsource;
    
    public String network;
    
    public String phonetype;
    
    public String appid;
    
    public String token;
    
    
    public ReqBindingTelNumberWithSmscode(int authtype,String openid,String nickname,String avartarurl,String access_token){
    	this.authtype=authtype;
    	this.openid=openid;
    	this.nickname=nickname;
    	this.avartarurl=avartarurl;
    	this.access_token=access_token;
    	this.appver=DeviceInfo.getAppVersion();
        this.ostype="android";
        this.osver=Build.VERSION.RELEASE;
        this.phonetype=Build.MODEL;
        // appid reads whatever UserService.pendingRealname holds at construction time; a later
        // change to it does not update this object.
        this.appid=UserService.pendingRealname;
        // appname is the app's label as shown by the package manager, not the package name.
        this.appname=XltbgApplication.getInstance().getApplicationInfo().loadLabel(XltbgApplication.getInstance().getPackageManager()).toString();
        this.token=AppPreferences.getInstance().getToken(XltbgApplication.getInstance());
        this.network=DeviceInfo.getNetworkType();
        this.appsource=DeviceInfo.getAppSource();
    	
    }
}
