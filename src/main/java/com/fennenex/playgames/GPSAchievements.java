/*
 * Reports game progress to Google Play Games achievements. Each sync method returns early unless a
 * PlayGames instance exists and is signed in. It then reads the user's level, roster or tournament
 * stats and unlocks threshold achievements or increments incremental ones, with ids looked up by
 * key in Config.config_gms_logros_map. The match, mission and signing methods add one step per
 * call, so each call must stand for one event. The tournament method instead keeps the previous
 * gold count in a static field and sends only the difference.
 */
package com.fennenex.playgames;

import com.fennenex.data.Config;
import com.fennenex.data.roster.Roster;
import com.fennenex.data.user.UserManager;
import com.fennenex.lib.playservices.PlayGames;

import org.json.JSONArray;
import org.json.JSONObject;

public class GPSAchievements {
    /**
     * Gold count already reported in this process; it starts at 0 on each launch and only grows.
     */
    private static int lastTournamentGolds = 0;

    /**
     * Unlocks every level threshold reached, not just the highest: level 20 unlocks the 5, 10 and
     * 20 achievements, and every call sends them again.
     */
    public static void syncUserLevelAchievements() {
        PlayGames pg = PlayGames.getInstance();
        if(pg == null || !pg.isSignedIn())
            return;

        int level = UserManager.getInstance().getUser().getLevel();

        //logros: nivel 5, nivel 10, nivel 20, nivel 50, nivel 75,
        if (level >= 5)
            pg.unlockAchievement(Config.config_gms_logros_map.get("config_gms_logros_nivel5"));

        if (level >= 10)
            pg.unlockAchievement(Config.config_gms_logros_map.get("config_gms_logros_nivel10"));

        if (level >= 20)
            pg.unlockAchievement(Config.config_gms_logros_map.get("config_gms_logros_nivel20"));

        if (level >= 50)
            pg.unlockAchievement(Config.config_gms_logros_map.get("config_gms_logros_nivel50"));

        if (level >= 75)
            pg.unlockAchievement(Config.config_gms_logros_map.get("config_gms_logros_nivel75"));
    }

    public static void syncPlayerLevelAchievements() {
        PlayGames pg = PlayGames.getInstance();
        if(pg == null || !pg.isSignedIn())
            return;

        // Uses the highest-level footballer in the roster, so one player at level 30 unlocks the
        // 5, 15 and 30 achievements.
        int highestPlayerLevel = UserManager.getInstance().getUser().getRoster().getMaxLevelFootballer().getLevel();

        //logros: n5, n15, n30, n50
        if (highestPlayerLevel >= 5)
            pg.unlockAchievement(Config.config_gms_logros_map.get("config_gms_logros_jugadorn5"));

        if (highestPlayerLevel >= 15)
            pg.unlockAchievement(Config.config_gms_logros_map.get("config_gms_logros_jugadorn15"));

        if (highestPlayerLevel >= 30)
            pg.unlockAchievement(Config.config_gms_logros_map.get("config_gms_logros_jugadorn30"));

        if (highestPlayerLevel >= 50)
            pg.unlockAchievement(Config.config_gms_logros_map.get("config_gms_logros_jugadorn50"));
    }

    /**
     * The four counters advance together, each by one step per call.
     */
    public static void syncMatchVictoryArchievements(){
        PlayGames playGames = PlayGames.getInstance();
        if(playGames == null || !playGames.isSignedIn()) return;

        //logros: partidos ganados x10, x100, x250, x500
        playGames.incrementAchievement(1, Config.config_gms_logros_map.get("config_gms_logros_partidos10"));
        playGames.incrementAchievement(1, Config.config_gms_logros_map.get("config_gms_logros_partidos100"));
        playGames.incrementAchievement(1, Config.config_gms_logros_map.get("config_gms_logros_partidos250"));
        playGames.incrementAchievement(1, Config.config_gms_logros_map.get("config_gms_logros_partidos500"));
    }

    public static void syncMissionAchievements(){
        PlayGames playGames = PlayGames.getInstance();
        if(playGames == null || !playGames.isSignedIn()) return;

        //logros: misiones x5, x25, x50, x100
        playGames.incrementAchievement(1, Config.config_gms_logros_map.get("config_gms_logros_tareas5"));
        playGames.incrementAchievement(1, Config.config_gms_logros_map.get("config_gms_logros_tareas25"));
        playGames.incrementAchievement(1, Config.config_gms_logros_map.get("config_gms_logros_tareas50"));
        playGames.incrementAchievement(1, Config.config_gms_logros_map.get("config_gms_logros_tareas100"));
    }

    /**
     * Adds one step to the three incremental signing counters on every call; the two unlocks
     * depend on the roster checks below.
     */
    public static void syncPlayersSignedAchievements(){
        PlayGames playGames = PlayGames.getInstance();
        if(playGames == null || !playGames.isSignedIn()) return;

        //logros fichajes 1,3,5,10,tener todos los jugadores
        if (thereIsAtLeastOnePlayerSigned())
            playGames.unlockAchievement(Config.config_gms_logros_map.get("config_gms_logros_fichajes1"));

        playGames.incrementAchievement(1, Config.config_gms_logros_map.get("config_gms_logros_fichajes3"));
        playGames.incrementAchievement(1, Config.config_gms_logros_map.get("config_gms_logros_fichajes5"));
        playGames.incrementAchievement(1, Config.config_gms_logros_map.get("config_gms_logros_fichajes10"));

        if (rosterIsFull())
            playGames.unlockAchievement(Config.config_gms_logros_map.get("config_gms_logros_fichajes_todos"));

    }

    /**
     * Counts gold trophies over every pack of every world in the stats. Each pack's "trofeos"
     * string is split on commas and each entry equal to "1" counts, so "1,0,1" adds 2; worlds
     * without packs are skipped.
     */
    public static void syncTornamentGoldAchievements(JSONObject statsJSON) {
        JSONArray mundos = statsJSON.optJSONArray("mundos");
        if (mundos == null)
            return;

        //Conteo de Trofeos (Oro)
        int trophysCount = 0;
        for (int iMundos = 0; iMundos < mundos.length(); iMundos++) {
            JSONObject mundo = mundos.optJSONObject(iMundos);
            JSONArray packs = mundo.optJSONArray("packs");
            if (packs == null || packs.length() == 0) continue;
            for (int iPacks = 0; iPacks < packs.length(); iPacks++) {
                JSONObject pack = packs.optJSONObject(iPacks);
                String[] trofeos = pack.optString("trofeos").split(",");
                if (trofeos == null || trofeos.length == 0) continue;
                for (String trofeo : trofeos) {
                    if (trofeo.equals("1"))
                        trophysCount++;
                }
            }
        }

        // Nothing is sent unless the total has grown since the last report.
        if (trophysCount <= lastTournamentGolds)
            return;

        // The count is compared before the sign-in check, and lastTournamentGolds is updated only
        // after it, so golds gained while signed out are sent in full on a later call.
        PlayGames playGames = PlayGames.getInstance();
        if(playGames == null || !playGames.isSignedIn())
            return;

        // Last report 3, now 5: newGolds is 2 and each counter gets 2 steps. After a launch the
        // field is 0, so the first call sends the full count.
        int newGolds = trophysCount - lastTournamentGolds;
        lastTournamentGolds = trophysCount;

        //logros: torneos de oro x1, x5, x15, x25
        if (lastTournamentGolds >= 1)
            playGames.unlockAchievement(Config.config_gms_logros_map.get("config_gms_logros_torneosoro1"));

        // The increment is the difference: going from 3 to 4 golds adds 1 step.
        playGames.incrementAchievement(newGolds, Config.config_gms_logros_map.get("config_gms_logros_torneosoro5"));
        playGames.incrementAchievement(newGolds, Config.config_gms_logros_map.get("config_gms_logros_torneosoro15"));
        playGames.incrementAchievement(newGolds, Config.config_gms_logros_map.get("config_gms_logros_torneosoro25"));
    }

    //#region private methods
    private static boolean thereIsAtLeastOnePlayerSigned() {
        // True only when the roster holds more than 15 footballers; 15 or fewer gives false.
        return  UserManager.getInstance().getUser().getRoster().getFootballersCount() > 15;
    }

    private static boolean rosterIsFull() {
        Roster r = UserManager.getInstance().getUser().getRoster();
        // True once the count reaches or passes the roster maximum.
        return r.getFootballersCount() >= r.getMaxNumberOfFootballersInRoster();
    }
    //#endregion
}
