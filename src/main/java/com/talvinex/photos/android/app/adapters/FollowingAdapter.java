/*
 * Binds rows of followed users into a RecyclerView from a shared FollowingList list, filling
 * picture, name, badge and a relation button labelled from he_follow, me_follow and is_mutual.
 * Taps on the picture or name open UserProfileFragment for the row's id. Taps on the button pass
 * the shown label and the model to the iChangeFollowingRelationProfile callback. Private helpers
 * block a user or change a privacy level through Retrofit behind a blocking progress dialog, and a
 * privacy dialog connects them to radio buttons and a block link. OfflineInfo supplies the
 * signed-in user's id for the self-check and for both requests.
 */
package com.talvinex.photos.android.app.adapters;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.talvinex.photos.android.app.R;
import com.talvinex.photos.android.app.Utility;
import com.talvinex.photos.android.app.database.OfflineInfo;
import com.talvinex.photos.android.app.fragments.userProfileFragments.UserProfileFragment;
import com.talvinex.photos.android.app.interfaces.TalvinexApiInterface;
import com.talvinex.photos.android.app.interfaces.iChangeFollowingRelationProfile;
import com.talvinex.photos.android.app.models.FollowGson.FollowingList;
import com.talvinex.photos.android.app.network.TalvinexApiClient;
import com.google.gson.JsonElement;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class FollowingAdapter extends RecyclerView.Adapter<FollowingAdapter.MyViewHolder> {

    /**
     * Kept by reference, so a successful block removes the entry from the list object the caller
     * handed in.
     */
    private ArrayList<FollowingList> followings;
    /**
     * Receives relation-button taps; the adapter itself never changes follow state.
     */
    private iChangeFollowingRelationProfile iChangeFollowingRelationProfile;
    private Context context;
    private Activity mActivity;

    /**
     * Source of the signed-in user's id for the self-check and server requests.
     */
    private OfflineInfo offlineInfo;

    public FollowingAdapter(Activity mActivity, Context context, ArrayList<FollowingList> followings, com.talvinex.photos.android.app.interfaces.iChangeFollowingRelationProfile iChangeFollowingRelationProfile) {
        this.mActivity = mActivity;
        this.context = context;
        this.followings = followings;
        this.iChangeFollowingRelationProfile = iChangeFollowingRelationProfile;
        this.offlineInfo = new OfflineInfo(context);
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflated with the parent's layout params but left unattached, since RecyclerView
        // attaches the row itself.
        View myview = LayoutInflater.from(parent.getContext()).inflate(R.layout.model_followers_following, parent, false);
        return new MyViewHolder(myview);
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, final int position) {

        // Exceptions during binding are printed. The row keeps whatever was set before the
        // failure.
        try {
            final FollowingList following = followings.get(position);

            // A null entry skips all binding, so the recycled row keeps the content and listeners
            // from its previous item.
            if (following != null) {
                ImageView ivFollower = holder.view.findViewById(R.id.propicfollow);
                // Removes any picture from the row's last use before the new load starts.
                ivFollower.setImageResource(0);
                ivFollower.setImageDrawable(null);
                // The path is passed unchanged. A null path makes Picasso skip the request,
                // leaving the view cleared above.
                Picasso.get().load(following.profilemediumPath).into(ivFollower);

                ivFollower.setOnClickListener(v -> {
                    // Looks the entry up again at tap time, using the position captured at bind.
                    Utility.replaceFramgentWithBackStack(mActivity, UserProfileFragment.newInstance(followings.get(position).id));
                });

                holder.name.setOnClickListener(v -> {
                    Utility.replaceFramgentWithBackStack(mActivity, UserProfileFragment.newInstance(followings.get(position).id));
                });

                // Each null part becomes an empty string and the space is always kept. For
                // example, "Ana" with no last name gives "Ana ", and a last name "Lee" alone gives
                // " Lee".
                holder.name.setText((following.name != null ? following.name : "").concat(" ").concat(following.lastName != null ? following.lastName : ""));

                // The red ambassador badge wins over the blue verified badge when both flags are
                // set.
                if (following.isBrandAmbassador) {
                    holder.ivBadge.setVisibility(View.VISIBLE);
                    holder.ivBadge.setImageResource(R.drawable.ic_badge_red);
                } else if (following.isVerified) {
                    holder.ivBadge.setVisibility(View.VISIBLE);
                    holder.ivBadge.setImageResource(R.drawable.ic_badge_blue);
                } else {
                    holder.ivBadge.setVisibility(View.GONE);
                }

                // Restores the button and hides the relation icon before the self-check, since the
                // row may be recycled from the user's own entry.
                holder.follow.setVisibility(View.VISIBLE);
                holder.ivRelation.setVisibility(View.GONE);

                // Case-insensitive match against the signed-in user; on that row the button is
                // hidden. A null id throws into the catch.
                if (!following.id.equalsIgnoreCase(offlineInfo.getUserId())) {

                    // Later checks overwrite earlier ones. For example, he_follow and me_follow
                    // both true ends as txt_following, and is_mutual true always ends as
                    // txt_mutual.
                    if (following.he_follow || following.me_follow || following.is_mutual) {
                        if (following.he_follow)
                            holder.follow.setText(R.string.txt_follower);
                        if (following.me_follow)
                            holder.follow.setText(R.string.txt_following);
                        if (following.is_mutual)
                            holder.follow.setText(R.string.txt_mutual);

                    } else {
                        holder.follow.setText(R.string.txt_follow);
                    }

                } else {
                    holder.follow.setVisibility(View.GONE);
                    holder.ivRelation.setVisibility(View.GONE);
                }

                // Passes the displayed, localized label, which the callback must interpret.
                holder.follow.setOnClickListener(v -> {
                    iChangeFollowingRelationProfile.changeRelations(holder.follow.getText().toString(), following);
                });
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Blocks idToBlock on behalf of userId. On a res true reply it removes the entry at position
     * and refreshes every row.
     */
    private void requestForUserBlock(String userId, String idToBlock, int position) {
        // The dialog cannot be cancelled, so it stays up until a callback closes it.
        ProgressDialog progressDialog = new ProgressDialog(context);
        progressDialog.setCancelable(false);
        progressDialog.setMessage("Please Wait...");
        progressDialog.show();

        TalvinexApiInterface talvinexApiInterface = TalvinexApiClient.getClient(context).create(TalvinexApiInterface.class);

        String url = "https://www.app-service.example/api/Block/BlockUser";

        Call<JsonElement> call = talvinexApiInterface.requestForBlockUser(url, userId, idToBlock);

        call.enqueue(new Callback<JsonElement>() {
            @Override
            public void onResponse(@NonNull Call<JsonElement> call, @NonNull Response<JsonElement> response) {
                try {
                    // An error status yields a null body, so this branch is skipped and only the
                    // dialog is closed.
                    if (response.body() != null) {
                        // Reparses the Gson element with org.json. A missing or non-boolean res
                        // raises JSONException, which counts as no success.
                        JSONObject jsonObject = new JSONObject(response.body().toString());
                        if (jsonObject.getBoolean("res")) {
                            Toast.makeText(context, "Successfully Blocked", Toast.LENGTH_LONG).show();
                            // Removes by the position known when the request was sent. On Android,
                            // Retrofit runs this callback on the main thread.
                            followings.remove(position);
                            notifyDataSetChanged();
                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Runs after the try/catch so the dialog also closes when parsing fails.
                progressDialog.dismiss();
            }

            @Override
            public void onFailure(@NonNull Call<JsonElement> call, @NonNull Throwable t) {
                // A failed call only closes the dialog, with no message to the user.
                progressDialog.dismiss();
            }
        });

    }

    @Override
    public int getItemCount() {
        // Follows the shared list, including removals made after a block.
        return followings.size();
    }

    /**
     * Caches the row's widgets so each bind avoids repeated lookups.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        private View view;
        ImageView ivBadge;
        TextView name;
        Button follow;
        ImageView ivRelation;

        public MyViewHolder(@NonNull View itemView) {
            super(itemView);
            // The root is kept for looking up the profile picture during binding.
            this.view = itemView;
            this.ivBadge = view.findViewById(R.id.iv_badge);
            this.name = itemView.findViewById(R.id.namefollow);
            this.follow = itemView.findViewById(R.id.followBUT);
            this.ivRelation = itemView.findViewById(R.id.iv_privacy_follower_followering);

        }
    }

    /**
     * Posts the privacy flag ("Network" or "Insider") for requestId. A res true reply triggers a
     * toast, and the progress dialog closes on every outcome.
     */
    private void requestForChangePermission(String userId, String requestId, String flag) {
        ProgressDialog progressDialog = new ProgressDialog(context);
        progressDialog.setCancelable(false);
        progressDialog.setMessage("Please Wait...");
        progressDialog.show();

        TalvinexApiInterface talvinexApiInterface = TalvinexApiClient.getClient(context).create(TalvinexApiInterface.class);

        String url = "https://www.app-service.example/api/Userprivacy/UserPermission";

        Call<JsonElement> call = talvinexApiInterface.changePermission(url, userId, requestId, flag);

        call.enqueue(new Callback<JsonElement>() {
            @Override
            public void onResponse(@NonNull Call<JsonElement> call, @NonNull Response<JsonElement> response) {
                try {
                    if (response.body() != null) {
                        JSONObject jsonObject = new JSONObject(response.body().toString());
                        if (jsonObject.getBoolean("res")) {
                            Toast.makeText(context, context.getString(R.string.txt_permission_changed_successfully), Toast.LENGTH_LONG).show();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                progressDialog.dismiss();
            }

            @Override
            public void onFailure(@NonNull Call<JsonElement> call, @NonNull Throwable t) {
                progressDialog.dismiss();
            }
        });
    }

    /**
     * Opens a titleless privacy dialog for one entry, combining the level radios with a block link
     * that needs confirmation.
     */
    private void showCustomDialog(FollowingList following, int position) {
        Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Without an inflater service nothing is shown.
        if (inflater != null) {
            View dialogView = inflater.inflate(R.layout.content_user_privacy, null, false);

            RadioButton network = dialogView.findViewById(R.id.rb_network_profile);
            RadioButton insider = dialogView.findViewById(R.id.rb_insider_profile);

            // Case-insensitive, so any casing of "insider" or "network" preselects its radio; null
            // or other values leave both unchecked.
            if (following.permissionmeGives != null) {
                if (following.permissionmeGives.equalsIgnoreCase("insider")) {
                    insider.setChecked(true);
                } else if (following.permissionmeGives.equalsIgnoreCase("network")) {
                    network.setChecked(true);
                }
            }

            network.setOnClickListener(v -> {
                // The model and radio change immediately, before the reply arrives, and are not
                // reverted if the request fails.
                requestForChangePermission(offlineInfo.getUserId(), following.id, "Network");
                network.setChecked(true);
                following.permissionmeGives = "Network";
                dialog.dismiss();
            });

            insider.setOnClickListener(v -> {
                requestForChangePermission(offlineInfo.getUserId(), following.id, "Insider");
                insider.setChecked(true);
                following.permissionmeGives = "Insider";
                dialog.dismiss();
            });

            TextView blockProfileText = dialogView.findViewById(R.id.tv_block_profile);
            // The privacy dialog is dismissed first. The confirmation's positive button sends the
            // block, and the negative button only closes.
            blockProfileText.setOnClickListener(v -> {
                dialog.dismiss();

                new AlertDialog.Builder(context)
                        .setTitle("Warning!!!")
                        .setMessage(context.getString(R.string.txt_blocking_working_message))
                        .setPositiveButton(context.getString(R.string.txt_block), (dialog1, which) -> {
                            requestForUserBlock(offlineInfo.getUserId(), following.id, position);
                        })
                        .setNegativeButton(context.getString(R.string.txt_cancel), (dialog1, which) -> {
                        })
                        .create()
                        .show();
            });

            // The radios are visible only for mutual or he_follow relations, and the block link is
            // visible for every relation.
            if (following.is_mutual) {
                insider.setVisibility(View.VISIBLE);
                network.setVisibility(View.VISIBLE);
                blockProfileText.setVisibility(View.VISIBLE);
            } else {
                if (following.he_follow) {
                    insider.setVisibility(View.VISIBLE);
                    network.setVisibility(View.VISIBLE);
                    blockProfileText.setVisibility(View.VISIBLE);
                } else if (following.me_follow) {
                    insider.setVisibility(View.GONE);
                    network.setVisibility(View.GONE);
                    blockProfileText.setVisibility(View.VISIBLE);
                } else {
                    insider.setVisibility(View.GONE);
                    network.setVisibility(View.GONE);
                    blockProfileText.setVisibility(View.VISIBLE);
                }
            }

            dialog.setContentView(dialogView);
            Window window = dialog.getWindow();
            if (window != null) {
                window.setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
                // Makes the window itself transparent, so only the layout's own background is
                // drawn.
                window.setBackgroundDrawableResource(android.R.color.transparent);

                window.setGravity(Gravity.CENTER);
            }
            dialog.show();
        }
    }
}
