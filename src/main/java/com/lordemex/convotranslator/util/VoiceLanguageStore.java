package com.lordemex.convotranslator.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;

/**
 * Keeps lists of language codes, such as those the speech recognizer supports, in the app's
 * shared preferences.
 */
public class VoiceLanguageStore {
    private final SharedPreferences preferences;

    public VoiceLanguageStore(Context context) {
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * Returns the kept codes, or an empty list when none are kept.
     */
    public ArrayList<String> loadList(String key) {
        return new ArrayList<>(preferences.getStringSet(key, Collections.<String>emptySet()));
    }

    /**
     * A null list is kept as none.
     */
    public void saveList(String key, ArrayList<String> list) {
        if (list == null) {
            preferences.edit().remove(key).apply();
        } else {
            preferences.edit().putStringSet(key, new HashSet<>(list)).apply();
        }
    }
}
