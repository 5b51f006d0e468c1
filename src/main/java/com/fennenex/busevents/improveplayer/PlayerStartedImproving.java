package com.fennenex.busevents.improveplayer;

import com.fennenex.data.Jugador;

/**
 * Bus event posted when a player starts improving; it carries that player.
 */
public class PlayerStartedImproving {
	private Jugador jugador;

	public PlayerStartedImproving(Jugador jugador) {
		this.jugador = jugador;
	}

	public Jugador getJugador() {
		return jugador;
	}
}
