package com.fennenex.core.tutorial.model;

/** A tutorial sequence and the step the user is at. */
public class Sequence {
	private final SequenceType type;
	private int minLevel;
	private int index;

	public Sequence(SequenceType type) {
		this.type = type;
		minLevel = type.getMinLevel();
	}

	public SequenceType getType() {
		return type;
	}

	/** The level from which the sequence starts; -1 for any. */
	public void setMinLevel(int level) {
		minLevel = level;
	}

	public int getMinLevel() {
		return minLevel;
	}

	/** The step under way; null once the last one is done. */
	public Step getCurrentStep() {
		return index < type.getStepCount() ? type.getStep(index) : null;
	}

	public void moveToNextStep() {
		index++;
	}
}
