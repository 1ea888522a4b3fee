/*
 * Event naming a deleted comment by its feed guid and comment cguid.
 */
package com.bellarix.UI.event;

public class CommentDeletedEvent {
    public CommentDeletedEvent(String guid, String cguid) {
        this.guid = guid;
        this.cguid = cguid;
    }

    public String guid = null;
    public String cguid = null;

}
