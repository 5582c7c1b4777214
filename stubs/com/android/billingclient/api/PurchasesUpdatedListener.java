package com.android.billingclient.api;

import java.util.List;

/**
 * Part of the billing stand-in (see BillingClient): told how a purchase flow ended.
 */
public interface PurchasesUpdatedListener {
	
	void onPurchasesUpdated(BillingResult result, List<Purchase> purchases);
}
