package com.fennenex.data.user.interactor;

/** The improve helper gives it its job. */
public class UpdateImprovingPlayersImpl implements UpdateImprovingPlayers {
	@Override
	public void execute() {
	}
}
