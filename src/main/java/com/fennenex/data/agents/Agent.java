package com.fennenex.data.agents;

/**
 * A players' agent; his pictures are drawables named after his id.
 */
public class Agent {

    private final int id;

    Agent(int id) {
        this.id = id;
    }

    /**
     * Name of the agent's picture of the given size, e.g. agent_1_2.
     */
    public String getImageResName(int size) {
        return "agent_" + id + "_" + size;
    }

    public String getDaysImagesResName() {
        return "agent_" + id + "_days";
    }
}
