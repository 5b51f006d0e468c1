/*
 * The bank tutorial's screen reports the bank button tapped and the deposit-all confirmed.
 */
package com.fennenex.core.tutorial.bank.presenter;

import com.fennenex.core.tutorial.base.presenter.TutorialBasePresenter;

public interface TutorialBankPresenter extends TutorialBasePresenter {
	void onBankClicked(boolean hasBeenTouched);

	void onDepositAllConfirmed();
}
