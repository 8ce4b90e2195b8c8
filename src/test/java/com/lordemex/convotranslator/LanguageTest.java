/*
 * Checks the static language lookup: codes match in any case, unknown codes give null, and
 * getAllLanguages returns names in non-decreasing compareTo order as a new list each call, so
 * clearing one copy leaves the next non-empty.
 */
package com.lordemex.convotranslator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.util.List;

public class LanguageTest {
    @Test
    public void codesAreFoundInAnyCaseAndEachListIsANewOneSortedByName() {
        assertEquals("Polski", Language.findByCode("pl").getName());
        assertNull(Language.findByCode("XX"));
        Language arabic = Language.findByCode("Ar");
        assertEquals("AR", arabic.getCountryCode());
        // Arabic is expected to have no flag drawable, so its resource id is 0.
        assertEquals(0, arabic.getFlagResId());

        List<Language> all = Language.getAllLanguages();
        for (int i = 1; i < all.size(); i++) {
            assertTrue(all.get(i - 1).getName().compareTo(all.get(i).getName()) <= 0);
        }
        all.clear();
        assertFalse(Language.getAllLanguages().isEmpty());
    }
}
