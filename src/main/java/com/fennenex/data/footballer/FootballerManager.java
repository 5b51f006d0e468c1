package com.fennenex.data.footballer;

import com.fennenex.data.Jugador;

/**
 * Improvement figures of one footballer, by the same rules as the player model (Jugador): the
 * improvement takes him to the next level.
 */
public class FootballerManager {
	private Footballer footballer;

	public FootballerManager(Footballer footballer) {
		this.footballer = footballer;
	}

	/** Seconds the improvement to the next level takes (that level's share of the summed times). */
	public int obtainImproveTime() {
		return Jugador.getTiempoMejora(footballer.getLevel() + 1) - Jugador.getTiempoMejora(footballer.getLevel());
	}

	/** Player value after the improvement. */
	public int obtainImprovingPoints() {
		return Jugador.getMejoraPlayerValue(footballer.getLevel() + 1, footballer.getPlayerValue());
	}

	/** Value bonus of a level, as a fraction (0.5 = +50%). */
	public float obtainLevelMultiplier(int level) {
		return Jugador.getMejoraPorcentaje(level) / 100f;
	}
}
