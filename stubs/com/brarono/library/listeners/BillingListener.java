/*
 * Stand-in for the maker's billing library (com.brarono.library), which no registry serves:
 * the callbacks BillingManager gives the screen that set itself as its listener.
 */
package com.brarono.library.listeners;

public interface BillingListener {
    void onBillingStateChanged(boolean authenticated, String errorMessage);

    void onPurchaseError(int errorType);

    void onPurchaseSuccess(String productCode);
}
