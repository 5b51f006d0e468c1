package com.fennenex.core.tutorial.bank.presenter;

import com.fennenex.core.tutorial.TutorialNavigator;
import com.fennenex.core.tutorial.base.presenter.TutorialBasePresenterImpl;

/**
 * The bank tutorial: to the Finances tab, to its bank button, then to Bank's deposit-all button;
 * the deposit confirmed, the closing message.
 */
public class TutorialBankPresenterImpl extends TutorialBasePresenterImpl implements TutorialBankPresenter {
	private TutorialBankView view;

	public TutorialBankPresenterImpl(TutorialNavigator navigator) {
		super(navigator);
	}

	@Override
	public void initialize() {
		super.initialize();
		view = (TutorialBankView) super.view;
		loadStep();
	}

	/** A target already reached (Finances or Bank on screen) is skipped. */
	@Override
	protected void doActionStep() {
		int index = sequence.getCurrentStep().getIndex();

		if (sequence.getCurrentStep().getTabbar() != 0) {
			if (view.hasToMoveArrowToFinances()) {
				moveArrowToFinances();
				return;
			}
		} else if (index == 2) {
			if (view.hasToMoveArrowToBank()) {
				view.moveArrowToBankButton();
				view.configBankButton();
				return;
			}
		} else {
			view.moveArrowToDepositAllButton();
			view.configDepositAllButton();
			return;
		}
		nextStepOrSequence();
		loadStep();
	}

	@Override
	public void onBankClicked(boolean hasBeenTouched) {
		if (hasBeenTouched) {
			nextStepOrSequence();
			navigator.closeTutorial();
		}
	}

	@Override
	public void onDepositAllConfirmed() {
		nextStepOrSequence();
		loadStep();
	}
}
