/*
 * Checks two values Appdata keeps for the app: the gate that decides when an interstitial ad may
 * show, and the best score for each game level. Both tests use the Robolectric application
 * context, so a value saved by one call is read back by the next.
 */
package com.tellerex.airsurveillance;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppdataTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void interstitialAdOnFirstCallThenEveryFifth() {
        StringBuilder shown = new StringBuilder();
        // Twelve calls give "1 6 11 ", so the first call shows and every fifth call after it shows
        // again.
        for (int call = 1; call <= 12; call++) {
            if (Appdata.showInterstitialAd(context)) shown.append(call).append(' ');
        }
        assertEquals("1 6 11 ", shown.toString());
        // Call 12 left the counter at 2; a reset makes the next call show again.
        Appdata.resetShowInterstitialAdCounter(context);
        // After a reset, the first call shows and the second does not, the same pattern a fresh
        // start gives.
        assertEquals(true, Appdata.showInterstitialAd(context));
        assertEquals(false, Appdata.showInterstitialAd(context));
    }

    @Test
    public void bestHighScoreKeptPerLevel() {
        String normal = ASConstants.GAME_LEVEL.NORMAL;
        String hard = ASConstants.GAME_LEVEL.HARD;
        // A level with no saved score reads as 0.
        assertEquals(0, Appdata.getBestHighScore(context, normal));
        Appdata.saveBestHighScore(context, normal, 17);
        assertEquals(0, Appdata.getBestHighScore(context, hard));
        Appdata.saveBestHighScore(context, hard, 42);
        assertEquals(17, Appdata.getBestHighScore(context, normal));
        assertEquals(42, Appdata.getBestHighScore(context, hard));
        // Any level that is not normal shares the hard key.
        Appdata.saveBestHighScore(context, "other", 9);
        assertEquals(9, Appdata.getBestHighScore(context, hard));
        // "unknown" reads the 9 saved under "other", which replaced the 42 stored for hard, while
        // normal keeps its 17.
        assertEquals(9, Appdata.getBestHighScore(context, "unknown"));
        assertEquals(17, Appdata.getBestHighScore(context, normal));
    }
}
