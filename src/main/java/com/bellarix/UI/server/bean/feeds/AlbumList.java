/*
 * Public-field holder for one album entry, with no behaviour of its own.
 */
package com.bellarix.UI.server.bean.feeds;

public class AlbumList {
	public int catid;
	public int uid;
	public int albumid;
	public String albumname;
	public String username;
	public int is_czda;
}
