/*
 * Reply bean holding a list of CommentInfo entries under commentarr.
 */
package com.bellarix.UI.server.bean.feeds;

import java.util.ArrayList;

public class RspListComment {
	public ArrayList<CommentInfo> commentarr;
}
