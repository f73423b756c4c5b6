/*
 * Tests the Pro screen against the BillingClient in this build, where setup and the SKU query are
 * posted to the main looper and every launched purchase flow ends as USER_CANCELED. Each test
 * builds ProActivity and, where setup matters, idles so those posted callbacks run before it
 * checks the log, the premium preference or Firebase events. Only a purchase handed straight to
 * the billing manager's listener can make the user premium, and the last test follows that flag
 * into a new MainActivity.
 */
package com.tormedex.ccmplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.google.firebase.analytics.FirebaseAnalytics;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.Collections;

/** The Pro purchase. */
public class ProTest extends AppTest {

    @Test
    public void setupQueriesSkusAndEachButtonStartsItsPurchaseButNobodyPays() {
        ProActivity pro = Robolectric.buildActivity(ProActivity.class).setup().get();
        // Setup and the SKU query only report once the main looper runs, so the logs checked next
        // would not exist yet without this idle.
        idle();
        assertTrue(logged("ProActivity", "onBillingManagerSetupFinished"));
        assertTrue(logged("ProActivity", "onSkuDetailsResponse : 0"));
        // The button ids and the SKUs they launch differ: button_pro_10 launches pp_30,
        // button_pro_50 launches pp_50 and button_pro_100 launches pp_90.
        pro.findViewById(R.id.button_pro_10).performClick();
        pro.findViewById(R.id.button_pro_50).performClick();
        pro.findViewById(R.id.button_pro_100).performClick();
        idle();
        assertTrue(logged("BillingManager", "Launching purchase flow for pp_30"));
        assertTrue(logged("BillingManager", "Launching purchase flow for pp_50"));
        assertTrue(logged("BillingManager", "Launching purchase flow for pp_90"));
        // Each launched flow posts USER_CANCELED, which is delivered by the idle above and leaves
        // the user without premium.
        assertTrue(logged("ProActivity", "alert : " + BillingClient.BillingResponse.USER_CANCELED));
        assertFalse(pref().getBoolean("premium", false));
        assertFalse(pro.isPro());
    }

    @Test
    public void tapBeforeSetupStartsNoPurchaseButIsCounted() {
        // Only create() runs, and nothing idles, so the posted setup has not finished when the
        // button is tapped.
        ActivityController<ProActivity> controller = Robolectric.buildActivity(ProActivity.class).create();
        controller.get().findViewById(R.id.button_pro_50).performClick();
        assertFalse(logged("BillingManager", "Launching purchase flow"));
        // The tap is still counted as a select_content event for pp_50, even though no purchase
        // flow starts.
        assertTrue(FirebaseAnalytics.getInstance(app()).loggedEvents.contains("select_content/pp_50"));
    }

    @Test
    public void purchaseMakesTheUserPremiumEverywhere() throws Exception {
        ProActivity pro = Robolectric.buildActivity(ProActivity.class).setup().get();
        idle();
        // A purchase given straight to the listener; its SKU pp_50 is read from the productId in
        // the JSON.
        pro.getBillingManager().onPurchasesUpdated(BillingClient.BillingResponse.OK,
                Collections.singletonList(new Purchase("{\"productId\":\"pp_50\"}", "signature")));
        assertTrue(pref().getBoolean("premium", false));
        assertTrue(app().getMIsPremium());
        assertEquals(pro.getString(R.string.AFTER_PRO), ((TextView) pro.findViewById(R.id.pro_text)).getText().toString());

        // A MainActivity built after the purchase reads the premium state and hides its ad view.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(View.GONE, main.findViewById(R.id.adView).getVisibility());
    }
}
