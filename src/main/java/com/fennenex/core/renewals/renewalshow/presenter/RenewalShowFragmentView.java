/*
 * Declares what the renewal show presenter sets on its screen. This covers the colours, images and
 * texts of the shared background and of scene A (team, player, agent, days, signature), and the
 * start of the signature animation. It also covers scene B's matching content and Continue text,
 * and closing the screen. Agent and days images are chosen by agent id; the other images come as
 * URLs.
 */
package com.fennenex.core.renewals.renewalshow.presenter;

import com.fennenex.data.footballer.Footballer;
import com.fennenex.presenter.BaseView;

public interface RenewalShowFragmentView extends BaseView {
    void loadBackgroundColor(int color);

    void loadShieldImage(String imageUrl);

    void loadTeamNameBackgroundColor(int color);

    void setTeamNameText(String text);

    void loadContractGradientColor(int color);

    void loadPlayerBackgroundImage(String imageUrl);

    void loadPlayer(Footballer player);

    void loadPlayerShieldImage(String imageUrl);

    void loadPlayerPositionColors(int color);

    void setPlayerPosition(String position);

    void setPlayerName(String name);

    void setRenewalTitle(String renewalTitle);

    void loadAgentImage(int agentId);

    void loadAgentDaysImage(int agentId);

    void setSignatureText(String buttonText);

    void startSignatureAnimation();

    void setSceneBDisplayTitleText(String text);

    void setSceneBPlayerName(String name);

    void loadSceneBAgentImage(int agentId);

    void loadSceneBPlayer(Footballer player);

    void setSceneBDescriptionText(String text);

    void setSceneBContinueButtonText(String text);

    void closeFragment();
}
