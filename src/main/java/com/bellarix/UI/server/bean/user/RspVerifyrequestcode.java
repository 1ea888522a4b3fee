/*
 * Code check reply giving the user's int uid, nickname and int gender.
 */
package com.bellarix.UI.server.bean.user;

/**
 * 验证激活码
 * 
 *
 */
public class RspVerifyrequestcode
{
    public int uid;
    public String nickname;
    public int gender;
}
