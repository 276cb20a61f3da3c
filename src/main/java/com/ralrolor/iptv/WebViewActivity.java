/*
 * Shows a web page whose address arrives in the "URL_WEBVIEW" extra, with a loading dialog until
 * the page finishes and banner ads when the stored panel settings allow them. onCreate shows the
 * dialog first, then starts the load in initWebView, then reads the settings and requests the
 * first banner. A click on the current banner makes onAdClicked request the next configured
 * network.
 */
package com.ralrolor.iptv;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import com.ralrolor.iptv.ads.AdEventListener;
import com.ralrolor.iptv.ads.AdProvider;
import com.ralrolor.iptv.ads.AdmobAdProvider;
import com.ralrolor.iptv.ads.AppnextAdProvider;
import com.ralrolor.iptv.ads.FacebookAdProvider;
import com.ralrolor.iptv.ads.StartAppAdProvider;
import com.ralrolor.iptv.model.PanelEntity;
import com.ralrolor.iptv.storage.PreferencesHelper;
import com.google.android.gms.ads.AdRequest;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;

public class WebViewActivity extends AppCompatActivity implements AdEventListener {

    private WebView webView;
    private ProgressDialog progressDialog;
    /**
     * Split from the comma-separated settings and used in pairs by index.
     */
    private String[] adTypes, adIds;
    private RelativeLayout bannerLayout;
    private PanelEntity panelEntity;
    /**
     * Which adTypes/adIds pair was last requested. loadAds resets it to 0.
     */
    private int adIndex = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);


        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getResources().getString(R.string.loading_website));
        // Touches outside do not close the dialog, which onPageFinished or onDestroy closes.
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();

        initWebView();

        bannerLayout = findViewById(R.id.layoutBanner);
        loadPanelEntity();
        // Gson returns null for a null stored string, so panelEntity is tested before
        // isAdsEnabled.
        if (panelEntity != null && panelEntity.isAdsEnabled()) {
            loadAds();
        }
    }

    @Override
    protected void onDestroy() {
        // A page still loading leaves the dialog up; it goes with the screen.
        progressDialog.dismiss();
        super.onDestroy();
    }

    public void initWebView(){
        String url = getIntent().getStringExtra("URL_WEBVIEW");

        webView = findViewById(R.id.webView);
        webView.setWebChromeClient(new WebChromeClient());
        // JavaScript runs, and media may start playing without a user gesture.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setMediaPlaybackRequiresUserGesture(false);
        webView.loadUrl(url);
        /* Configure WebView */
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // Runs after every finished page load. Dismissing a dialog that is already closed
                // has no effect.
                progressDialog.dismiss();
            }
        });
    }

    // Banner

    private void loadPanelEntity() {
        Type type = new TypeToken<PanelEntity>() {
        }.getType();
        Gson gson = new Gson();
        try {
            // A null stored string gives null here, and malformed JSON falls into the catch.
            panelEntity = gson.fromJson(PreferencesHelper.getString(this, "PREFERENCES"), type);
        } catch (Exception e) {
            // If loading the preferences fails use an empty instance
            panelEntity = new PanelEntity();
        }
    }

    private void loadAds() {
        // Example: types "startapp,appnext" with ids "s1,x1" request startapp with s1 now and
        // appnext with x1 after the first banner click.
        adIndex = 0;
        if (panelEntity.isAdsEnabled()) {
            if (panelEntity.getBannerTypes() != null && !panelEntity.getBannerTypes().equals("") && panelEntity.getBannerIds() != null && !panelEntity.getBannerIds().equals("")) {
                adTypes = panelEntity.getBannerTypes().split(",");
                adIds = panelEntity.getBannerIds().split(",");
                try {
                    // A setting made only of commas splits to an empty array, and the catch
                    // absorbs the failed lookup.
                    loadAd(adTypes[0], adIds[0]);
                } catch (ArrayIndexOutOfBoundsException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private void loadAd(String type, String id) {

        // Types outside the four cases add nothing. Each case makes this activity the listener so
        // the provider's clicks reach onAdClicked.
        switch (type) {
            case "admob":
                AdProvider adProvider = new AdmobAdProvider();
                adProvider.listener = this;
                com.google.android.gms.ads.AdView Banner = (com.google.android.gms.ads.AdView) adProvider.createBanner(this, id);
                AdRequest adRequest = new AdRequest.Builder().addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB").build();
                // Only the admob banner is loaded with an explicit AdRequest before being added.
                // The others go in as their providers return them.
                Banner.loadAd(adRequest);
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
                // New banners join earlier ones in bannerLayout, and none are removed.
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
            // Once adIndex passes the end of either array, the lookup throws and is printed, and
            // every later click does the same.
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
