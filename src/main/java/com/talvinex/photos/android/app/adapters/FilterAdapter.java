/*
 * Shows a row of filter previews, each a ThumbnailItem holding a ready bitmap and its Filter. A
 * tap passes that Filter to the ThumbnailsAdapterListener and then rebinds the whole list. The
 * list passed in is kept as is, not copied.
 */
package com.talvinex.photos.android.app.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.talvinex.photos.android.app.R;
import com.talvinex.photos.android.app.models.ThumbnailItem;
import com.zomato.photofilters.imageprocessors.Filter;

import java.util.List;

public class FilterAdapter extends RecyclerView.Adapter<FilterAdapter.MyViewHolder> {

    private ThumbnailsAdapterListener listener;
    private List<ThumbnailItem> thumbnailItemList;

    public FilterAdapter(List<ThumbnailItem> thumbnailItemList, ThumbnailsAdapterListener listener) {
        this.thumbnailItemList = thumbnailItemList;
        this.listener = listener;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_thumbnail_item, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position) {
        final ThumbnailItem thumbnailItem = thumbnailItemList.get(position);
        holder.thumbnailView.setImageBitmap(thumbnailItem.image);
        holder.thumbnailView.setOnClickListener(view -> {

            // The listener is called first, then every thumbnail is rebound; binding only sets the
            // image and the click handler again.
            listener.onFilterSelected(thumbnailItem.filter);

            FilterAdapter.this.notifyDataSetChanged();
        });
    }

    @Override
    public int getItemCount() {
        return thumbnailItemList.size();
    }


    public class MyViewHolder extends RecyclerView.ViewHolder {
        ImageView thumbnailView;

        public MyViewHolder(View itemView) {
            super(itemView);

            thumbnailView = itemView.findViewById(R.id.thumbnail);


        }
    }


    /**
     * Implemented by the screen that applies the chosen filter to the photo being edited.
     */
    public interface ThumbnailsAdapterListener {
        void onFilterSelected(Filter filter);
    }
}
