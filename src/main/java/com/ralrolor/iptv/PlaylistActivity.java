/*
 * Shows one group of a playlist in a grid and opens the entry the user taps, with interstitial and
 * banner ads driven by a stored panel config. onCreate builds the grid from the intent's TYPE,
 * POSITION and NAMEGROUP extras, reading items from the static lists held by GroupListActivity. It
 * then reads the panel saved in preferences and, if ads are enabled, starts the banner chain and
 * preloads an interstitial. A tap on a playable or web entry stores its target intent in
 * pendingIntent and tries to show the current interstitial. That intent starts when the ad closes,
 * when every interstitial provider has failed, or at once if showing fails or ads are off.
 */
package com.ralrolor.iptv;

import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralrolor.iptv.ads.AdEventListener;
import com.ralrolor.iptv.ads.AdProvider;
import com.ralrolor.iptv.ads.AdmobAdProvider;
import com.ralrolor.iptv.ads.AppnextAdProvider;
import com.ralrolor.iptv.ads.FacebookAdProvider;
import com.ralrolor.iptv.ads.StartAppAdProvider;
import com.ralrolor.iptv.model.JSONItem;
import com.ralrolor.iptv.model.M3UItem;
import com.ralrolor.iptv.model.PanelEntity;
import com.ralrolor.iptv.storage.PreferencesHelper;
import com.google.android.gms.ads.AdRequest;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;

/**
 * Each provider it creates gets this activity as its listener, so ad load, failure and close
 * events for both banners and interstitials come back through the four callbacks below.
 */
public class PlaylistActivity extends AppCompatActivity implements AdEventListener {

    ProgressBar progressBar;
    RecyclerView playlistRecycler;

    private TextView groupName;
    /**
     * Parsed from the JSON stored under PREFERENCES; null when Gson yields no object, or a default
     * PanelEntity when parsing throws.
     */
    private PanelEntity panel;

    private JSONItemAdapter jsonAdapter;
    private M3UItemAdapter m3uAdapter;

    /**
     * The intent to start once the interstitial closes or every interstitial provider has failed.
     * It is null until an item is tapped, and again once that item has been opened.
     */
    private Intent pendingIntent;

    private RelativeLayout bannerLayout;

    private String[] bannerTypes;
    private String[] bannerIds;

    /**
     * Position in bannerTypes and bannerIds of the banner provider being tried; it goes up by one
     * on each banner failure.
     */
    private int bannerIndex = 0;
    /**
     * Position in adTypes and adIds of the interstitial last loaded; showAd reads the same index,
     * so it names the provider whose ad should be ready, or lies past the end once every provider
     * has failed.
     */
    private int adIndex = 0;

    /**
     * One interstitial provider per network; loadAd replaces the field on each load so that showAd
     * calls the instance that did the loading.
     */
    private AdProvider admobAd;
    private AdProvider facebookAd;
    private AdProvider appnextAd;
    private AdProvider startappAd;

    /**
     * Parallel arrays split from the comma-separated interstitial config: entry i of adTypes names
     * the network for id i. For example, "admob,facebook" with "a1,f1" tries admob with a1 first,
     * then facebook with f1, and the chain stops at whichever list is shorter.
     */
    private String[] adTypes;
    private String[] adIds;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_playlist);
        initViews();

        bannerLayout = findViewById(R.id.layoutBanner);
        loadPanelEntity();
        // With no stored panel no ads are set up, and launchWithAd opens tapped items directly.
        if(panel != null) {
            if(panel.isAdsEnabled()) {
                // Both chains start here, before any tap, so an interstitial can already be loaded
                // when the first item is chosen.
                loadBannerAds();
                loadAds();
            }
        }
    }

    private void initViews() {
        playlistRecycler = findViewById(R.id.playlist_recycler);
        groupName = findViewById(R.id.nameGroup);
        progressBar = findViewById(R.id.login_progress);
        setupRecycler();
    }

    private void setupRecycler() {

        LinearLayoutManager llm = new LinearLayoutManager(this);
        playlistRecycler.setLayoutManager(llm);

        // Portrait gets 3 columns and any other orientation gets 4; the grid manager replaces the
        // linear one set just above.
        if(this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            playlistRecycler.setLayoutManager(new GridLayoutManager(this, 3));
        } else {
            playlistRecycler.setLayoutManager(new GridLayoutManager(this, 4));
        }

        // TYPE picks the source list; any value other than JSON or M3U leaves the grid without an
        // adapter.
        String type = getIntent().getStringExtra("TYPE");

        if(type.equals("JSON")) {
            loadJsonGroup();
        } else if(type.equals("M3U")) {
            loadM3uGroup();
        }
    }

    private void loadJsonGroup() {
        // POSITION indexes the groups held statically by GroupListActivity, and the default 0
        // selects the first group.
        final ArrayList<JSONItem> lista = GroupListActivity.jsonPlaylist.getGroups().get(getIntent().getIntExtra("POSITION",0)).getItems();
        groupName.setText(getIntent().getStringExtra("NAMEGROUP"));
        try {
            jsonAdapter = new JSONItemAdapter(lista, this);
            jsonAdapter.notifyDataSetChanged();
            System.out.println( "TAMAÑO LISTA: "+ lista.size());
            // The listener receives an adapter position, which indexes the same lista the adapter
            // was built from.
            jsonAdapter.setClickListener(new JSONItemAdapter.OnJSONItemClickListener() {
                @Override
                public void onItemClick(int position, View v) {

                    try {
                        JSONItem item = lista.get(position);

                        // Web pages (.php/.html without a secondary URL, or flagged entries) open in the WebView
                        if(item.getWebPage() == null && (item.getUrl() == null
                                || !item.getUrl().contains(".php") && !item.getUrl().contains(".html") || item.getSecondaryUrl() != null)) {
                            // A YouTube link in either field goes to TubeActivity with only the
                            // video id. Extraction prefers a youtube.com link over youtu.be, and
                            // the primary url over the secondary within each form. For example, a
                            // youtu.be url with a youtube.com secondary url takes the secondary
                            // url's id.
                            if(item.getSecondaryUrl() != null && (item.getSecondaryUrl().contains("youtube.com") || item.getSecondaryUrl().contains("youtu.be"))
                                    || item.getUrl() != null && (item.getUrl().contains("youtube.com") || item.getUrl().contains("youtu.be"))) {
                                String youtubeURL = null;

                                if(item.getUrl() != null && item.getUrl().contains("youtube.com")) {
                                    youtubeURL = youtubeId(item.getUrl());
                                } else if(item.getSecondaryUrl() != null && item.getSecondaryUrl().contains("youtube.com")) {
                                    youtubeURL = youtubeId(item.getSecondaryUrl());
                                } else if(item.getUrl() != null && item.getUrl().contains("youtu.be")) {
                                    youtubeURL = item.getUrl().substring(item.getUrl().indexOf(".be/")+4);
                                } else if(item.getSecondaryUrl() != null && item.getSecondaryUrl().contains("youtu.be")) {
                                    youtubeURL = item.getSecondaryUrl().substring(item.getSecondaryUrl().indexOf(".be/")+4);
                                }
                                System.out.println("URL YOUTUBE: " + youtubeURL);
                                Intent intent = new Intent(PlaylistActivity.this, TubeActivity.class);
                                intent.putExtra("url", youtubeURL);
                                // YouTube playback starts at once, with no interstitial, and
                                // leaves pendingIntent untouched.
                                startActivity(intent);
                            } else {
                                System.out.println("URL VIDEO: " + item.getUrl());
                                Intent intent = new Intent(PlaylistActivity.this, VideoActivity.class);
                                intent.putExtra("Name", item.getName());
                                intent.putExtra("Url", item.getUrl());

                                // Stored before launchWithAd, so that onAdClosed or the end of the
                                // failure chain can start it after the ad.
                                pendingIntent = intent;
                                try {
                                    launchWithAd(intent);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        } else {
                            Toast.makeText(PlaylistActivity.this, getResources().getString(R.string.channel_website), Toast.LENGTH_SHORT).show();

                            Intent launchIntent = new Intent(PlaylistActivity.this, WebViewActivity.class);
                            // The WebView receives the primary url, whichever condition chose this
                            // branch.
                            launchIntent.putExtra("URL_WEBVIEW", item.getUrl());
                            pendingIntent = launchIntent;
                            try {
                                launchWithAd(launchIntent);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    } catch (NullPointerException e) {
                        Toast.makeText(PlaylistActivity.this, getResources().getString(R.string.error_url), Toast.LENGTH_SHORT).show();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            // The adapter is attached only after its click listener is set, so taps are handled
            // from the first frame shown.
            playlistRecycler.setAdapter(jsonAdapter);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void loadM3uGroup() {
        // Same lookup as the JSON path, but against the M3U groups held by GroupListActivity.
        final ArrayList<M3UItem> lista = GroupListActivity.m3uGroups.get(getIntent().getIntExtra("POSITION",0)).getItems();
        groupName.setText(getIntent().getStringExtra("NAMEGROUP"));
        try {
            m3uAdapter = new M3UItemAdapter(lista, this);
            m3uAdapter.notifyDataSetChanged();
            System.out.println( "TAMAÑO LISTA: "+ lista.size());
            m3uAdapter.setClickListener(new M3UItemAdapter.OnM3UItemClickListener() {
                @Override
                public void onItemClick(int position, View v) {

                    try {
                        M3UItem item = lista.get(position);

                        // M3U items have a single url, so a null url throws here and the outer
                        // catch only logs it; no toast is shown.
                        if(item.getUrl().contains("youtube.com") || item.getUrl().contains("youtu.be")){

                            String youtubeURL = null;

                            if(item.getUrl().contains("youtube.com")){
                                youtubeURL = youtubeId(item.getUrl());

                            } else if(item.getUrl().contains("youtu.be"))
                                youtubeURL = item.getUrl().substring(item.getUrl().indexOf(".be/")+4);

                            System.out.println("URL YOUTUBE: "+youtubeURL);

                            Intent intent = new Intent(PlaylistActivity.this, TubeActivity.class);
                            intent.putExtra("url", youtubeURL);
                            // As in the JSON path, YouTube items skip the interstitial.
                            startActivity(intent);

                        } else {

                            System.out.println("URL VIDEO: "+item.getUrl());
                            Intent intent = new Intent(PlaylistActivity.this, VideoActivity.class);
                            intent.putExtra("Name", item.getName());
                            intent.putExtra("Url", item.getUrl());

                            // Saved for the ad callbacks, as in the JSON path.
                            pendingIntent = intent;
                            try {
                                launchWithAd(intent);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            });
            playlistRecycler.setAdapter(m3uAdapter);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the panel JSON that SplashActivity saved. If that JSON was the literal null, panel
     * stays null, and the ad setup in onCreate is skipped.
     */
    private void loadPanelEntity(){
        Type type = new TypeToken<PanelEntity>() {
        }.getType();
        Gson gson = new Gson();
        try {
            panel = gson.fromJson(PreferencesHelper.getString(this, "PREFERENCES"), type);
        } catch (Exception e) {
            panel = new PanelEntity();
        }
    }

    /**
     * Restarts the interstitial chain from the first configured entry; onAdClosed also calls it so
     * that a later tap has an ad to show. Missing or empty type or id strings load nothing and
     * leave adTypes unchanged. While adTypes is still null, showAd in launchWithAd throws and the
     * item opens directly.
     */
    private void loadAds() {
        adIndex = 0;
        if(panel.isAdsEnabled()) {
            if (panel.getInterstitialTypes() != null && !panel.getInterstitialTypes().equals("") && panel.getInterstitialIds() != null && !panel.getInterstitialIds().equals("")) {
                adTypes = panel.getInterstitialTypes().split(",");
                adIds = panel.getInterstitialIds().split(",");
                try {
                    loadAd(adTypes[0], adIds[0]);
                } catch (ArrayIndexOutOfBoundsException e) {
                    e.printStackTrace();
                    // At startup no tap is pending, so startIntent opens nothing here.
                    startIntent(pendingIntent);
                }
            }
        } else {
            startIntent(pendingIntent);
        }
    }

    /**
     * Same scheme as loadAds, but for banners; a failure moves on through onSecondaryAdFailed.
     */
    private void loadBannerAds() {
        bannerIndex = 0;
        if(panel.isAdsEnabled()) {
            if (panel.getBannerTypes() != null && !panel.getBannerTypes().equals("") && panel.getBannerIds() != null && !panel.getBannerIds().equals("")) {
                bannerTypes = panel.getBannerTypes().split(",");
                bannerIds = panel.getBannerIds().split(",");
                try {
                    addAdView(bannerTypes[0], bannerIds[0]);
                } catch (ArrayIndexOutOfBoundsException e) {
                    e.printStackTrace();
                    startIntent(pendingIntent);
                }
            }
        } else {
            startIntent(pendingIntent);
        }
    }

    /**
     * Adds one banner from the named network to bannerLayout. An unknown name adds nothing and,
     * unlike loadAd, does not move on to the next entry.
     */
    private void addAdView(String adType, String adId) {
        switch(adType) {
            case "facebook":
                AdProvider facebook = new FacebookAdProvider(); facebook.listener = this;
                bannerLayout.addView(facebook.createBanner(this, adId));
                break;
            case "admob":
                AdProvider admob = new AdmobAdProvider(); admob.listener = this;
                com.google.android.gms.ads.AdView admobAdView = (com.google.android.gms.ads.AdView) admob.createBanner(this, adId);
                // Only the AdMob view is sent an AdRequest here; the other banners are added as
                // createBanner returns them.
                AdRequest adRequest = new AdRequest.Builder()
                        .addTestDevice("YOUR_TEST_DEVICE_ID")
                        .build();
                admobAdView.loadAd(adRequest);
                bannerLayout.addView(admobAdView);
                break;
            case "startapp":
                AdProvider startapp = new StartAppAdProvider(); startapp.listener = this;
                bannerLayout.addView(startapp.createBanner(this, adId));
                break;
            case "appnext":
                AdProvider appnext = new AppnextAdProvider(); appnext.listener = this;
                bannerLayout.addView(appnext.createBanner(this, adId));
                break;
        }
    }

    /**
     * Each load creates a new provider and stores it in its field so showAd can reach it. An
     * unknown name loads nothing and counts as a failure, so the chain moves on.
     */
    private void loadAd(String adType, String adId) {
        switch (adType) {
            case "facebook":
                facebookAd = new FacebookAdProvider(); facebookAd.listener = this;
                facebookAd.loadInterstitial(this, adId);
                break;
            case "admob":
                admobAd = new AdmobAdProvider(); admobAd.listener = this;
                admobAd.loadInterstitial(this, adId);
                break;
            case "startapp":
                startappAd = new StartAppAdProvider(); startappAd.listener = this;
                startappAd.loadInterstitial(this, adId);
                break;
            case "appnext":
                appnextAd = new AppnextAdProvider();appnextAd.listener = this;
                appnextAd.loadInterstitial(this, adId);
                break;
            default:
                // Calls the failure handler directly, which advances adIndex and loads the next
                // entry, so a run of unknown names steps through the list until a known one or the
                // end.
                onPrimaryAdFailed();
        }
    }

    /**
     * Relies on adIndex still pointing at the entry loadAd last used, so the matching provider
     * field is the one shown.
     */
    private void showAd(String adType){
        switch (adType) {
            case "facebook":
                facebookAd.show();
                break;
            case "admob":
                admobAd.show();
                break;
            case "startapp":
                startappAd.show();
                break;
            case "appnext":
                appnextAd.show();
                break;
        }
    }

    /**
     * A banner failure tries the next entry; past the last one, the index exception is logged and
     * no further banner is requested.
     */
    @Override
    public void onSecondaryAdFailed() {
        try {
            bannerIndex++;
            addAdView(bannerTypes[bannerIndex], bannerIds[bannerIndex]);
        } catch (ArrayIndexOutOfBoundsException e) {
            e.printStackTrace();
        }
    }

    /**
     * A ready interstitial is not shown here; showing waits for a tap, which reaches launchWithAd.
     */
    @Override
    public void onAdReady() {

    }

    /**
     * Worked case: with types "admob,facebook", a failure at index 0 moves to 1 and loads
     * facebook. If that also fails, index 2 is out of range, so the pending item, if any, opens
     * without an ad.
     */
    @Override
    public void onPrimaryAdFailed() {
        try {
            adIndex++;
            loadAd(adTypes[adIndex], adIds[adIndex]);
        } catch(ArrayIndexOutOfBoundsException e) {
            startIntent(pendingIntent);
            e.printStackTrace();
        }
    }

    @Override
    public void onAdClosed() {
        // Opens the waiting item first, then reloads the chain from index 0 so the next tap has an
        // ad.
        startIntent(pendingIntent);
        loadAds();
    }

    /**
     * Does nothing when no item is pending: before the first tap, or once the tapped item has been
     * opened, so a chain that ends later opens nothing.
     */
    private void startIntent(Intent intent) {
        if (intent != null) {
            startActivity(intent);
            pendingIntent = null;
        }
    }

    /**
     * The video id of a youtube.com link: its v parameter, else its last path segment (embed links).
     */
    private static String youtubeId(String url) {
        Uri uri = Uri.parse(url);
        String id = uri.getQueryParameter("v");
        return id != null ? id : uri.getLastPathSegment();
    }

    // Shows the loaded interstitial first when ads are enabled; the intent is started once it closes
    private void launchWithAd(Intent intent) {
        if(panel != null) {
            if(panel.isAdsEnabled()) {
                try {
                    // Once every provider has failed, adIndex is past the end and the index
                    // exception lands in this catch; a still-null adTypes does the same. Either
                    // way, the item opens without an ad.
                    showAd(adTypes[adIndex]);
                } catch(Exception e) {
                    e.printStackTrace();
                    startIntent(intent);
                }
            } else {
                startIntent(intent);
            }
        } else {
            startIntent(intent);
        }
    }

}
