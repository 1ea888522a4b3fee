/*
 * Like request for a post: guid names the post, and action takes the ACTION_ strings.
 */
package com.bellarix.UI.server.bean.feeds;

public class PraiseData {

    public static final String ACTION_ADD = "add";
    public static final String ACTION_CANCEL = "cancel";
    
    public static final String ACTION_GET_NUM = "getpriasenum";

    public long id;

    public String guid;
    
    public String action;

}
