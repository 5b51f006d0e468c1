/*
 * Refreshes and animates the secondary header bar: the user's team value, cash, coins, energy,
 * level and roster count. updateData rebuilds the header from the current user held by
 * UserManager. It applies colours, then texts, then images, then click and touch listeners, in
 * that order. animateHeader is driven separately by an OnHeaderAnimationData event and passes each
 * per-field difference to the inherited animateHeaderText. Both paths rely on the injected
 * activity context also being a MainActivity and a MiInterfaz, because the code casts it to each.
 */
package com.fennenex.commons.commonfragment.animators;

import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fennenex.busevents.header.OnHeaderAnimationData;
import com.fennenex.core.FichaEquipo;
import com.fennenex.core.R;
import com.fennenex.core.TeamValue;
import com.fennenex.core.mainactivity.MainActivity;
import com.fennenex.core.shop.Shop;
import com.fennenex.core.shop.model.ShopType;
import com.fennenex.data.user.UserManager;
import com.fennenex.di.qualifiers.ActivityContext;
import com.fennenex.interfaces.MiInterfaz;
import com.fennenex.lib.core.Views;
import com.fennenex.lib.listeners.DarkOnTouchListener;
import com.fennenex.tools.Functions;

import java.util.Locale;

import javax.inject.Inject;

public class SecondaryHeaderAnimator extends BaseHeaderAnimator implements HeaderAnimator {

    /**
     * Activity-scoped context from DI; besides being a Context it is cast to MainActivity for view
     * lookup and to MiInterfaz for fragment navigation, so any other context type fails with
     * ClassCastException.
     */
    private Context activityContext;

    @Inject
    public SecondaryHeaderAnimator(
            final @ActivityContext Context activityContext
    ) {
        this.activityContext = activityContext;
    }

    @Override
    public void animateHeader(final View decorView, final OnHeaderAnimationData animationData) {
        // The animated container is looked up on the activity rather than on decorView; when it is
        // not in the current layout the method returns without animating anything.
        final LinearLayout llContainerCabecera02 = (LinearLayout) ((MainActivity) activityContext).findViewById(R.id.activity_main_ll_cabecera_02_anim_container);
        if(llContainerCabecera02 == null) return;

        final TextView tvCabecera02Presupuesto = (TextView) llContainerCabecera02.findViewById(R.id.cabecera_02_tv_cash);
        final TextView tvCabecera02Escudos = (TextView) llContainerCabecera02.findViewById(R.id.cabecera_02_tv_coins);
        final TextView tvCabecera02TeamValue = (TextView) llContainerCabecera02.findViewById(R.id.cabecera_02_tv_team_value);
        final TextView tvCabecera02Energia = (TextView) llContainerCabecera02.findViewById(R.id.cabecera_02_tv_energy);

        //Escudos
        animateHeaderText(tvCabecera02Escudos, animationData.getCoinsDiff());
        //Presupuesto
        animateHeaderText(tvCabecera02Presupuesto, animationData.getCashDiff());
        //Energia
        animateHeaderText(tvCabecera02Energia, animationData.getEnergyDiff());


        //Team value
        animateHeaderText(tvCabecera02TeamValue, animationData.getTeamValueDiff());
    }

    @Override
    public void updateData(final View decorView)
    {
        // Unlike animateHeader, the static header is found under the passed decorView and wrapped
        // in Views so each child can be fetched by id.
        final View cabecera02 = decorView.findViewById(R.id.cabecera_cab02);
        final Views cabecera02Views = new Views(cabecera02);

        // setTexts must run before attachListeners only by convention here; the colour pass comes
        // first so the team value text gets its personalized colour before its value is set.
        setColors(cabecera02Views);
        setTexts(cabecera02Views);
        loadImages(cabecera02Views);
        attachListeners(cabecera02Views);
    }

    @Override
    protected void setColors(Views header)
    {
        // The same personalized colour is reused for the roster count in loadRoosterNumber,
        // keeping both highlights consistent.
        final int personalizedColor = Functions.getPersonalizedColor(activityContext);

        TextView tvTeamValue = (TextView) header.get(R.id.cabecera_02_tv_team_value);
        tvTeamValue.setTextColor(personalizedColor);
    }

    @Override
    protected void setTexts(Views header)
    {
        //Team value
        TextView tvTeamValue = (TextView) header.get(R.id.cabecera_02_tv_team_value);
        // Team value, cash and coins go through Functions.formatNumber, while energy and level are
        // shown as raw integers.
        tvTeamValue.setText(Functions.formatNumber(UserManager.getInstance().getUser().getTeamValue()));

        //Energia
        final String energyStr = "" + UserManager.getInstance().getUser().getEnergy();
        // Energy is shown as current over maximum, so energy 7 with a maximum of 10 displays
        // "7/10".
        final String maxEnergyStr = "" + UserManager.getInstance().getUser().getMaxEnergy();
        TextView tvEnergy = (TextView) header.get(R.id.cabecera_02_tv_energy);
        tvEnergy.setText(energyStr + "/" + maxEnergyStr);

        //Presupuesto (cash)
        TextView tvCash = (TextView) header.get(R.id.cabecera_02_tv_cash);
        tvCash.setText(Functions.formatNumber(UserManager.getInstance().getUser().getCash()));

        //Escudos (coins)
        TextView tvCoins = (TextView) header.get(R.id.cabecera_02_tv_coins);
        tvCoins.setText(Functions.formatNumber(UserManager.getInstance().getUser().getCoins()));

        //Nivel
        TextView tvLevel = (TextView) header.get(R.id.cabecera_02_tv_level);
        // The level view is optional in the layout; other views are assumed present and would
        // throw if missing.
        if (tvLevel != null)
            tvLevel.setText("LEVEL " + UserManager.getInstance().getUser().getLevel()); // TODO this string is not localized

        //Roster numero
        View llRoster = header.get(R.id.cabecera_02_ll_roster);
        // The roster text lives inside the roster container, so the container rather than the
        // Views wrapper is passed on.
        loadRoosterNumber(llRoster);
    }

    private void loadRoosterNumber(View llRoster)
    {
        final int currentNumber = UserManager.getInstance().getUser().getRoster().getFootballersCount();
        final int maxNumber = UserManager.getInstance().getUser().getRoster().getMaxNumberOfFootballersInRoster();
        // Masking with 0xFFFFFF drops the alpha byte so the colour fits an HTML font tag:
        // 0xFF3366CC becomes "#3366CC".
        final String hexColor = String.format("#%06X", (0xFFFFFF & Functions.getPersonalizedColor(llRoster.getContext())));
        // Only the current count is wrapped in the colour, so 12 of 25 footballers gives "<font
        // color='#3366CC'>12</font>/25", with "/25" left in the default colour.
        final String htmlText = String.format(Locale.getDefault(), "<font color='%s'>%d</font>/%d", hexColor, currentNumber, maxNumber);
        final TextView tvRoster = (TextView) llRoster.findViewById(R.id.cabecera_02_tv_roster);
        // Html.fromHtml turns the font tag into a colour span; SPANNABLE keeps that span editable
        // on the TextView.
        tvRoster.setText(Html.fromHtml(htmlText), TextView.BufferType.SPANNABLE);
    }

    @Override
    protected void attachListeners(Views header)
    {
        // One listener instance is shared by the four touch targets; the roster container gets a
        // click listener below but no DarkOnTouchListener.
        final DarkOnTouchListener darkOnTouchListener = new DarkOnTouchListener();

        header.get(R.id.cabecera_02_rl_team_value_container).setOnTouchListener(darkOnTouchListener);
        header.get(R.id.cabecera_02_rl_coins_container).setOnTouchListener(darkOnTouchListener);
        header.get(R.id.cabecera_02_rl_cash_container).setOnTouchListener(darkOnTouchListener);
        header.get(R.id.cabecera_02_rl_energy_container).setOnTouchListener(darkOnTouchListener);

        // Tapping team value shows the TeamValue screen, which receives the activity both as its
        // MiInterfaz host and as its Context.
        header.get(R.id.cabecera_02_rl_team_value_container).setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				(new TeamValue()).show((MiInterfaz) activityContext, activityContext);
			}
		});

        // The coins, cash and energy containers each open the Shop on the matching ShopType tab
        // through the activity's fragment switcher.
        header.get(R.id.cabecera_02_rl_coins_container).setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				((MiInterfaz) activityContext).cambiarDeFragment(Shop.newInstance(ShopType.COINS));
			}
		});

        header.get(R.id.cabecera_02_ll_roster).setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				final FichaEquipo fichaEquipo = new FichaEquipo();
                final Bundle bundle = new Bundle();
                // The team sheet is opened for the user's own team ("rival" false) on the
                // FichaEquipo.JUGADORES section, identified by the user's franchise id and user
                // id.
                bundle.putBoolean("rival", false);
                bundle.putInt("actual", FichaEquipo.JUGADORES);
                bundle.putInt("id_franquicia", UserManager.getInstance().getUser().getFranchiseId());
                bundle.putInt("id", UserManager.getInstance().getUser().getId());
                fichaEquipo.setArguments(bundle);
                ((MiInterfaz) activityContext).cambiarDeFragment(fichaEquipo);
			}
		});

        header.get(R.id.cabecera_02_rl_cash_container).setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				((MiInterfaz) activityContext).cambiarDeFragment(Shop.newInstance(ShopType.CASH));
			}
		});

        header.get(R.id.cabecera_02_rl_energy_container).setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				((MiInterfaz) activityContext).cambiarDeFragment(Shop.newInstance(ShopType.ENERGY));
			}
		});

    }

    /**
     * No images are loaded for this header; the override exists so updateData can call it
     * unconditionally.
     */
    @Override
    protected void loadImages(Views userHeader)
    {
        //here we would load the Images
    }
}
