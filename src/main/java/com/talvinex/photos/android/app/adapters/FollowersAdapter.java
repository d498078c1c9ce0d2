/*
 * Binds follower rows into a RecyclerView from a shared list of FollowerList models, showing
 * picture, full name, a verification badge and a relation button labelled from the he_follow,
 * me_follow and is_mutual flags. Tapping the picture or name opens UserProfileFragment for that
 * row's id. Tapping the button hands the shown label and the model to the
 * iChangeFollowerRelationProfile callback. The private helpers run Retrofit calls behind a
 * blocking progress dialog: one blocks a user and drops its row when the server reports success,
 * and another changes a privacy level. A privacy dialog ties both helpers to radio buttons and a
 * block link, and the signed-in user's id from OfflineInfo decides which row hides its button.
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
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.talvinex.photos.android.app.R;
import com.talvinex.photos.android.app.Utility;
import com.talvinex.photos.android.app.database.OfflineInfo;
import com.talvinex.photos.android.app.fragments.userProfileFragments.UserProfileFragment;
import com.talvinex.photos.android.app.interfaces.TalvinexApiInterface;
import com.talvinex.photos.android.app.interfaces.iChangeFollowerRelationProfile;
import com.talvinex.photos.android.app.models.FollowGson.FollowerList;
import com.talvinex.photos.android.app.network.TalvinexApiClient;
import com.google.gson.JsonElement;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class FollowersAdapter extends RecyclerView.Adapter<FollowersAdapter.MyViewHolder> {

    /**
     * Stored by reference with no copy, so a successful block removes the entry from the same list
     * object the caller passed in.
     */
    private ArrayList<FollowerList> followerLists;
    /**
     * Receives relation-button taps; nothing in this adapter changes follow state itself.
     */
    private iChangeFollowerRelationProfile iChangeFollowingRelationProfile;
    private Context context;
    /**
     * Host passed to Utility.replaceFramgentWithBackStack when a picture or name is tapped.
     */
    private Activity mActivity;
    /**
     * Supplies the signed-in user's id, which is compared against each row's id and sent with
     * block and permission requests.
     */
    private OfflineInfo offlineInfo;

    public FollowersAdapter(Activity mainActivity, Context context, FragmentManager fragmentManager, ArrayList<FollowerList> followerLists, iChangeFollowerRelationProfile iChangeFollowingRelationProfile) {
        this.mActivity = mainActivity;
        this.context = context;
        this.followerLists = followerLists;
        this.iChangeFollowingRelationProfile = iChangeFollowingRelationProfile;
        this.offlineInfo = new OfflineInfo(context);
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The row is inflated against the parent for layout params but not attached (false),
        // because RecyclerView attaches rows itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.model_followers_following, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, final int position) {
        // Any exception while binding is printed, for example a null name in the concat below.
        // The row keeps whatever was set before the throw.
        try {
            final FollowerList followerList = followerLists.get(position);

            ImageView ivFollower = holder.view.findViewById(R.id.propicfollow);
            // Clears the picture left by a recycled row, so an old face does not stay visible
            // while Picasso loads the new one.
            ivFollower.setImageResource(0);
            ivFollower.setImageDrawable(null);

            String picturePath = followerList.profilemediumPath;
            // Blank or whitespace-only paths become null, which Picasso treats as no request, so
            // the view stays empty instead of an empty path being rejected.
            Picasso.get().load(picturePath == null || picturePath.trim().isEmpty() ? null : picturePath).into(ivFollower);

            ivFollower.setOnClickListener(v -> {
                // The id is read again at tap time, using the position captured at bind rather
                // than the followerList local.
                Utility.replaceFramgentWithBackStack(mActivity, UserProfileFragment.newInstance(followerLists.get(position).id));
            });

            holder.name.setOnClickListener(v -> {
                Utility.replaceFramgentWithBackStack(mActivity, UserProfileFragment.newInstance(followerLists.get(position).id));
            });

            // With lastName null only the name shows, so "Ana" gives "Ana"; otherwise "Ana" and
            // "Lee" give "Ana Lee".
            holder.name.setText(followerList.lastName == null ? followerList.name : followerList.name.concat(" ").concat(followerList.lastName));

            // Both views are reset for the recycled row before the self-check below may hide the
            // button again.
            holder.follow.setVisibility(View.VISIBLE);
            holder.ivRelation.setVisibility(View.GONE);

            // Brand ambassador takes precedence over verified, so a user with both flags gets only
            // the red badge.
            if (followerList.isBrandAmbassador) {
                holder.ivBadge.setVisibility(View.VISIBLE);
                holder.ivBadge.setImageResource(R.drawable.ic_badge_red);
            } else if (followerList.isVerified) {
                holder.ivBadge.setVisibility(View.VISIBLE);
                holder.ivBadge.setImageResource(R.drawable.ic_badge_blue);
            } else {
                holder.ivBadge.setVisibility(View.GONE);
            }


            // Ids are compared ignoring case, and on the signed-in user's own row the button is
            // hidden. A null id throws and ends in the catch below.
            if (!followerList.id.equalsIgnoreCase(offlineInfo.getUserId())) {
                // The three checks run in order and each overwrites the last. With he_follow and
                // me_follow both true the label is txt_following, and is_mutual true gives
                // txt_mutual whatever the other two flags are.
                if (followerList.he_follow || followerList.me_follow || followerList.is_mutual) {
                    if (followerList.he_follow)
                        holder.follow.setText(R.string.txt_follower);
                    if (followerList.me_follow)
                        holder.follow.setText(R.string.txt_following);
                    if (followerList.is_mutual)
                        holder.follow.setText(R.string.txt_mutual);
                } else {
                    holder.follow.setText(R.string.txt_follow);
                }
            } else {
                holder.follow.setVisibility(View.GONE);
                holder.ivRelation.setVisibility(View.GONE);
            }

            // The callback receives the label as displayed, so whoever handles it has to match it
            // against the localized strings set above.
            holder.follow.setOnClickListener(v -> {
                iChangeFollowingRelationProfile.changeRelations(holder.follow.getText().toString(), followerList);
            });

        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    /**
     * Asks the server to block idToBlock for userId. If the JSON reply has res true, the row at
     * position is removed and the whole list is redrawn.
     */
    private void requestForUserBlock(String userId, String idToBlock, int position) {
        // Not cancelable, so the list cannot be used until one of the callbacks dismisses it.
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
                    // A null body, as with an error HTTP status, skips straight to dismissing the
                    // dialog without any message.
                    if (response.body() != null) {
                        // Gson's tree is turned back into text for org.json. A missing or
                        // non-boolean res throws JSONException, which is printed and treated as no
                        // success.
                        JSONObject jsonObject = new JSONObject(response.body().toString());
                        if (jsonObject.getBoolean("res")) {
                            Toast.makeText(context, "Successfully Blocked", Toast.LENGTH_LONG).show();
                            // Uses the position given when the request started. Retrofit delivers
                            // callbacks on the main thread on Android, so this removal and refresh
                            // happen on the UI thread.
                            followerLists.remove(position);
                            notifyDataSetChanged();
                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Placed after the try so the dialog also closes after a parse failure.
                progressDialog.dismiss();
            }

            @Override
            public void onFailure(@NonNull Call<JsonElement> call, @NonNull Throwable t) {
                // A network failure only closes the dialog and shows the user nothing.
                progressDialog.dismiss();
            }
        });

    }

    @Override
    public int getItemCount() {
        // Read live from the shared list, so a removal after a block is reflected in the next
        // layout pass.
        return followerLists.size();
    }

    /**
     * Finds the row's widgets once per inflated view, so binding only fills them in.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        private View view;
        ImageView ivBadge;
        TextView name;
        Button follow;
        ImageView ivRelation;

        public MyViewHolder(@NonNull View itemView) {
            super(itemView);
            // The root is kept so binding can find the profile picture, which has no field of its
            // own.
            this.view = itemView;
            this.ivBadge = view.findViewById(R.id.iv_badge);
            this.name = itemView.findViewById(R.id.namefollow);
            this.follow = itemView.findViewById(R.id.followBUT);
            this.ivRelation = itemView.findViewById(R.id.iv_privacy_follower_followering);
        }
    }

    /**
     * Sends the chosen privacy flag, "Network" or "Insider", for requestId. A res true reply shows
     * a success toast, and the progress dialog closes on every path.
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
     * Shows a titleless privacy dialog for one row, where the radio buttons set the level and the
     * block link asks for confirmation before blocking.
     */
    private void showCustomDialog(FollowerList followerList, int position) {
        Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // If no inflater service is returned, no dialog is built or shown.
        if (inflater != null) {
            View dialogView = inflater.inflate(R.layout.content_user_privacy, null, false);

            RadioButton network = dialogView.findViewById(R.id.rb_network_profile);
            RadioButton insider = dialogView.findViewById(R.id.rb_insider_profile);

            // Matching ignores case, so a stored "Network" or "network" both preselect; a null or
            // any other value leaves both buttons unchecked.
            if (followerList.permissionmeGives != null) {
                if (followerList.permissionmeGives.equalsIgnoreCase("insider")) {
                    insider.setChecked(true);
                } else if (followerList.permissionmeGives.equalsIgnoreCase("network")) {
                    network.setChecked(true);
                }
            }

            network.setOnClickListener(v -> {
                // The request is sent and the model and button change at once, before the server
                // replies, and they stay changed even if the request fails.
                requestForChangePermission(offlineInfo.getUserId(), followerList.id, "Network");
                network.setChecked(true);
                followerList.permissionmeGives = "Network";
                dialog.dismiss();
            });

            insider.setOnClickListener(v -> {
                requestForChangePermission(offlineInfo.getUserId(), followerList.id, "Insider");
                insider.setChecked(true);
                followerList.permissionmeGives = "Insider";
                dialog.dismiss();
            });

            TextView blockProfileText = dialogView.findViewById(R.id.tv_block_profile);
            // The privacy dialog closes before the confirmation appears. Only the positive button
            // sends the block, while the negative one just closes.
            blockProfileText.setOnClickListener(v -> {
                dialog.dismiss();
                new AlertDialog.Builder(context)
                        .setTitle("Warning!!!")
                        .setMessage(context.getString(R.string.txt_blocking_working_message))
                        .setPositiveButton(context.getString(R.string.txt_block), (dialog1, which) -> {
                            requestForUserBlock(offlineInfo.getUserId(), followerList.id, position);
                        })
                        .setNegativeButton(context.getString(R.string.txt_cancel), (dialog1, which) -> {
                        })
                        .create()
                        .show();
            });


            // The radios show for a mutual or he_follow relation and are hidden for me_follow-only
            // or no relation. The block link is visible in all four cases.
            if (followerList.is_mutual) {
                insider.setVisibility(View.VISIBLE);
                network.setVisibility(View.VISIBLE);
                blockProfileText.setVisibility(View.VISIBLE);
            } else {
                if (followerList.he_follow) {
                    insider.setVisibility(View.VISIBLE);
                    network.setVisibility(View.VISIBLE);
                    blockProfileText.setVisibility(View.VISIBLE);
                } else if (followerList.me_follow) {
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
                // A transparent window background means only the inflated layout's own background
                // is drawn, not the default dialog frame.
                window.setBackgroundDrawableResource(android.R.color.transparent);

                window.setGravity(Gravity.CENTER);
            }
            dialog.show();
        }
    }
}
