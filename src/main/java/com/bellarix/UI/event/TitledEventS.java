package com.bellarix.UI.event;

public class TitledEventS {
	private String name;

	public TitledEventS(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}


}
