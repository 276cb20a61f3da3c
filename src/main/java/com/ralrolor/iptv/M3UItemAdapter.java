/*
 * Lists M3UItem entries as RecyclerView rows with a name and logo, and filters them by name. items
 * and allItems start as the caller's list. Rows always read items, while the Filter scans allItems
 * and publishResults swaps its matches into items before redrawing. Logo strings may carry
 * trailing playlist attributes, so binding cuts them at " group-title" before Picasso loads the
 * image. All instances share one static click listener.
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

import com.ralrolor.iptv.model.M3UItem;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class M3UItemAdapter extends RecyclerView.Adapter implements Filterable {
    /**
     * Static: setting the listener on any M3UItemAdapter replaces it for all of them.
     */
    private static OnM3UItemClickListener clickListener;
    private List<M3UItem> items;
    /** The caller's list, which the filter searches; items is what the rows show. */
    private final List<M3UItem> allItems;
    private final Context context;

    public interface OnM3UItemClickListener {
        void onItemClick(int position, View v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindViewHolder((M3UItemViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    public M3UItemAdapter(ArrayList<M3UItem> items, Context ctx) {
        this.items = items;
        this.allItems = items;
        this.context = ctx;
    }

    public M3UItemViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_playlist, parent, false);

        return new M3UItemViewHolder(view);
    }


    public void bindViewHolder(M3UItemViewHolder holder, int position) {
        // position indexes items, which after a search holds only the matches.
        holder.nameView.setText(items.get(position).getName());
        // An empty logo string gets the launcher icon and no Picasso request.
        if(items.get(position).getLogo().isEmpty()){
            holder.thumbnailView.setImageResource(R.drawable.ic_launcher);
        } else {
            try {
                // Keeps the text before the first " group-title": a logo of `a.png
                // group-title="News"` loads `a.png`. When the marker is absent, indexOf gives -1
                // and substring(0, -1) throws.
                String url = items.get(position).getLogo().substring(0, items.get(position).getLogo().indexOf(" group-title")); //Fix if there is a tag in .m3u
                Picasso.get().load(url).placeholder(R.drawable.ic_launcher).into(holder.thumbnailView);
            } catch (StringIndexOutOfBoundsException e){
                // Reached when no " group-title" marker exists, so the whole logo string is
                // loaded.
                Picasso.get().load(items.get(position).getLogo()).placeholder(R.drawable.ic_launcher).into(holder.thumbnailView);
            }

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
                List<M3UItem> found = allItems;
                // The check is on the untrimmed sequence, so a query of only spaces trims to ""
                // and every item matches into a fresh list.
                if (sequence.length() != 0) {
                    found = new ArrayList<>();
                    // Case-insensitive substring match: " Sport " becomes "sport", which keeps
                    // "World SPORT 2".
                    String query = sequence.toString().toLowerCase().trim();
                    for (M3UItem item : allItems) {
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
                // performFiltering always stores a List<M3UItem>, so the cast holds. An empty
                // query restores allItems.
                items = (List<M3UItem>) results.values;
                notifyDataSetChanged();
            }
        };
    }

    public static class M3UItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
        TextView nameView;
        ImageView thumbnailView;

        M3UItemViewHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);
            nameView = itemView.findViewById(R.id.item_name);
            thumbnailView = itemView.findViewById(R.id.cimg);

        }

        @Override
        public void onClick(View v) {
            // The position is within items as currently filtered. The static listener is expected
            // to be set first.
            clickListener.onItemClick(getAdapterPosition(), v);
        }

        @Override
        public boolean onLongClick(View v) {
            nameView.setSelected(true);
            // Selects the name view, and returning false leaves the long click unconsumed.
            return false;
        }
    }

    public void setClickListener(OnM3UItemClickListener listener) {
        clickListener = listener;
    }

}
