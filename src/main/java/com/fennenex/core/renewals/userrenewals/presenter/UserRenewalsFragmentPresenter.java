/*
 * Declares the user renewals presenter: setup, closing, pull-to-refresh, a tap on each of the four
 * position filters, and renegotiating a player's contract with a number of days.
 */
package com.fennenex.core.renewals.userrenewals.presenter;

import com.fennenex.data.footballer.Footballer;
import com.fennenex.presenter.BaseView;

public interface UserRenewalsFragmentPresenter {
    void setView(BaseView view);

    void initialize();

    void onCloseButtonClick();

    void onSwipeRefresh();

    void onFilterDefenseButtonClick();

    void onFilterCenterButtonClick();

    void onFilterForwardButtonClick();

    void onFilterGuardButtonClick();

    void onRenegotiateButtonClick(int days, Footballer player);
}
