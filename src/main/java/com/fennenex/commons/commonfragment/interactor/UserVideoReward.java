package com.fennenex.commons.commonfragment.interactor;

import com.fennenex.data.MetricData;
import com.fennenex.executor.InteractorImpl;

/**
 * Collects the coins of a watched rewarded video from the game server.
 */
public interface UserVideoReward {
    void execute(int amount, String securityToken, MetricData metricData, Callback callback);

    interface Callback extends InteractorImpl.Callback {
        void onUserVideoRewarded();
    }
}
