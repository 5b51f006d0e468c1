package com.fennenex.core.tutorial.model;

/** One step of a tutorial sequence. */
public class Step {
	private final int index;
	private final int tabbar;

	public Step(int index, int tabbar) {
		this.index = index;
		this.tabbar = tabbar;
	}

	public int getIndex() {
		return index;
	}

	/** The tab bar button the step points at. */
	public int getTabbar() {
		return tabbar;
	}
}
