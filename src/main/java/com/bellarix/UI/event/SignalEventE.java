/*
 * Event with no fields or logic; only its type carries meaning.
 */
package com.bellarix.UI.event;

public class SignalEventE {

	public SignalEventE() {
		
	}
}
