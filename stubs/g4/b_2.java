package g4;

import w3.m_2;

/**
 * Stand-in for the ads library's interstitial load callback: a(error) when the load failed,
 * b(ad) when it loaded.
 */
public abstract class b_2 {
	
	public abstract void a(m_2 loadAdError);
	
	public abstract void b(a_2 ad);
}
