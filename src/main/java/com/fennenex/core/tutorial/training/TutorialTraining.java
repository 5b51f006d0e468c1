/*
 * Guides the training tutorial through three steps, each with an arrow method and a config method
 * that the presenter calls. The steps target the training button on Team, then the add button of
 * the first free slot in Entrenamiento, then the first player in the player selector layer. Each
 * config method stretches the touch view over the target and installs a listener that forwards
 * events to it. On a release inside the target, that listener reports to the presenter whether the
 * target consumed the event. Step 2 with no view or free slot, and step 3 with an empty grid,
 * raise onTutorialException; step 1 does nothing without a Team view.
 */
package com.fennenex.core.tutorial.training;

import android.app.Fragment;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.fennenex.core.Entrenamiento;
import com.fennenex.core.R;
import com.fennenex.core.mainactivity.MainActivity;
import com.fennenex.core.team.Team;
import com.fennenex.core.tutorial.TutorialManager;
import com.fennenex.core.tutorial.base.TutorialBase;
import com.fennenex.core.tutorial.model.SequenceType;
import com.fennenex.core.tutorial.training.presenter.TutorialTrainingPresenter;
import com.fennenex.core.tutorial.training.presenter.TutorialTrainingPresenterImpl;
import com.fennenex.core.tutorial.training.presenter.TutorialTrainingView;
import com.fennenex.lib.data.LayoutIds;

public class TutorialTraining extends TutorialBase implements TutorialTrainingView {
    private TutorialTrainingPresenter presenter;

    /**
     * Stored as an argument so onActivityCreated can read it even after the fragment is recreated.
     */
    public static TutorialTraining newInstance(boolean hasToUnlock) {
        TutorialTraining tutorialTraining = new TutorialTraining();
        Bundle args = new Bundle();
        args.putBoolean("hasToUnlock", hasToUnlock);
        tutorialTraining.setArguments(args);

        return tutorialTraining;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        Bundle args = getArguments();
        if (args != null) {
            boolean hasToUnlock = args.getBoolean("hasToUnlock");

            if (hasToUnlock) {
                // Selects the TRAINING sequence and sets its minimum level to -1 before the
                // presenter below is created and initialized.
                TutorialManager.getInstance().moveToSequence(SequenceType.TRAINING);
                TutorialManager.getInstance().getCurrentSequence().setMinLevel(-1);
            }
        }

        // Presenter, view and base-class presenter are all set before initialize, which comes
        // last.
        presenter = new TutorialTrainingPresenterImpl(this);
        presenter.setView(this);
        setTutorialBasePresenter(presenter);
        presenter.initialize();
    }

    //PASO 1
    @Override
    public void moveArrowToTraining() {
        Fragment team = miInterfaz.getFragmentByTag(Team.class.getName());
        final View teamView = team.getView();

        // A Team fragment without a view skips the arrow silently, with no onTutorialException.
        if (teamView != null) {
            teamView.post(new Runnable() {
                @Override
                public void run() {
                    TextView tvTraining = teamView.findViewById(R.id.equipo_tv_entrenamiento);
                    // Both the label and the image get an unconstrained measure, but only the
                    // label's measured width is used; the image contributes just its screen top.
                    tvTraining.measure(0, 0);

                    ImageView ivTraining = teamView.findViewById(R.id.equipo_iv_entrenamiento);
                    ivTraining.measure(0, 0);

                    View arrow = vw.get(R.id.tutorial_employee_iv_action_arrow);
                    arrow.measure(0, 0);

                    int arrowWidth = arrow.getMeasuredWidth();
                    int arrowHeight = arrow.getMeasuredHeight();
                    int tvWidth = tvTraining.getMeasuredWidth();

                    int[] tvLocation = new int[2];
                    tvTraining.getLocationOnScreen(tvLocation);

                    int[] ivLocation = new int[2];
                    ivTraining.getLocationOnScreen(ivLocation);

                    // The arrow's bottom meets the image's top and its centre meets the label's
                    // centre. For example, a label at x=100 and 120 wide with a 40-wide arrow
                    // gives x = 100 + 60 - 20 = 140.
                    arrow.setY(ivLocation[1] - arrowHeight);
                    arrow.setX((tvLocation[0] + tvWidth / 2) - arrowWidth / 2);
                }
            });
        }
    }

    @Override
    public void configTrainingButton() {
        final Fragment team = miInterfaz.getFragmentByTag(Team.class.getName());
        final View teamView = team.getView();

        // Posted so the touch view is sized after the Team layout has run; a null view leaves the
        // touch view unchanged.
        if (teamView != null) {
            teamView.post(new Runnable() {
                @Override
                public void run() {
                    View touchView = vw.get(R.id.tutorial_employee_touch);
                    View ivTraining = teamView.findViewById(R.id.equipo_iv_entrenamiento);

                    resizeTouchViewToViewSize(touchView, ivTraining);
                    hookTrainingButtonListener(touchView, ivTraining);
                }
            });
        }
    }

    private void hookTrainingButtonListener(View touchView, final View ivTraining) {
        // Every event goes to the training image, and true is always returned so the touch view
        // keeps the gesture. On ACTION_UP, v-relative coordinates plus v's left and top are
        // checked against v's bounds in parent space. A release at x 10 in a view with left 50
        // tests 60, which is inside. Only then is onTrainingClicked called with whether the image
        // consumed the event.
        touchView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                boolean touched = ivTraining.dispatchTouchEvent(event);

                switch (event.getAction()) {
                    case MotionEvent.ACTION_UP:
                        Rect rect = new Rect(v.getLeft(), v.getTop(), v.getRight(), v.getBottom());
                        boolean isInside = rect.contains(v.getLeft() + (int) event.getX(), v.getTop() + (int) event.getY());

                        if (isInside) {
                            presenter.onTrainingClicked(touched);
                        }
                        break;
                }

                return true;
            }
        });
    }

    @Override
    public boolean hasToMoveArrowToTeam() {
        Fragment currentFragment = getCurrentNonTutorialFragment();
        // Being on Team or already in Entrenamiento both count as arrived, so the arrow to Team is
        // only needed elsewhere.
        return !(currentFragment instanceof Team) && !(currentFragment instanceof Entrenamiento);
    }

    //PASO 2
    @Override
    public void moveArrowToFirstEmptyHolder() {
        final Entrenamiento trainingFragment = (Entrenamiento) miInterfaz.getFragmentByTag(Entrenamiento.class.getName());
        // Unlike steps 1 and 3, this method does not post, so the sizes and screen position are
        // read at the moment it is called.
        final View trainingView = trainingFragment.getView();

        if (trainingView == null) {
            presenter.onTutorialException();
        } else {
            int freeSlots = trainingFragment.getNumHuecosLibres();

            // Zero or a negative count means there is no free holder; getFirstSlotAvailable is
            // only reached once the count is positive.
            if (freeSlots <= 0) {
                presenter.onTutorialException();
            } else {
                final View firstEmptyHolder = trainingFragment.getFirstSlotAvailable();
                final View addButton = firstEmptyHolder.findViewById(R.id.item_ent_iv_bloqueado_disponible);
                addButton.measure(0,0);

                View arrow = vw.get(R.id.tutorial_employee_iv_action_arrow);
                arrow.measure(0,0);

                int arrowWidth = arrow.getMeasuredWidth();
                int arrowHeight = arrow.getMeasuredHeight();
                int addButtonWidth = addButton.getMeasuredWidth();

                int[] location = new int[2];
                addButton.getLocationOnScreen(location);

                // Centres the arrow over the slot's add button and puts its bottom at the button's
                // top. For example, a button at x=40 and 80 wide with a 30-wide arrow gives 40 +
                // 40 - 15 = 65.
                arrow.setX(location[0] + (addButtonWidth / 2) - (arrowWidth / 2));
                arrow.setY(location[1] - arrowHeight);
            }
        }
    }

    @Override
    public void configFirstEmptyHolder() {
        final Entrenamiento trainingFragment = (Entrenamiento) miInterfaz.getFragmentByTag(Entrenamiento.class.getName());
        final View trainingView = trainingFragment.getView();

        if (trainingView != null) {
            // The free-slot count is checked before posting, while getFirstSlotAvailable is called
            // inside the posted runnable.
            int freeSlots = trainingFragment.getNumHuecosLibres();

            if (freeSlots > 0) {
                trainingView.post(new Runnable() {
                    @Override
                    public void run() {
                        View touchView = vw.get(R.id.tutorial_employee_touch);
                        View firstEmptyHolder = trainingFragment.getFirstSlotAvailable();
                        View addButton = firstEmptyHolder.findViewById(R.id.item_ent_iv_bloqueado_disponible);

                        // The touch view is sized to the add button of the first free slot, not to
                        // the whole slot.
                        resizeTouchViewToViewSize(touchView, addButton);
                        hookAddButtonListener(touchView, addButton);
                    }
                });
            }
        }
    }

    private void hookAddButtonListener(View touchView, final View addButton) {
        // Forwards each event to the add button and always consumes it. On ACTION_UP, the point,
        // moved from v's own coordinates into its parent's by adding v's left and top, must lie
        // inside v's rectangle. Only then is onAddButtonClicked called, passing whether the button
        // consumed the release.
        touchView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                boolean touched = addButton.dispatchTouchEvent(event);

                switch (event.getAction()) {
                    case MotionEvent.ACTION_UP:
                        Rect rect = new Rect(v.getLeft(), v.getTop(), v.getRight(), v.getBottom());
                        boolean isInside = rect.contains(v.getLeft() + (int) event.getX(), v.getTop() + (int) event.getY());

                        if (isInside) {
                            presenter.onAddButtonClicked(touched);
                        }
                        break;
                }

                return true;
            }
        });
    }

    //PASO 3
    @Override
    public void moveArrowToPlayerToTrain() {
        int layoutId = LayoutIds.getInstance().getSafeLayoutId(R.layout.inc_selector_jugador);
        // The selector is looked up as a layer by the id getSafeLayoutId returns; when no such
        // layer exists, the method does nothing.
        final View selectorView = miInterfaz.getLayerById(layoutId);

        if (selectorView != null) {
            selectorView.post(new Runnable() {
                @Override
                public void run() {
                    View playerToImproveView = getPlayerToImproveView(selectorView);
                    // An empty grid leaves no player to point at, which ends the tutorial as in
                    // step 2.
                    if (playerToImproveView == null) {
                        presenter.onTutorialException();
                        return;
                    }

                    playerToImproveView.measure(0, 0);

                    View arrow = vw.get(R.id.tutorial_employee_iv_action_arrow);
                    arrow.measure(0,0);

                    int arrowWidth = arrow.getMeasuredWidth();
                    int arrowHeight = arrow.getMeasuredHeight();
                    int playerToImproveViewWidth = playerToImproveView.getMeasuredWidth();

                    int[] location = new int[2];
                    playerToImproveView.getLocationOnScreen(location);

                    arrow.setY(location[1] - arrowHeight);
                    // Places the arrow's bottom on the player view's top, centred on its measured
                    // width. For example, a 90-wide view at x=10 with a 30-wide arrow gives x = 10
                    // + 45 - 15 = 40.
                    arrow.setX((location[0] + playerToImproveViewWidth / 2) - arrowWidth / 2);
                }
            });
        }
    }

    @Override
    public void configPlayerToTrainButton() {
        int layoutId = LayoutIds.getInstance().getSafeLayoutId(R.layout.inc_selector_jugador);
        // Uses the same layer lookup as the arrow step, and a missing layer is likewise ignored.
        final View selectorView = miInterfaz.getLayerById(layoutId);

        if (selectorView != null) {
            selectorView.post(new Runnable() {
                @Override
                public void run() {
                    View touchView = vw.get(R.id.tutorial_employee_touch);
                    View playerToImproveView = getPlayerToImproveView(selectorView);
                    // The arrow step has already ended the tutorial when the grid is empty.
                    if (playerToImproveView == null) return;

                    resizeTouchViewToViewSize(touchView, playerToImproveView);
                    hookPlayerToTrainListener(touchView, playerToImproveView);
                }
            });
        }
    }

    @Override
    public void closeMissionLayerIfAvailable() {
        ((MainActivity) getActivity()).removeLayerById(LayoutIds.getInstance().getSafeLayoutId(R.layout.inc_misiones_desc));
    }

    private void hookPlayerToTrainListener(View touchView, final View playerToTrainView) {
        // Forwards every event to the player view and returns true so the whole gesture stays
        // here. On ACTION_UP, the v-relative point plus v's left and top is tested against v's
        // bounds. A release inside calls onPlayerToTrainClicked with whether the player view
        // consumed the event.
        touchView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                boolean touched = playerToTrainView.dispatchTouchEvent(event);

                switch (event.getAction()) {
                    case MotionEvent.ACTION_UP:
                        Rect rect = new Rect(v.getLeft(), v.getTop(), v.getRight(), v.getBottom());
                        boolean isInside = rect.contains(v.getLeft() + (int) event.getX(), v.getTop() + (int) event.getY());

                        if (isInside) {
                            presenter.onPlayerToTrainClicked(touched);
                        }
                        break;
                }

                return true;
            }
        });
    }

    private View getPlayerToImproveView(View selectorView) {
        // getChildAt(0) returns the grid's first child view, which is the first item currently
        // shown rather than a fixed adapter position. It returns null when the grid has no
        // children.
        GridView gvPlayers = selectorView.findViewById(R.id.inc_selector_jugador_gv);

        return gvPlayers.getChildAt(0);
    }

    @Override
    public boolean hasToMoveArrowToTraining() {
        Fragment currentFragment = getCurrentNonTutorialFragment();
        // Only Entrenamiento counts as being at training; a null or any other fragment returns
        // true.
        return !(currentFragment instanceof Entrenamiento);
    }
}
