package com.fennenex.connect;

import android.os.AsyncTask;

import com.fennenex.FMApplication;
import com.fennenex.error.ErrorManager;
import com.fennenex.interfaces.MiInterfaz;

import org.json.JSONObject;

/**
 * Runs one Connect_Holder on a background thread, then on the main thread: reloads the user when
 * the answer carries it, shows an error answer through ErrorManager (when showErrors), and runs the
 * holder's success Runnable; when the server can't be reached, its error Runnable (or, without
 * one, the no-connection message).
 */
public class ConnectToServerAsyncTaskMaster extends AsyncTask<Connect_Holder, Void, JSONObject> {
	private final boolean showErrors;
	private Connect_Holder holder;
	private JSONObject receivedData;

	public ConnectToServerAsyncTaskMaster(boolean showErrors) {
		this.showErrors = showErrors;
	}

	public JSONObject getReceivedData() {
		return receivedData;
	}

	/** Where the error is shown; the running activity. */
	protected ErrorManager getErrorManager() {
		return new ErrorManager((MiInterfaz) FMApplication.getInstance().getCurrentActivity());
	}

	/** Called with each answer before the success Runnable runs. */
	protected void onAnswer(JSONObject answer) {
	}

	@Override
	protected void onPreExecute() {
		Connect.pending.incrementAndGet();
	}

	@Override
	protected JSONObject doInBackground(Connect_Holder... holders) {
		holder = holders[0];
		return Connect.getInstance().request(holder);
	}

	@Override
	protected void onPostExecute(JSONObject answer) {
		try {
			if (answer == null) {
				if (holder.onError != null)
					holder.onError.run();
				else
					getErrorManager().processNoConnection();
				return;
			}
			receivedData = answer;
			Connect.reloadUser(answer);
			onAnswer(answer);
			if (showErrors && ErrorManager.isError(answer))
				getErrorManager().process(answer);
			if (holder.onSuccess != null)
				holder.onSuccess.run();
		} finally {
			Connect.pending.decrementAndGet();
		}
	}

	@Override
	protected void onCancelled(JSONObject answer) {
		Connect.pending.decrementAndGet();
	}
}
