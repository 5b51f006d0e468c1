/*
 * Drives the renewals screen. After setView, initialize sets the background, team shield, texts
 * and the user's banked days, and then loads players filtered by four position toggles. Each
 * toggle flips its flag, updates its button and fetches again with all current flags. A renew
 * click shows loading and runs the add-days interactor. On success the presenter shows a message,
 * launches the celebration and fetches again, so the list and banked days update and loading is
 * hidden.
 */
package com.fennenex.core.renewals.userrenewals.presenter;

import com.fennenex.core.renewals.userrenewals.interactor.AddContractDays;
import com.fennenex.core.renewals.userrenewals.interactor.AddContractDaysImpl;
import com.fennenex.core.renewals.userrenewals.interactor.GetRenewablePlayers;
import com.fennenex.core.renewals.userrenewals.interactor.GetRenewablePlayersImpl;
import com.fennenex.data.Config;
import com.fennenex.data.Lang;
import com.fennenex.data.footballer.Footballer;
import com.fennenex.data.user.UserManager;
import com.fennenex.presenter.BasePresenterImpl;
import com.fennenex.presenter.BaseView;
import com.fennenex.tools.Functions;

import java.util.List;
import java.util.Locale;

public class UserRenewalsFragmentPresenterImpl extends BasePresenterImpl implements
        UserRenewalsFragmentPresenter, GetRenewablePlayers.Callback, AddContractDays.Callback {

    private UserRenewalsFragmentView view;
    /**
     * All start true, so the first fetch includes every position.
     */
    private boolean isFilterDefenseEnabled, isFilterForwardEnabled, isFilterGoalKeeperEnabled,
            isFilterMidfielderEnabled;
    private GetRenewablePlayers getRenewablePlayers;
    private AddContractDays addContractDays;

    public UserRenewalsFragmentPresenterImpl() {
        this.isFilterDefenseEnabled = true;
        this.isFilterForwardEnabled = true;
        this.isFilterGoalKeeperEnabled = true;
        this.isFilterMidfielderEnabled = true;

        this.getRenewablePlayers = new GetRenewablePlayersImpl();
        this.addContractDays = new AddContractDaysImpl();
    }

    @Override
    public void setView(BaseView view) {
        super.setView(view);
        // Keeps a typed reference; a view that is not a UserRenewalsFragmentView makes this cast
        // throw, and every other method depends on this field.
        this.view = (UserRenewalsFragmentView) view;
    }

    @Override
    public void initialize() {
        loadResources();
        loadTexts();

        // Shows the banked days at once, before the player list arrives.
        final String daysLeftFormat = String.format(Locale.getDefault(), "%,d",
                UserManager.getInstance().getUser().getRenewalsDaysLeft());
        this.view.setAccDaysValue(daysLeftFormat);

        fetchPlayers();
    }

    private void fetchPlayers() {
        // Paired with hideLoading in onGetRenewablePlayersSuccess.
        this.view.showLoading();
        // Sends the current flags, so a toggle takes effect on the next fetch.
        this.getRenewablePlayers.execute(isFilterDefenseEnabled, isFilterForwardEnabled,
                isFilterGoalKeeperEnabled, isFilterMidfielderEnabled, this);
    }

    private void loadTexts() {
        this.view.setTitleText(Lang.get("contracts", "contracts_info"));
        this.view.setAccDaysText(Lang.get("contracts", "earned_days"));
        this.view.setNoPlayerToRenewalText(Lang.get("contracts", "no_tienes_jugadores"));
    }

    private void loadResources() {
        view.loadBackgroundColor(Functions.getPersonalizedColor(view.getCustomContext()));

        final StringBuilder shieldUrl = new StringBuilder();
        shieldUrl.append(Config.cdn.getCdnBaseUrl());
        shieldUrl.append(Config.img_prefix);
        shieldUrl.append(".select_team_logo_");
        // Pads ids below 10 with a zero, so id 7 gives "_07.png" and id 12 gives "_12.png".
        shieldUrl.append(Config.id_franquicia < 10 ? "0" : "");
        shieldUrl.append(Config.id_franquicia);
        shieldUrl.append(".png");

        this.view.loadShieldImage(shieldUrl.toString());
    }

    @Override
    public void onCloseButtonClick() {
        this.view.closeFragment();
    }

    @Override
    public void onSwipeRefresh() {
        fetchPlayers();
    }

    @Override
    public void onFilterDefenseButtonClick() {
        // Each filter handler follows the same pattern: flip the flag, show its state, then fetch
        // again.
        isFilterDefenseEnabled = !isFilterDefenseEnabled;
        if (isFilterDefenseEnabled)
            view.setFilterDefenseEnabled();
        else
            view.setFilterDefenseDisabled();
        fetchPlayers();
    }

    @Override
    public void onFilterCenterButtonClick() {
        isFilterMidfielderEnabled = !isFilterMidfielderEnabled;
        if (isFilterMidfielderEnabled)
            view.setFilterCenterEnabled();
        else
            view.setFilterCenterDisabled();
        fetchPlayers();
    }

    @Override
    public void onFilterForwardButtonClick() {
        isFilterForwardEnabled = !isFilterForwardEnabled;
        if (isFilterForwardEnabled)
            view.setFilterForwardEnabled();
        else
            view.setFilterForwardDisabled();
        fetchPlayers();
    }

    @Override
    public void onFilterGuardButtonClick() {
        isFilterGoalKeeperEnabled = !isFilterGoalKeeperEnabled;
        if (isFilterGoalKeeperEnabled)
            view.setFilterGuardEnabled();
        else
            view.setFilterGuardDisabled();
        fetchPlayers();
    }

    @Override
    public void onGetRenewablePlayersSuccess(List<Footballer> players) {
        view.hideLoading();

        // Read again on every fetch, so the figure also updates after a renewal.
        final String daysLeftFormat = String.format(Locale.getDefault(), "%,d",
                UserManager.getInstance().getUser().getRenewalsDaysLeft());
        this.view.setAccDaysValue(daysLeftFormat);

        this.view.refreshPlayers(players);
        // Switches the empty-list message on or off for each result.
        if (players.isEmpty())
            view.showNoPlayerToRenewal();
        else
            view.hideNoPlayerToRenewal();
    }

    @Override
    public void onRenegotiateButtonClick(int days, final Footballer player) {
        view.showLoading();
        // Passes this presenter as the callback, so success comes back to
        // onAddContractDaysSuccess.
        addContractDays.execute(days, player, this);
    }

    @Override
    public void onAddContractDaysSuccess(final Footballer player, final int days) {
        final String playerName = player.getName().toUpperCase();
        final String format = Lang.get("contracts", "renewed_player_success");
        // Adds the renewed days to the player's old count, so 30 left plus 20 shows 50 in the
        // message.
        final int newDaysLeft = player.getDaysLeft() + days;
        final String daysLeft = String.format(Locale.getDefault(), "%,d", newDaysLeft);
        final String message = Functions.replaceText(format, playerName, daysLeft);
        view.showSuccessRenewedMessage(message);
        // The celebration shows the player as the answer's user holds him, with the new days.
        view.launchRenewalShow(UserManager.getInstance().getUser().getRoster().getFootballerById(player.getId()));
        // Fetching again reloads the list, which also hides the loading shown in
        // onRenegotiateButtonClick.
        fetchPlayers();
    }

}
