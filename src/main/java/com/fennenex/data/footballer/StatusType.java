package com.fennenex.data.footballer;

/** A player's state; the ids are the "convocado" numbers of the player JSON. */
public enum StatusType {
	IDLE(0), CALLED_UP(1), SUBSTITUTE(2), IMPROVING(3), TRAINING(4), WORKING(5);

	private final int id;

	StatusType(int id) {
		this.id = id;
	}

	public static StatusType getStatusType(int id) {
		for (StatusType s : values())
			if (s.id == id)
				return s;
		return IDLE;
	}
}
