/*
 * Lists JSONItem entries as RecyclerView rows showing a name and a logo, and narrows them by a
 * name search. The constructor points both items and allItems at the caller's list. Rows are
 * always drawn from items, while the Filter searches allItems and passes its result to
 * publishResults, which replaces items and redraws. Logos load through Picasso, with the launcher
 * icon standing in for empty ones. Row clicks reach one listener held in a static field that all
 * instances share.
 */
package com.ralrolor.iptv;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ralrolor.iptv.model.JSONItem;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class JSONItemAdapter extends RecyclerView.Adapter implements Filterable {
    /**
     * Shared by every JSONItemAdapter: setting it on one replaces it for the others.
     */
    private static OnJSONItemClickListener clickListener;
    private List<JSONItem> items;
    /** The caller's list, which the filter searches; items is what the rows show. */
    private final List<JSONItem> allItems;
    private final Context context;

    public interface OnJSONItemClickListener {
        void onItemClick(int position, View v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindViewHolder((JSONItemViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    public JSONItemAdapter(ArrayList<JSONItem> items, Context ctx) {
        this.items = items;
        this.allItems = items;
        this.context = ctx;
    }

    public JSONItemViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_playlist, parent, false);

        return new JSONItemViewHolder(view);
    }


    public void bindViewHolder(JSONItemViewHolder holder, int position) {
        // position indexes items, so after a search it counts among the matches, not within
        // allItems.
        holder.nameView.setText(items.get(position).getName());
        // An empty logo string shows the launcher icon directly. Otherwise Picasso shows that same
        // icon as a placeholder until the image arrives.
        if(items.get(position).getLogo().isEmpty()){
            holder.thumbnailView.setImageResource(R.drawable.ic_launcher);
        } else {
            Picasso.get().load(items.get(position).getLogo()).placeholder(R.drawable.ic_launcher).into(holder.thumbnailView);
        }
    }

    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence sequence) {
                FilterResults results = new FilterResults();
                List<JSONItem> found = allItems;
                // The length test uses the raw sequence, so a query of only spaces trims to "" and
                // matches every item, building a new list rather than reusing allItems.
                if (sequence.length() != 0) {
                    found = new ArrayList<>();
                    // Matching is a case-insensitive substring test: " News " becomes "news",
                    // which keeps an item named "Evening NEWS".
                    String query = sequence.toString().toLowerCase().trim();
                    for (JSONItem item : allItems) {
                        if (item.getName().toLowerCase().contains(query)) {
                            Toast.makeText(context, "Google", Toast.LENGTH_SHORT).show();
                            found.add(item);
                        }
                    }
                }
                results.values = found;
                results.count = found.size();
                return results;

            }

            @Override
            protected void publishResults(CharSequence sequence, FilterResults results) {
                // Both branches of performFiltering put a List<JSONItem> here, so the cast holds.
                // An empty query puts allItems back in place.
                items = (List<JSONItem>) results.values;
                notifyDataSetChanged();
            }
        };
    }

    public static class JSONItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
        TextView nameView;
        ImageView thumbnailView;

        JSONItemViewHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);
            nameView = itemView.findViewById(R.id.item_name);
            thumbnailView = itemView.findViewById(R.id.cimg);

        }

        @Override
        public void onClick(View v) {
            // The position refers to items as currently filtered. setClickListener is expected to
            // have run before any click.
            clickListener.onItemClick(getAdapterPosition(), v);
        }

        @Override
        public boolean onLongClick(View v) {
            nameView.setSelected(true);
            // The name is marked selected, and returning false leaves the long click unconsumed.
            return false;
        }
    }

    public void setClickListener(OnJSONItemClickListener listener) {
        clickListener = listener;
    }

}
