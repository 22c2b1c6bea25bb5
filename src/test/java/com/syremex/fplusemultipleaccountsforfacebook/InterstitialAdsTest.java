/*
 * Taps the main screen's Help drawer item eight times and notes each tap after which a new
 * "InterstitialAd" log line appeared, which InterstitialAd.show writes only when a loaded ad is
 * shown.
 */
package com.syremex.fplusemultipleaccountsforfacebook;

import static org.junit.Assert.assertEquals;

import com.syremex.fplusemultipleaccountsforfacebook.activities.MainActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

/** Job 16: ads paced by the user's drawer taps. */
public class InterstitialAdsTest extends AppTestCase {
    @Test
    public void adShownWhenDueAndGapWidensAfterEach() {
        MainActivity activity = startMain();

        List<Integer> tapsWithAd = new ArrayList<>();
        for (int tap = 1; tap <= 8; tap++) {
            int shown = ShadowLog.getLogsForTag("InterstitialAd").size();
            tapDrawerItem(activity, R.id.navHelp);
            if (ShadowLog.getLogsForTag("InterstitialAd").size() > shown)
                tapsWithAd.add(tap);
        }

        // Gaps of three taps, then four: ads at taps 1, 4 and 8.
        assertEquals(List.of(1, 4, 8), tapsWithAd);
    }
}
