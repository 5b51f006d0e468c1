package com.fennenex.core.tutorial;

import com.fennenex.commons.commonfragment.CommonFragment;
import com.fennenex.connect.ConnectToServerAsyncTaskMaster;
import com.fennenex.connect.Connect_Holder;
import com.fennenex.core.tutorial.bank.TutorialBank;
import com.fennenex.core.tutorial.base.TutorialMessages;
import com.fennenex.core.tutorial.missions.TutorialMissions;
import com.fennenex.core.tutorial.model.Sequence;
import com.fennenex.core.tutorial.model.SequenceType;
import com.fennenex.core.tutorial.training.TutorialTraining;
import com.fennenex.data.user.Usuario;

import org.json.JSONArray;

import java.util.ArrayList;
import java.util.List;

/**
 * The tutorial sequences the user has still to do, and the one under way. A sequence is due when
 * the user's level has reached its minimum level (an unlocked one, minimum -1, is always due); the
 * screens open the due one, or their own one when it is undone and not yet due (which unlocks it).
 * Each step done is recorded on the server (Tutorial/setStep; step -1 when the sequence is done).
 */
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
		currentSequence = null;
		layerOnScreen = false;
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

	/** Whether a sequence is due: the one under way, else an undone one whose level has come. */
	public boolean hasUndoneSequence() {
		return getDueSequence() != null;
	}

	public boolean hasUndoneSequence(SequenceType type) {
		return undone.contains(type);
	}

	private SequenceType getDueSequence() {
		int level = Usuario.getInstance().getLevel();
		if (currentSequence != null && undone.contains(currentSequence.getType()) && level >= currentSequence.getMinLevel())
			return currentSequence.getType();
		for (SequenceType type : undone)
			if (level >= type.getMinLevel())
				return type;
		return null;
	}

	/** The tutorial of the due sequence, which goes on where it was; null when none is due. */
	public CommonFragment getTutorialFragment() {
		SequenceType due = getDueSequence();
		if (due == null)
			return null;
		moveToSequence(due);
		return newTutorialFragment(due, false);
	}

	/** The tutorial of this sequence, unlocked (it starts whatever the user's level). */
	public CommonFragment getTutorialFragment(SequenceType type) {
		return newTutorialFragment(type, true);
	}

	private CommonFragment newTutorialFragment(SequenceType type, boolean hasToUnlock) {
		switch (type) {
		case TRAINING:
			return TutorialTraining.newInstance(hasToUnlock);
		case MISSIONS:
			return TutorialMissions.newInstance(hasToUnlock);
		case BANK:
			return TutorialBank.newInstance(hasToUnlock);
		default:
			return TutorialMessages.newInstance(type, hasToUnlock);
		}
	}

	/** Makes the sequence the one under way; it goes on where it was if it is already. */
	public void moveToSequence(SequenceType type) {
		if (currentSequence == null || currentSequence.getType() != type)
			currentSequence = new Sequence(type);
	}

	public Sequence getCurrentSequence() {
		return currentSequence;
	}

	/** Records the step the sequence is at. */
	public void saveStep(Sequence sequence) {
		setStep(sequence.getType(), sequence.getCurrentStep().getIndex());
	}

	/** The sequence is done (or skipped): it is no longer undone, and the next due one follows. */
	public void finishSequence(Sequence sequence) {
		undone.remove(sequence.getType());
		if (currentSequence == sequence)
			currentSequence = null;
		setStep(sequence.getType(), -1);
	}

	private void setStep(SequenceType type, int step) {
		new ConnectToServerAsyncTaskMaster(false).execute(new Connect_Holder("Tutorial/setStep",
				"sequence=" + type.name() + "&step=" + step, 2, new Runnable() {
					@Override
					public void run() {
						// not told to the user: the tutorial goes on
					}
				}, null));
	}
}
