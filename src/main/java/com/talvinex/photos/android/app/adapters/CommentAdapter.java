/*
 * Shows a photo's comments in a RecyclerView, one row per Comment, each with its own nested list
 * of replies. onBindViewHolder fills a row and wires its taps. The avatar and the name open the
 * commenter's profile, the reply button posts a mention on the EventBus default bus, and a long
 * press can open dialogForDeleteComment. A deletion is confirmed first and then sent through the
 * Talvinex API client. On success the comment is removed from the list, the rows are redrawn and
 * the photo's comment count is updated. The list passed to the constructor is held by reference,
 * so removals here also change the caller's list.
 */
package com.talvinex.photos.android.app.adapters;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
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
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.talvinex.photos.android.app.R;
import com.talvinex.photos.android.app.Timestamp;
import com.talvinex.photos.android.app.Utility;
import com.talvinex.photos.android.app.database.OfflineInfo;
import com.talvinex.photos.android.app.fragments.userProfileFragments.UserProfileFragment;
import com.talvinex.photos.android.app.interfaces.TalvinexApiInterface;
import com.talvinex.photos.android.app.modelData.Comment;
import com.talvinex.photos.android.app.modelData.Photo;
import com.talvinex.photos.android.app.modelData.Tag;
import com.talvinex.photos.android.app.models.reply.CommentShow;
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
import retrofit2.Callback;
import retrofit2.Response;

public class CommentAdapter extends RecyclerView.Adapter<CommentAdapter.MyViewHolder> {

    private Context mContext;
    private List<Comment> comments;
    private LayoutInflater layoutInflater;
    private OfflineInfo offlineInfo;
    /**
     * Its id goes into reply mentions, its poster decides who may delete, and its comment count is
     * lowered after a delete.
     */
    private Photo photo;
    /**
     * Bold font applied to the tag links inside comment text.
     */
    private final Typeface typeface;

    public CommentAdapter(Context mContext, Photo photo, List<Comment> comments) {
        this.mContext = mContext;
        this.comments = comments;
        this.photo = photo;
        layoutInflater = LayoutInflater.from(mContext);
        offlineInfo = new OfflineInfo(mContext);
        typeface = ResourcesCompat.getFont(mContext, R.font.montserrat_bold);
    }

    /**
     * Sets only the context, list, layoutInflater and typeface. offlineInfo and photo stay unset.
     */
    public CommentAdapter(Context mContext, List<Comment> comments) {
        this.mContext = mContext;
        this.comments = comments;
        layoutInflater = LayoutInflater.from(mContext);
        typeface = ResourcesCompat.getFont(mContext, R.font.montserrat_bold);
    }

    /**
     * Asks for confirmation, then deletes the comment on the server while a progress dialog runs.
     * The progress dialog is dismissed on every reply or failure. A reply with no body, or with
     * res set to false, leaves the list unchanged and shows no message.
     */
    private void dialogForDeleteComment(final Comment comment) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(mContext);
        alertDialogBuilder.setTitle("Delete Comment");
        alertDialogBuilder.setMessage("Are you sure want to delete this comment?");
        alertDialogBuilder.setPositiveButton("YES", (dialog, id) -> {
            dialog.dismiss();
            final ProgressDialog progressDialog = ProgressDialog.show(mContext, "", "Comment deleting. Please wait...", true);
            // Touching outside hides the spinner, but the request is not cancelled and its
            // callback still runs.
            progressDialog.setCanceledOnTouchOutside(true);
            progressDialog.show();
            String url = "https://www.photoapp.example/api/images/DeleteComment?commentId=" + comment.getCommentId();
            TalvinexApiInterface talvinexApiInterface = TalvinexApiClient.getClient(mContext).create(TalvinexApiInterface.class);
            Call<JsonElement> call = talvinexApiInterface.commonGetRequestWithUrl(url);
            call.enqueue(new Callback<JsonElement>() {
                @Override
                public void onResponse(@NonNull Call<JsonElement> call, @NonNull Response<JsonElement> response) {
                    progressDialog.dismiss();
                    if (response.body() != null) {
                        try {
                            JSONObject jsonObject = new JSONObject(response.body().toString());
                            // Success is read from resultPayload.res. A missing key throws a
                            // JSONException, which is only printed.
                            jsonObject = jsonObject.getJSONObject("resultPayload");
                            boolean res = jsonObject.getBoolean("res");
                            if (res) {
                                // List.remove(Object) drops the first element equal to this
                                // comment, and then every row is redrawn.
                                comments.remove(comment);
                                notifyDataSetChanged();
                                Toast.makeText(mContext, "Successfully deleted comment", Toast.LENGTH_LONG).show();
                                // Subscribers to CommentShow get View.VISIBLE once no comments
                                // remain and View.GONE otherwise. For example, deleting the only
                                // comment leaves size 0 and posts VISIBLE.
                                if (comments.size() == 0) {
                                    EventBus.getDefault().post(new CommentShow(View.VISIBLE));
                                } else {
                                    EventBus.getDefault().post(new CommentShow(View.GONE));
                                }
                                // The count is lowered by one on the Photo held here, and that
                                // same object is then posted on the bus.
                                photo.setCommentsCount(photo.getCommentsCount() - 1);
                                EventBus.getDefault().post(photo);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }

                @Override
                public void onFailure(@NonNull Call<JsonElement> call, @NonNull Throwable t) {
                    progressDialog.dismiss();
                    Toast.makeText(mContext, "Failed to delete comment", Toast.LENGTH_LONG).show();
                }
            });
        });

        // NO only closes the dialog, and nothing is sent.
        alertDialogBuilder.setNegativeButton("NO", (dialog, id) -> dialog.dismiss());
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

    @Override
    public int getItemCount() {
        return comments.size();
    }

    @Override
    public void onBindViewHolder(@NonNull final MyViewHolder holder, final int position) {
        // One try covers the whole bind, so an exception at any step is printed and leaves the
        // rest of the row unbound, possibly still showing values from a recycled row.
        try {
            final Comment comment = comments.get(position);
            String time;
            // A time equal to the "just now" string skips parsing. Any other time goes through
            // Timestamp.getOwnZoneDateTime and is shown as an interval.
            if (!comment.getCommentTime().equalsIgnoreCase(mContext.getString(R.string.txt_just_now))) {
                time = Timestamp.getInterval(Timestamp.getOwnZoneDateTime(comment.getCommentTime()));
                holder.timeText.setText(time);
            } else {
                holder.timeText.setText(mContext.getString(R.string.txt_just_now));
            }

            // Clears the previous avatar first, so a recycled row does not show another
            // commenter's picture while Glide loads.
            holder.profilePic.setImageResource(0);
            holder.profilePic.setImageDrawable(null);

            // The listener captures this bind's position and sends it in a MentionModel together
            // with the comment id, the photo id, and the commenter's name and id.
            holder.replyButton.setOnClickListener(v -> {
                MentionModel mentionModel = new MentionModel(comment.getCommentId(), photo.getId(),
                        comment.getCommenterUserName(), comment.getCommenterId(), position);
                EventBus.getDefault().post(mentionModel);
            });

            Glide.with(mContext).load(comment.getProfilePicUrl()).into(holder.profilePic);

            // Brand ambassador takes precedence over verified, so a comment that is both gets the
            // red badge.
            if (comment.getBrandAmbassador()) {
                holder.badgeImage.setVisibility(View.VISIBLE);
                holder.badgeImage.setImageResource(R.drawable.ic_badge_red);
            } else if (comment.getVerified()) {
                holder.badgeImage.setVisibility(View.VISIBLE);
                holder.badgeImage.setImageResource(R.drawable.ic_badge_blue);
            } else {
                holder.badgeImage.setVisibility(View.GONE);
            }

            // Every @ in the user name is removed before a single one is prefixed, so "@@sam" and
            // "sam" both show as "@sam".
            holder.commenterName.setText("@" + comment.getCommenterUserName().replaceAll("@", ""));

            holder.profilePic.setOnClickListener(view -> Utility.replaceFramgentWithBackStack(mContext, UserProfileFragment.newInstance(comment.getCommenterId())));

            holder.commenterName.setOnClickListener(view -> Utility.replaceFramgentWithBackStack(mContext, UserProfileFragment.newInstance(comment.getCommenterId())));

            // Only the commenter or the photo's poster gets the delete dialog, with user ids
            // compared ignoring case. The long press is consumed in every case, even when no
            // dialog appears.
            holder.commentLayout.setOnLongClickListener(view -> {
                try {
                    if (offlineInfo.getUserId().equalsIgnoreCase(comment.getCommenterId())) {
                        dialogForDeleteComment(comment);
                    } else if (offlineInfo.getUserId().equalsIgnoreCase(photo.getPoster().getUserId())) {
                        dialogForDeleteComment(comment);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return true;
            });
            // A new layout manager and a new ReplyAdapter are attached on every bind, given this
            // comment's replies and its position.
            holder.repliesList.setLayoutManager(new LinearLayoutManager(mContext));
            holder.repliesList.setAdapter(new ReplyAdapter(mContext, photo, comment.replies, position));

            ArrayList<Link> links = new ArrayList<>();
            // Builds one clickable link per tag whose user is not blocked. Each link matches the
            // text "@" plus the user name and opens that user's profile.
            for (Tag tag : comment.tags) {
                if (!tag.isBlocked()) {
                    links.add(new Link("@" + tag.getUserName())
                            .setTypeface(typeface)
                            .setTextColor(Color.parseColor("#767575"))
                            .setUnderlined(false)
                            .setHighlightAlpha(.4f)
                            .setOnClickListener(_text -> Utility.replaceFramgentWithBackStack(mContext, UserProfileFragment.newInstance(tag.getUserId()))));
                }
            }

            // Collapsing first resets a read-more view that a recycled row may have left expanded.
            holder.commentText.collapse();
            holder.commentText.setText(comment.getCommentMessage());

            // The plain text stays when there are no links. Otherwise it is replaced by the linked
            // text, and LinkMovementMethod lets the link spans receive taps.
            if (!links.isEmpty()) {
                CharSequence text = LinkBuilder.from(mContext, comment.getCommentMessage())
                        .addLinks(links)
                        .build();
                holder.commentText.setText(text);
                holder.commentText.setMovementMethod(LinkMovementMethod.getInstance());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = layoutInflater.inflate(R.layout.model_comment, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so a comment's id shifts when a comment above it is deleted.
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // Using the position as the view type gives each row its own type, so RecyclerView reuses
        // a holder only for the same position.
        return position;
    }

    /**
     * Looks up the row's views once, from the inflated model_comment layout.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        TextView commenterName, replyButton, timeText;
        ImageView profilePic, badgeImage;
        ReadMoreTextView commentText;
        RecyclerView repliesList;
        RelativeLayout commentLayout;

        public MyViewHolder(@NonNull View itemView) {
            super(itemView);
            commenterName = itemView.findViewById(R.id.namecomment);
            commentLayout = itemView.findViewById(R.id.rl_comment_model);
            profilePic = itemView.findViewById(R.id.commentpic);
            commentText = itemView.findViewById(R.id.comment);
            timeText = itemView.findViewById(R.id.hourcomment);
            badgeImage = itemView.findViewById(R.id.iv_badge);
            repliesList = itemView.findViewById(R.id.rec_reply);
            replyButton = itemView.findViewById(R.id.reply);
        }
    }
}
