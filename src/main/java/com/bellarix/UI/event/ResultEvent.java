/*
 * Reports a success flag and a message; the constructor overwrites both field defaults.
 */
package com.bellarix.UI.event;

public class ResultEvent {
	public ResultEvent(boolean isSuccess, String message) {
		this.success = isSuccess;
		this.message = message;
	}

	public boolean success = false;
	public String message = null;

}
