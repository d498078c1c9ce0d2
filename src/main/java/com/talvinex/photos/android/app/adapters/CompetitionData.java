/*
 * Shows a competition's photos as image cells, each loading its medium-size picture with Glide and
 * caching it on disk. Tapping a cell replaces the current fragment, keeping a back stack entry,
 * with a full-screen fragment. That fragment gets the tapped index, the whole photo list, and the
 * competition URL and page number held by this adapter.
 */
package com.talvinex.photos.android.app.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.talvinex.photos.android.app.R;
import com.talvinex.photos.android.app.Utility;
import com.talvinex.photos.android.app.fragments.fullScreenFragments.RecyclerFullScreenFragment;
import com.talvinex.photos.android.app.modelData.Photo;

import java.util.ArrayList;

public class CompetitionData extends RecyclerView.Adapter<CompetitionData.MyViewHolder> {
    private final Context mContext;
    private LayoutInflater layoutInflater;
    private ArrayList<Photo> photoList;
    /**
     * Not read here; it is only forwarded to the full-screen fragment, as is page.
     */
    private String competitionUrl;
    private int page;

    public CompetitionData(Context context, ArrayList<Photo> photoList, String competitionUrl, int page) {
        mContext = context;
        this.page = page;
        this.photoList = photoList;
        layoutInflater = LayoutInflater.from(context);
        this.competitionUrl = competitionUrl;
    }

    @Override
    public int getItemCount() {
        return photoList.size();
    }

    @Override
    public void onBindViewHolder(@NonNull final MyViewHolder holder, @SuppressLint("RecyclerView") final int position) {
        // DiskCacheStrategy.ALL stores both the downloaded source and the resized result on disk.
        Glide.with(mContext)
                .load(photoList.get(position).getPicUrlMedium())
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(holder.img);

        // The position is captured at bind time, and the SuppressLint silences the lint warning
        // about that. The whole list is passed along with that index rather than the single photo.
        holder.img.setOnClickListener(v -> Utility.replaceFramgentWithBackStack(mContext, RecyclerFullScreenFragment.newInstance(position, photoList, competitionUrl, page, true, true)));
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = layoutInflater.inflate(R.layout.postimages, parent, false);
        return new MyViewHolder(itemView);
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        private ImageView img;

        public MyViewHolder(@NonNull View itemView) {
            super(itemView);
            img = itemView.findViewById(R.id.iv_posted_image);

        }
    }

}
