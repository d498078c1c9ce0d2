/*
 * Shows a grid of photos from a profile or competition list. Each cell first loads the small image
 * URL. Only after that load succeeds does it load the medium URL over it, so a low-resolution
 * preview shows until the sharper image arrives. A tap stores privacyName under "photo_type" in
 * OfflineInfo and then picks a screen. Competition photos open a full-screen fragment. Other
 * photos open a private-or-public view fragment tagged "user_profile" or "others_profile",
 * depending on whether the logged-in user posted the photo.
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

import com.talvinex.photos.android.app.R;
import com.talvinex.photos.android.app.Utility;
import com.talvinex.photos.android.app.database.OfflineInfo;
import com.talvinex.photos.android.app.enam.PhotoAccessType;
import com.talvinex.photos.android.app.fragments.PrivateOrPublicPhotoViewFragment;
import com.talvinex.photos.android.app.fragments.fullScreenFragments.RecyclerFullScreenFragment;
import com.talvinex.photos.android.app.modelData.Photo;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class RecyclerGridAdapterMul extends RecyclerView.Adapter<RecyclerGridAdapterMul.MyViewHolder> {
    private Context mContext;
    private ArrayList<Photo> ImgUrls;
    private LayoutInflater layoutInflater;
    private String loadUrl;
    private OfflineInfo offlineInfo;
    private String privacyName;
    private int page;
    private String guestUserName;

    public RecyclerGridAdapterMul(Context context, ArrayList<Photo> imgUrls, String privacyName, String loadUrl, int page, String guestUserName) {
        mContext = context;
        ImgUrls = imgUrls;
        layoutInflater = LayoutInflater.from(context);
        this.loadUrl = loadUrl;
        this.page = page;
        this.privacyName = privacyName;
        this.guestUserName = guestUserName;
        offlineInfo = new OfflineInfo(mContext);
    }

    @Override
    public int getItemCount() {
        return ImgUrls.size();
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, @SuppressLint("RecyclerView") final int position) {
        // Any exception during binding, such as an out-of-range index or a null poster, is printed
        // and the cell is left partly bound. Exceptions thrown later inside the click listener are
        // not caught here, because that lambda runs after this method returns.
        try {
            final Photo photo = ImgUrls.get(position);
            // The medium load starts only in onSuccess, so if the small image fails, no medium
            // load is attempted for this cell.
            Picasso.get().load(photo.getPicUrlSmall()).into(holder.postedImage, new Callback() {
                @Override
                public void onSuccess() {
                    // noPlaceholder keeps the small image visible while the medium one loads,
                    // instead of clearing the view first.
                    Picasso.get().load(photo.getPicUrlMedium()).noPlaceholder().into(holder.postedImage);
                }

                @Override
                public void onError(Exception e) {
                }
            });

            holder.postedImage.setOnClickListener(v -> {
                offlineInfo.saveStringByKey("photo_type", privacyName);
                // The match ignores case, so "Competition" also takes this branch. The two calls
                // differ only in the fifth argument. It is true when the poster's ID equals the
                // logged-in user's ID, and that comparison here is case-sensitive, unlike the
                // check in the other branch.
                if (privacyName.equalsIgnoreCase("competition")) {
                    if (photo.getPoster().getUserId().equals(offlineInfo.getUserId())) {
                        Utility.replaceFramgentWithBackStack(mContext, RecyclerFullScreenFragment.newInstance(position, ImgUrls, loadUrl, page, true, true));
                    } else {
                        Utility.replaceFramgentWithBackStack(mContext, RecyclerFullScreenFragment.newInstance(position, ImgUrls, loadUrl, page, false, true));
                    }
                } else {
                    // The stored page number is reset to 0 before the profile photo view opens.
                    offlineInfo.saveIntByKey("page_number", 0);
                    if (offlineInfo.getUserId().equalsIgnoreCase(photo.getPoster().getUserId()))
                        Utility.replaceFramgentWithBackStack(mContext, PrivateOrPublicPhotoViewFragment.newInstance(ImgUrls, position, loadUrl, "user_profile", guestUserName, PhotoAccessType.NON_ARCHIVE));
                    else
                        Utility.replaceFramgentWithBackStack(mContext, PrivateOrPublicPhotoViewFragment.newInstance(ImgUrls, position, loadUrl, "others_profile", guestUserName, PhotoAccessType.NON_ARCHIVE));
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = layoutInflater.inflate(R.layout.postimages, parent, false);
        return new MyViewHolder(itemView);
    }

    /**
     * Caches the single image view used by each grid cell.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        ImageView postedImage;

        public MyViewHolder(View itemView) {
            super(itemView);
            postedImage = itemView.findViewById(R.id.iv_posted_image);
        }
    }
}
