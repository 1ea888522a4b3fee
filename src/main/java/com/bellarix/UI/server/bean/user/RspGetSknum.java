/*
 * Swipe count reply holding four separate int counters.
 */
package com.bellarix.UI.server.bean.user;

/**
 * 刷卡次数（返回数据）
 * 
 *
 */
public class RspGetSknum
{
    public int baobao_xw_sknum;
    public int baobao_sw_sknum;
    public int jiaoshi_xw_sknum;
    public int jiaoshi_sw_sknum;
}
