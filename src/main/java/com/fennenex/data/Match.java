package com.fennenex.data;

import com.fennenex.commons.commonfragment.CommonFragment;
import com.fennenex.connect.Connect_Holder;
import com.fennenex.error.ErrorManager;
import com.fennenex.interfaces.MiInterfaz;
import com.fennenex.playgames.GPSAchievements;
import com.fennenex.tools.Functions;

import org.json.JSONObject;

/** A challenge match against another team (Match/challenge); the result is shown when it ends. */
public class Match {
	private final MiInterfaz miInterfaz;
	private final CommonFragment.ConnectToServerAsyncTask task;

	public Match(MiInterfaz miInterfaz, CommonFragment.ConnectToServerAsyncTask task) {
		this.miInterfaz = miInterfaz;
		this.task = task;
	}

	/**
	 * Plays against the team userId of that server; an error answer (no energy...) is shown by the
	 * task. onPlayed, when given, runs after the match; hideResult skips the result popup.
	 */
	public void process(int userId, String server, final Runnable onPlayed, final boolean hideResult) {
		task.execute(new Connect_Holder("Match/challenge", "id_usuario=" + userId + "&server=" + server, 2, null, new Runnable() {
			@Override
			public void run() {
				JSONObject answer = task.getReceivedData();
				if (ErrorManager.isError(answer))
					return;
				if (Data.getInstance(answer).getJSONObject("datos").getJSONObject("resultado").getInt("ganado").toInt() > 0)
					GPSAchievements.syncMatchVictoryArchievements();
				if (!hideResult)
					showResult(Data.getInstance(answer).getJSONObject("datos").getJSONObject("resultado"));
				if (onPlayed != null)
					onPlayed.run();
			}
		}));
	}

	private void showResult(Data resultado) {
		int ganado = resultado.getInt("ganado").toInt();
		int premio = resultado.getInt("premio").toInt();
		String text = Lang.get("retos", ganado > 0 ? "ganado" : ganado < 0 ? "perdido" : "empate") + " " + resultado.getString("resultado").toString();
		if (premio > 0)
			text += "\n+" + Functions.formatNumber(premio) + " " + Lang.get("comun", "cash");
		miInterfaz.showInfoDialog(text);
	}
}
