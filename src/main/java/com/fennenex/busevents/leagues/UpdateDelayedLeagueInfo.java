package com.fennenex.busevents.leagues;

/**
 * Posted when a league countdown has run out: the league must be fetched again.
 */
public class UpdateDelayedLeagueInfo {
	private int delay;

	public UpdateDelayedLeagueInfo(int delay) {
		this.delay = delay;
	}

	public int getDelay() {
		return delay;
	}
}
