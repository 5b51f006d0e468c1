/*
 * Drives the contract renewals screen, reached in setup by the label of its More entry, and checks
 * the effects in the server's world JSON. user() and player() return live JSON objects. A test can
 * change the world before acting, then read what the app's requests changed afterwards. chooseDays
 * and renewFirstPlayer stand for the user's taps: open a row's spinner, select a day count, then
 * press Renew. The row helpers need the row bound in the RecyclerView, which is why the list is
 * scrolled before row 7 is used.
 */
package com.fennenex.core.renewals;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.fennenex.AppRule;
import com.fennenex.core.R;
import com.fennenex.core.mainactivity.MainActivity;
import com.fennenex.core.more.More;
import com.fennenex.core.renewals.renewalshow.RenewalShowFragment;
import com.fennenex.core.renewals.userrenewals.UserRenewalsFragment;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;

/** Contract renewals, opened from More in MainActivity against the stand-in (seed: 12 players, 40 days to spend, contracts up to 100). */
@RunWith(RobolectricTestRunner.class)
public class RenewalsTest {
    @Rule
    public AppRule app = new AppRule();
    private MainActivity activity;

    @Before
    public void openRenewals() {
        activity = app.start();
        activity.cambiarDeFragment(new More());
        app.waitIdle();
        ViewGroup items = activity.findViewById(R.id.more_ll_items);
        for (int i = 0; i < items.getChildCount(); i++)
            if ("Renew your players' contracts".equals(((TextView) items.getChildAt(i)).getText().toString()))
                items.getChildAt(i).performClick();
        app.waitIdle();
    }

    private RecyclerView list() {
        return activity.findViewById(R.id.userrenewals_rv);
    }

    private View row(int position) {
        // Returns a null holder if the position is not laid out, so calling this for an off-screen
        // row throws.
        return list().findViewHolderForAdapterPosition(position).itemView;
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private JsonObject user() {
        return app.server.world().getAsJsonObject("usuario");
    }

    private JsonObject player(int index) {
        return user().getAsJsonArray("plantilla").get(index).getAsJsonObject();
    }

    /** Opens the row's days spinner and picks the given days; returns the spinner. */
    private Spinner chooseDays(View row, int days) {
        row.findViewById(R.id.userrenewals_item_v_bt_spinner).performClick();
        Spinner spinner = row.findViewById(R.id.userrenewals_item_spinner);
        // The selection index equals the day count, because the entries start at 0: 41 entries
        // cover 0 to 40 days.
        spinner.setSelection(days);
        app.waitIdle();
        return spinner;
    }

    private void renewFirstPlayer(int days) {
        chooseDays(row(0), days);
        row(0).findViewById(R.id.userrenewals_item_tvp_renew).performClick();
        app.waitIdle();
    }

    @Test
    public void renewingSpendsTheDaysAndOpensTheCelebration() {
        assertTrue(app.texts().contains("Renew your players' contracts"));
        assertEquals("40", ((TextView) activity.findViewById(R.id.userrenewals_tv_acc_days_value)).getText().toString());
        assertEquals(12, list().getAdapter().getItemCount());
        assertEquals("05", ((TextView) row(0).findViewById(R.id.userrenewals_item_tv_days_left)).getText().toString());
        // Renew starts disabled, since no days are picked yet.
        assertFalse(row(0).findViewById(R.id.userrenewals_item_tvp_renew).isEnabled());

        renewFirstPlayer(10);

        // The user's 40 days minus the 10 spent leaves 30, and the first contract goes from 5 to
        // 15.
        assertEquals(30, user().get("dias_acumulados").getAsInt());
        assertEquals(15, player(0).get("dias_contrato").getAsInt());
        TextView toast = (TextView) ShadowToast.getLatestToast().getView();
        // The toast's view is itself a TextView, so its text is read directly. It shows the name
        // in capitals, while scene A shows it in mixed case.
        assertEquals("ALAN has renewed: 15 days left on his contract", toast.getText().toString());
        assertTrue(activity.getCurrentFragment() instanceof RenewalShowFragment);
    }

    @Test
    public void theCelebrationPlaysItsTwoScenesAndContinueCloses() {
        renewFirstPlayer(10);
        // Advances the main looper by 3 seconds so the celebration's timed switch has run: scene A
        // is gone and scene B's texts are showing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals("Renewal offer", text(R.id.renewalshow_a_tv_renewal_title));
        assertEquals("Alan", text(R.id.renewalshow_a_tv_player_name));
        assertEquals(View.GONE, activity.findViewById(R.id.renewalshow_scene_a).getVisibility());
        assertTrue(app.texts().contains("Riverside FC renews a contract"));
        assertTrue(app.texts().contains("ALAN has renewed: 15 days left on his contract"));

        activity.findViewById(R.id.renewalshow_b_tvp_continue).performClick();
        app.waitIdle();
        assertTrue(activity.getCurrentFragment() instanceof UserRenewalsFragment);
        // Once Continue closes the celebration, scene A's view is no longer in the hierarchy.
        assertEquals(null, activity.findViewById(R.id.renewalshow_scene_a));
        // The list was rebuilt from the server's new numbers: 30 days to spend, and 15 days left
        // in the first contract.
        assertEquals("30", ((TextView) activity.findViewById(R.id.userrenewals_tv_acc_days_value)).getText().toString());
        assertEquals("15", ((TextView) row(0).findViewById(R.id.userrenewals_item_tv_days_left)).getText().toString());
    }

    /** Each filter leaves out its position; with all four off the empty label shows. */
    @Test
    public void theFourFiltersNarrowTheList() {
        activity.findViewById(R.id.userrenewals_iv_filter_defense).performClick();
        app.waitIdle();
        // 12 players with the 4 defenders left out gives 8 rows.
        assertEquals(8, list().getAdapter().getItemCount());
        // The icon switches to its off drawable, identified by the resource it was created from.
        assertEquals(R.drawable.tab_df_off, shadowOf(((android.widget.ImageView) activity.findViewById(R.id.userrenewals_iv_filter_defense)).getDrawable()).getCreatedFromResId());

        int[] others = {R.id.userrenewals_iv_filter_guard, R.id.userrenewals_iv_filter_center, R.id.userrenewals_iv_filter_forward};
        for (int id : others) {
            activity.findViewById(id).performClick();
            app.waitIdle();
        }
        assertEquals(0, list().getAdapter().getItemCount());
        assertTrue(app.texts().contains("You have no players to renew"));

        // Turning center back on alone shows the 4 centers.
        activity.findViewById(R.id.userrenewals_iv_filter_center).performClick();
        app.waitIdle();
        assertEquals(4, list().getAdapter().getItemCount());
        assertFalse(app.texts().contains("You have no players to renew"));
    }

    /** Days run from 0 to the least of the user's days and the room left in the contract; 0 keeps Renew off. */
    @Test
    public void theDaysOfferedAreCappedByTheUserAndTheContract() {
        // 41 entries, from 0 to 40. For row 0 the cap is the user's 40 days, because a 5-day
        // contract under a limit of 100 has 95 days of room.
        assertEquals(41, chooseDays(row(0), 0).getAdapter().getCount());
        assertFalse(row(0).findViewById(R.id.userrenewals_item_tvp_renew).isEnabled());
        // Scrolling binds row 7 so that its view holder exists.
        list().scrollToPosition(7);
        app.waitIdle();
        // 11 entries, from 0 to 10. Row 7's contract has room for only 10 more days, which is
        // below the user's 40.
        assertEquals(11, chooseDays(row(7), 10).getAdapter().getCount());
        assertTrue(row(7).findViewById(R.id.userrenewals_item_tvp_renew).isEnabled());
        assertEquals("10", ((TextView) row(7).findViewById(R.id.userrenewals_item_tv_spinner_chosen_days)).getText().toString());
    }

    /** A refresh drops the row's choice; the same days picked again, on the real spinner that reports only a change, turn Renew on. */
    @Test
    public void theSameDaysCanBeChosenAgainAfterARefresh() {
        // The property is cleared in finally, so later tests in the same JVM get the default
        // spinner behaviour even if an assertion fails.
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
        try {
            chooseDays(row(0), 10);
            // Switching the defense filter off and on again rebuilds the rows; this is the refresh
            // that drops row 0's chosen days.
            for (int i = 0; i < 2; i++) {
                activity.findViewById(R.id.userrenewals_iv_filter_defense).performClick();
                app.waitIdle();
            }
            chooseDays(row(0), 10);
            assertTrue(row(0).findViewById(R.id.userrenewals_item_tvp_renew).isEnabled());
        } finally {
            System.clearProperty("robolectric.useRealSpinnerSelection");
        }
    }

    @Test
    public void anErrorAnswerIsShownAndSpendsNothing() {
        // 5 days is less than the 10 requested, so the server answers with an error.
        user().addProperty("dias_acumulados", 5);
        renewFirstPlayer(10);
        assertTrue(app.texts().contains("You don't have that many days"));
        // The contract is still 5 days and the screen stays on the list instead of opening the
        // celebration.
        assertEquals(5, player(0).get("dias_contrato").getAsInt());
        assertTrue(activity.getCurrentFragment() instanceof UserRenewalsFragment);
    }

    /** The pull gesture sets the spinner going; its end, a view animation that the host doesn't run, calls the listener. */
    @Test
    public void pullToRefreshFetchesTheListAgain() throws Exception {
        // Player 0 is raised to the 100-day limit on the server. After the refresh the list has 11
        // rows instead of 12, which shows the data was fetched again.
        player(0).addProperty("dias_contrato", 100);
        SwipeRefreshLayout srl = activity.findViewById(R.id.userrenewals_srl);
        long t = SystemClock.uptimeMillis();
        // One touch sequence: down near the top, moves in 30-pixel steps down to 600, then up. The
        // drag is long enough to start refreshing, as the next assertion checks.
        srl.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
        for (int y = 30; y <= 600; y += 30)
            srl.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 100, y, 0));
        srl.dispatchTouchEvent(MotionEvent.obtain(t, t + 700, MotionEvent.ACTION_UP, 100, 600, 0));
        assertTrue(srl.isRefreshing());
        // mListener is a private field of the AndroidX SwipeRefreshLayout; getDeclaredField throws
        // NoSuchFieldException if the library has no field by that name.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(srl)).onRefresh();
        app.waitIdle();
        assertEquals(11, list().getAdapter().getItemCount());
        // The reload triggered by the listener also turns the refresh spinner off.
        assertFalse(srl.isRefreshing());
    }
}
