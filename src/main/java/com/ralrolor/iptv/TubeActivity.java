/*
 * Plays one YouTube video: the url extra holds a video id, which is passed with a randomly picked
 * API key to a YouTubeFragment added to the container.
 */
package com.ralrolor.iptv;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.ralrolor.iptv.util.YouTubeFragment;

import java.util.Random;

public class TubeActivity extends AppCompatActivity {

    private YouTubeFragment youtubeFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_video_tube);
        loadPlayer();
    }

    public void loadPlayer(){
        youtubeFragment = YouTubeFragment.newInstance(getIntent().getStringExtra("url"), pickApiKey());
        getSupportFragmentManager().beginTransaction().add(R.id.container, youtubeFragment).commit();
    }

    /**
     * Picks a YouTube API key at random from a list.
     */
    public String pickApiKey() {
        String[] keys = new String[]{
                "YOUR_YOUTUBE_API_KEY_1",
                "YOUR_YOUTUBE_API_KEY_2",
                "YOUR_YOUTUBE_API_KEY_3",
                "YOUR_YOUTUBE_API_KEY_4",
        };

        // nextInt(keys.length) returns 0 to length minus 1, so each key is equally likely to be
        // picked.
        return keys[new Random().nextInt(keys.length)];
    }

}
