/*
 * Request carrying one classid for URL, set by the constructor.
 */
package com.bellarix.UI.server.bean.mine;

public class ReqPhotoRemind {
    public static final String URL = "mod=member&ac=photoreminder&cmdcode=56";

    public ReqPhotoRemind(long classid) {
        this.classid = classid;
    }

    public long classid;
}
