/*
 * Response holding num and the PhotoRemindData entries in arr.
 */
package com.bellarix.UI.server.bean.mine;

import java.util.LinkedList;

public class RspPhotoRemind {


    public int num;


    public LinkedList<PhotoRemindData> arr;

}
