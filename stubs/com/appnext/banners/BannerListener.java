/*
 * Stand-in for Appnext banners (com.appnext), not served: no ads are fetched. The network's events
 * reach the app through this listener; loading is answered by BannerView.
 */
package com.appnext.banners;

import com.appnext.core.AppnextError;

public class BannerListener {
    public void onAdLoaded(String placementId) {
    }

    public void onAdClicked() {
    }

    public void onError(AppnextError error) {
    }

    public void adImpression() {
    }
}
