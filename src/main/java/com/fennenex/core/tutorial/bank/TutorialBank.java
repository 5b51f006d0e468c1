/*
 * Runs the bank part of the tutorial as the view for its presenter. The presenter calls back here
 * to place the shared arrow over a control on the Finances or Bank screen, and to stretch the
 * touch view over that control. Touches on the touch view are forwarded to the real control, so
 * the player uses the actual screen. Bank taps are reported through onBankClicked, while the
 * deposit-all step reaches the presenter through onEvent. The two hasToMove methods tell the
 * presenter which of those screens is current. A missing fragment view in an arrow method is
 * passed to onTutorialException.
 */
package com.fennenex.core.tutorial.bank;

import android.app.Fragment;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.fennenex.busevents.tutorial.OnBankDepositAllConfirmed;
import com.fennenex.core.R;
import com.fennenex.core.bank.Bank;
import com.fennenex.core.finances.Finances;
import com.fennenex.core.tutorial.TutorialManager;
import com.fennenex.core.tutorial.TutorialNavigator;
import com.fennenex.core.tutorial.bank.presenter.TutorialBankPresenter;
import com.fennenex.core.tutorial.bank.presenter.TutorialBankPresenterImpl;
import com.fennenex.core.tutorial.bank.presenter.TutorialBankView;
import com.fennenex.core.tutorial.base.TutorialBase;
import com.fennenex.core.tutorial.model.SequenceType;

public class TutorialBank extends TutorialBase implements TutorialBankView, TutorialNavigator {
    private TutorialBankPresenter presenter;

    /**
     * Keeps the flag in the fragment arguments rather than in a field, so it survives the platform
     * recreating the fragment and is read back in onActivityCreated.
     */
    public static TutorialBank newInstance(boolean hasToUnlock) {
        TutorialBank tutorialBank = new TutorialBank();
        Bundle args = new Bundle();
        args.putBoolean("hasToUnlock", hasToUnlock);
        tutorialBank.setArguments(args);

        return tutorialBank;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        Bundle args = getArguments();
        if (args != null) {
            // getBoolean yields false when the key is absent, so a fragment built without
            // newInstance skips the sequence switch.
            boolean hasToUnlock = args.getBoolean("hasToUnlock");

            if (hasToUnlock) {
                // Switches the manager to the BANK sequence and sets its minimum level to -1
                // before the presenter exists, so initialize below runs against that sequence.
                TutorialManager.getInstance().moveToSequence(SequenceType.BANK);
                TutorialManager.getInstance().getCurrentSequence().setMinLevel(-1);
            }
        }

        // The presenter gets this view and is handed to the base class before initialize, so
        // anything initialize triggers finds both already wired.
        presenter = new TutorialBankPresenterImpl(this);
        presenter.setView(this);
        setTutorialBasePresenter(presenter);
        presenter.initialize();
    }

    @Override
    public void moveArrowToBankButton() {
        Fragment finances = miInterfaz.getFragmentByTag(Finances.class.getName());
        final View financesView = finances.getView();

        // With no view there are no positions to read, so the presenter is told through
        // onTutorialException instead of placing the arrow.
        if (financesView == null) {
            presenter.onTutorialException();
        } else {
            // Posted because getWidth and getLocationOnScreen only give real values once the
            // Finances layout has run.
            financesView.post(new Runnable() {
                @Override
                public void run() {
                    TextView tvBank = financesView.findViewById(R.id.finanzas_tv_banco);
                    ImageView ivBank = financesView.findViewById(R.id.finanzas_iv_banco);
                    View arrow = vw.get(R.id.tutorial_employee_iv_action_arrow);

                    int arrowWidth = arrow.getWidth();
                    int arrowHeight = arrow.getHeight();
                    int tvWidth = tvBank.getWidth();

                    int[] location = new int[2];
                    tvBank.getLocationOnScreen(location);

                    int[] locationImage = new int[2];
                    ivBank.getLocationOnScreen(locationImage);

                    // Puts the arrow's bottom on the bank image's top edge and centres it on the
                    // label's laid-out width. For example, a label at x=200 and 80 wide with a
                    // 40-wide arrow gives 200 + 40 - 20 = 220.
                    arrow.setY(locationImage[1] - arrowHeight);
                    arrow.setX((location[0] + tvWidth / 2) - arrowWidth / 2);
                }
            });
        }
    }

    @Override
    public void configBankButton() {
        final Finances finances = (Finances) miInterfaz.getFragmentByTag(Finances.class.getName());
        final View financesView = finances.getView();

        // Unlike the arrow step, a null view here does nothing, and the touch view keeps whatever
        // size and listener it had.
        if (financesView != null) {
            financesView.post(new Runnable() {
                @Override
                public void run() {
                    View touchView = vw.get(R.id.tutorial_employee_touch);
                    ImageView ivBank = financesView.findViewById(R.id.finanzas_iv_banco);

                    // The touch view is sized over the bank image before the listener is set, so
                    // the listener's bounds check covers the image's area.
                    resizeTouchViewToViewSize(touchView, ivBank);
                    hookBankButtonListener(touchView, ivBank);
                }
            });
        }
    }

    private void hookBankButtonListener(View touchView, final ImageView ivBank) {
        // Every event is dispatched to the bank image, and returning true keeps the whole gesture
        // on the touch view. On ACTION_UP, event x and y are relative to v, so adding getLeft and
        // getTop moves them into v's parent coordinates. With left 100 and width 50, a release at
        // x 30 tests 130 against [100,150) and counts. Only a release inside reports, passing
        // whether the image consumed that up event.
        touchView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                boolean touched = ivBank.dispatchTouchEvent(event);

                switch (event.getAction()) {
                    case MotionEvent.ACTION_UP:
                        Rect rect = new Rect(v.getLeft(), v.getTop(), v.getRight(), v.getBottom());
                        boolean isInside = rect.contains(v.getLeft() + (int) event.getX(), v.getTop() + (int) event.getY());

                        if (isInside) {
                            presenter.onBankClicked(touched);
                        }
                        break;
                }

                return true;
            }
        });
    }

    @Override
    public void moveArrowToDepositAllButton() {
        Bank bank = (Bank) miInterfaz.getFragmentByTag(Bank.class.getName());
        final View bankView = bank.getView();

        if (bankView == null) {
            presenter.onTutorialException();
        } else {
            // Posted so that the screen position is read after the Bank layout has run.
            bankView.post(new Runnable() {
                @Override
                public void run() {
                    final TextView depositAllButton = bankView.findViewById(R.id.banco_tv_ingresar_todo);
                    // measure(0,0) is an UNSPECIFIED spec, giving the natural size.
                    depositAllButton.measure(0,0);

                    final View arrow = vw.get(R.id.tutorial_employee_iv_action_arrow);
                    arrow.measure(0,0);
                    // Turned 180 degrees, because in this step the arrow is placed down from the
                    // button's top instead of above its target.
                    arrow.setRotation(180);

                    int arrowWidth = arrow.getMeasuredWidth();
                    int arrowHeight = arrow.getMeasuredHeight();
                    int depositAllButtonWidth = depositAllButton.getMeasuredWidth();

                    int[] locationDepositAllButton = new int[2];
                    depositAllButton.getLocationOnScreen(locationDepositAllButton);

                    // Centred on the button's measured width and moved one arrow height down from
                    // the button's top. With the button at y=500 and a 60-tall arrow, the arrow's
                    // top lands at 560.
                    arrow.setX(locationDepositAllButton[0] + (depositAllButtonWidth / 2) - (arrowWidth / 2));
                    arrow.setY(locationDepositAllButton[1] + (arrowHeight));
                }
            });
        }
    }

    @Override
    public void configDepositAllButton() {
        final Bank bank = (Bank) miInterfaz.getFragmentByTag(Bank.class.getName());
        final View bankView = bank.getView();

        // A null Bank view is ignored here, as in configBankButton.
        if (bankView != null) {
            bankView.post(new Runnable() {
                @Override
                public void run() {
                    View touchView = vw.get(R.id.tutorial_employee_touch);
                    View depositAllButton = bankView.findViewById(R.id.banco_tv_ingresar_todo);

                    resizeTouchViewToViewSize(touchView, depositAllButton);
                    hookDepositAllButtonLister(touchView, depositAllButton);
                }
            });
        }
    }

    /**
     * Hands the deposit-all confirmation straight to the presenter. This is the only path in this
     * class that reports progress for the deposit-all step.
     */
    public void onEvent(OnBankDepositAllConfirmed onBankDepositAllConfirmed) {
        presenter.onDepositAllConfirmed();
    }

    /**
     * Only forwards events and returns the button's own result. If the button does not consume
     * ACTION_DOWN, the rest of that gesture never reaches this listener.
     */
    private void hookDepositAllButtonLister(View touchView, final View depositAllButton) {
        touchView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return depositAllButton.dispatchTouchEvent(event);
            }
        });
    }

    @Override
    public boolean hasToMoveArrowToBank() {
        // A null current fragment fails the instanceof test, so this returns true. Only the Bank
        // screen makes it false.
        Fragment currentFragment = getCurrentNonTutorialFragment();
        return !(currentFragment instanceof Bank);
    }

    @Override
    public boolean hasToMoveArrowToFinances() {
        Fragment currentFragment = getCurrentNonTutorialFragment();
        // True unless Finances or Bank is current. On Finances only hasToMoveArrowToBank is true,
        // and on Bank both are false.
        return !(currentFragment instanceof Finances) && !(currentFragment instanceof Bank);
    }
}
