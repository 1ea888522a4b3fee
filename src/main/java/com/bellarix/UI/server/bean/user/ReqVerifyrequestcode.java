/*
 * Request body that submits one requestcode string to URL, stored as given.
 */
package com.bellarix.UI.server.bean.user;

/**
 * 申请激活码
 * 
 *
 */
public class ReqVerifyrequestcode
{
    public static final String URL = "mod=member&ac=requestcode&cmdcode=2";

    public String requestcode;
    
    public ReqVerifyrequestcode(String requestcode){
        this.requestcode=requestcode;
    }
}
