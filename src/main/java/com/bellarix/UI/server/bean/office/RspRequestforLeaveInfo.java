/*
 * Leave list reply made up of a count and the entries in arr.
 */
package com.bellarix.UI.server.bean.office;

import java.util.ArrayList;

public class RspRequestforLeaveInfo
{	
	//存放回复请假的数据
    public long num; 
    
    public ArrayList<RequestforLeaveClass> arr; 
    
}
