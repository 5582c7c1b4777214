package com.android.billingclient.api;

/**
 * Part of the billing stand-in (see BillingClient): which type of purchases to query. The
 * stand-in sells in-app products only, so it keeps nothing.
 */
public class QueryPurchasesParams {
	
	public static Builder newBuilder() {
		return new Builder();
	}
	
	public static class Builder {
		
		public Builder setProductType(String productType) {
			return this;
		}
		
		public QueryPurchasesParams build() {
			return new QueryPurchasesParams();
		}
	}
}
