/*
 * Adapts StartApp banners and interstitials to AdEventListener. The banner is built from the
 * context alone and gets tap reporting through reportingClicks. The interstitial is created and
 * loaded in one call. Its listener maps receiving, displaying and hiding the ad to onAdReady,
 * onAdShown and the closed pair.
 */
package com.ralrolor.iptv.ads;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.startapp.android.publish.ads.banner.Banner;
import com.startapp.android.publish.adsCommon.StartAppAd;

/**
 * StartApp. The SDK is initialized by SplashActivity with the app id, so the ad ids go unused.
 */
public class StartAppAdProvider extends AdProvider {

    private StartAppAd interstitial;

    @Override
    public View createBanner(Context context, String adId) {
        return reportingClicks(new Banner(context));
    }

    @Override
    public void loadInterstitial(Activity activity, String adId) {
        interstitial = new StartAppAd(activity);
        interstitial.loadAd(new StartAppAd.Listener() {
            @Override
            public void onReceiveAd() {
                listener.onAdReady();
            }

            @Override
            public void onDisplayed() {
                listener.onAdShown();
            }

            @Override
            public void onHidden() {
                interstitialClosed();
            }
        });
    }

    @Override
    public void show() {
        // Throws if loadInterstitial has not run yet, since interstitial is still null.
        interstitial.showAd();
    }
}
