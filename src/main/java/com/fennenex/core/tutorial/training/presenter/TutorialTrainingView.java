/*
 * Lists the screen operations that the training tutorial presenter calls: queries that say whether
 * an arrow must move, and paired move and configure calls for each control.
 */
package com.fennenex.core.tutorial.training.presenter;

import com.fennenex.core.tutorial.base.presenter.TutorialBaseView;

public interface TutorialTrainingView extends TutorialBaseView {
    boolean hasToMoveArrowToTraining();

    void moveArrowToTraining();

    void configTrainingButton();

    void moveArrowToFirstEmptyHolder();

    void configFirstEmptyHolder();

    void moveArrowToPlayerToTrain();

    void configPlayerToTrainButton();

    boolean hasToMoveArrowToTeam();

    void closeMissionLayerIfAvailable();
}
