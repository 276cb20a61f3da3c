package com.ralrolor.iptv.ads;

import android.app.Activity;
import android.content.Context;
import android.view.View;

/**
 * One ad network: banners and an interstitial, reporting to listener.
 */
public abstract class AdProvider {

    public AdEventListener listener;

    public abstract View createBanner(Context context, String adId);

    public abstract void loadInterstitial(Activity activity, String adId);

    public abstract void show();

    /** A banner whose SDK reports no clicks of its own: its taps are reported as ad clicks. */
    protected View reportingClicks(View banner) {
        banner.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onAdClicked();
            }
        });
        return banner;
    }

    protected void bannerFailed() {
        listener.onAdFailed();
        listener.onSecondaryAdFailed();
    }

    protected void interstitialClosed() {
        listener.onAdDismissed();
        listener.onAdClosed();
    }
}
