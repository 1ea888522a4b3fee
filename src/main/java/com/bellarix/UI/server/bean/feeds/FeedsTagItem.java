/*
 * Lookup table from a feed tag's label text to the icon drawable and text colour used to show it.
 * The map is filled once by a static initializer when the class loads, and getTags reads from it.
 */
package com.bellarix.UI.server.bean.feeds;

import com.bellarix.UI.R;

import java.util.HashMap;

public class FeedsTagItem {

	public int iconId;	/*icon的ID*/
	public int color;	/*字体颜色*/
	
	public FeedsTagItem(int iconId, int color){
		this.iconId = iconId;
		this.color = color;
	}
	
	public static HashMap<String, FeedsTagItem> TAGS = null;
	static{
		// Colours are ARGB ints with a full alpha byte, e.g. 0xffFFBA00 is opaque with red FF,
		// green BA, blue 00; the notice and announcement labels all share icon_181 and that
		// colour.
		TAGS = new HashMap<String, FeedsTagItem>();
		TAGS.put("早餐", new FeedsTagItem(R.drawable.icon_091,0xffFFBA00));
		TAGS.put("午餐", new FeedsTagItem(R.drawable.icon_101,0xffFF6440));
		TAGS.put("午睡", new FeedsTagItem(R.drawable.icon_111,0xffFFBA00));
		TAGS.put("喝水", new FeedsTagItem(R.drawable.icon_121,0xff65C3FF));
		TAGS.put("学习", new FeedsTagItem(R.drawable.icon_131,0xff5DD3BE));
		TAGS.put("情绪", new FeedsTagItem(R.drawable.icon_141,0xffFF6969));
		TAGS.put("健康", new FeedsTagItem(R.drawable.icon_151,0xff6BCF69));
		TAGS.put("异常", new FeedsTagItem(R.drawable.icon_161,0xffFF6969));
		TAGS.put("寄语", new FeedsTagItem(R.drawable.icon_171,0xffFF6969));
		TAGS.put("通知", new FeedsTagItem(R.drawable.icon_181,0xffFFBA00));
		TAGS.put("校园公告", new FeedsTagItem(R.drawable.icon_181,0xffFFBA00));
		TAGS.put("班级公告", new FeedsTagItem(R.drawable.icon_181,0xffFFBA00));
		TAGS.put("教职工公告", new FeedsTagItem(R.drawable.icon_181,0xffFFBA00));
		TAGS.put("作业", new FeedsTagItem(R.drawable.icon_191,0xff6BCF69));
		TAGS.put("布置作业", new FeedsTagItem(R.drawable.icon_191,0xff6BCF69));
		
	}
	
	/**
	 * Returns null for any label that is not in the map, so callers get no icon or colour for
	 * unknown tags.
	 */
	public static FeedsTagItem getTags(String key){
		return TAGS.get(key);
	}
	
}
