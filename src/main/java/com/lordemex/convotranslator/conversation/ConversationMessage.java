/*
 * Holds one conversation entry: source text and language, target language, time, side and a
 * translation that can be filled in later. The adapter and view holder read the package-private
 * fields directly, and toBundle and fromBundle turn an entry into a Bundle and back.
 */
package com.lordemex.convotranslator.conversation;

import android.os.Bundle;

import java.util.Date;

public class ConversationMessage {
    final String sourceLang;
    final String sourceText;
    final String targetLang;
    final Date time;
    /**
     * The only non-final field; null until setTranslation or the six-argument constructor supplies
     * it.
     */
    String translation;
    /**
     * Returned as the adapter's view type, so it picks the row layout.
     */
    final int side;

    public ConversationMessage(String sourceLang, String sourceText, String targetLang, int side) {
        this.sourceLang = sourceLang;
        this.sourceText = sourceText;
        this.targetLang = targetLang;
        this.time = new Date();
        this.side = side;
    }

    /**
     * Mind the parameter order: the target language comes before the source text and source
     * language, the reverse of the six-argument constructor.
     */
    public ConversationMessage(Date time, String targetLang, String sourceText, String sourceLang, int side) {
        this.time = time;
        this.targetLang = targetLang;
        this.sourceText = sourceText;
        this.sourceLang = sourceLang;
        this.side = side;
    }

    public ConversationMessage(Date time, String originLangCode, String originText, String targetLangCode, String translation, int side) {
        this.time = time;
        this.sourceLang = originLangCode;
        this.sourceText = originText;
        this.targetLang = targetLangCode;
        this.translation = translation;
        this.side = side;
    }

    /**
     * Returns true when no translation was present before, e.g. null to "Hallo" gives true, then
     * "Hallo" to "Hi" gives false.
     */
    public boolean setTranslation(String translation) {
        boolean justTranslated = false;
        if (this.translation == null || this.translation.isEmpty()) {
            justTranslated = true;

        }
        this.translation = translation;
        return justTranslated;
    }

    public String getSourceLang() {
        return sourceLang;
    }

    public String getSourceText() {
        return sourceText;
    }

    public Date getTime() {
        return time;
    }

    public String getTargetLang() {
        return targetLang;
    }

    public String getTranslation() {
        return translation;
    }

    public int getSide() {
        return side;
    }

    /**
     * The translation is not written, so a message restored with fromBundle has none; the time is
     * stored as epoch milliseconds.
     */
    public Bundle toBundle() {
        Bundle bundle = new Bundle(3);
        bundle.putString("SRC_LANG", sourceLang);
        bundle.putString("SRC_TXT", sourceText);
        bundle.putString("TAR_LANG", targetLang);
        bundle.putLong("DATE", time.getTime());
        bundle.putInt("SIDE", side);
        return bundle;
    }

    public static ConversationMessage fromBundle(Bundle bundle) {
        // Missing keys fall back to Bundle defaults, giving time 0 and side 0.
        return new ConversationMessage(new Date(bundle.getLong("DATE")),
                bundle.getString("TAR_LANG"),
                bundle.getString("SRC_TXT"),
                bundle.getString("SRC_LANG"),
                bundle.getInt("SIDE"));
    }
}
