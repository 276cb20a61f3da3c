/*
 * Shows the groups of one loaded playlist and opens a tapped group in PlaylistActivity. onCreate
 * picks the playlist from MainActivity.items by the "POSITION" extra. By the "TYPE" extra it binds
 * either that playlist's JSON groups or its M3U groups to the recycler. The chosen data goes into
 * the static fields before any tap. openGroup then passes only the group's index, which
 * PlaylistActivity resolves against those fields.
 */
package com.ralrolor.iptv;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.ralrolor.iptv.model.JSONPlaylist;
import com.ralrolor.iptv.model.M3UGroup;
import com.ralrolor.iptv.model.MyListItem;

import java.util.ArrayList;

/**
 * Shows the groups of the playlist at "POSITION" in MainActivity.items, as "M3U" or "JSON" after
 * "TYPE". A tapped group opens PlaylistActivity, which reads it from m3uGroups or jsonPlaylist.
 */
public class GroupListActivity extends AppCompatActivity {

    /**
     * Set only on the M3U branch, so opening a JSON list leaves whatever value an earlier M3U open
     * stored here.
     */
    static ArrayList<M3UGroup> m3uGroups;
    static JSONPlaylist jsonPlaylist;

    /**
     * Compared only against "JSON": every other value, including "M3U", takes the M3U branch, and
     * it is passed on unchanged to PlaylistActivity.
     */
    private String type;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_playlist);

        // A missing "POSITION" extra falls back to 0, the first playlist; MainActivity.items must
        // hold that index or get throws.
        MyListItem list = MainActivity.items.get(getIntent().getIntExtra("POSITION", 0));
        type = getIntent().getStringExtra("TYPE");
        ((TextView) findViewById(R.id.nameGroup)).setText(getIntent().getStringExtra("NAME"));
        RecyclerView recycler = findViewById(R.id.playlist_recycler);
        recycler.setLayoutManager(new LinearLayoutManager(this));

        // The "TYPE" extra is required, since equals is called on it directly.
        if (type.equals("JSON")) {
            jsonPlaylist = list.getJsonData();
            JSONGroupAdapter adapter = new JSONGroupAdapter(jsonPlaylist.getGroups(), this);
            adapter.setClickListener(new JSONGroupAdapter.OnJSONGroupClickListener() {
                @Override
                public void onItemClick(int position, View v) {
                    // The name comes from the same static playlist PlaylistActivity will read, so
                    // the index and the title refer to one group.
                    openGroup(position, jsonPlaylist.getGroups().get(position).getName());
                }
            });
            recycler.setAdapter(adapter);
        } else {
            m3uGroups = list.getGroups();
            M3UGroupAdapter adapter = new M3UGroupAdapter(m3uGroups, this);
            adapter.setClickListener(new M3UGroupAdapter.OnM3UGroupClickListener() {
                @Override
                public void onItemClick(int position, View v) {
                    openGroup(position, m3uGroups.get(position).getName());
                }
            });
            recycler.setAdapter(adapter);
        }
    }

    /**
     * Sends the group's index rather than the group itself, so position only has meaning against
     * the static field set by the branch taken in onCreate.
     */
    private void openGroup(int position, String name) {
        Intent intent = new Intent(this, PlaylistActivity.class);
        intent.putExtra("TYPE", type);
        intent.putExtra("POSITION", position);
        intent.putExtra("NAMEGROUP", name);
        startActivity(intent);
    }
}
