/*
 * Shows a two-scene renewal screen for one footballer. The real layout is inflated as a separate
 * layer registered with miInterfaz, while the fragment returns an empty layout as its own view,
 * and the layer is removed when the view is destroyed. Once the activity exists, a
 * RenewalShowFragmentPresenterImpl is built for the player stored in the arguments, and it pushes
 * colors, images and texts back through the RenewalShowFragmentView setters. The view holder's
 * animation reports when scene A has been entered, which starts the one-shot signature animation,
 * and the scene B continue button asks the presenter to close the fragment.
 */
package com.fennenex.core.renewals.renewalshow;

import android.graphics.PorterDuff;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.fennenex.commons.commonfragment.CommonFragment;
import com.fennenex.core.R;
import com.fennenex.core.renewals.renewalshow.presenter.RenewalShowFragmentPresenter;
import com.fennenex.core.renewals.renewalshow.presenter.RenewalShowFragmentPresenterImpl;
import com.fennenex.core.renewals.renewalshow.presenter.RenewalShowFragmentView;
import com.fennenex.data.agents.Agent;
import com.fennenex.data.agents.AgentsManager;
import com.fennenex.data.footballer.Footballer;
import com.fennenex.lib.data.LayoutIds;
import com.nostra13.universalimageloader.core.ImageLoader;

public class RenewalShowFragment extends CommonFragment implements RenewalShowFragmentView {

    /**
     * Bundle key under which newInstance stores the player and obtainPlayer reads it back.
     */
    private static final String ARG_PLAYER = "arg_player";

    @NonNull
    public static RenewalShowFragment newInstance(@NonNull Footballer player) {
        RenewalShowFragment fragment = new RenewalShowFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARG_PLAYER, player);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Id from LayoutIds given to the layer inflated in onCreateView; the full-screen and back-lock
     * checks and the removal in onDestroyView all find the layer by this id.
     */
    private int safeLayoutId;

    private RenewalShowFragmentViewHolder viewHolder;
    private RenewalShowFragmentPresenter presenter;


    @Override
    public boolean isFullScreenFragment() {
        // True as long as the layer added in onCreateView is still registered, that is, until
        // onDestroyView removes it.
        return miInterfaz.getLayerById(safeLayoutId) != null;
    }

    @Override
    @Nullable
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        safeLayoutId = LayoutIds.getInstance().getSafeLayoutId(R.layout.renewalshow);
        View view = inflater.inflate(R.layout.renewalshow, container, false);
        view.setId(safeLayoutId);
        viewHolder = new RenewalShowFragmentViewHolder((ViewGroup)view);
        // The real layout is shown through miInterfaz as a layer rather than as this fragment's
        // own view.
        miInterfaz.setLayer(view);
        // The fragment itself returns a second, empty layout, while the view holder keeps pointing
        // at the layer inflated above.
        return inflater.inflate(R.layout.vacio, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The presenter must exist and hold this view before initialize() pushes data into the
        // view holder that onCreateView already built.
        initializeFragment();
        presenter.initialize();
        // The presenter is called only when the view holder's animation reports scene A as
        // entered, so the signature animation waits for that.
        viewHolder.animate(() -> presenter.onSceneAEntered());
    }

    private void initializeFragment() {
        initializePresenter();
    }

    private void initializePresenter() {
        presenter = new RenewalShowFragmentPresenterImpl(obtainPlayer());
        presenter.setView(this);
        hookListener();
    }

    private void hookListener() {
        viewHolder.sceneBViewHolder.tvpContinue.setOnClickListener(v -> presenter.onContinueButtonClick());
    }

    private Footballer obtainPlayer() {
        // The cast assumes the key holds the Footballer put there by newInstance.
        return (Footballer) getArguments().getSerializable(ARG_PLAYER);
    }

    @Override
    public void onDestroyView() {
        // The layer is removed before the view goes away, so lookups by safeLayoutId stop finding
        // it and both checks above turn false.
        miInterfaz.removeLayerById(safeLayoutId);
        super.onDestroyView();
    }

    @Override
    public boolean isBackLocked() {
        return miInterfaz.getLayerById(safeLayoutId) != null;
    }

    @Override
    public void loadBackgroundColor(@ColorInt int color) {
        viewHolder.vBackground.setBackgroundColor(color);
    }

    @Override
    public void loadShieldImage(@NonNull String imageUrl) {
        ImageLoader.getInstance().displayImage(imageUrl, viewHolder.ivShield);
        // The same shield URL feeds both the scene A image and the scene B panel.
        ImageLoader.getInstance().displayImage(imageUrl, viewHolder.sceneBViewHolder.ivPanelShield);
    }

    @Override
    public void loadTeamNameBackgroundColor(@ColorInt int color) {
        viewHolder.sceneAViewHolder.tvTeamName.setBackgroundColor(color);
    }

    @Override
    public void setTeamNameText(@NonNull String text) {
        viewHolder.sceneAViewHolder.tvTeamName.setText(text);
    }

    @Override
    public void loadContractGradientColor(@ColorInt int color) {
        // MULTIPLY scales each channel of the gradient image by the color, so white parts take the
        // color and dark parts stay dark.
        viewHolder.sceneAViewHolder.ivContractGradient.setColorFilter(color, PorterDuff.Mode.MULTIPLY);
    }

    @Override
    public void loadPlayerBackgroundImage(@NonNull String imageUrl) {
        ImageLoader.getInstance().displayImage(imageUrl, viewHolder.sceneAViewHolder.ivPlayerBackground);
    }

    @Override
    public void loadPlayer(@NonNull Footballer player) {
        viewHolder.sceneAViewHolder.playerView.drawPlayer(player);
    }

    @Override
    public void loadPlayerShieldImage(@NonNull String imageUrl) {
        ImageLoader.getInstance().displayImage(imageUrl, viewHolder.sceneAViewHolder.ivPlayerShield);
    }

    @Override
    public void loadPlayerPositionColors(@ColorInt int color) {
        viewHolder.sceneAViewHolder.tvPlayerPosition.setBackgroundColor(color);
    }

    @Override
    public void setPlayerPosition(@NonNull String position) {
        viewHolder.sceneAViewHolder.tvPlayerPosition.setText(position);
    }

    @Override
    public void setPlayerName(@NonNull String name) {
        viewHolder.sceneAViewHolder.tvPlayerName.setText(name);
    }

    @Override
    public void setRenewalTitle(@NonNull String renewalTitle) {
        viewHolder.sceneAViewHolder.tvRenewalTitle.setText(renewalTitle);
    }

    @Override
    public void loadAgentImage(int agentId) {
        viewHolder.sceneAViewHolder.ivAgent.setImageResource(getAgentImageResid(agentId));
    }

    private int getAgentImageResid(int agentId) {
        // Turns the agent's image resource name into a drawable id by name within this app's
        // package; getIdentifier returns 0 when no such drawable exists, and an attached activity
        // is needed for the package name.
        Agent agent = AgentsManager.getInstance().getAgent(agentId);
        String resName = agent.getImageResName(2);
        return getResources().getIdentifier(resName, "drawable", getActivity().getPackageName());
    }

    @Override
    public void loadAgentDaysImage(int agentId) {
        viewHolder.sceneAViewHolder.ivDays.setImageResource(getAgentDaysImageResid(agentId));
    }

    private int getAgentDaysImageResid(int agentId) {
        Agent agent = AgentsManager.getInstance().getAgent(agentId);
        // Same lookup as getAgentImageResid, but with the agent's days-image name.
        String resName = agent.getDaysImagesResName();
        return getResources().getIdentifier(resName, "drawable", getActivity().getPackageName());
    }

    @Override
    public void setSignatureText(@NonNull String buttonText) {
        viewHolder.sceneAViewHolder.tvSignature.setText(buttonText);
    }

    @Override
    public void startSignatureAnimation() {
        // The cast requires ivSignature's drawable to be an AnimationDrawable; setOneShot(true)
        // makes it play once and stay on its last frame instead of looping.
        AnimationDrawable animationDrawable = (AnimationDrawable) viewHolder.sceneAViewHolder.ivSignature.getDrawable();
        animationDrawable.setOneShot(true);
        animationDrawable.start();
    }

    @Override
    public void setSceneBDisplayTitleText(@NonNull String text) {
        viewHolder.sceneBViewHolder.tvDisplayTitle.setText(text);
    }

    @Override
    public void setSceneBPlayerName(@NonNull String name) {
        viewHolder.sceneBViewHolder.tvDisplayPlayerName.setText(name);
    }

    @Override
    public void loadSceneBAgentImage(int agentId) {
        // Scene B reuses getAgentImageResid, so it shows the same agent image as scene A.
        viewHolder.sceneBViewHolder.ivAgent.setImageResource(getAgentImageResid(agentId));
    }

    @Override
    public void loadSceneBPlayer(@NonNull Footballer player) {
        viewHolder.sceneBViewHolder.playerView.drawPlayer(player);
    }

    @Override
    public void setSceneBDescriptionText(@NonNull String text) {
        viewHolder.sceneBViewHolder.tvDescription.setText(text);
    }

    @Override
    public void setSceneBContinueButtonText(@NonNull String text) {
        viewHolder.sceneBViewHolder.tvpContinue.setText(text);
    }

    @Override
    public void closeFragment() {
        miInterfaz.finishFragment();
    }
}
