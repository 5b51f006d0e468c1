package com.fennenex.core.tutorial.model;

/** The tutorial sequences; the login answer names the undone ones (Users.tutorial). */
public enum SequenceType {
	TRAINING, MISSIONS, BANK, SHOP, CLUB_SHOP, IMPROVE_PLAYER, LEAGUE, SPRINTS, HEAD_COACH, MARKETING_DIRECTOR
}
