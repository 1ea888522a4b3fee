/*
 * Reply to the announcement category request, with the num and maxnum counts and the categories in
 * blogarr.
 */
package com.bellarix.UI.server.bean.office;

import java.util.ArrayList;

public class RspListAnnouncementClass
{
    
    public int                         num;
    public int                         maxnum;
    public ArrayList<AnnouncementClass> blogarr;
    
}
