package com.bellarix.UI.event;

public class SignalEventD {

	public SignalEventD() {
		
	}
}
