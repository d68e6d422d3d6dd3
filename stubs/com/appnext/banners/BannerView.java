/*
 * Stand-in for Appnext banners (see BannerListener): a plain banner view. loadAd answers
 * onAdLoaded on the main thread after the call returns.
 */
package com.appnext.banners;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.TextView;

public class BannerView extends TextView {

    private BannerListener bannerListener = new BannerListener();
    private String placementId;

    public BannerView(Context context) {
        super(context);
    }

    public void setPlacementId(String placementId) {
        this.placementId = placementId;
        setText("Ad " + placementId);
    }

    public void setBannerSize(BannerSize size) {
    }

    public void setBannerListener(BannerListener bannerListener) {
        this.bannerListener = bannerListener;
    }

    public void loadAd(BannerAdRequest request) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                bannerListener.onAdLoaded(placementId);
            }
        });
    }
}
