/*
 * Event with no fields; an instance carries nothing beyond its own type.
 */
package com.bellarix.UI.event;

public class ClassDynamicEvent {

	public ClassDynamicEvent() {
		
	}
}
