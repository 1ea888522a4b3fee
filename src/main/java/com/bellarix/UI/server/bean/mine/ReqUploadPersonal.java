/*
 * Upload request pairing a uid with the File in avartar for URL; the constructor sets both.
 */
package com.bellarix.UI.server.bean.mine;

import java.io.File;

public class ReqUploadPersonal {
    public static final String URL = "mod=member&ac=uploadavartar&cmdcode=4";

    public ReqUploadPersonal(long uid, File avartar) {
        this.uid = uid;
        this.avartar = avartar;
    }

    public long uid;

    public File avartar;
}
