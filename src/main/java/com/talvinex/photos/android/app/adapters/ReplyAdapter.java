/*
 * Lists the replies under one comment of a photo. Each row shows the author's avatar via Glide, a
 * badge, "@name", a relative time, and the reply text. In that text the mentioned user and each
 * non-blocked tag become clickable links to user profiles. Tapping the reply-reply view posts a
 * MentionModel on the default EventBus, carrying the comment ID, photo ID, author and
 * commentPosition, for whichever subscriber handles it. Long-pressing a row asks to delete it, but
 * only for the reply's author or the photo's poster. On confirmation a delete request is sent, and
 * the reply is removed from the shared list when the server answers responseCode 1.
 */
package com.talvinex.photos.android.app.adapters;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.talvinex.photos.android.app.R;
import com.talvinex.photos.android.app.Timestamp;
import com.talvinex.photos.android.app.Utility;
import com.talvinex.photos.android.app.database.OfflineInfo;
import com.talvinex.photos.android.app.fragments.userProfileFragments.UserProfileFragment;
import com.talvinex.photos.android.app.interfaces.TalvinexApiInterface;
import com.talvinex.photos.android.app.modelData.Photo;
import com.talvinex.photos.android.app.modelData.Reply;
import com.talvinex.photos.android.app.modelData.Tag;
import com.talvinex.photos.android.app.models.reply.MentionModel;
import com.talvinex.photos.android.app.network.TalvinexApiClient;
import com.google.gson.JsonElement;
import com.klinker.android.link_builder.Link;
import com.klinker.android.link_builder.LinkBuilder;

import java.util.ArrayList;
import java.util.List;

import kr.co.prnd.readmore.ReadMoreTextView;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

public class ReplyAdapter extends RecyclerView.Adapter<ReplyAdapter.MyViewHolder> {
    /**
     * This adapter removes deleted replies from this same list object, so any caller holding the
     * list sees the removal.
     */
    private final List<Reply> replies;
    private final Context mContext;
    private final Photo photo;
    private final LayoutInflater layoutInflater;
    private final OfflineInfo offlineInfo;
    private final Typeface typeface;
    /**
     * Index of the parent comment. It is passed through unchanged in every MentionModel so the
     * receiver can tell which comment the reply belongs to.
     */
    private final int commentPosition;

    public ReplyAdapter(Context mContext, Photo photo, List<Reply> replies, int commentPosition) {
        this.mContext = mContext;
        this.replies = replies;
        this.photo = photo;
        this.commentPosition = commentPosition;
        layoutInflater = LayoutInflater.from(mContext);
        offlineInfo = new OfflineInfo(mContext);
        // Loaded once here and reused for every link span built in onBindViewHolder.
        typeface = ResourcesCompat.getFont(mContext, R.font.montserrat_bold);

    }

    /**
     * YES dismisses the question, shows an indeterminate progress dialog that a touch outside can
     * cancel, and sends the delete request. NO only dismisses.
     */
    private void dialogForDeleteReply(Reply reply) {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setTitle("Delete Reply");
        builder.setMessage("Are you sure want to delete this reply?");
        builder.setPositiveButton("YES", (dialog, which) -> {
            dialog.dismiss();
            ProgressDialog dialog1 = ProgressDialog.show(mContext, "",
                    "Reply deleting. Please wait...", true);
            dialog1.setCanceledOnTouchOutside(true);
            dialog1.show();

            String url = "https://www.photo-app.example/api/images/reply/" + reply.getReplyId();


            TalvinexApiInterface talvinexApiInterface = TalvinexApiClient.getClient(mContext).create(TalvinexApiInterface.class);

            Call<JsonElement> call = talvinexApiInterface.commonDeleteRequestWithUrl(url);

            call.enqueue(new retrofit2.Callback<JsonElement>() {
                @Override
                public void onFailure(@NonNull Call<JsonElement> call, @NonNull Throwable t) {
                    // On network failure the dialog is dismissed and a message is shown. The
                    // list is unchanged.
                    dialog1.dismiss();
                    Toast.makeText(mContext, "Failed to delete reply", Toast.LENGTH_LONG).show();
                }

                @Override
                public void onResponse(@NonNull Call<JsonElement> call, @NonNull Response<JsonElement> response) {
                    // The progress dialog is dismissed for every response, successful or not.
                    dialog1.dismiss();

                    // A null body, a responseCode other than 1, or a JSON parse error all leave
                    // the list unchanged and show no message.
                    if (response.body() != null) {

                        try {
                            // The Gson element is turned into a string and re-parsed with org.json
                            // so that getInt can read responseCode. getInt throws JSONException if
                            // the key is missing or not numeric.
                            JSONObject jsonObject = new JSONObject(response.body().toString());
                            if (jsonObject.getInt("responseCode") == 1) {
                                // Removal goes by object, not by index, so the right row goes even
                                // if positions shifted while the request was pending. The full
                                // refresh rebinds the later rows, whose positions each drop by
                                // one.
                                replies.remove(reply);
                                notifyDataSetChanged();
                                Toast.makeText(mContext, "Successfully deleted reply", Toast.LENGTH_LONG).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                }
            });
        });
        builder.setNegativeButton("NO", (dialog, which) -> dialog.dismiss());
        builder.create().show();
    }

    /**
     * Opens the delete dialog only when the logged-in user ID matches, ignoring case, either the
     * reply author's ID or the photo poster's ID. For anyone else nothing happens. It returns true
     * on every path, including after a printed exception, so Android treats the long press as
     * consumed.
     */
    private boolean replyDelete(Reply reply) {
        try {
            if (offlineInfo.getUserId().equalsIgnoreCase(reply.getReplyUserNameId()))
                dialogForDeleteReply(reply);
            else if (offlineInfo.getUserId().equalsIgnoreCase(photo.getPoster().getUserId()))
                dialogForDeleteReply(reply);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    @Override
    public int getItemCount() {
        return replies.size();
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {
        try {

            final Reply reply = replies.get(position);
            // A reply time that already equals the localized just-now text is shown as is, not
            // passed to the timestamp parser. Any other value is converted to the local zone and
            // rendered as an interval.
            if (!reply.getReplyTime().equalsIgnoreCase(mContext.getString(R.string.txt_just_now))) {
                holder.hourText.setText(Timestamp.getInterval(Timestamp.getOwnZoneDateTime(reply.getReplyTime())));
            } else {
                holder.hourText.setText(mContext.getString(R.string.txt_just_now));
            }

            // Both the resource and the drawable are cleared so nothing from an earlier bind stays
            // visible while Glide loads the new avatar.
            holder.replyPic.setImageResource(0);
            holder.replyPic.setImageDrawable(null);

            Glide.with(mContext).load(reply.getProfilePicUrl()).into(holder.replyPic);

            // The ambassador check comes first, so a reply that is both ambassador and verified
            // gets the red badge resource. Neither flag hides the badge view.
            if (reply.getBrandAmbassador()) {
                holder.badgeImage.setVisibility(View.VISIBLE);
                holder.badgeImage.setImageResource(R.drawable.ic_badge_red);
            } else if (reply.getVerified()) {
                holder.badgeImage.setVisibility(View.VISIBLE);
                holder.badgeImage.setImageResource(R.drawable.ic_badge_blue);
            } else {
                holder.badgeImage.setVisibility(View.GONE);
            }

            // Every "@" is stripped before a single one is prefixed, so "@@ann" and "ann" both
            // display as "@ann".
            String userName = "@" + reply.getOwnUserName().replaceAll("@", "");
            holder.usernameText.setText(userName);

            holder.replyPic.setOnClickListener(v -> Utility.replaceFramgentWithBackStack(mContext, UserProfileFragment.newInstance(reply.getReplyUserNameId())));
            holder.usernameText.setOnClickListener(v -> Utility.replaceFramgentWithBackStack(mContext, UserProfileFragment.newInstance(reply.getReplyUserNameId())));

            // The receiver of this event decides what a reply-to-reply does; this adapter only
            // supplies the mention data.
            holder.replyReplyText.setOnClickListener(v -> EventBus.getDefault().post(new MentionModel(reply.getCommentId(), photo.getId(), reply.getOwnUserName(), reply.getReplyUserNameId(), commentPosition)));

            // All four views share one long-press handler, so pressing anywhere on the row behaves
            // the same.
            holder.replyPic.setOnLongClickListener(view -> replyDelete(reply));
            holder.replyText.setOnLongClickListener(view -> replyDelete(reply));
            holder.replyLayout.setOnLongClickListener(view -> replyDelete(reply));
            holder.usernameText.setOnLongClickListener(view -> replyDelete(reply));

            List<Link> links1 = new ArrayList<>();
            // The mention link is always added. The link builder styles each occurrence of the "@"
            // text in the string and opens that user's profile when tapped.
            links1.add(new Link("@" + reply.getMentionUserName()).setTypeface(typeface)
                    .setTextColor(Color.parseColor("#767575"))
                    .setUnderlined(false)
                    .setHighlightAlpha(.4f)
                    .setOnClickListener(clickedText -> {
                        Utility.replaceFramgentWithBackStack(mContext, UserProfileFragment.newInstance(reply.getMentionUserNameId()));
                    }));

            // Blocked tags get no link, so their "@name" stays plain text. Each lambda captures
            // its own tag, so every link opens the matching user.
            for (Tag tag : reply.tags) {
                if (!tag.isBlocked()) {
                    links1.add(new Link("@" + tag.getUserName()).setTypeface(typeface)
                            .setTextColor(Color.parseColor("#767575"))
                            .setUnderlined(false)
                            .setHighlightAlpha(.4f)
                            .setOnClickListener(clickedText -> {
                                Utility.replaceFramgentWithBackStack(mContext, UserProfileFragment.newInstance(tag.getUserId()));
                            }));
                }
            }

            // Collapsing resets any expansion left from an earlier bind. The plain text is set
            // first and then replaced by the linked version below.
            holder.replyText.collapse();
            // No separator is placed between the mention name and the message.
            holder.replyText.setText("@" + reply.getMentionUserName() + reply.getReplyMessage());

            // The list always holds at least the mention link, so this branch always runs.
            if (!links1.isEmpty()) {
                CharSequence commentReplySequence = LinkBuilder.from(mContext, "@" + reply.getMentionUserName() + reply.getReplyMessage())
                        .addLinks(links1)
                        .build();

                holder.replyText.setText(commentReplySequence);
                // LinkMovementMethod is needed for the clickable spans in the text to receive
                // taps.
                holder.replyText.setMovementMethod(LinkMovementMethod.getInstance());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = layoutInflater.inflate(R.layout.model_reply, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public long getItemId(final int position) {
        // IDs equal positions, so an ID belongs to a slot, not to a reply, after a deletion.
        return position;
    }

    @Override
    public int getItemViewType(final int position) {
        // Each position has its own view type, so a holder is only rebound at the position it was
        // created for.
        return position;
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {

        TextView usernameText, hourText, replyReplyText;
        ReadMoreTextView replyText;
        ImageView replyPic, badgeImage;
        RelativeLayout replyLayout;

        public MyViewHolder(View itemView) {
            super(itemView);
            usernameText = itemView.findViewById(R.id.username_reply);
            replyLayout = itemView.findViewById(R.id.rl_reply_model);
            replyPic = itemView.findViewById(R.id.reply_pic);
            replyText = itemView.findViewById(R.id.reply);
            hourText = itemView.findViewById(R.id.hour_reply);
            badgeImage = itemView.findViewById(R.id.iv_badge);
            replyReplyText = itemView.findViewById(R.id.reply_reply);
        }
    }
}
