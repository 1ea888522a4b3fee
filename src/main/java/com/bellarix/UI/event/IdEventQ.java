package com.bellarix.UI.event;

public class IdEventQ {
    public long id = 0;

    public IdEventQ(long uid) {
        this.id = uid;
    }
}
