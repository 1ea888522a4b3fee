/*
 * Relation update reply carrying only the command code string.
 */
package com.bellarix.UI.server.bean.user;

/**
 * 填写关系
 * 
 *
 */
public class RspFillrelation
{
    public String cmdcode;
}
