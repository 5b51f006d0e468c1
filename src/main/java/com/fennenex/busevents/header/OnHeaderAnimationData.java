package com.fennenex.busevents.header;

import com.fennenex.data.user.User;

/** How much the header's values changed when the user was reloaded (posted on the EventBus). */
public class OnHeaderAnimationData {
	private final int coinsDiff, cashDiff, energyDiff, teamValueDiff;

	public OnHeaderAnimationData(User before, User after) {
		coinsDiff = after.getCoins() - before.getCoins();
		cashDiff = after.getCash() - before.getCash();
		energyDiff = after.getEnergy() - before.getEnergy();
		teamValueDiff = after.getTeamValue() - before.getTeamValue();
	}

	public int getCoinsDiff() {
		return coinsDiff;
	}

	public int getCashDiff() {
		return cashDiff;
	}

	public int getEnergyDiff() {
		return energyDiff;
	}

	public int getTeamValueDiff() {
		return teamValueDiff;
	}
}
