/*
 * Marker event with no fields; receivers react to its type alone.
 */
package com.bellarix.UI.event;

public class ReloadGiftsEvent {

	public ReloadGiftsEvent() {
		
	}
}
