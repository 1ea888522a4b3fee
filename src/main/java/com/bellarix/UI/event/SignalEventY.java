package com.bellarix.UI.event;

public class SignalEventY {

	public SignalEventY() {
		
	}
}
