package com.fennenex.lib.playservices;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for the Google Play Games wrapper (stubs/, no Google Play services here): the player is
 * not signed in; achievements unlocked or stepped are recorded in memory and sent nowhere.
 */
public class PlayGames {
    private static final PlayGames instance = new PlayGames();

    /** Nobody signs in to Play Games here; only code in this package (a test) may set it. */
    boolean signedIn = false;
    private final Set<String> unlocked = new LinkedHashSet<>();
    private final Map<String, Integer> steps = new LinkedHashMap<>();

    public static PlayGames getInstance() {
        return instance;
    }

    public boolean isSignedIn() {
        return signedIn;
    }

    public synchronized void unlockAchievement(String achievementId) {
        unlocked.add(achievementId);
    }

    public synchronized void incrementAchievement(int numSteps, String achievementId) {
        Integer done = steps.get(achievementId);
        steps.put(achievementId, (done == null ? 0 : done) + numSteps);
    }

    /** The achievements unlocked so far. */
    public synchronized Set<String> getUnlocked() {
        return new LinkedHashSet<>(unlocked);
    }

    /** The steps added so far to each incremental achievement. */
    public synchronized Map<String, Integer> getSteps() {
        return new LinkedHashMap<>(steps);
    }
}
