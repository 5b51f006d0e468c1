/*
 * Binds one renewal row: the player's value, name, position initial, remaining contract days with
 * a colour and icon, and the user's planet image. A separate button rebuilds the spinner's options
 * and opens it. Each pick is stored in the shared table under the player's id, and the renew
 * button sends that stored number to the callback. The button is enabled only while the stored
 * number is above 0.
 */
package com.fennenex.core.renewals.userrenewals.adapter;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fennenex.core.R;
import com.fennenex.data.Config;
import com.fennenex.data.Lang;
import com.fennenex.data.footballer.Footballer;
import com.fennenex.data.footballer.PositionType;
import com.fennenex.data.planets.planetimage.PlanetImage;
import com.fennenex.data.planets.planetimage.PlanetImageCacheSingleton;
import com.fennenex.data.planets.planetimage.decorators.BigDecorator;
import com.fennenex.data.user.UserManager;
import com.fennenex.lib.views.TextViewPulsado;
import com.fennenex.tools.Functions;
import com.fennenex.view.PlayerView;

import java.util.Locale;

public class UserRenewalsAdapterViewHolder extends RecyclerView.ViewHolder {

    private PlayerView playerView;
    private TextView tvPlayerName, tvPosition, tvDaysLeft, tvDaysLeftLabel, tvPlayerValue,
            tvSpinnerDays, tvChosenDays;
    private ImageView ivDaysLeftIcon, ivPlanet, ivLevel;
    private Spinner vSpinner;
    private TextViewPulsado tvpRenew;
    private View vBtSpinner;
    private ArrayAdapter<Integer> spinnerAdapter;

    UserRenewalsAdapterViewHolder(final View itemView) {
        super(itemView);

        this.playerView = itemView.findViewById(R.id.userrenewals_item_playerview);
        this.tvPlayerName = itemView.findViewById(R.id.userrenewals_item_tv_playername);
        this.tvPosition = itemView.findViewById(R.id.userrenewals_item_tv_position);
        this.ivDaysLeftIcon = itemView.findViewById(R.id.userrenewals_item_iv_days_left_icon);
        this.tvDaysLeft = itemView.findViewById(R.id.userrenewals_item_tv_days_left);
        this.tvDaysLeftLabel = itemView.findViewById(R.id.userrenewals_item_tv_days_left_label);
        this.tvPlayerValue = itemView.findViewById(R.id.userrenewals_item_tv_player_value);
        this.tvSpinnerDays = itemView.findViewById(R.id.userrenewals_item_tv_spinner_days);
        this.tvChosenDays = itemView.findViewById(R.id.userrenewals_item_tv_spinner_chosen_days);
        this.tvpRenew = itemView.findViewById(R.id.userrenewals_item_tvp_renew);
        this.vBtSpinner = itemView.findViewById(R.id.userrenewals_item_v_bt_spinner);
        this.ivPlanet = itemView.findViewById(R.id.userrenewals_item_iv_planet);
        this.ivLevel = itemView.findViewById(R.id.userrenewals_item_iv_level);
        this.vSpinner = itemView.findViewById(R.id.userrenewals_item_spinner);

        createSpinner();
    }

    private void createSpinner() {
        // The adapter starts empty and is filled only in showSpinner, each time the spinner is
        // opened.
        this.spinnerAdapter = new ArrayAdapter<>(itemView.getContext(), R.layout.userrenewals_spinner_item);
        this.spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        this.vSpinner.setAdapter(this.spinnerAdapter);
    }

    public void fillDataInViews(final Footballer player, final SparseIntArray chosenDaysList, final UserRenewalsAdapter.Callback callback) {
        tvPlayerValue.setText(String.format(Locale.getDefault(), "%,d", player.getPlayerValue()));
        this.tvPlayerName.setText(player.getName());
        final int positionId = player.getPositionType().getId();
        // Shows just the first character of the position name, so an empty name would make
        // substring throw.
        this.tvPosition.setText(Functions.obtainPositionName(PositionType.getPositionType(positionId)).substring(0, 1));
        final int daysLeft = player.getDaysLeft();
        final int color = Functions.getRenewalsDaysLeftColor(daysLeft);
        // Positive counts are padded to two digits, so 7 shows as "07"; zero or negative counts
        // use grouping, so -3 shows as "-3".
        final String format = daysLeft > 0 ? "%02d" : "%,d";
        this.tvDaysLeft.setText(String.format(Locale.getDefault(), format, player.getDaysLeft()));
        this.tvDaysLeft.setTextColor(color);
        this.ivDaysLeftIcon.setImageResource(Functions.getRenewalsDaysLeftResId(daysLeft));
        this.playerView.drawPlayer(player);

        loadPlanet();

        this.tvpRenew.setText(Lang.get("contracts", "renew"));
        // Restores this player's stored choice, or 0 if he has none, because a recycled row may
        // still show the previous player's number.
        setChosenDays(chosenDaysList.get(player.getId()));
        this.tvSpinnerDays.setText(Lang.get("comun", "dias"));
        this.tvDaysLeftLabel.setText(Lang.get("contracts", "days_left"));

        // Every listener is set again on each bind, so it captures this row's current player
        // rather than the one bound before.
        this.vBtSpinner.setOnClickListener(v -> {
            showSpinner(player, chosenDaysList.get(player.getId()));
        });

        this.vSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                final Integer days = spinnerAdapter.getItem(position);
                final int chosenDays = days == null ? 0 : days;
                // Keyed by player id, so the choice follows the player rather than the row
                // position.
                chosenDaysList.put(player.getId(), chosenDays);

                tvpRenew.setEnabled(chosenDays > 0);
                setChosenDays(chosenDays);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                // No implementation needed
            }
        });

        this.tvpRenew.setOnClickListener(v -> {
            // Reads the table at click time, so the latest spinner pick is sent.
            callback.onRenegotiateButtonClick(chosenDaysList.get(player.getId()), player);
        });

        // Set after the listeners so the button matches the stored choice as soon as the row is
        // bound.
        this.tvpRenew.setEnabled(chosenDaysList.get(player.getId()) > 0);
    }

    private void setChosenDays(int chosenDays) {
        this.tvChosenDays.setText(String.format(Locale.getDefault(), "%,d", chosenDays));
    }

    private void showSpinner(final Footballer player, final int chosenDays) {
        this.spinnerAdapter.clear();

        final int userDaysLeft = UserManager.getInstance().getUser().getRenewalsDaysLeft();
        // Days that would bring the player up to the contract cap; for example, a cap of 100 with
        // 30 days left gives 70.
        final int diffContractDays = Config.config_max_contract - player.getDaysLeft();
        final int max = Math.min(userDaysLeft, Config.config_max_contract);
        // Together this picks the smallest of the user's banked days, the cap and the gap to the
        // cap: with 50 banked, a cap of 100 and a gap of 70 the result is 50, while with 90 banked
        // it is 70. A negative result adds no entries.
        final int maxDays = max >= diffContractDays ? diffContractDays : max;

        // Entry n holds n days, so a position equals its day count, which lets setSelection take
        // the stored days directly.
        for (int days = 0; days <= maxDays; days++) {
            this.spinnerAdapter.add(days);
        }

        // The spinner reports only a change, so it starts from the stored choice, not from a
        // position left by an earlier choice or player; picking any other entry is then stored.
        this.vSpinner.setSelection(chosenDays, false);

        // Opens the dropdown directly, so the spinner itself acts only as the list and the
        // separate button is its trigger.
        this.vSpinner.performClick();
    }

    private void loadPlanet() {
        // Uses the signed-in user's planet, so every row shows the same image.
        PlanetImage planetImage = Config.planetsManager.getPlanet(UserManager.getInstance().getUser().getPlanetId()).getPlanetImage();
        String key = new BigDecorator(planetImage).get();
        int resId = PlanetImageCacheSingleton.getInstance().get(key);
        this.ivPlanet.setImageResource(resId);
    }

}
