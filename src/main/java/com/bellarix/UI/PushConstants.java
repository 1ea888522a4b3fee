package com.bellarix.UI;

/**
 * 权限常量
 * 
 */
public final class PushConstants {

	/**
	 * 客户端权限
	 */
	public static final class PushPermission {

		/**
		 * C2D_MESSAGE 权限
		 */
		public static final String C2D_MESSAGE_PERMISSION = "com.easemob.chatuidemo.permission.C2D_MESSAGE";
	}
}
