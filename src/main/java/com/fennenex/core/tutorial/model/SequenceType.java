package com.fennenex.core.tutorial.model;

/**
 * The tutorial sequences; the login answer names the undone ones (Users.tutorial). Each starts by
 * itself from its level on, and has its steps, one letter each: M a message of the employee, R the
 * closing message, A an action on the screen, a digit an action on that tab of the tab bar
 * (1 Home, 2 Team, 3 Finances).
 */
public enum SequenceType {
	TRAINING(1, "MM2AMAAR"), MISSIONS(2, "M1AR"), BANK(4, "M3AAR"), SHOP(3, "R"), CLUB_SHOP(6, "R"),
	IMPROVE_PLAYER(5, "R"), LEAGUE(8, "R"), SPRINTS(10, "R"), HEAD_COACH(7, "R"), MARKETING_DIRECTOR(9, "R");

	private final int minLevel;
	private final String steps;

	SequenceType(int minLevel, String steps) {
		this.minLevel = minLevel;
		this.steps = steps;
	}

	public int getMinLevel() {
		return minLevel;
	}

	public int getStepCount() {
		return steps.length();
	}

	public Step getStep(int index) {
		char c = steps.charAt(index);
		if (Character.isDigit(c))
			return new Step(index, c - '0', Step.Type.ACTION);
		return new Step(index, 0, c == 'M' ? Step.Type.MESSAGE : c == 'R' ? Step.Type.REWARD : Step.Type.ACTION);
	}
}
