package com.fennenex.data;

import com.fennenex.data.footballer.PositionType;
import com.google.gson.annotations.SerializedName;

/** An equipment item of the team (Users.usuario.equipamientos): its bonus to the players of a position. */
public class Equipment {
	@SerializedName("nombre")
	private String name;
	@SerializedName("imagen")
	private String image;
	@SerializedName("posicion")
	private int position;
	@SerializedName("team_value")
	private int teamValue;

	public String getName() {
		return name;
	}

	public String getImage() {
		return image;
	}

	/** ALL when the item is for every position. */
	public PositionType getPositionType() {
		return PositionType.getPositionType(position);
	}

	public int getTeamValue() {
		return teamValue;
	}
}
