package com.fennenex.executor;

import android.os.AsyncTask;

import com.fennenex.connect.Connect;

/**
 * Runs interactors off the UI thread, on the same pool as the app's server tasks. An interactor
 * counts as a pending request until the callbacks that it posted have run.
 */
public class ThreadExecutor {

    private final MainThread mainThread = new MainThreadImpl();

    public void run(Runnable interactor) {
        Connect.pending.incrementAndGet();
        AsyncTask.THREAD_POOL_EXECUTOR.execute(() -> {
            try {
                interactor.run();
            } finally {
                mainThread.post(Connect.pending::decrementAndGet);
            }
        });
    }
}
