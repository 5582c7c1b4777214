package w3;

/**
 * Stand-in for the ads library's full-screen content callback; e() tells that the ad was
 * dismissed.
 */
public abstract class l_2 {
	
	public void b() {
	}
	
	public void c(a_2 adError) {
	}
	
	public void e() {
	}
}
