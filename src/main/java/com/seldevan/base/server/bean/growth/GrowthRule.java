/*
 * Three text fields describing one growth rule, as listed in GrowthInfo.rulearr.
 */
package com.seldevan.base.server.bean.growth;

public class GrowthRule {
	public String rulename;
	public String descr;
	public String growthdescr;
}
