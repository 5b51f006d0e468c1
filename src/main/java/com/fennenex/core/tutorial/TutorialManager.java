package com.fennenex.core.tutorial;

import com.fennenex.commons.commonfragment.CommonFragment;
import com.fennenex.core.tutorial.model.Sequence;
import com.fennenex.core.tutorial.model.SequenceType;

import org.json.JSONArray;

import java.util.ArrayList;
import java.util.List;

/** The tutorial sequences the user has still to do, and the one under way. */
public class TutorialManager {
	private static TutorialManager instance;

	private final List<SequenceType> undone = new ArrayList<>();
	private Sequence currentSequence;
	private boolean layerOnScreen;

	public static synchronized TutorialManager getInstance() {
		if (instance == null)
			instance = new TutorialManager();
		return instance;
	}

	/** Takes the names of the undone sequences (login answer's Users.tutorial). */
	public void init(JSONArray steps) {
		undone.clear();
		for (int i = 0; i < steps.length(); i++) {
			try {
				undone.add(SequenceType.valueOf(steps.optString(i)));
			} catch (IllegalArgumentException e) {
				// a sequence this version does not have
			}
		}
	}

	public boolean hasLayerOnScreen() {
		return layerOnScreen;
	}

	public void setLayerOnScreen(boolean onScreen) {
		layerOnScreen = onScreen;
	}

	public boolean hasUndoneSequence() {
		return !undone.isEmpty();
	}

	public boolean hasUndoneSequence(SequenceType type) {
		return undone.contains(type);
	}

	public CommonFragment getTutorialFragment() {
		return undone.isEmpty() ? null : getTutorialFragment(undone.get(0));
	}

	/** The fragment that runs the sequence; null while this version has none for it. */
	public CommonFragment getTutorialFragment(SequenceType type) {
		return null;
	}

	public void moveToSequence(SequenceType type) {
		currentSequence = new Sequence(type);
	}

	public Sequence getCurrentSequence() {
		return currentSequence;
	}
}
