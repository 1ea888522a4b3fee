/*
 * Empty event type; it has no fields, so only its class identifies it.
 */
package com.bellarix.UI.event;

public class UserInfoChangedEvent {
}
