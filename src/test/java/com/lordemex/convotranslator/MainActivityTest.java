/*
 * Drives MainActivity under Robolectric through the AppDriver rule to check the start screen and
 * the language picker dialog. Each test starts the activity with app.start() and taps views by id
 * with app.click. The picker is then found as a DialogFragment by its tag in the support fragment
 * manager, so picker() gives null once the dialog is dismissed. Rows are read only after scrolling
 * the RecyclerView to a position and calling AppDriver.idle(), because
 * findViewHolderForAdapterPosition has no holder for rows that are not laid out. The second test
 * checks that a choice outlives the activity by destroying it and starting a new one.
 */
package com.lordemex.convotranslator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.DialogFragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.lordemex.convotranslator.view.LanguageControls;
import com.lordemex.translator.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Rule
    public final AppDriver app = new AppDriver();

    @Test
    public void startShowsConversationAboveInputBarWithEnglishAndPolish() {
        MainActivity activity = app.start();

        assertTrue(app.conversation().messageList.isShown());
        LanguageControls left = activity.findViewById(R.id.conConversationControls1);
        LanguageControls right = activity.findViewById(R.id.conConversationControls2);
        assertEquals("EN", left.getLanguageCode());
        assertEquals("PL", right.getLanguageCode());
        assertEquals("Send", ((Button) activity.findViewById(R.id.btnConvoInput)).getText().toString());
        // isShown is true only when the view and all its ancestors are visible, so this also
        // proves the input bar itself is not hidden.
        for (int id : new int[]{R.id.txtConvoInput, R.id.imgConvoInputMicLeft, R.id.imgConvoInputMicRight,
                R.id.keyboardLeft, R.id.keyboardRight}) {
            assertTrue(activity.findViewById(id).isShown());
        }
    }

    @Test
    public void languagePickerChoiceSetsControlAndIsKeptForNextStart() {
        MainActivity activity = app.start();
        app.click(R.id.conConversationControls2);
        RecyclerView list = pickerList(R.id.recLanguagePickerMain);
        // Stays -1 if no row reads German; the later holder lookup then finds nothing and the test
        // fails.
        int german = -1;
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            list.scrollToPosition(i);
            AppDriver.idle();
            View row = list.findViewHolderForAdapterPosition(i).itemView;
            String name = ((TextView) row.findViewById(R.id.languageText)).getText().toString();
            if (name.equals("German")) german = i;
            // the current language is highlighted and can't be chosen again
            assertEquals(name.equals("Polish"), row.getBackground() != null);
        }
        // The picker lists every language, but its row text differs from Language.getName, which
        // gives Polski for PL while the row reads Polish.
        assertEquals(Language.getAllLanguages().size(), list.getAdapter().getItemCount());

        list.scrollToPosition(german);
        AppDriver.idle();
        list.findViewHolderForAdapterPosition(german).itemView.performClick();
        AppDriver.idle();
        // Clicking a row dismisses the dialog, so the tag no longer finds a fragment.
        assertNull(picker());
        assertEquals("DE", ((LanguageControls) activity.findViewById(R.id.conConversationControls2)).getLanguageCode());

        // Ending the first activity before a fresh start means the DE on the new control cannot
        // come from the old views, only from stored state.
        app.controller.pause().stop().destroy();
        assertEquals("DE", ((LanguageControls) app.start().findViewById(R.id.conConversationControls2)).getLanguageCode());
    }

    @Test
    public void languagePickerShowsRecentLanguagesAndCancelClosesWithoutChange() {
        MainActivity activity = app.start();
        app.sendAndTranslate("good morning");
        app.click(R.id.conConversationControls1);
        // After one EN-to-PL message the recent list holds two entries.
        assertEquals(2, pickerList(R.id.recLanguagePickerRecent).getAdapter().getItemCount());
        picker().getDialog().findViewById(R.id.btnLanguagePickerCancel).performClick();
        AppDriver.idle();

        assertNull(picker());
        // The left control still reads EN, so cancelling writes nothing back.
        assertEquals("EN", ((LanguageControls) activity.findViewById(R.id.conConversationControls1)).getLanguageCode());
    }

    private DialogFragment picker() {
        // The tag must match the one the activity shows the dialog with; any other string makes
        // every picker() call return null.
        return (DialogFragment) app.activity().getSupportFragmentManager().findFragmentByTag("LanguagePickerDialog:TAG");
    }

    private RecyclerView pickerList(int id) {
        // Valid only while the picker is open: after dismissal picker() gives null and this
        // throws.
        return picker().getDialog().findViewById(id);
    }
}
