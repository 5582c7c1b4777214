package com.android.billingclient.api;

/**
 * Part of the billing stand-in (see BillingClient): a product that can be bought.
 */
public class ProductDetails {
	
	final String productId;
	
	ProductDetails(String productId) {
		this.productId = productId;
	}
}
