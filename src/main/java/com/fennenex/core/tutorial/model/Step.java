package com.fennenex.core.tutorial.model;

/** One step of a tutorial sequence. */
public class Step {
	/** A message of the employee, the closing message, or an action the arrow points at. */
	public enum Type { MESSAGE, REWARD, ACTION }

	private final int index;
	private final int tabbar;
	private final Type type;

	public Step(int index, int tabbar, Type type) {
		this.index = index;
		this.tabbar = tabbar;
		this.type = type;
	}

	public int getIndex() {
		return index;
	}

	/** The tab bar button the step points at; 0 for none. */
	public int getTabbar() {
		return tabbar;
	}

	public Type getType() {
		return type;
	}
}
