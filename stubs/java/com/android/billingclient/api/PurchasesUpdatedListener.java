/*
 * Stand-in for Google Play Billing (com.android.billingclient): the listener of a billing flow's outcome.
 */
package com.android.billingclient.api;

import java.util.List;

public interface PurchasesUpdatedListener {
    void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases);
}
