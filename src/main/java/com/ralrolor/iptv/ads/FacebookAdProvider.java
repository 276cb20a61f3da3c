/*
 * Adapts Facebook Audience Network banners and interstitials to AdEventListener. Unlike the AdMob
 * provider, createBanner starts the banner's load itself, so the caller only adds the returned
 * view. The interstitial's callbacks map to onAdReady, onAdShown, the closed pair,
 * onPrimaryAdFailed and onAdClicked. show needs an earlier loadInterstitial.
 */
package com.ralrolor.iptv.ads;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;

/**
 * Facebook Audience Network. The banner starts loading when it is created.
 */
public class FacebookAdProvider extends AdProvider {

    private InterstitialAd interstitial;

    @Override
    public View createBanner(Context context, String adId) {
        AdView banner = new AdView(context, adId, AdSize.BANNER_HEIGHT_50);
        banner.setAdListener(new AdListener() {
            @Override
            public void onError(Ad ad, AdError adError) {
                // Raises both banner-failure events; AdsTest expects the screen to go on to the
                // next banner type in the panel's list.
                bannerFailed();
            }

            @Override
            public void onAdLoaded(Ad ad) {
                listener.onAdLoaded();
            }

            @Override
            public void onAdClicked(Ad ad) {
                listener.onAdClicked();
            }

            // Impressions are not passed on; the empty body exists only because the interface
            // requires it.
            @Override
            public void onLoggingImpression(Ad ad) {
            }
        });
        // The load starts before the view is returned, so listener must already be set on this
        // provider when createBanner is called.
        banner.loadAd();
        return banner;
    }

    @Override
    public void loadInterstitial(Activity activity, String adId) {
        interstitial = new InterstitialAd(activity, adId);
        interstitial.setAdListener(new InterstitialAdListener() {
            @Override
            public void onInterstitialDisplayed(Ad ad) {
                listener.onAdShown();
            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
                interstitialClosed();
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                // An interstitial error raises onPrimaryAdFailed only, never the banner events, so
                // banner and interstitial fallbacks stay separate.
                listener.onPrimaryAdFailed();
            }

            @Override
            public void onAdLoaded(Ad ad) {
                listener.onAdReady();
            }

            @Override
            public void onAdClicked(Ad ad) {
                listener.onAdClicked();
            }

            @Override
            public void onLoggingImpression(Ad ad) {
            }
        });
        interstitial.loadAd();
    }

    @Override
    public void show() {
        // Throws if loadInterstitial has not run yet.
        interstitial.show();
    }
}
