package com.ralrolor.iptv.model;

import java.util.List;

/**
 * A whole JSON list as Gson reads it: {"groups": [{"name": ..., "items": [...]}]}.
 */
public class JSONPlaylist {
    private List<JSONGroup> groups;

    public List<JSONGroup> getGroups() {
        return groups;
    }
}
