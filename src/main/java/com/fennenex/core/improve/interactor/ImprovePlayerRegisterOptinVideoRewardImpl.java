/*
 * Sends the player id, the level and each key of the metric data as one URL-encoded form body. It
 * maps the three outcomes to the callback: a bad metrics string, no connection, or the server's
 * answer, which may be an error.
 */
package com.fennenex.core.improve.interactor;

import android.net.Uri;

import com.fennenex.connect.ConnectToServerAsyncTaskMaster;
import com.fennenex.connect.Connect_Holder;
import com.fennenex.connect.ServerResponse;
import com.fennenex.data.Lang;
import com.fennenex.data.MetricData;
import com.fennenex.error.ErrorManager;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;

/**
 * ImprovePlayer/registerOptinVideoReward with the player, his level and the video's metrics; the
 * answer goes back to the callback on the main thread.
 */
public class ImprovePlayerRegisterOptinVideoRewardImpl implements ImprovePlayerRegisterOptinVideoReward {

	@Override
	public void execute(MetricData metricData, final Callback callback, int footballerId, int level) {
		Uri.Builder post = new Uri.Builder().appendQueryParameter("id_jugador", "" + footballerId)
				.appendQueryParameter("level", "" + level);
		try {
			// metricData.toString() must be a JSON object. Otherwise the JSONException reports
			// onConnectionError(true, message), and no request is sent.
			JSONObject metrics = new JSONObject(metricData.toString());
			for (Iterator<String> it = metrics.keys(); it.hasNext(); ) {
				String key = it.next();
				// getString turns non-string values into their text, so a number metric is sent as
				// its digits.
				post.appendQueryParameter(key, metrics.getString(key));
			}
		} catch (JSONException e) {
			callback.onConnectionError(true, e.getMessage());
			return;
		}
		final ConnectToServerAsyncTaskMaster task = new ConnectToServerAsyncTaskMaster(false);
		// getEncodedQuery gives the percent-encoded "id_jugador=..&level=..&key=value" string that
		// Connect_Holder sends as params.
		task.execute(new Connect_Holder("ImprovePlayer/registerOptinVideoReward", post.build().getEncodedQuery(), 2,
				new Runnable() {
					@Override
					public void run() {
						// Runs when the request itself fails, so hasInternetConnection is false
						// and the message is the localized "no connection" text.
						callback.onConnectionError(false, Lang.get("errores", "sin_conexion"));
					}
				}, new Runnable() {
					@Override
					public void run() {
						JSONObject answer = task.getReceivedData();
						if (ErrorManager.isError(answer)) {
							// An error answer is copied into a ServerResponse, with its status and
							// its "error" text, for the callback.
							ServerResponse response = new ServerResponse();
							response.setStatus(answer.optInt("status"));
							response.setMessage(answer.optString("error"));
							callback.onStatusServerError(response);
						} else
							callback.onImprovePlayerRegisterOptinVideoReward(answer);
					}
				}));
	}
}
