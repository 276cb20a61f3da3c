/*
 * Shows JSONGroup entries as RecyclerView rows, each with the group's name and a count of its
 * items. onCreateViewHolder inflates item_group into a JSONGroupViewHolder. onBindViewHolder reads
 * the group at that position from groups and lets the holder fill its two text views. setGroups
 * swaps in a new list and redraws. Row clicks go to one listener kept in a static field, so every
 * instance of this adapter shares it.
 */
package com.ralrolor.iptv;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralrolor.iptv.model.JSONGroup;

import java.util.List;

public class JSONGroupAdapter extends RecyclerView.Adapter {
    /**
     * Static: the latest setClickListener call on any JSONGroupAdapter decides where clicks from
     * all of them go.
     */
    private static OnJSONGroupClickListener clickListener;
    private List<JSONGroup> groups, filteredGroups;
    private Context context;
    public interface OnJSONGroupClickListener {
        void onItemClick(int position, View v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only ever returns JSONGroupViewHolder
        // instances.
        bindViewHolder((JSONGroupViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    public JSONGroupAdapter(List<JSONGroup> groups, Context ctx) {
        this.groups = groups;
        this.context = ctx;
    }

    public JSONGroupViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_group, parent, false);
        return new JSONGroupViewHolder(view);
    }

    @Override
    public long getItemId(int position) {
        return filteredGroups != null ? filteredGroups.indexOf(groups.get(position)) : position;
    }

    public void bindViewHolder(JSONGroupViewHolder holder, int position) {
        // A null entry is skipped without touching the holder's views.
        JSONGroup group = groups.get(position);
        if (group != null) {
            holder.bind(group);
        }
    }

    void setGroups(List<JSONGroup> groups) {
        this.groups = groups;
        // Every visible row is rebound from the new list, and getItemCount now reports its size.
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return groups.size();
    }

    public static class JSONGroupViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
        TextView nameView, countView;

        JSONGroupViewHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);
            nameView = itemView.findViewById(R.id.item_name);
            countView = itemView.findViewById(R.id.item_videos);

        }

        @Override
        public void onClick(View v) {
            // Passes the holder's adapter position at click time. setClickListener is expected to
            // have run before the first click reaches here.
            clickListener.onItemClick(getAdapterPosition(), v);
        }

        @Override
        public boolean onLongClick(View v) {
            nameView.setSelected(true);
            // Marks the name view selected, then returns false so the long click is not reported
            // as consumed.
            return false;
        }

        void bind(JSONGroup group) {
            try {
                nameView.setText(group.getName());
                // For example, a group holding 12 items shows "12 videos". An exception from
                // either getter ends the bind quietly, and if only the count fails, the name is
                // already set.
                countView.setText(group.getItems().size() + " videos");
            } catch (Exception e){

            }
        }
    }

    public void setClickListener(OnJSONGroupClickListener listener) {
        clickListener = listener;
    }

}
