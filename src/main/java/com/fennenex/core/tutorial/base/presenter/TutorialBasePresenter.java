package com.fennenex.core.tutorial.base.presenter;

/** The presenter of a tutorial overlay. */
public interface TutorialBasePresenter {
	void setView(TutorialBaseView view);

	/** Takes the sequence under way; the tutorials then load its step. */
	void initialize();

	/** The view found nothing to point at: the sequence is skipped and the tutorial closes. */
	void onTutorialException();

	void onMessageClicked();

	void onTabbarClicked(int tabbar, boolean hasBeenTouched);

	void onHomeClicked(boolean hasBeenTouched);

	void onTeamClicked(boolean hasBeenTouched);

	void onFinancesClicked(boolean hasBeenTouched);
}
