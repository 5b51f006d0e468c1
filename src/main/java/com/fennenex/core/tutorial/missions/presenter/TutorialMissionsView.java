/*
 * What the missions presenter asks of its screen: whether Home or the missions button still needs
 * the arrow, and pointing there.
 */
package com.fennenex.core.tutorial.missions.presenter;

import com.fennenex.core.tutorial.base.presenter.TutorialBaseView;

public interface TutorialMissionsView extends TutorialBaseView {
	boolean hasToMoveArrowToHome();

	boolean hasToMoveArrowToMissionIcon();

	void moveArrowToMissionIcon();

	void configMissionButton();
}
