/*
 * Drives the training tutorial: after base initialization it casts the shared view and loads the
 * current step, and doActionStep chooses what to highlight from the step's tabbar and index.
 * Touched clicks either advance and close the tutorial or, for the player-to-train click, advance
 * and load the next step in place. When the view reports that no arrow move is needed, the step is
 * skipped by advancing the sequence and reloading.
 */
package com.fennenex.core.tutorial.training.presenter;

import com.fennenex.core.tutorial.TutorialNavigator;
import com.fennenex.core.tutorial.base.presenter.TutorialBasePresenterImpl;

public class TutorialTrainingPresenterImpl extends TutorialBasePresenterImpl implements TutorialTrainingPresenter {
    private TutorialTrainingView view;

    public TutorialTrainingPresenterImpl(TutorialNavigator navigator) {
        super(navigator);
    }

    public void initialize() {
        super.initialize();
        // The cast relies on super.initialize() having set the base view first; a view that does
        // not implement TutorialTrainingView throws ClassCastException here.
        view = (TutorialTrainingView) super.view;
        loadStep();
    }

    protected void doRewardAction() {
    }

    protected void doActionStep() {
        int tabbar = sequence.getCurrentStep().getTabbar();

        if (tabbar == 0) {
            placeArrow();
        } else {
            closeMissionLayerIfAvailable();

            if (view.hasToMoveArrowToTeam()) {
                moveArrowToTeam();
            } else {
                sequence.moveToNextStep();
                loadStep();
            }
        }
    }

    protected void doMessageStepActions() {
    }

    @Override
    public void onTeamClicked(boolean hasBeenTouched) {
        if (hasBeenTouched) {
            nextStepOrSequence();
            navigator.closeTutorial();
        }
    }

    public void onHomeClicked(boolean hasBeenTouched) {
    }

    public void onFinancesClicked(boolean hasBeenTouched) {
    }

    public void onTrainingClicked(boolean hasBeenTouched) {
        if (hasBeenTouched) {
            nextStepOrSequence();
            navigator.closeTutorial();
        }
    }

    public void onAddButtonClicked(boolean hasBeenTouched) {
        if (hasBeenTouched) {
            nextStepOrSequence();
            navigator.closeTutorial();
        }
    }

    public void onPlayerToTrainClicked(boolean hasBeenTouched) {
        // Unlike the other touched handlers, this one keeps the tutorial open and loads the
        // following step.
        if (hasBeenTouched) {
            nextStepOrSequence();
            loadStep();
        }
    }

    private void closeMissionLayerIfAvailable() {
        view.closeMissionLayerIfAvailable();
    }

    private void placeArrow() {
        int stepIndex = sequence.getCurrentStep().getIndex();

        // Only indexes 3, 5 and 6 do anything; for any other index on tabbar 0, no arrow is placed
        // and the sequence stays where it is.
        if (stepIndex == 3) {
            if (view.hasToMoveArrowToTraining()) {
                moveArrowToTrainingButton();
            } else {
                sequence.moveToNextStep();
                loadStep();
            }
        } else if (stepIndex == 5) {
            moveArrowToFirstEmptyHolder();
        } else if (stepIndex == 6) {
            moveArrowToPlayerToTrain();
        }
    }

    private void moveArrowToPlayerToTrain() {
        view.moveArrowToPlayerToTrain();
        view.configPlayerToTrainButton();
    }

    private void moveArrowToFirstEmptyHolder() {
        view.moveArrowToFirstEmptyHolder();
        view.configFirstEmptyHolder();
    }

    private void moveArrowToTrainingButton() {
        view.moveArrowToTraining();
        view.configTrainingButton();
    }
}
