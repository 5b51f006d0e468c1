/*
 * Keeps one shared roster of players as a JSON object keyed by player id and advances training and
 * improvement timers on it. loadPlantilla stores new roster data, stamps the load time and starts
 * the improving-players update; later reads through getJSONPlantilla first run updateRoster, which
 * ages each timer by the seconds since the last stamp and applies finished improvements. The
 * count, level and lookup helpers read that shared object, the position and line-up lists without
 * advancing it first.
 */
package com.fennenex.data;

import com.fennenex.data.user.Usuario;
import com.fennenex.data.user.interactor.UpdateImprovingPlayersImpl;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class Plantilla
{
	/**
	 * Created lazily by getInstance; reset swaps in a fresh empty object, so references obtained
	 * earlier keep pointing at the old roster.
	 */
	private static Plantilla instance = null;
	
	/**
	 * Millisecond timestamp that updateRoster measures elapsed time from; it is zero until a
	 * roster is loaded.
	 */
	private long lastupdate;
	private JSONObject plantilla;
	
	private Plantilla(){
		lastupdate = 0;
		plantilla = new JSONObject();
	}
	
	public static Plantilla getInstance() {
		if(instance == null)
			instance = new Plantilla();
		
		return instance;
	}
	
	public void reset(){
		instance = new Plantilla();
	}
	
	/**
	 * The timestamp is set before the roster is stored, so the first updateRoster call sees almost
	 * no elapsed time for the freshly loaded data.
	 */
	public void loadPlantilla(JSONObject plantilla){
        lastupdate = System.currentTimeMillis();
		this.plantilla = plantilla;
		checkForImprovingPlayers();
	}
	
	public JSONObject getJSONPlantilla(){
		// Passes 6 to the filtering overload, which returns the full internal object unless that
		// value equals one of the two filter constants.
		return getJSONPlantilla(6);
	}

	public JSONObject getJSONPlantilla(int tipo){
		// Timers are advanced before filtering, so callers see countdowns and stats as of now.
		updateRoster();
		JSONObject aux=null, js_jug=null;
		if(Jugador.ENTRENANDO == tipo) {
			aux = new JSONObject();
			for(Iterator<?> it = plantilla.keys(); it.hasNext();) {
				String k = (String)it.next();
				js_jug = Data.getInstance(plantilla).getJSONObject(k).toJSONObject();
				if(Data.getInstance(js_jug).getInt("entrenando").toInt() == 1){
					try{aux.put(js_jug.optString("id"), js_jug);}catch(JSONException e){e.printStackTrace();}
				}
			}
		}else if(Jugador.MEJORANDO == tipo){
			aux = new JSONObject();
			for(Iterator<?> it = plantilla.keys(); it.hasNext();) {
				String k = (String)it.next();
				js_jug = Data.getInstance(plantilla).getJSONObject(k).toJSONObject();
				if(Jugador.MEJORANDO == Data.getInstance(js_jug).getInt("convocado").toInt()){
					try{aux.put(js_jug.optString("id"), js_jug);}catch(JSONException e){}
				}
			}
		}else
			aux = plantilla;
		
		return aux;
	}
	
	public synchronized void updateRoster()
	{
		JSONObject js_jug;
		long ellapsed_time;
        
		// An empty roster returns without touching lastupdate.
		if(Data.getInstance(plantilla).toJSONObject().length() == 0) return;
		
		for(Iterator<?> i = plantilla.keys(); i.hasNext();){
			String k = (String) i.next();
			js_jug = Data.getInstance(plantilla).getJSONObject(k).toJSONObject();
			
			if(Data.getInstance(js_jug).getInt("entrenando").toInt() == 1){
				int countdown_entrenamiento = Data.getInstance(js_jug).getInt("countdown_entrenamiento").toInt();
				
				// Every player in one pass is aged against the same lastupdate, which is only
				// moved after the loop.
				ellapsed_time = (System.currentTimeMillis() - lastupdate) / 1000;
				countdown_entrenamiento -= ellapsed_time;
				try{js_jug.put("countdown_entrenamiento", (countdown_entrenamiento <= 0) ? 0: countdown_entrenamiento);}catch(JSONException e){e.printStackTrace();}
				
				// Training players whose countdown has run out and whose ef is already 100 are
				// left unchanged.
				if(countdown_entrenamiento  <= 0 && (countdown_entrenamiento > 0 || Data.getInstance(js_jug).getInt("ef").toInt() == 100))
					continue;
				
				// Gains one ef point per 60 times the speed setting in seconds; with speed 1 and
				// 150 s elapsed, 150/60 = 2.5 rounds to 3.
				int ef = Data.getInstance(js_jug).getInt("ef").toInt(); int incremento_ef = Math.round(ellapsed_time/(60f*Config.config_velocidad_entrenamiento));
				ef += incremento_ef;
				try{js_jug.put("ef", (ef > 100) ? 100: ef);}catch(JSONException e){e.printStackTrace();}
				
				int fantasy_ef; int fantasy_ptos, fantasy_nivel, fantasy_vg, fantasy_ptos_anterior, fantasy_total, fantasy_total_anterior;
				float mult_ef = getMultiplicadorEf((ef > 100) ? 100: ef);
				fantasy_ptos = Data.getInstance(js_jug).getInt("fantasy_ptos").toInt();
				fantasy_nivel = Data.getInstance(js_jug).getInt("fantasy_nivel").toInt();
				fantasy_vg = Data.getInstance(js_jug).getInt("fantasy_vg").toInt();
				fantasy_ptos_anterior = Data.getInstance(js_jug).getInt("fantasy_ptos_anterior").toInt();
				// With ptos 40, nivel 10 and ef 70, the multiplier is 0.1, so fantasy_ef =
				// round(50 * 0.1) = 5.
				fantasy_ef = Math.round((fantasy_ptos + fantasy_nivel) * mult_ef);
				
				fantasy_total = fantasy_ptos + fantasy_nivel + fantasy_ef + fantasy_vg;
				// Uses the previous points but the current level, ef bonus and vg, so both totals
				// share the same bonus.
				fantasy_total_anterior = fantasy_ptos_anterior + fantasy_nivel + fantasy_ef + fantasy_vg;
				
				try{js_jug.put("fantasy_ef", fantasy_ef);}catch(JSONException e){}
				try{js_jug.put("fantasy_total", fantasy_total);}catch(JSONException e){}
				try{js_jug.put("fantasy_total_anterior", fantasy_total_anterior);}catch(JSONException e){}
				
			}
			else if(Data.getInstance(js_jug).getInt("convocado").toInt() == Jugador.MEJORANDO){
				int countdown_mejora = Data.getInstance(js_jug).getInt("countdown_mejora").toInt();
				
				ellapsed_time = (System.currentTimeMillis() - lastupdate) / 1000;
				countdown_mejora -= ellapsed_time;
				try{js_jug.put("countdown_mejora", (countdown_mejora <= 0) ? 0: countdown_mejora);}catch(JSONException e){e.printStackTrace();}
				
				// On completion the player leaves the improving state and its attack, defence,
				// level values and rank are replaced by the stored new ones; optInt yields 0 for
				// any missing key.
				if(countdown_mejora <= 0)
				{
					try { js_jug.put("convocado", 0); } 
					catch (JSONException e) {e.printStackTrace();}
					
					try{js_jug.put("ataque", js_jug.optInt("nuevo_ataque"));}catch(JSONException e){e.printStackTrace();}
					try{js_jug.put("defensa", js_jug.optInt("nueva_defensa"));}catch(JSONException e){e.printStackTrace();}
					try{js_jug.put("ataque_nivel", js_jug.optInt("new_ataque_nivel"));}catch(JSONException e){e.printStackTrace();}
					try{js_jug.put("defensa_nivel", js_jug.optInt("new_defensa_nivel"));}catch(JSONException e){e.printStackTrace();}
					try{js_jug.put("rango", js_jug.optInt("nuevo_rango"));}catch(JSONException e){e.printStackTrace();}
					try{js_jug.put("nivel", js_jug.optInt("nivel") + 1);}catch(JSONException e){e.printStackTrace();}
					// Asks the user to reload after each finished improvement, so several players
					// finishing in one pass trigger several reloads.
					Usuario.getInstance().reloadUser();
				}
			}
		}
		lastupdate = System.currentTimeMillis();
	}
	
	/**
	 * Maps ef to a bonus fraction: below 30 gives -0.1, 30 to 59 gives 0, 60 to 94 gives 0.1, 95
	 * to 100 gives 0.2; anything above 100 stays 0, which is why the caller caps ef first.
	 */
	private float getMultiplicadorEf(int ef){
		float mult_ef = 0f;
		
		//menos 10%
		if(ef < 30)
			mult_ef = -0.1f;
		
		//nada
		else if(ef >= 30 && ef < 60)
			mult_ef = 0f;
		
		//mas 10%
		else if(ef >= 60 && ef < 95)
			mult_ef = 0.1f;
		
		//mas 20%
		else if(ef >= 95 && ef <= 100)
			mult_ef = 0.2f;
		
		return mult_ef;
	}
	
	/**
	 * Returns the improving player with the smallest countdown, keeping the first seen on ties, or
	 * null when none are improving.
	 */
	public Jugador getFirstJugadorMejorando(){
		JSONObject jJugadoresMejorando = getJSONPlantilla(Jugador.MEJORANDO);
		Jugador jugador = null;
		for(Iterator<?> it = Data.getInstance(jJugadoresMejorando).toJSONObject().keys(); it.hasNext();){
			String key = (String) it.next();
			Jugador j = new Jugador(Data.getInstance(jJugadoresMejorando).getJSONObject(key).toJSONObject());
			if(jugador == null || jugador.getCountdownMejora() > j.getCountdownMejora())
				jugador = j;
		}
		return jugador;
	}
	
	/**
	 * Returns 0 for an empty roster.
	 */
	public int getMaxPlayerLevel(){
		JSONObject rosterJson = getJSONPlantilla();
		int maxLevel = 0;
		
		for(Iterator<?> it = Data.getInstance(rosterJson).toJSONObject().keys(); it.hasNext();){
            String key = (String) it.next();
            Jugador player = new Jugador(Data.getInstance(rosterJson).getJSONObject(key).toJSONObject());
            if (player.getNivel() > maxLevel) {
                maxLevel = player.getNivel();
            }
		}
		
		return maxLevel;
	}
	
	/**
	 * Counts roster keys after the timers have been advanced through getJSONPlantilla.
	 */
	public int getPlayerCount(){
		JSONObject rosterJson = getJSONPlantilla();
		int playersCount = 0;
		
		for(Iterator<?> it = Data.getInstance(rosterJson).toJSONObject().keys(); it.hasNext();){
			it.next();
			playersCount ++;
		}
		
		return playersCount;
	}

    public boolean rosterIsFull() {
        return getPlayerCount() >= Config.config_max_jugadores_plantilla;
    }

    public void checkForImprovingPlayers() {
        new UpdateImprovingPlayersImpl().execute();
    }

    public Jugador getPlayer(int playerId) {
        // The roster key is the player id written as a decimal string.
        JSONObject jPlayer = Data.getInstance(plantilla).getJSONObject("" + playerId).toJSONObject();
        return new Jugador(jPlayer);
    }

    /**
	 * Returns list of players by position
	 *
	 * @param isInLineUp  Whether the players are lined up or not
	 * @param position The position
	 * @return the list of players of the requested position
     */
    public List<Jugador> getPlayersInPosition(boolean isInLineUp, int position) {
        List<Jugador> players = new ArrayList<>();
        JSONObject jPlayer;
        Jugador player;

        // Reads the stored roster without calling updateRoster, so timers reflect the last update
        // only.
        for (Iterator<?> iterator = plantilla.keys(); iterator.hasNext();) {
            String key = (String) iterator.next();
            jPlayer = Data
                    .getInstance(plantilla)
                    .getJSONObject(key)
                    .toJSONObject();
            player = new Jugador(jPlayer);
            // A player is kept only when its line-up flag matches isInLineUp and its position
            // matches exactly.
            if (isInLineUp == player.isConvocado() &&
                    player.getPosicion() == position)
                players.add(player);
        }

        return players;
    }

    /**
     * Lined Up Players. The ones that will play in the next MatchDay
     */
    public List<Jugador> getPlayersLinedUp() {
        List<Jugador> players = new ArrayList<>();
        JSONObject jPlayer;
        Jugador player;

        // Like getPlayersInPosition, this iterates the stored roster directly, without advancing
        // timers first.
        for (Iterator<?> iterator = plantilla.keys(); iterator.hasNext();) {
            String key = (String) iterator.next();
            jPlayer = Data
                    .getInstance(plantilla)
                    .getJSONObject(key)
                    .toJSONObject();
            player = new Jugador(jPlayer);
            if (player.isConvocado())
                players.add(player);
        }

        return players;
    }
}
