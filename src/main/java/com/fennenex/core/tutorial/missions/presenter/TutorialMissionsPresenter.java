/*
 * The missions tutorial's screen reports a tap on Home's missions button.
 */
package com.fennenex.core.tutorial.missions.presenter;

import com.fennenex.core.tutorial.base.presenter.TutorialBasePresenter;

public interface TutorialMissionsPresenter extends TutorialBasePresenter {
	void onMissionIconClicked(boolean hasBeenTouched);
}
