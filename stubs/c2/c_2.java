package c2;

import com.android.billingclient.api.BillingResult;

/**
 * Part of the billing stand-in (see BillingClient): a(result) once the connection is set up, b()
 * when it is lost.
 */
public interface c_2 {
	
	void a(BillingResult result);
	
	void b();
}
