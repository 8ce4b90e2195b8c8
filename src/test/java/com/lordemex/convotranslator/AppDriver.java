/*
 * Each test gets a fresh TranslationServer whose url is written to PREF_TRANSLATE_URL before the
 * activity exists, and the server is stopped afterwards. The helpers reach the fragments by the
 * tags MainActivity uses and through their package-visible fields. They also run the Robolectric
 * main looper, since translations come back from a worker thread as posts to it. waitFor
 * alternates short sleeps with running the looper until a condition holds.
 */
package com.lordemex.convotranslator;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.lordemex.convotranslator.conversation.ConversationMessage;
import com.lordemex.translator.R;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import translationstub.TranslationServer;

/**
 * A test rule: the translation stand-in server runs for each test and the app's setting points at
 * it. Starts MainActivity under Robolectric and drives it as a user would.
 */
public class AppDriver extends ExternalResource {
    public TranslationServer server;
    public ActivityController<MainActivity> controller;

    @Override
    protected void before() throws IOException {
        server = TranslationServer.start(0);
        // The literal must equal SpeechSession.PREF_TRANSLATE_URL, which is read on each
        // processMessage, so a test may also point it elsewhere later.
        settings().edit().putString("PREF_TRANSLATE_URL", server.url()).commit();
    }

    @Override
    protected void after() {
        server.stop();
    }

    /**
     * Static so tests can change settings before calling start.
     */
    public static SharedPreferences settings() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    public MainActivity start() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        // setup runs the lifecycle up to resumed; idle then runs work queued meanwhile, such as
        // the committed fragment transaction.
        idle();
        return activity();
    }

    public MainActivity activity() {
        return controller.get();
    }

    public ConversationControlsFragment controls() {
        return (ConversationControlsFragment) activity().getSupportFragmentManager().findFragmentByTag("TAG_CONTROLS");
    }

    public ConversationFragment conversation() {
        return (ConversationFragment) activity().getSupportFragmentManager().findFragmentByTag("TAG_CONVERSATION");
    }

    public void click(int id) {
        activity().findViewById(id).performClick();
        idle();
    }

    /** Types the text and taps Send. */
    public void send(String text) {
        controls().inputText.setText(text);
        click(R.id.btnConvoInput);
    }

    /** Sends the text and waits for its row's translation. */
    public String sendAndTranslate(String text) {
        send(text);
        // The text must be non-blank: blank input adds no row, and the last item taken here would
        // then be an older row or none at all.
        final List<Object> items = conversation().conversationAdapter.getItems();
        final ConversationMessage message = (ConversationMessage) items.get(items.size() - 1);
        // A failed translation is stored as an empty string, which also ends the wait.
        waitFor(() -> message.getTranslation() != null);
        return message.getTranslation();
    }

    public List<ConversationMessage> rows() {
        List<ConversationMessage> rows = new ArrayList<>();
        // Every adapter item is cast, so this assumes the list holds only messages.
        for (Object item : conversation().conversationAdapter.getItems()) {
            rows.add((ConversationMessage) item);
        }
        return rows;
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the main thread run until the condition holds. */
    public static void waitFor(BooleanSupplier condition) {
        // There is a ten-second limit; the 5 ms sleeps give the worker thread time, and idle
        // delivers its posted answer.
        long deadline = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            idle();
        }
    }
}
