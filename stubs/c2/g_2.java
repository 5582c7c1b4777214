package c2;

/**
 * Part of the billing stand-in (see BillingClient): which type of purchases to query. The
 * stand-in sells in-app products only, so it keeps nothing.
 */
public class g_2 {
	
	public static Builder a() {
		return new Builder();
	}
	
	public static class Builder {
		
		public Builder b(String productType) {
			return this;
		}
		
		public g_2 a() {
			return new g_2();
		}
	}
}
