/*
 * Notice list reply holding the num and maxnum counts and the notices in arr; from is set to
 * FROM_NET or FROM_LOCAL to mark their source.
 */
package com.bellarix.UI.server.bean.notice;

import java.util.ArrayList;

public class RspListNotice
{
    public static final int       FROM_NET   = 1;
    public static final int       FROM_LOCAL = 2;
    
    public int                    num;
    public int                    from;
    public int                    maxnum;

    public ArrayList<NoticeInfo> arr;
    
    
}
