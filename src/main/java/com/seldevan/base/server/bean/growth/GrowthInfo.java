/*
 * Growth-level data: level, current and next growth values, a novice task state, growth rules and
 * award entries.
 */
package com.seldevan.base.server.bean.growth;

import java.util.ArrayList;

public class GrowthInfo {
	public static final String URL="mod=bbq&ac=mygrades&&cmdcode=104";
	public int level;
	public int growthvalue;
	public int nextvalue;
	public int novicetaskstate;
	public ArrayList<GrowthRule> rulearr;
	public AwardInfo[] goodsarr;
}
