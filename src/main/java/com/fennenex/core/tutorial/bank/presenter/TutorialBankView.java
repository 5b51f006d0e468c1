/*
 * What the bank presenter asks of its screen: whether Finances or Bank still needs the arrow, and
 * pointing at their buttons.
 */
package com.fennenex.core.tutorial.bank.presenter;

import com.fennenex.core.tutorial.base.presenter.TutorialBaseView;

public interface TutorialBankView extends TutorialBaseView {
	boolean hasToMoveArrowToFinances();

	boolean hasToMoveArrowToBank();

	void moveArrowToBankButton();

	void configBankButton();

	void moveArrowToDepositAllButton();

	void configDepositAllButton();
}
