/*
 * Wraps one string in a public text field, storing null as given.
 */
package com.bellarix.UI.event;

public class TextEvent {
    public TextEvent(String text){
        this.text = text;
    }

    public String text = null;
}
