/*
 * Registration request body sent to URL, holding a username and password stored as given.
 */
package com.bellarix.UI.server.bean.user;

/**
 * 注册
 * 
 *
 */
public class ReqRegist
{
    public static final String URL = "mod=member&ac=register&cmdcode=1";

    public String username;
    
    public String password;
    
    public ReqRegist(String username,String password){
    	this.username=username;
    	this.password=password;
    }
}
