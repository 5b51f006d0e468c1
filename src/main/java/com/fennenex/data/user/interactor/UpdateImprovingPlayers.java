package com.fennenex.data.user.interactor;

/**
 * Keeps the improve screen in step with the roster's improving players.
 */
public interface UpdateImprovingPlayers {
	void execute();
}
