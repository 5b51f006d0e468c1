/*
 * Declares the click callbacks of the training tutorial presenter; each receives a flag, and the
 * implementation acts only when it is true.
 */
package com.fennenex.core.tutorial.training.presenter;

import com.fennenex.core.tutorial.base.presenter.TutorialBasePresenter;

public interface TutorialTrainingPresenter extends TutorialBasePresenter {
    void onAddButtonClicked(boolean hasBeenTouched);

    void onPlayerToTrainClicked(boolean hasBeenTouched);

    void onTrainingClicked(boolean hasBeenTouched);
}
