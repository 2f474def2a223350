/*
 * Stand-in for the maker's billing library (com.brarono.library), which no registry serves:
 * premium is owning any product or subscription that BillingManager knows of. The stand-in's
 * BillingManager owns none unless a test sets one.
 */
package com.brarono.library.billing;

public class PremiumManager {
    private static final PremiumManager instance = new PremiumManager();

    public static PremiumManager getInstance() {
        return instance;
    }

    public boolean isPremium() {
        return BillingManager.getInstance().ownsAnything();
    }
}
