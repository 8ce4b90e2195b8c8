/*
 * Holds a fixed table of translation languages, each with an upper-case code, a country code, a
 * display name and a flag drawable id, built once on first use and shared by all callers.
 * loadLanguages fills the static map through the two addLanguage overloads the first time either
 * public lookup runs, and later calls return the same map. getAllLanguages copies the entries into
 * a list sorted by display name, and findByCode looks one entry up by code regardless of case.
 * Instances are immutable and can only be created inside this table.
 */
package com.lordemex.convotranslator;

import com.lordemex.translator.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Language {

    /**
     * Key in the map, always written upper case in the table, e.g. "ZH-CN"; findByCode relies on
     * this by upper-casing its argument.
     */
    private final String code;
    /**
     * Stored exactly as written in the table, e.g. "CN (s)" or "Hu"; for entries added with the
     * two-argument addLanguage it equals the language code, e.g. "EU".
     */
    private final String countryCode;
    private final String name;
    /**
     * Drawable resource id of the flag, or 0 when the entry has none, as for every two-argument
     * entry and for Filipino.
     */
    private final int flagResId;
    /**
     * Lookup from code to entry; stays null until loadLanguages first runs.
     */
    private static HashMap<String, Language> languages;

    private Language(String code, String countryCode, String name, int flag) {
        this.code = code;
        this.countryCode = countryCode;
        this.name = name;
        this.flagResId = flag;
    }

    /**
     * Used for entries without a country: the language code doubles as the country code.
     */
    private Language(String code, String name, int flag) {
        this.code = code;
        this.countryCode = code;
        this.name = name;
        this.flagResId = flag;
    }


    /**
     * Fills the table on the first call only, so the entries are built once and every later call
     * returns the same map.
     */
    private static Map<String, Language> loadLanguages() {
        if (languages == null) {
            // The initial capacity is only a hint; the map grows as the 104 entries below are
            // added.
            languages = new HashMap<>(3);

            // Arguments are language code, country code, display name and flag drawable; each code
            // must be unique or addLanguage throws.
            addLanguage("AF", "ZA", "Afrikaans", R.drawable.za);
            addLanguage("SQ", "AL", "Albanian", R.drawable.al);
            addLanguage("AM", "ET", "Amharic", R.drawable.et);
            // Two-argument form with no country or flag, so here countryCode becomes "AR" and the
            // flag id 0.
            addLanguage("AR", "Arabic");
            addLanguage("HY", "AM", "Armenian", R.drawable.am);
            addLanguage("AZ", "AZ", "Azerbaijan", R.drawable.az);
            addLanguage("EU", "Basque");
            addLanguage("BE", "BY", "Belarus", R.drawable.by);
            addLanguage("BN", "BD", "Bengali", R.drawable.bd);
            addLanguage("BS", "BA", "Bosnia and Herzegovina", R.drawable.ba);
            addLanguage("BG", "BG", "Bulgarian", R.drawable.bg);
            addLanguage("CA", "CA", "Catalan", R.drawable.es);
            addLanguage("CEB", "CEB", "Cebuano", R.drawable.ph);
            addLanguage("NY", "Chichewa");
            addLanguage("ZH-CN", "CN (s)", "Chinese (simplified)", R.drawable.cn);
            addLanguage("ZH-TW", "CN (t)", "Chinese (traditional)", R.drawable.cn);
            addLanguage("CO", "CO", "Corsian", R.drawable.co);
            addLanguage("HR", "HR", "Croatian", R.drawable.hr);
            addLanguage("CS", "CZ", "Czech", R.drawable.cz);
            addLanguage("DA", "DK", "Danish", R.drawable.dk);
            addLanguage("NL", "BE", "Dutch", R.drawable.be);
            addLanguage("EN", "GB", "English", R.drawable.gb);
            addLanguage("EO", "Esperanto");
            addLanguage("ET", "EE", "Estonian", R.drawable.ee);
            // A four-argument entry can still pass 0 to get a country code but no flag.
            addLanguage("TL", "FIL", "Filipino", 0);
            addLanguage("FI", "FI", "Finnish", R.drawable.fi);
            addLanguage("FR", "FR", "French", R.drawable.fr);
            addLanguage("FY", "Frisian");
            addLanguage("GL", "Galician");
            addLanguage("KA", "GE", "Georgian", R.drawable.ge);
            addLanguage("DE", "DE", "German", R.drawable.de);
            addLanguage("EL", "GR", "Greek", R.drawable.gr);
            addLanguage("GU", "IN", "Gujarati", R.drawable.in);
            addLanguage("HT", "HT", "Haitian Creole", R.drawable.ht);
            addLanguage("HA", "Hausa");
            addLanguage("HAW", "Hawaiian");
            addLanguage("IW", "Hebrew");
            addLanguage("HI", "IN", "Hindi", R.drawable.in);
            addLanguage("HMN", "Hmong");
            addLanguage("HU", "Hu", "Hungarian", R.drawable.hu);
            addLanguage("IS", "IS", "Icelandic", R.drawable.is);
            addLanguage("IG", "Igbo");
            addLanguage("ID", "ID", "Indonesian", R.drawable.id);
            addLanguage("GA", "IE", "Irish", R.drawable.ie);
            addLanguage("IT", "IT", "Italian", R.drawable.it);
            addLanguage("JA", "JP", "Japanese", R.drawable.jp);
            addLanguage("JW", "Javanese");
            addLanguage("KN", "IN", "Kannada", R.drawable.in);
            addLanguage("KK", "KZ", "Kazakh", R.drawable.kz);
            addLanguage("KM", "KH", "Khmer", R.drawable.kh);
            addLanguage("KO", "KR", "Korean", R.drawable.kr);
            addLanguage("KU", "Kurdish");
            addLanguage("KY", "Kyrgyz");
            addLanguage("LO", "LA", "Lao", R.drawable.la);
            addLanguage("LA", "Latin");
            addLanguage("LV", "LV", "Latvian", R.drawable.lv);
            addLanguage("LT", "LT", "Lithuanian", R.drawable.lt);
            addLanguage("LB", "LU", "Luxembourgish", R.drawable.lb);
            addLanguage("MK", "MK", "Macedonian", R.drawable.mk);
            addLanguage("MG", "Malagasy");
            addLanguage("MS", "MY", "Malay", R.drawable.my);
            addLanguage("ML", "Malayalam");
            addLanguage("MT", "MT", "Maltese", R.drawable.mt);
            addLanguage("MI", "Maori");
            addLanguage("MR", "Marathi");
            addLanguage("MN", "MN", "Mongolian", R.drawable.mn);
            addLanguage("MY", "MM", "Burmese", R.drawable.mm);
            addLanguage("NE", "NP", "Nepali", R.drawable.np);
            addLanguage("NO", "NO", "Norwegian", R.drawable.no);
            addLanguage("PS", "AF", "Pashto", R.drawable.af);
            addLanguage("FA", "IR", "Persian", R.drawable.ir);
            addLanguage("PL", "PL", "Polski", R.drawable.pl);
            addLanguage("PT", "PT", "Portugese", R.drawable.pt);
            addLanguage("PA", "Punjabi");
            addLanguage("RO", "RO", "Romanian", R.drawable.ro);
            addLanguage("RU", "RU", "Russian", R.drawable.ru);
            addLanguage("SM", "WS", "Samoan", R.drawable.ws);
            addLanguage("GD", "Scots Gaelic");
            addLanguage("SR", "RS", "Serbian", R.drawable.rs);
            addLanguage("ST", "ZA", "Sesotho", R.drawable.za);
            addLanguage("SN", "ZW", "Shona", R.drawable.zw);
            addLanguage("SD", "PK", "Sindhi", R.drawable.pk);
            addLanguage("SI", "LK", "Sinhala", R.drawable.lk);
            addLanguage("SK", "SK", "Slovak", R.drawable.sk);
            addLanguage("SL", "SI", "Slovenian", R.drawable.si);
            addLanguage("SO", "SO", "Somali", R.drawable.so);
            addLanguage("ES", "ES", "Spanish", R.drawable.es);
            addLanguage("SU", "ID", "Sundanese", R.drawable.id);
            addLanguage("SW", "Swahili");
            addLanguage("SV", "SE", "Swedish", R.drawable.se);
            addLanguage("TG", "TJ", "Tajik", R.drawable.tj);
            addLanguage("TA", "IN", "Tamil", R.drawable.in);
            addLanguage("TE", "IN", "Telugu", R.drawable.in);
            addLanguage("TH", "TH", "Thai", R.drawable.th);
            addLanguage("TR", "TR", "Turkish", R.drawable.tr);
            addLanguage("UK", "UA", "Ukrainian", R.drawable.ua);
            addLanguage("UR", "PK", "Urdu", R.drawable.pk);
            addLanguage("UZ", "UZ", "Uzbek", R.drawable.uz);
            addLanguage("VI", "VN", "Vietnamese", R.drawable.vn);
            addLanguage("CY", "Welsh");
            addLanguage("XH", "ZA", "Xhosa", R.drawable.za);
            addLanguage("YI", "IL", "Yiddish", R.drawable.il);
            addLanguage("YO", "NG", "Yoruba", R.drawable.ng);
            addLanguage("ZU", "ZA", "Zulu", R.drawable.za);
        }
        return languages;
    }

    /**
     * Map.put returns the earlier value for a reused code, which is how a duplicate is detected;
     * by the time the exception is thrown, the new entry has already replaced the old one in the
     * map.
     */
    private static void addLanguage(String code, String name) {
        if (languages.put(code, new Language(code, name, 0)) != null) {
            throw new IllegalArgumentException("Duplicate language: " + code);
        }
    }

    /**
     * Same duplicate check as the two-argument overload, for entries that carry a country code and
     * a flag.
     */
    private static void addLanguage(String code, String countryCode, String name, int flag) {
        if (languages.put(code, new Language(code, countryCode, name, flag)) != null) {
            throw new IllegalArgumentException("Duplicate language: " + code);
        }
    }

    /**
     * Builds a fresh list on every call, so callers may reorder or modify it without touching the
     * shared map.
     */
    public static List<Language> getAllLanguages() {
        ArrayList<Language> languages = new ArrayList<>(2);

        for (Language language :
                loadLanguages().values()) {
            languages.add(language);
        }

        // compareTo orders by char value, so upper-case letters sort before lower-case ones.
        Collections.sort(languages, new Comparator<Language>() {
            @Override
            public int compare(Language a, Language b) {
                // Orders by display name, not by code; e.g. "Burmese" (code MY) sorts next to
                // "Bulgarian" rather than next to "Malay".
                return a.name.compareTo(b.name);
            }
        });


        return languages;
    }

    /**
     * Upper-cases the argument before the lookup, so "zh-tw" finds the "ZH-TW" entry; an unknown
     * code gives null, and a null code throws NullPointerException.
     */
    public static Language findByCode(String code) {
        return loadLanguages().get(code.toUpperCase());
    }

    public String getCode() {
        return code;
    }

    public String getName() {
        return name;
    }

    public int getFlagResId() {
        return flagResId;
    }

    public String getCountryCode() {
        return countryCode;
    }
}
