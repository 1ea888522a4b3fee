package com.bellarix.UI.event;

public class SignalEventL {

	public SignalEventL() {
		
	}
}
