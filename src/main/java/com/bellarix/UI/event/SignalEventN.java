package com.bellarix.UI.event;

public class SignalEventN {

	public SignalEventN() {
		
	}
}
