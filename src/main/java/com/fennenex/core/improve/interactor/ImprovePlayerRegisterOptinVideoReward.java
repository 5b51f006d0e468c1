/*
 * Defines the call and its callback. The callback has success, server-error and connection-error
 * results, plus hooks a caller may run for AppsFlyer, level-up, buy-message and planet level-up
 * updates.
 */
package com.fennenex.core.improve.interactor;

import com.fennenex.connect.ServerResponse;
import com.fennenex.core.shop.model.BuyMessage;
import com.fennenex.data.MetricData;

import org.json.JSONObject;

/**
 * Registers on the server that a rewarded video was watched to shorten a player's improvement.
 */
public interface ImprovePlayerRegisterOptinVideoReward {
	void execute(MetricData metricData, Callback callback, int footballerId, int level);

	interface Callback {
		void onImprovePlayerRegisterOptinVideoReward(JSONObject response);

		void onStatusServerError(JSONObject response);

		void onStatusServerError(ServerResponse response);

		void onConnectionError(boolean hasInternetConnection, String error);

		void updateAppsFlyer();

		void updateLevelUp();

		void updateBuyMessage(BuyMessage message);

		void launchPlanetLevelUp();

		void launchWorldCupPlanetLevelUp();
	}
}
