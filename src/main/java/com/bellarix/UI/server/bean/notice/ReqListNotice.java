/*
 * Builds the SQL tail that pages through stored notices by CREATE_TIME. LIST_LATEST takes the
 * newest ten, LIST_NEWER takes ten newer than dateline, and LIST_OLDER takes ten older, always
 * sorted newest first.
 */
package com.bellarix.UI.server.bean.notice;

public class ReqListNotice
{
    
    public static final String URL         = "mod=member&ac=messagelist&cmdcode=32";
    
    public static final int    LIST_LATEST = 0;
    public static final int    LIST_NEWER  = 1;
    public static final int    LIST_OLDER  = 2;
    
    public int                 type        = 0;
    public long                dateline    = 0L;
    
    
    /**
     * @param type
     * @param dateline
     */
    public ReqListNotice(int type,long dateline)
    {
        super();
        this.type = type;
        this.dateline = dateline;
    }
    
    
    public String genSql(){
        StringBuilder sb = new StringBuilder();
        
        if(type == LIST_LATEST){
            sb.append(" order by T.CREATE_TIME desc limit 0,10 ");
        }else if(type == LIST_NEWER){
            // A dateline of 0 or less means there is no anchor, so both paged modes return null
            // rather than an unbounded query; an unknown type also returns null, and callers must
            // handle that.
            if(dateline > 0){
                sb.append(" WHERE T.CREATE_TIME>");
                sb.append(dateline);
                sb.append(" order by T.CREATE_TIME desc limit 0,10 ");
            }else{
                return null;
            }
        }else if(type == LIST_OLDER){
            if(dateline > 0){
                // For example, LIST_OLDER with dateline 1400000000 yields " WHERE
                // T.CREATE_TIME<1400000000 order by T.CREATE_TIME desc limit 0,10 ".
                sb.append(" WHERE T.CREATE_TIME<");
                sb.append(dateline);
                sb.append(" order by T.CREATE_TIME desc limit 0,10 ");
            }else{
                return null;
            }
        }else{
            return null;
        }
        return sb.toString();
    }
    
    
}
