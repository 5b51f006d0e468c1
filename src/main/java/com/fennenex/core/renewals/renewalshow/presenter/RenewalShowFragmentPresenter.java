/*
 * Declares the renewal show presenter's setup calls, the end of scene A's entry and the Continue
 * tap.
 */
package com.fennenex.core.renewals.renewalshow.presenter;

import com.fennenex.presenter.BaseView;

public interface RenewalShowFragmentPresenter {
    void setView(BaseView view);

    void initialize();

    void onSceneAEntered();

    void onContinueButtonClick();
}
