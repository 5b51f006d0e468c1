/*
 * Declares a background request for renewable players, filtered by four position flags, that
 * returns the player list on success.
 */
package com.fennenex.core.renewals.userrenewals.interactor;

import com.fennenex.data.footballer.Footballer;
import com.fennenex.executor.InteractorImpl;

import java.util.List;

public interface GetRenewablePlayers {
    void execute(boolean defense, boolean forward, boolean goalKeeper, boolean midfielder, Callback callback);

    interface Callback extends InteractorImpl.Callback {
        void onGetRenewablePlayersSuccess(List<Footballer> players);
    }
}
