package com.fennenex.executor;

import com.fennenex.connect.Connect;
import com.fennenex.connect.ServerResponse;
import com.fennenex.error.ErrorManager;
import com.fennenex.data.user.UserManager;
import com.google.gson.Gson;

import java.io.IOException;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base of the interactors: each one runs its server call in run() on the thread executor and
 * answers its callback on the main thread.
 */
public abstract class InteractorImpl implements Runnable {

    protected Callback callback;
    protected ThreadExecutor threadExecutor;
    protected MainThread mainThread;
    protected Gson gson;

    public InteractorImpl() {
        this.threadExecutor = new ThreadExecutor();
        this.mainThread = new MainThreadImpl();
        this.gson = UserManager.getInstance().getGson();
    }

    protected void notifyOnConnectionError(final String message) {
        mainThread.post(() -> callback.onConnectionError(false, message));
    }

    /**
     * Reloads the user models on the main thread, before the callbacks, when the answer carries
     * the user.
     */
    protected void updateData(String response) throws JSONException {
        final JSONObject answer = new JSONObject(response);
        mainThread.post(() -> Connect.reloadUser(answer));
    }

    /**
     * Calls the game server; returns the answer, or null once the callback has been told of the
     * error.
     */
    protected JSONObject connect(String endpoint, Map<String, String> postData) {
        try {
            final String response = Connect.getInstance().execute(endpoint, postData);
            updateData(response);
            final JSONObject json = new JSONObject(response);
            notifyStatusServerError(json);
            return ErrorManager.isError(json) ? null : json;
        } catch (IOException | JSONException e) {
            notifyOnConnectionError(e.getMessage());
            return null;
        }
    }

    protected void notifyStatusServerError(final JSONObject response) {
        if (ErrorManager.isError(response))
            mainThread.post(() -> callback.onStatusServerError(response));
    }

    /**
     * Error answers common to every interactor; BasePresenterImpl answers them for the presenters.
     */
    public interface Callback {
        void onConnectionError(boolean hasInternetConnection, String error);

        void onStatusServerError(JSONObject response);

        void onStatusServerError(ServerResponse response);
    }
}
