package com.google.android.youtube.player;

/**
 * Stand-in for the YouTube Android Player API's initialization result (the API is not served by
 * any package registry).
 */
public enum YouTubeInitializationResult {
    DEVELOPER_KEY_INVALID
}
