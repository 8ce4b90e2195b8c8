/*
 * Wraps the platform recognizer and acts as its own RecognitionListener: start makes a new
 * recognizer from the fragment's context, registers this object and listens in free-form mode for
 * languageCode. The ready and results callbacks call into ConversationControlsFragment, and stop
 * destroys the recognizer. Errors, partial results and the other callbacks produce no call into
 * the fragment.
 */
package com.lordemex.convotranslator.speech;

import android.content.Intent;
import android.os.Bundle;
import android.speech.RecognitionListener;
import android.speech.RecognizerIntent;

import com.lordemex.convotranslator.ConversationControlsFragment;

import java.util.ArrayList;

/**
 * Runs the platform's speech recognizer in one language inside the app: the fragment shows its
 * prompt when the recognizer is ready and gets the best result as text.
 */
public class SpeechRecognizer implements RecognitionListener {
    private final ConversationControlsFragment fragment;
    private final String languageCode;
    /**
     * Null before start and after stop.
     */
    private android.speech.SpeechRecognizer recognizer;

    public SpeechRecognizer(ConversationControlsFragment fragment, String languageCode) {
        this.fragment = fragment;
        this.languageCode = languageCode;
    }

    public void start() {
        // Needs the fragment attached, since the recognizer is built from its current context.
        recognizer = android.speech.SpeechRecognizer.createSpeechRecognizer(fragment.getContext());
        recognizer.setRecognitionListener(this);
        Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, languageCode);
        recognizer.startListening(intent);
    }

    /**
     * Ends recognition and releases the recognizer.
     */
    public void stop() {
        // The null check lets stop run before start or twice in a row.
        if (recognizer != null) {
            recognizer.destroy();
            recognizer = null;
        }
    }

    @Override
    public void onReadyForSpeech(Bundle params) {
        fragment.showListeningPrompt();
    }

    @Override
    public void onResults(Bundle results) {
        ArrayList<String> texts = results.getStringArrayList(android.speech.SpeechRecognizer.RESULTS_RECOGNITION);
        // Only the first candidate is shown; a missing or empty list leaves the fragment
        // unchanged.
        if (texts != null && !texts.isEmpty()) {
            fragment.showRecognizedText(texts.get(0));
        }
    }

    /**
     * Empty bodies: RecognitionListener requires these methods, and nothing here uses their data.
     */
    @Override
    public void onBeginningOfSpeech() {}

    @Override
    public void onRmsChanged(float rmsdB) {}

    @Override
    public void onBufferReceived(byte[] buffer) {}

    @Override
    public void onEndOfSpeech() {}

    @Override
    public void onError(int error) {}

    @Override
    public void onPartialResults(Bundle partialResults) {}

    @Override
    public void onEvent(int eventType, Bundle params) {}
}
