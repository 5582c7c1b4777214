package com.android.billingclient.api;

/**
 * Part of the billing stand-in (see BillingClient): which purchase to acknowledge. The stand-in
 * acknowledges every owned purchase, so it keeps nothing.
 */
public class AcknowledgePurchaseParams {
	
	public static Builder newBuilder() {
		return new Builder();
	}
	
	public static class Builder {
		
		public Builder setPurchaseToken(String purchaseToken) {
			return this;
		}
		
		public AcknowledgePurchaseParams build() {
			return new AcknowledgePurchaseParams();
		}
	}
}
