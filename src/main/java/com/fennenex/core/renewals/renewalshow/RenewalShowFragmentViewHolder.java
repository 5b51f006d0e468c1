/*
 * Looks up, once, every view of a two-scene renewal screen and runs the change from the first
 * scene to the second. The constructor finds the shared background and shield, then gives each
 * scene's root to its own holder, which finds the views inside it. animate fades scene A in and
 * runs the caller's callback. After a pause it fades scene B in over scene A and then removes
 * scene A.
 */
package com.fennenex.core.renewals.renewalshow;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.fennenex.core.R;
import com.fennenex.view.PlayerView;

/**
 * Views of the renewalshow layer: scene A (the offer being signed), then scene B (the renewed
 * player and Continue).
 */
class RenewalShowFragmentViewHolder {

    /**
     * Length in milliseconds of each fade, both scene A's and scene B's.
     */
    private static final long ENTER_MILLIS = 400;
    /**
     * Pause in milliseconds after scene A has entered before scene B starts to fade in.
     */
    private static final long SIGNATURE_MILLIS = 1500;

    final View vBackground;
    final ImageView ivShield;
    final SceneAViewHolder sceneAViewHolder;
    final SceneBViewHolder sceneBViewHolder;

    /**
     * The layout must contain both scene roots; a missing id gives a null root, and that scene
     * holder's first findViewById call would then throw.
     */
    RenewalShowFragmentViewHolder(ViewGroup root) {
        vBackground = root.findViewById(R.id.renewalshow_v_background);
        ivShield = root.findViewById(R.id.renewalshow_iv_shield);
        sceneAViewHolder = new SceneAViewHolder(root.findViewById(R.id.renewalshow_scene_a));
        sceneBViewHolder = new SceneBViewHolder(root.findViewById(R.id.renewalshow_scene_b));
    }

    /**
     * Scene A fades in and calls back; once the signature has had its time, scene B takes its
     * place.
     */
    void animate(Runnable onSceneAEntered) {
        final View sceneA = sceneAViewHolder.root;
        final View sceneB = sceneBViewHolder.root;
        // Alpha is reset to 0 first, so the fade starts from invisible even if scene A was shown
        // before.
        sceneA.setAlpha(0f);
        sceneA.animate().alpha(1f).setDuration(ENTER_MILLIS).withEndAction(() -> {
            // The callback runs only once scene A's fade has ended, before scene B's animation is
            // set up.
            onSceneAEntered.run();
            sceneB.setAlpha(0f);
            // Timeline with the constants: A fades from 0 to 400 ms and the callback runs at 400.
            // B waits 1500 ms, is made VISIBLE at 1900 and fades in until 2300, and only then is A
            // set GONE.
            sceneB.animate().alpha(1f).setStartDelay(SIGNATURE_MILLIS).setDuration(ENTER_MILLIS)
                    .withStartAction(() -> sceneB.setVisibility(View.VISIBLE))
                    .withEndAction(() -> sceneA.setVisibility(View.GONE));
        });
    }

    /**
     * Holds the views of scene A, looked up only inside scene A's root so the ids resolve within
     * that scene.
     */
    static class SceneAViewHolder {
        final View root;
        final TextView tvTeamName, tvPlayerPosition, tvPlayerName, tvRenewalTitle, tvSignature;
        final ImageView ivContractGradient, ivPlayerBackground, ivPlayerShield, ivAgent, ivDays, ivSignature;
        final PlayerView playerView;

        SceneAViewHolder(View root) {
            this.root = root;
            tvTeamName = root.findViewById(R.id.renewalshow_a_tv_team_name);
            tvPlayerPosition = root.findViewById(R.id.renewalshow_a_tv_player_position);
            tvPlayerName = root.findViewById(R.id.renewalshow_a_tv_player_name);
            tvRenewalTitle = root.findViewById(R.id.renewalshow_a_tv_renewal_title);
            tvSignature = root.findViewById(R.id.renewalshow_a_tv_signature);
            ivContractGradient = root.findViewById(R.id.renewalshow_a_iv_contract_gradient);
            ivPlayerBackground = root.findViewById(R.id.renewalshow_a_iv_player_background);
            ivPlayerShield = root.findViewById(R.id.renewalshow_a_iv_player_shield);
            ivAgent = root.findViewById(R.id.renewalshow_a_iv_agent);
            ivDays = root.findViewById(R.id.renewalshow_a_iv_days);
            ivSignature = root.findViewById(R.id.renewalshow_a_iv_signature);
            playerView = root.findViewById(R.id.renewalshow_a_playerview);
        }
    }

    /**
     * Holds the views of scene B, looked up only inside scene B's root, with its own PlayerView
     * under a different id from scene A's.
     */
    static class SceneBViewHolder {
        final View root;
        final TextView tvpContinue, tvDisplayTitle, tvDisplayPlayerName, tvDescription;
        final ImageView ivPanelShield, ivAgent;
        final PlayerView playerView;

        SceneBViewHolder(View root) {
            this.root = root;
            tvpContinue = root.findViewById(R.id.renewalshow_b_tvp_continue);
            tvDisplayTitle = root.findViewById(R.id.renewalshow_b_tv_display_title);
            tvDisplayPlayerName = root.findViewById(R.id.renewalshow_b_tv_display_player_name);
            tvDescription = root.findViewById(R.id.renewalshow_b_tv_description);
            ivPanelShield = root.findViewById(R.id.renewalshow_b_iv_panel_shield);
            ivAgent = root.findViewById(R.id.renewalshow_b_iv_agent);
            playerView = root.findViewById(R.id.renewalshow_b_playerview);
        }
    }
}
