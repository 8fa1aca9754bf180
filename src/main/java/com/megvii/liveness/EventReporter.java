/*
 * Keeps static event buffers guarded by the class lock: addEvent and report append to events,
 * addPendingEvent appends to pendingEvents, and getEventsString serialises events and keeps the
 * text in eventsCache. Null events are ignored, and no method here empties either array.
 */
package com.megvii.liveness;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Collects the tracking events of the current start; they travel in the deltas the SDK uploads.
 */
public class EventReporter {
    public static String eventsCache = "";
    public static JSONArray events = new JSONArray();
    public static String pendingEventsCache = "";
    public static JSONArray pendingEvents = new JSONArray();

    public static void addEvent(JSONObject event) {
        if (event == null) {
            return;
        }
        synchronized (EventReporter.class) {
            events.put(event);
        }
    }

    public static void report(JSONObject event) {
        addEvent(event);
    }

    public static void addPendingEvent(JSONObject event) {
        if (event == null) {
            return;
        }
        synchronized (EventReporter.class) {
            pendingEvents.put(event);
        }
    }

    public static String getEventsString() {
        synchronized (EventReporter.class) {
            // Serialising under the same lock as the writers means the snapshot never includes a
            // half-added event.
            eventsCache = events.toString();
            return eventsCache;
        }
    }
}
