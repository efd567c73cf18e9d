/*
 * Pairs an event name with a boolean flag, both set in the constructor and changeable afterwards.
 */
package com.miletor.configurator.status;

public class EventStatus {

    /**
     * Public, so callers can reach it without the getter or setter.
     */
    public String eventName;
    private boolean eventsStatus;

    public EventStatus(String eventName, boolean eventsStatus) {
        this.eventName = eventName;
        this.eventsStatus = eventsStatus;
    }

    public String getEventName() {
        return eventName;
    }

    public boolean isEventsStatus() {
        return eventsStatus;
    }

    public void setEventName(String eventName) {
        this.eventName = eventName;
    }

    public void setEventsStatus(boolean eventsStatus) {
        this.eventsStatus = eventsStatus;
    }
}
