/*
 * Response with three URL strings: url_big, url_middle and url_small.
 */
package com.bellarix.UI.server.bean.mine;

public class RspUploadPersonal {
    public String url_big;

    public String url_middle;

    public String url_small;
}
