/*
 * Event carrying only the guid of a feed that was deleted.
 */
package com.bellarix.UI.event;

public class FeedDeletedEvent {
    public FeedDeletedEvent(String guid){
        this.guid = guid;
    }

    public String guid = null;
}
