/*
 * Stand-in for the maker's billing library (com.brarono.library), a Google Play billing client,
 * which no registry serves. It connects at once and answers unpaid: it owns no product and no
 * subscription, it has no product listings, and purchase and subscribe report a purchase error.
 * Listings, purchases and subscriptions are set only by a test's own calls (the *ForTest methods).
 */
package com.brarono.library.billing;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.anjlab.android.iab.v3.SkuDetails;
import com.brarono.library.listeners.BillingListener;
import com.brarono.library.listeners.PurchaseOptionsListener;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class BillingManager {
    /** The error that purchase and subscribe report: billing is unavailable here. */
    private static final int ERROR_BILLING_UNAVAILABLE = 3;

    private static final BillingManager instance = new BillingManager();

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<SkuDetails> listings = new ArrayList<>();
    private final Set<String> purchasedProducts = new HashSet<>();
    private final Set<String> activeSubscriptions = new HashSet<>();
    private boolean connected;
    private BillingListener listener;

    public static BillingManager getInstance() {
        return instance;
    }

    public void setPublicKey(String publicKey) {
        // nothing is bought here, so no purchase signature is checked against the key
    }

    public void setSkus(List<String> subscriptionSkus, List<String> productSkus) {
        // no store is asked for listings; tests hand them in through setPurchaseOptionsForTest
    }

    public void init(Context context) {
        connected = true;
    }

    public void setListener(BillingListener listener) {
        this.listener = listener;
    }

    public boolean isConnected() {
        return connected;
    }

    /** Connects and tells the listener, on the main thread, as the real client does. */
    public void connect(Context context) {
        connected = true;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onBillingStateChanged(true, null);
                }
            }
        });
    }

    public void refreshPurchases() {
        // purchases are held in memory; nothing to refresh
    }

    public boolean isPurchased(String productSku) {
        return purchasedProducts.contains(productSku);
    }

    public boolean isSubscribed() {
        return !activeSubscriptions.isEmpty();
    }

    boolean ownsAnything() {
        return !purchasedProducts.isEmpty() || !activeSubscriptions.isEmpty();
    }

    public void loadPurchaseOptions(final PurchaseOptionsListener optionsListener) {
        final List<SkuDetails> result = new ArrayList<>(listings);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (result.isEmpty()) {
                    optionsListener.onError("no product listings");
                } else {
                    optionsListener.onComplete(result);
                }
            }
        });
    }

    public void purchase(String productSku, Activity activity) {
        reportPurchaseError();
    }

    public void subscribe(String subscriptionSku, Activity activity) {
        reportPurchaseError();
    }

    private void reportPurchaseError() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onPurchaseError(ERROR_BILLING_UNAVAILABLE);
                }
            }
        });
    }

    public void release() {
        listener = null;
        connected = false;
    }

    /** Test only: the product listings that loadPurchaseOptions hands on. */
    public void setPurchaseOptionsForTest(List<SkuDetails> details) {
        listings.clear();
        listings.addAll(details);
    }

    /** Test only: owns the product. */
    public void setPurchasedForTest(String productSku) {
        purchasedProducts.add(productSku);
    }

    /** Test only: holds the subscription. */
    public void setSubscribedForTest(String subscriptionSku) {
        activeSubscriptions.add(subscriptionSku);
    }

    /** Test only: back to no listings, no purchase and no subscription. */
    public void resetForTest() {
        listings.clear();
        purchasedProducts.clear();
        activeSubscriptions.clear();
    }
}
