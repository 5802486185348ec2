/*
 * Records one keep-alive signal: when it happened, whether it came from user activity, and the
 * signal before it.
 */
package com.syveza.ajaxswing.core;

import java.util.Date;

public class KeepAliveEvent {
    private Date eventDate;
    private KeepAliveEvent previousEvent;
    private boolean userActivity;

    public KeepAliveEvent(Date eventDate, KeepAliveEvent previousEvent, boolean userActivity){
        this.eventDate = eventDate;
        this.previousEvent = previousEvent;
        
        // Keep only one previous event in the chain
        if (this.previousEvent != null){
            // Clearing the predecessor's own link keeps the chain at most two events long, so
            // older events are no longer reachable through it.
            this.previousEvent.previousEvent = null;
        }

        this.userActivity = userActivity;
    }

	public Date getEventDate() {
		return eventDate;
	}

	public KeepAliveEvent getPreviousEvent() {
		return previousEvent;
	}

	public boolean isUserActivity() {
		return userActivity;
	}

}
