package com.branelio.blsdk.BLAnalytics;

import java.util.HashMap;

public class BLNotification {
    HashMap<String, Object> eventData;
    private String eventName;

    /**
     *
     * @param eventName    notification event name
     */
    public BLNotification(String eventName) {
        // Starts with an empty map; the two-argument constructor stores whatever map it is given,
        // null included.
        eventData = new HashMap<>();
        this.eventName = eventName;
    }

    /**
     * parameterized constructor
     * @param eventName    notification event name
     * @param eventData    notification event data
     */
    public BLNotification(String eventName,  HashMap<String, Object> eventData) {
        this.eventName = eventName;
        this.eventData = eventData;
    }


    /**
     * get the current event data hashmap
     *
     * @return hashmap
     */
    public HashMap<String, Object> getEventData() {
        // Returns the stored map itself, so callers' changes alter this notification.
        return eventData;
    }

    /**
     * get the current event name
     *
     * @return event name
     */
    public String getEventName() {
        return eventName;
    }

    /**
     * set the current event data hashmap
     *
     * @param data hashmap data
     */
    public void setEventData(HashMap<String, Object> data) {
        this.eventData = data;

    }

    public void setEventName(String eventName) {
        this.eventName = eventName;
    }




}
