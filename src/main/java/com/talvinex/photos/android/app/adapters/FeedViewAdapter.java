/*
 * Binds a list of Photo items to feed cards, each showing the poster, a badge, a relationship
 * label, star, comment and edit counts, a privacy icon and a caption in which hashtags and tagged
 * users become clickable. Each bind starts the dot progress indicator and loads the small image
 * through Picasso. Only when that load succeeds is the image height set from its aspect ratio and
 * the full-size image loaded over it. Star taps and double taps on the image change the Photo in
 * place, write it back into the shared list, refresh the adapter and send the rating through
 * Utility. Navigation taps push a fragment onto the back stack via Utility, and relationship taps
 * go to the iChangeRelationInFeed callback.
 */
package com.talvinex.photos.android.app.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.text.method.LinkMovementMethod;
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
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.talvinex.photos.android.app.R;
import com.talvinex.photos.android.app.Utility;
import com.talvinex.photos.android.app.database.OfflineInfo;
import com.talvinex.photos.android.app.enam.PhotoAccessType;
import com.talvinex.photos.android.app.fragments.HashtagResultsFragments;
import com.talvinex.photos.android.app.fragments.StarredFragment;
import com.talvinex.photos.android.app.fragments.fullScreenFragments.RecyclerFullScreenFragment;
import com.talvinex.photos.android.app.fragments.mainFeedFragments.CommentFragment;
import com.talvinex.photos.android.app.fragments.mainFeedFragments.MainFeedSeeAllFragment;
import com.talvinex.photos.android.app.fragments.userProfileFragments.UserProfileFragment;
import com.talvinex.photos.android.app.interfaces.iChangeRelationInFeed;
import com.talvinex.photos.android.app.modelData.Comment;
import com.talvinex.photos.android.app.modelData.Photo;
import com.talvinex.photos.android.app.modelData.Tag;
import com.talvinex.photos.android.app.others.DotsProgressBar;
import com.iarcuschin.simpleratingbar.SimpleRatingBar;
import com.klinker.android.link_builder.Link;
import com.klinker.android.link_builder.LinkBuilder;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kr.co.prnd.readmore.ReadMoreTextView;

public class FeedViewAdapter extends RecyclerView.Adapter<FeedViewAdapter.MyViewHolder> {

    public CommentAdapter commentAdapter;
    private Context mContext;
    private String TAG = "SwipeFeedRecyclerAdapter";
    /**
     * Holds the caller's list itself, not a copy, so item counts, ids and the rating write-backs
     * all use the same list the caller owns.
     */
    private ArrayList<Photo> hashTagList;
    private RecyclerView rvSliding;
    private int page;
    private boolean isLoaded = false;
    private LayoutInflater layoutInflater;
    /**
     * Supplies the current user's id, which hides the relationship button on one's own posts, and
     * the screen-height values used to size post images.
     */
    private OfflineInfo offlineInfo;
    private Fragment fragment;
    private iChangeRelationInFeed iChangeRelationInFeed;
    private List<Comment> tempList;
    private String feedView;
    private static final String SPACE = " ";
    private PhotoAccessType photoAccessType;
    /**
     * Loaded once in the constructor and shared by every hashtag and tagged-user link, so caption
     * binding does not fetch the font again.
     */
    private final Typeface typeface;

    public FeedViewAdapter(Context mContext, ArrayList<Photo> photoArrayList, Fragment fragment, RecyclerView rvSliding, int page,
                           iChangeRelationInFeed iChangeRelationInFeed, PhotoAccessType photoAccessType) {
        this.mContext = mContext;
        this.hashTagList = photoArrayList;
        this.rvSliding = rvSliding;
        this.page = page;
        this.fragment = fragment;
        layoutInflater = LayoutInflater.from(mContext);
        offlineInfo = new OfflineInfo(mContext);
        this.iChangeRelationInFeed = iChangeRelationInFeed;
        this.photoAccessType = photoAccessType;
        typeface = ResourcesCompat.getFont(mContext, R.font.montserrat_bold);
    }


    @Override
    public int getItemCount() {
        return hashTagList.size();
    }

    @Override
    public long getItemId(int pos) {
        // Uses the photo's id as the item id; RecyclerView only relies on it when stable ids are
        // enabled on the adapter.
        return hashTagList.get(pos).getId();
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        // attachToRoot is false because RecyclerView adds the item view to the parent itself.
        View listItem = layoutInflater.inflate(R.layout.model_feed_posts, parent, false);
        return new MyViewHolder(listItem);
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, @SuppressLint("RecyclerView") final int position) {
        // An exception anywhere in binding is caught and printed, so that card stays partly bound
        // while the rest of the list keeps working.
        try {
            Photo photo = hashTagList.get(position);
            if (photo != null) {


                Picasso.get().load(photo.getPoster().getProfilePicURL()).into(holder.propic);

                // A one-element array lets the Picasso callback below store the loaded bitmap,
                // since an anonymous class can only capture effectively final locals.
                final Bitmap[] map = new Bitmap[1];


                // The brand-ambassador check comes first, so a poster who is also verified gets
                // the red badge, not the blue one.
                if (photo.getPoster().getBrandAmbassador()) {
                    holder.ivBadge.setVisibility(View.VISIBLE);
                    holder.ivBadge.setImageResource(R.drawable.ic_badge_red);

                } else if (photo.getPoster().getVerified()) {
                    holder.ivBadge.setVisibility(View.VISIBLE);
                    holder.ivBadge.setImageResource(R.drawable.ic_badge_blue);

                } else {
                    holder.ivBadge.setVisibility(View.GONE);
                }

                holder.username.setText(photo.getPoster().getName());

                holder.postTime.setText(photo.getEventTime());

                /*Checks if the picture is already rated by current user it stores 1 in photo getMyStarCount()*/
                if (photo.getMyStarCount() >= 1) { // if 1 then rated if 0 then not rated
                    holder.ratingBar.setRating(1f);
                } else {
                    holder.ratingBar.setRating(0f);
                }


                /*disable button if that is myself*/
                if (photo.getPoster().getUserId().equalsIgnoreCase(offlineInfo.getUserId())) {
                    holder.btnUserRelationShip.setVisibility(View.GONE);
                    holder.dot.setVisibility(View.GONE);
                } else {

                    /*set text by relationship*/
                    if (photo.is_mutual()) {
                        holder.btnUserRelationShip.setText("Mutual");
                    } else if (photo.isHe_follow()) {
                        holder.btnUserRelationShip.setText("Follower");
                    } else if (photo.isMe_follow()) {
                        holder.btnUserRelationShip.setText("Following");
                    } else {
                        holder.btnUserRelationShip.setText("Follow");
                    }

                    holder.btnUserRelationShip.setVisibility(View.VISIBLE);
                    holder.dot.setVisibility(View.VISIBLE);
                }


                // Only an exact count of 1 takes the singular form; 0 gives "0 stars" and 12 gives
                // "12 stars". The comment and edit counts below follow the same rule.
                if (photo.getStarsCount() == 1) { // display 1 for singular and number for plural
                    holder.totalStars.setText("1 star"); // singular
                } else { // otherwise show the count
                    holder.totalStars.setText(photo.getStarsCount() + " stars");  // plural
                }

                if (photo.getCommentsCount() == 1) {
                    holder.totalComments.setText("1 comment"); // singular
                } else {
                    holder.totalComments.setText(photo.getCommentsCount() + " comments"); // plural
                }

                if (photo.getTotalEditPhoto() == 1) {
                    holder.tvFeedEditCount.setText("1 edit");
                } else {
                    holder.tvFeedEditCount.setText(photo.getTotalEditPhoto() + " edits");
                }

                /*
                 * show progress Dots
                 * */
                holder.progressBar.setVisibility(View.VISIBLE);

                // The dots run until either Picasso callback below stops and hides them.
                holder.progressBar.start();

                // A new detector is built on every bind so that its handlers capture this holder,
                // photo and position.
                GestureDetector gesture = new GestureDetector(mContext, new GestureDetector.SimpleOnGestureListener() {
                    @Override
                    public boolean onDown(MotionEvent e) {
                        // Returning true on down lets the detector keep receiving the touch
                        // stream, which it needs to recognise a double tap.
                        return true;
                    }

                    @Override
                    public boolean onDoubleTap(MotionEvent e) {

                        if (Utility.isConnected(mContext)) {
                            // A double tap only ever adds a star and never removes one. With 4
                            // stars and no rating of your own, the bar goes to 1, your count to 1,
                            // the total to 5, and the label reads "5 stars". If you already rated,
                            // the totals stay the same, but the rating is still sent again.
                            if (holder.ratingBar.getRating() == 0f) {
                                holder.ratingBar.setRating(1f);
                                photo.setMyStarCount(1);
                                photo.setStarsCount((photo.getStarsCount() + 1));  // update statics of +1
                            }

                            if (photo.getStarsCount() == 1) { // display 1 for singular and number for plural
                                holder.totalStars.setText("1 star"); // singular
                            } else { // otherwise show the count
                                holder.totalStars.setText(photo.getStarsCount() + " stars");  // plural
                            }

                            // Stores the changed photo at the captured position and rebinds every
                            // visible card, so the label and bar are drawn again from the photo's
                            // new fields.
                            hashTagList.set(position, photo);
                            FeedViewAdapter.this.notifyDataSetChanged();

                            // The bar holds only 0 or 1 here, so the int cast sends exactly that
                            // value.
                            Utility.ratePicture(mContext, (int) holder.ratingBar.getRating(), photo);  // updating main photo rate

                        } else {
                            Utility.noConnetionMsg(mContext);
                        }

                        return true;
                    }

                    @Override
                    public boolean onDoubleTapEvent(MotionEvent e) {
                        return true;
                    }

                    @Override
                    public void onLongPress(MotionEvent e) {
                        super.onLongPress(e);
                    }
                });

                // The listener returns the detector's result, and because onDown returns true the
                // image consumes its touches for gesture handling.
                holder.postImg.setOnTouchListener((v, event) -> gesture.onTouchEvent(event));

                /*Loading small image first*/
                Picasso.get().load(photo.getPicUrlSmall()).placeholder(R.drawable.shape_placeholder)
                        .into(holder.postImg, new Callback() {
                            @Override
                            public void onSuccess() {
                                // On success the progress dots are stopped and the card's
                                // sections, which stay hidden until a result arrives, are shown.
                                holder.progressBar.stop();
                                holder.progressBar.setVisibility(View.GONE);

                                holder.rootLayout.setVisibility(View.VISIBLE);
                                holder.caption.setVisibility(View.VISIBLE);
                                holder.image_bottom_lay.setVisibility(View.VISIBLE);
                                holder.topPanel.setVisibility(View.VISIBLE);

                                holder.postImg.invalidate();

                                // Reads the loaded bitmap to compare its height with its width.
                                Bitmap bitmap = ((BitmapDrawable) holder.postImg.getDrawable()).getBitmap();
                                map[0] = bitmap;

                                // Portrait images get the seventy height, landscape the forty and
                                // square the fifty. For example, 1080 wide by 1350 high is taller
                                // than wide, so it takes the seventy value. The three branches
                                // cover every case.
                                if (map[0].getHeight() > map[0].getWidth()) {
                                    holder.postImg.getLayoutParams().height = offlineInfo.getScreenHeightSeventy();
                                } else if (map[0].getHeight() < map[0].getWidth()) {
                                    holder.postImg.getLayoutParams().height = offlineInfo.getScreenHeightForty();
                                } else if (map[0].getHeight() == map[0].getWidth()) {
                                    holder.postImg.getLayoutParams().height = offlineInfo.getScreenHeightFifty();
                                }

                                holder.postImg.requestFocus();

                                /*loading better image*/
                                Picasso.get().load(photo.getPicUrl()).noPlaceholder().into(holder.postImg);
                            }

                            @Override
                            public void onError(Exception e) {
                                holder.progressBar.stop();
                                holder.progressBar.setVisibility(View.GONE);

                                holder.rootLayout.setVisibility(View.VISIBLE);
                                holder.caption.setVisibility(View.VISIBLE);
                                holder.image_bottom_lay.setVisibility(View.VISIBLE);
                                holder.topPanel.setVisibility(View.VISIBLE);
                            }
                        });

                holder.commentsBtn.setVisibility(View.VISIBLE);

                holder.totalComments.setVisibility(View.VISIBLE);

                /*Privacy settings*/
                if (photo.getPrivacy().equalsIgnoreCase("friends") || photo.getPrivacy().equalsIgnoreCase("insider")) {
                    holder.privacyIcon.setImageResource(R.drawable.shape_circle_stock_gray);
                } else if (photo.getPrivacy().equalsIgnoreCase("public")) {
                    holder.privacyIcon.setImageResource(R.drawable.shape_circle_solid_gray);
                }



                // A name such as "user1" is shown as "@user1", one that already starts with '@' is
                // kept as is, and an empty name shows a single space.
                if (!"".equals(photo.getPoster().getUserName())) { //checking if username has @ sign or not
                    if (photo.getPoster().getUserName().charAt(0) != '@') {
                        holder.tv_username.setText("@" + photo.getPoster().getUserName());  // appending @ to username
                    } else {
                        holder.tv_username.setText(photo.getPoster().getUserName());
                    }
                } else {
                    holder.tv_username.setText(" ");  // if empty, storing blank
                }

                // The comment icon and the comment count both open the same comment screen for
                // this photo.
                holder.commentsBtn.setOnClickListener(view -> Utility.replaceFramgentWithBackStack(mContext, CommentFragment.newInstance(photo))); // comment button

                holder.totalComments.setOnClickListener(view -> Utility.replaceFramgentWithBackStack(mContext, CommentFragment.newInstance(photo))); // comment fragment with comment number count

                holder.tv_username.setOnClickListener(view -> Utility.replaceFramgentWithBackStack(mContext, UserProfileFragment.newInstance(photo.getPoster().getUserId())));  //@username replacing with userProfileFragment


                // Tapping the star toggles your rating. If it was 1, it drops to 0 and the total
                // goes down by one, so a rated photo with 3 stars shows "2 stars". If it was 0,
                // both go up by one. The new value is then written back and sent, just as with a
                // double tap.
                holder.starMark.setOnClickListener(view -> {

                    if (Utility.isConnected(mContext)) {

                        if (holder.ratingBar.getRating() == 1f) {
                            photo.setMyStarCount(0);  // if rating was one then i will set zero and decreasing  it from photo star count
                            holder.ratingBar.setRating(0f);
                            photo.setStarsCount((photo.getStarsCount() - 1));

                        } else if (holder.ratingBar.getRating() == 0f) {
                            holder.ratingBar.setRating(1f);
                            photo.setMyStarCount(1);
                            photo.setStarsCount((photo.getStarsCount() + 1));
                        }

                        if (photo.getStarsCount() == 1) { // display 1 for singular and number for plural
                            holder.totalStars.setText("1 star"); // singular
                        } else { // otherwise show the count
                            holder.totalStars.setText(photo.getStarsCount() + " stars");  // plural
                        }

                        hashTagList.set(position, photo);
                        FeedViewAdapter.this.notifyDataSetChanged();
                        Utility.ratePicture(mContext, (int) holder.ratingBar.getRating(), photo);  // updating main photo rate
                    } else {
                        Utility.noConnetionMsg(mContext);
                    }
                });


                /*Total star count clicked will open StarredFragment with Total stars count*/
                holder.totalStars.setOnClickListener(v -> Utility.replaceFramgentWithBackStack(mContext, StarredFragment.newInstance(String.valueOf(photo.getPictureId()), String.valueOf(photo.getStarsCount()))));


                // These four sections are hidden on every bind in this adapter.
                holder.rlLikeUnlike.setVisibility(View.GONE);
                holder.llEditedPerson.setVisibility(View.GONE);
                holder.tvSeeAll.setVisibility(View.GONE);
                holder.ivDelete.setVisibility(View.GONE);

                /*Show options pop Window when clicked*/
                holder.textViewOptions.setOnClickListener(view -> Utility.showCustomDialog(mContext, photo, offlineInfo, hashTagList, this, photoAccessType));


                holder.tvSeeAll.setOnClickListener(v -> Utility.replaceFramgentWithBackStack(
                        mContext, MainFeedSeeAllFragment.newInstance(photo, String.valueOf(photo.getId()))));

                // The name row, profile picture and display name all open the poster's profile,
                // just as the @username does.
                holder.llPicName.setOnClickListener(v -> Utility.replaceFramgentWithBackStack(mContext, UserProfileFragment.newInstance(photo.getPoster().getUserId())));

                holder.propic.setOnClickListener(v -> Utility.replaceFramgentWithBackStack(mContext, UserProfileFragment.newInstance(photo.getPoster().getUserId())));

                holder.username.setOnClickListener(v -> Utility.replaceFramgentWithBackStack(mContext, UserProfileFragment.newInstance(photo.getPoster().getUserId())));


                /*Open edited photos*/
                holder.iv_feed_image_edit.setOnClickListener(v -> Utility.replaceFramgentWithBackStack(mContext, MainFeedSeeAllFragment.newInstance(photo, String.valueOf(photo.getId()))));

                /*Open edited photos*/
                holder.tvFeedEditCount.setOnClickListener(v -> Utility.replaceFramgentWithBackStack(mContext, MainFeedSeeAllFragment.newInstance(photo, String.valueOf(photo.getId()))));

                /*relatioship change */
                holder.btnUserRelationShip.setOnClickListener(v -> {
                    // The button's current label ("Mutual", "Follower", "Following" or "Follow")
                    // is passed as the relation state, together with the photo.
                    iChangeRelationInFeed.changeRelations(holder.btnUserRelationShip.getText().toString(), photo);
                });


                /*open fullscreen mode */
                holder.fullScreenIcon.setOnClickListener(view -> {
                    // Full screen mode gets the adapter position, the photo and whether the photo
                    // is competing, with the third argument fixed at false.
                    Utility.replaceFramgentWithBackStack(mContext, RecyclerFullScreenFragment.newInstance(position, photo, false, photo.isIsCompeting()));
                });

                final ArrayList<Link> links = new ArrayList<>();

                // Matches '#' followed by one or more word characters; in "Sunset #beach_day!" the
                // match is "#beach_day", and the '!' ends it.
                Pattern hashtagPattern = Pattern.compile("#\\w+");
                Matcher hashtagMatcher = hashtagPattern.matcher(photo.description);

                /*Linkify tagged users*/
                for (Tag tags : photo.tags) {

                    // Blocked tagged users get no link, so their @mention stays plain caption
                    // text; each other tag opens that user's profile.
                    if (!tags.isBlocked()) {
                        links.add(new Link("@" + tags.getUserName()).setTypeface(typeface).setTextColor(Color.parseColor("#767575"))
                                .setUnderlined(false).setHighlightAlpha(0.4f).setOnClickListener(clickedText -> {
                                    Utility.replaceFramgentWithBackStack(mContext, UserProfileFragment.newInstance(tags.getUserId()));
                                }));
                    }
                }

                /*Linkify for Hashtags*/
                while (hashtagMatcher.find()) {
                    String hashTag = Objects.requireNonNull(hashtagMatcher.group(0));
                    // replaceFirst removes only the leading '#', so "#beach_day" opens results for
                    // "beach_day".
                    String hashTagWithOutHash = hashTag.replaceFirst("#", "");

                    links.add(new Link(hashTag).setTypeface(typeface).setTextColor(Color.parseColor("#767575"))
                            .setUnderlined(false).setHighlightAlpha(0.4f).setOnClickListener(clickedHashtag -> {
                                Utility.replaceFramgentWithBackStack(mContext, HashtagResultsFragments.newInstance(hashTagWithOutHash));
                            }));
                }

                // The read-more state is reset and the plain description is set first, so a
                // caption with no links still shows its text.
                holder.caption.collapse();
                holder.caption.setText(photo.description);

                if (!links.isEmpty()) {

                    // When any link exists, the plain text is replaced with styled text that has
                    // the links applied.
                    CharSequence text = LinkBuilder.from(mContext, photo.description).addLinks(links).build();

                    holder.caption.setText(text);
                    // LinkMovementMethod is what passes taps on the caption to the links' click
                    // handlers.
                    holder.caption.setMovementMethod(LinkMovementMethod.getInstance());
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onViewDetachedFromWindow(@NonNull MyViewHolder holder) {
        super.onViewDetachedFromWindow(holder);
        // Clears any animation left on the card when it scrolls off, so a reused view starts
        // without one.
        holder.itemView.clearAnimation();
    }

    /**
     * Inner class so its constructor can read the adapter's offlineInfo, which the adapter
     * constructor has already set before any holder is created. It looks up each view once for
     * reuse across binds.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        private ImageView textViewOptions, propic, dot, privacyIcon, postImg, fullScreenIcon, ivDelete, iv_feed_image_edit, commentsBtn, ivBadge;
        private TextView username, postTime, totalStars, tvEditedUserName, totalComments, tv_username, tvFeedEditCount, btnUserRelationShip, tvSeeAll;
        private RelativeLayout starMark, image_bottom_lay,rlLikeUnlike,topPanel;
        private ReadMoreTextView  caption;
        private LinearLayout llPicName, llEditedPerson, rootLayout;
        private SimpleRatingBar ratingBar;
        private DotsProgressBar progressBar;

        public  MyViewHolder(View itemView) {
            super(itemView);

            fullScreenIcon = itemView.findViewById(R.id.iv_fullscreen);

            /*textViewOptions clickable*/
            textViewOptions = itemView.findViewById(R.id.textViewOptions);

            username = itemView.findViewById(R.id.tv_name);
            caption = itemView.findViewById(R.id.userCAPTION);
            postTime = itemView.findViewById(R.id.uploadTIME);


            postImg = itemView.findViewById(R.id.userPOST);
            llPicName = itemView.findViewById(R.id.ll_pic_name);

            propic = itemView.findViewById(R.id.userPIC);
            totalStars = itemView.findViewById(R.id.ratingstarcount);

            starMark = itemView.findViewById(R.id.starMark);

            totalComments = itemView.findViewById(R.id.commentcount);
            ratingBar = itemView.findViewById(R.id.ratingBar);

            tv_username = itemView.findViewById(R.id.tv_username);

            topPanel = itemView.findViewById(R.id.topPanel);

            image_bottom_lay = itemView.findViewById(R.id.image_bottom_lay);

            commentsBtn = itemView.findViewById(R.id.commenticon);
            tvFeedEditCount = itemView.findViewById(R.id.tv_feed_edit_count);

            progressBar = itemView.findViewById(R.id.homeprogress);

            privacyIcon = itemView.findViewById(R.id.iv_privacy_feed);

            rlLikeUnlike = itemView.findViewById(R.id.ll_like_unlike);
            llEditedPerson = itemView.findViewById(R.id.ll_edited_person_name_image);
            iv_feed_image_edit = itemView.findViewById(R.id.iv_feed_image_edit);
            btnUserRelationShip = itemView.findViewById(R.id.tv_user_relation);

            rootLayout = itemView.findViewById(R.id.rootLayout);

            dot = itemView.findViewById(R.id.dot);

            tvEditedUserName = itemView.findViewById(R.id.tv_edit_person_name_feed);

            ivDelete = itemView.findViewById(R.id.iv_feed_delete);

            tvSeeAll = itemView.findViewById(R.id.tv_see_all);

            ivBadge = itemView.findViewById(R.id.iv_badge);

            postTime.setVisibility(View.VISIBLE);
            // Sets the default square-image height that a card keeps until a small image loads and
            // sets the height from its shape.
            postImg.getLayoutParams().height = offlineInfo.getScreenHeightFifty();
            postImg.requestFocus();
        }
    }
}
