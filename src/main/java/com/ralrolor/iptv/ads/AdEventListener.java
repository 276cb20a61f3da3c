package com.ralrolor.iptv.ads;

/**
 * What an AdProvider reports to its screen. Each screen overrides the events it uses.
 */
public interface AdEventListener {

    /** A banner failed to load (MainActivity's fallback). */
    default void onAdFailed() { }

    /** A banner failed to load (PlaylistActivity's fallback). */
    default void onSecondaryAdFailed() { }

    /** An interstitial failed to load. */
    default void onPrimaryAdFailed() { }

    /** A banner loaded. */
    default void onAdLoaded() { }

    /** An interstitial loaded and can be shown. */
    default void onAdReady() { }

    default void onAdClicked() { }

    /** An interstitial is on screen. */
    default void onAdShown() { }

    /** An interstitial was closed. */
    default void onAdClosed() { }

    /** An interstitial was closed (the player and web screens' name). */
    default void onAdDismissed() { }
}
