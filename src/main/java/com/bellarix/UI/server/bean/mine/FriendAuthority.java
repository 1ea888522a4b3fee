/*
 * Circle member roles, each holding a display label, a numeric code and a drawable resource, and
 * getAuthority maps a code back to its role.
 */
package com.bellarix.UI.server.bean.mine;

import com.bellarix.UI.R;

public enum FriendAuthority {
    /**
     * MEMBER carries an empty label and resource ID 0 instead of a drawable.
     */
    MASTER("圈主", 1,R.drawable.btn_main_tiny_bg), ADMIN("管理员", 2,R.drawable.btn_yellow_tiny_bg), MEMBER("", 3,0);
    private String name;
    private int index;
    private int resId;

    private FriendAuthority(String name, int index,int resId) {

        this.name = name;
        this.index = index;
        this.resId=resId;
    }

    /**
     * Scans values() in order and returns null for any code that no role has; for example,
     * getAuthority(4) gives null.
     */
    public static FriendAuthority getAuthority(int index) {
        FriendAuthority res=null;
        for (FriendAuthority authority : FriendAuthority.values()) {
            if(authority.getIndex()==index){
                res=authority;
                break;
            }
        }
        return res;
    }

    public String getName() {
        return name;
    }

    /**
     * Setters change the shared enum constant, so the new value shows wherever that constant is
     * used.
     */
    public void setName(String name) {
        this.name = name;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }
    public int getResId() {
        return resId;
    }

    public void setResId(int resId) {
        this.resId = resId;
    }
}
