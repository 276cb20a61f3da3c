package com.ralrolor.iptv.model;

import java.util.ArrayList;

/**
 * One loaded playlist on the main screen: JSON data for a JSON list, groups for an M3U list.
 */
public class MyListItem {
    private String name;
    private JSONPlaylist jsonData;
    private ArrayList<M3UGroup> groups;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public JSONPlaylist getJsonData() {
        return jsonData;
    }

    public void setJsonData(JSONPlaylist jsonData) {
        this.jsonData = jsonData;
    }

    public ArrayList<M3UGroup> getGroups() {
        return groups;
    }

    public void setGroups(ArrayList<M3UGroup> groups) {
        this.groups = groups;
    }
}
