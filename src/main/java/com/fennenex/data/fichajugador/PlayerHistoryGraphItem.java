package com.fennenex.data.fichajugador;

import org.json.JSONObject;

/**
 * One bar of the player's match-history graph: its height in pixels, its colour and the match it
 * stands for (null for the closing item).
 */
public class PlayerHistoryGraphItem {
	private float height;
	private int fillColor;
	private String description;
	private JSONObject matchJson;
	private boolean lastItem;

	public PlayerHistoryGraphItem(float height, int fillColor, int points, String partido, String result, JSONObject matchJson) {
		this.height = height;
		this.fillColor = fillColor;
		this.description = partido + " " + result + ": " + points;
		this.matchJson = matchJson;
	}

	public float getHeight() {
		return height;
	}

	public int getFillColor() {
		return fillColor;
	}

	public void setFillColor(int fillColor) {
		this.fillColor = fillColor;
	}

	public String getDescription() {
		return description;
	}

	public JSONObject getMatchJsonInfo() {
		return matchJson;
	}

	public boolean isLastItem() {
		return lastItem;
	}

	public void setLastItem(boolean lastItem) {
		this.lastItem = lastItem;
	}
}
