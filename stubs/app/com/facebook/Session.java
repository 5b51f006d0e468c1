package com.facebook;

/**
 * Stand-in for the Facebook Android SDK 3 session (stubs/, not the real SDK): nobody signs in to
 * Facebook here, so there is never an active session.
 */
public class Session {
    public static Session getActiveSession() {
        return null;
    }

    public boolean isOpened() {
        return false;
    }
}
