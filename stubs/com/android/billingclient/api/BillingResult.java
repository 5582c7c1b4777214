package com.android.billingclient.api;

/**
 * Part of the billing stand-in (see BillingClient): the outcome of a call.
 */
public class BillingResult {
	
	private final int responseCode;
	
	BillingResult(int responseCode) {
		this.responseCode = responseCode;
	}
	
	public int getResponseCode() {
		return responseCode;
	}
}
