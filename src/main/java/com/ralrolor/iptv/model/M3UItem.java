package com.ralrolor.iptv.model;

/**
 * One channel of an M3U list: the name after the #EXTINF comma, its tvg-logo and its URL.
 */
public class M3UItem {
    private String name;
    private String logo;
    private String url;

    public M3UItem(String name, String logo, String url) {
        this.name = name;
        this.logo = logo;
        this.url = url;
    }

    public String getName() {
        return name;
    }

    public String getLogo() {
        return logo;
    }

    public String getUrl() {
        return url;
    }
}
