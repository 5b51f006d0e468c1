/*
 * Exercises the Plantilla singleton with a three-player roster loaded before each test: player 1
 * training, player 2 improving and player 3 idle. Time is simulated by moving the private
 * lastupdate field back through reflection. The next getJSONPlantilla call then applies that gap
 * to countdowns, ef, bonuses and finished improvements. Reads through Jugador check how a player
 * reports its values while improving and after the improvement ends.
 */
package com.fennenex.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;

/** The roster model: countdowns advance with time, an improvement ends raising the player, filters. */
@RunWith(RobolectricTestRunner.class)
public class PlantillaTest {
	private Plantilla plantilla;

	@Before
	public void load() throws Exception {
		// The speed is set before loading, and every ef figure below depends on it.
		Config.config_velocidad_entrenamiento = 2;
		plantilla = Plantilla.getInstance();
		// The JSON uses single quotes and unquoted keys, which org.json's lenient parser accepts.
		plantilla.loadPlantilla(new JSONObject("{"
				+ "'1': {id: 1, id_jugador: 1, entrenando: 1, convocado: 4, countdown_entrenamiento: 1000, ef: 50, fantasy_ptos: 40, fantasy_nivel: 10, fantasy_vg: 3},"
				+ "'2': {id: 2, id_jugador: 2, convocado: 3, nivel: 4, countdown_mejora: 200, ataque: 10, nuevo_ataque: 12, defensa: 20, nueva_defensa: 23, rango: 1, nuevo_rango: 2, new_ataque_nivel: 5},"
				+ "'3': {id: 3, id_jugador: 3, convocado: 0, nivel: 7}}"));
	}

	/** Moves the roster's last update back, as if that many seconds had passed. */
	private void elapse(int seconds) throws Exception {
		Field f = Plantilla.class.getDeclaredField("lastupdate");
		f.setAccessible(true);
		// The field is set from the current time, not from its old value, yet the asserts only
		// hold if each read applies just the gap since the previous one: 600 s gives ef 55, and
		// 1200 s more gives 65, not 60.
		f.setLong(plantilla, System.currentTimeMillis() - seconds * 1000L);
	}

	@Test
	public void trainingCountsDownAndRaisesEfAndItsBonus() throws Exception {
		elapse(600);
		JSONObject p = plantilla.getJSONPlantilla(Jugador.ENTRENANDO).getJSONObject("1");
		// 1000 − 600 = 400.
		assertEquals(400, p.getInt("countdown_entrenamiento"));
		// 600 s at 2 minutes a point: +5 ef, 55 is in the no-bonus band
		assertEquals(55, p.getInt("ef"));
		assertEquals(0, p.getInt("fantasy_ef"));
		// 53 equals fantasy_ptos 40 + fantasy_nivel 10 + fantasy_vg 3 + fantasy_ef 0.
		assertEquals(53, p.getInt("fantasy_total"));
		elapse(1200);
		p = plantilla.getJSONPlantilla(Jugador.ENTRENANDO).getJSONObject("1");
		// 400 − 1200 stops at 0 rather than going negative, while the 1200 s still add 10 ef: 55 +
		// 10 = 65.
		assertEquals(0, p.getInt("countdown_entrenamiento"));
		assertEquals(65, p.getInt("ef"));
		assertEquals(5, p.getInt("fantasy_ef"));
		// +50 ef stops at 100, in the +20% band
		elapse(6000);
		p = plantilla.getJSONPlantilla(Jugador.ENTRENANDO).getJSONObject("1");
		assertEquals(100, p.getInt("ef"));
		assertEquals(10, p.getInt("fantasy_ef"));
	}

	@Test
	public void anImprovementEndsRaisingStatsAndLevel() throws Exception {
		// While the improvement runs, the getters report the target values: nivel 5 from
		// new_ataque_nivel's level and ataque 12 from nuevo_ataque, and canImprove is false.
		Jugador improving = new Jugador(plantilla.getJSONPlantilla(Jugador.MEJORANDO).getJSONObject("2"));
		assertEquals("the level being reached", 5, improving.getNivel());
		assertEquals(12, improving.getAtaque());
		assertFalse(improving.canImprove());
		elapse(100);
		// 200 − 100 = 100 seconds left.
		assertEquals(100, plantilla.getJSONPlantilla(Jugador.MEJORANDO).getJSONObject("2").getInt("countdown_mejora"));
		elapse(150);
		// 150 s more passes the remaining 100, so the improvement ends and player 2 leaves the
		// MEJORANDO filter.
		assertEquals(0, plantilla.getJSONPlantilla(Jugador.MEJORANDO).length());
		Jugador done = plantilla.getPlayer(2);
		assertEquals(5, done.getNivel());
		assertEquals(12, done.getAtaque());
		// Each nuevo/nueva value has become the current one: defensa 23, rango 2 and nivel ataque
		// 5.
		assertEquals(23, done.getDefensa());
		assertEquals(2, done.getRango());
		assertEquals(5, done.getNivelAtaque());
		assertTrue(done.canImprove());
		assertTrue(done.canTrain());
	}

	@Test
	public void filtersGiveTrainingImprovingOrAll() throws Exception {
		// names() yields a JSONArray printed as ["1"], and removing the quotes compares it with
		// [1].
		assertEquals("[1]", plantilla.getJSONPlantilla(Jugador.ENTRENANDO).names().toString().replace("\"", ""));
		assertEquals("[2]", plantilla.getJSONPlantilla(Jugador.MEJORANDO).names().toString().replace("\"", ""));
		assertEquals(3, plantilla.getPlayerCount());
		// The highest nivel in the fixture is player 3's 7.
		assertEquals(7, plantilla.getMaxPlayerLevel());
		assertEquals(2, plantilla.getFirstJugadorMejorando().getId());
		// Player 1 is already training in the fixture, and canTrain is false for it.
		assertFalse(plantilla.getPlayer(1).canTrain());
	}
}
