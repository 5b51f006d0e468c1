package com.fennenex.executor;

/**
 * Runs a piece of work on the UI thread; interactors call back through it.
 */
public interface MainThread {
    void post(Runnable runnable);
}
