package com.bellarix.UI.event;

public class TitledEventT {
    public TitledEventT(String label){
        this.label = label;
    }

    public String getLabel() {
	return label;
}

private String label = null;

}
