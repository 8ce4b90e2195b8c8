/*
 * Builds the translator's main screen from two fragments: on first creation it puts a
 * ConversationFragment in the conversation container and a ConversationControlsFragment, which is
 * given the conversation's tag, in the controls container. The options menu acts on those
 * fragments, found again by tag, and on the default shared preferences. History screens go into
 * the conversation container through showOverConversation, and each transaction is pushed onto the
 * back stack so that Back or clearState undoes it.
 */
package com.lordemex.convotranslator;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import com.lordemex.convotranslator.dialog.ClearHistoryDialog;
import com.lordemex.convotranslator.dialog.HistoryDatabase;
import com.lordemex.translator.R;

/**
 * The live conversation above the input bar. History screens replace the conversation on the back
 * stack, so Back or clearState returns to it.
 */
public class MainActivity extends AppCompatActivity {
    /**
     * The tests look fragments up by these same literal strings, so a renamed tag must change
     * there too.
     */
    private static final String TAG_CONVERSATION = "TAG_CONVERSATION";
    private static final String TAG_CONTROLS = "TAG_CONTROLS";
    private static final String TAG_HISTORY_CONVERSATION = "TAG_HISTORY_CONVERSATION";
    /**
     * Key behind the auto-speak menu check; an unset value reads as true, both when the menu is
     * shown and when the item is toggled.
     */
    private static final String PREF_BOOL_AUTOSWAP = "PREF_BOOL_AUTOSWAP";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // After a recreation the fragment manager restores both fragments under their tags, so
        // adding them again would stack duplicates.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.conversationContainer, ConversationFragment.newInstance(), TAG_CONVERSATION)
                    .add(R.id.controlsContainer, ConversationControlsFragment.newInstance(TAG_CONVERSATION), TAG_CONTROLS)
                    .commit();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        menu.findItem(R.id.menuAutoSpeak).setChecked(getSettings().getBoolean(PREF_BOOL_AUTOSWAP, true));
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        ConversationFragment conversation = (ConversationFragment) fragmentManager.findFragmentByTag(TAG_CONVERSATION);

        switch (item.getItemId()) {
            case R.id.menuHistory:
                // The history list gets the live conversation's id and is added with no tag.
                showOverConversation(HistoryFragment.newInstance(conversation.getConversationId()), null);
                return true;
            case R.id.menuClearHistory:
                ClearHistoryDialog.newInstance().show(fragmentManager, "ClearHistoryDialog");
                return true;
            case R.id.menuNewConversation:
                // Starts a fresh conversation and empties the text box; in the tests the new
                // conversation's id is one more than the old one.
                conversation.reloadConversation(true);
                ((ConversationControlsFragment) fragmentManager.findFragmentByTag(TAG_CONTROLS)).clearInput();
                return true;
            case R.id.menuAutoSpeak:
                // Flips the stored value, writes it with apply, and checks the item at once rather
                // than waiting for onPrepareOptionsMenu.
                boolean autoSpeak = !getSettings().getBoolean(PREF_BOOL_AUTOSWAP, true);
                getSettings().edit().putBoolean(PREF_BOOL_AUTOSWAP, autoSpeak).apply();
                item.setChecked(autoSpeak);
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Shows a saved conversation, read-only, in place of the live one.
     */
    public void openHistoryEntry(long conversationId) {
        // The tag lets it be found later; it is pushed like the list, so Back from it returns to
        // the history list.
        showOverConversation(ConversationFragment.newInstanceForId(conversationId), TAG_HISTORY_CONVERSATION);
    }

    /**
     * Returns to the live conversation from any history screen.
     */
    public void clearState() {
        // Every history transaction is pushed with a null name, so popping inclusively from null
        // removes them all and the live conversation comes back.
        getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
    }

    /**
     * Wipes the history after the user confirmed it, says so and closes the app.
     */
    public void showFeedbackAndFinish() {
        // Recreating the table empties every saved conversation before the toast and finish.
        new HistoryDatabase(this).recreateTable();
        Toast.makeText(this, R.string.history_cleared, Toast.LENGTH_SHORT).show();
        finish();
    }

    private void showOverConversation(Fragment fragment, String tag) {
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.conversationContainer, fragment, tag)
                .addToBackStack(null)
                .commit();
    }

    private SharedPreferences getSettings() {
        return PreferenceManager.getDefaultSharedPreferences(this);
    }
}
