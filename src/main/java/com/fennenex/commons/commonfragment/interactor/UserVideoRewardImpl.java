/*
 * Claims a reward for a watched video by posting a signed request to the server on a background
 * thread. execute stores the amount, token, metric data and callback, then hands this object to
 * threadExecutor, which calls run. run builds a hash of the amount and timestamp, signs that hash
 * together with the security token, and merges in the metric fields. It then posts the request and
 * updates local data from the response. It posts onUserVideoRewarded to the main thread only when
 * the response carries no error; transport and JSON failures go to notifyOnConnectionError
 * instead.
 */
package com.fennenex.commons.commonfragment.interactor;

import com.fennenex.connect.Connect;
import com.fennenex.data.Config;
import com.fennenex.data.MetricData;
import com.fennenex.error.ErrorManager;
import com.fennenex.executor.InteractorImpl;
import com.fennenex.tools.Functions;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class UserVideoRewardImpl extends InteractorImpl implements UserVideoReward {

    /**
     * Typed copy of the callback used by notifyOnUserVideoRewarded; execute also stores it in the
     * base class field.
     */
    private UserVideoReward.Callback callback;
    private int amount;
    private String securityToken;
    private MetricData metricData;

    @Override
    public void execute(int amount, final String securityToken, final MetricData metricData, UserVideoReward.Callback callback) {
        // The inherited error notifications use the base class's callback field, so it has to be
        // set as well as the typed one.
        super.callback = callback;
        this.callback = callback;
        this.amount = amount;
        this.securityToken = securityToken;
        this.metricData = metricData;
        // Fields must be assigned before this call because run reads them on the executor thread.
        threadExecutor.run(this);
    }

    @Override
    public void run() {
        // Seconds since the epoch, so amount 50 at timestamp T is hashed as "50_T".
        final long timestamp = System.currentTimeMillis() / 1000L;
        final String amountAndTime = String.format("%s_%s", amount, timestamp);
        // The hash ties the claimed amount to the time of the claim using the configured key.
        final String hash = Functions.encriptar_chorizo(amountAndTime, Config.config_private_key_chorizo);
        final String hashAndToken = String.format("%s#%s", hash, securityToken);
        // The signature is taken over "hash#token", binding this request to the security token.
        final String signature = Functions.sha1Hash(hashAndToken);

        final Map<String, String> postData = new HashMap<>();
        postData.put("hash", hash);
        postData.put("signature", signature);

        postData.put("provider", "appodeal"); // TODO move it to config?

        // add metric data into postData
        final Type mapType = new TypeToken<HashMap<String, String>>(){}.getType();
        // metricData's string form is parsed as a flat JSON object of string values; a metric key
        // equal to "hash", "signature" or "provider" overwrites that entry in postData.
        final Map<String, String> metricValues = gson.fromJson(metricData.toString(), mapType);
        for ( Map.Entry<String, String> metric : metricValues.entrySet() ) {
            postData.put(metric.getKey(), metric.getValue());
        }

        String response;
        try {
            // A network failure ends the run after one connection-error notification, with no data
            // update.
            response = Connect.getInstance().execute("Advertisements/collectFreeCoins", postData);
        } catch (IOException e) {
            notifyOnConnectionError(e.getMessage());
            return;
        }
        try {
            // Local data is updated from the raw response before its error status is checked.
            updateData(response);
        } catch (JSONException e) {
            notifyOnConnectionError(e.getMessage());
            return;
        }
        JSONObject responseJSON;
        try {
            responseJSON = new JSONObject(response);
            // Server-side errors are reported here; the success callback fires only if
            // ErrorManager finds no error in the same JSON.
            notifyStatusServerError(responseJSON);
            if ( !ErrorManager.isError(responseJSON) ) {
                notifyOnUserVideoRewarded();
            }
        } catch (JSONException e) {
            e.printStackTrace();
            notifyOnConnectionError(e.getMessage());
        }
    }

    private void notifyOnUserVideoRewarded(){
        // The callback runs on the main thread so it can touch views.
        mainThread.post(new Runnable() {
            @Override
            public void run() {
                callback.onUserVideoRewarded();
            }
        });
    }
}
