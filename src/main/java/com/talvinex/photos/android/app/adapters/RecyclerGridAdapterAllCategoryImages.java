/*
 * Shows a grid of photos, loading each cell's medium-size image URL with Picasso into the image
 * view of a postimages row. Tapping a cell replaces the current fragment, keeping a back-stack
 * entry, with a category feed fragment. That fragment receives the whole list, the tapped
 * position, the load URL, the feed-view string and the toolbar text, so it can open at the chosen
 * photo. The adapter keeps the caller's list reference, so it shows whatever that list holds when
 * each row is bound.
 */
package com.talvinex.photos.android.app.adapters;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.talvinex.photos.android.app.R;
import com.talvinex.photos.android.app.Utility;
import com.talvinex.photos.android.app.database.OfflineInfo;
import com.talvinex.photos.android.app.fragments.searchFragments.CategoryPhotoFeedViewFragment;
import com.talvinex.photos.android.app.modelData.Photo;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class RecyclerGridAdapterAllCategoryImages extends RecyclerView.Adapter<RecyclerGridAdapterAllCategoryImages.MyViewHolder> {
    private Context mContext;
    private ArrayList<Photo> ImgUrls;
    private LayoutInflater layoutInflater;
    private String loadUrl;
    private OfflineInfo offlineInfo;
    private Activity mActivity;
    private String toolbarText;
    private String feedView;
    private String photoType;

    public RecyclerGridAdapterAllCategoryImages(Activity mActivity, Context context, ArrayList<Photo> imgUrls, FragmentManager fragmentManager, String loadUrl, int page, String feedView, String photoType, String toolbarText, boolean userPhoto) {
        mContext = context;
        this.mActivity = mActivity;
        ImgUrls = imgUrls;
        layoutInflater = LayoutInflater.from(context);
        this.loadUrl = loadUrl;
        this.photoType = photoType;
        this.feedView = feedView;
        this.toolbarText = toolbarText;
        offlineInfo = new OfflineInfo(mContext);
    }

    @Override
    public long getItemId(int position) {
        // Item IDs equal positions, so an ID belongs to a slot and not to a photo when the list
        // changes.
        return position;
    }

    @Override
    public int getItemCount() {
        return ImgUrls.size();
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, @SuppressLint("RecyclerView") final int position) {
        Picasso.get().load(ImgUrls.get(position).getPicUrlMedium()).into(holder.postedImage);
        holder.postedImage.setOnClickListener(v -> {
            // The listener uses the position captured at bind time, which is why the parameter
            // carries the SuppressLint annotation.
            Utility.replaceFramgentWithBackStack(mActivity, CategoryPhotoFeedViewFragment.newInstance(ImgUrls, position, loadUrl, feedView, toolbarText));
        });
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = layoutInflater.inflate(R.layout.postimages, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public int getItemViewType(final int position) {
        // Every position reports its own view type, so RecyclerView only reuses a holder for the
        // same position it was made for. onCreateViewHolder ignores the type and inflates the same
        // layout each time.
        return position;
    }

    /**
     * Caches the single image view so binding does not repeat the lookup.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        ImageView postedImage;

        public MyViewHolder(View itemView) {
            super(itemView);
            postedImage = itemView.findViewById(R.id.iv_posted_image);
        }
    }
}
