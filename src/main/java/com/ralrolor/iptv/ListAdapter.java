/*
 * Binds the main screen's loaded playlists to a RecyclerView, one item_group row each, and hands
 * taps and long presses to one listener together with the row's adapter position. Every bind reads
 * the caller's list directly, so the caller changes that list and then notifies the adapter.
 * setOnItemClickListener must run before the first tap, because the holders call the listener
 * directly.
 */
package com.ralrolor.iptv;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralrolor.iptv.model.MyListItem;

import java.util.List;

/**
 * Lists the loaded playlists by name. A list without a name (a JSON list) shows the default name.
 */
public class ListAdapter extends RecyclerView.Adapter<ListAdapter.ListViewHolder> {

    private OnItemClickListener clickListener;
    private final List<MyListItem> items;
    private final Context context;

    public interface OnItemClickListener {
        void onItemClick(int position, View v);

        void onItemLongClick(int position, View v);
    }

    public ListAdapter(List<MyListItem> items, Context ctx) {
        // Keeps the caller's list itself, so its additions show after notifyDataSetChanged.
        this.items = items;
        this.context = ctx;
    }

    @Override
    public ListViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_group, parent, false);
        return new ListViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ListViewHolder holder, int position) {
        String name = items.get(position).getName();
        // Only a null name is replaced by R.string.default_name; an empty string is shown as it
        // is.
        holder.nameView.setText(name != null ? name : context.getString(R.string.default_name));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public void setOnItemClickListener(OnItemClickListener clickListener) {
        this.clickListener = clickListener;
    }

    /**
     * Each holder registers itself for both kinds of click once, when it is created, so recycled
     * rows keep their listeners.
     */
    class ListViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
        TextView nameView;

        ListViewHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);
            nameView = itemView.findViewById(R.id.item_name);
        }

        @Override
        public void onClick(View v) {
            // getAdapterPosition is the row's current index; while the row is being removed it is
            // RecyclerView.NO_POSITION (-1), and that value is passed on as is.
            clickListener.onItemClick(getAdapterPosition(), v);
        }

        @Override
        public boolean onLongClick(View v) {
            clickListener.onItemLongClick(getAdapterPosition(), v);
            // Returning true consumes the long press, so no plain click follows it.
            return true;
        }
    }
}
