package com.ralrolor.iptv.model;

import com.orm.SugarRecord;

/**
 * A playlist URL the user added, kept by Sugar. The URL field is the DB_URL_ITEM column.
 */
public class DBItemUrl extends SugarRecord {
    private String name;
    private String dbUrlItem;

    public DBItemUrl() {
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUrl() {
        return dbUrlItem;
    }

    public void setUrl(String url) {
        this.dbUrlItem = url;
    }
}
