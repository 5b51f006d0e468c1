/*
 * Hosts a tutorial overlay that a presenter drives. Once the activity exists, the overlay marks
 * the layer as on screen in TutorialManager, and the subclass sets the presenter. A message step
 * shows the text and turns a tap anywhere on the overlay into onMessageClicked. An action step
 * shows the arrow and a touch area placed over the target view. For a tab step, the overlay finds
 * the button in the activity's tab bar and, after layout, sets the arrow above it and the touch
 * area on it. Touches on that area go on to the tab, and a release is reported to the presenter;
 * closeTutorial clears the layer flag and removes the fragment.
 */
package com.fennenex.core.tutorial.base;

import android.app.Fragment;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fennenex.commons.commonfragment.CommonFragment;
import com.fennenex.core.R;
import com.fennenex.core.tutorial.TutorialManager;
import com.fennenex.core.tutorial.TutorialNavigator;
import com.fennenex.core.tutorial.base.presenter.TutorialBasePresenter;
import com.fennenex.core.tutorial.base.presenter.TutorialBasePresenterImpl;
import com.fennenex.core.tutorial.base.presenter.TutorialBaseView;
import com.fennenex.lib.core.Views;

/**
 * A tutorial overlay over the screen and its layers (MainActivity keeps it apart from the screens):
 * the employee's messages, and an arrow with a touch area that passes the taps through to the view
 * under it.
 */
public abstract class TutorialBase extends CommonFragment implements TutorialBaseView, TutorialNavigator {
	protected Views vw;
	/**
	 * The subclass sets this from onActivityCreated; the message tap, the tab touch area and
	 * onTutorialException all call it, so it must be set before any of them can run.
	 */
	private TutorialBasePresenter basePresenter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.tutorial_employee, container, false);
		// the overlay takes the taps that miss the touch area
		v.setClickable(true);
		vw = new Views(v);
		return v;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Cleared again only by closeTutorial; TutorialManager.hasLayerOnScreen reads this flag.
		TutorialManager.getInstance().setLayerOnScreen(true);
	}

	public void setTutorialBasePresenter(TutorialBasePresenter presenter) {
		basePresenter = presenter;
	}

	@Override
	public void closeTutorial() {
		TutorialManager.getInstance().setLayerOnScreen(false);
		// isAdded makes a second close, or a close after removal, do nothing;
		// commitAllowingStateLoss lets the removal go through even after the activity has saved
		// its state.
		if (isAdded())
			getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
	}

	/** The sequence is skipped and the tutorial closes (its presenter's exception path). */
	public void onTutorialException() {
		basePresenter.onTutorialException();
	}

	/** The screen under the tutorial. */
	public Fragment getCurrentNonTutorialFragment() {
		return miInterfaz.getCurrentFragment();
	}

	/** Sizes and places the touch area over the target view. */
	public void resizeTouchViewToViewSize(View touchView, View target) {
		int[] targetLocation = new int[2];
		target.getLocationOnScreen(targetLocation);
		int[] location = new int[2];
		getView().getLocationOnScreen(location);

		ViewGroup.LayoutParams params = touchView.getLayoutParams();
		params.width = target.getWidth();
		params.height = target.getHeight();
		touchView.setLayoutParams(params);
		// Both locations are on screen, so their difference is the target's offset from the
		// overlay's top-left; e.g. a target at (200, 900) with the overlay at (0, 75) puts the
		// touch area at x 200, y 825.
		touchView.setX(targetLocation[0] - location[0]);
		touchView.setY(targetLocation[1] - location[1]);
	}

	@Override
	public void showMessage(String text) {
		((TextView) vw.get(R.id.tutorial_employee_tv_text)).setText(text);
		vw.get(R.id.tutorial_employee_ll_message).setVisibility(View.VISIBLE);
		vw.get(R.id.tutorial_employee_iv_action_arrow).setVisibility(View.GONE);
		vw.get(R.id.tutorial_employee_touch).setVisibility(View.GONE);
		// The overlay was made clickable in onCreateView and the touch area is hidden, so a tap
		// anywhere on it moves to the next step.
		getView().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				basePresenter.onMessageClicked();
			}
		});
	}

	@Override
	public void showArrow() {
		// The listener is removed but the overlay stays clickable, so taps that miss the touch
		// area are taken and go nowhere.
		getView().setOnClickListener(null);
		vw.get(R.id.tutorial_employee_ll_message).setVisibility(View.GONE);
		vw.get(R.id.tutorial_employee_iv_action_arrow).setVisibility(View.VISIBLE);
		vw.get(R.id.tutorial_employee_touch).setVisibility(View.VISIBLE);
	}

	private View getTabbarButton(int tabbar) {
		// Any value other than TABBAR_HOME or TABBAR_TEAM maps to the Finances tab.
		int id = tabbar == TutorialBasePresenterImpl.TABBAR_HOME ? R.id.activity_main_tv_tab_home
				: tabbar == TutorialBasePresenterImpl.TABBAR_TEAM ? R.id.activity_main_tv_tab_team : R.id.activity_main_tv_tab_finances;
		// Looked up in the activity, because the tab bar lies outside this fragment's view.
		return getActivity().findViewById(id);
	}

	@Override
	public void moveArrowToTabbar(int tabbar) {
		final View tab = getTabbarButton(tabbar);
		final View arrow = vw.get(R.id.tutorial_employee_iv_action_arrow);
		// posted so that the overlay has been laid out
		getView().post(new Runnable() {
			@Override
			public void run() {
				int[] location = new int[2];
				tab.getLocationOnScreen(location);
				// The arrow sits above the tab, centred on it.
				arrow.setX(location[0] + tab.getWidth() / 2 - arrow.getWidth() / 2);
				arrow.setY(location[1] - arrow.getHeight());
			}
		});
	}

	@Override
	public void configTabbarButton(final int tabbar) {
		final View tab = getTabbarButton(tabbar);
		final View touchView = vw.get(R.id.tutorial_employee_touch);
		// Posted for the same reason: resizeTouchViewToViewSize reads sizes and locations that are
		// only real after layout.
		getView().post(new Runnable() {
			@Override
			public void run() {
				resizeTouchViewToViewSize(touchView, tab);
				touchView.setOnTouchListener(new View.OnTouchListener() {
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						// The touch area has the tab's size and place, so the event's local
						// coordinates fit the tab too; the tab shows its own press and handles its
						// click.
						boolean touched = tab.dispatchTouchEvent(event);
						// Only a release inside the touch area is reported, so a finger dragged
						// off before lifting does not count; touched is the tab's answer to that
						// last event.
						if (event.getAction() == MotionEvent.ACTION_UP
								&& new Rect(0, 0, v.getWidth(), v.getHeight()).contains((int) event.getX(), (int) event.getY()))
							basePresenter.onTabbarClicked(tabbar, touched);
						// Always consumed, so the overlay underneath never sees the gesture.
						return true;
					}
				});
			}
		});
	}
}
