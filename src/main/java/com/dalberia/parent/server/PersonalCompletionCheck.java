/*
 * Reports whether personal info was completed, using a one-shot per-user flag in AppPreferences
 * keyed by the username followed by "completepersonal".
 */
package com.dalberia.parent.server;

import com.seldevan.base.server.UserService;
import com.seldevan.base.util.AppPreferences;

/**
 * 主要是显示完善个人信息的状态
 */
public class PersonalCompletionCheck {
	/** 完成 */
	public static final int STATUS_COMPLETED = 0;
	
	/** 未完成 */
	public static final int STATUS_INCOMPLETE = 1;
	
	
	/**
	 * 返回完善个人信息的状态
	 * @return STATUS_COMPLETED完成;STATUS_INCOMPLETE未完成;
	 */
	public static int getPersonalCompletionState() {
		if (!AppPreferences.getInstance().isFlagEnabled(
				UserService.getUserInfo().getUsername()
						+ "completepersonal")) {
			return STATUS_INCOMPLETE;
		} else {
			// Reading a set flag clears it, so STATUS_COMPLETED is returned once; later calls give
			// STATUS_INCOMPLETE until the flag is set again.
			AppPreferences.getInstance().clearFlag(
					UserService.getUserInfo().getUsername()
							+ "completepersonal");
			return STATUS_COMPLETED;
		}
	}
}
