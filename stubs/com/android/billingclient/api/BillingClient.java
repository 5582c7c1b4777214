/*
 * All clients share these static answers, which last until answerForTest resets them, where the
 * real library asks the store.
 */
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

/**
 * Stand-in for the store's billing library, which is not served here. It answers unpaid: every
 * purchase flow ends USER_CANCELED and nothing is owned. Only a test's own call to answerForTest
 * makes something owned or lets the next flow end another way. Answers come on the main thread.
 */
public class BillingClient {
	
	private static int nextFlowResponse = BillingResponseCode.USER_CANCELED;
	private static final List<String> ownedProducts = new ArrayList<>();
	
	private final PurchasesUpdatedListener listener;
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private boolean ready;
	
	private BillingClient(PurchasesUpdatedListener listener) {
		this.listener = listener;
	}
	
	public static Builder newBuilder(Context context) {
		return new Builder();
	}
	
	/**
	 * For tests only: how the next purchase flow ends, and which products are owned.
	 */
	public static void answerForTest(int nextFlowResponseCode, String... owned) {
		nextFlowResponse = nextFlowResponseCode;
		ownedProducts.clear();
		Collections.addAll(ownedProducts, owned);
	}
	
	public void startConnection(BillingClientStateListener connectionListener) {
		mainHandler.post(() -> {
			ready = true;
			connectionListener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK));
		});
	}
	
	public boolean isReady() {
		return ready;
	}
	
	public void queryProductDetailsAsync(QueryProductDetailsParams params,
										 ProductDetailsResponseListener responseListener) {
		List<ProductDetails> details = new ArrayList<>();
		for (QueryProductDetailsParams.Product product : params.products) {
			details.add(new ProductDetails(product.productId));
		}
		mainHandler.post(() -> responseListener.onProductDetailsResponse(
				new BillingResult(BillingResponseCode.OK), details));
	}
	
	public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
		// No purchase screen opens, and only the first product is read. An OK ending adds that
		// product again even when it is already owned, where the real library answers
		// ITEM_ALREADY_OWNED.
		String productId = params.productDetailsParams.get(0).productDetails.productId;
		int responseCode = nextFlowResponse;
		nextFlowResponse = BillingResponseCode.USER_CANCELED;
		List<Purchase> purchases = null;
		if (responseCode == BillingResponseCode.OK) {
			ownedProducts.add(productId);
			purchases = Collections.singletonList(newPurchase(productId));
		}
		final List<Purchase> bought = purchases;
		mainHandler.post(() -> listener.onPurchasesUpdated(new BillingResult(responseCode), bought));
		return new BillingResult(BillingResponseCode.OK);
	}
	
	public void queryPurchasesAsync(QueryPurchasesParams params,
									PurchasesResponseListener responseListener) {
		List<Purchase> purchases = new ArrayList<>();
		for (String productId : ownedProducts) {
			purchases.add(newPurchase(productId));
		}
		mainHandler.post(() -> responseListener.onQueryPurchasesResponse(
				new BillingResult(BillingResponseCode.OK), purchases));
	}
	
	public void acknowledgePurchase(AcknowledgePurchaseParams params,
									AcknowledgePurchaseResponseListener ackListener) {
		mainHandler.post(() -> ackListener.onAcknowledgePurchaseResponse(
				new BillingResult(BillingResponseCode.OK)));
	}
	
	/**
	 * The token comes from the product id, so every purchase of one product gets the same token,
	 * where the real store issues its own.
	 */
	private static Purchase newPurchase(String productId) {
		return new Purchase(UUID.nameUUIDFromBytes(productId.getBytes()).toString(),
				Collections.singletonList(productId));
	}
	
	public static class Builder {
		
		private PurchasesUpdatedListener listener;
		
		public Builder enablePendingPurchases() {
			return this;
		}
		
		public Builder setListener(PurchasesUpdatedListener listener) {
			this.listener = listener;
			return this;
		}
		
		public BillingClient build() {
			return new BillingClient(listener);
		}
	}
	
	public static final class BillingResponseCode {
		public static final int OK = 0;
		public static final int USER_CANCELED = 1;
		public static final int ERROR = 6;
		public static final int ITEM_ALREADY_OWNED = 7;
	}
	
	public static final class SkuType {
		public static final String INAPP = "inapp";
	}
	
	public static final class ProductType {
		public static final String INAPP = "inapp";
	}
}
