package com.fennenex.core.tutorial.model;

/** A tutorial sequence and the step the user is at. */
public class Sequence {
	private final SequenceType type;
	private int minLevel;
	private Step currentStep = new Step(0, 0);

	public Sequence(SequenceType type) {
		this.type = type;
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

	public Step getCurrentStep() {
		return currentStep;
	}

	public void moveToNextStep() {
		currentStep = new Step(currentStep.getIndex() + 1, currentStep.getTabbar());
	}
}
