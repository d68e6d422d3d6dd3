/*
 * Stand-in for AdMob (see AdListener): a banner's size.
 */
package com.google.android.gms.ads;

public class AdSize {
    public static final AdSize BANNER = new AdSize();
}
