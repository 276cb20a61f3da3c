package com.ralrolor.iptv.model;

import java.util.ArrayList;

/**
 * A named group of a JSON list, read by Gson.
 */
public class JSONGroup {
    private String name;
    private ArrayList<JSONItem> items;

    public String getName() {
        return name;
    }

    public ArrayList<JSONItem> getItems() {
        return items;
    }
}
