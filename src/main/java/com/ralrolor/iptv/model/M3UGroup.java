package com.ralrolor.iptv.model;

import java.util.ArrayList;

/**
 * The channels of an M3U list that share a group-title.
 */
public class M3UGroup {
    private String name;
    private ArrayList<M3UItem> items = new ArrayList<>();

    public M3UGroup(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public ArrayList<M3UItem> getItems() {
        return items;
    }
}
