/*
 * Event carrying a payment result string, readable only through getResult.
 */
package com.bellarix.UI.event;

public class CzsPayResultEvent {
    public CzsPayResultEvent(String result){
        this.result = result;
    }

    public String getResult() {
	return result;
}

private String result = null;

}
