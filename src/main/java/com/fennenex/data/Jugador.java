/*
 * Models one player card built from a server JSON object and answers game questions about it:
 * stats, timers, auction state and whether the player may train or improve. The constructor copies
 * each key into a field and stamps last_update, and every countdown getter subtracts the seconds
 * elapsed since that stamp. While convocado is MEJORANDO, several getters report the
 * post-improvement values instead of the current ones. Timers are turned into user notifications
 * by posting EventBus events keyed by "1#id" for improvement and "2#id" for training. Java
 * serialization carries the JSON-backed fields as a raw string and rebuilds them on read.
 */
package com.fennenex.data;

import com.fennenex.busevents.alarm.UpdateCancelAlarm;
import com.fennenex.busevents.usernotifications.UpdateUserNotifications;
import com.fennenex.tools.Functions;

import de.greenrobot.event.EventBus;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Jugador implements Serializable {
	
	private static final long serialVersionUID = 80934911L;
	
	/**
	 * Source JSON kept for getJSONObjectRaw and for rebuilding the transient JSON fields;
	 * writeObject sends it as a string because the field itself is not serialized.
	 */
	private transient JSONObject raw = null;
	
	private String nombre;
	private int posicion;
	/**
	 * Holds one of LIBRE..WORKING; canTrain, canImprove and the MEJORANDO-dependent getters all
	 * branch on it.
	 */
	private int convocado;
	private int nivel;
	private int rango;
	private int id;
	private int ataque;
	private int defensa;
	private int peso;
	private int id_jugador;
	private int id_pos_campo;
	private int ef;
	private int countdown_entrenamiento;
	private long inicio_entrenamiento;
	private int ataque_ptos;
	private int defensa_ptos;
	private int ataque_nivel;
	private int defensa_nivel;
	private int ataque_ef;
	private int defensa_ef;
	private int ataque_vg;
	private int defensa_vg;
	private transient JSONArray info_partido;
	private String resultado;
	private int precio_salida;
	private int fin_subasta;
	private int estado_puja;
	private int precio_actual;
	private int precio_siguiente;
	private boolean finalizado;
	private boolean limitado;
	private boolean playerOfTheDay;
	private int fecha_limited;
	private int unidades;
	private int escudos;
	private int escudos_sin;
	private int id_equipo_real;
	private int pct_nivel;
	private int pct_nivel_mejora;
	private int countdown_mejora;
	private int nuevo_rango;
	private int nuevo_ataque;
	private int nueva_defensa;
	private int new_ataque_nivel;
	private int new_defensa_nivel;
	private int tiempo_mejora;
	private boolean is_crack;
	private int precio;
	private int ataque_anterior;
	private int defensa_anterior;
	private int fantasy_total;
	/**
	 * Transient and not restored in readObject, so after deserialization it is false and canTrain
	 * then depends only on convocado.
	 */
	private transient boolean entrenando;
	private String apellidos;
	private String apodo;
	private String fecha_nacimiento;
	private int altura;
	private int fm5_peso;
	private int id_pais;
	private String pie;
	private String fecha_modificacion;
	private int id_equipo_real_pais;
	private boolean leyenda;
	private String pais;
	private int fantasy_ptos;
	private int fantasy_ptos_anterior;
	private int fantasy_total_anterior;
	private int fantasy_nivel;
	private int fantasy_ef;
	private int fantasy_vg;
	private int posicion_entrenando;
	private int posicion_mejorando;
	private boolean isFreePlayer;
	/**
	 * Stays null when the FM5_info_partido string does not parse, because the constructor swallows
	 * the JSONException.
	 */
	private transient JSONObject fm5_info_partido;
	/**
	 * Wall-clock milliseconds at construction; it is not transient, so a deserialized object keeps
	 * counting its timers from the original construction time.
	 */
	private long last_update;
	
	//Posicion
	public static final int TODOS = 0;
	public static final int PORTERO = 1;
	public static final int DEFENSA = 2;
	public static final int MEDIO = 3;
	public static final int DELANTERO = 4;
	public static final int CUALQUIERA = 6;
	
	//Convocado
	public static final int LIBRE = 0;
	public static final int TITULAR = 1;
	public static final int BANQUILLO = 2;
	public static final int MEJORANDO = 3;
	public static final int ENTRENANDO = 4;
	public static final int WORKING = 5;
	
	//Estados  puja
	private final int NO_PUJADO = 0;
	private final int PUJA_MAXIMA = 1;
	private final int PUJA_SUPERADA = 2;
	
	/**
	 * Every field is read through Data.getInstance(jd) with a typed accessor; flags that arrive as
	 * ints become true only when the value equals the one compared against.
	 */
	public Jugador(JSONObject jd){
		raw = jd;
		nombre = Data.getInstance(jd).getString("nombre").toString();
		posicion = Data.getInstance(jd).getInt("posicion").toInt();
		convocado = Data.getInstance(jd).getInt("convocado").toInt();
		nivel = Data.getInstance(jd).getInt("nivel").toInt();
		rango = Data.getInstance(jd).getInt("rango").toInt();
		id = Data.getInstance(jd).getInt("id").toInt();
		ataque = Data.getInstance(jd).getInt("ataque").toInt();
		defensa = Data.getInstance(jd).getInt("defensa").toInt();
		peso = Data.getInstance(jd).getInt("peso").toInt();
		id_jugador = Data.getInstance(jd).getInt("id_jugador").toInt();
		id_pos_campo = Data.getInstance(jd).getInt("id_pos_campo").toInt();
		ef = Data.getInstance(jd).getInt("ef").toInt();
		countdown_entrenamiento = Data.getInstance(jd).getInt("countdown_entrenamiento").toInt();
		inicio_entrenamiento = Data.getInstance(jd).getLong("inicio_entrenamiento").toLong();
		ataque_ptos = Data.getInstance(jd).getInt("ataque_ptos").toInt();
		defensa_ptos = Data.getInstance(jd).getInt("defensa_ptos").toInt();
		ataque_nivel = Data.getInstance(jd).getInt("ataque_nivel").toInt();
		defensa_nivel = Data.getInstance(jd).getInt("defensa_nivel").toInt();
		ataque_ef = Data.getInstance(jd).getInt("ataque_ef").toInt();
		defensa_ef = Data.getInstance(jd).getInt("defensa_ef").toInt();
		ataque_vg = Data.getInstance(jd).getInt("ataque_vg").toInt();
		defensa_vg = Data.getInstance(jd).getInt("defensa_vg").toInt();
		info_partido = Data.getInstance(jd).getJSONArray("info_partido").toJSONArray();
		resultado = Data.getInstance(jd).getString("resultado").toString();
		precio_salida = Data.getInstance(jd).getInt("precio_salida").toInt();
		fin_subasta = Data.getInstance(jd).getInt("fin_subasta").toInt();
		estado_puja = Data.getInstance(jd).getInt("estado_puja").toInt();
		precio_actual = Data.getInstance(jd).getInt("precio_actual").toInt();
		precio_siguiente = Data.getInstance(jd).getInt("precio_siguiente").toInt();
		finalizado = Data.getInstance(jd).getInt("finalizado").toInt() == 1;
		// The single "limited" key drives two flags: 1 means limited and 2 means player of the
		// day, so the two can never both be true.
		limitado = Data.getInstance(jd).getInt("limited").toInt() == 1;
		playerOfTheDay = Data.getInstance(jd).getInt("limited").toInt() == 2;
		fecha_limited = Data.getInstance(jd).getInt("fecha_limited").toInt();
		unidades = Data.getInstance(jd).getInt("unidades").toInt();
		escudos = Data.getInstance(jd).getInt("escudos").toInt();
		escudos_sin = Data.getInstance(jd).getInt("escudos_sin").toInt();
		id_equipo_real = Data.getInstance(jd).getInt("id_equipo_real").toInt();
		pct_nivel = Data.getInstance(jd).getInt("pct_nivel").toInt();
		pct_nivel_mejora = Data.getInstance(jd).getInt("pct_nivel_mejora").toInt();
		countdown_mejora = Data.getInstance(jd).getInt("countdown_mejora").toInt();
		nuevo_rango = Data.getInstance(jd).getInt("nuevo_rango").toInt();
		nuevo_ataque = Data.getInstance(jd).getInt("nuevo_ataque").toInt();
		nueva_defensa = Data.getInstance(jd).getInt("nueva_defensa").toInt();
		new_ataque_nivel = Data.getInstance(jd).getInt("new_ataque_nivel").toInt();
		new_defensa_nivel = Data.getInstance(jd).getInt("new_defensa_nivel").toInt();
		tiempo_mejora = Data.getInstance(jd).getInt("tiempo_mejora").toInt();
		is_crack = Data.getInstance(jd).getInt("crack").toInt() == 1;
		precio = Data.getInstance(jd).getInt("precio").toInt();
		ataque_anterior = Data.getInstance(jd).getInt("ataque_anterior").toInt();
		defensa_anterior = Data.getInstance(jd).getInt("defensa_anterior").toInt();
		fantasy_total = Data.getInstance(jd).getInt("fantasy_total").toInt();
		entrenando = Data.getInstance(jd).getInt("entrenando").toInt() == 1;
		apellidos = Data.getInstance(jd).getString("apellidos").toString();
		apodo = Data.getInstance(jd).getString("apodo").toString();
		fecha_nacimiento = Data.getInstance(jd).getString("fecha_nacimiento").toString();
		altura = Data.getInstance(jd).getInt("altura").toInt();
		fm5_peso = Data.getInstance(jd).getInt("FM5_peso").toInt();
		id_pais = Data.getInstance(jd).getInt("id_pais").toInt();
		pie = Data.getInstance(jd).getString("pie").toString();
		fecha_modificacion = Data.getInstance(jd).getString("fecha_modificacion").toString();
		id_equipo_real_pais = Data.getInstance(jd).getInt("id_equipo_real_pais").toInt();
		leyenda = Data.getInstance(jd).getInt("leyenda").toInt() == 1;
		pais = Data.getInstance(jd).getString("pais").toString();
		fantasy_ptos = Data.getInstance(jd).getInt("fantasy_ptos").toInt();
		fantasy_ptos_anterior = Data.getInstance(jd).getInt("fantasy_ptos_anterior").toInt();
		fantasy_total_anterior = Data.getInstance(jd).getInt("fantasy_total_anterior").toInt();
		fantasy_nivel = Data.getInstance(jd).getInt("fantasy_nivel").toInt();
		fantasy_ef = Data.getInstance(jd).getInt("fantasy_ef").toInt();
		fantasy_vg = Data.getInstance(jd).getInt("fantasy_vg").toInt();
		posicion_entrenando = Data.getInstance(jd).getInt("posicion_entrenando").toInt();
		posicion_mejorando = Data.getInstance(jd).getInt("posicion_mejorando").toInt();
		isFreePlayer = Data.getInstance(jd).getInt("free_player").toInt() == 1;
		try {
			fm5_info_partido = new JSONObject(Data.getInstance(jd).getString("FM5_info_partido").toString());
		} catch (JSONException e) {}
		
		last_update = System.currentTimeMillis();
	}

	/**
	 * The JSON fields are transient, so the raw JSON goes as a string and the match info is read
	 * from it again, as in the constructor.
	 */
	private void writeObject(ObjectOutputStream out) throws IOException {
		out.defaultWriteObject();
		// The string is written after the default fields, and readObject must read it back in that
		// same order.
		out.writeObject(raw == null ? null : raw.toString());
	}

	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
		in.defaultReadObject();
		try {
			String json = (String) in.readObject();
			// If parsing throws, the remaining JSON fields stay null, since the exception is
			// ignored.
			raw = json == null ? null : new JSONObject(json);
			info_partido = Data.getInstance(raw).getJSONArray("info_partido").toJSONArray();
			fm5_info_partido = new JSONObject(Data.getInstance(raw).getString("FM5_info_partido").toString());
		} catch (JSONException e) {}
	}

	/**
	 * Returns the cumulative improvement time from level 1 up to nivel; zero or negative levels
	 * give 0 and end the recursion.
	 */
	public static int getTiempoMejora(int nivel){
		if(nivel <= 0)
			return 0;
		
		// Uses integer division on nivel/2; with base B, level 2 gives (100-1+1)*2*B = 200B and
		// level 1 gives (100-0+1)*1*B = 101B.
		int time = ((100-(nivel / 2)+1) * nivel * Config.config_mejora_base_tiempos);
		
		// Adds every lower level's time, so getTiempoMejora(2) = 200B + 101B = 301B; recursion
		// depth equals nivel.
		return time + getTiempoMejora(nivel-1);
	}
	
	public static int getMejoraPorcentaje(int nivel){
		// nivel / 10 is integer division done before widening, so the result is already the tens
		// digit, e.g. 25 gives 2.0 and floor becomes 3.
		double division_decimales = nivel / 10;
		double floor = Math.floor(division_decimales) + 1; //Tramo de decenas del nivel (1, 2, 3...)
		float multip = floor >= 3 ? 0.10f : 0.05f;				     //Para la base de 10%
		float base = floor >= 3 ? 1.0f: 0.05f;				    	//Para la base de 100% o 5%
		// Below level 30 this is 0.05*nivel - 0.05 (level 5 gives 0.20, i.e. 20); from 30 on it is
		// 0.10*nivel - 1.0 (level 30 gives 2.0, i.e. 200), so the value jumps from 140 at 29 to
		// 200 at 30.
		float ret = (multip * nivel) - base;
		// The float is scaled to a whole percentage and the int cast truncates toward zero.
		return (int) (ret*100);
	}
	
	public static int getMejoraPlayerValue(int nivel, int playerValue){
		int previo = getMejoraPorcentaje(nivel-1);
		int actual = getMejoraPorcentaje(nivel);
		// Gain is the step between consecutive percentages as a fraction: level 5 gives (20 - 15)
		// / 100 = 0.05.
		float diferencia = (actual-previo) / 100f;
			
		// Raises the value by that fraction and rounds, e.g. 1000 at level 5 becomes 1050.
		return Math.round(playerValue + (playerValue*diferencia));
	}
	
	/**
	 * tipo must match the prefixes used by setAlarma, where 1 is the improvement alarm and 2 the
	 * training alarm, so the key equals the one that scheduled it.
	 */
	public void cancelAlarm(int tipo){
		//Cancelamos la notificación
    	EventBus.getDefault().post(new UpdateCancelAlarm(tipo+"#"+id));
	}
	
    /**
     * Each call posts one event for each alarm key, either scheduling or cancelling it, so it can
     * be re-run after any state change to resynchronise both alarms.
     */
    public void setAlarma(){
    	//Alarma de entrenamiento
    	if(convocado == ENTRENANDO && getCountdownEntrenamiento() > 0){
    		Calendar c = Calendar.getInstance();
    		// Schedules from the time left now, the elapsed-adjusted getCountdownEntrenamiento().
    		c.add(Calendar.SECOND, getCountdownEntrenamiento());
    		
    		// The localized text carries a "$$$" placeholder that is replaced with the player
    		// name.
    		String msg = Lang.get("notif_push", "entrenamiento_ok").replace("$$$", nombre);
    		EventBus.getDefault().post(new UpdateUserNotifications("2#"+id, c, msg));
    	}else{
    		//Se cancela
    		EventBus.getDefault().post(new UpdateCancelAlarm("2#"+id));
    	}
    	
    	//Alarma de la mejora   
    	if(convocado == MEJORANDO && getCountdownMejora() > 0){
    		Calendar c = Calendar.getInstance();
    		c.add(Calendar.SECOND, getCountdownMejora());
    		
	        // getNivel already adds 1 while improving, so the message shows the level being
	        // reached.
	        String msg = Functions.replaceText(Lang.get("notif_push", "mejora_ok"), nombre, getNivel()+"");
			EventBus.getDefault().post(new UpdateUserNotifications("1#"+id, c, msg));
    	}else{
    		//Se cancela
    		EventBus.getDefault().post(new UpdateCancelAlarm("1#"+id));
    	}
    }
    
    public int getTiempoTotalMejora(){
		return tiempo_mejora;
	}
	
	/**
	 * Remaining improvement seconds, counted down from the value received at construction and
	 * clamped at 0.
	 */
	public int getCountdownMejora(){
		int totalTime = countdown_mejora;
		// Whole seconds since construction: with countdown_mejora 600 and 150 s elapsed, ret is
		// 450; after 700 s it would be -100 and the method returns 0.
		int elapsedTime = (int) (System.currentTimeMillis() - last_update) / 1000;
		int ret = totalTime - elapsedTime;
		
		return ret > 0 ? ret : 0;
	}

	public int getConvocado() {
		return convocado;
	}
	
	public int getPctNivel() {
		// While improving, the percentage is taken from the improvement progress field instead of
		// the level progress.
		return convocado == MEJORANDO ? pct_nivel_mejora : pct_nivel;
	}

	public String getNombre() {
		return nombre;
	}
	
	public void setNombre(String n) {
		nombre = n;
	}
	
	public int getAtaqueAnterior() {
		return ataque_anterior;
	}
	
	public int getDefensaAnterior() {
		return defensa_anterior;
	}
	
	/**
	 * Looks up the team name in Config.config_todos_equipos by the id as a string; returns an
	 * empty string if the map is null or has no entry.
	 */
	public String getEquipoReal(){
		String str = "";
		if(Config.config_todos_equipos != null){
			if(Config.config_todos_equipos.containsKey(getIdEquipoReal()+"")){
				str = Config.config_todos_equipos.get(getIdEquipoReal()+"").nombre;
			}
		}
		
		return str;
	}

	public int getPosicion() {
		return posicion;
	}
	
	public void setPosicion(int posicion) {
		this.posicion = posicion;
	}

	public boolean isConvocado() {
		return convocado == TITULAR;
	}
	
	public void setConvocado(int c) {
		convocado = c;
	}

	public int getNivel() {
		// While improving, it reports the level being reached: nivel 7 reads as 8.
		return convocado == MEJORANDO ? nivel + 1 : nivel;
	}
	
	public int getRango() {
		return convocado == MEJORANDO ? nuevo_rango : rango;
	}
	
	public int getId() {
		return id;
	}
	
	public int getIdJugador() {
		return id_jugador;
	}

	public void setIdJugador(int nid) {
		 id_jugador = nid;
	}
	
	public int getIdPosCampo() {
		return id_pos_campo;
	}
	
	public int getAtaque() {
		return convocado == MEJORANDO ? nuevo_ataque : ataque;
	}

	public int getDefensa() {
		return convocado == MEJORANDO ? nueva_defensa : defensa;
	}

	public int getPeso() {
		return peso;
	}

	public int getEf() {
		return ef;
	}
	
	public void setEf(int ef) {
		this.ef = ef;
	}

	/**
	 * Same elapsed-time countdown as getCountdownMejora, applied to the training timer.
	 */
	public int getCountdownEntrenamiento() {
		int totalTime = countdown_entrenamiento;
		int elapsedTime = (int) (System.currentTimeMillis() - last_update) / 1000;
		int ret = totalTime - elapsedTime;
		
		return ret > 0 ? ret : 0;
	}

	public long getInicioEntrenamiento() {
		return inicio_entrenamiento;
	}

	public int getPuntosAtaque() {
		return ataque_ptos;
	}

	public int getPuntosDefensa() {
		return defensa_ptos;
	}

	public int getNivelAtaque() {
		return convocado == MEJORANDO ? new_ataque_nivel : ataque_nivel;
	}

	public int getNivelDefensa() {
		return convocado == MEJORANDO ? new_defensa_nivel : defensa_nivel;
	}

	public int getEfAtaque() {
		return ataque_ef;
	}

	public int getEfDefensa() {
		return defensa_ef;
	}

	public int getEquipamientosAtaque() {
		return ataque_vg;
	}

	public int getEquipamientosDefensa() {
		return defensa_vg;
	}

	public JSONArray getInfoPartido() {
		return info_partido;
	}

	public String getResultadoUltimoPartido() {
		return resultado;
	}

	public boolean isEntrenando() {
		return entrenando;
	}
	
	public void setEntrenando(boolean isEntrenando) {
		entrenando = isEntrenando;
	}
	
	public boolean isMejorando() {
		return (MEJORANDO == getConvocado());
	}

	public int getPrecioSalida() {
		return precio_salida;
	}
	
	/**
	 * Limited players count down from fecha_limited, all others from fin_subasta; both are treated
	 * as seconds left at construction time and reduced by the elapsed seconds.
	 */
	public int getFinSubasta() {
		//Calculo de segundos restantes
		int finSegundos = isLimited() ? fecha_limited : fin_subasta;
		int actualizadoSegundos = (int) (System.currentTimeMillis() - last_update) / 1000;
		int segundosRestantes = finSegundos - actualizadoSegundos;
		
		//Devolvemos los segundos restantes (mínimo 0 segundos)
		return segundosRestantes > 0 ? segundosRestantes : 0;
	}

	public int getEstadoPuja() {
		return estado_puja;
	}

	public int getPrecioActual() {
		return precio_actual;
	}

	public int getPrecioSiguiente() {
		return precio_siguiente;
	}

	public boolean isFinalizado() {
		return finalizado;
	}
	
	public boolean isLimited(){
		return limitado;
	}
	
	public boolean isPlayerOfTheDay(){
		return playerOfTheDay;
	}
	
	public int getFechaLimited(){
		return fecha_limited;
	}
	
	public boolean isLimitedByUnits() {
		// A limited player with unidades 0 does not count as limited by units, so isBidFinished
		// can still end its auction by time.
		return isLimited() && getUnidades() != 0;
	}
	
	public int getUnidades() {
		return unidades;
	}
	
	public int getEscudos() {
		return escudos;
	}

	public int getEscudosSin() {
		return escudos_sin;
	}

	public int getIdEquipoReal() {
		return id_equipo_real;
	}
	
	/**
	 * Lowers the base value that getCountdownMejora subtracts elapsed time from; it does not reset
	 * last_update.
	 */
	public void decCountdownMejora(){
		--countdown_mejora;
	}

	public boolean isCrack() {
		return is_crack;
	}

	public int getPrecio() {
		return precio;
	}

	public int getPlayerValue() {
		return fantasy_total;
	}

	public String getApellidos() {
		return apellidos;
	}

	public String getApodo() {
		return apodo;
	}

	public String getFechaNacimiento() {
		return fecha_nacimiento;
	}

	public int getAltura() {
		return altura;
	}

	public int getFM5Peso() {
		return fm5_peso;
	}

	public int getIdPais() {
		return id_pais;
	}

	public String getPie() {
		return pie;
	}

	public String getFechaModificacion() {
		return fecha_modificacion;
	}

	public int getIdEquipoRealPais() {
		return id_equipo_real_pais;
	}

	public boolean isLeyenda() {
		return leyenda;
	}
	
	public String getPais(){
		return pais;
	}

	public int getFantasyPuntos() {
		return fantasy_ptos;
	}

	public int getFantasyPuntosAnterior() {
		return fantasy_ptos_anterior;
	}

	public int getFantasyTotalAnterior() {
		return fantasy_total_anterior;
	}

	public int getFantasyNivel() {
		return fantasy_nivel;
	}

	public int getFantasyEF() {
		return fantasy_ef;
	}

	public int getFantasyVG() {
		return fantasy_vg;
	}
	
	public String getPosicionName(){
		String ret = ""; 
		switch (posicion) {
			case PORTERO:
				ret = Lang.get("comun", "portero");
				break;
				
			case DEFENSA:
				ret = Lang.get("comun", "defensa");
				break;
				
			case MEDIO:
				ret = Lang.get("comun", "medio");
				break;
				
			case DELANTERO:
				ret = Lang.get("comun", "delantero");
				break;
	
			default:
				break;
		}
		
		return ret;
	}
	
	public JSONObject getFM5InfoPartido(){
		return fm5_info_partido;
	}
	
	public JSONObject getJSONObjectRaw(){
		return raw;
	}

	public int getPosicionEntrenando() {
		return posicion_entrenando;
	}

	public void setPosicionEntrenando(int posicion_entrenando) {
		this.posicion_entrenando = posicion_entrenando;
	}

	public int getPosicionMejorando() {
		return posicion_mejorando;
	}

	public void setPosicionMejorando(int posicion_mejorando) {
		this.posicion_mejorando = posicion_mejorando;
	}

	public boolean isFreePlayer() {
		return isFreePlayer;
	}

	public boolean isTheHighestBid() {
		return getEstadoPuja() == PUJA_MAXIMA;
	}
	
	public boolean hasBeenOutbidden() {
		return getEstadoPuja() == PUJA_SUPERADA;
	}
	
	public boolean isNotBidden() {
		return getEstadoPuja() == NO_PUJADO;
	}
	
	public boolean isBidFinished() {
		// An auction ends only when all three conditions hold: for a limited player with unidades
		// 0 and no time left it is true, while any nonzero unidades or the player-of-the-day flag
		// keeps it open.
		return !isLimitedByUnits() && getFinSubasta() <= 0 && !isPlayerOfTheDay();
	}

	public boolean isWorking() {
		return WORKING == convocado;
	}
	
	public boolean canTrain() {
		boolean available = true;
		boolean isNotLinedUp = LIBRE == convocado;
		boolean isLinedUp = TITULAR == convocado;
		
		// Training is allowed only for LIBRE or TITULAR players that are not already flagged as
		// training.
		if(entrenando || (!isNotLinedUp && !isLinedUp))
			available = false;
		
		return available; 
	}
	
	public boolean canImprove() {
		boolean available = true;
		boolean isTraining = ENTRENANDO == convocado;
		boolean isImproving = MEJORANDO == convocado;
		boolean isLinedUp = TITULAR == convocado;
		boolean isWorking = WORKING == convocado;
		
		// Any other convocado value, LIBRE and BANQUILLO included, leaves improvement available.
		if(isTraining || isImproving || isLinedUp || isWorking)
			available = false;
		
		return available; 
	}
}
