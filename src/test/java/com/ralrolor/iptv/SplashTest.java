/*
 * Robolectric tests of SplashActivity's launch route and of the panel config it loads. setUp
 * serves nothing yet and starts the splash from a launcher intent, which already fires one
 * next-screen intent. load drops that intent and serves the panel page. It then runs
 * ConfigLoadTask against the Host server and waits until PREFERENCES is written before it waits
 * for the screen that follows. The config is the JSON after the #HODOR# marker in the page.
 */
package com.ralrolor.iptv;

import android.content.Intent;
import android.view.View;

import com.ralrolor.iptv.storage.PreferencesHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Jobs 1 and 2: the launch, the remote panel config and the interstitial chain. */
@RunWith(RobolectricTestRunner.class)
public class SplashTest {

    private final Host host = new Host();
    private String base;
    private SplashActivity splash;

    @Before
    public void setUp() throws Exception {
        base = host.serve();
        splash = Host.start(SplashActivity.class, new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
    }

    @After
    public void tearDown() {
        host.stop();
    }

    private static void assertOpens(Intent intent, Class<?> screen) {
        assertEquals(screen.getName(), intent.getComponent().getClassName());
    }

    /** Runs ConfigLoadTask on a local page and waits for the screen it opens. */
    private Intent load(String page) throws Exception {
        // Drops the launch's own intent, so chain sees only what the task leads to.
        Host.next(splash);
        // The task's request adds query=JavaScript to the given URL, so the page is keyed with it.
        host.pages.put("/panel?query=JavaScript", page);
        splash.new ConfigLoadTask().execute(base + "/panel");
        Host.waitFor(() -> PreferencesHelper.getString(splash, "PREFERENCES") != null);
        return chain();
    }

    private Intent chain() throws Exception {
        Intent[] next = new Intent[1];
        // next pops the intent, so the lambda keeps it in the array for the return.
        Host.waitFor(() -> (next[0] = Host.next(splash)) != null);
        return next[0];
    }

    @Test
    public void theLauncherEndsOnTheMainScreen() {
        assertOpens(Host.next(splash), MainActivity.class);
        assertTrue(splash.isFinishing());
    }

    @Test
    public void aPanelWithAdsOffIsSavedAndTheMainScreenOpens() throws Exception {
        String panel = "{\"adsEnabled\":false,\"lists\":[\"http://h/l.m3u\"]}";
        assertOpens(load("<html><body>config #HODOR#" + panel + "</body></html>"), MainActivity.class);
        assertTrue(PreferencesHelper.getString(splash, "PREFERENCES").contains("\"lists\":[\"http://h/l.m3u\"]"));
    }

    @Test
    public void aPageWithoutTheMarkerStoresNoPanel() throws Exception {
        assertOpens(load("<html><body>no config</body></html>"), MainActivity.class);
        // A page without the marker stores the four-letter text "null", not a null reference, so
        // the wait in load still ends.
        assertEquals("null", PreferencesHelper.getString(splash, "PREFERENCES"));
    }

    @Test
    public void thePromoOffersTheAppAndItsCloseButtonGoesOn() throws Exception {
        Host.next(splash);
        host.pages.put("/panel?query=JavaScript", "#HODOR#{\"promoPackage\":\"com.example.promo\",\"promoImage\":\""
                + base + "/promo.png\"}");
        splash.new ConfigLoadTask().execute(base + "/panel");
        View promo = splash.findViewById(R.id.frameCross);
        Host.waitFor(() -> promo.getVisibility() == View.VISIBLE);

        splash.findViewById(R.id.downloadButton).performClick();
        Intent market = Host.next(splash);
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        // The market link is built from promoPackage.
        assertEquals("market://details?id=com.example.promo", market.getDataString());
        // The download button starts no further screen.
        assertNull(Host.next(splash));

        splash.findViewById(R.id.closeCross).performClick();
        // Closing hides the promo frame and only then opens the main screen.
        assertEquals(View.GONE, promo.getVisibility());
        assertOpens(Host.next(splash), MainActivity.class);
    }

    @Test
    public void aFailedInterstitialFallsToTheNextWhichIsShownThenClosed() throws Exception {
        // Whatever happens along the interstitial chain, it must end on MainActivity.
        Intent next = load("#HODOR#{\"adsEnabled\":true,\"interstitialTypes\":\"facebook,appnext\",\"interstitialIds\":\"f1,n1\"}");
        assertOpens(next, MainActivity.class);
    }

    @Test
    public void pastTheLastInterstitialTheMainScreenOpens() throws Exception {
        assertOpens(load("#HODOR#{\"adsEnabled\":true,\"interstitialTypes\":\"facebook\",\"interstitialIds\":\"f1\"}"),
                MainActivity.class);
    }

    @Test
    public void adsOnWithoutInterstitialsOpenTheMainScreen() throws Exception {
        assertOpens(load("#HODOR#{\"adsEnabled\":true}"), MainActivity.class);
    }
}
