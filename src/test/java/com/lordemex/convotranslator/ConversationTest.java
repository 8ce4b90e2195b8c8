/*
 * Robolectric tests of the live conversation, run through AppDriver. They cover typed and blank
 * input, switching direction with the right keyboard, failed and non-JSON answers, keeping rows
 * and languages across recreation, and the ConversationMessage Bundle round trip. Expected
 * translations are the fixed answers of TranslationServer, except in the test that serves its own
 * JSON.
 */
package com.lordemex.convotranslator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.graphics.drawable.ColorDrawable;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.lordemex.convotranslator.conversation.ConversationMessage;
import com.lordemex.convotranslator.dialog.HistoryDatabase;
import com.lordemex.convotranslator.view.LanguageControls;
import com.lordemex.translator.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ConversationTest {
    @Rule
    public final AppDriver app = new AppDriver();

    @Test
    public void typedEntryIsTranslatedShownAndSaved() {
        MainActivity activity = app.start();

        // The translation appears in the row's second text view, and the entry, with side 0, is
        // saved under the live conversation id.
        assertEquals("dobry rano", app.sendAndTranslate("good morning"));
        assertEquals("dobry rano", rowText(0, R.id.txtListConvoTwo));
        assertEquals(0, app.rows().get(0).getSide());
        List<ConversationMessage> saved = new HistoryDatabase(activity).loadConversation(app.conversation().getConversationId());
        assertEquals(1, saved.size());
        assertEquals("good morning", saved.get(0).getSourceText());
        assertEquals("dobry rano", saved.get(0).getTranslation());
    }

    @Test
    public void blankInputSendsNothingAndRightKeyboardReversesDirection() {
        MainActivity activity = app.start();
        // Whitespace alone adds no row and still clears the box.
        app.send("   ");
        assertEquals(0, app.rows().size());
        assertEquals("", app.controls().inputText.getText().toString());

        // After the right keyboard is tapped the direction is PL to EN; this send goes through the
        // editor's Done action, so the wait must also cover the row being added.
        app.click(R.id.keyboardRight);
        app.controls().inputText.setText("dobry wieczór");
        app.controls().inputText.onEditorAction(EditorInfo.IME_ACTION_DONE);
        AppDriver.waitFor(() -> app.rows().size() == 1 && app.rows().get(0).getTranslation() != null);

        ConversationMessage row = app.rows().get(0);
        assertEquals("PL", row.getSourceLang());
        assertEquals("EN", row.getTargetLang());
        assertEquals("good evening", row.getTranslation());
        View rowView = app.conversation().messageList.findViewHolderForAdapterPosition(0).itemView;
        // Rows from this side get the rowGrey background; the cast assumes it is a plain
        // ColorDrawable.
        assertEquals(ContextCompat.getColor(activity, R.color.rowGrey), ((ColorDrawable) rowView.getBackground()).getColor());
    }

    @Test
    public void failedTranslationShowsMessageAndSavesEmptyTranslation() {
        MainActivity activity = app.start();
        // With no server the request fails and SpeechSession hands back an empty text, so the row
        // shows the error string while the database keeps the empty value.
        app.server.stop();

        assertEquals("", app.sendAndTranslate("good morning"));
        assertEquals("Something went wrong with translation.", rowText(0, R.id.txtListConvoTwo));
        List<ConversationMessage> saved = new HistoryDatabase(activity).loadConversation(app.conversation().getConversationId());
        assertEquals(1, saved.size());
        assertEquals("", saved.get(0).getTranslation());
    }

    @Test
    public void answerSegmentsAreJoinedAndAnAnswerThatIsNotJsonIsAFailure() throws Exception {
        // A one-element array lets the handler read whichever answer is current; its first element
        // holds two segments, "dobry " and "rano", which must join into "dobry rano".
        final String[] answer = {"[[[\"dobry \",\"good \"],[\"rano\",\"morning\"]],null,\"en\"]"};
        // Port 0 lets the system pick a free port, which is read back below.
        HttpServer service = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        service.createContext("/", exchange -> {
            byte[] body = answer[0].getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        service.start();
        // Replaces the url the rule stored, for every later processMessage.
        AppDriver.settings().edit().putString("PREF_TRANSLATE_URL", "http://127.0.0.1:" + service.getAddress().getPort()).commit();
        app.start();

        assertEquals("dobry rano", app.sendAndTranslate("good morning"));
        // This answer is not JSON, so parsing fails and the result is the same empty text as a
        // network failure.
        answer[0] = "<html>busy</html>";
        assertEquals("", app.sendAndTranslate("good morning"));
        service.stop(0);
    }

    @Test
    public void rotationKeepsRowsInOrderLanguagesAndDirection() {
        app.start();
        app.sendAndTranslate("good morning");
        app.click(R.id.keyboardRight);
        app.sendAndTranslate("dobry wieczór");
        long conversationId = app.conversation().getConversationId();
        // Sent without waiting, so its answer can still be in flight during the recreation below.
        app.send("kot");

        // The static message store and listener in SpeechSession let the pending answer reach the
        // new fragment's third row.
        app.controller.recreate();
        AppDriver.waitFor(() -> app.rows().get(2).getTranslation() != null);

        assertEquals("good morning", rowText(0, R.id.txtListConvoOne));
        assertEquals("dobry wieczór", rowText(1, R.id.txtListConvoOne));
        assertEquals("cat", rowText(2, R.id.txtListConvoTwo));
        assertEquals(conversationId, app.conversation().getConversationId());
        assertEquals(3, new HistoryDatabase(app.activity()).loadConversation(conversationId).size());
        // The language controls get their codes back from saved view state.
        assertEquals("EN", ((LanguageControls) app.activity().findViewById(R.id.conConversationControls1)).getLanguageCode());
        assertEquals("PL", ((LanguageControls) app.activity().findViewById(R.id.conConversationControls2)).getLanguageCode());

        // The direction survives too: Polish input still goes to English.
        assertEquals("dog", app.sendAndTranslate("pies"));
    }

    @Test
    public void messageBundleRoundTripKeepsAllButTranslation() {
        // The last argument is the side, as getSide shows below.
        ConversationMessage message = new ConversationMessage("EN", "good morning", "PL", 1);
        message.setTranslation("dobry rano");

        ConversationMessage copy = ConversationMessage.fromBundle(message.toBundle());

        assertEquals("EN", copy.getSourceLang());
        assertEquals("good morning", copy.getSourceText());
        assertEquals("PL", copy.getTargetLang());
        assertEquals(message.getTime(), copy.getTime());
        assertEquals(1, copy.getSide());
        // The translation is not part of the Bundle, so the copy has none.
        assertNull(copy.getTranslation());
    }

    private String rowText(int position, int id) {
        // RecyclerView binds only rows near the viewport, so the test scrolls and lays out before
        // asking for the holder.
        app.conversation().messageList.scrollToPosition(position);
        AppDriver.idle();
        return ((TextView) app.conversation().messageList.findViewHolderForAdapterPosition(position).itemView
                .findViewById(id)).getText().toString();
    }
}
