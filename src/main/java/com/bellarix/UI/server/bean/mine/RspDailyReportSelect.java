/*
 * Response with typenum as a string and the DailyReportSelectData entries in typearr.
 */
package com.bellarix.UI.server.bean.mine;

import java.util.LinkedList;

public class RspDailyReportSelect {


    public String typenum;


    public LinkedList<DailyReportSelectData> typearr;

}
