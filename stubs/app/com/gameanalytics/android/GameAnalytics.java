package com.gameanalytics.android;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the GameAnalytics Android SDK (stubs/, not the real SDK): design events are kept
 * in memory, in the order they happen, and sent nowhere.
 */
public class GameAnalytics {
    private static final List<DesignEvent> events = new ArrayList<>();

    public static void newDesignEvent(String eventId, float value) {
        newDesignEvent(eventId, value, null, 0f, 0f, 0f);
    }

    public static synchronized void newDesignEvent(String eventId, float value, String area, float x, float y, float z) {
        events.add(new DesignEvent(eventId, value, area));
    }

    /** The events recorded so far. */
    public static synchronized List<DesignEvent> getEvents() {
        return new ArrayList<>(events);
    }

    public static class DesignEvent {
        public final String eventId;
        public final float value;
        public final String area;

        DesignEvent(String eventId, float value, String area) {
            this.eventId = eventId;
            this.value = value;
            this.area = area;
        }
    }
}
