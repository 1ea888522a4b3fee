package com.bellarix.UI.event;

public class IdEventO {

    public long id = 0;

    public IdEventO(long uid) {
        this.id = uid;
    }
}
