package c2;

/**
 * Part of the billing stand-in (see BillingClient): which purchase to acknowledge. The stand-in
 * acknowledges every owned purchase, so it keeps nothing.
 */
public class a_2 {
	
	public static Builder b() {
		return new Builder();
	}
	
	public static class Builder {
		
		public Builder b(String purchaseToken) {
			return this;
		}
		
		public a_2 a() {
			return new a_2();
		}
	}
}
