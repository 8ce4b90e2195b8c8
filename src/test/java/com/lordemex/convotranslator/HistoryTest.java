/*
 * Robolectric tests of history, driven through the options menu. They cover listing and opening an
 * earlier conversation, the order of Back presses, leaving history by focusing the text box, the
 * clear-history dialog and starting a new conversation. Each test begins with MainActivity
 * launched by setUp against a fresh TranslationServer.
 */
package com.lordemex.convotranslator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;
import android.widget.TextView;

import com.lordemex.convotranslator.conversation.ConversationMessage;
import com.lordemex.convotranslator.dialog.HistoryDatabase;
import com.lordemex.translator.R;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HistoryTest {
    @Rule
    public final AppDriver app = new AppDriver();
    private MainActivity activity;

    @Before
    public void setUp() {
        activity = app.start();
    }

    @Test
    public void historyListsEarlierConversationAndOpensItReadOnly() {
        // Two rows go into one conversation and one into a new conversation, so history holds one
        // earlier conversation besides the live one.
        app.sendAndTranslate("good morning");
        app.sendAndTranslate("cat");
        menu(R.id.menuNewConversation);
        app.sendAndTranslate("dog");
        menu(R.id.menuHistory);

        RecyclerView list = activity.findViewById(R.id.recHistoryRecycler);
        // Only the earlier conversation is listed, not the live one.
        assertEquals(1, list.getAdapter().getItemCount());
        TextView date = activity.findViewById(R.id.txtListHistoryDate);
        // The entry's date is today's, in month/day/year order and the default locale.
        assertEquals(new SimpleDateFormat("MM/dd/yyyy").format(new Date()), date.getText().toString());
        assertNotNull(((ImageView) activity.findViewById(R.id.listHistoryFlagOne)).getDrawable());
        assertNotNull(((ImageView) activity.findViewById(R.id.listHistoryFlagTwo)).getDrawable());
        String text = ((TextView) activity.findViewById(R.id.txtListHistoryText)).getText().toString();
        // The preview may be either message, so the test does not fix which one.
        assertTrue(Arrays.asList("good morning", "cat").contains(text));

        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        AppDriver.idle();
        // openHistoryEntry tags the saved conversation, which is how it is found here.
        ConversationFragment saved = (ConversationFragment) activity.getSupportFragmentManager().findFragmentByTag("TAG_HISTORY_CONVERSATION");
        assertTrue(saved.isVisible());
        List<Object> rows = saved.conversationAdapter.getItems();
        assertEquals("good morning", ((ConversationMessage) rows.get(0)).getSourceText());
        // The second row keeps its translation, cat as kot.
        assertEquals("kot", ((ConversationMessage) rows.get(1)).getTranslation());

        // The first Back returns to the history list and the second to the live conversation,
        // which still holds the new conversation's row.
        activity.onBackPressed();
        AppDriver.idle();
        assertTrue(activity.findViewById(R.id.recHistoryRecycler).isShown());
        activity.onBackPressed();
        AppDriver.idle();
        assertTrue(app.conversation().isVisible());
        assertEquals("dog", app.rows().get(0).getSourceText());
    }

    @Test
    public void focusingTextBoxOnHistoryScreenReturnsToLiveConversation() {
        app.sendAndTranslate("good morning");
        menu(R.id.menuHistory);
        assertFalse(app.conversation().isVisible());

        // Focus goes to the list first so that focusing the text box is a real change; that focus
        // returns to the live conversation and empties the back stack.
        activity.findViewById(R.id.recHistoryRecycler).requestFocus();
        app.controls().inputText.requestFocus();
        AppDriver.idle();

        assertTrue(app.conversation().isVisible());
        assertEquals(0, activity.getSupportFragmentManager().getBackStackEntryCount());
    }

    @Test
    public void clearHistoryCancelKeepsItAndOkWipesItAndFinishes() {
        app.sendAndTranslate("good morning");
        HistoryDatabase db = new HistoryDatabase(activity);

        // Cancel leaves the entry and the activity as they were.
        clearHistoryButton(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(1, db.loadEntries().size());
        assertFalse(activity.isFinishing());

        // OK recreates the table, shows the toast and finishes the activity.
        clearHistoryButton(DialogInterface.BUTTON_POSITIVE);
        assertEquals(0, db.loadEntries().size());
        assertTrue(activity.isFinishing());
        assertEquals("History cleared", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void newConversationEmptiesListAndSavesUnderNewId() {
        app.sendAndTranslate("good morning");
        long firstId = app.conversation().getConversationId();
        // An unsent draft, to show that a new conversation clears the box.
        app.controls().inputText.setText("draft");

        menu(R.id.menuNewConversation);
        assertEquals(0, app.rows().size());
        assertEquals("", app.controls().inputText.getText().toString());

        app.sendAndTranslate("dog");
        // The new conversation's id is one higher, while the first conversation keeps its single
        // row.
        assertEquals(firstId + 1, app.conversation().getConversationId());
        assertEquals("pies", new HistoryDatabase(activity).loadConversation(firstId + 1).get(0).getTranslation());
        assertEquals(1, new HistoryDatabase(activity).loadConversation(firstId).size());
    }

    private void menu(int id) {
        // The Robolectric shadow hands the item to the activity's menu handling as a tap would.
        shadowOf(activity).clickMenuItem(id);
        AppDriver.idle();
    }

    private void clearHistoryButton(int button) {
        menu(R.id.menuClearHistory);
        // Found by the tag MainActivity shows the dialog under; the cast assumes a support
        // AlertDialog.
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("ClearHistoryDialog");
        ((AlertDialog) dialog.getDialog()).getButton(button).performClick();
        AppDriver.idle();
    }
}
