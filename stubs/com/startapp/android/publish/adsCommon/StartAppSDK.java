package com.startapp.android.publish.adsCommon;

import android.content.Context;

/**
 * Stand-in for the StartApp SDK's entry point, which no package registry serves. The stand-in
 * ads need no set-up, so it does nothing.
 */
public class StartAppSDK {

    public static void init(Context context, String id, boolean returnAds) {
    }
}
