/*
 * A fragment that shows the employees available for hire as pages of a horizontal pager and drives
 * the hire flow for one employee type. The type comes from the arguments bundle set in newInstance
 * and is passed to the presenter, which calls back through the HireEmployeeView methods to fill
 * the pager, ask for confirmation, scroll, load ads or start a tutorial. Each page is built by
 * getItemView: it shows either a hire button wired to presenter.hire or a "hired" stamp whose
 * animation plays a sound and then moves the pager to the second page.
 */
package com.fennenex.core.hireemployee;

import android.animation.Animator;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.animation.OvershootInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fennenex.ads.model.AdLocation;
import com.fennenex.commons.Layer;
import com.fennenex.commons.commonfragment.CommonFragment;
import com.fennenex.controllers.audio.AudioController;
import com.fennenex.core.R;
import com.fennenex.core.dialogs.DialogBuilderImpl;
import com.fennenex.core.dialogs.DialogType;
import com.fennenex.core.dialogs.dialogbuilder.BasicBuilder;
import com.fennenex.core.hireemployee.presenter.HireEmployeePresenter;
import com.fennenex.core.hireemployee.presenter.HireEmployeeView;
import com.fennenex.core.tutorial.TutorialManager;
import com.fennenex.core.tutorial.model.SequenceType;
import com.fennenex.data.Config;
import com.fennenex.data.Lang;
import com.fennenex.data.employees.CoachEmployee;
import com.fennenex.data.employees.Employee;
import com.fennenex.data.employees.FinanceEmployee;
import com.fennenex.data.user.UserManager;
import com.fennenex.error.errortype.ErrorNoCash;
import com.fennenex.error.errortype.ErrorNoCoins;
import com.fennenex.imagedownloader.ImageDownloaderProvider;
import com.fennenex.lib.core.Views;
import com.fennenex.lib.data.LayoutIds;
import com.fennenex.tools.Functions;
import com.fennenex.tools.ImageUtils;
import com.fennenex.view.FMBanner;
import com.fennenex.view.HorizontalPager;

import java.util.List;

import javax.inject.Inject;

public class HireEmployee extends CommonFragment implements HireEmployeeView{
    /**
     * Bundle key that newInstance writes the employee type under and getBundleArguments reads it
     * back from.
     */
    private static String PARAM_TYPE = "type";

    @Inject AudioController audioController;
    @Inject HireEmployeePresenter presenter;

    private Views vw;
    /**
     * Set only in showEmployees, so it stays null until the presenter first delivers a non-empty
     * list.
     */
    private HorizontalPager hp;
    /**
     * Stays 0 until getBundleArguments runs in onActivityCreated; item building and the tutorial
     * checks compare it with 1 and 2.
     */
    private int employeeType = 0;

    /**
     * Use this factory rather than the constructor, because getBundleArguments expects the
     * arguments bundle to exist.
     */
    public static HireEmployee newInstance(int type){
        HireEmployee hireEmployee = new HireEmployee();

        Bundle args = new Bundle();
        args.putInt(PARAM_TYPE, type);

        hireEmployee.setArguments(args);

        return hireEmployee;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.contratar_empleado, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The Views wrapper is built from the inflated root here and later used by loadAd to look
        // up the banner.
        vw = new Views(getView());
        // The type must be read before presenter.initialize, which receives it. setView comes
        // first so any view callbacks made during initialize reach this fragment.
        getBundleArguments();

        presenter.setView(this);
        presenter.initialize(employeeType);

        loadResources();
        loadTextos();
    }

    @Override
    public void launchMarketingDirectorTutorial() {
        // Replaces the current fragment with the tutorial fragment for the marketing director
        // sequence.
        miInterfaz.cambiarDeFragment(
                TutorialManager.getInstance().getTutorialFragment(SequenceType.MARKETING_DIRECTOR)
        );
    }

    @Override
    public void launchHeadCoachTutorial() {
        miInterfaz.cambiarDeFragment(
                TutorialManager.getInstance().getTutorialFragment(SequenceType.HEAD_COACH)
        );
    }

    /**
     * True only while the marketing director sequence is still pending and this screen was opened
     * with type 2.
     */
    private boolean hasUndoneMarketingDirectorTutorialSequence() {
        return TutorialManager.getInstance()
                .hasUndoneSequence(SequenceType.MARKETING_DIRECTOR)
                && employeeType == 2;
    }

    /**
     * Same check for the head coach sequence, paired with type 1.
     */
    private boolean hasUndoneHeadCoachTutorialSequence() {
        return TutorialManager.getInstance()
                .hasUndoneSequence(SequenceType.HEAD_COACH)
                && employeeType == 1;
    }

    private void loadResources(){
        // Background
        String bgUrl = Config.cdn.getUrl("personalizada.bg_menu_"
                + UserManager.getInstance().getUser().getFranchiseId() + ".jpg");
        ImageView ivBackground = (ImageView) getView().findViewById(R.id.mejorar_jugador_background);
        ImageDownloaderProvider.get().setImageCacheTagged(bgUrl, ivBackground);
    }

    private void loadTextos(){
        TextView tvTopTitle = (TextView) getView().findViewById(R.id.cabecera_02_tv_seccion);
        tvTopTitle.setText(Lang.get(R.string.section_hireEmployee));
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Frees the sounds loaded through audioController, including the stamp sound played by
        // showStamp.
        releaseSounds();
    }

    @Override
    public void showEmployees(List<Employee> employeeList) {

        // A null or empty list leaves whatever pages are already shown untouched.
        if (employeeList == null || employeeList.size() == 0) {
            return;
        }

        // The presenter may call back after the view is destroyed; without a view there is no
        // pager to fill.
        if (getView() == null) {
            return;
        }

        hp = (HorizontalPager) getView().findViewById(R.id.contratar_empleado_hp);
        hp.setItemDivider(1F);
        LinearLayout llSeparator = (LinearLayout) getView().findViewById(R.id.contratar_empleado_ll_pageindicator);
        // Both the page indicator and the pager are cleared first, so a repeated call rebuilds the
        // pages instead of adding duplicates.
        llSeparator.removeAllViews();
        hp.removeAllViews();

        hp.setCurrentScreen(0, false);
        // Pages keep list order, and the index is passed on because getItemView always treats
        // index 0 as already hired. Items for which getItemView returns null are skipped, so the
        // page count can be lower than the list size.
        for(int i = 0; i < employeeList.size(); i++){
            View eItem = getItemView(employeeList.get(i), i);
            if(eItem != null) hp.addView(eItem);
        }
        // The indicator is attached only after all pages are added.
        hp.setSeparadorView((LinearLayout) getView().findViewById(R.id.contratar_empleado_ll_pageindicator));
    }


    @Override
    public void showConfirmationAlert(final Employee employee, final Runnable onAccept) {

        // Cost type 1 is checked against the user's coins and type 2 against cash. On a shortfall
        // the matching error is shown and neither the dialog nor onAccept runs. Any other cost
        // type skips the balance check.
        if (employee.getCoste().getTipo() == 1) {
            if (UserManager.getInstance().getUser().getCoins() < employee.getCoste().getCantidad()) {
                new ErrorNoCoins(miInterfaz).process();
                return;
            }
        } else if (employee.getCoste().getTipo() == 2) {
            if (UserManager.getInstance().getUser().getCash() < employee.getCoste().getCantidad()) {
                new ErrorNoCash(miInterfaz).process();
                return;
            }
        }

        String alertMsg = Functions.replaceText(
                Lang.get(R.string.hireemployee_confirmHire),
                employee.getNombre(),
                Functions.formatNumber(employee.getCoste().getCantidad())
        );
        final BasicBuilder basicBuilder = new DialogBuilderImpl(miInterfaz)
                .getBuilder(DialogType.BASIC);
        basicBuilder.setTitle(Lang.get(R.string.alerts_newEmployee));
        basicBuilder.setMessage(alertMsg);
        basicBuilder.setOKButton(Lang.get(R.string.hireemployee_hire), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed before the hire action runs. A null onAccept makes OK
                // just close the dialog.
                basicBuilder.dismiss();
                if (onAccept != null)
                    onAccept.run();
            }
        });
        basicBuilder.setCancelButton(Lang.get(R.string.common_btnCancel), null);
        basicBuilder.show();
    }

    @Override
    public void hideConfirmationAlert() {
        // Removes the layer whose id LayoutIds maps from the generic popup layout, which is the
        // layer the confirmation dialog is expected to occupy.
        int layerId = LayoutIds.getInstance().getSafeLayoutId(R.layout.inc_popup_generico);
        miInterfaz.removeLayerById(layerId);
    }

    private void getBundleArguments(){
        Bundle bundle = getArguments();
        // Falls back to 0 when the key is missing. getArguments itself returns null if the
        // fragment was not created through newInstance.
        employeeType = bundle.getInt(PARAM_TYPE, 0);
    }

    private View getItemView(final Employee empleado, int i){
        // Inflated without a parent, because the caller adds the view to the pager itself.
        View item = Layer.inflar(getActivity().getApplicationContext(), R.layout.item_contratar_empleado, null, false);
        if(item == null) return null;

        // Estilismos
        ((TextView)item.findViewById(R.id.item_contratar_empleado_tv_nivel)).setTextColor(Functions.getPersonalizedColor(getActivity()));
        ((TextView)item.findViewById(R.id.item_contratar_empleado_tv_coste_title)).setText(Lang.get(R.string.freeagents_cost) + ": ");

        // Iconos
        ImageUtils.setTint(
                (ImageView)item.findViewById(R.id.item_contratar_empleado_technical_skills_separator),
                R.drawable.technical_skills,
                -1
        );
        ImageUtils.setTint(
                (ImageView)item.findViewById(R.id.item_contratar_empleado_iv_icon_bg_empleados_mask_01),
                R.drawable.icon_bg_empleados_mask,
                -1
        );
        ImageUtils.setTint(
                (ImageView)item.findViewById(R.id.item_contratar_empleado_iv_icon_bg_empleados_mask_02),
                R.drawable.icon_bg_empleados_mask,
                -1
        );

        // Foto
        ImageDownloaderProvider.get().setImageCache(
                empleado.getMiniImage(),
                (ImageView)item.findViewById(R.id.item_contratar_empleado_iv_foto)
        );

        // Título
        ((TextView)item.findViewById(R.id.item_contratar_empleado_tv_title)).setText(empleado.getNombre());
        ((TextView)item.findViewById(R.id.item_contratar_empleado_tv_nivel)).setText("* " + Lang.get(R.string.common_level) + ": " + empleado.getLevel());

        // Only an employee that is not isMejorable and is not on the first page gets a hire
        // button. For example, with three employees none of which is isMejorable, pages 1 and 2
        // can be hired and page 0 shows the stamp.
        if(!empleado.isMejorable() && i != 0){
            item.findViewById(R.id.item_contratar_empleado_ll_contratar).setVisibility(View.VISIBLE);
            item.findViewById(R.id.item_contratar_empleado_ll_contratado).setVisibility(View.INVISIBLE);

            // Contratar
            ((TextView)item.findViewById(R.id.item_contratar_empleado_tv_contratar)).setText(Lang.get(R.string.hireemployee_hire));
            item.findViewById(R.id.item_contratar_empleado_iv_contratar).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The presenter decides what a hire does, which can include calling
                    // showConfirmationAlert.
                    presenter.hire(empleado);
                }
            });

            ((TextView)item.findViewById(R.id.item_contratar_empleado_tv_coste)).setText(Lang.get(R.string.freeagents_cost) + ": ");
            // Any cost type other than 1 shows the cash icon, including types the confirmation
            // check ignores.
            if(empleado.getCoste().getTipo() == 1)
                ((ImageView)item.findViewById(R.id.item_contratar_empleado_iv_tipo)).setImageResource(R.drawable.ico_coins);
            else
                ((ImageView)item.findViewById(R.id.item_contratar_empleado_iv_tipo)).setImageResource(R.drawable.ico_cash);
            ((TextView)item.findViewById(R.id.item_contratar_empleado_tv_coste)).setText(Functions.formatNumber(empleado.getCoste().getCantidad()));
        }
        else{
            item.findViewById(R.id.item_contratar_empleado_ll_contratar).setVisibility(View.INVISIBLE);
            item.findViewById(R.id.item_contratar_empleado_ll_contratado).setVisibility(View.VISIBLE);
            // The stamp is attached with a zoom-in animation even when the tutorial suppresses the
            // animated stamp below.
            item.findViewById(R.id.item_contratar_empleado_ll_contratado).setAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.zoom_in_center));

            // While a tutorial is pending, the stamp animation, and with it the automatic move to
            // the next page, is skipped.
            if (!presenter.hasToLoadTutorial())
                showHiredAnimation(item);
        }

        // Iconos de habilidades técnicas
        if(empleado.getType() == 1){
            // Employees whose own type is 1 are cast to CoachEmployee. Otherwise the screen type
            // decides: 2 casts to FinanceEmployee, and anything else yields null, so that employee
            // gets no page.
            loadTrainerItemDetails(item, empleado);
        }
        else if(employeeType == 2){
            loadMarketingItemDetails(item, empleado);
        }
        else{
            return null;
        }

        return item;
    }

    private void loadMarketingItemDetails(
            View item,
            Employee empleado
    ) {
        // Marketing pages use only the second skill slot, so the first container is hidden.
        item.findViewById(R.id.item_contratar_empleado_ll_technical_skills_container_01)
                .setVisibility(View.GONE);
        ((TextView)item.findViewById(R.id.item_contratar_empleado_tv_02)).setText(
                Lang.get(
                        R.string.hireemployee_maxAreas,
                        ""+((FinanceEmployee)empleado).getHabilidades().getMaxAreas()
                )
        );
        ((ImageView)item.findViewById(R.id.item_contratar_empleado_iv_icon_empleados_technical_skills_02))
                .setImageResource(R.drawable.icon_entrenador_niveltrabajo);
    }

    /**
     * Coach pages fill both skill slots: improvement slots in the first and maximum improvement
     * level in the second.
     */
    private void loadTrainerItemDetails(
            View item,
            Employee empleado
    ) {
        ((TextView)item.findViewById(R.id.item_contratar_empleado_tv_01)).setText(
                Lang.get(
                        R.string.hireemployee_improveSlots,
                        ""+((CoachEmployee)empleado).getHabilidades().getHuecosMejora()
                )
        );
        ((TextView)item.findViewById(R.id.item_contratar_empleado_tv_02)).setText(
                Lang.get(
                        R.string.hireemployee_maxImproveLevel,
                        ""+((CoachEmployee)empleado).getHabilidades().getMaxNivelMejora()
                )
        );
        ((ImageView)item.findViewById(R.id.item_contratar_empleado_iv_icon_empleados_technical_skills_01))
                .setImageResource(R.drawable.icon_entrenador_mejorar);
        ((ImageView)item.findViewById(R.id.item_contratar_empleado_iv_icon_empleados_technical_skills_02))
                .setImageResource(R.drawable.icon_entrenador_niveljugador);
    }

    // Stamp animation
    private void showHiredAnimation(View item) {
        showStamp(item);
    }

    private void showStamp(final View item) {
        // Random jitter range in pixels. If the dimension resolves to 41 px, offset / 2 is integer
        // division giving 20, so each translation lands in [-20, 21) px.
        final int offset = (int) getResources().getDimension(R.dimen._20dp);
        View stamp = item.findViewById(R.id.item_contratar_empleado_ll_contratado);
        // The stamp starts invisible at double size and shrinks to 0.8 with overshoot, rotated by
        // a random angle in [-15, 15) degrees.
        stamp.setScaleX(2);
        stamp.setScaleY(2);
        stamp.setAlpha(0F);

        stamp.animate()
                .alpha(1)
                .scaleX(0.8F)
                .scaleY(0.8F)
                .translationX((float) (Math.random() * offset) - offset / 2)
                .translationY((float) (Math.random() * offset) - offset / 2)
                .rotation((float) (Math.random() * 30) -15)
                .setStartDelay(1000)
                .setInterpolator(new OvershootInterpolator())
                .setDuration(300)
                .setListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        audioController.playStampSound();
                    }

                    @Override public void onAnimationEnd(Animator animation) {
                        // Each finished stamp animation asks to advance the pager.
                        // moveToNextExmployee only acts from the first page, so several stamps
                        // finishing do not move the pager more than once.
                        moveToNextExmployee();
                    }
                    @Override public void onAnimationCancel(Animator animation) {}
                    @Override public void onAnimationRepeat(Animator animation) {}

                });
    }

    private void moveToNextExmployee() {
        // Waits 500 ms after the stamp lands. The check runs inside the delayed runnable, so if
        // the user has swiped away from page 0 in the meantime, nothing happens.
        hp.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (hp.getCurrentScreen() == 0) {
                    hp.setCurrentScreen(hp.getCurrentScreen() + 1, true);
                }
            }
        }, 500);
    }

    private void releaseSounds() {
        audioController.releaseSounds();
    }

    @Override
    public void scrollToLastEmployee() {
        // hp is null until showEmployees has built the pager.
        if (hp == null){
            return;
        }
        // Jumps without animation to the last page. With three pages it goes to index 2.
        hp.setCurrentScreen(hp.getChildCount()-1, false);
    }

    @Override
    public void loadAd(final AdLocation location) {
        // No ad is loaded while a tutorial is pending.
        if(presenter.hasToLoadTutorial()) {
            return;
        }

        final FMBanner banner = (FMBanner)vw.get(R.id.adview);
        // The layout may not contain an ad view, in which case the request is skipped.
        if (banner == null) return;
        banner.loadAd(location);
    }

    @Override
    public boolean isFullScreenFragment() {
        return false;
    }

}
