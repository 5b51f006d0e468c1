/*
 * Fills the renewal screen for one footballer through the RenewalShowFragmentView it is given.
 * initialize() loads colors and images first and texts second, drawing on the current user's team
 * data, the Config CDN settings and Lang strings. It also turns the view's two events, scene A
 * entered and continue clicked, into starting the signature animation and closing the screen.
 */
package com.fennenex.core.renewals.renewalshow.presenter;

import com.fennenex.data.Config;
import com.fennenex.data.Lang;
import com.fennenex.data.footballer.Footballer;
import com.fennenex.data.user.UserManager;
import com.fennenex.presenter.BasePresenterImpl;
import com.fennenex.presenter.BaseView;
import com.fennenex.tools.Functions;

public class RenewalShowFragmentPresenterImpl extends BasePresenterImpl implements RenewalShowFragmentPresenter {

    private RenewalShowFragmentView view;

    private Footballer player;

    public RenewalShowFragmentPresenterImpl(Footballer player) {
        this.player = player;
    }

    @Override
    public void setView(BaseView view) {
        super.setView(view);
        // The specific view type is kept so the renewal setters can be called; setView must run
        // before initialize().
        this.view = (RenewalShowFragmentView) view;
    }

    @Override
    public void initialize() {
        loadResources();
        loadTexts();
    }

    private void loadTexts() {
        view.setTeamNameText(UserManager.getInstance().getUser().getTeamName());
        // Only the first character of the localized position name is shown.
        view.setPlayerPosition(Functions.obtainPositionName(player.getPositionType()).substring(0, 1));
        view.setPlayerName(player.getName());
        view.setRenewalTitle(Lang.get("contracts", "renewal_offer"));
        view.setSignatureText(Lang.get("contracts", "sign"));

        // The "$$$" placeholder in the localized title is replaced by the user's team name.
        view.setSceneBDisplayTitleText(Lang.get("contracts", "equipo_renovado").replace("$$$", UserManager.getInstance().getUser().getTeamName()));
        view.setSceneBPlayerName(player.getName());
        // Functions.replaceText receives the upper-cased player name and the days left converted
        // to a string.
        view.setSceneBDescriptionText(Functions.replaceText(Lang.get("contracts", "renewed_player_success"), player.getName().toUpperCase(), player.getDaysLeft() + ""));
        view.setSceneBContinueButtonText(Lang.get("comun", "continuar"));
    }

    private void loadResources() {
        // One personalized color, derived from the view's context, is used for the background, the
        // team name strip and the contract gradient.
        view.loadBackgroundColor(Functions.getPersonalizedColor(view.getCustomContext()));
        String shieldImageUrl = Config.cdn.getUrl(Functions.getTeamImgName(UserManager.getInstance().getUser().getFranchiseIdForImage()));
        view.loadShieldImage(shieldImageUrl);
        view.loadTeamNameBackgroundColor(Functions.getPersonalizedColor(view.getCustomContext()));
        view.loadContractGradientColor(Functions.getPersonalizedColor(view.getCustomContext()));

        String URL_IMG_FIELD = "%s%s.match_background_%s.jpg";
        String URL_BASE = Config.cdn.getCdnBaseUrl();
        String PREFIX_IMG = Config.img_prefix;
        int ID_FRANCHISE = Config.id_franquicia;
        // Builds base + prefix + ".match_background_" + franchise id + ".jpg"; for example, base
        // "B/", prefix "p" and id 3 give "B/p.match_background_3.jpg".
        String backImageUrl = String.format(URL_IMG_FIELD, URL_BASE, PREFIX_IMG, ID_FRANCHISE);
        view.loadPlayerBackgroundImage(backImageUrl);
        view.loadPlayer(player);
        view.loadPlayerShieldImage(shieldImageUrl);

        view.loadAgentImage(player.getAgentId());
        view.loadAgentDaysImage(player.getAgentId());

        view.loadSceneBAgentImage(player.getAgentId());
        view.loadSceneBPlayer(player);
    }

    @Override
    public void onSceneAEntered() {
        view.startSignatureAnimation();
    }

    @Override
    public void onContinueButtonClick() {
        view.closeFragment();
    }
}
