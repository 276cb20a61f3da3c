package com.google.android.youtube.player;

/**
 * Stand-in for the YouTube Android Player API's player (the API is not served by any package
 * registry): only what the app calls.
 */
public interface YouTubePlayer {

    /** Loads the video's thumbnail without playing it. */
    void cueVideo(String videoId);

    interface OnInitializedListener {
        void onInitializationSuccess(YouTubePlayer player, boolean wasRestored);

        void onInitializationFailure(YouTubeInitializationResult result);
    }
}
