/*
 * Builds tracking events as JSON objects through one shared singleton. createEvent is the guarded
 * path: it builds nothing while disabled, for a null or empty name, or for a name equal to the
 * last one built, and on success it advances the static eventIndex and remembers the name.
 * createIndexedEvent takes an explicit index and changes no state, and buildDeviceEvent wraps a
 * parameter map as a device event. Each built event gets a random UUID and the current wall-clock
 * time.
 */
package com.megvii.liveness;

import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds the SDK's tracking events; the same event is not built twice in a row.
 */
public class EventTracker {
    public static String project = "liveness-sdk";
    public static boolean isFinished;
    public static boolean disabled;
    public static int eventIndex;
    public static String lastEvent;

    public static final class Holder {
        public static final EventTracker instance = new EventTracker();
    }

    public static final class InstanceHolder {
        public static final EventTracker instance = Holder.instance;
        public static final EventTracker INSTANCE = Holder.instance;
    }

    public JSONObject buildDeviceEvent(Map<String, Object> params) {
        try {
            JSONObject event = new JSONObject();
            event.put("type", "device");
            event.put("project", project);
            event.put("event_id", UUID.randomUUID().toString());
            event.put("time", System.currentTimeMillis());
            event.put("properties", new JSONObject(params));
            return event;
        } catch (JSONException e) {
            return null;
        }
    }

    public JSONObject createEvent(String event, String bizToken, int liveness) {
        // Only back-to-back repeats are dropped: the names A, A, B, A produce events with indexes
        // 1, 2 and 3 for A, B and A.
        if (disabled || event == null || event.isEmpty() || event.equals(lastEvent)) {
            return null;
        }
        JSONObject built = createIndexedEvent(event, bizToken, liveness, eventIndex + 1);
        // The index and lastEvent advance only when building succeeded, so a failed build leaves
        // no gap in the numbering.
        if (built != null) {
            eventIndex++;
            lastEvent = event;
        }
        return built;
    }

    public JSONObject createIndexedEvent(String event, String bizToken, int liveness, int index) {
        try {
            JSONObject object = new JSONObject();
            object.put("type", "track");
            object.put("project", project);
            object.put("event_id", UUID.randomUUID().toString());
            object.put("time", System.currentTimeMillis());
            object.put("event", event);
            JSONObject properties = new JSONObject();
            properties.put("liveness", liveness);
            properties.put("biz_token", bizToken);
            properties.put("try_times", 0);
            properties.put("index", index);
            object.put("properties", properties);
            return object;
        } catch (JSONException e) {
            return null;
        }
    }
}
