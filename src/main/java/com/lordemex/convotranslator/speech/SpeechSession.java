package com.lordemex.convotranslator.speech;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.util.Log;
import android.util.SparseArray;

import com.lordemex.convotranslator.conversation.ConversationMessage;

import org.json.JSONArray;
import org.json.JSONException;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Locale;
import java.util.NoSuchElementException;
import java.util.Scanner;

/**
 * Translates conversation messages through the translation web service, off the main thread.
 * Messages are kept by session index for the life of the process, so a fragment recreated after a
 * rotation gets them back, and answers go to the listener of the newest session.
 */
public class SpeechSession {
    public static final String PREF_TRANSLATE_URL = "PREF_TRANSLATE_URL";
    private static final String DEFAULT_TRANSLATE_URL = "https://translate.googleapis.com/translate_a/single";

    private static final SparseArray<ConversationMessage> messages = new SparseArray<>();
    private static SpeechSessionListener listener;

    private final Context context;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public interface SpeechSessionListener {
        void onTextSubmitted(int index, String text);
    }

    public SpeechSession(Activity activity, SpeechSessionListener listener) {
        this.context = activity.getApplicationContext();
        SpeechSession.listener = listener;
    }

    /**
     * The translation comes back on the main thread as onTextSubmitted(index, text); a failure
     * comes back as an empty text.
     */
    public void processMessage(final ConversationMessage message, final int index) {
        messages.put(index, message);
        final String url = PreferenceManager.getDefaultSharedPreferences(context)
                .getString(PREF_TRANSLATE_URL, DEFAULT_TRANSLATE_URL);

        new Thread(new Runnable() {
            @Override
            public void run() {
                final String translation = translate(url, message);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onTextSubmitted(index, translation);
                    }
                });
            }
        }).start();
    }

    /**
     * The kept messages with session indexes from to to - 1.
     */
    public ArrayList<ConversationMessage> getMessages(int from, int to) {
        ArrayList<ConversationMessage> list = new ArrayList<>();
        for (int i = from; i < to; i++) {
            list.add(messages.get(i));
        }
        return list;
    }

    /**
     * The answer is a JSON array whose first element lists the translated segments, each an array
     * that starts with its text.
     */
    private static String translate(String url, ConversationMessage message) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url
                    + "?client=gtx&sl=" + message.getSourceLang().toLowerCase(Locale.ROOT)
                    + "&tl=" + message.getTargetLang().toLowerCase(Locale.ROOT)
                    + "&dt=t&q=" + URLEncoder.encode(message.getSourceText(), "UTF-8")).openConnection();
            try {
                String answer = new Scanner(connection.getInputStream(), "UTF-8").useDelimiter("\\A").next();
                JSONArray segments = new JSONArray(answer).getJSONArray(0);
                StringBuilder translation = new StringBuilder();
                for (int i = 0; i < segments.length(); i++) {
                    translation.append(segments.getJSONArray(i).getString(0));
                }
                return translation.toString();
            } finally {
                connection.disconnect();
            }
        } catch (IOException | JSONException | NoSuchElementException e) {
            Log.e("SpeechSession", "translate: " + e);
            return "";
        }
    }
}
