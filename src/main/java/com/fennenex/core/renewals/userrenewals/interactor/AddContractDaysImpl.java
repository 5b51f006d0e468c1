/*
 * Sends the days and player id to Renewals/addContractDays on the thread executor. On a non-null
 * answer it calls back on the main thread.
 */
package com.fennenex.core.renewals.userrenewals.interactor;

import com.fennenex.data.footballer.Footballer;
import com.fennenex.executor.InteractorImpl;

import java.util.HashMap;
import java.util.Map;

/**
 * Spends the user's accumulated days on one player's contract; the answer carries the user.
 */
public class AddContractDaysImpl extends InteractorImpl implements AddContractDays {

    private AddContractDays.Callback callback;
    private Footballer player;
    private int days;

    @Override
    public void execute(int days, Footballer player, AddContractDays.Callback callback) {
        super.callback = callback;
        this.callback = callback;
        this.player = player;
        this.days = days;
        threadExecutor.run(this);
    }

    @Override
    public void run() {
        // Fields are copied to locals first, so the posted callback keeps this run's player and
        // days.
        final Footballer player = this.player;
        final int days = this.days;
        final Map<String, String> postData = new HashMap<>();
        postData.put("days", String.valueOf(days));
        postData.put("id_jugador", String.valueOf(player.getId()));
        // The answer's content is not read; any non-null answer counts as success.
        if (connect("Renewals/addContractDays", postData) != null)
            mainThread.post(() -> callback.onAddContractDaysSuccess(player, days));
    }
}
