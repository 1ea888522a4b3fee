/*
 * Carries one name string, set at construction and read back unchanged.
 */
package com.bellarix.UI.event;

public class TimerEvent {
	private String name;

	public TimerEvent(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}


}
