/*
 * Shows a screen of three purchase buttons and the current pro state. onCreate builds
 * BillingHelper, then BillingManager with the helper's listener, then wires each button to
 * onPurchase with a product id. onPurchase starts a purchase only when the manager's code is 0 or
 * more, and it always logs an analytics event. onResume queries purchases again when the code is
 * 0, and onBillingSetupFinished queries product details, which are only logged. onPurchaseComplete
 * hides the wait screen and refreshes the text.
 */
package com.tormedex.ccmplayer;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.tormedex.ccmplayer.billing.BillingManager;

import java.util.Iterator;
import java.util.List;

public class ProActivity extends AppCompatActivity {

    private BillingHelper billingHelper;
    private BillingManager billingManager;

    private View waitScreen, mainScreen;

    private TextView proText;
    private Button pro10Button, pro50Button, pro100Button;

    private FirebaseAnalytics analytics;


    /**
     * Shows exactly one of the two screens: true shows the wait screen, false the main one.
     */
    private void showLoading(final boolean isLoading) {
        mainScreen.setVisibility(isLoading ? View.GONE : View.VISIBLE);
        waitScreen.setVisibility(isLoading ? View.VISIBLE : View.GONE);
    }

    private void updateUi() {
        Log.d("ProActivity", "Updating the UI. Thread: " + Thread.currentThread().getName());

        // Only ever sets the pro text; it never changes it back when isPro is false.
        if (isPro()) {
            proText.setText(R.string.AFTER_PRO);
        }
    }

    private void querySkuDetails() {
        Log.d("ProActivity", "addSkuRows 111");
        this.billingManager.querySkuDetailsAsync(new SkuDetailsResponseListener() {
            @Override
            public void onSkuDetailsResponse(int responseCode,
                          List<SkuDetails> skuDetailsList) {
                Log.d("ProActivity", "onSkuDetailsResponse : " + responseCode);
                // Code 0 is success. Any other code only logs a warning, and the list is ignored.
                if (responseCode != 0) {
                    Log.w("ProActivity", "Unsuccessful query for type: "
                            + ". Error code: " + responseCode);
                } else if (skuDetailsList != null
                        && skuDetailsList.size() > 0) {

                    // Entries are only logged, not shown on screen.
                    Iterator iterator = skuDetailsList.iterator();
                    while (iterator.hasNext()) {
                        SkuDetails skuDetails = (SkuDetails)iterator.next();
                        Log.i("ProActivity", "Adding sku: " + skuDetails);
                    }

                } else {
                    Log.i("ProActivity", "Ooops! No sku.");
                }
            }
        });
    }


    /**
     * Only logs the result code; target is not used.
     */
    void showAlert(final int billingResult, final Object target) {
        Log.d("ProActivity", "alert : " + billingResult);
    }


    public void onPurchase(String skuNum) {
        Log.d("ProActivity", "Purchase button clicked. skuNum = " + skuNum);

        // billing manager 가 초기화되어 있을 때만 구매를 시작한다.
        if(this.billingManager != null && this.billingManager.getResponseCode() > -1) {
            // Every product id is bought with the type "inapp".
            this.billingManager.startPurchase(skuNum, "inapp");
        }

        // The event is logged whether or not a purchase started, with the product id as both item
        // id and name.
        Bundle params = new Bundle();
        params.putString(FirebaseAnalytics.Param.ITEM_ID, skuNum);
        params.putString(FirebaseAnalytics.Param.ITEM_NAME, skuNum);
        params.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "TapBtn");
        analytics.logEvent("select_content", params);
    }

    public BillingManager getBillingManager() {
        return this.billingManager;
    }

    public boolean isPro() {
        // billingHelper is set in onCreate, so calling this before then throws
        // NullPointerException.
        return this.billingHelper.isPro();
    }


    public void onPurchaseComplete() {
        showLoading(false);
        updateUi();
    }

    protected void onDestroy() {
        Log.d("ProActivity", "onDestroy");

        // The manager is destroyed before the activity itself is torn down.
        if (this.billingManager != null) {
            this.billingManager.destroy();
        }

        super.onDestroy();
    }

    protected void onResume() {
        super.onResume();
        Log.d("ProActivity", "onResume");

        // Purchases are queried again each time the screen returns, but only while the manager
        // reports code 0.
        if (this.billingManager != null
                && this.billingManager.getResponseCode() == 0) {
            this.billingManager.queryPurchases();
        }
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pro);

        this.analytics  = FirebaseAnalytics.getInstance(this);
        // The helper has to exist first, since the manager takes its listener.
        this.billingHelper = new BillingHelper(this);
        this.billingManager = new BillingManager(this, this.billingHelper.getBillingListener());


        // Setup UI components.
        waitScreen = findViewById(R.id.screen_wait);
        mainScreen = findViewById(R.id.screen_main);

        proText = findViewById(R.id.pro_text);
        pro10Button = findViewById(R.id.button_pro_10);
        pro50Button = findViewById(R.id.button_pro_50);
        pro100Button = findViewById(R.id.button_pro_100);


        // Product ids as written: pro10 sends pp_30, pro50 sends pp_50 and pro100 sends pp_90.
        pro10Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onPurchase("pp_30");
            }
        });
        pro50Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onPurchase("pp_50");
            }
        });
        pro100Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onPurchase("pp_90");
            }
        });

    }

    public void onBackPressed() {
        super.onBackPressed();
    }


    /**
     * Once billing setup finishes, product details are queried.
     */
    void onBillingSetupFinished() {
        Log.d("ProActivity", "onBillingManagerSetupFinished");
        this.querySkuDetails();
    }


}
