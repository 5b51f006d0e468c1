/*
 * Splits a roster JSON object into four position lists and records the highest-valued player along
 * the way. The constructor creates empty lists, then walks each roster key once, building a
 * Jugador from the entry and calling setAlarma before reading its id, value and position. The
 * getters return those same list objects.
 */
package com.fennenex.data;

import com.fennenex.interfaces.MiInterfaz;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

public class FichaEquipoRosterManager {
    private MiInterfaz miInterfaz;

    private JSONObject roster;

    private List<Jugador> goalkeepersList, defensesList, midfieldsList, forwardsList;
    /**
     * Holds {id, value} of the best player seen so far, indexed by ID and VALUE; it stays null
     * until the first entry is read.
     */
    private int[] bestPlayer;

    private final static int ID = 0, VALUE = 1;

    public FichaEquipoRosterManager(MiInterfaz miInterfaz, JSONObject roster) {
        this.miInterfaz = miInterfaz;
        this.roster = roster;

        initializeVariables();
        sortRoster();
    }

    private void sortRoster() {
        Jugador jugador;
        Iterator<?> it = roster.keys();
        while (it.hasNext()) {
            String key = (String) it.next();
            jugador = new Jugador(Data
                    .getInstance(roster)
                    .getJSONObject(key)
                    .toJSONObject());

            jugador.setAlarma();

            int playerId = jugador.getId();
            int playerValue = jugador.getPlayerValue();
            int playerPosition = jugador.getPosicion();

            // Strict less-than keeps the first player met on a tie: values 50 then 50 leave the
            // first id.
            boolean isBetterPlayer = (bestPlayer == null || bestPlayer[VALUE] < playerValue);

            if(isBetterPlayer) {
                bestPlayer = new int[]{playerId, playerValue};
            }

            // A position matching none of the four constants is left out of every list but can
            // still become the best player.
            if (Jugador.PORTERO == playerPosition)
                goalkeepersList.add(jugador);
            else if (Jugador.DEFENSA == playerPosition)
                defensesList.add(jugador);
            else if (Jugador.MEDIO == playerPosition)
                midfieldsList.add(jugador);
            else if (Jugador.DELANTERO == playerPosition)
                forwardsList.add(jugador);
        }
    }

    public List<Jugador> getGoalkeepersList() {
        return goalkeepersList;
    }

    public List<Jugador> getDefensesList() {
        return defensesList;
    }

    public List<Jugador> getMidfieldsList() {
        return midfieldsList;
    }

    public List<Jugador> getForwardsList() {
        return forwardsList;
    }

    /**
     * With an empty roster bestPlayer stays null, so this throws NullPointerException.
     */
    public int getBestPlayer() {
        return bestPlayer[ID];
    }

    private void initializeVariables() {
        goalkeepersList = new ArrayList<>();
        defensesList = new ArrayList<>();
        midfieldsList = new ArrayList<>();
        forwardsList = new ArrayList<>();
    }


}
