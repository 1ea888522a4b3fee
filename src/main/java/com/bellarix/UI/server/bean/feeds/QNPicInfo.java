/*
 * Plain holder for a picture's key, width, height and size.
 */
package com.bellarix.UI.server.bean.feeds;

public final class QNPicInfo {
	public String key;
	public int width;
	public int height;
	public int size;
}
