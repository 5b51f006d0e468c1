/*
 * Plain data holder that Gson fills from a player JSON object through its SerializedName keys, and
 * that can also be Java-serialized. Position and state are stored as raw numbers and mapped to
 * enums on each get, with unknown numbers falling back to ALL and IDLE.
 */
package com.fennenex.data.footballer;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/** A player (newer model), read by Gson from the same player JSON as Jugador. */
public class Footballer implements Serializable {
	private static final long serialVersionUID = 1L;

	@SerializedName("id")
	private int id;
	@SerializedName("nombre")
	private String name;
	@SerializedName("apodo")
	private String nickname;
	@SerializedName("nivel")
	private int level;
	@SerializedName("id_planeta")
	private int planetId;
	@SerializedName("fantasy_total")
	private int playerValue;
	@SerializedName("posicion")
	private int position;
	@SerializedName("convocado")
	private int status;
	@SerializedName("dias_contrato")
	private int daysLeft;
	@SerializedName("id_agente")
	private int agentId;
	/**
	 * Transient, so Gson and Java serialization both skip it; nothing in this class sets it, so
	 * getFusionInfo returns null for a footballer read from JSON.
	 */
	private transient Object fusionInfo;
	@SerializedName("id_equipo_real")
	private int realTeamId;

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getNickname() {
		return nickname;
	}

	public int getLevel() {
		return level;
	}

	public int getPlanetId() {
		return planetId;
	}

	public int getPlayerValue() {
		return playerValue;
	}

	public PositionType getPositionType() {
		return PositionType.getPositionType(position);
	}

	public StatusType getStatusType() {
		return StatusType.getStatusType(status);
	}

	public int getDaysLeft() {
		return daysLeft;
	}

	public int getAgentId() {
		return agentId;
	}

	public Object getFusionInfo() {
		return fusionInfo;
	}

	public int getRealTeamId() {
		return realTeamId;
	}
}
