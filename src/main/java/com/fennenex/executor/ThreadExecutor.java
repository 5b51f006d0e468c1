package com.fennenex.executor;

import android.os.AsyncTask;

/**
 * Runs interactors off the UI thread, on the same pool as the app's server tasks.
 */
public class ThreadExecutor {

    public void run(Runnable interactor) {
        AsyncTask.THREAD_POOL_EXECUTOR.execute(interactor);
    }
}
