/*
 * Binds a list of photos into a feed RecyclerView with two kinds of row: an item whose privacy is
 * "competition" gets a contest card, and every other item gets a regular post card.
 * getItemViewType maps that privacy value to 2 or 1, onCreateViewHolder inflates the matching
 * layout, and onBindViewHolder repeats the same privacy test to cast the holder and fill it. Star
 * votes change the Photo object and the views first and are then sent to the server. Contest votes
 * go through changeRating, which calls revertRating to undo the local change when the request does
 * not succeed, and post votes go through Utility.ratePicture. Taps on names, counters and icons
 * open other fragments through Utility.replaceFramgentWithBackStack, and the list passed in is
 * kept by reference and changed in place.
 */
package com.talvinex.photos.android.app.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.talvinex.photos.android.app.R;
import com.talvinex.photos.android.app.Utility;
import com.talvinex.photos.android.app.database.OfflineInfo;
import com.talvinex.photos.android.app.fragments.HashtagResultsFragments;
import com.talvinex.photos.android.app.fragments.StarredFragment;
import com.talvinex.photos.android.app.fragments.competitionFragments.CompetitionFragment;
import com.talvinex.photos.android.app.fragments.fullScreenFragments.RecyclerFullScreenFragment;
import com.talvinex.photos.android.app.fragments.mainFeedFragments.CommentFragment;
import com.talvinex.photos.android.app.fragments.mainFeedFragments.MainFeedSeeAllFragment;
import com.talvinex.photos.android.app.fragments.userProfileFragments.UserProfileFragment;
import com.talvinex.photos.android.app.interfaces.TalvinexApiInterface;
import com.talvinex.photos.android.app.interfaces.iChangeRelationInFeed;
import com.talvinex.photos.android.app.modelData.Photo;
import com.talvinex.photos.android.app.modelData.Tag;
import com.talvinex.photos.android.app.network.TalvinexApiClient;
import com.talvinex.photos.android.app.others.DotsProgressBar;
import com.google.gson.JsonElement;
import com.iarcuschin.simpleratingbar.SimpleRatingBar;
import com.klinker.android.link_builder.Link;
import com.klinker.android.link_builder.LinkBuilder;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kr.co.prnd.readmore.ReadMoreTextView;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MainFeedAdapter extends RecyclerView.Adapter {

    /**
     * Backing list for all rows; the caller's own instance, so the vote handlers' edits and the
     * options dialog's access act on the caller's data.
     */
    private ArrayList<Photo> imageList;
    private Context context;
    /**
     * Supplies the current user's id, the three counters that decide whether the relationship
     * button shows, and the precomputed screen-height fractions used to size post images.
     */
    private OfflineInfo offlineInfo;
    /**
     * Receives the relationship button's current label together with its photo, so the label text
     * doubles as the action being requested.
     */
    private iChangeRelationInFeed iChangeRelationInFeed;
    private String TAG = "MainFeedAdapter";
    /**
     * Loaded once in the constructor and reused for every tag and hashtag link, rather than being
     * resolved on each bind.
     */
    private final Typeface typeface;
    /**
     * Device screen height in pixels; contest photos are sized to half of it, e.g. 2000 px gives a
     * 1000 px tall image.
     */
    private int fullHeight;

    public MainFeedAdapter(ArrayList<Photo> imageList, Context context, OfflineInfo offlineInfo,
                           iChangeRelationInFeed iChangeRelationInFeed) {
        this.imageList = imageList;
        this.context = context;
        this.iChangeRelationInFeed = iChangeRelationInFeed;
        this.offlineInfo = offlineInfo;
        // Taken from the system-wide display metrics, so it does not depend on the configuration
        // of the context passed in.
        this.fullHeight = Resources.getSystem().getDisplayMetrics().heightPixels;
        this.typeface = ResourcesCompat.getFont(context, R.font.montserrat_bold);
    }

    @Override
    public int getItemCount() {
        return imageList.size();
    }

    /**
     * The returned 1 or 2 must agree with onCreateViewHolder, which inflates the post layout only
     * for 1. Every item needs a non-null privacy, because equals is called on it directly.
     */
    @Override
    public int getItemViewType(int position) {
        if (imageList.get(position).getPrivacy().equals("competition"))
            return 2;
        else
            return 1;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position) {
        // Uses the same privacy test as getItemViewType, so the holder cast below matches the
        // layout that was inflated. Any exception inside either branch is printed and leaves the
        // row partly bound.
        if (imageList.get(position).getPrivacy().equals("competition")) {
            try {
                ViewHolderTwo holder = (ViewHolderTwo) viewHolder;
                final Photo photo = imageList.get(position);
                if (photo != null) {
                    // Fixes the card height before the image arrives so the row does not change
                    // size as the image loads; requestLayout makes the new height take effect.
                    holder.contestPhoto.getLayoutParams().height = (int) (fullHeight * 0.5);
                    holder.contestPhoto.requestLayout();
                    // Two-stage load: the small image with a placeholder first, then, only once it
                    // succeeds, the full image into the same view with no placeholder, so the
                    // small version stays visible until the large one replaces it.
                    Picasso.get().load(photo.getPicUrlSmall())
                            .placeholder(R.drawable.shape_placeholder).into(holder.contestPhoto, new com.squareup.picasso.Callback() {
                        @Override
                        public void onSuccess() {
                            Picasso.get().load(photo.getPicUrl()).noPlaceholder().into(holder.contestPhoto);
                        }

                        @Override
                        public void onError(Exception e) {
                        }
                    });
                    // Values other than 0 or 1 leave whatever rating and label the recycled view
                    // last showed.
                    if (photo.getMyStarCount() == 1) {
                        holder.ratingBar.setRating(1);
                        holder.voteText.setText(R.string.voted);
                        holder.voteText.setVisibility(View.INVISIBLE);
                    } else if (photo.getMyStarCount() == 0) {
                        holder.ratingBar.setRating(0);
                        holder.voteText.setText(R.string.vote);
                        holder.voteText.setVisibility(View.VISIBLE);

                    }

                    // Logo, text and join button all open the same competition screen.
                    holder.contestLogo.setOnClickListener(v -> Utility.replaceFramgentWithBackStack(context, CompetitionFragment.newInstance()));
                    holder.contestText.setOnClickListener(v -> Utility.replaceFramgentWithBackStack(context, CompetitionFragment.newInstance()));
                    holder.joinContestButton.setOnClickListener(v -> Utility.replaceFramgentWithBackStack(context, CompetitionFragment.newInstance()));
                    // Contest rows always pass position 0 and true to the full-screen fragment,
                    // while post rows pass their real position and false.
                    holder.fullScreenButton.setOnClickListener(v -> Utility.replaceFramgentWithBackStack(context, RecyclerFullScreenFragment.newInstance(0, photo, true, photo.isIsCompeting())));

                    // The toggle reads the rating bar rather than the photo, then updates the
                    // photo's own vote and total before sending. For example, with 5 stars and an
                    // empty bar, a tap fills the bar, sets the total to 6 and sends rating 1.
                    holder.starIcon.setOnClickListener(v -> {
                        if (holder.ratingBar.getRating() == 1) {
                            photo.setMyStarCount(0);
                            holder.ratingBar.setRating(0);
                            holder.voteText.setText(R.string.vote);
                            holder.voteText.setVisibility(View.VISIBLE);
                            photo.setStarsCount(photo.getStarsCount() - 1);
                            changeRating(0, photo.getId());
                        } else if (holder.ratingBar.getRating() == 0) {
                            holder.voteText.setText(R.string.voted);
                            holder.voteText.setVisibility(View.INVISIBLE);
                            holder.ratingBar.setRating(1);
                            photo.setMyStarCount(1);
                            photo.setStarsCount(photo.getStarsCount() + 1);
                            changeRating(1, photo.getId());
                        }
                        // Rebinds every row so the changed photo is redrawn from its updated
                        // fields.
                        notifyDataSetChanged();
                    });

                    // Double tap can only add a vote, never remove one. Returning true from onDown
                    // is what lets the detector see the rest of the gesture; otherwise onDoubleTap
                    // would not fire.
                    GestureDetector gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
                        @Override
                        public boolean onDoubleTap(MotionEvent e) {
                            if (holder.ratingBar.getRating() == 0) {
                                holder.ratingBar.setRating(1);
                                photo.setMyStarCount(1);
                                holder.voteText.setText(R.string.voted);
                                holder.voteText.setVisibility(View.INVISIBLE);
                                photo.setStarsCount(photo.getStarsCount() + 1);
                                changeRating(1, photo.getId());
                            }
                            notifyDataSetChanged();
                            return true;
                        }

                        @Override
                        public boolean onDoubleTapEvent(MotionEvent e) {
                            return true;
                        }

                        @Override
                        public boolean onDown(MotionEvent e) {
                            return true;
                        }

                        @Override
                        public void onLongPress(MotionEvent e) {
                            super.onLongPress(e);
                        }
                    });

                    // The listener returns the detector's result, so the image consumes the
                    // touches that the detector handles.
                    holder.contestPhoto.setOnTouchListener((v, event) -> gestureDetector.onTouchEvent(event));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        } else {
            try {
                // Regular post branch, used for every privacy value other than "competition".
                final ViewHolderOne holder = (ViewHolderOne) viewHolder;
                final Photo photo = imageList.get(position);
                if (photo != null) {
                    Picasso.get().load(photo.getPoster().getProfilePicUrlSmall()).fit()
                            .centerCrop().into(holder.ivUserImage);

                    // A one-element array lets the anonymous Picasso callback store the loaded
                    // bitmap, since a captured local variable cannot be reassigned.
                    Bitmap[] b = new Bitmap[1];
                    // Only other users' photos touch the relationship button; for the user's own
                    // photo its visibility is left as the layout or the recycled row had it.
                    if (!offlineInfo.getUserId().equalsIgnoreCase(photo.getPoster().getUserId())) {
                        // If any of the three counters is positive, the button and its dot are
                        // hidden. Otherwise the label follows a fixed precedence: mutual, then
                        // follower, then following, then follow.
                        if (offlineInfo.getFollowingCounter() > 0 || offlineInfo.getPublicPicCounter() > 0 || offlineInfo.getMutualPicCounter() > 0) {
                            holder.btnUserRelationShip.setVisibility(View.GONE);
                            holder.dot.setVisibility(View.GONE);
                        } else {
                            holder.btnUserRelationShip.setVisibility(View.VISIBLE);
                            holder.dot.setVisibility(View.VISIBLE);
                            if (photo.is_mutual())
                                holder.btnUserRelationShip.setText("Mutual");
                            else if (photo.isHe_follow())
                                holder.btnUserRelationShip.setText("Follower");
                            else if (photo.isMe_follow())
                                holder.btnUserRelationShip.setText("Following");
                            else
                                holder.btnUserRelationShip.setText("Follow");
                        }
                    }

                    // Ambassador takes precedence over verified, so a poster who is both gets the
                    // red badge.
                    if (photo.getPoster().getBrandAmbassador()) {
                        holder.ivBadge.setVisibility(View.VISIBLE);
                        holder.ivBadge.setImageResource(R.drawable.ic_badge_red);
                    } else if (photo.getPoster().getVerified()) {
                        holder.ivBadge.setVisibility(View.VISIBLE);
                        holder.ivBadge.setImageResource(R.drawable.ic_badge_blue);
                    } else
                        holder.ivBadge.setVisibility(View.GONE);

                    // Passes the label as it reads at tap time, which is the value set by the
                    // relationship block above.
                    holder.btnUserRelationShip.setOnClickListener(v -> iChangeRelationInFeed.changeRelations(holder.btnUserRelationShip.getText().toString(), photo));

                    holder.progressBar.setVisibility(View.GONE);
                    holder.progressBar.start();
                    Picasso.get().load(photo.getPicUrlSmall()).placeholder(R.drawable.shape_placeholder)
                            .into(holder.ivMainImage, new com.squareup.picasso.Callback() {
                                // Runs after the small image is in place: it shows the row's
                                // hidden panels and then sizes the image from the loaded bitmap's
                                // shape.
                                @Override
                                public void onSuccess() {
                                    holder.progressBar.stop();
                                    holder.progressBar.setVisibility(View.GONE);
                                    holder.rootLayout.setVisibility(View.VISIBLE);
                                    holder.tvPhotoCaption.setVisibility(View.VISIBLE);
                                    holder.image_bottom_lay.setVisibility(View.VISIBLE);
                                    holder.topPanel.setVisibility(View.VISIBLE);
                                    holder.ivMainImage.invalidate();
                                    // Assumes the loaded drawable is a BitmapDrawable. Portrait
                                    // uses 70%, landscape 40% and square 50% of the screen height;
                                    // for example, a 1080x1350 image is taller than wide and gets
                                    // the 70% height.
                                    b[0] = ((BitmapDrawable) holder.ivMainImage.getDrawable()).getBitmap();

                                    if (b[0].getHeight() > b[0].getWidth()) {
                                        holder.ivMainImage.getLayoutParams().height = offlineInfo.getScreenHeightSeventy(); // 70 % of screen height
                                    } else if (b[0].getHeight() < b[0].getWidth()) {
                                        holder.ivMainImage.getLayoutParams().height = offlineInfo.getScreenHeightForty(); // 40 % of screen height
                                    } else if (b[0].getHeight() == b[0].getWidth()) {
                                        holder.ivMainImage.getLayoutParams().height = offlineInfo.getScreenHeightFifty(); // 50 % of screen height
                                    }


                                    holder.ivMainImage.requestFocus();
                                    // The full image is requested only after the view is sized,
                                    // and it loads with no placeholder over the small one.
                                    Picasso.get().load(photo.getPicUrl()).noPlaceholder().into(holder.ivMainImage);
                                }

                                @Override
                                public void onError(Exception e) {
                                }
                            });

                    // Makes sure the handle starts with "@": "abc" shows as "@abc", "@abc" is left
                    // unchanged, and an empty name shows a single space.
                    if (!photo.getPoster().getUserName().equals(""))
                        if (photo.getPoster().getUserName().charAt(0) != '@')
                            holder.tv_username.setText("@" + photo.getPoster().getUserName());
                        else
                            holder.tv_username.setText(photo.getPoster().getUserName());
                    else holder.tv_username.setText(" ");
                    holder.tv_name.setText(photo.getPoster().getName().concat(""));
                    Log.d("data_value", "mainfeed from top : " + photo.description);
                    // Singular only for exactly 1, so 0 shows "0 stars"; the comment and edit
                    // counters below follow the same rule.
                    if (photo.getStarsCount() == 1)
                        holder.tvStarCounter.setText("1 star");
                    else
                        holder.tvStarCounter.setText(photo.getStarsCount() + " stars");

                    if (photo.getCommentsCount() == 1)
                        holder.tvCommentCounter.setText("1 comment");
                    else
                        holder.tvCommentCounter.setText(photo.getCommentsCount() + " comments");

                    if (photo.getTotalEditPhoto() == 1)
                        holder.tvTotalEditCounter.setText("1 edit");
                    else
                        holder.tvTotalEditCounter.setText(photo.getTotalEditPhoto() + " edits");

                    holder.tvUploadTime.setText(photo.getEventTime());
                    // Any count of 1 or more shows as rated, while the tap handlers below only
                    // toggle on exactly 1 or 0.
                    if (photo.getMyStarCount() >= 1)
                        // If I have already rated then fill the star in the RatingStar
                        holder.ratingBar.setRating(1);
                    else
                        // if I have not rated then leave the star unfilled in the RatingStar
                        holder.ratingBar.setRating(0);
                    // Friends and insider share one icon and public has another; any other
                    // non-null value keeps the recycled row's icon.
                    if (photo.getPrivacy() != null) {
                        if (photo.getPrivacy().equalsIgnoreCase("friends") || photo.getPrivacy().equalsIgnoreCase("insider"))
                            holder.ivPrivacy.setImageResource(R.drawable.shape_circle_stock_gray);
                        else if (photo.getPrivacy().equalsIgnoreCase("public"))
                            holder.ivPrivacy.setImageResource(R.drawable.shape_circle_solid_gray);
                    }


                    // add click listeners
                    holder.btnComment.setOnClickListener(v -> Utility.replaceFramgentWithBackStack(context, CommentFragment.newInstance(photo)));

                    holder.tvCommentCounter.setOnClickListener(v -> Utility.replaceFramgentWithBackStack(context, CommentFragment.newInstance(photo)));

                    holder.ivOptions.setOnClickListener(v -> {
                        // The dialog receives the whole backing list, not only this photo.
                        Utility.showCustomDialog(context, photo, offlineInfo, imageList);

                    });

                    holder.llPicName.setOnClickListener(v -> Utility.replaceFramgentWithBackStack(context, UserProfileFragment.newInstance(photo.getPoster().getUserId())));

                    holder.ivUserImage.setOnClickListener(v -> Utility.replaceFramgentWithBackStack(context,
                            UserProfileFragment.newInstance(photo.getPoster().getUserId())));

                    holder.tv_username.setOnClickListener(v -> Utility.replaceFramgentWithBackStack(context,
                            UserProfileFragment.newInstance(photo.getPoster().getUserId())));

                    // The position is captured at bind time and passed to the full-screen view.
                    holder.ivFullScreen.setOnClickListener(v -> Utility.replaceFramgentWithBackStack(context, RecyclerFullScreenFragment.newInstance(position, photo, false, photo.isIsCompeting())));

                    holder.tvTotalEditCounter.setOnClickListener(v -> Utility.replaceFramgentWithBackStack(context, MainFeedSeeAllFragment.newInstance(photo,
                            String.valueOf(photo.getId()))));

                    holder.iv_feed_image_edit.setOnClickListener(v -> Utility.replaceFramgentWithBackStack(context, MainFeedSeeAllFragment.newInstance(photo,
                            String.valueOf(photo.getId()))));

                    // Picture id and current star total are sent as strings, and the total is read
                    // when the tap happens.
                    holder.tvStarCounter.setOnClickListener(v -> Utility.replaceFramgentWithBackStack(context, StarredFragment.newInstance(String.valueOf(photo.getPictureId()), String.valueOf(photo.getStarsCount()))));

                    // Offline taps only show a message and change nothing. Online, the vote
                    // toggles on the photo's stored value; for example, a total of 3 with no vote
                    // becomes a vote with a total of 4 and the label "4 stars", and then rating 1
                    // is sent.
                    holder.starMark.setOnClickListener(v -> {
                        if (Utility.isConnected(context)) {

                            if (photo.getMyStarCount() == 1) {
                                photo.setMyStarCount(0);
                                holder.ratingBar.setRating(0);
                                photo.setStarsCount(photo.getStarsCount() - 1);
                            } else if (photo.getMyStarCount() == 0) {
                                photo.setMyStarCount(1);
                                holder.ratingBar.setRating(1);
                                photo.setStarsCount(photo.getStarsCount() + 1);
                            }

                            if (photo.getStarsCount() == 1)
                                holder.tvStarCounter.setText("1 star");
                            else
                                holder.tvStarCounter.setText(photo.getStarsCount() + " stars");

                            // then set the change into the list
                            imageList.set(position, photo);
                            // Rebinds all rows after the photo has been written back at its
                            // position.
                            notifyDataSetChanged();
                            // Sends the rating bar's value, 0 or 1, after the local state has
                            // already been updated.
                            Utility.ratePicture(context, (int) holder.ratingBar.getRating(), photo);
                        } else
                            Utility.noConnetionMsg(context);
                    });

                    // Same offline check as the star button, but the double tap only adds a vote.
                    GestureDetector gestureDetector = new GestureDetector(context,
                            new GestureDetector.SimpleOnGestureListener() {

                                @Override
                                public boolean onDoubleTap(MotionEvent e) {
                                    if (Utility.isConnected(context)) {
                                        if (photo.getMyStarCount() == 0) {
                                            photo.setMyStarCount(1);
                                            holder.ratingBar.setRating(1);
                                            photo.setStarsCount(photo.getStarsCount() + 1);
                                        }
                                        if (photo.getStarsCount() == 1)
                                            holder.tvStarCounter.setText("1 star");
                                        else
                                            holder.tvStarCounter.setText(photo.getStarsCount() + " stars");
                                        // then set the change into the list
                                        imageList.set(position, photo);
                                        notifyDataSetChanged();
                                        // Also runs when the photo was already starred, so the
                                        // current rating of 1 is sent again.
                                        Utility.ratePicture(context, (int) holder.ratingBar.getRating(), photo);
                                    } else
                                        Utility.noConnetionMsg(context);
                                    return true;
                                }

                                @Override
                                public boolean onDoubleTapEvent(MotionEvent e) {
                                    return true;
                                }

                                @Override
                                public boolean onDown(MotionEvent e) {
                                    return true;
                                }

                                @Override
                                public void onLongPress(MotionEvent e) {
                                    super.onLongPress(e);
                                }
                            });

                    // Touches on the post image go to the double-tap detector.
                    holder.ivMainImage.setOnTouchListener((v, event) -> gestureDetector.onTouchEvent(event));

                    // Collects clickable spans for the caption: tagged users first, then hashtags.
                    List<Link> links = new ArrayList<>();
                    // Matches "#" followed by word characters; for example, "Sunset #beach_day!"
                    // yields "#beach_day".
                    final Pattern pattern = Pattern.compile("#\\w+");
                    final Matcher matcher = pattern.matcher(photo.description);
                    // Blocked tags are skipped. Each other tag becomes a link on the text "@" plus
                    // the username, which the link builder has to find in the description for it
                    // to become clickable.
                    for (Tag tag : photo.tags) {
                        if (!tag.isBlocked()) {
                            Link link = new Link("@" + tag.getUserName());
                            links.add(link.setTypeface(typeface)
                                    .setTextColor(Color.parseColor("#767575"))
                                    .setUnderlined(false)
                                    .setHighlightAlpha(.4f)
                                    .setOnClickListener(clickedText -> Utility.replaceFramgentWithBackStack(context, UserProfileFragment.newInstance(tag.getUserId()))));
                        }
                    }
                    while (matcher.find()) {
                        // Strips only the leading "#", so "#beach" opens the results for "beach".
                        final String tag = Objects.requireNonNull(matcher.group(0)).replaceFirst("#", "");
                        Link link = new Link(Objects.requireNonNull(matcher.group(0)));
                        links.add(link.setTypeface(typeface)
                                .setTextColor(Color.parseColor("#767575"))
                                .setUnderlined(false)
                                .setHighlightAlpha(.4f)
                                .setOnClickListener(clickedText -> Utility.replaceFramgentWithBackStack(context, HashtagResultsFragments.newInstance(tag))));

                    }
                    // Collapsing first stops a recycled row from staying expanded, and the plain
                    // text is set so that rows without links still show their caption.
                    holder.tvPhotoCaption.collapse();
                    holder.tvPhotoCaption.setText(photo.description);
                    if (!links.isEmpty()) {
                        CharSequence sequence = LinkBuilder.from(context, photo.description)
                                .addLinks(links)
                                .build();
                        // Replaces the plain caption with the linked version; the movement method
                        // is what makes the link spans respond to taps.
                        holder.tvPhotoCaption.setText(sequence);
                        holder.tvPhotoCaption.setMovementMethod(LinkMovementMethod.getInstance());
                    }
                    // End of add click listeners
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        LayoutInflater inflater = LayoutInflater.from(viewGroup.getContext());
        View view;
        // Type 1 gets the post layout and any other type gets the contest layout. attachToRoot is
        // false because the RecyclerView adds the view itself.
        if (i == 1) {
            view = inflater.inflate(R.layout.model_feed_posts, viewGroup, false);
            return new ViewHolderOne(view);
        } else {
            view = inflater.inflate(R.layout.model_feed_contest, viewGroup, false);
            return new ViewHolderTwo(view);
        }
    }

    /**
     * The vote is already applied locally; if the call fails or the server rejects it, the local
     * vote and count are reverted. Rating and picture id are sent as strings,
     * for example "1" and the id's decimal form.
     */
    private void changeRating(int rating, int pictureId) {
        // Builds the API service from this adapter's context on each vote and enqueues the
        // request, so the result arrives later through the callback below.
        TalvinexApiInterface myApiService = TalvinexApiClient.getClient(context).create(TalvinexApiInterface.class);
        myApiService.changeRatingForCompetition("https://www.photoapp.example/api/images/weeklycompetitionrating",
                        String.valueOf(rating), String.valueOf(pictureId))
                .enqueue(new Callback<JsonElement>() {
                    @Override
                    public void onResponse(@NonNull Call<JsonElement> call, @NonNull Response<JsonElement> response) {
                        // Any non-2xx response counts as a rejection and triggers the revert.
                        if (!response.isSuccessful())
                            revertRating(rating, pictureId);
                    }

                    @Override
                    public void onFailure(@NonNull Call<JsonElement> call, @NonNull Throwable t) {
                        revertRating(rating, pictureId);
                    }
                });
    }

    /**
     * Finds the first contest item with this id and undoes the vote only if the item still shows
     * that vote. For example, after a failed rating 1 with the user's vote at 1 and 6 stars, the
     * vote becomes 0 and the total 5. If the user has already toggled back, nothing changes but
     * the rows are still redrawn; if no item matches, nothing happens.
     */
    private void revertRating(int rating, int pictureId) {
        for (Photo p : imageList) {
            if (p != null && p.getId() == pictureId && "competition".equals(p.getPrivacy())) {
                if (rating == 1 && p.getMyStarCount() == 1) {
                    p.setMyStarCount(0);
                    p.setStarsCount(p.getStarsCount() - 1);
                } else if (rating == 0 && p.getMyStarCount() == 0) {
                    p.setMyStarCount(1);
                    p.setStarsCount(p.getStarsCount() + 1);
                }
                notifyDataSetChanged();
                break;
            }
        }
    }

    /**
     * View references for the contest card, looked up once when the holder is created.
     */
    private class ViewHolderTwo extends RecyclerView.ViewHolder {
        ImageView contestLogo, contestPhoto, fullScreenButton, starIcon;
        TextView contestText, joinContestButton, voteText;
        SimpleRatingBar ratingBar;

        public ViewHolderTwo(@NonNull View itemView) {
            super(itemView);
            contestPhoto = itemView.findViewById(R.id.contest_photo);
            fullScreenButton = itemView.findViewById(R.id.iv_fullscreen);
            contestLogo = itemView.findViewById(R.id.iv_contest_logo);
            contestText = itemView.findViewById(R.id.tv_contest_text);
            joinContestButton = itemView.findViewById(R.id.tv_join_contest);
            starIcon = itemView.findViewById(R.id.iv_star);
            voteText = itemView.findViewById(R.id.tv_vote);
            ratingBar = itemView.findViewById(R.id.rb_swipe_image);
        }
    }

    /**
     * View references for the regular post card, looked up once per holder so binding does not
     * search the view tree again.
     */
    public class ViewHolderOne extends RecyclerView.ViewHolder {

        private TextView tv_name;
        private ImageView ivOptions;
        private ReadMoreTextView tvPhotoCaption;
        private TextView tvUploadTime;
        private ImageView ivMainImage;
        private ImageView ivFullScreen;
        private LinearLayout llPicName;
        private ImageView ivUserImage;
        private TextView tvStarCounter;
        private RelativeLayout starMark;
        private TextView tvCommentCounter;
        private SimpleRatingBar ratingBar;
        private ImageView btnComment;
        private TextView btnUserRelationShip;
        private LinearLayout rootLayout;
        private RelativeLayout image_bottom_lay, topPanel;
        private ImageView dot;
        private DotsProgressBar progressBar;
        private TextView tvTotalEditCounter;
        private ImageView iv_feed_image_edit;
        private ImageView ivPrivacy;
        private ImageView ivBadge;
        private TextView tv_username;

        public ViewHolderOne(@NonNull View itemView) {
            super(itemView);
            tv_name = itemView.findViewById(R.id.tv_name);
            ivOptions = itemView.findViewById(R.id.textViewOptions);
            tvPhotoCaption = itemView.findViewById(R.id.userCAPTION);
            tvUploadTime = itemView.findViewById(R.id.uploadTIME);
            ivMainImage = itemView.findViewById(R.id.userPOST);
            ivFullScreen = itemView.findViewById(R.id.iv_fullscreen);
            llPicName = itemView.findViewById(R.id.ll_pic_name);
            ivUserImage = itemView.findViewById(R.id.userPIC);
            tvStarCounter = itemView.findViewById(R.id.ratingstarcount);
            starMark = itemView.findViewById(R.id.starMark);
            tvCommentCounter = itemView.findViewById(R.id.commentcount);
            ratingBar = itemView.findViewById(R.id.ratingBar);
            btnComment = itemView.findViewById(R.id.commenticon);
            btnUserRelationShip = itemView.findViewById(R.id.tv_user_relation);
            rootLayout = itemView.findViewById(R.id.rootLayout);
            image_bottom_lay = itemView.findViewById(R.id.image_bottom_lay);
            topPanel = itemView.findViewById(R.id.topPanel);
            dot = itemView.findViewById(R.id.dot);
            progressBar = itemView.findViewById(R.id.dotProgress);
            tvTotalEditCounter = itemView.findViewById(R.id.tv_feed_edit_count);
            iv_feed_image_edit = itemView.findViewById(R.id.iv_feed_image_edit);
            ivPrivacy = itemView.findViewById(R.id.iv_privacy_feed);
            ivBadge = itemView.findViewById(R.id.iv_badge);
            tv_username = itemView.findViewById(R.id.tv_username);
        }
    }
}
