package c2;

import com.android.billingclient.api.BillingResult;

/**
 * Part of the billing stand-in (see BillingClient): told how an acknowledgement ended.
 */
public interface b_2 {
	
	void a(BillingResult result);
}
