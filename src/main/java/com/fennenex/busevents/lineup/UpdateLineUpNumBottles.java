package com.fennenex.busevents.lineup;

/** The number of bottles changed (after a shop purchase). */
public class UpdateLineUpNumBottles {
	private final int amountOfBottle;

	public UpdateLineUpNumBottles(int amountOfBottle) {
		this.amountOfBottle = amountOfBottle;
	}

	public int getAmountOfBottle() {
		return amountOfBottle;
	}
}
