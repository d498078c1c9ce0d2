/*
 * Binds starred-user entries into follower-style rows with a picture, name, username, badge and
 * relationship button, and holds the calls that change a user's privacy permission or block them.
 * Taps on the picture, name or username open that user's profile. The relationship button passes
 * its label and the entry to the iChangeStarredRelationProfile callback. showCustomDialog offers
 * the permission choices and a block action for one entry: its radio buttons call
 * requestForChangePermission and its block confirmation calls requestForUserBlock. Both requests
 * show a modal progress dialog, send a Retrofit call and dismiss the dialog on reply or failure.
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
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.talvinex.photos.android.app.interfaces.iChangeStarredRelationProfile;
import com.talvinex.photos.android.app.models.starredGson.StarredList;
import com.talvinex.photos.android.app.network.TalvinexApiClient;
import com.google.gson.JsonElement;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public class StarredAdapter extends RecyclerView.Adapter<StarredAdapter.MyViewHolder> {

    /**
     * The list passed in is held directly, not copied, so removals made by requestForUserBlock
     * also change the caller's list.
     */
    private ArrayList<StarredList> starredLists;
    private Context context;
    private Activity mActivity;
    /**
     * Supplies the signed-in user's id. It is used to hide the button on the user's own row and as
     * the acting user in both requests.
     */
    private OfflineInfo offlineInfo;
    private iChangeStarredRelationProfile ichangeStarredRelationProfile;

    public StarredAdapter(Activity mActivity, Context context, FragmentManager fragmentManager,
                          ArrayList<StarredList> starredLists,
                          iChangeStarredRelationProfile ichangeStarredRelationProfile) {
        this.mActivity = mActivity;
        this.context = context;
        this.starredLists = starredLists;
        this.ichangeStarredRelationProfile = ichangeStarredRelationProfile;
        offlineInfo = new OfflineInfo(context);
    }

    @Override
    public int getItemCount() {
        return starredLists.size();
    }

    @Override
    public void onBindViewHolder(@NonNull final MyViewHolder holder, final int position) {
        try {
            final StarredList starredList = starredLists.get(position);

            // The picture view is looked up on each bind through the stored row view rather than
            // kept in the holder. Clearing it first leaves it empty until the new load finishes,
            // instead of showing the recycled row's picture.
            ImageView imageView = holder.view.findViewById(R.id.propicfollow);
            imageView.setImageResource(0);
            imageView.setImageDrawable(null);
            Picasso.get().load(starredList.profilemediumPath).into(imageView);
            imageView.setOnClickListener(view -> {
                // The entry is read from starredLists at tap time, using the position captured at
                // bind, so it reflects the list as it is when tapped.
                Utility.replaceFramgentWithBackStack(mActivity, UserProfileFragment.newInstance(starredLists.get(position).id));
            });

            // Handle The Textview
            holder.name.setOnClickListener(view -> Utility.replaceFramgentWithBackStack(mActivity, UserProfileFragment.newInstance(starredLists.get(position).id)));

            holder.username.setOnClickListener(view -> Utility.replaceFramgentWithBackStack(mActivity, UserProfileFragment.newInstance(starredLists.get(position).id)));

            // A null last name is shown as empty.
            String name = starredList.name.concat(" ").concat(starredList.lastName != null ? starredList.lastName : "");
            // With a null last name the joining space is kept, so the name Ana gives "Ana ".
            holder.name.setText(name);

            // An empty or null username is hidden but keeps its space.
            if (starredList.username == null || "".equals(starredList.username)) {
                holder.username.setVisibility(View.INVISIBLE);
            } else {
                holder.username.setVisibility(View.VISIBLE);
                // The @ is added only when missing: anna shows as @anna and @anna is left as it
                // is. The empty check above keeps charAt(0) in range.
                if (starredList.username.charAt(0) == '@') {
                    holder.username.setText(starredList.username);
                } else {
                    holder.username.setText("@" + starredList.username);
                }
            }

            // Both visibilities are reset on every bind because a recycled holder may come from
            // the signed-in user's own row, where the button was hidden.
            holder.follow.setVisibility(View.VISIBLE);
            holder.ivRelation.setVisibility(View.GONE);

            if (starredList.isBrandAmbassador) {
                holder.ivBadge.setVisibility(View.VISIBLE);
                holder.ivBadge.setImageResource(R.drawable.ic_badge_red);
            }
            else if (starredList.isVerified) {
                holder.ivBadge.setVisibility(View.VISIBLE);
                holder.ivBadge.setImageResource(R.drawable.ic_badge_blue);
            } else {
                holder.ivBadge.setVisibility(View.GONE);
            }

            // Button Follow/Following
            if (!starredList.id.equalsIgnoreCase(offlineInfo.getUserId())) {
                // The three checks are not exclusive, so the last true flag wins: mutual over
                // following over follower. For example, he_follow and me_follow true with
                // is_mutual false shows following.
                if ((starredList.he_follow || starredList.me_follow || starredList.is_mutual)) {
                    if (starredList.he_follow) {
                        holder.follow.setText(R.string.txt_follower);
                    }
                    if (starredList.me_follow) {
                        holder.follow.setText(R.string.txt_following);
                    }
                    if (starredList.is_mutual) {
                        holder.follow.setText(R.string.txt_mutual);
                    }
                } else {
                    holder.follow.setText(R.string.txt_follow);
                }
            } else {
                // On the signed-in user's own row no relationship button is shown; the id match
                // ignores case.
                holder.follow.setVisibility(View.GONE);
                holder.ivRelation.setVisibility(View.GONE);
            }

            holder.follow.setOnClickListener(view -> {
                // The callback receives the label as it reads at tap time, together with the entry
                // bound to this holder.
                ichangeStarredRelationProfile.changeRelations(holder.follow.getText().toString(), starredList);
            });
        }
        catch (Exception e) {
            // Any exception while binding, such as a null name, is printed, and the row stays as
            // far as it was bound.
            e.printStackTrace();
        }
    }


    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.model_followers_following, parent, false);
        return new MyViewHolder(v);
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        /**
         * The whole row view is kept so onBindViewHolder can look up the picture view that the
         * holder does not store.
         */
        private View view;
        private TextView name;
        private TextView username;
        private Button follow;
        private ImageView ivRelation;
        private ImageView ivBadge;


        public MyViewHolder(@NonNull View view) {
            super(view);
            this.view = view;
            ivBadge = view.findViewById(R.id.iv_badge);
            name = view.findViewById(R.id.namefollow);
            username = view.findViewById(R.id.username);
            follow = view.findViewById(R.id.followBUT);
            ivRelation = view.findViewById(R.id.iv_privacy_follower_followering);
        }
    }

    // request for change privacy type
    private void requestForChangePermission(String myUserId, String userId, String permissionType) {
        // Non-cancelable, so the user waits for the reply; it is dismissed in both onResponse and
        // onFailure.
        final ProgressDialog progressDialog = new ProgressDialog(context);
        progressDialog.setCancelable(false);
        progressDialog.setMessage("Please Wait...");
        progressDialog.show();

        TalvinexApiInterface apiInterface = TalvinexApiClient.getClient(context).create(TalvinexApiInterface.class);
        Call<JsonElement> call = apiInterface.changePermission("https://www.photoapp.example/api/Userprivacy/UserPermission", myUserId, userId, permissionType);
        call.enqueue(new Callback<JsonElement>() {
            @Override
            public void onResponse(@NonNull Call<JsonElement> call, @NonNull Response<JsonElement> response) {
                // A JSON body whose res flag is true shows the success toast. A null body, a false
                // flag or a missing key shows nothing, and getBoolean's JSONException is caught so
                // the dismiss below still runs.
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
     * index is the row position when the dialog was opened. On success that entry is removed and
     * every row is rebound, so later rows shift up by one.
     */
    private void requestForUserBlock(String myUid, String uid, final int index) {

        final ProgressDialog progressDialog = new ProgressDialog(context);
        progressDialog.setCancelable(false);
        progressDialog.setMessage("Please Wait...");
        progressDialog.show();
        Retrofit retrofit = TalvinexApiClient.getClient(context);
        TalvinexApiInterface requestInterface = retrofit.create(TalvinexApiInterface.class);
        Call<JsonElement> call = requestInterface.requestForBlockUser("https://www.photoapp.example/api/Block/BlockUser", myUid, uid);
        call.enqueue(new Callback<JsonElement>() {
            @Override
            public void onResponse(@NonNull Call<JsonElement> call, @NonNull Response<JsonElement> response) {
                try {
                    if (response.body() != null) {
                        JSONObject jsonObject = new JSONObject(response.body().toString());
                        if (jsonObject.getBoolean("res")) {
                            Toast.makeText(context, "Successfully Blocked", Toast.LENGTH_LONG).show();
                            starredLists.remove(index);
                            notifyDataSetChanged();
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

    private void showCustomDialog(final StarredList starredList, final int index) {
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (inflater != null) {
            View view = inflater.inflate(R.layout.content_user_privacy, null, false);

            final RadioButton networkType = view.findViewById(R.id.rb_network_profile);
            final RadioButton insiderType = view.findViewById(R.id.rb_insider_profile);

            // The stored permission is matched ignoring case, so Insider or insider checks the
            // same button. A null or other value leaves both buttons unchecked.
            if (starredList.permissionmeGives != null) {
                if (starredList.permissionmeGives.equalsIgnoreCase("insider")) {
                    insiderType.setChecked(true);
                } else if (starredList.permissionmeGives.equalsIgnoreCase("network")) {
                    networkType.setChecked(true);
                }
            }

            // The entry's permission is updated and the dialog closed right after the request is
            // queued, without waiting for the server. The stored value therefore changes even if
            // the request later fails.
            networkType.setOnClickListener(view1 -> {
                requestForChangePermission(offlineInfo.getUserId(), starredList.id, "Network");
                networkType.setChecked(true);
                starredList.permissionmeGives = "Network";
                dialog.dismiss();
            });

            insiderType.setOnClickListener(view1 -> {
                requestForChangePermission(offlineInfo.getUserId(), starredList.id, "Insider");
                insiderType.setChecked(true);
                starredList.permissionmeGives = "Insider";
                dialog.dismiss();
            });


            TextView tvBlock = view.findViewById(R.id.tv_block_profile);
            // The options dialog is dismissed before the confirmation appears. Only the positive
            // button sends the block request; cancel just closes the confirmation.
            tvBlock.setOnClickListener(view12 -> {
                dialog.dismiss();

                new AlertDialog.Builder(context)
                        .setTitle("Warning!!!")
                        .setMessage(context.getString(R.string.txt_blocking_working_message))
                        .setPositiveButton(context.getString(R.string.txt_block), (dialogInterface, i) -> requestForUserBlock(offlineInfo.getUserId(), starredList.id, index))
                        .setNegativeButton(context.getString(R.string.txt_cancel), (dialogInterface, i) -> {

                        }).create().show();
            });


            // The two permission buttons are shown only when is_mutual or he_follow is set; the
            // block action is shown in every case.
            if (starredList.is_mutual) {
                insiderType.setVisibility(View.VISIBLE);
                networkType.setVisibility(View.VISIBLE);
                tvBlock.setVisibility(View.VISIBLE);

            } else if (starredList.he_follow) {
                insiderType.setVisibility(View.VISIBLE);
                networkType.setVisibility(View.VISIBLE);
                tvBlock.setVisibility(View.VISIBLE);
            } else if (starredList.me_follow) {
                networkType.setVisibility(View.GONE);
                insiderType.setVisibility(View.GONE);
                tvBlock.setVisibility(View.VISIBLE);
            } else {
                networkType.setVisibility(View.GONE);
                insiderType.setVisibility(View.GONE);
                tvBlock.setVisibility(View.VISIBLE);
            }

            // The window is sized and styled after setContentView, so the content wraps and is
            // centered on a transparent background. Nothing is shown if no inflater was found.
            dialog.setContentView(view);
            Window window = dialog.getWindow();
            if (window != null) {
                window.setLayout(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                window.setBackgroundDrawableResource(android.R.color.transparent);
                window.setGravity(Gravity.CENTER);
            }
            dialog.show();
        }
    }

}
