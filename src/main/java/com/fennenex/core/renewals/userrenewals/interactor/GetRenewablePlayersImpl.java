/*
 * Fetches players open for renewal in the chosen positions from Renewals/getRenewablePlayers on
 * the thread executor. execute builds the post data and stores it with the callback. run parses
 * datos.jugadores with Gson and reads datos.dias_acumulados, then on the main thread saves the
 * days on the current user and passes the players on. A null answer ends run with nothing
 * reported.
 */
package com.fennenex.core.renewals.userrenewals.interactor;

import com.fennenex.data.footballer.Footballer;
import com.fennenex.data.user.UserManager;
import com.fennenex.executor.InteractorImpl;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fetches the players open for renewal in the chosen positions, and the user's accumulated days.
 */
public class GetRenewablePlayersImpl extends InteractorImpl implements GetRenewablePlayers {

    private GetRenewablePlayers.Callback callback;
    private Map<String, String> postData;

    @Override
    public void execute(boolean defense, boolean forward, boolean goalKeeper, boolean midfielder, GetRenewablePlayers.Callback callback) {
        super.callback = callback;
        this.callback = callback;
        final Map<String, String> postData = new HashMap<>();
        // Each flag is sent as "1" or "0". Example: defense true and the rest false send
        // defense=1, forward=0, goalkeeper=0, midfielder=0.
        postData.put("defense", defense ? "1" : "0");
        postData.put("forward", forward ? "1" : "0");
        postData.put("goalkeeper", goalKeeper ? "1" : "0");
        postData.put("midfielder", midfielder ? "1" : "0");
        this.postData = postData;
        threadExecutor.run(this);
    }

    @Override
    public void run() {
        final JSONObject json = connect("Renewals/getRenewablePlayers", postData);
        if (json == null)
            return;
        try {
            // A missing datos, jugadores or dias_acumulados throws JSONException, which is
            // reported as a connection error; no callback runs then.
            final JSONObject datos = json.getJSONObject("datos");
            final List<Footballer> players = gson.fromJson(datos.getJSONArray("jugadores").toString(),
                    new TypeToken<List<Footballer>>(){}.getType());
            final int accumulatedDays = datos.getInt("dias_acumulados");
            // The user's days are stored before the callback, so the receiver already sees the new
            // count.
            mainThread.post(() -> {
                UserManager.getInstance().getUser().setRenewalsDaysLeft(accumulatedDays);
                callback.onGetRenewablePlayersSuccess(players);
            });
        } catch (JSONException e) {
            notifyOnConnectionError(e.getMessage());
        }
    }
}
