/*
 * Event whose public id field holds the uid passed to its constructor.
 */
package com.bellarix.UI.event;

public class BabyInfoChangedEvent {

    public long id = 0;

    public BabyInfoChangedEvent(long uid) {
        this.id = uid;
    }
}
