/*
 * Shows the edited versions of one parent photo as a RecyclerView list. Each row has the original
 * poster's avatar, name and badge, the editor's avatar and name, like and dislike counts, and a
 * delete icon. Like and dislike taps change the EditedPicture and the row text at once, then send
 * a request whose reply is ignored. Delete asks for confirmation, posts a delete request, and on
 * success removes the item, lowers the photo's edit total and posts the Photo on the EventBus.
 * Removals and updates are made on the list object passed to the constructor, not on a copy.
 */
package com.talvinex.photos.android.app.adapters;

import android.app.ProgressDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.talvinex.photos.android.app.R;
import com.talvinex.photos.android.app.Utility;
import com.talvinex.photos.android.app.database.OfflineInfo;
import com.talvinex.photos.android.app.fragments.userProfileFragments.UserProfileFragment;
import com.talvinex.photos.android.app.interfaces.TalvinexApiInterface;
import com.talvinex.photos.android.app.modelData.EditedPicture;
import com.talvinex.photos.android.app.modelData.Photo;
import com.talvinex.photos.android.app.network.TalvinexApiClient;
import com.talvinex.photos.android.app.others.DotsProgressBar;
import com.google.gson.JsonElement;
import com.squareup.picasso.Picasso;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AllEditedImageAdapter extends RecyclerView.Adapter<AllEditedImageAdapter.MyViewHolder> {

    private Context context;
    private List<EditedPicture> editedPictureList;
    /**
     * Supplies the signed-in user's id, which onBindViewHolder compares with the poster and editor
     * ids to decide whether the delete icon is shown.
     */
    private OfflineInfo offlineInfo;
    /**
     * The parent photo whose poster appears on every row; editImagesdelete lowers its edit total
     * after a successful delete.
     */
    private Photo photo;
    /**
     * Built once here and used by the like, dislike and remove calls. editImagesdelete creates its
     * own instance instead.
     */
    private TalvinexApiInterface apiService;

    public AllEditedImageAdapter(Context context, Photo photo, List<EditedPicture> editedPictureList) {
        this.context = context;
        this.editedPictureList = editedPictureList;
        this.photo=photo;
        offlineInfo=new OfflineInfo(context);
        apiService = TalvinexApiClient.getClient(this.context).create(TalvinexApiInterface.class);
    }

    @NonNull
    @Override
    public AllEditedImageAdapter.MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.model_edited_feed, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final MyViewHolder holder, final int position) {
        final EditedPicture picture = editedPictureList.get(position);
        holder.progressBar.setVisibility(View.VISIBLE);
        holder.progressBar.start();
        // Load the small version first, then replace it with the full-size image
        Picasso.get().load(picture.getEditPicUrlSmall()).into(holder.ivMainImage, new com.squareup.picasso.Callback() {
            @Override
            public void onSuccess() {
                holder.progressBar.stop();
                holder.progressBar.setVisibility(View.GONE);
                Picasso.get().load(picture.getEditPicUrl()).into(holder.ivMainImage);
            }

            @Override
            public void onError(Exception e) {
                holder.progressBar.stop();
                holder.progressBar.setVisibility(View.GONE);
            }
        });
        // The poster's avatar and name come from the shared Photo, so they are the same on every
        // row. The editor's thumbnail and name come from this row's EditedPicture.
        Glide.with(context).load(photo.getPoster().getProfilePicURL()).into(holder.ivUserPic);
        Glide.with(context).load(picture.getGetProfilePictureThumb()).into(holder.ivEditedUserPic);
        holder.tvUserName.setText(photo.getPoster().getName());
        holder.tvEditedUserName.setText(picture.getUsername());
        // The model keeps the counts as strings, so they go straight into the TextViews. The tap
        // handlers parse them with Integer.parseInt.
        holder.tvLikeCount.setText(picture.getLikesCount());
        holder.tvUnlikeCount.setText(picture.getDisLikesCount());

        // The delete icon shows if the current user posted the parent photo or made this edit. Ids
        // are compared ignoring case, and any other user gets GONE.
        if (offlineInfo.getUserId().equalsIgnoreCase(photo.getPoster().getUserId())) {
            holder.ivDelete.setVisibility(View.VISIBLE);
        } else if (offlineInfo.getUserId().equalsIgnoreCase(picture.getUserId())) {
            holder.ivDelete.setVisibility(View.VISIBLE);
        } else {
            holder.ivDelete.setVisibility(View.GONE);
        }

        // Brand ambassador takes precedence over verified. An ambassador gets the red badge even
        // if also verified, a verified non-ambassador gets the blue badge, and anyone else gets no
        // badge.
        if (photo.getPoster().getBrandAmbassador()) {
            holder.ivBadge.setVisibility(View.VISIBLE);
            holder.ivBadge.setImageResource(R.drawable.ic_badge_red);
        } else {
            if (photo.getPoster().getVerified()) {
                holder.ivBadge.setVisibility(View.VISIBLE);
                holder.ivBadge.setImageResource(R.drawable.ic_badge_blue);
            } else {
                holder.ivBadge.setVisibility(View.GONE);
            }
        }
        // Confirms before deleting. Both ids are turned into strings because they become path
        // segments of the delete URL.
        holder.ivDelete.setOnClickListener(view -> {
            AlertDialog.Builder builder = new AlertDialog.Builder(context)
                    .setTitle("Are you sure?")
                    .setPositiveButton("Yes", (dialogInterface, i) -> editImagesdelete(String.valueOf(photo.getId()), String.valueOf(picture.getId()), picture))
                    .setNegativeButton("No", (dialogInterface, i) -> dialogInterface.dismiss());
            AlertDialog dialog = builder.create();
            dialog.show();
        });

        // The avatar and name at the top open the poster's profile. The edited avatar and name
        // below open the editor's profile.
        holder.ivUserPic.setOnClickListener(view -> {
            Utility.replaceFramgentWithBackStack(context, UserProfileFragment.newInstance(photo.getPoster().getUserId()));
        });

        holder.ivEditedUserPic.setOnClickListener(view -> {
            Utility.replaceFramgentWithBackStack(context, UserProfileFragment.newInstance(picture.getUserId()));
        });

        holder.tvUserName.setOnClickListener(view -> {
            Utility.replaceFramgentWithBackStack(context, UserProfileFragment.newInstance(photo.getPoster().getUserId()));
        });

        holder.tvEditedUserName.setOnClickListener(view -> {
            Utility.replaceFramgentWithBackStack(context, UserProfileFragment.newInstance(picture.getUserId()));
        });

        // A non-zero my-likes or my-dislikes count means the current user has already voted that
        // way, and it picks the full or empty icon.
        if (picture.getMyLikesCount() > 0) {
            holder.iv_like_feed.setBackgroundResource(R.drawable.ic_like_full);
        } else {
            holder.iv_like_feed.setBackgroundResource(R.drawable.ic_like_empty);
        }

        if (picture.getMyDislikesCount() > 0) {
            holder.iv_unlike_feed.setBackgroundResource(R.drawable.ic_dislike_full);
        } else {
            holder.iv_unlike_feed.setBackgroundResource(R.drawable.ic_dislike_empty);
        }

        holder.llLike.setOnClickListener(v -> {


            // Tapping like when not yet liked first clears any dislike, then sets the like.
            // Example: likes "4", dislikes "2", the user had disliked. After the tap, likes are
            // "5", dislikes "1", myLikes 1 and myDislikes 0. The displayed numbers come from
            // parsing the TextView's current text, not from the model.
            if (picture.getMyLikesCount() < 1) {

                if (picture.getMyDislikesCount() > 0) {
                    picture.setMyDislikesCount(0);
                    // The guard keeps the model's dislike count from going below zero. The
                    // displayed text on the next line is lowered without this check.
                    if (Integer.parseInt(picture.getDisLikesCount()) > 0) {
                        picture.setDisLikesCount(String.valueOf(Integer.parseInt(picture.getDisLikesCount()) - 1));
                    }
                    holder.tvUnlikeCount.setText(String.valueOf(Integer.parseInt(holder.tvUnlikeCount.getText().toString()) - 1));
                    holder.iv_unlike_feed.setBackgroundResource(R.drawable.ic_dislike_empty);
                }

                holder.iv_like_feed.setBackgroundResource(R.drawable.ic_like_full);
                // The request is sent before the model is updated. Its callbacks are empty, so the
                // local counts stay as set whatever the server replies.
                likeDisLike("https://www.photo-contest.example/api/images/like", String.valueOf(picture.getId()), true);
                picture.setMyLikesCount(1);
                picture.setLikesCount(String.valueOf(Integer.parseInt(picture.getLikesCount()) + 1));
                holder.tvLikeCount.setText(String.valueOf(Integer.parseInt(holder.tvLikeCount.getText().toString()) + 1));

            } else {
                holder.iv_like_feed.setBackgroundResource(R.drawable.ic_like_empty);
                picture.setMyLikesCount(0);
                picture.setLikesCount(String.valueOf(Integer.parseInt(picture.getLikesCount()) - 1));
                holder.tvLikeCount.setText(String.valueOf(Integer.parseInt(holder.tvLikeCount.getText().toString()) - 1));
                likeDislikeRemove("https://www.photo-contest.example/api/images/removelikes", String.valueOf(picture.getId()));
            }
            // Writes the changed item back at its bound position, then refreshes all rows so they
            // rebind from the model.
            editedPictureList.set(position, picture);
            notifyDataSetChanged();

        });


        // Mirror of the like handler. Adding a dislike clears any existing like first, and tapping
        // an active dislike removes it through the remove-dislikes endpoint.
        holder.llUnlike.setOnClickListener(v -> {

            if (picture.getMyDislikesCount() < 1) {

                if (picture.getMyLikesCount() > 0) {
                    holder.iv_like_feed.setBackgroundResource(R.drawable.ic_like_empty);
                    picture.setMyLikesCount(0);
                    if (Integer.parseInt(picture.getLikesCount()) > 0) {
                        picture.setLikesCount(String.valueOf(Integer.parseInt(picture.getLikesCount()) - 1));
                    }
                    holder.tvLikeCount.setText(String.valueOf(Integer.parseInt(holder.tvLikeCount.getText().toString()) - 1));
                }
                likeDisLike("https://www.photo-contest.example/api/images/DisLike", String.valueOf(picture.getId()), false);
                picture.setMyDislikesCount(1);
                picture.setDisLikesCount(String.valueOf(Integer.parseInt(picture.getDisLikesCount()) + 1));
                holder.tvUnlikeCount.setText(String.valueOf(Integer.parseInt(holder.tvUnlikeCount.getText().toString()) + 1));
                holder.iv_unlike_feed.setBackgroundResource(R.drawable.ic_dislike_full);
            } else {
                picture.setMyDislikesCount(0);
                picture.setDisLikesCount(String.valueOf(Integer.parseInt(picture.getDisLikesCount()) - 1));
                holder.tvUnlikeCount.setText(String.valueOf(Integer.parseInt(holder.tvUnlikeCount.getText().toString()) - 1));
                likeDislikeRemove("https://www.photo-contest.example/api/images/removedislikes", String.valueOf(picture.getId()));
                holder.iv_unlike_feed.setBackgroundResource(R.drawable.ic_dislike_empty);
            }
            editedPictureList.set(position, picture);
            notifyDataSetChanged();
        });

    }

    /**
     * Builds the delete URL as parent photo id then edited picture id. It shows a progress dialog
     * until the request finishes either way.
     */
    private void editImagesdelete(String photoId, String pictureId, EditedPicture picture) {
        String url = "https://www.photo-contest.example/api/editimages/delete/" + photoId + "/" + pictureId;

        ProgressDialog dialog = new ProgressDialog(context);
        dialog.setMessage("Deleting...");
        dialog.show();
        TalvinexApiInterface apiService = TalvinexApiClient.getClient(context).create(TalvinexApiInterface.class);
        apiService.commonPostRequestWithUrl(url).enqueue(new Callback<JsonElement>() {
            @Override
            public void onResponse(@NonNull Call<JsonElement> call, @NonNull Response<JsonElement> response) {
                dialog.dismiss();

                try {
                    if (response.body() != null) {
                        JSONObject jsonObject = new JSONObject(response.body().toString());
                        // Only this exact message, ignoring case, counts as success, and any other
                        // message leaves the list unchanged. A body without a "message" key throws
                        // JSONException, which is caught and printed.
                        if (jsonObject.getString("message").equalsIgnoreCase("Successfully Delete")) {
                            Toast.makeText(context, "Successfully Deleted", Toast.LENGTH_LONG).show();
                            // Removes by object rather than by position, so rows that shifted
                            // after earlier deletes still remove the right item.
                            if (editedPictureList.size() > 0)
                                editedPictureList.remove(picture);
                            // The edit total is lowered on the shared Photo before it is posted.
                            // EventBus subscribers then receive the updated count.
                            photo.setTotalEditPhoto(photo.getTotalEditPhoto() - 1);
                            EventBus.getDefault().post(photo);
                            notifyDataSetChanged();
                        }


                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailure(@NonNull Call<JsonElement> call, @NonNull Throwable t) {
                // On network failure only the dialog is closed, and the list and counts stay as
                // they were.
                dialog.dismiss();
            }
        });
    }

    /**
     * The flag chooses the like or the dislike call. Both send the fixed value 1 with the picture
     * id to the given url.
     */
    private void likeDisLike(String url, String pictureId, boolean b) {
        Call<JsonElement> call;
        if (b) {
            call = apiService.likePhoto(url, 1, pictureId);
        } else {
            call = apiService.disLikePhoto(url, 1, pictureId);
        }
        call.enqueue(new Callback<JsonElement>() {
            @Override
            public void onResponse(@NonNull Call<JsonElement> call, @NonNull Response<JsonElement> response) {


            }

            @Override
            public void onFailure(@NonNull Call<JsonElement> call, @NonNull Throwable t) {

            }
        });
    }

    /**
     * The same call serves both removal endpoints, and the caller picks which one through the url.
     */
    private void likeDislikeRemove(String url, String pictureId) {
        Call<JsonElement> call = apiService.likeDislikeRemove(url, pictureId);
        call.enqueue(new Callback<JsonElement>() {
            @Override
            public void onResponse(@NonNull Call<JsonElement> call, @NonNull Response<JsonElement> response) {

            }

            @Override
            public void onFailure(@NonNull Call<JsonElement> call, @NonNull Throwable t) {

            }
        });
    }


    @Override
    public int getItemCount() {
        // Follows the backing list, so it shrinks after a successful delete.
        return editedPictureList.size();
    }

    /**
     * Looks up every row view once when the holder is created, so binding only sets values and
     * listeners.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        private ImageView ivMainImage, ivUserPic, ivEditedUserPic, ivDelete;
        private TextView tvUserName, tvEditedUserName, tvLikeCount, tvUnlikeCount;
        private DotsProgressBar progressBar;
        private LinearLayout llLike, llUnlike;
        private ImageView iv_like_feed, iv_unlike_feed, ivBadge;

        public MyViewHolder(View itemView) {
            super(itemView);
            ivMainImage = itemView.findViewById(R.id.iv_main_image_all_image);
            ivUserPic = itemView.findViewById(R.id.iv_user_pic_all_image);
            ivEditedUserPic = itemView.findViewById(R.id.iv_edit_person_image_all_image);
            ivDelete = itemView.findViewById(R.id.iv_feed_delete_all_image);
            llLike = itemView.findViewById(R.id.ll_like);
            llUnlike = itemView.findViewById(R.id.ll_dislike);
            tvUserName = itemView.findViewById(R.id.tv_user_name_all_image);
            tvLikeCount = itemView.findViewById(R.id.tv_like_count_feed);
            tvUnlikeCount = itemView.findViewById(R.id.tv_unlike_count_feed);
            tvEditedUserName = itemView.findViewById(R.id.tv_edit_person_name_all_image);
            progressBar = itemView.findViewById(R.id.progress_see_all);
            iv_like_feed = itemView.findViewById(R.id.iv_like_feed);
            iv_unlike_feed = itemView.findViewById(R.id.iv_unlike_feed);
            ivBadge = itemView.findViewById(R.id.iv_badge);
        }
    }
}
