/*
 * Binds a list of contest photos into full-screen pages where the viewer can zoom, vote with a
 * single star, open the poster's profile and see the follow status. Each call to onBindViewHolder
 * reads one Photo2, loads its images with Picasso, and wires a Zoomy double tap and the star
 * button to the same vote logic. A vote first updates the Photo2 and the visible count. It then
 * sends the vote through changeRating and tells the owning fragment through doubleTapOrStarTap;
 * revertRating undoes the local change if the request fails. The Photo2 list is shared with the
 * caller and changed in place, and notifyDataSetChanged redraws the rows from it.
 */
package com.talvinex.photos.android.app.fragments.competitionFragments.multipleContest;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.ablanco.zoomy.ZoomListener;
import com.ablanco.zoomy.Zoomy;
import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.talvinex.photos.android.app.R;
import com.talvinex.photos.android.app.Utility;
import com.talvinex.photos.android.app.database.OfflineInfo;
import com.talvinex.photos.android.app.fragments.userProfileFragments.UserProfileFragment;
import com.talvinex.photos.android.app.interfaces.TalvinexApiInterface;
import com.talvinex.photos.android.app.interfaces.iChangePhotoRelationProfile;
import com.talvinex.photos.android.app.network.TalvinexApiClient;
import com.talvinex.photos.android.app.others.DotsProgressBar;
import com.google.gson.JsonElement;
import com.iarcuschin.simpleratingbar.SimpleRatingBar;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class RecyclerFullScreenAdapter2 extends RecyclerView.Adapter<RecyclerFullScreenAdapter2.MyViewHolder> {

    /**
     * Owning fragment, told of each vote or unvote through doubleTapOrStarTap after the local
     * state has been updated.
     */
    private RecyclerFullScreenFragment2 recyclerFullScreenFragment2;
    private Context mContext;
    /**
     * Backing list, held by reference and edited in place by votes and reverts; getItemCount reads
     * its size, so it must not be null.
     */
    private List<Photo2> imageList;
    /**
     * When false, neither a double tap nor the star button can vote, and the rating row is hidden
     * on other users' photos.
     */
    private boolean isStarVisible;
    private boolean isContestRunning;
    /**
     * Receives the follow button's current label together with the photo, so the handler picks the
     * relation change from that text.
     */
    private iChangePhotoRelationProfile iChangePhotoRelationProfile;
    /**
     * Supplies the signed-in user's id, which is compared with each poster's id to tell the user's
     * own photos apart.
     */
    private OfflineInfo offlineInfo;

    public RecyclerFullScreenAdapter2(RecyclerFullScreenFragment2 recyclerFullScreenFragment2, Context mContext, List<Photo2> imageList,
                                     boolean isStarVisible, boolean isContestRunning,
                                     iChangePhotoRelationProfile listener) {
        this.recyclerFullScreenFragment2 = recyclerFullScreenFragment2;
        this.mContext = mContext;
        this.imageList = imageList;
        this.isStarVisible = isStarVisible;
        this.isContestRunning = isContestRunning;
        this.iChangePhotoRelationProfile = listener;
        // Built once per adapter from the passed context and reused on every bind.
        offlineInfo = new OfflineInfo(mContext);
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull final ViewGroup parent, final int viewType) {
        // Inflated with the parent for layout params but attachToRoot false, because RecyclerView
        // attaches item views itself.
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.model_reccycler_full_screen, parent, false);
        return new MyViewHolder(itemView);
    }

    /**
     * Sends 1 to add a vote and 0 to remove it, both as strings, for the given photo id. The vote
     * is already applied locally; if the call fails or the server rejects it, the local vote and
     * count are reverted.
     */
    private void changeRating(final int rating, int id) {
        TalvinexApiClient
                .getClient(mContext)
                .create(TalvinexApiInterface.class)
                .changeRatingForCompetition("https://www.contest.example/api/images/weeklycompetitionrating", String.valueOf(rating), String.valueOf(id))
                .enqueue(new Callback<JsonElement>() {
                    @Override
                    public void onResponse(@NonNull Call<JsonElement> call, @NonNull Response<JsonElement> response) {
                        if (!response.isSuccessful())
                            revertRating(rating, id);
                    }

                    @Override
                    public void onFailure(@NonNull Call<JsonElement> call, @NonNull Throwable t) {
                        revertRating(rating, id);
                    }
                });
    }

    /**
     * Searches imageList for the first non-null photo with this id and undoes the vote only if the
     * local state still matches it. For a failed add (rating 1) with myStarCount 1, a count of 10
     * becomes 9 and myStarCount becomes 0; a failed removal does the reverse. If the user toggled
     * again in the meantime, the state no longer matches and no value changes, though the list is
     * still redrawn. If no id matches, nothing happens.
     */
    private void revertRating(int rating, int id) {
        for (Photo2 p : imageList) {
            if (p != null && p.getId() == id) {
                if (rating == 1 && p.getMyStarCount() == 1) {
                    p.setMyStarCount(0);
                    p.setStarsCount(p.getStarsCount() - 1);
                } else if (rating == 0 && p.getMyStarCount() == 0) {
                    p.setMyStarCount(1);
                    p.setStarsCount(p.getStarsCount() + 1);
                }
                // Redraws every row so the star bar and count pick up the reverted values from the
                // list.
                notifyDataSetChanged();
                break;
            }
        }
    }

    @Override
    public int getItemCount() {
        return imageList.size();
    }

    /**
     * Plays one 500 ms Tada shake on the given view; the vote code uses it on the vote label
     * whenever a vote is added.
     */
    void playTadaAnimation(View ImView) {
        YoYo.with(Techniques.Tada)
                .duration(500)
                .repeat(0)
                .playOn(ImView);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void onBindViewHolder(@NonNull final MyViewHolder holder, final int position) {

        // Any exception while binding, such as a NumberFormatException from the count text, is
        // printed. The row is then left partly bound instead of crashing the list.
        try {
            Photo2 photo = imageList.get(position);

            // A null entry binds nothing, so a recycled view keeps whatever its previous row
            // showed.
            if (photo != null) {

                holder.progressBar.setVisibility(View.VISIBLE);
                // Loads the small picture first and, only once it succeeds, the full picture into
                // the same view, so the small one shows while the large loads. The progress bar is
                // hidden on success and on error; on error winner_photo_back is shown instead.
                Picasso.get().load(photo.getPicUrlSmall()).into(holder.ivMainImage, new com.squareup.picasso.Callback() {
                    @Override
                    public void onSuccess() {
                        Picasso.get().load(photo.getPicUrl()).into(holder.ivMainImage);
                        holder.progressBar.setVisibility(View.GONE);
                        holder.winner_photo_back.setVisibility(View.GONE);
                    }
                    @Override
                    public void onError(Exception e) {
                        holder.progressBar.setVisibility(View.GONE);
                        holder.winner_photo_back.setVisibility(View.VISIBLE);
                    }
                });
                // The poster's name and their small photo both open that user's profile on the
                // back stack, so Back returns to this list.
                holder.winnerName.setText(photo.getPoster().getName());

                holder.winnerName.setOnClickListener(v -> {
                    Utility.replaceFramgentWithBackStack(mContext,
                            UserProfileFragment.newInstance(photo.getPoster().getUserId()));
                });

                holder.winnerPhoto.setOnClickListener(v -> {
                    Utility.replaceFramgentWithBackStack(mContext,
                            UserProfileFragment.newInstance(photo.getPoster().getUserId()));
                });

                // If the photo was voted, set accordingly
                if (photo.getMyStarCount() == 1) {
                    holder.ratingBarSwipe.setRating(1);
                    holder.tvVote.setText(R.string.voted);
                }

                // Otherwise no rating is selected
                else if (photo.getMyStarCount() == 0) {
                    holder.ratingBarSwipe.setRating(0);
                    holder.tvVote.setText(R.string.vote);

                }

                // Set number of stars
                holder.tvStarCount.setText(String.valueOf(photo.getStarsCount()));

                // Zoom on the main image; a double tap votes for the photo
                Zoomy.Builder builder = new Zoomy.Builder((Activity) mContext)
                        .target(holder.ivMainImage)
                        .tapListener(v -> {

                        })
                        .doubleTapListener(v -> {
                            // A double tap only ever adds a vote. It needs stars enabled, a photo
                            // that is not top and an empty star bar, so a second double tap does
                            // nothing. On another user's photo the shown count is the displayed
                            // text plus one (12 becomes 13); on the user's own photo it is redrawn
                            // from the model.
                            if (isStarVisible && !photo.isTop()) {
                                // Case-insensitive comparison; the two branches differ only in how
                                // the count text is refreshed.
                                if (!offlineInfo.getUserId().equalsIgnoreCase(photo.getPoster().getUserId())) {
                                    if (holder.ratingBarSwipe.getRating() == 0) {
                                        holder.ratingBarSwipe.setRating(1);
                                        holder.tvVote.setText(R.string.voted);
                                        playTadaAnimation(holder.tvVote);

                                        photo.setMyStarCount(1);
                                        int starCount = Integer.parseInt(holder.tvStarCount.getText().toString()) + 1;
                                        holder.tvStarCount.setText(String.valueOf(starCount));
                                        int starsCount = photo.getStarsCount();
                                        photo.setStarsCount(starsCount + 1);

                                        // Sent after the local update; if the request fails,
                                        // revertRating restores the model.
                                        changeRating(1, photo.getId());
                                        recyclerFullScreenFragment2.doubleTapOrStarTap(true);
                                    }
                                } else {
                                    if (holder.ratingBarSwipe.getRating() == 0) {
                                        holder.ratingBarSwipe.setRating(1);
                                        holder.tvVote.setText(R.string.voted);
                                        playTadaAnimation(holder.tvVote);

                                        photo.setMyStarCount(1);
                                        int starsCount = photo.getStarsCount();
                                        photo.setStarsCount(starsCount + 1);
                                        changeRating(1, photo.getId());
                                        recyclerFullScreenFragment2.doubleTapOrStarTap(true);

                                    }
                                    holder.tvStarCount.setText(String.valueOf(photo.getStarsCount()));
                                }

                                // Rebinds every row from the updated list, which also resets the
                                // bar and count text from the model.
                                notifyDataSetChanged();
                            }
                        })
                        .longPressListener(v -> {

                        })
                        .zoomListener(new ZoomListener() {
                            @Override
                            public void onViewStartedZooming(View view) {
                            }

                            @Override
                            public void onViewEndedZooming(View view) {
                            }
                        });

                // register attaches the zoom and tap handling to ivMainImage. It runs on each
                // bind, so a recycled view is registered again for its new photo.
                builder.register();


                // The star button toggles the vote. With the bar at 1 it removes the vote:
                // myStarCount becomes 0, the count drops by one and 0 is sent. With the bar at 0
                // it adds a vote and sends 1. The current state is read from the bar, not from the
                // model.
                if (isStarVisible && !photo.isTop()) {
                    holder.tvVote.setVisibility(View.VISIBLE);
                    holder.btn_star_competition.setOnClickListener(v -> {

                        if (!offlineInfo.getUserId().equalsIgnoreCase(photo.getPoster().getUserId())) {
                            if (holder.ratingBarSwipe.getRating() == 1) {
                                photo.setMyStarCount(0);
                                holder.ratingBarSwipe.setRating(0);
                                holder.tvVote.setText(R.string.vote);

                                // Here the shown count is derived from the displayed text (13
                                // becomes 12), while the model count is decremented separately
                                // from its own value.
                                int starsCount = Integer.parseInt(holder.tvStarCount.getText().toString()) - 1;
                                holder.tvStarCount.setText(String.valueOf(starsCount));

                                int starCount = photo.getStarsCount();
                                photo.setStarsCount(starCount - 1);
                                changeRating(0, photo.getId());
                                recyclerFullScreenFragment2.doubleTapOrStarTap(false);

                            } else if (holder.ratingBarSwipe.getRating() == 0) {

                                holder.ratingBarSwipe.setRating(1);
                                holder.tvVote.setText(R.string.voted);
                                playTadaAnimation(holder.tvVote);

                                photo.setMyStarCount(1);
                                int starsCount = Integer.parseInt(holder.tvStarCount.getText().toString()) + 1;
                                holder.tvStarCount.setText(String.valueOf(starsCount));

                                int starCount = photo.getStarsCount();
                                photo.setStarsCount(starCount + 1);

                                changeRating(1, photo.getId());
                                recyclerFullScreenFragment2.doubleTapOrStarTap(true);
                            }
                        } else {
                            // The user's own photo gets the same toggle, but the shown count is
                            // reset from the model after the change.
                            if (holder.ratingBarSwipe.getRating() == 1) {

                                photo.setMyStarCount(0);
                                holder.ratingBarSwipe.setRating(0);
                                holder.tvVote.setText(R.string.vote);

                                int starsCount = photo.getStarsCount();
                                photo.setStarsCount(starsCount - 1);
                                changeRating(0, photo.getId());
                                recyclerFullScreenFragment2.doubleTapOrStarTap(false);

                            } else if (holder.ratingBarSwipe.getRating() == 0) {

                                holder.ratingBarSwipe.setRating(1);
                                holder.tvVote.setText(R.string.voted);
                                playTadaAnimation(holder.tvVote);

                                photo.setMyStarCount(1);

                                int starsCount = photo.getStarsCount();
                                photo.setStarsCount(starsCount + 1);

                                changeRating(1, photo.getId());
                                recyclerFullScreenFragment2.doubleTapOrStarTap(true);
                            }
                            holder.tvStarCount.setText(String.valueOf(photo.getStarsCount()));
                        }

                        notifyDataSetChanged();

                    });
                } else {
                    // Clearing the listener stops a recycled view from keeping the vote handler of
                    // an earlier photo.
                    holder.btn_star_competition.setOnClickListener(null);
                }

                // Reset to visible before the branches below, since a recycled row may have had
                // these views hidden.
                holder.llRating.setVisibility(View.VISIBLE);
                holder.ratingBarSwipe.setVisibility(View.VISIBLE);
                // Uses exact equals, unlike the case-insensitive checks in the vote handlers. Only
                // the poster sees the star count on photos that are not top; other users see only
                // their own vote state.
                if (offlineInfo.getUserId().equals(photo.getPoster().getUserId())) {
                    holder.tvStarCount.setVisibility(View.VISIBLE);
                    // Own photo: always show the rating bar
                    holder.ratingBarSwipe.setVisibility(View.VISIBLE);
                } else {
                    holder.tvStarCount.setVisibility(View.GONE);
                    // Hide rating and star button when stars are not visible
                    if (!isStarVisible) {
                        holder.info_lay.setVisibility(View.VISIBLE);
                        holder.llRating.setVisibility(View.GONE);
                        holder.btn_star_competition.setVisibility(View.GONE);
                    }else {
                        holder.info_lay.setVisibility(View.GONE);

                    }
                }


                // Setters for top photos
                if (photo.isTop()) {
                    holder.info_lay.setVisibility(View.GONE);
                    holder.tv_teamChoiceTitle.setVisibility(View.GONE);
                    holder.winnerRank.setVisibility(View.VISIBLE);
                    holder.tv_winner_type.setVisibility(View.VISIBLE);
                    holder.tvVote.setVisibility(View.GONE);
                    switch (photo.getRank()) {
                        case 1:
                            holder.winnerRank.setText("1st");
                            holder.tv_winner_type.setText("Community Choice");
                            holder.ll_pic_name.setVisibility(View.VISIBLE);
                            holder.tvStarCount.setVisibility(View.VISIBLE);
                            holder.ratingBarSwipe.setVisibility(View.GONE);
                            break;
                        case 2:
                            holder.winnerRank.setText("2nd");
                            holder.tv_winner_type.setText("Community Choice");
                            holder.tvStarCount.setVisibility(View.VISIBLE);
                            holder.ll_pic_name.setVisibility(View.VISIBLE);
                            holder.ratingBarSwipe.setVisibility(View.GONE);

                            break;
                        case 3:
                            holder.winnerRank.setText("3rd");
                            holder.tv_winner_type.setText("Community Choice");
                            holder.tvStarCount.setVisibility(View.VISIBLE);
                            holder.ll_pic_name.setVisibility(View.VISIBLE);
                            holder.ratingBarSwipe.setVisibility(View.GONE);

                            break;
                        case 4:
                        case 5:
                        case 6:
                            // INVISIBLE rather than GONE keeps the space of the rating row and the
                            // rank label in the layout.
                            holder.llRating.setVisibility(View.INVISIBLE);
                            holder.winnerRank.setVisibility(View.INVISIBLE);
                            if (photo.getPhotoCategoryTitle() != null) {
                                holder.tv_teamChoiceTitle.setVisibility(View.VISIBLE);
                                holder.tv_teamChoiceTitle.setText(photo.getPhotoCategoryTitle());
                            } else {
                                holder.tv_teamChoiceTitle.setVisibility(View.INVISIBLE);
                            }

                            holder.tv_winner_type.setText("Jury Choice");
                            holder.ll_pic_name.setVisibility(View.VISIBLE);
                            holder.tvStarCount.setVisibility(View.VISIBLE);
                            holder.ratingBarSwipe.setVisibility(View.GONE);

                            break;
                    }
                } else {
                    holder.winnerRank.setVisibility(View.GONE);
                }

                // Set profile photo
                Picasso.get().load(photo.getPoster().getProfilePicUrlSmall()).into(holder.winnerPhoto);

                // The same small profile picture fills both winnerPhoto and the follow row's
                // avatar; the avatar and the name both open the profile.
                Picasso.get().load(photo.getPoster().getProfilePicUrlSmall()).into(holder.propicfollow);
                holder.propicfollow.setOnClickListener(v1 -> {
                    Utility.replaceFramgentWithBackStack(mContext,
                            UserProfileFragment.newInstance(String.valueOf(photo.getPoster().getUserId())));
                });
                holder.name.setOnClickListener(v1 -> {
                    Utility.replaceFramgentWithBackStack(mContext,
                            UserProfileFragment.newInstance(String.valueOf(photo.getPoster().getUserId())));
                });
                holder.name.setText(photo.getPoster().getName());

                holder.follow.setVisibility(View.VISIBLE);
                holder.dot.setVisibility(View.VISIBLE);
                // Brand ambassador takes precedence with the red badge; otherwise a verified
                // poster gets the blue badge, and anyone else gets none.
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

                // For other users the label follows the relation flags. Each later check
                // overwrites the earlier one, so mutual beats following, which beats follower. On
                // the user's own photos the follow label and its dot are hidden.
                if (!photo.getPoster().getUserId().equalsIgnoreCase(offlineInfo.getUserId())) {

                    if (!photo.getHe_follow() && !photo.getMe_follow() && !photo.getIs_mutual()) {
                        holder.follow.setText(R.string.txt_follow);
                    } else {
                        if (photo.getHe_follow()) {
                            holder.follow.setText(R.string.txt_follower);
                        }
                        if (photo.getMe_follow()) {
                            holder.follow.setText(R.string.txt_following);
                        }
                        if (photo.getIs_mutual()) {
                            holder.follow.setText(R.string.txt_mutual);
                        }
                    }

                } else {
                    holder.follow.setVisibility(View.GONE);
                    holder.dot.setVisibility(View.GONE);

                }

                // Passes the label text as it is currently displayed, so the listener decides the
                // action from what the user sees.
                holder.follow.setOnClickListener(v -> {
                    iChangePhotoRelationProfile.changeRelations(holder.follow.getText().toString(), photo);
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Looks up each row's views once per inflated layout and keeps them for reuse when the row is
     * rebound.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {

        private final ImageView ivMainImage;
        private final TextView tvStarCount;
        private final DotsProgressBar progressBar;
        private final LinearLayout llRating;
        private final LinearLayout ll_pic_name;
        private final Button btn_star_competition;
        private final SimpleRatingBar ratingBarSwipe;
        private final CircleImageView winnerPhoto;
        private final CircleImageView winner_photo_back;
        private final TextView winnerName;
        private final TextView winnerRank;
        private final TextView tv_winner_type;
        private final TextView tv_teamChoiceTitle;
        private final TextView tvVote;
        private LinearLayout ll_star_comment_full_screen;
        private final RelativeLayout info_lay;
        private final CircleImageView propicfollow;
        private ImageView ivBadge;
        private TextView name;
        private TextView follow;
        private ImageView dot;

        public MyViewHolder(View itemView) {
            super(itemView);

            ivMainImage = itemView.findViewById(R.id.iv_competition_image);
            tvStarCount = itemView.findViewById(R.id.rating_star_count_sliding);
            progressBar = itemView.findViewById(R.id.swipe_dot_progress);
            llRating = itemView.findViewById(R.id.ll_rating_swipe);
            ll_pic_name = itemView.findViewById(R.id.ll_pic_name);
            btn_star_competition = itemView.findViewById(R.id.btn_star_competition);
            ratingBarSwipe = itemView.findViewById(R.id.rb_swipe_image);
            winnerPhoto = itemView.findViewById(R.id.winner_photo);
            winner_photo_back = itemView.findViewById(R.id.winner_photo_back);
            winnerName = itemView.findViewById(R.id.winner_name);
            winnerRank = itemView.findViewById(R.id.winner_rank);
            tv_winner_type = itemView.findViewById(R.id.tv_winner_type);
            tv_teamChoiceTitle = itemView.findViewById(R.id.team_choice_title);
            tvVote = itemView.findViewById(R.id.tv_vote);
            ll_star_comment_full_screen = itemView.findViewById(R.id.ll_star_comment_full_screen);
            // Forces a single-star bar; the vote code only ever sets its rating to 0 or 1 and
            // branches on those two values.
            ratingBarSwipe.setNumberOfStars(1);
            info_lay = itemView.findViewById(R.id.info_lay);
            propicfollow = itemView.findViewById(R.id.propicfollow);
            ivBadge = itemView.findViewById(R.id.iv_badge);
            name = itemView.findViewById(R.id.namefollow);
            follow = itemView.findViewById(R.id.followBUT);
            dot = itemView.findViewById(R.id.dot);

            // Hidden for every item, since onBindViewHolder never touches this row.
            ll_star_comment_full_screen.setVisibility(View.GONE);
        }
    }
}
