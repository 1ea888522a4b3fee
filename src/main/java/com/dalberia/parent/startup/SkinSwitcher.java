/*
 * Holds two static, writable skin ids, 1 and 2.
 */
package com.dalberia.parent.startup;

/**
 * 可选皮肤的编号（见 SkinManager）
 */
public class SkinSwitcher {
	public static int legoSkinId = 1;
	public static int xpSkinId = 2;
}
