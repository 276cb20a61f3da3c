package com.startapp.android.publish.adsCommon;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for the StartApp SDK's interstitial, which no package registry serves. With no ad
 * server it has an ad at once: loadAd reports it received on the main looper, and showAd reports
 * it displayed and then hidden.
 */
public class StartAppAd {

    public interface Listener {
        void onReceiveAd();

        void onDisplayed();

        void onHidden();
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private Listener listener;

    public StartAppAd(Context context) {
    }

    /** The SDK's own splash ad is never shown by the stand-in. */
    public static void disableSplash() {
    }

    public void loadAd(final Listener listener) {
        this.listener = listener;
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onReceiveAd();
            }
        });
    }

    public void showAd() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onDisplayed();
                listener.onHidden();
            }
        });
    }
}
