/*
 * Plays the stream passed in the "Url" extra full-screen with ExoPlayer, showing a progress bar
 * while buffering and banner ads when the stored panel settings allow them. onCreate reads those
 * settings, requests the first banner and builds the player. initializePlayer treats the URL as a
 * progressive file, and onPlayerError re-prepares it as HLS when no extractor recognises the data.
 * releasePlayer drops the player in onPause or onStop depending on SDK level, keeping its
 * play-when-ready flag, and onResume builds a fresh one. Each click on the current banner makes
 * onAdClicked request the next configured network.
 */
package com.ralrolor.iptv;

import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.ralrolor.iptv.ads.AdEventListener;
import com.ralrolor.iptv.ads.AdProvider;
import com.ralrolor.iptv.ads.AdmobAdProvider;
import com.ralrolor.iptv.ads.AppnextAdProvider;
import com.ralrolor.iptv.ads.FacebookAdProvider;
import com.ralrolor.iptv.ads.StartAppAdProvider;
import com.ralrolor.iptv.model.PanelEntity;
import com.ralrolor.iptv.storage.PreferencesHelper;
import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.BandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSource;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory;
import com.google.android.exoplayer2.upstream.TransferListener;
import com.google.android.exoplayer2.util.Util;
import com.google.android.gms.ads.AdRequest;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;

public class VideoActivity extends AppCompatActivity implements AdEventListener, Player.EventListener {

    /**
     * Null after releasePlayer until the next initializePlayer. releasePlayer and onResume test
     * for that.
     */
    private SimpleExoPlayer player;
    private MediaSource mediaSource;
    /**
     * Starts true in onCreate. releasePlayer saves the player's flag here and initializePlayer
     * applies it, so a paused stream stays paused after a rebuild.
     */
    private boolean playWhenReady;
    /**
     * Created in initializePlayer and reused by onPlayerError as the transfer listener of the HLS
     * data source.
     */
    private BandwidthMeter bandwidthMeter;
    PlayerView playerView;
    private String url;
    private PanelEntity panelEntity;
    /**
     * Split from comma-separated settings and paired by index: entry n of adTypes goes with entry
     * n of adIds.
     */
    private String[] adTypes, adIds;
    private RelativeLayout bannerLayout;
    /**
     * Which adTypes/adIds pair was last requested. loadAds resets it to 0.
     */
    private int adIndex = 0;
    private String TAG = "ERROR";
    private ProgressBar progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_player_exo);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        url = getIntent().getExtras().getString("Url");
        playerView = findViewById(R.id.video_view);
        progressBar = findViewById(R.id.progress_bar);
        playerView.requestFocus();
        playWhenReady = true;

        bannerLayout = findViewById(R.id.layoutBanner);
        loadPanelEntity();
        // panelEntity can be null, because Gson returns null for a null stored string, so it is
        // tested before isAdsEnabled.
        if (panelEntity != null && panelEntity.isAdsEnabled()) {
            loadAds();
        }

        // Any exception while building the player only shows the error toast, and the activity
        // stays open.
        try {
            initializePlayer();
        } catch (Exception e) {
            Toast.makeText(VideoActivity.this, getResources().getString(R.string.error), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Builds a new player on every call. onCreate calls it once, and onResume calls it again only
     * after releasePlayer has nulled player.
     */
    public void initializePlayer() {
        // 1. Create a default TrackSelector
        bandwidthMeter = new DefaultBandwidthMeter();
        AdaptiveTrackSelection.Factory videoTrackSelectionFactory = new AdaptiveTrackSelection.Factory();
        DefaultTrackSelector trackSelector = new DefaultTrackSelector(videoTrackSelectionFactory);

        // 2. Create the player
        player = new SimpleExoPlayer.Builder(this).setTrackSelector(trackSelector).build();

        //3.0 Set player to view
        playerView.setPlayer(player);
        player.setPlayWhenReady(playWhenReady);
        player.addListener(this);
        // RESIZE_MODE_FILL stretches the picture to the view's bounds, ignoring the video's aspect
        // ratio.
        playerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FILL);
        player.setVideoScalingMode(C.VIDEO_SCALING_MODE_SCALE_TO_FIT_WITH_CROPPING);

        // Produces DataSource instances through which media data is loaded.
        DefaultHttpDataSourceFactory httpDataSourceFactory = new DefaultHttpDataSourceFactory("Google Chrome", null,
                DefaultHttpDataSource.DEFAULT_CONNECT_TIMEOUT_MILLIS, DefaultHttpDataSource.DEFAULT_READ_TIMEOUT_MILLIS, true);
        // The HTTP factory sends "Google Chrome" as user agent and, through its last argument,
        // follows redirects between http and https. DefaultDataSourceFactory hands network URIs to
        // it and reads local ones itself.
        DefaultDataSourceFactory dataSourceFactory =
                new DefaultDataSourceFactory(VideoActivity.this, null, httpDataSourceFactory);

        // Produces Extractor instances for parsing the media data.
        DefaultExtractorsFactory extractorsFactory = new DefaultExtractorsFactory();
        // This is the MediaSource representing the media to be played.
        mediaSource = new ProgressiveMediaSource.Factory(dataSourceFactory, extractorsFactory)
                .createMediaSource(Uri.parse(url));
        // Prepare the player with the source.
        player.prepare(mediaSource);
    }

    @Override
    public void onTimelineChanged(Timeline timeline, int reason) {

    }

    @Override
    public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {

    }

    @Override
    public void onLoadingChanged(boolean isLoading) {

    }

    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        // playWhenReady here is the callback's parameter and shadows the field, which this method
        // does not change. Only STATE_BUFFERING shows the bar, and idle, ready and ended all hide
        // it.
        if (playbackState == ExoPlayer.STATE_BUFFERING) {
            progressBar.setVisibility(View.VISIBLE);
        } else {
            progressBar.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {

    }

    @Override
    public void onPlayerError(ExoPlaybackException error) {
        System.out.println("ERROR COPON" + error.type);

        // Error types outside these three cases get only the print above, and playback is left as
        // it stands.
        switch (error.type) {
            case ExoPlaybackException.TYPE_SOURCE:
                Log.e(TAG, "TYPE_SOURCE: " + error.getSourceException().getMessage());
                // Streams no extractor can read are retried as HLS
                if (error.getSourceException().getMessage().contains("None of the available extractors")) {
                    // The HLS source reuses url and the same player. If it then fails with a
                    // source error carrying another message, the else branch below closes the
                    // screen.
                    DefaultDataSourceFactory dataSourceFactory =
                            new DefaultDataSourceFactory(VideoActivity.this, "Google Chrome", (TransferListener) bandwidthMeter);
                    mediaSource = new HlsMediaSource.Factory(dataSourceFactory)
                            .createMediaSource(Uri.parse(url));
                    player.prepare(mediaSource);
                } else {
                    // Any other source error, such as an HTTP failure, closes the screen and shows
                    // the error_404 text.
                    finish();
                    Toast.makeText(VideoActivity.this, getResources().getString(R.string.error_404), Toast.LENGTH_SHORT).show();
                }
                break;
            case ExoPlaybackException.TYPE_RENDERER:
                Log.e(TAG, "TYPE_RENDERER: " + error.getRendererException().getMessage());
                // Renderer and unexpected errors close the screen with only a log line.
                finish();
                break;
            case ExoPlaybackException.TYPE_UNEXPECTED:
                Log.e(TAG, "TYPE_UNEXPECTED: " + error.getUnexpectedException().getMessage());
                finish();
                break;
        }
    }

    @Override
    public void onPositionDiscontinuity(int reason) {

    }

    /**
     * player is null afterwards, so later calls do nothing until onResume builds a new one. onPause
     * or onStop and onBackPressed can all reach this.
     */
    private void releasePlayer() {
        if (player != null) {
            playWhenReady = player.getPlayWhenReady();
            player.release();
            player = null;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Exactly one of onPause and onStop releases the player, split on whether Util.SDK_INT is at
        // most 23.
        if (Util.SDK_INT <= 23) {
            releasePlayer();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (Util.SDK_INT > 23) {
            releasePlayer();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // onPause or onStop may have released the player: a new one resumes the stream.
        if (player == null) {
            initializePlayer();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

        // super has already finished the activity, and releasing now frees the player at once. The
        // later onPause or onStop then find player null.
        releasePlayer();
    }

    // Banner

    private void loadPanelEntity() {
        Type type = new TypeToken<PanelEntity>() {
        }.getType();
        Gson gson = new Gson();
        try {
            // Parses the JSON stored under "PREFERENCES". A null string yields null rather than an
            // exception, and malformed JSON falls into the catch.
            panelEntity = gson.fromJson(PreferencesHelper.getString(this, "PREFERENCES"), type);
        } catch (Exception e) {
            // If loading the preferences fails use an empty instance
            panelEntity = new PanelEntity();
        }
    }

    private void loadAds() {
        // Example: types "admob,facebook" with ids "a1,f1" request admob with a1 now, then
        // facebook with f1 after the first banner click.
        adIndex = 0;
        if (panelEntity.isAdsEnabled()) {
            if (panelEntity.getBannerTypes() != null && !panelEntity.getBannerTypes().equals("") && panelEntity.getBannerIds() != null && !panelEntity.getBannerIds().equals("")) {
                // split does not trim, so "admob, facebook" yields " facebook", which matches no
                // case in loadAd and adds nothing.
                adTypes = panelEntity.getBannerTypes().split(",");
                adIds = panelEntity.getBannerIds().split(",");
                try {
                    // A setting made only of commas splits to an empty array, and this catch
                    // absorbs the failed lookup.
                    loadAd(adTypes[0], adIds[0]);
                } catch (ArrayIndexOutOfBoundsException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private void loadAd(String type, String id) {

        // A type matching none of the cases adds no banner. Each case sets this activity as the
        // provider's listener so its clicks reach onAdClicked.
        switch (type) {
            case "admob":
                AdProvider adProvider = new AdmobAdProvider();
                adProvider.listener = this;
                com.google.android.gms.ads.AdView Banner = (com.google.android.gms.ads.AdView) adProvider.createBanner(this, id);
                AdRequest adRequest = new AdRequest.Builder().addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB").build();
                // Only the admob banner gets an explicit AdRequest here. The other providers'
                // banners are added just as createBanner returns them.
                Banner.loadAd(adRequest);
                // Earlier banners stay in bannerLayout, and each new one is added alongside them.
                bannerLayout.addView(Banner);
                break;
            case "appnext":
                adProvider = new AppnextAdProvider();
                adProvider.listener = this;
                bannerLayout.addView(adProvider.createBanner(this, id));
                break;
            case "startapp":
                adProvider = new StartAppAdProvider();
                adProvider.listener = this;
                bannerLayout.addView(adProvider.createBanner(this, id));
                break;

            case "facebook":
                adProvider = new FacebookAdProvider();
                adProvider.listener = this;
                bannerLayout.addView(adProvider.createBanner(this, id));
                break;
        }
    }

    @Override
    public void onAdLoaded() {
    }

    @Override
    public void onAdClicked() {
        // Move on to the next configured ad network
        try {
            // The index grows before the lookup, so once it passes the end of either array, each
            // further click only prints a stack trace.
            adIndex++;
            loadAd(adTypes[adIndex], adIds[adIndex]);
        } catch (ArrayIndexOutOfBoundsException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onAdDismissed() {
    }

    @Override
    public void onAdShown() {
    }
}
