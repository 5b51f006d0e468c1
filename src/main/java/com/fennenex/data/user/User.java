/*
 * Gson fills this from the server's user object through its SerializedName keys. The roster is
 * built from the "plantilla" list on the first getRoster call and then cached. Flags such as
 * franquicia_gratis are kept as 0/1 integers and read back as booleans. Setting the franchise also
 * writes the shared Config.id_franquicia, keeping the two in step.
 */
package com.fennenex.data.user;

import com.fennenex.data.Config;
import com.fennenex.data.footballer.Footballer;
import com.fennenex.data.roster.Roster;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/** The user (newer model), read by Gson from the same user object as Usuario. */
public class User {
	@SerializedName("id")
	private int id;
	@SerializedName("id_franquicia")
	private int franchiseId;
	@SerializedName("nombre_equipo")
	private String teamName;
	@SerializedName("team_value")
	private int teamValue;
	@SerializedName("energia")
	private int energy;
	@SerializedName("energia_maxima")
	private int maxEnergy;
	@SerializedName("presupuesto")
	private int cash;
	@SerializedName("escudos")
	private int coins;
	@SerializedName("nivel")
	private int level;
	@SerializedName("categoria_liga")
	private int leagueCategory;
	@SerializedName("id_planeta")
	private int planetId;
	@SerializedName("dias_acumulados")
	private int renewalsDaysLeft;
	@SerializedName("franquicia_gratis")
	private int freeFranchise;
	@SerializedName("plantilla")
	private List<Footballer> footballers;
	/**
	 * Transient, so Gson leaves it null after parsing and getRoster builds it on demand; a missing
	 * plantilla gives an empty roster.
	 */
	private transient Roster roster;

	public int getId() {
		return id;
	}

	public int getFranchiseId() {
		return franchiseId;
	}

	public void setFranchiseId(int id) {
		franchiseId = id;
		Config.id_franquicia = id;
	}

	/** Franchise ids of 10000 and above share the images of 10000. */
	public int getFranchiseIdForImage() {
		// For example, 1234 stays 1234, while 12345 becomes 10000.
		return Math.min(franchiseId, 10000);
	}

	public String getTeamName() {
		return teamName;
	}

	public int getTeamValue() {
		return teamValue;
	}

	public int getEnergy() {
		return energy;
	}

	public int getMaxEnergy() {
		return maxEnergy;
	}

	public int getCash() {
		return cash;
	}

	public int getCoins() {
		return coins;
	}

	public int getLevel() {
		return level;
	}

	public int getLeagueCategory() {
		return leagueCategory;
	}

	public int getPlanetId() {
		return planetId;
	}

	public int getRenewalsDaysLeft() {
		return renewalsDaysLeft;
	}

	public void setRenewalsDaysLeft(int days) {
		renewalsDaysLeft = days;
	}

	public Roster getRoster() {
		if (roster == null)
			roster = new Roster(footballers);
		return roster;
	}

	public boolean isFreeFranchise() {
		// Any value other than exactly 1 reads as false, so an absent key, parsed as 0, means not
		// free.
		return freeFranchise == 1;
	}

	public void setFreeFranchise(boolean free) {
		freeFranchise = free ? 1 : 0;
	}
}
