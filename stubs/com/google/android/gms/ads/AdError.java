package com.google.android.gms.ads;

/**
 * Stand-in for the ads library's ad error (the ads service is not served here).
 */
public class AdError {
}
