package com.fennenex.presenter;

import com.fennenex.connect.ServerResponse;
import com.fennenex.executor.InteractorImpl;

import org.json.JSONObject;

/**
 * Base of the MVP presenters: keeps the view and answers the interactors' error callbacks, which
 * the presenters themselves do not implement.
 */
public abstract class BasePresenterImpl implements InteractorImpl.Callback {

    protected BaseView view;

    public void setView(BaseView view) {
        this.view = view;
    }

    public abstract void initialize();

    @Override
    public void onConnectionError(boolean hasInternetConnection, String error) {
        // TODO foundation
    }

    @Override
    public void onStatusServerError(JSONObject response) {
        // TODO foundation
    }

    @Override
    public void onStatusServerError(ServerResponse response) {
        // TODO foundation
    }
}
