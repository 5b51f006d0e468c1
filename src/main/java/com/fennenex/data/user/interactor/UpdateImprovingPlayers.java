package com.fennenex.data.user.interactor;

public interface UpdateImprovingPlayers {
	void execute();
}
