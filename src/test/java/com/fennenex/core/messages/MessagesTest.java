/*
 * Opens the inbox through the More menu before each test, then drives its rows and buttons.
 * Results are checked both on screen and in the server's world JSON. messages() returns the live
 * mensajes array. A test can therefore confirm that a delete reached the server, or change the
 * array behind the app's back, as the error test does.
 */
package com.fennenex.core.messages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fennenex.AppRule;
import com.fennenex.core.R;
import com.fennenex.core.mainactivity.MainActivity;
import com.fennenex.core.messages.messageview.MessageViewer;
import com.fennenex.core.more.More;
import com.google.gson.JsonArray;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** The inbox, opened from More in MainActivity against the stand-in (seed: 3 messages, 1 read). */
@RunWith(RobolectricTestRunner.class)
public class MessagesTest {
    @Rule
    public AppRule app = new AppRule();
    private MainActivity activity;

    @Before
    public void openInbox() {
        activity = app.start();
        activity.cambiarDeFragment(new More());
        app.waitIdle();
        ViewGroup items = activity.findViewById(R.id.more_ll_items);
        // The Messages entry is found by its label, not by its position, so a reordered More list
        // does not break this setup. If the label is missing, the test stays on More.
        for (int i = 0; i < items.getChildCount(); i++)
            if ("Messages".equals(((TextView) items.getChildAt(i)).getText().toString()))
                items.getChildAt(i).performClick();
        app.waitIdle();
    }

    private JsonArray messages() {
        return app.server.world().getAsJsonArray("mensajes");
    }

    private View row(int position) {
        RecyclerView rv = activity.findViewById(R.id.messages_rv);
        // findViewHolderForAdapterPosition returns null for a row that is not laid out, so this
        // throws for an off-screen position.
        return rv.findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void listsTheMessagesAndOpensOneWhichBecomesRead() {
        List<String> texts = app.texts();
        assertTrue(texts.contains("Welcome to the club"));
        assertTrue(texts.contains("2026-12-10"));
        assertTrue(texts.contains("Unread messages: 2"));
        // Row 0 starts read, with its indicator hidden, and row 1 starts unread. Opening row 1
        // must turn its indicator off.
        assertEquals(View.INVISIBLE, row(0).findViewById(R.id.messages_item_v_unread).getVisibility());
        assertEquals(View.VISIBLE, row(1).findViewById(R.id.messages_item_v_unread).getVisibility());

        row(1).performClick();
        app.waitIdle();
        assertTrue(activity.getCurrentFragment() instanceof MessageViewer);
        assertTrue(app.texts().contains("You drew 1-1 with Harbour Town."));
        // Opening the message set its leido to 1 on the server.
        assertEquals(1, messages().get(1).getAsJsonObject().get("leido").getAsInt());

        activity.findViewById(R.id.messageviewer_tv_close).performClick();
        app.waitIdle();
        // The count goes from 2 to 1 only after the viewer closes, so the inbox refreshes its data
        // on return.
        assertTrue(app.texts().contains("Unread messages: 1"));
        assertEquals(View.INVISIBLE, row(1).findViewById(R.id.messages_item_v_unread).getVisibility());
    }

    @Test
    public void deletesOneMessage() {
        row(2).findViewById(R.id.messages_item_bt_delete).performClick();
        app.waitIdle();
        // The three seeded messages minus the deleted one leaves 2.
        assertEquals(2, messages().size());
        assertFalse(app.texts().contains("Bank interest"));
        assertEquals(2, ((RecyclerView) activity.findViewById(R.id.messages_rv)).getAdapter().getItemCount());
    }

    @Test
    public void deletesAllAfterTheConfirmAndShowsTheEmptyLabel() {
        activity.findViewById(R.id.messages_bt_delete_all).performClick();
        app.waitIdle();
        assertTrue(app.texts().contains("Delete all your messages?"));
        // The confirm is on screen but the server still holds all 3 messages, so deletion waits
        // for OK.
        assertEquals(3, messages().size());

        clickPopupButton("OK");
        assertEquals(0, messages().size());
        assertTrue(app.texts().contains("You have no messages"));
        assertEquals(View.GONE, activity.findViewById(R.id.messages_rv).getVisibility());
        assertFalse(activity.findViewById(R.id.messages_bt_delete_all).isEnabled());
        assertTrue(app.texts().contains("Unread messages: 0"));
    }

    /** Cancel closes the confirm and deletes nothing; an error answer is shown with its text. */
    @Test
    public void cancelKeepsTheMessagesAndAnErrorAnswerIsShown() {
        activity.findViewById(R.id.messages_bt_delete_all).performClick();
        app.waitIdle();
        clickPopupButton("Cancel");
        assertEquals(3, messages().size());
        assertFalse(app.texts().contains("Delete all your messages?"));

        // Message 2 is removed from the server only, and the list still shows its row. Its delete
        // button then asks for a message the server no longer has, which produces the error text.
        messages().remove(2);
        row(2).findViewById(R.id.messages_item_bt_delete).performClick();
        app.waitIdle();
        assertTrue(app.texts().contains("No such message"));
    }

    private void clickPopupButton(String label) {
        ViewGroup container = activity.findViewById(R.id.inc_popup_ll_button_container);
        for (int i = 0; i < container.getChildCount(); i++) {
            View button = container.getChildAt(i);
            // Every button whose label matches is clicked, not only the first; a single idle wait
            // follows the loop.
            if (label.equals(((TextView) button.findViewById(R.id.item_popup_button_tv)).getText().toString()))
                button.findViewById(R.id.item_popup_button_iv).performClick();
        }
        app.waitIdle();
    }
}
