/*
 * Robolectric tests of the main screen's playlist list, the add-list dialog, the bottom navigation
 * and the screens a tapped list opens. setUp serves the sample M3U and JSON pages from a fresh
 * Host. Each test feeds MainActivity through the add dialog or through rows saved with DBItemUrl
 * before start. It then waits on the static MainActivity.items, on the rendered row names or on a
 * toast. tearDown also clears the proxy properties that one test sets, so later tests reach the
 * server directly.
 */
package com.ralrolor.iptv;

import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;

import com.ralrolor.iptv.model.DBItemUrl;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 3 to 6: the playlist list, adding a list, the bottom navigation, a list's groups. */
@RunWith(RobolectricTestRunner.class)
public class ListsTest {

    private final Host host = new Host();
    private String base;

    @Before
    public void setUp() throws Exception {
        base = host.serve();
        host.pages.put("/list.m3u", Host.M3U);
        host.pages.put("/list.json", Host.JSON);
    }

    @After
    public void tearDown() {
        host.stop();
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
    }

    /**
     * Opens the dialog with ivAdd, types the URL and presses buttonEditList. The dialog is
     * returned so a test can check whether it stayed open.
     */
    private static AlertDialog add(MainActivity main, String url) {
        main.findViewById(R.id.ivAdd).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.editTextUrl)).setText(url);
        dialog.findViewById(R.id.buttonEditList).performClick();
        return dialog;
    }

    private static List<String> names(MainActivity main) {
        List<String> texts = Host.texts(main.findViewById(R.id.recyclerViewLists));
        // Drops every empty text, so a row adds only its non-empty labels.
        texts.removeAll(Arrays.asList(""));
        return texts;
    }

    /**
     * Saves a row straight to the database, so MainActivity finds it at startup as a stored list.
     */
    private void store(String name, String url) {
        DBItemUrl row = new DBItemUrl();
        row.setName(name);
        row.setUrl(url);
        row.save();
    }

    @Test
    public void addedListsAreShownUnderTheirNamesAndStored() throws Exception {
        MainActivity main = Host.start(MainActivity.class, null);
        add(main, base + "/list.m3u");
        // Waiting for the first list before adding the second keeps items in add order, with the
        // M3U list at 0 and the JSON list at 1.
        Host.waitFor(() -> MainActivity.items.size() == 1);
        add(main, base + "/list.json");
        // The rendered names are checked too, because the list view can lag behind items.
        Host.waitFor(() -> MainActivity.items.size() == 2 && names(main).size() == 2);

        // A list added without a name is shown and stored as "My list".
        assertEquals(Arrays.asList("My list", "My list"), names(main));
        // News and Sport, from the sample M3U.
        assertEquals(2, MainActivity.items.get(0).getGroups().size());
        assertEquals("Music", MainActivity.items.get(1).getJsonData().getGroups().get(0).getName());
        List<DBItemUrl> rows = DBItemUrl.listAll(DBItemUrl.class);
        assertEquals(base + "/list.m3u", rows.get(0).getUrl());
        assertEquals("My list", rows.get(0).getName());
        assertEquals(base + "/list.json", rows.get(1).getUrl());
    }

    @Test
    public void anEmptyOrUnreachableUrlShowsNotFound() throws Exception {
        MainActivity main = Host.start(MainActivity.class, null);
        AlertDialog dialog = add(main, "");
        // An empty URL is refused at once, with no waiting: the dialog stays open and the
        // not-found toast is already there.
        assertTrue(dialog.isShowing());
        assertEquals(main.getString(R.string.not_found_url), ShadowToast.getTextOfLatestToast());

        // Cleared so the wait below can only end on a toast from the second add.
        ShadowToast.reset();
        // No page is stored under this path, so the server answers 404.
        add(main, base + "/missing.m3u");
        Host.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(main.getString(R.string.not_found_url), ShadowToast.getTextOfLatestToast());
        assertTrue(MainActivity.items.isEmpty());
    }

    @Test
    public void aPastebinLinkIsReadRawAndAMovedPageIsFollowed() throws Exception {
        // With these properties Java's HTTP client sends plain-http requests to the local server
        // with the full URL as the target, so the pages keyed by full URL answer them. The port is
        // the text after the last colon of base, e.g. "54321".
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", base.substring(base.lastIndexOf(':') + 1));
        // A moved page whose link escapes & as &amp;. The list below is keyed with a plain &, so
        // it is found only if the link is unescaped.
        host.pages.put("http://pastebin.com/raw/Ab12",
                "<html>The document has <a href=\"" + base + "/list.m3u?a=1&amp;b=2\">moved here</a></html>");
        host.pages.put("/list.m3u?a=1&b=2", Host.M3U);

        MainActivity main = Host.start(MainActivity.class, null);
        add(main, "https://pastebin.com/Ab12");
        Host.waitFor(() -> MainActivity.items.size() == 1);

        assertEquals(2, MainActivity.items.get(0).getGroups().size());
        assertEquals("http://pastebin.com/raw/Ab12", DBItemUrl.listAll(DBItemUrl.class).get(0).getUrl());
    }

    @Test
    public void storedListsReloadUnderTheirStoredNames() throws Exception {
        store("Mine", base + "/list.m3u");
        // Only created, so the click below lands before start and resume.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).create();
        MainActivity main = controller.get();
        // The add dialog opened while the stored list still loads does not store it again.
        main.findViewById(R.id.ivAdd).performClick();
        controller.start().resume().visible();
        Host.waitFor(() -> names(main).size() == 1);
        // A stored name is used in place of "My list".
        assertEquals(Arrays.asList("Mine"), names(main));
        assertEquals(1, DBItemUrl.listAll(DBItemUrl.class).size());
    }

    /**
     * Taps lists row list and starts the GroupListActivity that MainActivity asked for. It checks
     * the group texts, a name and a count per group, then taps group row group and starts the
     * PlaylistActivity it fires. Robolectric does not launch started activities itself, so each
     * screen is built from Host.next.
     */
    private PlaylistActivity openList(MainActivity main, int list, int group, List<String> groups) {
        RecyclerView lists = main.findViewById(R.id.recyclerViewLists);
        lists.getChildAt(list).performClick();
        GroupListActivity groupList = Host.start(GroupListActivity.class, Host.next(main));
        // Five 20 ms looper steps so the rows are bound before they are read.
        Host.idle(100);
        assertEquals(groups, Host.texts(groupList.findViewById(R.id.playlist_recycler)));
        ((RecyclerView) groupList.findViewById(R.id.playlist_recycler)).getChildAt(group).performClick();
        PlaylistActivity playlist = Host.start(PlaylistActivity.class, Host.next(groupList));
        Host.idle(100);
        return playlist;
    }

    @Test
    public void aTappedListShowsItsGroupsAndATappedGroupItsChannels() throws Exception {
        store("Mine", base + "/list.m3u");
        // Waiting for two non-empty names below means both lists have loaded and each row shows a
        // label.
        store(null, base + "/list.json");
        MainActivity main = Host.start(MainActivity.class, null);
        Host.waitFor(() -> names(main).size() == 2);

        // Group row 1 is Sport; a count label reads like "2 videos".
        PlaylistActivity m3u = openList(main, 0, 1, Arrays.asList("News", "2 videos", "Sport", "1 videos"));
        Intent intent = m3u.getIntent();
        assertEquals("M3U", intent.getStringExtra("TYPE"));
        assertEquals(1, intent.getIntExtra("POSITION", -1));
        // The screen shows the group's name and then its channels' names.
        assertEquals(Arrays.asList("Sport", "Sport One"), Host.texts(m3u.findViewById(android.R.id.content)));

        PlaylistActivity json = openList(main, 1, 0, Arrays.asList("Music", "1 videos"));
        assertEquals("JSON", json.getIntent().getStringExtra("TYPE"));
        assertEquals(Arrays.asList("Music", "Clip"), Host.texts(json.findViewById(android.R.id.content)));
    }

    @Test
    public void theBottomNavigationSwitchesViews() {
        MainActivity main = Host.start(MainActivity.class, null);
        View list = main.findViewById(R.id.recyclerViewLists);
        WebView web = main.findViewById(R.id.webView);
        View info = main.findViewById(R.id.relativeLayoutInfo);
        View addButton = main.findViewById(R.id.ivAdd);

        // The info tab shows only the info layout and also hides the add button.
        main.findViewById(R.id.app_bar_info).performClick();
        assertEquals(Arrays.asList(View.GONE, View.GONE, View.VISIBLE, View.GONE),
                Arrays.asList(list.getVisibility(), web.getVisibility(), info.getVisibility(), addButton.getVisibility()));
        main.findViewById(R.id.app_bar_navigation).performClick();
        assertEquals(Arrays.asList(View.GONE, View.VISIBLE, View.GONE),
                Arrays.asList(list.getVisibility(), web.getVisibility(), info.getVisibility()));
        // The navigation tab loads the default_website string into the WebView.
        assertEquals(main.getString(R.string.default_website), shadowOf(web).getLastLoadedUrl());
        main.findViewById(R.id.app_bar_list).performClick();
        assertEquals(Arrays.asList(View.VISIBLE, View.GONE, View.GONE, View.VISIBLE),
                Arrays.asList(list.getVisibility(), web.getVisibility(), info.getVisibility(), addButton.getVisibility()));
    }
}
