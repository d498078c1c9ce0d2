/*
 * Binds a list of NotificationObj items into rows that show an avatar, a badge, a name, a
 * description, a date and a follow-state button. The button hands its current label and the row's
 * object to the iChangeRelationInFollow callback. Whole-row taps go to listener, and avatar or
 * name taps go to listener2; each looks up the item in the shared notfications list by layout
 * position. Private helpers build a privacy dialog whose radio buttons post a permission change
 * and whose block option posts a block request after confirmation, then removes the row on
 * success. Both requests show a non-cancelable ProgressDialog until their Retrofit callback runs.
 */
package com.talvinex.photos.android.app.adapters;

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
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.talvinex.photos.android.app.R;
import com.talvinex.photos.android.app.database.OfflineInfo;
import com.talvinex.photos.android.app.interfaces.TalvinexApiInterface;
import com.talvinex.photos.android.app.interfaces.OnItemClickListener;
import com.talvinex.photos.android.app.interfaces.iChangeRelationInFollow;
import com.talvinex.photos.android.app.models.NotificationObj;
import com.talvinex.photos.android.app.network.TalvinexApiClient;
import com.google.gson.JsonElement;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class NotificationFollowerAdapter extends RecyclerView.Adapter<NotificationFollowerAdapter.MyViewHolder> {
    /**
     * Gets whole-row taps, while listener2 gets taps on the avatar and the name; both receive the
     * item found at the holder's layout position when tapped.
     */
    private final OnItemClickListener listener;
    private final OnItemClickListener listener2;
    /**
     * Kept by reference rather than copied, so a successful block removes the item from the
     * caller's list as well.
     */
    private List<NotificationObj> notfications;
    private Context context;
    private OfflineInfo offlineInfo;
    private iChangeRelationInFollow iChangeRelationInFollow;

    public NotificationFollowerAdapter(List<NotificationObj> notfications, Context context, OnItemClickListener listener, OnItemClickListener listenerSecond, iChangeRelationInFollow mIChangeRelationInFollow) {
        this.notfications = notfications;
        this.context = context;
        this.listener = listener;
        this.listener2 = listenerSecond;
        this.iChangeRelationInFollow = mIChangeRelationInFollow;
        // Supplies the current user id, which hides the follow button on the user's own
        // notifications and acts as the acting id in both requests.
        offlineInfo = new OfflineInfo(context);
    }

    /**
     * Posts the current user's permission level for originId; the dialog passes "Network" or
     * "Insider". A toast appears only when the body parses with res true, while a false res, a
     * null body or a parse error just close the progress dialog silently.
     */
    private void requestForChangePermission(String currentUserID, String originId, String permissionName) {
        ProgressDialog pd = new ProgressDialog(context);
        pd.setCancelable(false);
        pd.setMessage("Please Wait...");
        pd.show();
        TalvinexApiInterface retrofitService = TalvinexApiClient.getClient(context).create(TalvinexApiInterface.class);
        retrofitService.changePermission("https://www.photoapp.example/api/Userprivacy/UserPermission",
                currentUserID, originId, permissionName).enqueue(new Callback<JsonElement>() {
            @Override
            public void onResponse(@NonNull Call<JsonElement> call, @NonNull Response<JsonElement> response) {
                try {
                    if (response.body() != null) {
                        // The Gson JsonElement is turned back into JSON text so org.json can read
                        // res; getBoolean throws JSONException when res is missing or not a
                        // boolean, and that is caught below.
                        JSONObject jsonObject = new JSONObject(response.body().toString());
                        if (jsonObject.getBoolean("res")) {
                            Toast.makeText(context, context.getString(R.string.txt_permission_changed_successfully), Toast.LENGTH_LONG).show();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Placed after the try so the progress dialog closes even when parsing throws.
                pd.dismiss();
            }

            @Override
            public void onFailure(@NonNull Call<JsonElement> call, @NonNull Throwable t) {
                // Network failures only close the progress dialog; no message is shown.
                pd.dismiss();
            }
        });
    }

    /**
     * Posts a block of objectID on behalf of originId and, when res is true, removes the row at
     * index, the position captured when the dialog was opened.
     */
    private void requestForUserBlock(String originId, String objectID, int index) {
        ProgressDialog pd = new ProgressDialog(context);
        pd.setCancelable(false);
        pd.setMessage("Please Wait...");
        pd.show();
        TalvinexApiInterface retrofitService = TalvinexApiClient.getClient(context).create(TalvinexApiInterface.class);
        retrofitService.requestForBlockUser("https://www.photoapp.example/api/Block/BlockUser", originId, objectID).enqueue(new Callback<JsonElement>() {
            @Override
            public void onResponse(Call<JsonElement> call, Response<JsonElement> response) {
                try {
                    if (response.body() != null) {
                        JSONObject jsonObject = new JSONObject(response.body().toString());
                        if (jsonObject.getBoolean("res")) {
                            Toast.makeText(context, "Successfully Blocked", Toast.LENGTH_LONG).show();
                            // Removal shifts later items down by one, and notifyDataSetChanged
                            // rebinds every row so the holders' position-based click lookups match
                            // the list again.
                            notfications.remove(index);
                            notifyDataSetChanged();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                pd.dismiss();
            }

            @Override
            public void onFailure(Call<JsonElement> call, Throwable t) {
                pd.dismiss();
            }
        });
    }

    /**
     * Builds an untitled dialog from content_user_privacy and preselects a radio from the stored
     * permission, ignoring case, so "INSIDER" checks Insider, while null or any other value leaves
     * both unchecked. A radio tap posts the change, updates the object and closes the dialog; the
     * block option asks for confirmation in a separate AlertDialog.
     */
    private void showCustomDialog(NotificationObj selectedObj, int selectedIndex) {
        Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // With no inflater service, nothing is built or shown.
        if (inflater != null) {
            View view = inflater.inflate(R.layout.content_user_privacy, null, false);
            RadioButton radioNetwork = view.findViewById(R.id.rb_network_profile);
            RadioButton radioInsider = view.findViewById(R.id.rb_insider_profile);
            if (selectedObj.getPermissionmeGives() != null) {
                if (selectedObj.getPermissionmeGives().equalsIgnoreCase("insider")) {
                    radioInsider.setChecked(true);
                } else if (selectedObj.getPermissionmeGives().equalsIgnoreCase("network")) {
                    radioNetwork.setChecked(true);
                }
            }
            radioNetwork.setOnClickListener(v -> {
                requestForChangePermission(offlineInfo.getUserId(), selectedObj.getOriginID(), "Network");
                radioNetwork.setChecked(true);
                // Set without waiting for the response, so the next dialog for this object opens
                // with this choice even if the request fails.
                selectedObj.setPermissionmeGives("Network");
                dialog.dismiss();
            });
            radioInsider.setOnClickListener(v -> {
                requestForChangePermission(offlineInfo.getUserId(), selectedObj.getOriginID(), "Insider");
                radioInsider.setChecked(true);
                selectedObj.setPermissionmeGives("Insider");
                dialog.dismiss();
            });
            TextView blockButton = view.findViewById(R.id.tv_block_profile);
            blockButton.setOnClickListener(v -> {
                // The privacy dialog closes before the confirmation opens; only the Block button
                // sends the request, and Cancel does nothing.
                dialog.dismiss();
                Toast.makeText(context, "Block", Toast.LENGTH_SHORT).show();
                new AlertDialog.Builder(context)
                        .setTitle("Warning!!!")
                        .setMessage(context.getString(R.string.txt_blocking_working_message))
                        .setPositiveButton("Block", (dialog1, which) -> {
                            requestForUserBlock(offlineInfo.getUserId(), selectedObj.getOriginID(), selectedIndex);
                        })
                        .setNegativeButton("Cancel", (dialog12, which) -> {
                        }).create().show();
            });
            // Flags are checked in the order mutual, he_follow, me_follow. The radios show only
            // for the first two, and block is visible in every branch; for example, me_follow
            // alone hides both radios but keeps block.
            if (selectedObj.is_mutual()) {
                radioInsider.setVisibility(View.VISIBLE);
                radioNetwork.setVisibility(View.VISIBLE);
                blockButton.setVisibility(View.VISIBLE);
            } else if (selectedObj.isHe_follow()) {
                radioInsider.setVisibility(View.VISIBLE);
                radioNetwork.setVisibility(View.VISIBLE);
                blockButton.setVisibility(View.VISIBLE);
            } else if (selectedObj.isMe_follow()) {
                radioInsider.setVisibility(View.GONE);
                radioNetwork.setVisibility(View.GONE);
                blockButton.setVisibility(View.VISIBLE);
            } else {
                radioInsider.setVisibility(View.GONE);
                radioNetwork.setVisibility(View.GONE);
                blockButton.setVisibility(View.VISIBLE);
            }
            dialog.setContentView(view);
            Window window = dialog.getWindow();
            // The dialog is sized, centered and shown only when it has a window; otherwise it is
            // never displayed.
            if (window != null) {
                window.setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
                window.setBackgroundDrawableResource(android.R.color.transparent);
                window.setGravity(Gravity.CENTER);
                dialog.show();
            }
        }
    }

    @Override
    public int getItemCount() {
        return notfications.size();
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {
        try {
            NotificationObj obj = notfications.get(position);
            // Clears the recycled holder's old avatar so it is not shown while Glide loads the new
            // one.
            holder.propic.setImageResource(0);
            holder.propic.setImageDrawable(null);
            Glide.with(context).load(obj.getProfilePicURL()).into(holder.propic);

            // Brand ambassador wins over verified, so an item with both gets the red badge.
            if (obj.getBrandAmbassador()) {
                holder.ivBadge.setVisibility(View.VISIBLE);
                holder.ivBadge.setImageResource(R.drawable.ic_badge_red);
            } else if (obj.getVerified()) {
                holder.ivBadge.setVisibility(View.VISIBLE);
                holder.ivBadge.setImageResource(R.drawable.ic_badge_blue);
            } else {
                holder.ivBadge.setVisibility(View.GONE);
            }
            holder.name.setText(obj.getName());

            holder.notiBanner.setText(obj.getDescription());

            holder.timeText.setText(obj.getDate());
            // min and hour are blanked; the whole date string goes into timeText.
            holder.min.setText("");
            holder.hour.setText("");
            // Compared ignoring case; a null origin id throws here, and the outer catch leaves the
            // row partly bound.
            if (!obj.getOriginID().equalsIgnoreCase(offlineInfo.getUserId())) {
                //show follow button
                holder.followContainer.setVisibility(View.VISIBLE);
                // The label order here is mutual, me_follow, he_follow, then "Follow"; with
                // me_follow and he_follow both true but mutual false, the label is "Following".
                if (obj.is_mutual()) {
                    holder.followButtonNOTI.setText("Mutual");
                } else if (obj.isMe_follow()) {
                    holder.followButtonNOTI.setText("Following");
                } else if (obj.isHe_follow()) {
                    holder.followButtonNOTI.setText("Follower");
                } else {
                    holder.followButtonNOTI.setText("Follow");
                }
            } else {
                holder.followContainer.setVisibility(View.GONE);
            }
            // The relation icon is hidden on every bind.
            holder.ivRelation.setVisibility(View.GONE);
            // Reads the label at click time, so the callback receives whatever text the button
            // shows then, together with the object captured at this bind; it is set even when the
            // container is hidden.
            holder.followButtonNOTI.setOnClickListener(v -> iChangeRelationInFollow.changeRelations(holder.followButtonNOTI.getText().toString(), obj));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int i) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.model_notification_followers, parent, false);
        // The adapter's two listeners are passed in so the holder can wire its tap targets once at
        // creation.
        return new MyViewHolder(view, listener, listener2);
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        private ImageView propic;
        private TextView name;
        private TextView notiBanner;
        private TextView min;
        private TextView hour;
        private TextView timeText;
        private Button followButtonNOTI;
        private LinearLayout followContainer;
        private ImageView ivRelation, ivBadge;


        /**
         * The click lambdas call getLayoutPosition at tap time instead of capturing a bind
         * position, so they stay correct after removals followed by notifyDataSetChanged.
         */
        public MyViewHolder(View view, final OnItemClickListener listener, final OnItemClickListener listener2) {
            super(view);

            propic = view.findViewById(R.id.propicNOTI);
            name = view.findViewById(R.id.nameNOTI);
            notiBanner = view.findViewById(R.id.notiBanner);

            followButtonNOTI = view.findViewById(R.id.followButtonNOTI);
            min = view.findViewById(R.id.minbannerNOTI);
            hour = view.findViewById(R.id.hourbannerNOTI);
            timeText = view.findViewById(R.id.timeNOTI);
            followContainer = view.findViewById(R.id.followContainer);
            ivRelation = view.findViewById(R.id.iv_privacy_notification);
            ivBadge = view.findViewById(R.id.iv_badge);
            view.setOnClickListener(view12 -> listener.onItemClickNotif(notfications.get(getLayoutPosition())));
            propic.setOnClickListener(view13 -> listener2.onItemClickNotif(notfications.get(getLayoutPosition())));
            name.setOnClickListener(view14 -> listener2.onItemClickNotif(notfications.get(getLayoutPosition())));
        }
    }
}
