package com.bellarix.UI.event;

public class KeyValueEvent {
    public KeyValueEvent(String key, String value) {
        this.key = key;
        this.value = value;
    }

    public String key = null;
    public String value = null;

}
