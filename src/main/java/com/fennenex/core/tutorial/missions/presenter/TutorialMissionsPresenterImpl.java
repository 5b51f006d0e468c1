package com.fennenex.core.tutorial.missions.presenter;

import com.fennenex.core.tutorial.TutorialNavigator;
import com.fennenex.core.tutorial.base.presenter.TutorialBasePresenterImpl;

/** The missions tutorial: to the Home tab, then to Home's missions button, which opens them. */
public class TutorialMissionsPresenterImpl extends TutorialBasePresenterImpl implements TutorialMissionsPresenter {
	private TutorialMissionsView view;

	public TutorialMissionsPresenterImpl(TutorialNavigator navigator) {
		super(navigator);
	}

	@Override
	public void initialize() {
		super.initialize();
		view = (TutorialMissionsView) super.view;
		loadStep();
	}

	/** A target already reached (Home on screen, the missions open) is skipped. */
	@Override
	protected void doActionStep() {
		if (sequence.getCurrentStep().getTabbar() != 0) {
			if (view.hasToMoveArrowToHome()) {
				moveArrowToHome();
				return;
			}
		} else if (view.hasToMoveArrowToMissionIcon()) {
			view.moveArrowToMissionIcon();
			view.configMissionButton();
			return;
		}
		nextStepOrSequence();
		loadStep();
	}

	/** The missions open under the tutorial, which goes on with its closing message. */
	@Override
	public void onMissionIconClicked(boolean hasBeenTouched) {
		if (hasBeenTouched) {
			nextStepOrSequence();
			loadStep();
		}
	}
}
