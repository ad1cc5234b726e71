/*
 * Checks that AdListenerWrapper passes each callback on, in order, to the AdListener it wraps.
 * Also checks that its one-argument failure callback adds a message to the code.
 */
package com.socdm.d.adgeneration.extra.gad;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AdListenerWrapperTest {

    /**
     * JUnit builds a new instance for each test, so heard starts empty every time.
     */
    private final List<String> heard = new ArrayList<>();
    private final AdListenerWrapper wrapper = new AdListenerWrapper(new AdListener() {
        public void onAdClosed() { heard.add("closed"); }
        public void onAdFailedToLoad(int errorCode, String message) { heard.add(errorCode + " " + message); }
        public void onAdLeftApplication() { heard.add("left"); }
        public void onAdLoaded() { heard.add("loaded"); }
        public void onAdOpened() { heard.add("opened"); }
    });

    @Test
    public void eachCallbackIsHandedOn() {
        wrapper.onAdLoaded();
        wrapper.onAdOpened();
        wrapper.onAdLeftApplication();
        wrapper.onAdClosed();
        // The one-argument form reaches the listener as the two-argument one, with a message
        // added.
        wrapper.onAdFailedToLoad(3);
        assertEquals(asList("loaded", "opened", "left", "closed", "3 NO FILL"), heard);
    }

    @Test
    public void failureCodesGetTheirMessagesAndOthersAnEmptyOne() {
        // Codes 0 to 3 get named messages, while -1 and 4, just outside that range, get an empty
        // one.
        for (int code = -1; code <= 4; code++) {
            wrapper.onAdFailedToLoad(code);
        }
        assertEquals(asList("-1 ", "0 INTERNAL ERROR", "1 INVALID REQUEST", "2 NETWORK ERROR", "3 NO FILL", "4 "), heard);
    }
}
