/*
 * Reply bean whose arr list holds DiscoverData entries.
 */
package com.bellarix.UI.server.bean.feeds;

import java.util.ArrayList;

/**
 * 广场分类
 */
public class RspDiscover {
	public ArrayList<DiscoverData> arr;
}
