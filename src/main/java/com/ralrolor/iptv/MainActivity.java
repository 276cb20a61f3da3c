/*
 * Builds the main screen from playlist files fetched over the network. Each source URL is
 * downloaded by a ListLoader AsyncTask into its own cache file, parsed as JSON or M3U into a
 * MyListItem, and appended to the shared items list shown by the RecyclerView. Sources come from
 * stored DBItemUrl rows, from the saved panel preferences, or from the add dialog, and each is
 * tagged with a mode string that decides how the entry is named and whether its URL is saved. The
 * same activity switches views from the bottom navigation, runs a banner fallback chain over the
 * panel's ad networks, and handles the in-app purchase that turns ads off.
 */
package com.ralrolor.iptv;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.design.widget.BottomNavigationView;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.anjlab.android.iab.v3.TransactionDetails;
import com.codemybrainsout.ratingdialog.RatingDialog;
import com.ralrolor.iptv.ads.AdEventListener;
import com.ralrolor.iptv.ads.AdProvider;
import com.ralrolor.iptv.ads.AdmobAdProvider;
import com.ralrolor.iptv.ads.AppnextAdProvider;
import com.ralrolor.iptv.ads.FacebookAdProvider;
import com.ralrolor.iptv.ads.StartAppAdProvider;
import com.ralrolor.iptv.model.DBItemUrl;
import com.ralrolor.iptv.model.M3UGroup;
import com.ralrolor.iptv.model.MyListItem;
import com.ralrolor.iptv.model.PanelEntity;
import com.ralrolor.iptv.parser.JsonListParser;
import com.ralrolor.iptv.parser.M3UParser;
import com.ralrolor.iptv.storage.PreferencesHelper;
import com.google.android.gms.ads.AdRequest;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Type;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Scanner;

public class MainActivity extends AppCompatActivity implements BillingProcessor.IBillingHandler, AdEventListener {

    /**
     * Static, so it is shared by every instance and reachable from other classes. initViews
     * replaces it with a fresh empty list, the adapter wraps that same list, and each finished
     * loader appends to it. The click handler's position therefore indexes this list directly.
     */
    static List<MyListItem> items;
    /**
     * Both parsers are shared by every ListLoader, and their parse calls run in onFileReady on the
     * main thread.
     */
    final M3UParser parser = new M3UParser();
    final JsonListParser jsonParser = new JsonListParser();
    /**
     * Reused by onFileReady: the file is opened once for the raw text and, for M3U content, opened
     * a second time for the Scanner.
     */
    InputStream fileInput;
    /**
     * Created last in onCreate; onBillingInitialized and the snackbar action both read it.
     */
    BillingProcessor billing;
    /************** UI elements ************/
    private ImageView addButton;

    private BottomNavigationView bottomNav;

    private RecyclerView recyclerView;
    private WebView webView;
    private ListAdapter adapter;
    /*************** Payments and ads ****************/
    private PanelEntity panel;
    private RelativeLayout bannerLayout;
    /**
     * Parallel to adIds: entry i of one pairs with entry i of the other, and adIndex walks both
     * together.
     */
    private String[] adNetworks;
    private String[] adIds;
    /******************* Variables ********************/
    private List<DBItemUrl> dbUrls;
    /**
     * Row being filled for the next saved list. onFileReady sets its name, but only the AddingNew
     * mode sets its url, saves it and starts a new row.
     */
    private DBItemUrl currentUrl;
    private AlertDialog dialog;
    /**
     * Written by each loader's background work and returned as that loader's result.
     */
    private File cacheFile;
    private boolean pending = false;
    private CoordinatorLayout snackbarLayout;
    private int loadCount = 1;
    /**
     * Position in adNetworks and adIds of the banner currently being tried.
     */
    private int adIndex = 0;
    private RelativeLayout infoLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        bannerLayout = findViewById(R.id.layoutBanner);
        snackbarLayout = findViewById(R.id.layoutSnackbar);
        // Runs before the ads check because loadAds reads panel. The loaders it starts finish in
        // onPostExecute on the main thread, which runs only after onCreate returns, so items and
        // adapter from initViews exist by then.
        loadPanel();
        if (panel != null && panel.isAdsEnabled())
            loadAds();
        initViews();
        setupNavigation();
        showRateDialog();

        billing = new BillingProcessor(this, getResources().getString(R.string.license_key_inapp), this);
    }

    @Override
    public void onProductPurchased(String productId, TransactionDetails purchaseInfo) {
        Toast.makeText(getApplicationContext(), getResources().getString(R.string.you_are_premium), Toast.LENGTH_SHORT).show();
        disableAds();
    }

    @Override
    public void onPurchaseHistoryRestored() {

    }

    @Override
    public void onBillingError(int errorCode, Throwable error) {

    }

    @Override
    public void onBillingInitialized() {
        // Without one-time purchase support nothing happens. Otherwise, an owned no-ads product
        // clears the ads flag, and a missing one shows a 30000 ms (30 second) snackbar whose
        // action starts the purchase.
        if (billing.isOneTimePurchaseSupported()) {
            if (billing.isPurchased(getResources().getString(R.string.noads_id))) {
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.product_purchased), Toast.LENGTH_LONG).show();
                disableAds();
            } else {
                Snackbar.make(snackbarLayout, getResources().getString(R.string.delete_ads_snackbar), 30000)
                        .setActionTextColor(getResources().getColor(R.color.accent))
                        .setAction(getResources().getString(R.string.delete_ads), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                billing.purchase(MainActivity.this, getResources().getString(R.string.noads_id));
                            }
                        })
                        .show();
            }

        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The billing processor gets purchase results first; only results it does not handle go to
        // the default handling.
        if (!billing.handleActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Only writes show_ads = false to the default preferences. It touches no view, so a banner
     * already added to bannerLayout stays on screen.
     */
    public void disableAds() {
        PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean("show_ads", false).apply();
    }

    private void showRateDialog() {
        RatingDialog.Builder aBuilder = new RatingDialog.Builder(this);
        // Passes a threshold of 3.0 and a session count of 2 to the rating dialog builder. The
        // form listener ignores what is submitted.
        aBuilder.threshold(3.0F).session(2).title(getResources().getString(R.string.rate_app_title))
                .onRatingBarFormSumbit(new RatingDialog.Builder.RatingDialogFormListener() {
                    @Override
                    public void onFormSubmitted(String which) {
                    }
                }).build().show();
    }

    private void initViews() {
        addButton = findViewById(R.id.ivAdd);
        bottomNav = findViewById(R.id.bottom_navigation);
        recyclerView = findViewById(R.id.recyclerViewLists);
        recyclerView.setHasFixedSize(true);
        // A grid with a span count of 1 lays the lists out in a single column.
        recyclerView.setLayoutManager(new GridLayoutManager(this, 1));

        webView = findViewById(R.id.webView);
        // Scripts are enabled for the page opened from the navigation tab.
        webView.getSettings().setJavaScriptEnabled(true);

        infoLayout = findViewById(R.id.relativeLayoutInfo);

        // The list must exist before the adapter is built, because the adapter is handed this same
        // instance.
        items = new ArrayList<>();
        adapter = new ListAdapter(items, this);
        currentUrl = new DBItemUrl();
        // Load your custom lists
        dbUrls = DBItemUrl.listAll(DBItemUrl.class);

        // An empty list stands in for a missing result, so loadLists can loop safely.
        if (dbUrls == null)
            dbUrls = new ArrayList<>();
        loadLists();
    }

    private void setupNavigation() {
        // Each tab shows one of recyclerView, infoLayout or webView and hides the others. The add
        // button is visible only on the list tab.
        bottomNav.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.app_bar_list:
                        MainActivity.this.recyclerView.setVisibility(View.VISIBLE);
                        MainActivity.this.webView.setVisibility(View.GONE);
                        infoLayout.setVisibility(View.GONE);
                        addButton.setVisibility(View.VISIBLE);
                        break;
                    case R.id.app_bar_info:
                        MainActivity.this.recyclerView.setVisibility(View.GONE);
                        MainActivity.this.webView.setVisibility(View.GONE);
                        infoLayout.setVisibility(View.VISIBLE);
                        addButton.setVisibility(View.GONE);
                        break;
                    case R.id.app_bar_navigation:
                        MainActivity.this.recyclerView.setVisibility(View.GONE);
                        MainActivity.this.webView.setVisibility(View.VISIBLE);
                        // A plain WebViewClient keeps followed links inside the WebView. Every tap
                        // on this tab loads the default site again.
                        webView.setWebViewClient(new WebViewClient());
                        webView.loadUrl(getString(R.string.default_website));
                        infoLayout.setVisibility(View.GONE);
                        addButton.setVisibility(View.GONE);
                        break;
                }
                // Returning false tells the BottomNavigationView not to mark the tapped item as
                // selected.
                return false;
            }
        });
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(MainActivity.this);

                // Inflate and set the layout for the dialog
                // Pass null as the parent view because its going in the dialog layout
                View adding_view = getLayoutInflater().inflate(R.layout.alert_addurl, null);
                dialogBuilder.setView(adding_view);
                final EditText editTextUrl = adding_view.findViewById(R.id.editTextUrl);

                adding_view.findViewById(R.id.buttonEditList).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Empty input keeps the dialog open and shows a toast. Otherwise the load
                        // runs in AddingNew mode, and onFileReady saves the URL once the list
                        // parses.
                        if (editTextUrl != null && !editTextUrl.getText().toString().equals("")) {
                            new ListLoader().execute(editTextUrl.getText().toString(), "AddingNew");
                            dialog.dismiss();
                        } else {
                            Toast.makeText(MainActivity.this, getResources().getString(R.string.not_found_url), Toast.LENGTH_SHORT).show();
                        }
                    }
                });

                // Kept in a field so the button listener above can dismiss it.
                dialog = dialogBuilder.create();
                dialog.show();
            }
        });
    }

    private void loadLists() {
        // Load from stored custom url list
        for (int i = 0; i < dbUrls.size(); i++) {
            // Each stored URL starts its own loader in loadingDB mode. The loads finish later, so
            // the notify below sees only entries already present, and each onFileReady notifies
            // again.
            new ListLoader().execute(dbUrls.get(i).getUrl(), "loadingDB");
        }
        adapter.notifyDataSetChanged();
        adapter.setOnItemClickListener(new ListAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position, View v) {
                // JSON entries carry parsed jsonData and pass only their position. M3U entries
                // also pass their name, and the TYPE extra tells the next screen which form to
                // expect.
                if (items.get(position).getJsonData() != null) {
                    Intent selectionIntent = new Intent(MainActivity.this, GroupListActivity.class);
                    selectionIntent.putExtra("POSITION", position);
                    selectionIntent.putExtra("TYPE", "JSON");
                    startActivity(selectionIntent);
                } else {
                    Intent selectionIntent = new Intent(MainActivity.this, GroupListActivity.class);
                    selectionIntent.putExtra("POSITION", position);
                    selectionIntent.putExtra("NAME", items.get(position).getName());
                    selectionIntent.putExtra("TYPE", "M3U");
                    startActivity(selectionIntent);
                }
            }

            @Override
            public void onItemLongClick(int position, View v) {

            }
        });
        recyclerView.setAdapter(adapter);
    }

    /**
     * Returns false only when Gson's JsonParser throws a JsonParseException; text it accepts
     * counts as JSON. Any other exception reaches the caller's catch in onFileReady.
     */
    private boolean isJson(String json) {
        try {
            new JsonParser().parse(json);
        } catch (JsonParseException e) {
            return false;
        }
        return true;
    }

    private void loadPanel() {
        // PanelEntity is not generic, so this token resolves to the same type as
        // PanelEntity.class.
        Type listType = new TypeToken<PanelEntity>() {
        }.getType();
        Gson gson = new Gson();
        try {
            // If the preference is missing, Gson returns null and the getLists call below throws.
            // A null lists array or unparsable JSON also lands in the catch, so panel ends up as a
            // new PanelEntity.
            panel = gson.fromJson(PreferencesHelper.getString(this, "PREFERENCES"), listType);
            /******* Remote Panel code *********/
            System.out.println("stop");
            for (int i = 0; i < panel.getLists().length; i++) {
                // ImportingList mode gives each panel list the default name.
                new ListLoader().execute(panel.getLists()[i], "ImportingList");
            }
            /******* Remote Panel code *********/
        } catch (Exception e) {
            panel = new PanelEntity();
        }
    }

    private void loadAds() {
        // Resets the index so the fallback chain starts from the first pair.
        adIndex = 0;
        // Needs ads enabled and non-empty comma lists of both banner types and banner ids.
        if (panel.isAdsEnabled() && panel.getBannerTypes() != null && !panel.getBannerTypes().equals("") && panel.getBannerIds() != null && !panel.getBannerIds().equals("")) {
            // For example, types "admob,facebook" with ids "A,B" pair admob with A and facebook
            // with B. An empty array after splitting makes showAd throw, and the catch stops
            // there.
            adNetworks = panel.getBannerTypes().split(",");
            adIds = panel.getBannerIds().split(",");
            try {
                showAd(adNetworks[0], adIds[0]);
            } catch (ArrayIndexOutOfBoundsException e) {
                e.printStackTrace();
            }
        }
    }

    private void showAd(String adNetwork, String adId) {
        // A name matching no case adds no view and creates no provider that could call onAdFailed,
        // so the fallback chain stops at that entry.
        switch (adNetwork) {
            case "startapp":
                AdProvider startApp = new StartAppAdProvider();
                // Setting the listener routes the provider's failure back to onAdFailed, which
                // moves on to the next pair.
                startApp.listener = MainActivity.this;
                bannerLayout.addView(startApp.createBanner(this, adId));
                break;
            case "admob":
                AdProvider admob = new AdmobAdProvider();
                admob.listener = MainActivity.this;
                com.google.android.gms.ads.AdView admobView = (com.google.android.gms.ads.AdView) admob.createBanner(this, adId);
                // The request registers one test device id and is loaded before the view is added.
                AdRequest adRequest = new AdRequest.Builder()
                        .addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB")
                        .build();
                admobView.loadAd(adRequest);
                bannerLayout.addView(admobView);
                break;
            case "facebook":
                AdProvider facebook = new FacebookAdProvider();
                facebook.listener = MainActivity.this;
                bannerLayout.addView(facebook.createBanner(this, adId));
                break;
            case "appnext":
                AdProvider appnext = new AppnextAdProvider();
                appnext.listener = MainActivity.this;
                bannerLayout.addView(appnext.createBanner(this, adId));
                break;
        }
    }

    @Override
    public void onAdFailed() {
        try {
            // Moves to the next pair. With two pairs, a second failure makes adIndex 2, which
            // throws, and the catch leaves no further banner tried.
            adIndex++;
            showAd(adNetworks[adIndex], adIds[adIndex]);
        } catch (ArrayIndexOutOfBoundsException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onAdLoaded() {

    }

    @Override
    public void onAdClicked() {

    }

    @Override
    public void onAdClosed() {

    }

    @SuppressLint("StaticFieldLeak")
    class ListLoader extends AsyncTask<String, Integer, File> {
        private ProgressDialog progress;
        private String url;
        private String mode;

        ListLoader() {
            // Built in the constructor, so it is created on the thread that creates the task.
            progress = new ProgressDialog(MainActivity.this);
        }

        @Override
        protected File doInBackground(String... data) {
            return downloadList(data);
        }

        @Override
        protected void onPostExecute(File result) {
            // Runs on the main thread, so onFileReady may update views and the items list.
            onFileReady(result);
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
            onProgress(progress);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            progress.setMessage(getResources().getString(R.string.loading_check));
            progress.show();
        }

        protected File downloadList(String... sUrl) {
            OutputStream output;
            try {
                url = sUrl[0];
                mode = sUrl[1];
                if (url.contains("pastebin.com") && !url.contains("raw")) {
                    url = "http://pastebin.com/raw/" + url.substring(url.indexOf("bin.com/") + "bin.com/".length());
                }
                InputStream input = new URL(url).openStream();
                // Output stream
                System.out.println("TIME: " + Calendar.getInstance().getTimeInMillis());
                // The current time in milliseconds makes each file name distinct, such as
                // "cacheFile.m3u12345".
                cacheFile = new File(getCacheDir(), "cacheFile.m3u" + Calendar.getInstance().getTimeInMillis());
                output = new FileOutputStream(cacheFile);
                // The finally closes both streams even when the copy fails; the outer catch then
                // returns null.
                try {
                    byte[] buffer = new byte[4096];
                    int read;
                    while ((read = input.read(buffer)) != -1) {
                        output.write(buffer, 0, read);
                    }
                    output.flush();
                } finally {
                    output.close();
                    input.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
            try {
                // Reads the whole cache file as one token. An empty file makes next() throw, and
                // the last catch returns null.
                Scanner sc = new Scanner(cacheFile);
                //use A string "\\A" as delimiter
                //This delimiter pattern tells scanner to read the entire input and tokenize on boundaries
                String str = sc.useDelimiter("\\A").next();
                sc.close();
                // A body containing "moved here" is treated as a redirect. The target is read from
                // the first a href up to the first quote-and-bracket, and "&amp;" is turned back
                // into "&", so "?a=1&amp;b=2" becomes "?a=1&b=2". The new body overwrites the same
                // cache file.
                if (str.contains("moved here")) {
                    String newUrl = str.substring(str.indexOf("a href=\"") + "a href=\"".length(), str.indexOf("\">"));
                    newUrl = newUrl.replace("amp;", "");

                    InputStream input = new URL(newUrl).openStream();
                    // Output stream
                    output = new FileOutputStream(cacheFile);
                    try {
                        byte[] buffer = new byte[4096]; // Adjust if you want
                        int read;
                        while ((read = input.read(buffer)) != -1) {
                            output.write(buffer, 0, read);
                        }
                        output.flush();
                    } finally {
                        output.close();
                        input.close();
                    }
                }
            } catch (FileNotFoundException ex) {
                // The toast is posted to the main thread because this code runs on the background
                // thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(MainActivity.this, getResources().getString(R.string.not_found_url), Toast.LENGTH_SHORT).show();
                    }
                });
                ex.printStackTrace();
                return null;
            } catch (MalformedURLException e) {
                e.printStackTrace();
                return null;
            } catch (IOException e) {
                e.printStackTrace();
                return null;
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
            return cacheFile;
        }

        protected void onProgress(Integer... progress) {
            super.onProgressUpdate(progress);
        }

        /**
         * Dismisses the dialog first, so it closes on every path. The file bytes are decoded as
         * UTF-8 for the JSON check.
         */
        protected void onFileReady(File file) {
            super.onPostExecute(file);
            progress.dismiss();
            if (file != null) {
                try {
                    fileInput = new FileInputStream(file);

                    ByteArrayOutputStream result = new ByteArrayOutputStream();
                    byte[] buffer = new byte[1024];
                    for (int length; (length = fileInput.read(buffer)) != -1; ) {
                        result.write(buffer, 0, length);
                    }
                    fileInput.close();
                    String content = result.toString("UTF-8");

                    if (isJson(content)) {
                        // A JSON entry gets only its parsed data and no name.
                        MyListItem item = new MyListItem();
                        item.setJsonData(jsonParser.parse(content));
                        items.add(item);
                    } else {
                        MyListItem item = new MyListItem();
                        fileInput = new FileInputStream(file);
                        Scanner sc = new Scanner(fileInput);
                        //use A string "\\A" as delimiter
                        //This delimiter pattern tells scanner to read the entire input and tokenize on boundaries
                        String streamGlob = sc.useDelimiter("\\A").next();
                        sc.close();
                        ArrayList<M3UGroup> groups = parser.parse(streamGlob);
                        // ImportingList and the fallback branch give the same default name and
                        // copy it into currentUrl. loadingDB instead reuses the name stored for
                        // this URL.
                        if (mode.equals("ImportingList")) {
                            item.setName(getResources().getString(R.string.default_name));
                            currentUrl.setName(item.getName());
                        } else if (mode.equals("loadingDB")) {
                            // The lookup uses url after the paste-link rewrite. If no row matches,
                            // get(0) throws and the catch below drops this list with a message.
                            List<DBItemUrl> alreadyStoredEntry = DBItemUrl.find(DBItemUrl.class, "DB_URL_ITEM = ?", url);
                            item.setName(alreadyStoredEntry.get(0).getName());
                        } else {
                            item.setName(getResources().getString(R.string.default_name));
                            currentUrl.setName(item.getName());
                        }
                        item.setGroups(groups);
                        items.add(item);
                    }

                    // Counts one more loaded list. The adapter is notified and set again so the
                    // new entry is drawn.
                    loadCount++;
                    adapter.notifyDataSetChanged();
                    recyclerView.setAdapter(adapter);
                } catch (Exception ex) {
                    ex.printStackTrace();
                    Toast.makeText(MainActivity.this, getResources().getString(R.string.not_found_url), Toast.LENGTH_SHORT).show();
                    return;
                }
                // A finished load of a URL added in the dialog saves it; a list that failed to
                // parse has returned above. A fresh DBItemUrl is then started for the next one.
                if (mode.equals("AddingNew")) {
                    currentUrl.setUrl(url);
                    currentUrl.save();
                    currentUrl = new DBItemUrl();
                }
            } else {
                // A null result means the download or redirect step failed.
                Toast.makeText(MainActivity.this, getResources().getString(R.string.not_found_url), Toast.LENGTH_SHORT).show();
            }
        }
    }
}
