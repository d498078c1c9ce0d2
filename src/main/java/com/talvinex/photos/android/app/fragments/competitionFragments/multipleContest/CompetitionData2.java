/*
 * A RecyclerView adapter that shows contest photos as image tiles. Each bind first loads the
 * photo's small image with Picasso and, only if that succeeds, loads the medium one into the same
 * ImageView. Tapping a tile opens a full-screen fragment and passes on the tapped position and the
 * whole list. It also forwards, unchanged, the competition URL, page, own-photos flag, access type
 * and running flag that the constructor stored.
 */
package com.talvinex.photos.android.app.fragments.competitionFragments.multipleContest;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.talvinex.photos.android.app.R;
import com.talvinex.photos.android.app.Utility;
import com.talvinex.photos.android.app.enam.PhotoAccessType;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class CompetitionData2 extends RecyclerView.Adapter<CompetitionData2.MyViewHolder> {

    /**
     * Stored as the reference passed in, so its size at each call is what getItemCount reports.
     * The same list object is handed to the full-screen fragment.
     */
    private ArrayList<Photo2> photoList;
    private Context mContext;
    private LayoutInflater layoutInflater;
    private String competitionUrl;
    private int page;
    boolean isOwnPhotos;
    private PhotoAccessType photoAccessType;
    private boolean isContestRunning;


    public CompetitionData2(Context mContext, ArrayList<Photo2> photoList, String competitionUrl, int page, boolean isOwnPhotos, PhotoAccessType photoAccessType, boolean isContestRunning) {
        this.mContext = mContext;
        this.page = page;
        this.photoList = photoList;
        this.layoutInflater = LayoutInflater.from(mContext);
        this.competitionUrl = competitionUrl;
        this.isOwnPhotos = isOwnPhotos;
        this.photoAccessType = photoAccessType;
        this.isContestRunning = isContestRunning;
    }

    @Override
    public int getItemCount() {
        return photoList.size();
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, @SuppressLint("RecyclerView") int position) {

        // Held in a local so both the Picasso callback and the click lambda below use this row's
        // photo.
        Photo2 photo = photoList.get(position);

        // Load the small image first, then swap in the medium one once it arrives
        Picasso.get()
                .load(photo.getPicUrlSmall())
                .into(holder.img, new Callback() {
                    @Override
                    public void onSuccess() {
                        // Runs only after the small image has loaded. noPlaceholder keeps the
                        // small image on screen until the medium one replaces it. If the small
                        // load fails, onError does nothing and no medium load is tried.
                        Picasso.get()
                                .load(photo.getPicUrlMedium())
                                .noPlaceholder()
                                .into(holder.img);
                    }

                    @Override
                    public void onError(Exception e) {

                    }
                });

        holder.img.setOnClickListener((view) -> {
            // The position is the one from this bind, so the full-screen view opens at the tapped
            // photo.
            Utility.replaceFramgentWithBackStack(mContext,
                    RecyclerFullScreenFragment2.newInstance(position, photoList, competitionUrl, page, isOwnPhotos, photoAccessType, isContestRunning));
        });
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        // attachToRoot is false because RecyclerView adds the returned view to the parent itself.
        View view = layoutInflater.inflate(R.layout.postimages, parent, false);

        return new MyViewHolder(view);
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {

        private ImageView img;
        public MyViewHolder(View view) {
            super(view);
            img = view.findViewById(R.id.iv_posted_image);
        }
    }
}
