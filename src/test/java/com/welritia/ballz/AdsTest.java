/*
 * Drives the activities under Robolectric and checks the ads through what AdsClass logs and
 * through the banner's state. The first test follows an interstitial shown on the result screen, a
 * second one shown on leaving local mode, and a loaded banner in the game. The second test turns
 * the ads off and checks that none of the three appears.
 */
package com.welritia.ballz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.welritia.game_utils.CommonClass;
import com.welritia.game_utils.PrefData;

import android.app.Dialog;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;

/** The interstitial, the banner and the ads-off setting. */
@RunWith(RobolectricTestRunner.class)
public class AdsTest {

    @Test
    public void interstitialOnResultAndHomeBannerOnPlayingScreen() throws Exception {
        // CommonClass.inst already exists here, so the interstitial was requested before the test
        // did anything.
        InterstitialAd ad = CommonClass.inst.adsClass.mInterstitialAd;
        assertTrue(ad.isLoading()); // requested at start
        Host.idle(300);
        Robolectric.buildActivity(ResultActivity.class).setup();
        assertEquals(1, opened());
        Host.idle(600); // closed: the next one loads
        assertTrue(ad.isLoaded());

        PrefData.setGameData("{}"); // a saved game: local mode asks what to do
        DashboardActivity dash = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        Host.tap(dash.findViewById(R.id.btnLocalMode));
        // Choosing home from the mode dialog is what shows the second interstitial.
        Host.tap(ShadowDialog.getLatestDialog().findViewById(R.id.tvModeHome));
        assertEquals(2, opened());

        // No saved game, so the launcher starts a fresh one.
        PrefData.setGameData("");
        AndroidLauncher game = Robolectric.buildActivity(AndroidLauncher.class).setup().get();
        Host.idle(300);
        assertTrue(bannerLoaded(game));
    }

    @Test
    public void adsOffKeepsInterstitialBannerAndNativeAdAway() throws Exception {
        PrefData.setAds(false);
        Host.idle(300);
        Robolectric.buildActivity(ResultActivity.class).setup();
        Host.idle(300);
        assertEquals(0, opened());
        assertFalse(bannerLoaded(Robolectric.buildActivity(AndroidLauncher.class).setup().get()));

        DashboardActivity dash = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        dash.onBackPressed();
        Dialog exit = ShadowDialog.getLatestDialog();
        Host.idle(300);
        // With ads off, the exit dialog's native ad template stays gone even after the wait for
        // the ad.
        assertEquals(View.GONE, exit.findViewById(R.id.my_template).getVisibility());
    }

    private static long opened() {
        // Counts onAdOpened lines logged under the AdsClass tag, one per interstitial shown.
        return ShadowLog.getLogsForTag("AdsClass").stream().filter(l -> l.msg.contains("onAdOpened")).count();
    }

    private static boolean bannerLoaded(AndroidLauncher game) throws ReflectiveOperationException {
        Host.idle(300);
        // The loaded flag is read by reflection from AdView's private field.
        Field loaded = AdView.class.getDeclaredField("loaded");
        loaded.setAccessible(true);
        return loaded.getBoolean(game.findViewById(R.id.adView));
    }
}
