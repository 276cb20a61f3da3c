/*
 * Adapts Google AdMob banners and interstitials to AdEventListener by turning each SDK callback
 * into the matching listener call. createBanner only configures the view, and the caller must load
 * an AdRequest into it. loadInterstitial builds a new interstitial and starts its request; show
 * displays the one held, so it needs an earlier loadInterstitial.
 */
package com.ralrolor.iptv.ads;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

/**
 * Google AdMob. The screens load the banner's request themselves.
 */
public class AdmobAdProvider extends AdProvider {

    private InterstitialAd interstitial;

    @Override
    public View createBanner(Context context, String adId) {
        AdView banner = new AdView(context);
        banner.setAdSize(AdSize.BANNER);
        banner.setAdUnitId(adId);
        banner.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
                // Raises both banner-failure events, so MainActivity and PlaylistActivity each get
                // the event they listen for.
                bannerFailed();
            }

            @Override
            public void onAdLoaded() {
                listener.onAdLoaded();
            }

            @Override
            public void onAdClicked() {
                listener.onAdClicked();
            }
        });
        return banner;
    }

    @Override
    public void loadInterstitial(Activity activity, String adId) {
        // Each call replaces the held interstitial, so show always uses the latest request.
        interstitial = new InterstitialAd(activity);
        interstitial.setAdUnitId(adId);
        interstitial.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
                listener.onPrimaryAdFailed();
            }

            @Override
            public void onAdLoaded() {
                listener.onAdReady();
            }

            @Override
            public void onAdOpened() {
                listener.onAdShown();
            }

            @Override
            public void onAdClosed() {
                // interstitialClosed sends both onAdDismissed and onAdClosed, because different
                // screens use different names for this event.
                interstitialClosed();
            }
        });
        interstitial.loadAd(new AdRequest.Builder().build());
    }

    @Override
    public void show() {
        // Throws if loadInterstitial has not run yet, since interstitial is still null.
        interstitial.show();
    }
}
