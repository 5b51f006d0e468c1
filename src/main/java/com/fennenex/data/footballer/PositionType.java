package com.fennenex.data.footballer;

/** A player's position; the ids are the "posicion" numbers of the player JSON. */
public enum PositionType {
	ALL(0), GOALKEEPER(1), DEFENSE(2), MIDFIELDER(3), FORWARD(4);

	private final int id;

	PositionType(int id) {
		this.id = id;
	}

	public int getId() {
		return id;
	}

	public static PositionType getPositionType(int id) {
		for (PositionType p : values())
			if (p.id == id)
				return p;
		return ALL;
	}
}
