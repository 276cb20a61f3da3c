/*
 * Starts the app: initialises the ad SDKs, fetches the panel config in the background, saves it to
 * preferences for other screens, then shows an interstitial before moving to MainActivity.
 * onCreate decodes the config address with RemoteConfig and launches ConfigLoadTask unless a tun0
 * or ppp0 interface is up. The task parses and stores the panel, may show a promo frame, and then
 * applyPanel starts the interstitial chain. The first ad to report ready is shown after a fixed
 * delay, and MainActivity opens when that ad closes, when every provider fails, or when no usable
 * config arrives.
 */
package com.ralrolor.iptv;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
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
import com.ralrolor.iptv.util.RemoteConfig;
import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.google.android.gms.ads.MobileAds;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.squareup.picasso.Picasso;
import com.startapp.android.publish.adsCommon.StartAppAd;
import com.startapp.android.publish.adsCommon.StartAppSDK;

import org.jsoup.Jsoup;

import java.lang.reflect.Type;
import java.net.NetworkInterface;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SplashActivity extends AppCompatActivity implements AdEventListener {

    private PanelEntity panel;
    private RemoteConfig remoteConfig;

    private AdProvider admobAd;
    private AdProvider facebookAd;
    private AdProvider appnextAd;
    private AdProvider startappAd;

    private String[] primaryTypes;
    private String[] primaryIds;

    /**
     * How long DelayedLaunchTask sleeps, in milliseconds, after the first ready ad before showing
     * it.
     */
    private static final Integer splashDelayMs = 2000;

    private int adIndex = 0;

    /**
     * Lets only the first onAdReady start the delayed show, so repeated ready callbacks do not
     * queue more shows.
     */
    private boolean waitingForFirstAd = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before any content is set, so these calls come ahead
        // of setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);

        // The SDKs are set up before any provider object is created by loadAd.
        StartAppSDK.init(this, getResources().getString(R.string.startapp_id), true);
        StartAppAd.disableSplash();

        FacebookSdk.sdkInitialize(getApplicationContext());
        AppEventsLogger.activateApp(this);

        MobileAds.initialize(this, getResources().getString(R.string.admob_id));

        setContentView(R.layout.activity_loading);

        remoteConfig = new RemoteConfig(getResources().getString(R.string.config_key));

        String urlKey = getResources().getString(R.string.url);

        try {
            // If the decoded string is not a valid URL, the outer catch opens MainActivity without
            // fetching any config.
            URL configUrl = new URL(remoteConfig.decode(urlKey));

            // With a tun0 or ppp0 interface up, only a toast is shown: no config is fetched and
            // this screen stays open.
            if(isVpnConnected()) {
                Toast.makeText(this,"There is an internet error connection. Please restart the app.", Toast.LENGTH_LONG).show();
            } else {
                try {
                    new ConfigLoadTask().execute(configUrl.toString());
                } catch(Exception e) {
                    e.printStackTrace();
                    goToMain();
                }
            }
        } catch(Exception e) {
            Intent newIntent = new Intent(getApplicationContext(), MainActivity.class);
            startActivity(newIntent);
            finish();
        }

    }

    /**
     * Collects the names of interfaces that are up. An exception while listing leaves the list
     * partial or empty, which reads as no VPN.
     */
    public static boolean isVpnConnected() {
        List<String> networkList = new ArrayList<>();
        try {
            for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                if (networkInterface.isUp())
                    networkList.add(networkInterface.getName());
            }
        } catch (Exception ex) {
            Log.e("UTIL", "isVPNConnected Network List exception");
        }

        return networkList.contains("tun0") || networkList.contains("ppp0");
    }

    private void goToMain() {
        Intent newIntent = new Intent(getApplicationContext(), MainActivity.class);
        startActivity(newIntent);
        finish();
    }

    @Override
    public void onPrimaryAdFailed() {
        try {
            adIndex++;
            loadAd(primaryTypes[adIndex], primaryIds[adIndex]);
        } catch(ArrayIndexOutOfBoundsException e) {
            goToMain();
            e.printStackTrace();
        }
    }

    @Override
    public void onSecondaryAdFailed() { }

    @Override
    public void onAdReady() {
        if(waitingForFirstAd) {
            waitingForFirstAd = false;
            new DelayedLaunchTask().execute(splashDelayMs);
        }
    }

    @Override
    public void onAdClosed() {
        goToMain();
    }

    /**
     * doInBackground runs the network fetch off the UI thread; onPostExecute then applies the
     * result on the UI thread, where views can be touched.
     */
    class ConfigLoadTask extends AsyncTask<String, String, PanelEntity> {

        @Override
        protected PanelEntity doInBackground(String... config) {
            return fetchPanel(config);
        }

        @Override
        protected void onPostExecute(PanelEntity result) {
            applyConfig(result);
        }

        protected PanelEntity fetchPanel(String... config) {
            String json;
            PanelEntity panel;

            Type type;

            try {
                // The panel JSON follows the #HODOR# marker in the fetched page
                json = Jsoup.connect(config[0]).data("query", "JavaScript").userAgent("Chrome").ignoreContentType(true).timeout(10000).get().text()
                        .split("#HODOR#")[1];

                type = new TypeToken<PanelEntity>() {
                }.getType();

                Gson gson = new Gson();

                panel = gson.fromJson(json, type);
                // Also sets the activity field from the background thread; applyConfig receives
                // the same object as its argument.
                SplashActivity.this.panel = panel;
            } catch (Exception e) {
                Log.e("Configuration", e.getMessage());
                return null;
            }
            return panel;
        }

        protected void applyConfig(PanelEntity panel) {
            try {
                Gson gson = new Gson();
                // Even a null panel is saved, since Gson writes it as the JSON null;
                // PlaylistActivity then reads a null panel and sets up no ads.
                PreferencesHelper.putString(SplashActivity.this, "PREFERENCES", gson.toJson(panel));
            } catch(Exception e){
                e.printStackTrace();
            }

            // A non-empty promo package shows the promo frame first, and the ad chain waits until
            // the user closes it.
            if(panel != null && panel.getPromoPackage().length() > 0) {
                final RelativeLayout promoFrame = findViewById(R.id.frameCross);
                promoFrame.setVisibility(View.VISIBLE);
                ImageView imgCross = findViewById(R.id.imgCross);
                Picasso.get().load(panel.getPromoImage()).into(imgCross);

                ImageView downloadCross = findViewById(R.id.downloadButton);
                downloadCross.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try {
                            Uri uri = Uri.parse("market://details?id=" + panel.getPromoPackage());
                            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                            SplashActivity.this.startActivity(intent);
                        } catch (Exception e) {
                            // Reached when opening the market link throws, for example when no app
                            // handles that scheme; the store's web page opens instead.
                            Uri uri = Uri.parse("https://play.google.com/store/apps/details?id=" + panel.getPromoPackage());
                            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                            SplashActivity.this.startActivity(intent);
                        }
                    }
                });

                Button closeCross = findViewById(R.id.closeCross);
                closeCross.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        promoFrame.setVisibility(View.GONE);
                        // Closing the promo continues with the same panel the task received.
                        applyPanel(panel);
                    }
                });
            } else {
                applyPanel(panel);
            }
        }
    }

    /**
     * Shows the loading frame, then starts the interstitial chain. A missing panel, disabled ads or
     * no interstitials go straight to MainActivity.
     */
    private void applyPanel(PanelEntity panel) {
        RelativeLayout loadingFrame = findViewById(R.id.frameLoading);
        loadingFrame.setVisibility(View.VISIBLE);

        if(panel != null) {
            if (panel.isAdsEnabled()) {
                // Both strings must be present and non-empty; otherwise there is nothing to show
                // and the app moves on.
                if(panel.getInterstitialTypes() != null && !panel.getInterstitialTypes().equals("") && panel.getInterstitialIds() != null && !panel.getInterstitialIds().equals("")) {
                    primaryTypes = panel.getInterstitialTypes().split(",");
                    primaryIds = panel.getInterstitialIds().split(",");
                    try {
                        loadAd(primaryTypes[0], primaryIds[0]);
                    } catch (ArrayIndexOutOfBoundsException e) {
                        e.printStackTrace();
                        goToMain();
                    }
                } else {
                    goToMain();
                }
            } else {
                goToMain();
            }
        } else {
            goToMain();
        }
    }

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
                appnextAd = new AppnextAdProvider(); appnextAd.listener = this;
                appnextAd.loadInterstitial(this, adId);
                break;
            default:
                // An unknown network name counts as a failure and advances to the next entry.
                onPrimaryAdFailed();
        }
    }

    /**
     * Calls show on the provider field loadAd filled for this name.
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
     * doInBackground only starts another thread, which sleeps and then posts showAd to the UI
     * thread, so the task itself finishes at once.
     */
    class DelayedLaunchTask extends AsyncTask<Integer, String, String> {

        @Override
        protected String doInBackground(Integer... params) {
            waitAndShow(params);
            return null;
        }

        protected String waitAndShow(final Integer... params) {

            Integer delay = params[0];

            new Thread(new Runnable() {
                public void run() {
                    try {
                        Thread.sleep(delay);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    SplashActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // adIndex still names the entry whose ready callback started this
                            // wait, so its provider is the one shown.
                            showAd(primaryTypes[adIndex]);
                        }
                    });
                }
            }).start();
            return null;
        }
    }


}
