/*
 * Owns one BillingClient for an activity. The constructor connects at once, and a successful setup
 * tells the listener and loads the purchases already owned. Those owned purchases and new ones
 * from a purchase flow both pass through onPurchasesUpdated. That method sends OK results to the
 * listener's onPurchasesUpdated and everything else to onError. destroy closes the connection.
 */
package com.tormedex.ccmplayer.billing;

import android.app.Activity;
import android.util.Log;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClient.BillingResponse;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;

import java.util.Arrays;
import java.util.List;

/**
 * Connects to the billing client and runs SKU queries, purchase flows and purchase queries. Results go
 * to the BillingUpdatesListener that the caller hands in.
 */
public class BillingManager implements PurchasesUpdatedListener {
    private static final String TAG = "BillingManager";
    /**
     * The in-app SKUs offered; all start with pp_, which BillingHelper treats as pro.
     */
    private static final List<String> SKUS = Arrays.asList("pp_30", "pp_50", "pp_90");

    /** What the manager reports back to its owner. */
    public interface BillingUpdatesListener {
        void onBillingClientSetupFinished();

        void onPurchasesUpdated(List<Purchase> purchases);

        void onError(int responseCode);
    }

    private final Activity activity;
    private final BillingUpdatesListener listener;
    private final BillingClient billingClient;
    /** The setup's response code; negative until setup finishes. */
    private int responseCode = -1;

    public BillingManager(Activity activity, final BillingUpdatesListener listener) {
        this.activity = activity;
        this.listener = listener;
        // setListener(this) routes purchase-flow results into this class's onPurchasesUpdated.
        billingClient = BillingClient.newBuilder(activity).setListener(this).build();
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(int code) {
                Log.d(TAG, "Setup finished. Response code: " + code);
                responseCode = code;
                if (code == BillingResponse.OK) {
                    listener.onBillingClientSetupFinished();
                    // Owned purchases are loaded right after setup, so a pro user is recognized
                    // without buying again.
                    queryPurchases();
                } else {
                    listener.onError(code);
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                // Back to -1 on disconnect, so getResponseCode shows the client is not usable.
                responseCode = -1;
            }
        });
    }

    /**
     * -1 before setup finishes or after a disconnect; otherwise the setup's code, e.g.
     * BillingResponse.OK.
     */
    public int getResponseCode() {
        return responseCode;
    }

    /**
     * Results go to the given listener, not to BillingUpdatesListener.
     */
    public void querySkuDetailsAsync(SkuDetailsResponseListener skuListener) {
        SkuDetailsParams params = SkuDetailsParams.newBuilder()
                .setSkusList(SKUS).setType(BillingClient.SkuType.INAPP).build();
        billingClient.querySkuDetailsAsync(params, skuListener);
    }

    public void startPurchase(String sku, String skuType) {
        Log.d(TAG, "Launching purchase flow for " + sku);
        BillingFlowParams params = BillingFlowParams.newBuilder().setSku(sku).setType(skuType).build();
        // The outcome arrives later in onPurchasesUpdated; a cancelled flow comes as a non-OK code
        // and so reaches onError.
        billingClient.launchBillingFlow(activity, params);
    }

    /**
     * Synchronous query of owned in-app purchases, fed through the same path as live purchase
     * results.
     */
    public void queryPurchases() {
        Purchase.PurchasesResult result = billingClient.queryPurchases(BillingClient.SkuType.INAPP);
        onPurchasesUpdated(result.getResponseCode(), result.getPurchasesList());
    }

    @Override
    public void onPurchasesUpdated(int code, List<Purchase> purchases) {
        // An OK code with a null list also ends in onError, with the OK code as its argument.
        if (code == BillingResponse.OK && purchases != null) {
            listener.onPurchasesUpdated(purchases);
        } else {
            listener.onError(code);
        }
    }

    public void destroy() {
        billingClient.endConnection();
    }
}
