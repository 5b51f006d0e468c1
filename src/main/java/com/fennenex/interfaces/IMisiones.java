package com.fennenex.interfaces;

import com.fennenex.data.Mision;

/**
 * Mission actions that leave the mission layers.
 */
public interface IMisiones {
	void abrirTienda();

	/** Collects the reward of a completed mission on the server. */
	void recoger(Mision mision);
}
