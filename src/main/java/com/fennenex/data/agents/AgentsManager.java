package com.fennenex.data.agents;

import android.util.SparseArray;

/**
 * The agents that the app ships pictures for; the server names them by id on each player.
 */
public class AgentsManager {

    private static final int NUM_AGENTS = 3;
    private static AgentsManager instance;

    private final SparseArray<Agent> agents = new SparseArray<>();

    private AgentsManager() {
        for (int id = 1; id <= NUM_AGENTS; id++)
            agents.put(id, new Agent(id));
    }

    public static synchronized AgentsManager getInstance() {
        if (instance == null)
            instance = new AgentsManager();
        return instance;
    }

    public Agent getAgent(int agentId) {
        return agents.get(agentId);
    }
}
