/*
 * Declares a background request that adds days to a player's contract and reports the player and
 * days back on success.
 */
package com.fennenex.core.renewals.userrenewals.interactor;

import com.fennenex.data.footballer.Footballer;
import com.fennenex.executor.InteractorImpl;

public interface AddContractDays {
    void execute(int days, Footballer player, Callback callback);

    interface Callback extends InteractorImpl.Callback {
        void onAddContractDaysSuccess(Footballer player, int days);
    }
}
