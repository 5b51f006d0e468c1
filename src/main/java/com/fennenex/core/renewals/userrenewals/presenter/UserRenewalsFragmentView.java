/*
 * Declares what the user renewals presenter sets on its screen: background, shield, title, and the
 * accumulated-days label and value. It also covers loading state, an enabled/disabled pair for
 * each position filter, the player list and the empty-list text. Finally it covers a success
 * message, opening the renewal show for a player, and closing.
 */
package com.fennenex.core.renewals.userrenewals.presenter;

import com.fennenex.data.footballer.Footballer;
import com.fennenex.presenter.BaseView;

import java.util.List;

public interface UserRenewalsFragmentView extends BaseView {
    void loadBackgroundColor(int color);

    void loadShieldImage(String imageUrl);

    void setTitleText(String title);

    void setAccDaysText(String text);

    void setAccDaysValue(String text);

    void closeFragment();

    void showLoading();

    void hideLoading();

    void setFilterDefenseEnabled();

    void setFilterDefenseDisabled();

    void setFilterCenterEnabled();

    void setFilterCenterDisabled();

    void setFilterForwardEnabled();

    void setFilterForwardDisabled();

    void setFilterGuardEnabled();

    void setFilterGuardDisabled();

    void refreshPlayers(List<Footballer> footballers);

    void showSuccessRenewedMessage(String message);

    void launchRenewalShow(Footballer player);

    void showNoPlayerToRenewal();

    void hideNoPlayerToRenewal();

    void setNoPlayerToRenewalText(String text);
}
