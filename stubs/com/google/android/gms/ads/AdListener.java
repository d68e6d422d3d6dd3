/*
 * Stand-in for AdMob (com.google.android.gms.ads), not served in a version this app fits: no ads
 * are fetched. The ad network's events reach the app through this listener; loading is answered
 * by the stand-in, and tapping, leaving or closing an ad is played by whoever runs the app.
 */
package com.google.android.gms.ads;

public class AdListener {
    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdOpened() {
    }

    public void onAdClicked() {
    }

    public void onAdLeftApplication() {
    }

    public void onAdClosed() {
    }
}
