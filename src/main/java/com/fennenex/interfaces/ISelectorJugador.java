package com.fennenex.interfaces;

import com.fennenex.data.Jugador;

/**
 * Receives the player chosen in the player selector layer.
 */
public interface ISelectorJugador {
	void onPlayerSelected(Jugador jugador);

	void onErrorMejorarSelected(Jugador jugador);
}
