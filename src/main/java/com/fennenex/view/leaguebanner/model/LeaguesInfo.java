package com.fennenex.view.leaguebanner.model;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The league status of the user, loaded from the answer of Leagues/getData (datos.liga):
 * {disponible, premium, participa, finalizada (0/1), division, posicion, jornada, countdown
 * (seconds to the next match, or to the next league once finished), siguiente_partido {local,
 * visitante}, clasificacion [{posicion, id, id_franquicia, server, nombre, puntos}], jornadas [{jornada,
 * local, visitante, resultado}], premios [{posicion, items [{tipo, cantidad}]}]}.
 */
public class LeaguesInfo {
	private static LeaguesInfo instance;
	private JSONObject liga;
	private long loadedAt;

	public static LeaguesInfo getInstance() {
		if (instance == null) instance = new LeaguesInfo();
		return instance;
	}

	/** A null league clears the info. */
	public void load(JSONObject liga) {
		this.liga = liga;
		loadedAt = System.currentTimeMillis();
	}

	public boolean hasLeagueInfo() { return liga != null; }
	public boolean isLeaguesAvailable() { return hasLeagueInfo() && liga.optInt("disponible") == 1; }
	public boolean isPremium() { return liga.optInt("premium") == 1; }
	public boolean isUserTakingPart() { return liga.optInt("participa") == 1; }
	public boolean isFinished() { return liga.optInt("finalizada") == 1; }
	public int getUserDivision() { return liga.optInt("division"); }
	public int getUserPosition() { return liga.optInt("posicion"); }
	public int getCurrentRound() { return liga.optInt("jornada"); }
	public JSONObject getNextMatch() { return liga.optJSONObject("siguiente_partido"); }

	/** Seconds left, counted from when the league was loaded. */
	public int getCountdown() {
		return liga.optInt("countdown") - (int) ((System.currentTimeMillis() - loadedAt) / 1000);
	}

	/** The league player's (a team's) place in the table; 0 when he is not in it. */
	public int getPlayerPosition(int playerId) {
		JSONArray ranking = array("clasificacion");
		for (int i = 0; i < ranking.length(); i++)
			if (ranking.optJSONObject(i).optInt("id") == playerId) return ranking.optJSONObject(i).optInt("posicion");
		return 0;
	}

	public boolean hasRounds() { return array("jornadas").length() > 0; }
	public boolean hasRanking() { return array("clasificacion").length() > 0; }
	public boolean hasAwards() { return array("premios").length() > 0; }
	public JSONArray getRounds() { return array("jornadas"); }
	public JSONArray getRanking() { return array("clasificacion"); }
	public JSONArray getAwards() { return array("premios"); }

	private JSONArray array(String key) {
		JSONArray a = liga.optJSONArray(key);
		return a != null ? a : new JSONArray();
	}
}
