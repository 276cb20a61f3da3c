/*
 * Hosts a YouTube player for a single video chosen when the fragment is created. newInstance
 * stores the video id and API key in the fragment arguments, which survive recreation of the
 * fragment. onCreate starts initialization with the key. On success the video is cued, not played,
 * unless the player was restored. On failure a short toast shows the error string and the result.
 */
package com.ralrolor.iptv.util;

import android.os.Bundle;
import android.widget.Toast;

import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerSupportFragment;
import com.ralrolor.iptv.R;

/**
 * The YouTube player for one video: it initializes with the API key and cues the video.
 */
public class YouTubeFragment extends YouTubePlayerSupportFragment implements YouTubePlayer.OnInitializedListener {

    /**
     * Argument keys shared by newInstance, which writes them, and the lifecycle callbacks, which
     * read them.
     */
    static final String VIDEO_ID = "videoId";
    static final String API_KEY = "apiKey";

    public static YouTubeFragment newInstance(String videoId, String apiKey) {
        YouTubeFragment fragment = new YouTubeFragment();
        Bundle args = new Bundle();
        args.putString(VIDEO_ID, videoId);
        args.putString(API_KEY, apiKey);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments is non-null only when the fragment was built by newInstance.
        initialize(getArguments().getString(API_KEY), this);
    }

    @Override
    public void onInitializationSuccess(YouTubePlayer player, boolean wasRestored) {
        // A restored player already has its video, so cueing again would replace it.
        if (!wasRestored) {
            player.cueVideo(getArguments().getString(VIDEO_ID));
        }
    }

    @Override
    public void onInitializationFailure(YouTubeInitializationResult result) {
        // The result's string form is appended after the localized error text.
        Toast.makeText(getActivity(), getString(R.string.error) + ": " + result, Toast.LENGTH_SHORT).show();
    }
}
