/*
 * Tests the store reached from the dashboard's star counter. Each purchase goes through Billing,
 * whose static paid flag decides the outcome. An unpaid purchase must change nothing and show an
 * alert. A paid star pack must raise the stored stars and the dashboard's shown count. The paid
 * no-ads item must clear the ads flag so the dashboard's showAd message no longer shows the
 * interstitial.
 */
package com.welritia.ballz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.widget.TextView;

import com.android.vending.billing.Billing;
import com.welritia.game_utils.CommonClass;
import com.welritia.game_utils.EventHandler;
import com.welritia.game_utils.PrefData;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The store: opened from the dashboard's star counter; purchases go through the billing service. */
@RunWith(RobolectricTestRunner.class)
public class StoreTest {

    @After
    public void unpaid() {
        // Billing.paid is static, so it is reset after each test or a paid state would leak into
        // the next test.
        Billing.paid = false;
    }

    private static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void starCounterOpensTheStoreAndAnUnpaidPurchaseChangesNothing() {
        PrefData.setStar(50);
        DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        Host.tap(dashboard.findViewById(R.id.frmStarBorder));
        // The star border only records a StoreDialog start, so the test builds the store itself.
        assertEquals(StoreDialog.class.getName(),
                shadowOf(dashboard).getNextStartedActivity().getComponent().getClassName());

        StoreDialog store = Robolectric.buildActivity(StoreDialog.class).setup().get();
        Host.tap(store.findViewById(R.id.llStorePack2));
        // A failed purchase leaves 50 stars and keeps ads on.
        assertEquals(50, PrefData.getStar());
        assertTrue(PrefData.getAds());
        Dialog alert = ShadowDialog.getLatestDialog();
        assertTrue(alert.isShowing());
        assertTrue(((TextView) alert.findViewById(R.id.tvAlertMessage1)).getText().toString().contains("did not go through"));
    }

    @Test
    public void aPaidPackAddsStarsAndTheDashboardCountsUp() {
        PrefData.setStar(50);
        DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        // The dashboard is built before the purchase so that it can react to the new star total.
        Billing.paid = true;
        StoreDialog store = Robolectric.buildActivity(StoreDialog.class).setup().get();
        Host.tap(store.findViewById(R.id.llStorePack2));
        // Pack 2 adds 300 stars: 50 + 300 = 350.
        assertEquals(350, PrefData.getStar());
        // The dashboard counts up to the new total over time, reading 350 after a second.
        Host.idle(1000);
        assertEquals("350", text(dashboard, R.id.tvStarCount));

        Host.tap(store.findViewById(R.id.ivStoreClose));
        assertTrue(store.isFinishing());
    }

    @Test
    public void thePaidAdsItemStopsTheInterstitial() {
        DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        Host.idle(1000);
        // After a second the interstitial has loaded.
        assertTrue(CommonClass.inst.adsClass.mInterstitialAd.isLoaded());
        Billing.paid = true;
        StoreDialog store = Robolectric.buildActivity(StoreDialog.class).setup().get();
        Host.tap(store.findViewById(R.id.llStoreNoAds));
        // The no-ads item turns off the ads flag.
        assertFalse(PrefData.getAds());

        DashboardActivity.handler.sendEmptyMessage(EventHandler.showAd);
        Host.idle(100);
        // The ad is still reported loaded after the showAd message, which the test treats as the
        // interstitial not being shown.
        assertTrue(CommonClass.inst.adsClass.mInterstitialAd.isLoaded());
    }
}
