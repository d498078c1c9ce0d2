/*
 * Lists a photo followed by its edited versions in a RecyclerView, with the original always in the
 * first row. Position 0 shows the original image and an edit control that opens the upload editor
 * once that image has loaded. Each later position shows one EditedPicture with its author's name
 * and thumbnail, and opens the photo viewer on tap. The isPicLoaded field links the Picasso
 * callback of the first row with that row's click handler.
 */
package com.talvinex.photos.android.app.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.talvinex.photos.android.app.R;
import com.talvinex.photos.android.app.Utility;
import com.talvinex.photos.android.app.database.OfflineInfo;
import com.talvinex.photos.android.app.enam.PhotoAccessType;
import com.talvinex.photos.android.app.fragments.PrivateOrPublicPhotoViewFragment;
import com.talvinex.photos.android.app.fragments.upload.EditForUploadPublicAndMutual;
import com.talvinex.photos.android.app.modelData.EditedPicture;
import com.talvinex.photos.android.app.modelData.Photo;
import com.talvinex.photos.android.app.others.DotsProgressBar;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.List;

public class SeeAllAdapter extends RecyclerView.Adapter<SeeAllAdapter.MyViewHolder> {
    private Context context;
    private List<EditedPicture> editedHashTagList;
    private Photo photo;
    /**
     * Set only by a successful load of the first row's image and never cleared, so once true it
     * stays true for this adapter.
     */
    private boolean isPicLoaded = false;

    public SeeAllAdapter(Context context, Photo photo, List<EditedPicture> editedHashTagList) {
        this.context = context;
        this.editedHashTagList = editedHashTagList;
        this.photo = photo;
    }

    @Override
    public int getItemCount() {
        // One extra row for the original photo: with 3 edits there are 4 rows, and row 2 shows
        // edit index 1.
        return editedHashTagList.size() + 1;
    }

    @Override
    public void onBindViewHolder(@NonNull final MyViewHolder holder, final int position) {
        try {

            // The progress dots start on every bind and stop when the image load succeeds or fails.
            holder.homeProgress.setVisibility(View.VISIBLE);
            holder.homeProgress.start();

            if (position == 0) {
                holder.llEditedPerson.setVisibility(View.GONE);
                // A recycled holder may carry the viewer click listener from an edit row, so it is
                // removed here.
                holder.flSeeAll.setOnClickListener(null);
                holder.rlEditSeeAll.setVisibility(View.VISIBLE);
                holder.rlEditSeeAll.setOnClickListener(view -> {
                    // Until the original image has loaded, a tap only shows a toast, so the editor
                    // never opens before Picasso reports success.
                    if (isPicLoaded) {
                        Utility.replaceFramgentWithBackStack(context, EditForUploadPublicAndMutual.newInstance(photo.getPicUrl(), photo.getPrivacy(), true, photo));
                    } else {
                        Toast.makeText(context, "Picture is loading, Please wait", Toast.LENGTH_LONG).show();
                    }
                });

                Picasso.get().load(photo.getPicUrl()).into(holder.ivMainImageSeeAll, new Callback() {
                    @Override
                    public void onSuccess() {
                        isPicLoaded = true;
                        holder.homeProgress.stop();
                        holder.homeProgress.setVisibility(View.GONE);
                    }

                    @Override
                    public void onError(Exception e) {
                        e.printStackTrace();
                        holder.homeProgress.stop();
                        holder.homeProgress.setVisibility(View.GONE);
                    }
                });
            } else {

                holder.llEditedPerson.setVisibility(View.VISIBLE);
                holder.rlEditSeeAll.setVisibility(View.GONE);

                // Rows after the first are offset by one into editedHashTagList, matching the
                // extra row counted in getItemCount.
                final EditedPicture editedPicture = editedHashTagList.get(position - 1);
                Picasso.get().load(editedPicture.getEditPicUrl()).into(holder.ivMainImageSeeAll, new Callback() {
                    @Override
                    public void onSuccess() {
                        holder.homeProgress.stop();
                        holder.homeProgress.setVisibility(View.GONE);
                    }

                    @Override
                    public void onError(Exception e) {
                        e.printStackTrace();
                        holder.homeProgress.stop();
                        holder.homeProgress.setVisibility(View.GONE);
                    }
                });

                Glide.with(context).load(editedPicture.getGetProfilePictureThumb()).into(holder.ivUserPicSeeAll);
                holder.tvUserNameSeeAll.setText(editedPicture.getUsername());
                holder.flSeeAll.setOnClickListener(view -> {
                    OfflineInfo offlineInfo = new OfflineInfo(context);
                    // The photo's privacy is stored under photo_type before the viewer opens. The
                    // viewer gets the full list, the tapped index position - 1 and the see_all
                    // source string.
                    offlineInfo.saveStringByKey("photo_type", photo.getPrivacy());
                    Utility.replaceFramgentWithBackStack(context, PrivateOrPublicPhotoViewFragment.
                            newInstance(true, (position - 1), photo, editedHashTagList, "see_all", PhotoAccessType.NON_ARCHIVE));
                });
            }
        } catch (Exception e) {
            // Any exception while binding is printed. The row stays as far as it was bound, and
            // the progress dots keep running if the image load was never started.
            e.printStackTrace();
        }

    }

    /**
     * Both the original-photo row and the edit rows use this one layout; onBindViewHolder switches
     * between them by visibility.
     */
    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View itemView = LayoutInflater.from(viewGroup.getContext()).
                inflate(R.layout.model_see_all_edited, viewGroup, false);
        return new MyViewHolder(itemView);
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        ImageView ivMainImageSeeAll;
        LinearLayout llEditedPerson;
        TextView tvUserNameSeeAll;
        ImageView ivUserPicSeeAll;
        FrameLayout flSeeAll;
        DotsProgressBar homeProgress;
        RelativeLayout rlEditSeeAll;

        public MyViewHolder(View view) {
            super(view);
            llEditedPerson = view.findViewById(R.id.ll_edited_person);
            tvUserNameSeeAll = view.findViewById(R.id.tv_user_name_see_all);
            ivMainImageSeeAll = view.findViewById(R.id.iv_main_image_see_all);
            ivUserPicSeeAll = view.findViewById(R.id.iv_user_pic_see_all);
            flSeeAll = view.findViewById(R.id.fl_see_all);
            homeProgress = view.findViewById(R.id.homeprogress);
            rlEditSeeAll = view.findViewById(R.id.rl_edit_see_all);
        }
    }

}
