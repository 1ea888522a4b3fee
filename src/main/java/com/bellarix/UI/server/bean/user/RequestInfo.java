/*
 * User profile fields, all held as strings, including uid and gender.
 */
package com.bellarix.UI.server.bean.user;

/**
 * 用户资料
 * 
 *
 */
public class RequestInfo
{
    public String uid;
    public String nickname;
    public String realname;
    public String gender;

}
