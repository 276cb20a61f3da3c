/*
 * Shared Robolectric fixture for the app's tests. The constructor binds the billing stub and the
 * Picasso provider into the test application. serve starts a loopback HTTP server that answers
 * from the pages map and records each request key in requests. The static helpers advance the main
 * looper's fake clock, start activities, pop the next started intent and gather visible texts. A
 * test builds one Host per instance, calls serve before it puts any pages, and calls stop in its
 * teardown.
 */
package com.ralrolor.iptv;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.vending.billing.PlayStoreBillingService;
import com.ralrolor.iptv.storage.PreferencesHelper;
import com.squareup.picasso.PicassoProvider;
import com.sun.net.httpserver.HttpServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** The device's part that the start example also does, a local HTTP server, and waiting. */
class Host {

    /**
     * Three channels in two groups, News then Sport, with News holding two; the channel URLs point
     * at loopback port 1, which the tests use as an address nothing serves.
     */
    static final String M3U = "#EXTM3U\n"
            + "#EXTINF:-1 tvg-logo=\"\" group-title=\"News\",News One\nhttp://127.0.0.1:1/news1\n"
            + "#EXTINF:-1 group-title=\"Sport\",Sport One\nhttp://127.0.0.1:1/sport1\n"
            + "#EXTINF:-1 group-title=\"News\",News Two\nhttp://127.0.0.1:1/news2\n";
    /**
     * One group, Music, holding a single YouTube watch link.
     */
    static final String JSON = "{\"groups\":[{\"name\":\"Music\",\"items\":["
            + "{\"name\":\"Clip\",\"url\":\"https://www.youtube.com/watch?v=abc\"}]}]}";

    final Application app = RuntimeEnvironment.getApplication();
    /**
     * Bound below in place of the billing service, so the app talks to this object and a test can
     * call setOwned on it.
     */
    final PlayStoreBillingService billing = new PlayStoreBillingService();
    /**
     * Keyed by the request URI exactly as received: a path with its query for direct requests, or
     * the full URL when the client goes through a proxy; concurrent because the server thread
     * reads it while the test thread writes.
     */
    final ConcurrentHashMap<String, String> pages = new ConcurrentHashMap<>();
    /**
     * Appended on the server's threads, so the handler adds under a lock on the list.
     */
    final List<String> requests = new ArrayList<>();
    HttpServer server;

    Host() {
        // The provider is set up by hand so Picasso has a context when the app first loads an
        // image.
        Robolectric.setupContentProvider(PicassoProvider.class);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending"),
                new ComponentName("com.android.vending", "com.android.vending.billing.InAppBillingService"), billing);
        // Makes a bind to the advertising-id service fail in the test application.
        shadowOf(app).declareActionUnbindable("com.google.android.gms.ads.identifier.service.START");
    }

    /** Serves pages by path (a full URL for proxied requests); anything else is a 404. */
    String serve() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String key = exchange.getRequestURI().toString();
            synchronized (requests) {
                requests.add(key);
            }
            String body = pages.get(key);
            byte[] bytes = body == null ? new byte[0] : body.getBytes(StandardCharsets.UTF_8);
            // A length of -1 tells HttpServer there is no body, so an unknown key gives a 404 with
            // no body.
            exchange.sendResponseHeaders(body == null ? 404 : 200, bytes.length == 0 ? -1 : bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        server.start();
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    void stop() {
        if (server != null) {
            // A delay of 0 closes the server without waiting; a Host that never served does
            // nothing here.
            server.stop(0);
        }
    }

    void panel(String json) {
        PreferencesHelper.putString(app, "PREFERENCES", json);
    }

    /** Runs the main looper and its clock until the condition holds. */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // At most 1500 rounds of 20 ms of fake clock, 30 s in all. The 10 ms real sleep between
        // rounds lets the server and background tasks make progress.
        for (int i = 0; i < 1500; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(10);
        }
        fail("timed out");
    }

    static void idle(long millis) {
        // Steps in whole 20 ms slices from 0, so 100 gives five steps and 30 gives two.
        for (long i = 0; i < millis; i += 20) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
    }

    static <T extends Activity> T start(Class<T> type, Intent intent) {
        // setup runs create, start, postCreate, resume and visible before the activity is
        // returned.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    static Intent next(Activity activity) {
        // Pops the oldest intent the activity started, or gives null when none is left, so each
        // call consumes one.
        return shadowOf(activity).getNextStartedActivity();
    }

    /** The visible texts under a view, in order. */
    static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        // isShown is false if this view or any ancestor is not visible, so hidden subtrees add
        // nothing.
        if (view.isShown()) {
            // Also matches TextView subclasses such as buttons and edit fields.
            if (view instanceof TextView) {
                out.add(((TextView) view).getText().toString());
            }
            if (view instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                    out.addAll(texts(((ViewGroup) view).getChildAt(i)));
                }
            }
        }
        return out;
    }
}
