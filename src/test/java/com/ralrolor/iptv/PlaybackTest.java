/*
 * Robolectric tests of the screens behind a group: the channel list, the stream player, the
 * YouTube screen and the web page screen. For PlaylistActivity a test assigns the static
 * GroupListActivity.m3uGroups or jsonPlaylist before starting it. Each tapped row is then judged
 * by the component and extras of the next started intent. VideoActivity tests use the Host server
 * or the refused loopback port and advance the fake clock until the activity finishes. The
 * TubeActivity and WebViewActivity tests read the fragment, the loaded URL and the progress dialog
 * directly.
 */
package com.ralrolor.iptv;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.Filterable;

import com.ralrolor.iptv.parser.JsonListParser;
import com.ralrolor.iptv.parser.M3UParser;
import com.ralrolor.iptv.util.YouTubeFragment;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.ui.PlayerView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 7 to 10: a group's channels, a stream, a YouTube video, a web page. */
@RunWith(RobolectricTestRunner.class)
public class PlaybackTest {

    private final Host host = new Host();

    @After
    public void tearDown() {
        host.stop();
    }

    private static PlaylistActivity group(String type) {
        // POSITION 0 selects the first parsed group, the only one in each test below.
        Intent intent = new Intent().putExtra("TYPE", type).putExtra("POSITION", 0).putExtra("NAMEGROUP", "G");
        PlaylistActivity playlist = Host.start(PlaylistActivity.class, intent);
        Host.idle(100);
        return playlist;
    }

    /**
     * The reaction to a tap is read as the next started intent, which is null if nothing was
     * started.
     */
    private static Intent tap(Activity activity, int position) {
        ((RecyclerView) activity.findViewById(R.id.playlist_recycler)).getChildAt(position).performClick();
        return Host.next(activity);
    }

    /**
     * The extra's key depends on the screen: "url" for TubeActivity, "Url" for VideoActivity,
     * "URL_WEBVIEW" for WebViewActivity.
     */
    private static void assertOpens(Intent intent, Class<?> screen, String key, String value) {
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        assertEquals(value, intent.getStringExtra(key));
    }

    @Test
    public void m3uTapsOpenYouTubeOrThePlayer() {
        // None of the entries has a group-title, so all four land in one unnamed group at position
        // 0.
        GroupListActivity.m3uGroups = new M3UParser().parse("#EXTINF:-1,A\nhttps://www.youtube.com/watch?v=yt1\n"
                + "#EXTINF:-1,B\nhttps://youtu.be/yt2\n#EXTINF:-1,C\nhttp://127.0.0.1:1/live\n"
                + "#EXTINF:-1,D\nhttps://www.youtube.com/watch?feature=share&v=yt4\n");
        PlaylistActivity playlist = group("M3U");
        // Only the video id reaches TubeActivity, whether from watch?v=, youtu.be/ or a v
        // parameter that is not first (D).
        assertOpens(tap(playlist, 0), TubeActivity.class, "url", "yt1");
        assertOpens(tap(playlist, 1), TubeActivity.class, "url", "yt2");
        Intent video = tap(playlist, 2);
        // A link that is not YouTube goes to the player, with the channel name as Name.
        assertOpens(video, VideoActivity.class, "Url", "http://127.0.0.1:1/live");
        assertEquals("C", video.getStringExtra("Name"));
        assertOpens(tap(playlist, 3), TubeActivity.class, "url", "yt4");
    }

    @Test
    public void jsonTapsOpenYouTubeThePlayerOrAWebPage() {
        GroupListActivity.jsonPlaylist = new JsonListParser().parse("{\"groups\":[{\"name\":\"G\",\"items\":["
                + "{\"name\":\"A\",\"url\":\"http://h/a\",\"secondaryUrl\":\"https://youtu.be/yt3\"},"
                + "{\"name\":\"B\",\"url\":\"http://h/live.m3u8\"},"
                + "{\"name\":\"C\",\"url\":\"http://h/page.html\"},"
                + "{\"name\":\"D\",\"url\":\"http://h/live\",\"webPage\":true},"
                + "{\"name\":\"E\",\"url\":\"http://h/page.php\",\"secondaryUrl\":\"http://h/live2\"},"
                + "{\"name\":\"F\",\"url\":\"https://www.youtube.com/embed/yt5\"}]}]}");
        PlaylistActivity playlist = group("JSON");
        // A YouTube secondaryUrl wins over a primary URL that is not YouTube.
        assertOpens(tap(playlist, 0), TubeActivity.class, "url", "yt3");
        assertOpens(tap(playlist, 1), VideoActivity.class, "Url", "http://h/live.m3u8");
        // A .html URL opens the web screen and shows the channel_website toast.
        assertOpens(tap(playlist, 2), WebViewActivity.class, "URL_WEBVIEW", "http://h/page.html");
        assertEquals(playlist.getString(R.string.channel_website), ShadowToast.getTextOfLatestToast());
        // webPage true opens the web screen even without a page extension.
        assertOpens(tap(playlist, 3), WebViewActivity.class, "URL_WEBVIEW", "http://h/live");
        // A .php URL with a secondaryUrl still plays the primary URL, not the secondary one.
        assertOpens(tap(playlist, 4), VideoActivity.class, "Url", "http://h/page.php");
        assertOpens(tap(playlist, 5), TubeActivity.class, "url", "yt5");
    }

    /**
     * Android's Filter works on a worker thread and posts its result to the looper, so the
     * listener's flag is awaited before getItemCount is read.
     */
    private static int filter(Activity activity, String query) throws Exception {
        RecyclerView.Adapter<?> adapter = ((RecyclerView) activity.findViewById(R.id.playlist_recycler)).getAdapter();
        boolean[] done = new boolean[1];
        ((Filterable) adapter).getFilter().filter(query, count -> done[0] = true);
        Host.waitFor(() -> done[0]);
        return adapter.getItemCount();
    }

    @Test
    public void theChannelFiltersShowTheMatchesAndAnEmptyQueryAll() throws Exception {
        GroupListActivity.m3uGroups = new M3UParser().parse("#EXTINF:-1,News One\nhttp://h/1\n"
                + "#EXTINF:-1,Sport\nhttp://h/2\n#EXTINF:-1,News Two\nhttp://h/3\n");
        GroupListActivity.jsonPlaylist = new JsonListParser().parse("{\"groups\":[{\"name\":\"G\",\"items\":["
                + "{\"name\":\"News\",\"url\":\"http://h/1\"},{\"name\":\"Sport\",\"url\":\"http://h/2\"}]}]}");
        PlaylistActivity m3u = group("M3U");
        // Matching ignores case: "news" finds News One and News Two, and an empty query restores
        // all three.
        assertEquals(2, filter(m3u, "news"));
        assertEquals(3, filter(m3u, ""));
        PlaylistActivity json = group("JSON");
        assertEquals(1, filter(json, "SPORT"));
        assertEquals(2, filter(json, ""));
    }

    private static VideoActivity play(String url) {
        return Host.start(VideoActivity.class, new Intent().putExtra("Name", "N").putExtra("Url", url));
    }

    @Test
    public void aStreamNoExtractorReadsIsRetriedAsHls() throws Exception {
        String base = host.serve();
        // The playlist is served under a path with no .m3u8 extension and its segment is not a
        // transport stream. The request for /seg.ts below proves the stream was read as HLS before
        // the player gave up.
        host.pages.put("/live", "#EXTM3U\n#EXT-X-TARGETDURATION:10\n#EXTINF:10,\n/seg.ts\n#EXT-X-ENDLIST\n");
        host.pages.put("/seg.ts", "not a transport stream");
        VideoActivity video = play(base + "/live");
        View spinner = video.findViewById(R.id.progress_bar);

        // The spinner shows while buffering and is INVISIBLE once the activity finishes.
        Host.waitFor(() -> spinner.getVisibility() == View.VISIBLE);
        Host.waitFor(video::isFinishing);
        assertTrue(host.requests.contains("/seg.ts"));
        assertEquals(View.INVISIBLE, spinner.getVisibility());
    }

    @Test
    public void aPlayerReleasedOnStopIsRebuiltOnResume() {
        ActivityController<VideoActivity> controller = Robolectric.buildActivity(VideoActivity.class,
                new Intent().putExtra("Url", "http://127.0.0.1:1/live")).setup();
        PlayerView view = controller.get().findViewById(R.id.video_view);
        Player first = view.getPlayer();
        // A full stop and restart cycle; the view must then hold a new Player that is buffering
        // again.
        controller.pause().stop().restart().start().resume();
        assertNotSame(first, view.getPlayer());
        assertEquals(Player.STATE_BUFFERING, view.getPlayer().getPlaybackState());
    }

    @Test
    public void aRefusedStreamClosesThePlayerWithNotFound() throws Exception {
        // Nothing listens on port 1, so the connection is refused, the error_404 toast shows and
        // the activity finishes.
        VideoActivity video = play("http://127.0.0.1:1/live");
        Host.waitFor(video::isFinishing);
        assertEquals(video.getString(R.string.error_404), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aYouTubeIdIsCuedInTheContainerWithOneOfTheKeys() {
        TubeActivity tube = Host.start(TubeActivity.class, new Intent().putExtra("url", "yt1"));
        Fragment fragment = tube.getSupportFragmentManager().findFragmentById(R.id.container);
        assertTrue(fragment instanceof YouTubeFragment);
        // The fragment's apiKey must be one of these four values.
        assertTrue(Arrays.asList("YOUR_YOUTUBE_API_KEY_1", "YOUR_YOUTUBE_API_KEY_2", "YOUR_YOUTUBE_API_KEY_3",
                "YOUR_YOUTUBE_API_KEY_4").contains(fragment.getArguments().getString("apiKey")));
        // The container's only visible text names the cued id.
        assertEquals(Arrays.asList("YouTube yt1"), Host.texts(tube.findViewById(R.id.container)));
    }

    @Test
    public void aWebPageLoadsAndItsDialogGoesWhenItFinishes() {
        WebViewActivity web = Host.start(WebViewActivity.class, new Intent().putExtra("URL_WEBVIEW", "http://h/page.html"));
        WebView view = web.findViewById(R.id.webView);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("http://h/page.html", shadowOf(view).getLastLoadedUrl());
        assertTrue(dialog.isShowing());
        // Robolectric loads no page, so the test fires onPageFinished itself to close the progress
        // dialog.
        shadowOf(view).getWebViewClient().onPageFinished(view, "http://h/page.html");
        assertFalse(dialog.isShowing());
    }

    @Test
    public void aScreenClosedWhileThePageLoadsTakesItsDialog() {
        ActivityController<WebViewActivity> controller = Robolectric.buildActivity(WebViewActivity.class,
                new Intent().putExtra("URL_WEBVIEW", "http://h/page.html")).setup();
        // Destroying the activity while the page still loads must dismiss its progress dialog.
        controller.destroy();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }
}
