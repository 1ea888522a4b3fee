/*
 * Holds one public flag fixed to true; as a constant, it is inlined wherever it is referenced.
 */
package com.bellarix.UI;

/**
 * 公共设置类
 * 
 */
public final class AppFlags {

	public static final boolean enabled = true;
}
