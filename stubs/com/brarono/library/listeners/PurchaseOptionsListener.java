/*
 * Stand-in for the maker's billing library (com.brarono.library), which no registry serves:
 * the answer of BillingManager.loadPurchaseOptions.
 */
package com.brarono.library.listeners;

public interface PurchaseOptionsListener {
    /** Gets the product listings, a List of com.anjlab.android.iab.v3.SkuDetails. */
    void onComplete(Object result);

    /** Gets the reason the listings could not be loaded. */
    void onError(Object error);
}
