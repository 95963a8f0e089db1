/*
 * Shows a list of images, each loaded with Picasso from the "image" entry of a map in the list it
 * was given, and removes an image when its cancel button is tapped. getItemViewType returns
 * TYPE_ITEM for every position, so onCreateViewHolder only ever builds MyViewHolder. Removals go
 * straight into the caller's list, and the row count comes from that same list.
 */
package com.pritario.app.anytable;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;
import com.wang.avi.AVLoadingIndicatorView;

import java.util.ArrayList;
import java.util.HashMap;

public class PortfolioImagesAdapter extends RecyclerView.Adapter {
    private static final int TYPE_HEADER = 0;
    private static final int TYPE_ITEM = 1;
    private static final int TYPE_FOOTER = 2;
    /**
     * Held by reference, not copied. Each map must have an "image" value, which is the string
     * passed to Picasso's load.
     */
    ArrayList<HashMap<String, String>> Items;
    Context context;

    public PortfolioImagesAdapter(Context context, ArrayList<HashMap<String, String>> items) {
        Items = items;
        this.context = context;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_ITEM) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.portfolioimage_item, parent, false);
            return new MyViewHolder(view);
        }
        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof MyViewHolder) {
            MyViewHolder viewHolder = (MyViewHolder) holder;
            HashMap<String, String> mapData = Items.get(position);
            // fit() waits until the ImageView has a size and scales the image to it, and
            // centerCrop fills the view and trims the overflow. Calling into on a recycled view
            // cancels that view's earlier Picasso request, so a late image cannot land in the
            // wrong row.
            Picasso.get()
                    .load(mapData.get("image"))
                    .centerCrop().fit()
                    .into(viewHolder.image);
        }
    }

    @Override
    public int getItemCount() {
        // Reads the live list, so each removal in onClick lowers the count on the next layout
        // pass.
        return Items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The header and footer constants are never returned here, so the null branch in
        // onCreateViewHolder is not reached.
        return TYPE_ITEM;
    }

    public class HeaderViewHolder extends RecyclerView.ViewHolder {
        TextView pageTitle, pageTitleSearch;

        public HeaderViewHolder(View itemView) {
            super(itemView);
            pageTitle = itemView.findViewById(R.id.pageTitle);
            pageTitleSearch = itemView.findViewById(R.id.pageTitleSearch);
            pageTitleSearch.setVisibility(View.VISIBLE);
            pageTitle.setVisibility(View.GONE);
        }
    }

    public class FooterViewHolder extends RecyclerView.ViewHolder {
        AVLoadingIndicatorView loadingIndicator;

        public FooterViewHolder(View itemView) {
            super(itemView);
            loadingIndicator = itemView.findViewById(R.id.loadingIndicator);
            loadingIndicator.setVisibility(View.VISIBLE);
        }
    }

    public class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        ImageView image, cancel;

        public MyViewHolder(View view) {
            super(view);
            image = view.findViewById(R.id.imageitem);
            cancel = view.findViewById(R.id.cancel);

            // Only the cancel view has this holder as its listener, and onClick still checks the
            // id before acting.
            cancel.setOnClickListener(this);

        }

        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.cancel) {
                // This removes from the list passed into the constructor, so the caller's list
                // shrinks too. If the holder is no longer bound, getAdapterPosition returns -1 and
                // the tap is ignored.
                int position = getAdapterPosition();
                if (position == RecyclerView.NO_POSITION) {
                    return;
                }
                Items.remove(position);
                // Rebinds every row, so the rows below the removed one move up one position and
                // get their new image.
                notifyDataSetChanged();
            }

        }
    }
}
