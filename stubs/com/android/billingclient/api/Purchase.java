package com.android.billingclient.api;

import java.util.List;

/**
 * Part of the billing stand-in (see BillingClient): an owned purchase and its product ids.
 */
public class Purchase {
	
	private final String purchaseToken;
	private final List<String> products;
	
	Purchase(String purchaseToken, List<String> products) {
		this.purchaseToken = purchaseToken;
		this.products = products;
	}
	
	public String getPurchaseToken() {
		return purchaseToken;
	}
	
	public List<String> getProducts() {
		return products;
	}
}
