package com.android.billingclient.api;

import java.util.List;

/**
 * Part of the billing stand-in (see BillingClient): told which products can be bought.
 */
public interface ProductDetailsResponseListener {
	
	void onProductDetailsResponse(BillingResult result, List<ProductDetails> productDetails);
}
