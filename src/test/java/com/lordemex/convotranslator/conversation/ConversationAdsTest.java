/*
 * Drives the conversation adapter through twelve messages under Robolectric and reads the
 * adapter's interstitial ad after the tenth, eleventh and twelfth to check when it is loaded and
 * when it is used up.
 */
package com.lordemex.convotranslator.conversation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.lordemex.convotranslator.AppDriver;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ConversationAdsTest {
    @Rule
    public final AppDriver app = new AppDriver();

    @Test
    public void interstitialIsPreloadedAtTheTenthItemAndShownWithTheNext() {
        app.start();
        ConversationAdapter adapter = app.conversation().conversationAdapter;
        for (int i = 0; i < 10; i++) {
            adapter.addMessage(new ConversationMessage("EN", "item " + i, "PL", 0));
        }
        // Ten items, indexes 0 to 9, leave the ad unloaded. InterstitialAd.loadAd marks the ad
        // loaded at once, so the test needs no waiting.
        assertFalse(adapter.interstitialAd.isLoaded());

        adapter.addMessage(new ConversationMessage("EN", "item 10", "PL", 0));
        assertTrue(adapter.interstitialAd.isLoaded());

        adapter.addMessage(new ConversationMessage("EN", "item 11", "PL", 0));
        // Only show() turns isLoaded back to false, so false here means the twelfth item showed
        // the ad. The count of 12 matches the twelve messages added.
        assertFalse(adapter.interstitialAd.isLoaded());
        assertEquals(12, adapter.getItemCount());
    }
}
