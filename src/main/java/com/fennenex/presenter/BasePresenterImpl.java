package com.fennenex.presenter;

import com.fennenex.FMApplication;
import com.fennenex.connect.ServerResponse;
import com.fennenex.core.mainactivity.MainActivity;
import com.fennenex.error.ErrorManager;
import com.fennenex.executor.InteractorImpl;

import org.json.JSONObject;

/**
 * Base of the MVP presenters: keeps the view and answers the interactors' error callbacks, which
 * the presenters themselves do not implement, on the activity on screen.
 */
public abstract class BasePresenterImpl implements InteractorImpl.Callback {

    protected BaseView view;

    public void setView(BaseView view) {
        this.view = view;
    }

    public abstract void initialize();

    @Override
    public void onConnectionError(boolean hasInternetConnection, String error) {
        new ErrorManager(mainActivity()).processNoConnection();
    }

    @Override
    public void onStatusServerError(JSONObject response) {
        new ErrorManager(mainActivity()).process(response);
    }

    @Override
    public void onStatusServerError(ServerResponse response) {
        mainActivity().processServerError(response.getStatus(), response.getTitle(), response.getMessage());
    }

    private static MainActivity mainActivity() {
        return (MainActivity) FMApplication.getInstance().getCurrentActivity();
    }
}
