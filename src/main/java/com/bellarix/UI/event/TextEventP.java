/*
 * Wraps one string in a public text field, storing null as given.
 */
package com.bellarix.UI.event;

public class TextEventP {
    public TextEventP(String text){
        this.text = text;
    }

    public String text = null;
}
