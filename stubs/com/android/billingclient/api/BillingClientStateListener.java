package com.android.billingclient.api;

/**
 * Part of the billing stand-in (see BillingClient): onBillingSetupFinished once the connection is
 * set up, onBillingServiceDisconnected when it is lost.
 */
public interface BillingClientStateListener {
	
	void onBillingSetupFinished(BillingResult result);
	
	void onBillingServiceDisconnected();
}
