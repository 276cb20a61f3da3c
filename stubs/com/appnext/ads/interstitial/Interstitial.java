package com.appnext.ads.interstitial;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for the Appnext SDK's interstitial, which no package registry serves. With no ad
 * server it has an ad at once: loadAd reports it loaded on the main looper, and showAd reports it
 * opened and then closed.
 */
public class Interstitial {

    public interface OnAdLoaded {
        void adLoaded();
    }

    public interface OnAdOpened {
        void adOpened();
    }

    public interface OnAdClosed {
        void onAdClosed();
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnAdLoaded loaded;
    private OnAdOpened opened;
    private OnAdClosed closed;

    public Interstitial(Context context, String placementId) {
    }

    public void setOnAdLoadedCallback(OnAdLoaded callback) {
        loaded = callback;
    }

    public void setOnAdOpenedCallback(OnAdOpened callback) {
        opened = callback;
    }

    public void setOnAdClosedCallback(OnAdClosed callback) {
        closed = callback;
    }

    public void loadAd() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                loaded.adLoaded();
            }
        });
    }

    public void showAd() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                opened.adOpened();
                closed.onAdClosed();
            }
        });
    }
}
