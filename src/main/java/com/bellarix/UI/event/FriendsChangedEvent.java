/*
 * Event whose public id field holds the uid passed to its constructor.
 */
package com.bellarix.UI.event;

public class FriendsChangedEvent {
    public long id = 0;

    public FriendsChangedEvent(long uid) {
        this.id = uid;
    }
}
