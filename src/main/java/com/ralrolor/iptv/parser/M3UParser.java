package com.ralrolor.iptv.parser;

import com.ralrolor.iptv.model.M3UGroup;
import com.ralrolor.iptv.model.M3UItem;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads an M3U list: each #EXTINF line gives the name (after its last comma), the tvg-logo and
 * the group-title, and the next line that is not a comment is the stream URL. Items are grouped by
 * group-title, groups in order of first appearance.
 */
public class M3UParser {

    private static final String EXTINF = "#EXTINF";

    public ArrayList<M3UGroup> parse(String content) {
        Map<String, M3UGroup> groups = new LinkedHashMap<>();
        String info = null;
        for (String line : content.split("\\r?\\n")) {
            line = line.trim();
            if (line.startsWith(EXTINF)) {
                info = line;
            } else if (info != null && !line.isEmpty() && !line.startsWith("#")) {
                String groupName = attribute(info, "group-title");
                M3UGroup group = groups.get(groupName);
                if (group == null) {
                    group = new M3UGroup(groupName);
                    groups.put(groupName, group);
                }
                String name = info.substring(info.lastIndexOf(',') + 1).trim();
                group.getItems().add(new M3UItem(name, attribute(info, "tvg-logo"), line));
                info = null;
            }
        }
        return new ArrayList<>(groups.values());
    }

    /**
     * The quoted value of name="..." in an #EXTINF line, or an empty string when absent.
     */
    private static String attribute(String info, String name) {
        Matcher matcher = Pattern.compile(name + "=\"([^\"]*)\"").matcher(info);
        return matcher.find() ? matcher.group(1) : "";
    }
}
