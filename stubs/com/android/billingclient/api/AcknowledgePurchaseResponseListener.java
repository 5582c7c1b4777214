package com.android.billingclient.api;

/**
 * Part of the billing stand-in (see BillingClient): told how an acknowledgement ended.
 */
public interface AcknowledgePurchaseResponseListener {
	
	void onAcknowledgePurchaseResponse(BillingResult result);
}
