/*
 * Turns BillingManager's callbacks into ProActivity updates through the listener that
 * getBillingListener hands out. Each purchase report marks a pro user in SharedPreferences and in
 * MyApplication before the screen is told.
 */
package com.tormedex.ccmplayer;

import android.content.Context;
import android.util.Log;

import com.android.billingclient.api.Purchase;
import com.tormedex.ccmplayer.billing.BillingManager;

import java.util.List;

/**
 * ProActivity's side of billing: a bought pp_* SKU makes the user pro (pref "premium"), and setup,
 * purchases and errors are handed on to the screen.
 */
public class BillingHelper {
    private final ProActivity activity;

    private final BillingManager.BillingUpdatesListener billingListener = new BillingManager.BillingUpdatesListener() {
        @Override
        public void onBillingClientSetupFinished() {
            activity.onBillingSetupFinished();
        }

        @Override
        public void onPurchasesUpdated(List<Purchase> purchases) {
            for (Purchase purchase : purchases) {
                Log.d("BillingHelper", "purchase: " + purchase.getSku());
                // Any pp_ SKU counts, whatever its price; this code sets the flag to true and
                // never back, so a report without a pp_ purchase leaves it as it was.
                if (purchase.getSku().startsWith("pp_")) {
                    // commit writes synchronously, so isPro already reads true when
                    // onPurchaseComplete runs.
                    activity.getSharedPreferences("pref", Context.MODE_PRIVATE).edit().putBoolean("premium", true).commit();
                    ((MyApplication) activity.getApplication()).setPremium(true);
                }
            }
            // Runs for every OK report, an empty list included, such as the owned-purchases query
            // at setup.
            activity.onPurchaseComplete();
        }

        @Override
        public void onError(int responseCode) {
            activity.showAlert(responseCode, null);
        }
    };

    public BillingHelper(ProActivity activity) {
        this.activity = activity;
    }

    public BillingManager.BillingUpdatesListener getBillingListener() {
        return billingListener;
    }

    /**
     * Reads the stored preference rather than MyApplication's flag, so it holds across restarts.
     */
    public boolean isPro() {
        return activity.getSharedPreferences("pref", Context.MODE_PRIVATE).getBoolean("premium", false);
    }
}
