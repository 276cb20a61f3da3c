/*
 * Plain JUnit tests, with no Robolectric, of M3UParser and JsonListParser on inline strings.
 */
package com.ralrolor.iptv.parser;

import com.ralrolor.iptv.model.JSONItem;
import com.ralrolor.iptv.model.M3UGroup;
import com.ralrolor.iptv.model.M3UItem;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;

/** The list formats' rules. */
public class ParsersTest {

    @Test
    public void m3uItemsAreGroupedByGroupTitleInOrderOfAppearance() {
        // The input mixes CRLF and LF line ends. It puts an #EXTVLCOPT line and a blank line
        // between an #EXTINF and its URL, and ends with a URL that has no #EXTINF, which is
        // expected to join no group.
        ArrayList<M3UGroup> groups = new M3UParser().parse("#EXTM3U\r\n"
                + "#EXTINF:-1 tvg-logo=\"http://h/a.png\" group-title=\"News\",Channel, One\r\n"
                + "#EXTVLCOPT:http-user-agent=x\r\n"
                + "\r\n"
                + "http://h/1\r\n"
                + "#EXTINF:-1 group-title=\"Sport\",Two\nhttp://h/2\n"
                + "#EXTINF:-1 group-title=\"News\",Three\nhttp://h/3\n"
                + "http://h/orphan\n");

        assertEquals(2, groups.size());
        assertEquals("News", groups.get(0).getName());
        assertEquals("Sport", groups.get(1).getName());
        List<M3UItem> news = groups.get(0).getItems();
        assertEquals(2, news.size());
        // The name is the text after the last comma, so "Channel, One" becomes "One".
        assertEquals("One", news.get(0).getName());
        assertEquals("http://h/a.png", news.get(0).getLogo());
        assertEquals("http://h/1", news.get(0).getUrl());
        assertEquals("Three", news.get(1).getName());
        // An entry with no tvg-logo gets an empty logo.
        assertEquals("", groups.get(1).getItems().get(0).getLogo());
    }

    @Test
    public void anM3uItemWithoutGroupTitleGoesToAnUnnamedGroup() {
        ArrayList<M3UGroup> groups = new M3UParser().parse("#EXTINF:-1,Solo\nhttp://h/s\n");
        assertEquals(1, groups.size());
        // The unnamed group's name is the empty string.
        assertEquals("", groups.get(0).getName());
        assertEquals("Solo", groups.get(0).getItems().get(0).getName());
    }

    @Test
    public void jsonItemsKeepTheirFieldsAndAnAbsentLogoIsEmpty() {
        JSONItem item = new JsonListParser().parse("{\"groups\":[{\"name\":\"G\",\"items\":[{\"name\":\"N\","
                + "\"url\":\"http://h/p.php\",\"secondaryUrl\":\"http://h/s\",\"webPage\":true}]}]}")
                .getGroups().get(0).getItems().get(0);
        assertEquals("N", item.getName());
        // The item has no logo field, and its logo reads as "".
        assertEquals("", item.getLogo());
        assertEquals("http://h/p.php", item.getUrl());
        assertEquals("http://h/s", item.getSecondaryUrl());
        assertEquals(Boolean.TRUE, item.getWebPage());
    }
}
