/*
 * Covers speech input and output of MainActivity under Robolectric. Before each test a receiver
 * answers the recognizer's language-details broadcast with en-GB, en-US and pl-PL; the DE test
 * relies on DE being absent from that list. Mic buttons are checked through the intent they start
 * for a result and a faked RESULT_OK reply. The in-app recognizer is checked through a faked
 * audio-permission answer and ShadowSpeechRecognizer callbacks. Speech output is checked through
 * ShadowTextToSpeech once its init listener is told SUCCESS. Expected texts such as dobry rano are
 * word-by-word translations.
 */
package com.lordemex.convotranslator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.widget.TextView;

import com.lordemex.translator.R;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowSpeechRecognizer;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class VoiceTest {
    @Rule
    public final AppDriver app = new AppDriver();

    @Before
    public void setUp() {
        // the device's recognizer answers the app's ordered broadcast with the languages it supports
        RuntimeEnvironment.getApplication().registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Bundle extras = new Bundle();
                extras.putStringArrayList(RecognizerIntent.EXTRA_SUPPORTED_LANGUAGES,
                        new ArrayList<>(Arrays.asList("en-GB", "en-US", "pl-PL")));
                // The list goes back as result extras, where the sender's final receiver reads it
                // under EXTRA_SUPPORTED_LANGUAGES.
                setResultExtras(extras);
            }
        }, new IntentFilter(RecognizerIntent.ACTION_GET_LANGUAGE_DETAILS));
    }

    @Test
    public void micTapsStartRecognizerAndSendItsFirstResult() {
        app.start();

        // The left mic asks for en-GB although en-US is listed too; of the two candidates, only
        // the first becomes the row's source text, and side 0 marks the left speaker.
        assertEquals("good morning", recognize(R.id.imgConvoInputMicLeft, "en-GB", "good morning"));
        assertEquals(0, app.rows().get(0).getSide());
        assertEquals("dobry rano", app.rows().get(0).getTranslation());

        recognize(R.id.imgConvoInputMicRight, "pl-PL", "dobry wieczór");
        // The right mic speaks Polish, so its row is side 1 and its translation runs from PL to
        // EN.
        assertEquals(1, app.rows().get(1).getSide());
        assertEquals("good evening", app.rows().get(1).getTranslation());
    }

    @Test
    public void micTapInUnsupportedLanguageShowsToast() {
        // commit writes synchronously, so the stored DE is in place before app.start() reads it;
        // the test treats PREF_FLAG_1 as the left control's code.
        AppDriver.settings().edit().putString("PREF_FLAG_1", "DE").commit();
        ShadowActivity activity = shadowOf(app.start());

        app.click(R.id.imgConvoInputMicLeft);

        // No recognizer activity is started; the toast is the only sign of the refusal.
        assertNull(activity.getNextStartedActivityForResult());
        assertEquals("Language is not supported", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void grantedAudioPermissionRunsInAppRecognizerIntoTextBox() {
        MainActivity activity = app.start();
        answerAudioPermission(PackageManager.PERMISSION_GRANTED);
        TextView status = activity.findViewById(R.id.txtConvoInputMic);
        // Wait... shows until the recognizer reports it is ready.
        assertEquals("Wait...", status.getText().toString());

        ShadowSpeechRecognizer recognizer = shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer());
        // The in-app recognizer gets the bare code PL, the default right-hand language, unlike the
        // mic intents, which carry pl-PL.
        assertEquals("PL", recognizer.getLastRecognizerIntent().getStringExtra(RecognizerIntent.EXTRA_LANGUAGE));
        recognizer.triggerOnReadyForSpeech(new Bundle());
        assertEquals("Speak now...", status.getText().toString());
        Bundle results = new Bundle();
        // Two candidates are given; only the first should reach the text box.
        results.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, new ArrayList<>(Arrays.asList("cześć", "część")));
        recognizer.triggerOnResults(results);
        AppDriver.idle();

        // This path fills the input box and hides the mic layout but sends nothing, so no row is
        // added.
        assertEquals("cześć", app.controls().inputText.getText().toString());
        assertEquals(View.GONE, activity.findViewById(R.id.micInputLayout).getVisibility());
        assertEquals(0, app.rows().size());
    }

    @Test
    public void deniedAudioPermissionShowsToast() {
        app.start();
        answerAudioPermission(PackageManager.PERMISSION_DENIED);

        assertEquals("Permission for audio recording was denied", ShadowToast.getTextOfLatestToast());
        // A denial must stop before any SpeechRecognizer is created.
        assertNull(ShadowSpeechRecognizer.getLatestSpeechRecognizer());
    }

    @Test
    public void rowsAreSpokenOnTapAndAtOnceWhileAutoSpeakIsOn() {
        MainActivity activity = app.start();
        ShadowTextToSpeech tts = startSpeechEngine();
        // Only Polish is declared available, so speaking the Polish translation can succeed.
        ShadowTextToSpeech.addLanguageAvailability(new Locale("pl"));

        app.sendAndTranslate("good morning");
        // Auto-speak is on at start, so the translation is spoken as soon as it arrives, in
        // Polish.
        assertEquals("dobry rano", tts.getLastSpokenText());
        assertEquals("pl", tts.getCurrentLanguage().getLanguage());

        tts.clearLastSpokenText();
        // Tapping a row speaks its translation again.
        app.conversation().messageList.findViewHolderForAdapterPosition(0).itemView.performClick();
        assertEquals("dobry rano", tts.getLastSpokenText());

        // The menu item toggles auto-speak: the first click turns it off, so cat is not spoken,
        // and the second turns it back on, so dog is spoken as pies.
        shadowOf(activity).clickMenuItem(R.id.menuAutoSpeak);
        tts.clearLastSpokenText();
        app.sendAndTranslate("cat");
        assertNull(tts.getLastSpokenText());
        shadowOf(activity).clickMenuItem(R.id.menuAutoSpeak);
        app.sendAndTranslate("dog");
        assertEquals("pies", tts.getLastSpokenText());
    }

    @Test
    public void languageTheSpeechEngineLacksShowsToast() {
        app.start();
        ShadowTextToSpeech tts = startSpeechEngine();

        app.sendAndTranslate("good morning");

        // No language availability is added in this test, so Polish counts as missing and the
        // toast names it by Language.getName, Polski.
        assertEquals("Polski is not supported by speech engine.", ShadowToast.getTextOfLatestToast());
        assertNull(tts.getLastSpokenText());
    }

    /**
     * Taps a mic, checks the started intent's action and language, replies RESULT_OK with the text
     * plus a second candidate, and returns the newest row's source text so callers can check that
     * the first candidate won.
     */
    private String recognize(int micId, String language, String text) {
        app.click(micId);
        ShadowActivity activity = shadowOf(app.activity());
        Intent request = activity.getNextStartedActivityForResult().intent;
        assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, request.getAction());
        assertEquals(language, request.getStringExtra(RecognizerIntent.EXTRA_LANGUAGE));
        Intent result = new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS,
                new ArrayList<>(Arrays.asList(text, "other")));
        activity.receiveResult(request, Activity.RESULT_OK, result);
        // The translation arrives asynchronously, so the row is read only once its translation is
        // no longer null.
        AppDriver.waitFor(() -> app.rows().get(app.rows().size() - 1).getTranslation() != null);
        return app.rows().get(app.rows().size() - 1).getSourceText();
    }

    /**
     * Sends the request through the app's own path so Robolectric records its request code, then
     * feeds the given answer back with that same code.
     */
    private void answerAudioPermission(int grant) {
        app.controls().requestPermissions(new String[]{Manifest.permission.RECORD_AUDIO}, 1);
        int requestCode = shadowOf(app.activity()).getLastRequestedPermission().requestCode;
        app.activity().onRequestPermissionsResult(requestCode, new String[]{Manifest.permission.RECORD_AUDIO}, new int[]{grant});
        AppDriver.idle();
    }

    private static ShadowTextToSpeech startSpeechEngine() {
        // The shadow engine reports ready only when the test fires onInit, so speech works only
        // from this point on.
        ShadowTextToSpeech tts = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());
        tts.getOnInitListener().onInit(TextToSpeech.SUCCESS);
        return tts;
    }
}
