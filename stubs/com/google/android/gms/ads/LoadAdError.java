package com.google.android.gms.ads;

/**
 * Stand-in for the ads library's load error (the ads service is not served here).
 */
public class LoadAdError extends AdError {
}
