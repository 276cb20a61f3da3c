/*
 * Checks under Robolectric how screens place banners and interstitials from a panel config written
 * through the Host helper. Each test writes a panel and starts a screen with Host.start. It then
 * polls with Host.waitFor until the expected banner views or started intent appear. tearDown stops
 * the host after every test. The panel's type and id lists are paired by position, and the tests
 * expect screens to move through the types in list order.
 */
package com.ralrolor.iptv;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.appnext.banners.BannerView;
import com.ralrolor.iptv.model.DBItemUrl;
import com.ralrolor.iptv.parser.M3UParser;
import com.startapp.android.publish.ads.banner.Banner;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Job 11: banners and interstitials on the screens, driven by the stored panel. */
@RunWith(RobolectricTestRunner.class)
public class AdsTest {

    /**
     * JUnit makes a new instance for each test, so each test gets its own Host.
     */
    private final Host host = new Host();

    @After
    public void tearDown() {
        host.stop();
    }

    /**
     * Banners are added as children of layoutBanner, so its child count shows how many banner
     * types the screen has used.
     */
    private static ViewGroup banners(Activity activity) {
        return activity.findViewById(R.id.layoutBanner);
    }

    @Test
    public void theMainScreenFallsToTheNextBannerAndLoadsThePanelLists() throws Exception {
        // Base address of the host's served pages, used to build the panel's list URL.
        String base = host.serve();
        host.pages.put("/list.m3u", Host.M3U);
        host.panel("{\"adsEnabled\":true,\"bannerTypes\":\"facebook,startapp\",\"bannerIds\":\"f1,s1\","
                + "\"lists\":[\"" + base + "/list.m3u\"]}");
        MainActivity main = Host.start(MainActivity.class, null);
        // facebook, the first entry of bannerTypes, is added at once.
        assertTrue(banners(main).getChildAt(0) instanceof com.facebook.ads.AdView);

        // Waits for the Facebook banner to fail and the StartApp banner to follow it, and for the
        // panel's one list to arrive in MainActivity.items.
        Host.waitFor(() -> banners(main).getChildCount() == 2 && MainActivity.items.size() == 1);
        assertTrue(banners(main).getChildAt(1) instanceof Banner);
        // A list loaded from the panel gets R.string.default_name as its name.
        assertEquals(main.getString(R.string.default_name), MainActivity.items.get(0).getName());
        // Panel lists are loaded without being saved as DBItemUrl rows.
        assertTrue(DBItemUrl.listAll(DBItemUrl.class).isEmpty());
    }

    @Test
    public void aChannelOpensAfterTheInterstitialCloses() throws Exception {
        host.panel("{\"adsEnabled\":true,\"bannerTypes\":\"facebook,appnext\",\"bannerIds\":\"f1,n1\","
                + "\"interstitialTypes\":\"startapp\",\"interstitialIds\":\"s1\"}");
        // Fills the static field PlaylistActivity reads, as GroupListActivity would, with one
        // group holding the single channel "C".
        GroupListActivity.m3uGroups = new M3UParser().parse("#EXTINF:-1,C\nhttp://h/live\n");
        PlaylistActivity playlist = Host.start(PlaylistActivity.class, new Intent().putExtra("TYPE", "M3U"));
        Host.waitFor(() -> banners(playlist).getChildCount() == 2);
        // The Appnext BannerView comes second, after the first type, facebook, failed.
        assertTrue(banners(playlist).getChildAt(1) instanceof BannerView);

        ((RecyclerView) playlist.findViewById(R.id.playlist_recycler)).getChildAt(0).performClick();
        // The tap opens nothing at once, because the interstitial has to show and close first.
        assertNull(Host.next(playlist));
        Intent[] next = new Intent[1];
        // The one-element array lets the lambda keep the intent it polled, since a lambda can only
        // capture effectively final locals.
        Host.waitFor(() -> (next[0] = Host.next(playlist)) != null);
        assertEquals(VideoActivity.class.getName(), next[0].getComponent().getClassName());
        // The reloaded chain failing past its end opens nothing more without a tap.
        playlist.onPrimaryAdFailed();
        assertNull(Host.next(playlist));
    }

    @Test
    public void whenEveryInterstitialFailsATapOpensTheChannelDirectly() throws Exception {
        host.panel("{\"adsEnabled\":true,\"interstitialTypes\":\"facebook\",\"interstitialIds\":\"f1\"}");
        GroupListActivity.m3uGroups = new M3UParser().parse("#EXTINF:-1,C\nhttp://h/live\n");
        PlaylistActivity playlist = Host.start(PlaylistActivity.class, new Intent().putExtra("TYPE", "M3U"));
        // Waits three seconds of real time so the only interstitial type has failed before the
        // tap.
        long failed = System.currentTimeMillis() + 3000;
        Host.waitFor(() -> System.currentTimeMillis() > failed);
        // Nothing opens without a tap, even after every interstitial has failed.
        assertNull(Host.next(playlist));
        ((RecyclerView) playlist.findViewById(R.id.playlist_recycler)).getChildAt(0).performClick();
        // With no interstitial left, the tap opens VideoActivity directly.
        assertEquals(VideoActivity.class.getName(), Host.next(playlist).getComponent().getClassName());
    }

    @Test
    public void aClickedBannerAddsTheNextOnThePlayerAndWebScreens() {
        host.panel("{\"adsEnabled\":true,\"bannerTypes\":\"startapp,appnext\",\"bannerIds\":\"s1,n1\"}");
        Activity[] screens = {
                Host.start(VideoActivity.class, new Intent().putExtra("Url", "http://127.0.0.1:1/live")),
                Host.start(WebViewActivity.class, new Intent().putExtra("URL_WEBVIEW", "http://h/page.html"))};
        for (Activity screen : screens) {
            // Each screen starts with only the first type, startapp.
            assertEquals(1, banners(screen).getChildCount());
            // A tap on the StartApp banner is reported as an ad click through reportingClicks, and
            // the screen then adds the next type, appnext.
            banners(screen).getChildAt(0).performClick();
            assertTrue(banners(screen).getChildAt(1) instanceof BannerView);
            banners(screen).getChildAt(1).performClick();
            // A click on the last type adds nothing more, because the list holds only two types.
            assertEquals(2, banners(screen).getChildCount());
        }
    }
}
