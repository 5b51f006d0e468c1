/*
 * Runs the missions part of the tutorial as its presenter's view. The presenter calls here to
 * place the arrow above the missions icon on Home and to cover that icon with the touch view. The
 * touch view's listener passes each event to the icon and reports releases inside it through
 * onMissionIconClicked. hasToMoveArrowToHome and hasToMoveArrowToMissionIcon let the presenter
 * check whether Home is current and whether the mission description layer is open. A true
 * hasToUnlock argument switches to the MISSIONS sequence before the presenter is initialized.
 */
package com.fennenex.core.tutorial.missions;

import android.app.Fragment;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;

import com.fennenex.core.R;
import com.fennenex.core.home.Home;
import com.fennenex.core.tutorial.TutorialManager;
import com.fennenex.core.tutorial.TutorialNavigator;
import com.fennenex.core.tutorial.base.TutorialBase;
import com.fennenex.core.tutorial.missions.presenter.TutorialMissionsPresenter;
import com.fennenex.core.tutorial.missions.presenter.TutorialMissionsPresenterImpl;
import com.fennenex.core.tutorial.missions.presenter.TutorialMissionsView;
import com.fennenex.core.tutorial.model.SequenceType;
import com.fennenex.lib.data.LayoutIds;

public class TutorialMissions extends TutorialBase implements TutorialMissionsView, TutorialNavigator {
    private TutorialMissionsPresenter presenter;

    /**
     * The flag lives in the fragment arguments so it is available again in onActivityCreated after
     * recreation.
     */
    public static TutorialMissions newInstance(boolean hasToUnlock) {
        TutorialMissions tutorialMissions = new TutorialMissions();
        Bundle args = new Bundle();
        args.putBoolean("hasToUnlock", hasToUnlock);
        tutorialMissions.setArguments(args);

        return tutorialMissions;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        Bundle args = getArguments();
        if (args != null) {
            boolean hasToUnlock = args.getBoolean("hasToUnlock");

            if (hasToUnlock) {
                // Must run before the presenter is built so that initialize sees the MISSIONS
                // sequence with its minimum level at -1.
                TutorialManager.getInstance().moveToSequence(SequenceType.MISSIONS);
                TutorialManager.getInstance().getCurrentSequence().setMinLevel(-1);
            }
        }

        // The presenter is given this view and registered with the base class before initialize
        // runs.
        presenter = new TutorialMissionsPresenterImpl(this);
        presenter.setView(this);
        setTutorialBasePresenter(presenter);
        presenter.initialize();
    }

    @Override
    public void moveArrowToMissionIcon() {
        Fragment home = miInterfaz.getFragmentByTag(Home.class.getName());
        final View homeView = home.getView();

        // A Home fragment without a view leaves nothing to point at, so onTutorialException is
        // raised.
        if (homeView == null) {
            presenter.onTutorialException();
        } else {
            // Posted so that the icon's width and position are read after the Home layout has run.
            homeView.post(new Runnable() {
                @Override
                public void run() {
                    final View missionIcon = homeView.findViewById(R.id.home_iv_misiones_bt);
                    // The icon width comes from the layout, while the arrow size comes from this
                    // unconstrained measure.
                    missionIcon.measure(0,0);

                    View arrow = vw.get(R.id.tutorial_employee_iv_action_arrow);
                    arrow.measure(0,0);

                    int arrowWidth = arrow.getMeasuredWidth();
                    int arrowHeight = arrow.getMeasuredHeight();

                    int[] location = new int[2];
                    missionIcon.getLocationOnScreen(location);

                    // Centres the arrow on the icon and puts its bottom at the icon's top. For
                    // example, an icon at x=300 and 100 wide with a 40-wide, 60-tall arrow at icon
                    // top 800 gives x = 300 + 50 - 20 = 330 and y = 740.
                    arrow.setX((location[0] + missionIcon.getWidth() / 2) - arrowWidth / 2);
                    arrow.setY(location[1] - arrowHeight);
                }
            });
        }
    }

    @Override
    public void configMissionButton() {
        final Home home = (Home) miInterfaz.getFragmentByTag(Home.class.getName());
        final View homeView = home.getView();

        // A null Home view is ignored here; only the arrow step reports it.
        if (homeView != null) {
            homeView.post(new Runnable() {
                @Override
                public void run() {
                    View touchView = vw.get(R.id.tutorial_employee_touch);
                    View missionIcon = homeView.findViewById(R.id.home_iv_misiones_bt);

                    resizeTouchViewToViewSize(touchView, missionIcon);
                    hookMissionIconListener(touchView, missionIcon);
                }
            });
        }
    }

    /**
     * Forwards every event to the icon and consumes the gesture. On ACTION_UP the touch
     * coordinates, relative to v, are shifted by v's left and top into parent space and tested
     * against v's bounds. Only a release inside calls onMissionIconClicked, with whether the icon
     * consumed the up event.
     */
    private void hookMissionIconListener(View touchView, final View missionIcon) {
        touchView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                boolean touched = missionIcon.dispatchTouchEvent(event);

                switch (event.getAction()) {
                    case MotionEvent.ACTION_UP:
                        Rect rect = new Rect(v.getLeft(), v.getTop(), v.getRight(), v.getBottom());
                        boolean isInside = rect.contains(v.getLeft() + (int) event.getX(), v.getTop() + (int) event.getY());

                        if (isInside) {
                            presenter.onMissionIconClicked(touched);
                        }
                        break;
                }

                return true;
            }
        });
    }

    @Override
    public boolean hasToMoveArrowToHome() {
        Fragment currentFragment = getCurrentNonTutorialFragment();
        // True for any current fragment other than Home, including null.
        return !(currentFragment instanceof Home);
    }

    @Override
    public boolean hasToMoveArrowToMissionIcon() {
        // True while no layer is present under the id getSafeLayoutId returns for the mission
        // description layout, so the arrow is wanted until that layer is open.
        int layoutId = LayoutIds.getInstance().getSafeLayoutId(R.layout.inc_misiones_desc);

        return miInterfaz.getLayerById(layoutId) == null;
    }
}
