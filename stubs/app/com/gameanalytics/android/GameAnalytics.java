package com.gameanalytics.android;

/**
 * Stand-in for the GameAnalytics Android SDK (stubs/, not the real SDK): design events are sent
 * nowhere.
 */
public class GameAnalytics {
    public static void newDesignEvent(String eventId, float value) {
        newDesignEvent(eventId, value, null, 0f, 0f, 0f);
    }

    public static void newDesignEvent(String eventId, float value, String area, float x, float y, float z) {
    }
}
