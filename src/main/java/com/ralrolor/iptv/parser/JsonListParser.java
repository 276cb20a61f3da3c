package com.ralrolor.iptv.parser;

import com.google.gson.Gson;
import com.ralrolor.iptv.model.JSONPlaylist;

/**
 * Reads a JSON list with Gson.
 */
public class JsonListParser {

    public JSONPlaylist parse(String content) {
        return new Gson().fromJson(content, JSONPlaylist.class);
    }
}
