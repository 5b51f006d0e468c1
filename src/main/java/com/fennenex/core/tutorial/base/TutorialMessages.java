package com.fennenex.core.tutorial.base;

import android.os.Bundle;

import com.fennenex.core.tutorial.TutorialManager;
import com.fennenex.core.tutorial.base.presenter.TutorialBasePresenterImpl;
import com.fennenex.core.tutorial.model.SequenceType;

/**
 * The tutorial of a sequence made of the employee's messages only (the shops, the league, the
 * sprints, improving and hiring): each tap shows the next message, and the last one ends it.
 */
public class TutorialMessages extends TutorialBase {

	public static TutorialMessages newInstance(SequenceType type, boolean hasToUnlock) {
		TutorialMessages tutorialMessages = new TutorialMessages();
		Bundle args = new Bundle();
		args.putString("sequence", type.name());
		args.putBoolean("hasToUnlock", hasToUnlock);
		tutorialMessages.setArguments(args);

		return tutorialMessages;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		if (getArguments().getBoolean("hasToUnlock")) {
			TutorialManager.getInstance().moveToSequence(SequenceType.valueOf(getArguments().getString("sequence")));
			TutorialManager.getInstance().getCurrentSequence().setMinLevel(-1);
		}

		TutorialBasePresenterImpl presenter = new TutorialBasePresenterImpl(this) {
			@Override
			public void initialize() {
				super.initialize();
				loadStep();
			}
		};
		presenter.setView(this);
		setTutorialBasePresenter(presenter);
		presenter.initialize();
	}
}
