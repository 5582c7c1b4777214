package com.android.billingclient.api;

import java.util.List;

/**
 * Part of the billing stand-in (see BillingClient): told what is owned.
 */
public interface PurchasesResponseListener {
	
	void onQueryPurchasesResponse(BillingResult result, List<Purchase> purchases);
}
