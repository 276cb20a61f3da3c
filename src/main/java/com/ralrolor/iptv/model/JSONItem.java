package com.ralrolor.iptv.model;

/**
 * One channel of a JSON list, read by Gson. secondaryUrl is a second link to the same channel;
 * webPage marks an entry that opens as a web page. An absent logo stays empty.
 */
public class JSONItem {
    private String name;
    private String logo = "";
    private String url;
    private String secondaryUrl;
    private Boolean webPage;

    public String getName() {
        return name;
    }

    public String getLogo() {
        return logo;
    }

    public String getUrl() {
        return url;
    }

    public String getSecondaryUrl() {
        return secondaryUrl;
    }

    public Boolean getWebPage() {
        return webPage;
    }
}
