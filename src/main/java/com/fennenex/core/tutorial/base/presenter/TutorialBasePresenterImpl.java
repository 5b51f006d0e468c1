package com.fennenex.core.tutorial.base.presenter;

import com.fennenex.core.tutorial.TutorialManager;
import com.fennenex.core.tutorial.TutorialNavigator;
import com.fennenex.core.tutorial.model.Sequence;
import com.fennenex.core.tutorial.model.Step;
import com.fennenex.data.Lang;

/**
 * Runs the steps of the sequence under way: a message waits for a tap, an action step is left to
 * the tutorial's own presenter (doActionStep), and a tab step points at the tab bar.
 */
public abstract class TutorialBasePresenterImpl implements TutorialBasePresenter {
	public static final int TABBAR_HOME = 1;
	public static final int TABBAR_TEAM = 2;
	public static final int TABBAR_FINANCES = 3;

	protected TutorialBaseView view;
	protected Sequence sequence;
	protected TutorialNavigator navigator;

	protected TutorialBasePresenterImpl(TutorialNavigator navigator) {
		this.navigator = navigator;
	}

	@Override
	public void setView(TutorialBaseView view) {
		this.view = view;
	}

	@Override
	public void initialize() {
		sequence = TutorialManager.getInstance().getCurrentSequence();
	}

	/** Shows the current step; once the sequence is done, the tutorial closes. */
	protected void loadStep() {
		Step step = sequence == null ? null : sequence.getCurrentStep();
		if (step == null) {
			navigator.closeTutorial();
		} else if (step.getType() == Step.Type.ACTION) {
			view.showArrow();
			doActionStep();
		} else {
			view.showMessage(Lang.get("tutorial", sequence.getType().name().toLowerCase() + "_" + step.getIndex()));
			if (step.getType() == Step.Type.REWARD)
				doRewardAction();
			else
				doMessageStepActions();
		}
	}

	/** Moves to the next step and records it; after the last one the sequence is done. */
	protected void nextStepOrSequence() {
		sequence.moveToNextStep();
		if (sequence.getCurrentStep() == null)
			TutorialManager.getInstance().finishSequence(sequence);
		else
			TutorialManager.getInstance().saveStep(sequence);
	}

	protected void doActionStep() {
	}

	protected void doMessageStepActions() {
	}

	protected void doRewardAction() {
	}

	@Override
	public void onTutorialException() {
		TutorialManager.getInstance().finishSequence(sequence);
		navigator.closeTutorial();
	}

	@Override
	public void onMessageClicked() {
		nextStepOrSequence();
		loadStep();
	}

	protected void moveArrowToHome() {
		moveArrowToTabbar(TABBAR_HOME);
	}

	protected void moveArrowToTeam() {
		moveArrowToTabbar(TABBAR_TEAM);
	}

	protected void moveArrowToFinances() {
		moveArrowToTabbar(TABBAR_FINANCES);
	}

	private void moveArrowToTabbar(int tabbar) {
		view.moveArrowToTabbar(tabbar);
		view.configTabbarButton(tabbar);
	}

	@Override
	public void onTabbarClicked(int tabbar, boolean hasBeenTouched) {
		if (tabbar == TABBAR_HOME)
			onHomeClicked(hasBeenTouched);
		else if (tabbar == TABBAR_TEAM)
			onTeamClicked(hasBeenTouched);
		else
			onFinancesClicked(hasBeenTouched);
	}

	@Override
	public void onHomeClicked(boolean hasBeenTouched) {
		onTabOpened(hasBeenTouched);
	}

	@Override
	public void onTeamClicked(boolean hasBeenTouched) {
		onTabOpened(hasBeenTouched);
	}

	@Override
	public void onFinancesClicked(boolean hasBeenTouched) {
		onTabOpened(hasBeenTouched);
	}

	/** The tab opens its screen, which opens the tutorial again at the next step. */
	private void onTabOpened(boolean hasBeenTouched) {
		if (hasBeenTouched) {
			nextStepOrSequence();
			navigator.closeTutorial();
		}
	}
}
