package com.google.android.youtube.player;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Stand-in for the YouTube Android Player API's support fragment (the API is not served by any
 * package registry, and there is no YouTube service here). It has no video engine: once its view
 * exists it reports the player ready, or a missing key as invalid, and its player shows the id of
 * the cued video.
 */
public class YouTubePlayerSupportFragment extends Fragment {

    private String developerKey;
    private YouTubePlayer.OnInitializedListener listener;

    public void initialize(String developerKey, YouTubePlayer.OnInitializedListener listener) {
        this.developerKey = developerKey;
        this.listener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final TextView screen = new TextView(inflater.getContext());
        screen.setGravity(Gravity.CENTER);
        screen.setTextColor(0xFFFFFFFF);
        if (developerKey == null || developerKey.isEmpty()) {
            listener.onInitializationFailure(YouTubeInitializationResult.DEVELOPER_KEY_INVALID);
        } else {
            listener.onInitializationSuccess(new YouTubePlayer() {
                @Override
                public void cueVideo(String videoId) {
                    screen.setText("YouTube " + videoId);
                }
            }, savedInstanceState != null);
        }
        return screen;
    }
}
