/*
 * Saves eleven EN messages with distinct targets and rising timestamps into a fresh
 * HistoryDatabase, all under conversation id 4, then checks the recent-language list and the next
 * conversation id.
 */
package com.lordemex.convotranslator.dialog;

import static org.junit.Assert.assertEquals;

import com.lordemex.convotranslator.Language;
import com.lordemex.convotranslator.conversation.ConversationMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HistoryDatabaseTest {
    @Test
    public void recentLanguagesAreTenDistinctCodesNewestFirstAndIdsFollowTheHighest() {
        HistoryDatabase db = new HistoryDatabase(RuntimeEnvironment.getApplication());
        assertEquals(1, db.getNextConversationId());
        String[] targets = {"DE", "FR", "ES", "IT", "PT", "RU", "UK", "CS", "SK", "HU", "FI"};
        for (int i = 0; i < targets.length; i++) {
            // Timestamps of 1000 ms times the index make each later target the newer one.
            db.saveEntry(new ConversationMessage(new Date(1000L * i), "EN", "text", targets[i], "", 0), 4);
        }

        List<String> codes = new ArrayList<>();
        for (Language language : db.loadRecentLanguages()) {
            codes.add(language.getCode());
        }
        // Ten codes come back: EN heads the list, then the targets from newest (FI) back to ES, so
        // the two oldest, DE and FR, drop out.
        assertEquals(Arrays.asList("EN", "FI", "HU", "SK", "CS", "UK", "RU", "PT", "IT", "ES"), codes);
        // The next id is one above the highest saved id (4 + 1 = 5), and it starts at 1 on an
        // empty database.
        assertEquals(5, db.getNextConversationId());
    }
}
