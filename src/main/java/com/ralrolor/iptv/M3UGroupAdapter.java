/*
 * Shows M3UGroup entries as RecyclerView rows with the group's name and how many items it holds.
 * onCreateViewHolder inflates item_group into an M3UGroupViewHolder. onBindViewHolder takes the
 * group at that position from groups and has the holder write the two labels. setGroups replaces
 * the list and redraws. One static click listener serves all instances of this adapter.
 */
package com.ralrolor.iptv;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralrolor.iptv.model.M3UGroup;

import java.util.List;

public class M3UGroupAdapter extends RecyclerView.Adapter {
    /**
     * Being static, it is overwritten by whichever M3UGroupAdapter last had setClickListener
     * called.
     */
    private static OnM3UGroupClickListener clickListener;
    private List<M3UGroup> groups, filteredGroups;
    private Context context;
    public interface OnM3UGroupClickListener {
        void onItemClick(int position, View v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Holders come only from onCreateViewHolder, which always builds M3UGroupViewHolder, so
        // the cast holds.
        bindViewHolder((M3UGroupViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    public M3UGroupAdapter(List<M3UGroup> groups, Context ctx) {
        this.groups = groups;
        this.context = ctx;
    }

    public M3UGroupViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_group, parent, false);
        return new M3UGroupViewHolder(view);
    }

    @Override
    public long getItemId(int position) {
        return filteredGroups != null ? filteredGroups.indexOf(groups.get(position)) : position;
    }

    public void bindViewHolder(M3UGroupViewHolder holder, int position) {
        // Null entries leave the holder's views untouched.
        M3UGroup group = groups.get(position);
        if (group != null) {
            holder.bind(group);
        }
    }

    void setGroups(List<M3UGroup> groups) {
        this.groups = groups;
        // Rebinds all visible rows, and getItemCount follows the new list from here on.
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return groups.size();
    }

    public static class M3UGroupViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
        TextView nameView, countView;

        M3UGroupViewHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);
            nameView = itemView.findViewById(R.id.item_name);
            countView = itemView.findViewById(R.id.item_videos);

        }

        @Override
        public void onClick(View v) {
            // Reports the adapter position at click time. The listener is expected to be set
            // before rows are clicked.
            clickListener.onItemClick(getAdapterPosition(), v);
        }

        @Override
        public boolean onLongClick(View v) {
            nameView.setSelected(true);
            // Returning false keeps the long click unconsumed after the name is selected.
            return false;
        }

        void bind(M3UGroup group) {
            try {
                nameView.setText(group.getName());
                // A group with 5 items reads "5 videos". Any exception stops the bind silently,
                // possibly after the name is already written.
                countView.setText(group.getItems().size() + " videos");
            } catch (Exception e){

            }
        }
    }

    public void setClickListener(OnM3UGroupClickListener listener) {
        clickListener = listener;
    }

}
