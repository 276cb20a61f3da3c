/*
 * Adapts Appnext banners and interstitials to AdEventListener. The banner reports no clicks
 * itself, so reportingClicks turns its taps into onAdClicked. loadInterstitial replaces the held
 * interstitial and starts loading it. show displays that interstitial, so it needs an earlier
 * load.
 */
package com.ralrolor.iptv.ads;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.appnext.ads.interstitial.Interstitial;
import com.appnext.banners.BannerView;

/**
 * Appnext. The ad id is the placement id.
 */
public class AppnextAdProvider extends AdProvider {

    private Interstitial interstitial;

    @Override
    public View createBanner(Context context, String adId) {
        return reportingClicks(new BannerView(context, adId));
    }

    @Override
    public void loadInterstitial(Activity activity, String adId) {
        interstitial = new Interstitial(activity, adId);
        // Only the loaded, opened and closed callbacks are set, so this provider never calls
        // onPrimaryAdFailed.
        interstitial.setOnAdLoadedCallback(new Interstitial.OnAdLoaded() {
            @Override
            public void adLoaded() {
                listener.onAdReady();
            }
        });
        interstitial.setOnAdOpenedCallback(new Interstitial.OnAdOpened() {
            @Override
            public void adOpened() {
                listener.onAdShown();
            }
        });
        interstitial.setOnAdClosedCallback(new Interstitial.OnAdClosed() {
            @Override
            public void onAdClosed() {
                interstitialClosed();
            }
        });
        interstitial.loadAd();
    }

    @Override
    public void show() {
        // Throws if loadInterstitial has not run yet.
        interstitial.showAd();
    }
}
