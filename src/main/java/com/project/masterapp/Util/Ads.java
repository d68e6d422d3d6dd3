/*
 * Loads and shows banner and interstitial ads and turns an ad interaction into a credit request.
 * Ad unit ids come from Preferences, and an empty id turns that ad off. A click is recorded as a
 * pending flag when the user opens or leaves through an ad. When that ad closes, API.Credit is
 * sent with ad type "1" and the flag is cleared. Ads also start FullScreenActivity's countdown
 * when one is pending, and cancel it and close the activity when the user engages with an ad. The
 * last banner and interstitial are held in static fields shared by all callers.
 */
package com.project.masterapp.Util;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;

import com.appnext.banners.BannerAdRequest;
import com.appnext.banners.BannerListener;
import com.appnext.banners.BannerSize;
import com.appnext.banners.BannerView;
import com.appnext.core.AppnextError;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.project.masterapp.Activity.FullScreenActivity;
import com.project.masterapp.MyApplication;

public class Ads {
    /**
     * The banner from the latest banner call. Each call replaces it.
     */
    static AdView mAdView;
    /**
     * The interstitial from the latest load. showInterstitial relies on it being preloaded by an
     * earlier loadInterstitial.
     */
    static InterstitialAd interstitial;


    /**
     * Does nothing when no banner id is stored. Online, it replaces the layout's contents with a
     * new banner and starts loading it. Offline, it empties the layout.
     */
    public static void banner(final Context context, LinearLayout bannerAdLayout) {
        final Preferences preferences = new Preferences(context);
        String bannerId = preferences.getPRE_Banner();

        if (bannerId.equals("")) {
            return;
        }

        mAdView = new AdView(context);
        // A final local copy so this listener hides its own banner on failure, even after a later
        // call has replaced mAdView.
        final AdView adView = mAdView;

        if (Utils.isOnline(context)) {
            mAdView.setVisibility(View.VISIBLE);
            mAdView.setEnabled(true);
            mAdView.setAdSize(AdSize.BANNER);
            mAdView.setAdUnitId(bannerId);
            bannerAdLayout.removeAllViews();
            bannerAdLayout.addView(mAdView);

            // The ad is requested before its listener is set, so the listener covers only
            // callbacks that arrive after setAdListener.
            AdRequest adRequest = new AdRequest.Builder().build();
            mAdView.loadAd(adRequest);

            mAdView.setAdListener(new AdListener() {
                @Override
                public void onAdClicked() {
                    super.onAdClicked();
                }

                @Override
                public void onAdLoaded() {
                    if (FullScreenActivity.isCounterPending) {

                        // The stored impression time is in seconds and must be numeric, or
                        // Long.valueOf throws inside this callback. For example, "15" becomes
                        // 15000 ms.
                        Long aTime = Long.valueOf(new Preferences(context).getPRE_ImpressionSecound()) * 1000;

                        // A stored value of 0 starts no countdown, but the pending flag is still
                        // cleared, so no countdown starts for this banner.
                        if (aTime != 0) {
                            FullScreenActivity.Counter(aTime);
                        }
                        // The pending countdown starts at most once, on the first ad load after it
                        // was requested.
                        FullScreenActivity.isCounterPending = false;
                    }

                    Log.i("Ads", "onAdLoaded");
                }

                @Override
                public void onAdFailedToLoad(int errorCode) {
                    Log.i("Ads", "onAdFailedToLoad");
                    adView.setVisibility(View.GONE);
                }

                @Override
                public void onAdOpened() {
                    Log.i("Ads", "onAdOpened");
                    // A running countdown is cancelled and dropped, and the full-screen activity
                    // is closed, because the user engaged with the ad before the countdown ended.
                    if (FullScreenActivity.countDownTimer != null) {
                        FullScreenActivity.countDownTimer.cancel();
                        FullScreenActivity.countDownTimer = null;
                        FullScreenActivity.closeActivity();
                    }

                    // Sets the pending-click flag that onAdClosed reads to decide whether to
                    // request a credit.
                    Preferences preferences = new Preferences(context);
                    preferences.setPRE_ClickBool(true);
                }

                @Override
                public void onAdLeftApplication() {
                    Log.i("Ads", "onAdLeftApplication");
                }

                @Override
                public void onAdClosed() {
                    Log.i("Ads", "onAdClosed");
                    // A credit is sent only after an open sets the flag. If the token is empty,
                    // the flag stays set, so a later close can still send the credit once a token
                    // exists.
                    if (preferences.getPRE_ClickBool()) {
                        if (!preferences.getPRE_Token().equals("")) {
                            API.Credit(context, "1", "", "");
                            preferences.setPRE_ClickBool(false);
                        }
                    }
                }
            });


        } else {
            // Offline, the banner is never attached and the layout is emptied.
            mAdView.setVisibility(View.GONE);
            bannerAdLayout.removeAllViews();
        }
    }

    /**
     * Loads an interstitial and shows it as soon as it loads, unlike loadInterstitial, which only
     * preloads it. Any exception during setup is printed and swallowed.
     */
    public static void interstitial(final Context activity) {
        try {

            final Preferences preferences = new Preferences(activity);
            String interId = preferences.getPRE_Full();
            if (interId.equals("")) {
                return;
            }

            if (Utils.isOnline(activity)) {
                // Replaces the shared interstitial, so a later showInterstitial call sees this
                // instance.
                interstitial = new InterstitialAd(activity);
                interstitial.setAdUnitId(interId);

                AdRequest adRequest = new AdRequest.Builder()
                        .build();
                interstitial.loadAd(adRequest);

                interstitial.setAdListener(new AdListener() {
                    @Override
                    public void onAdLoaded() {
                        super.onAdLoaded();
                        // Shows immediately on load. No countdown is started here, unlike
                        // showInterstitial.
                        interstitial.show();
                    }

                    @Override
                    public void onAdOpened() {
                        super.onAdOpened();
                    }

                    @Override
                    public void onAdFailedToLoad(int i) {
                        super.onAdFailedToLoad(i);
                    }

                    @Override
                    public void onAdLeftApplication() {
                        super.onAdLeftApplication();

                        // Leaving the app through the ad counts as engagement: the countdown is
                        // cancelled, the full-screen activity is closed, and a pending click is
                        // recorded.
                        if (FullScreenActivity.countDownTimer != null) {
                            FullScreenActivity.countDownTimer.cancel();
                            FullScreenActivity.countDownTimer = null;
                            FullScreenActivity.closeActivity();
                        }

                        Preferences preferences = new Preferences(activity);
                        preferences.setPRE_ClickBool(true);

                    }

                    @Override
                    public void onAdClosed() {
                        super.onAdClosed();
                        // Same credit rule as the banner: credit with ad type "1" only after a
                        // recorded click and with a non-empty token. The flag is cleared only when
                        // a credit is sent.
                        if (preferences.getPRE_ClickBool()) {
                            if (!preferences.getPRE_Token().equals("")) {
                                API.Credit(activity, "1", "", "");
                                preferences.setPRE_ClickBool(false);
                            }
                        }
                    }
                });
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows a preloaded interstitial if one is ready and starts preloading the next. Then it fills
     * the main banner layout and the AppNext banner layout.
     */
    public static void adLoad(Context context, LinearLayout add, LinearLayout addAppNext) {
        showInterstitial(context);
        banner(context, add);
        bannerAdLoadAppNext(context, addAppNext);
    }

    /**
     * Preloads an interstitial into the shared field without showing it. The click and credit
     * handling matches interstitial().
     */
    public static void loadInterstitial(final Context activity) {
        try {

            final Preferences preferences = new Preferences(activity);
            String interId = preferences.getPRE_Full();
            if (interId.equals("")) {
                return;
            }

            if (Utils.isOnline(activity)) {
                // Any earlier preloaded interstitial is replaced, even if it was loaded but never
                // shown.
                interstitial = new InterstitialAd(activity);
                interstitial.setAdUnitId(interId);

                AdRequest adRequest = new AdRequest.Builder()
                        .build();
                interstitial.loadAd(adRequest);

                interstitial.setAdListener(new AdListener() {
                    @Override
                    public void onAdLoaded() {
                        super.onAdLoaded();
                    }

                    @Override
                    public void onAdOpened() {
                        super.onAdOpened();
                    }

                    @Override
                    public void onAdFailedToLoad(int i) {
                        super.onAdFailedToLoad(i);
                    }

                    @Override
                    public void onAdLeftApplication() {
                        super.onAdLeftApplication();
                        if (FullScreenActivity.countDownTimer != null) {
                            FullScreenActivity.countDownTimer.cancel();
                            FullScreenActivity.countDownTimer = null;
                            FullScreenActivity.closeActivity();
                        }

                        Preferences preferences = new Preferences(activity);
                        preferences.setPRE_ClickBool(true);

                    }

                    @Override
                    public void onAdClosed() {
                        super.onAdClosed();
                        // A credit is sent only once a click has been recorded and a token exists.
                        if (preferences.getPRE_ClickBool()) {
                            if (!preferences.getPRE_Token().equals("")) {
                                API.Credit(activity, "1", "", "");
                                preferences.setPRE_ClickBool(false);
                            }
                        }

                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Shows the shared interstitial only if it has finished loading. If a countdown is pending, it
     * starts the countdown with the stored impression seconds times 1000, where a value of 0
     * starts none, and clears the pending flag. It then always preloads a new interstitial for the
     * next call.
     */
    public static void showInterstitial(Context context) {

        if (interstitial != null) {
            if (interstitial.isLoaded()) {
                interstitial.show();

                // The countdown starts only when an interstitial was actually shown. If none was
                // ready, the pending flag stays set for a later ad.
                if (FullScreenActivity.isCounterPending) {

                    Preferences preferences = new Preferences(MyApplication.getAppContext());
                    Long aTime = Long.valueOf(preferences.getPRE_ImpressionSecound()) * 1000;

                    if (aTime != 0) {
                        FullScreenActivity.Counter(aTime);
                    }

                    FullScreenActivity.isCounterPending = false;
                }
            }
        }
        // Runs after the show because it replaces the shared interstitial field.
        loadInterstitial(context);
    }

    /**
     * Fills the layout with an AppNext banner whose placement id is the stored "other" id. An
     * empty id leaves the layout untouched.
     */
    public static void bannerAdLoadAppNext(final Context context, LinearLayout bannerAdLayout) {

        // Created before the id check, so a BannerView is built even when the method returns
        // early.
        final BannerView banner = new BannerView(context);

        Preferences preferences = new Preferences(context);
        String bannerId = preferences.getPRE_Other();
        Log.d("FB", bannerId);
        if (bannerId.equals("")) {
            return;
        }

        if (Utils.isOnline(context)) {
            banner.setVisibility(View.VISIBLE);
            banner.setPlacementId(bannerId);
            banner.setBannerSize(BannerSize.BANNER);
            // Loading starts before the listener is set, and before the view is added to the
            // layout below.
            banner.loadAd(new BannerAdRequest());
            banner.setBannerListener(new BannerListener() {
                @Override
                public void onAdLoaded(String s) {
                    super.onAdLoaded(s);
                    Log.d("Load", "Load");
                }

                @Override
                public void onAdClicked() {
                    super.onAdClicked();
                }

                @Override
                public void onError(AppnextError appnextError) {
                    super.onError(appnextError);
                    Log.d("Failed", appnextError.getErrorMessage() + "");
                    // On a load error the whole layout is emptied, which removes this banner.
                    bannerAdLayout.removeAllViews();
                }

                @Override
                public void adImpression() {
                    super.adImpression();
                }
            });


            // Any earlier banner in the layout is removed, so the layout holds only this one.
            bannerAdLayout.removeAllViews();
            bannerAdLayout.addView(banner);
        } else {

            // Offline, the new banner is hidden and never added, and the layout keeps whatever it
            // held before.
            banner.setVisibility(View.GONE);
        }
    }
}
