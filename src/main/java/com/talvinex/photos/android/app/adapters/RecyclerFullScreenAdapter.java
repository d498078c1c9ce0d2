/*
 * Shows a list of photos full screen, one row per photo, in one of two modes chosen by the
 * isCompetitionPhoto flag passed to the constructor. In the plain mode, a one-star bar, a
 * double-tap on the image and a comment button let the user star a photo through
 * Utility.ratePicture. In the competition mode, a vote button and a Zoomy double-tap cast or
 * withdraw a vote through changeRating, and the row shows the poster's name, avatar, rank and
 * count. Each change is applied first to the shared Photo object and the views, and then every row
 * is rebound with notifyDataSetChanged. A failed competition call is undone by revertRating, and
 * competition votes are also posted as the changed Photo on the default EventBus.
 */
package com.talvinex.photos.android.app.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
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
import com.talvinex.photos.android.app.fragments.mainFeedFragments.CommentFragment;
import com.talvinex.photos.android.app.fragments.userProfileFragments.UserProfileFragment;
import com.talvinex.photos.android.app.interfaces.TalvinexApiInterface;
import com.talvinex.photos.android.app.modelData.Photo;
import com.talvinex.photos.android.app.network.TalvinexApiClient;
import com.talvinex.photos.android.app.others.DotsProgressBar;
import com.google.gson.JsonElement;
import com.iarcuschin.simpleratingbar.SimpleRatingBar;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class RecyclerFullScreenAdapter extends RecyclerView.Adapter<RecyclerFullScreenAdapter.MyViewHolder> {
  private final Context mContext;
  private final Activity mActivity;
  private final List<Photo> imageList;
  /**
   * True while voting is open; it gates the competition double-tap vote, the Vote label and, for
   * other users' photos, the whole rating row.
   */
  private final boolean isStarVisible;
  private final OfflineInfo offlineInfo;
  /**
   * Picks the branch in onBindViewHolder: false gives the plain star-and-comment layout and true
   * gives the competition vote layout.
   */
  private boolean isCompetitionPhoto;
  /**
   * Passed to Utility.showTitle before a poster's profile is opened.
   */
  private View rootView;

  public RecyclerFullScreenAdapter(Context mContext, Activity mActivity,
      List<Photo> imageList, boolean isStarVisible, boolean isCompetitionPhoto, View rootView) {
    this.mContext = mContext;
    this.mActivity = mActivity;
    this.imageList = imageList;
    this.isStarVisible = isStarVisible;
    this.isCompetitionPhoto = isCompetitionPhoto;
    this.rootView = rootView;
    // Supplies the signed-in user's id, which is compared case-insensitively with each poster's id
    // to tell the user's own photos apart.
    offlineInfo = new OfflineInfo(mContext);
  }

  /**
   * Sends the vote (1) or unvote (0) for a competition photo. The vote is already applied locally;
   * if the call fails or the server rejects it, the local vote and count are reverted.
   */
  private void changeRating(int rating, int id) {
    TalvinexApiInterface apiInterface = TalvinexApiClient.getClient(mContext)
        .create(TalvinexApiInterface.class);

    // Both values are sent as decimal strings, e.g. a vote on photo 42 sends "1" and "42", and an
    // unvote sends "0" and "42".
    Call<JsonElement> jsonElementCall = apiInterface
        .changeRatingForCompetition("https://www.photos.example/api/images/weeklycompetitionrating",
            String.valueOf(rating),
            String.valueOf(id));

    jsonElementCall.enqueue(new Callback<JsonElement>() {
      @Override
      public void onResponse(@NonNull Call<JsonElement> call, @NonNull Response<JsonElement> response) {
        // Any non-2xx status counts as a rejection; the body of a successful response is never
        // read.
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
   * Undoes an optimistic vote on the first photo with this id, but only if that photo's own vote
   * still matches the failed request. For example, a failed vote (rating 1) on a photo now at
   * myStarCount 1 and 10 stars goes back to 0 and 9, while a photo the user has already toggled
   * back is left alone. If no photo has this id, nothing changes and no rebind happens.
   */
  private void revertRating(int rating, int id) {
    for (Photo p : imageList) {
      if (p != null && p.getId() == id) {
        if (rating == 1 && p.getMyStarCount() == 1) {
          p.setMyStarCount(0);
          p.setStarsCount(p.getStarsCount() - 1);
        } else if (rating == 0 && p.getMyStarCount() == 0) {
          p.setMyStarCount(1);
          p.setStarsCount(p.getStarsCount() + 1);
        }
        // Rebinds every row so the vote label, the star bar and the count show the reverted
        // values.
        notifyDataSetChanged();
        break;
      }
    }
  }

  @Override
  public int getItemCount() {
    return imageList.size();
  }

  @NonNull
  @Override
  public MyViewHolder onCreateViewHolder(@NonNull final ViewGroup parent, final int p2) {
    View view = LayoutInflater.from(parent.getContext())
        .inflate(R.layout.model_reccycler_full_screen, parent, false);

    return new MyViewHolder(view);
  }

  /**
   * Plays the Tada effect once over 500 ms, since repeat(0) adds no extra runs; it is used on the
   * Vote label when a vote is cast.
   */
  void playTadaAnimation(View view) {
    YoYo.with(Techniques.Tada)
        .duration(500)
        .repeat(0)
        .playOn(view);
  }

  @Override
  public void onBindViewHolder(@NonNull final MyViewHolder holder, final int position) {
    try {
      // Because of the surrounding try, any exception in this bind, such as a photo with no poster
      // in competition mode, is printed, and the row keeps whatever was bound before that point.
      Photo photo = imageList.get(position);
      if (photo != null) {
        // The spinner is shown and the fallback avatar is hidden while loading; onError below
        // swaps them back.
        holder.progressBar.setVisibility(View.VISIBLE);
        holder.winner_photo_back.setVisibility(View.GONE);
        // Loads in two steps: the small picture appears first, and only after it succeeds is the
        // full picture loaded into the same view. noPlaceholder keeps the small picture on screen
        // until the large one replaces it.
        Picasso.get().load(photo.getPicUrlSmall()).into(holder.ivMainImage,
            new com.squareup.picasso.Callback() {
              @Override
              public void onSuccess() {
                holder.progressBar.setVisibility(View.GONE);
                Picasso.get()
                    .load(photo.getPicUrl())
                    .noPlaceholder()
                    .into(holder.ivMainImage);
              }

              @Override
              public void onError(Exception e) {
                holder.progressBar.setVisibility(View.GONE);
                holder.winner_photo_back.setVisibility(View.VISIBLE);
              }
            });

        Log.e("rl_full_screen_star", "onBindViewHolder isCompetitionPhoto: " + isCompetitionPhoto);
        if (!isCompetitionPhoto) {
          holder.llRating.setVisibility(View.GONE);
          holder.ll_star_comment_full_screen.setVisibility(View.VISIBLE);

          holder.btn_star_competition.setVisibility(View.GONE);

          // Only counts of 0 and 1 are handled; any other value leaves the bar as the recycled row
          // had it.
          if (photo.getMyStarCount() == 1) {
            holder.rbPublicInsiderPhoto.setRating(1);
          } else if (photo.getMyStarCount() == 0) {
            holder.rbPublicInsiderPhoto.setRating(0);
          }

          // A double-tap only adds a star and never removes one, and it needs a connection. For
          // example, a photo at 0 own stars and 4 in total goes to 1 and 5 and is sent with rating
          // 1.
          final GestureDetector detector = new GestureDetector(mContext,
              (new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onDoubleTap(MotionEvent ProgressBarEvent) {
                  if (Utility.isConnected(mContext)) {
                    if (holder.rbPublicInsiderPhoto.getRating() == 0) {
                      holder.rbPublicInsiderPhoto.setRating(1);
                      photo.setMyStarCount(1);
                      photo.setStarsCount(photo.getStarsCount() + 1);
                      imageList.set(position, photo);
                      Utility.ratePicture(mContext, (int) holder.rbPublicInsiderPhoto.getRating(), photo);
                      notifyDataSetChanged();
                    }
                  } else {
                    Utility.noConnetionMsg(mContext);
                  }

                  return true;
                }

                @Override
                public boolean onDoubleTapEvent(MotionEvent ProgressBarEvent) {

                  return true;
                }

                @Override
                public boolean onDown(MotionEvent motionEvent) {
                  // Returning true from onDown lets the detector claim the down event, so the
                  // touch listener consumes it and the view keeps receiving the rest of the
                  // gesture needed to detect a double tap.
                  return true;
                }

                @Override
                public void onLongPress(MotionEvent motionEvent) {
                  super.onLongPress(motionEvent);
                }
              }));

          // Every touch on the image goes to the detector, and events it does not claim fall
          // through to the view.
          holder.ivMainImage.setOnTouchListener((view, ProgressBarEvent) -> {
            if (detector.onTouchEvent(ProgressBarEvent)) {
              return true;
            }

            return false;
          });

          // Tapping the star area toggles the user's star: 1 becomes 0 and the total drops by one,
          // or 0 becomes 1 and the total rises by one; the new rating is then sent. When offline,
          // only a message is shown.
          holder.rl_full_screen_star.setOnClickListener(v -> {
            Log.e("rl_full_screen_star", "onBindViewHolder: cccccccc");
            if (Utility.isConnected(mContext)) {
              if (holder.rbPublicInsiderPhoto.getRating() == 1) {
                photo.setMyStarCount(0);
                holder.rbPublicInsiderPhoto.setRating(0);
                photo.setStarsCount(photo.getStarsCount() - 1);
              } else if (holder.rbPublicInsiderPhoto.getRating() == 0) {
                holder.rbPublicInsiderPhoto.setRating(1);
                photo.setMyStarCount(1);
                photo.setStarsCount(photo.getStarsCount() + 1);
              }

              // The list entry is the same Photo object that was changed above; set keeps it at
              // this bound position.
              imageList.set(position, photo);
              Utility.ratePicture(mContext, (int) holder.rbPublicInsiderPhoto.getRating(), photo);
              notifyDataSetChanged();
            } else {
              Utility.noConnetionMsg(mContext);
            }
          });

          holder.ivComment.setOnClickListener(v -> {
            // Forces portrait before leaving the full-screen view for the comment screen, which is
            // added to the back stack.
            mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            Utility.replaceFramgentWithBackStack(mContext, CommentFragment.newInstance(photo));
          });

        } else {
          holder.winnerName.setText(photo.getPoster().getName());

          // The vote label and the single-star bar both follow the user's own vote; other counts
          // leave them unchanged.
          if (photo.getMyStarCount() == 1) {
            holder.ratingBarCompetitionPhoto.setRating(1);
            holder.tvVote.setText(R.string.voted);
          } else if (photo.getMyStarCount() == 0) {
            holder.ratingBarCompetitionPhoto.setRating(0);
            holder.tvVote.setText(R.string.vote);
          }

          holder.tvStarCount.setText(String.valueOf(photo.getStarsCount()));

          holder.winnerName.setOnClickListener(v -> {
            mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            Utility.showTitle(mContext, rootView);
            Utility.replaceFramgentWithBackStack(mContext,
                UserProfileFragment.newInstance(photo.getPoster().getUserId()));
          });

          holder.winnerPhoto.setOnClickListener(v -> {
            mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            Utility.showTitle(mContext, rootView);
            Utility.replaceFramgentWithBackStack(mContext,
                UserProfileFragment.newInstance(photo.getPoster().getUserId()));
          });

          // Toggles the vote and updates the model before changeRating sends the change. For
          // another user's photo, the shown count is read back from the label and moved by one,
          // e.g. "7" becomes "8" on a vote. For the user's own photo, the label is rewritten from
          // the model count instead.
          holder.btn_star_competition.setOnClickListener(view -> {
            if (!offlineInfo.getUserId().equalsIgnoreCase(photo.getPoster().getUserId())) {
              if (holder.ratingBarCompetitionPhoto.getRating() == 1) {
                photo.setMyStarCount(0);

                holder.ratingBarCompetitionPhoto.setRating(0);
                holder.tvVote.setText(R.string.vote);

                // Parsing expects the label to hold a plain integer, as it does when set from
                // getStarsCount during bind.
                int star = Integer.parseInt(holder.tvStarCount.getText().toString());
                holder.tvStarCount.setText(String.valueOf(star - 1));
                photo.setStarsCount(photo.getStarsCount() - 1);
                changeRating(0, photo.getId());
              } else if (holder.ratingBarCompetitionPhoto.getRating() == 0) {
                holder.ratingBarCompetitionPhoto.setRating(1);
                photo.setMyStarCount(1);
                holder.tvVote.setText(R.string.voted);
                playTadaAnimation(holder.tvVote);

                int star = Integer.parseInt(holder.tvStarCount.getText().toString());
                holder.tvStarCount.setText(String.valueOf(star + 1));
                photo.setStarsCount(photo.getStarsCount() + 1);
                changeRating(1, photo.getId());
              }
            } else {
              if (holder.ratingBarCompetitionPhoto.getRating() == 1) {
                photo.setMyStarCount(0);
                holder.ratingBarCompetitionPhoto.setRating(0);
                holder.tvVote.setText(R.string.vote);
                photo.setStarsCount(photo.getStarsCount() - 1);
                changeRating(0, photo.getId());
              } else if (holder.ratingBarCompetitionPhoto.getRating() == 0) {
                holder.ratingBarCompetitionPhoto.setRating(1);
                holder.tvVote.setText(R.string.voted);
                playTadaAnimation(holder.tvVote);
                photo.setMyStarCount(1);
                photo.setStarsCount(photo.getStarsCount() + 1);
                changeRating(1, photo.getId());
              }

              holder.tvStarCount.setText(String.valueOf(photo.getStarsCount()));
            }

            // Rebinds all rows, then posts the changed Photo on the default EventBus for any
            // subscriber.
            notifyDataSetChanged();
            EventBus.getDefault().post(photo);
          });

          // Zoomy takes an Activity, so mContext must be one here; any other Context makes the
          // cast throw, and the catch then skips the rest of this bind. Tap and long press do
          // nothing, and a double tap can only cast a vote, never withdraw one.
          new Zoomy.Builder((Activity) mContext).target(holder.ivMainImage)
              .tapListener(v -> {
              })
              .longPressListener(v -> {
              })
              .doubleTapListener(v -> {
                // A double-tap votes only while voting is open and the photo is not a top-ranked
                // one.
                if (isStarVisible && !photo.isTop()) {
                  if (!offlineInfo.getUserId().equalsIgnoreCase(photo.getPoster().getUserId())) {
                    if (holder.ratingBarCompetitionPhoto.getRating() == 0) {
                      holder.ratingBarCompetitionPhoto.setRating(1);
                      holder.tvVote.setText(R.string.voted);
                      playTadaAnimation(holder.tvVote);
                      photo.setMyStarCount(1);

                      int star = Integer.parseInt(holder.tvStarCount.getText().toString());
                      holder.tvStarCount.setText(String.valueOf(star + 1));
                      photo.setStarsCount(photo.getStarsCount() + 1);
                      changeRating(1, photo.getId());
                    }
                  } else {
                    if (holder.ratingBarCompetitionPhoto.getRating() == 0) {
                      holder.ratingBarCompetitionPhoto.setRating(1);
                      holder.tvVote.setText(R.string.voted);
                      playTadaAnimation(holder.tvVote);
                      photo.setMyStarCount(1);
                      photo.setStarsCount(photo.getStarsCount() + 1);
                      changeRating(1, photo.getId());
                    }

                    holder.tvStarCount.setText(String.valueOf(photo.getStarsCount()));
                  }

                  notifyDataSetChanged();
                  EventBus.getDefault().post(photo);
                }
              })
              .zoomListener(new ZoomListener() {
                @Override
                public void onViewStartedZooming(View view) {
                }

                @Override
                public void onViewEndedZooming(View view) {
                }
              })
              .register();

          // Competition mode swaps the star-and-comment bar for the vote row; the checks below may
          // hide that row again.
          holder.llRating.setVisibility(View.VISIBLE);
          holder.ll_star_comment_full_screen.setVisibility(View.GONE);

          Picasso.get().load(photo.getPoster().getProfilePicUrlSmall())
              .error(R.drawable.ic_user).into(holder.winnerPhoto, new com.squareup.picasso.Callback() {
            @Override
            public void onSuccess() {

            }

            @Override
            public void onError(Exception e) {
            }
          });

          holder.winnerName.setText(photo.getPoster().getName());

          holder.winnerName.setOnClickListener(v -> {
            mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            Utility.showTitle(mContext, rootView);
            Utility.replaceFramgentWithBackStack(mContext,
                UserProfileFragment.newInstance(photo.getPoster().getUserId()));
          });

          holder.winnerPhoto.setOnClickListener(v -> {
            mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            Utility.showTitle(mContext, rootView);
            Utility.replaceFramgentWithBackStack(mContext,
                UserProfileFragment.newInstance(photo.getPoster().getUserId()));
          });

          if (photo.getMyStarCount() == 1) {
            holder.ratingBarCompetitionPhoto.setRating(1);
            holder.tvVote.setText(R.string.voted);
          } else if (photo.getMyStarCount() == 0) {
            holder.ratingBarCompetitionPhoto.setRating(0);
            holder.tvVote.setText(R.string.vote);
          }

          // The count label always shows the model's total, which the vote handlers above then
          // adjust.
          holder.tvStarCount.setText(String.valueOf(photo.getStarsCount()));

          // This only ever shows the Vote label; the top-photo branch below hides it again.
          if (isStarVisible && !photo.isTop()) {
            holder.tvVote.setVisibility(View.VISIBLE);
          }

          // Owners always see their count and the star bar. For other users' photos the count
          // stays hidden, and the rating row is shown only while voting is open.
          if (offlineInfo.getUserId().equalsIgnoreCase(photo.getPoster().getUserId())) {
            holder.tvStarCount.setVisibility(View.VISIBLE);
            holder.ratingBarCompetitionPhoto.setVisibility(View.VISIBLE);
          } else {
            holder.tvStarCount.setVisibility(View.GONE);

            if (!isStarVisible) {
              holder.llRating.setVisibility(View.GONE);
            } else {
              holder.llRating.setVisibility(View.VISIBLE);
            }
          }

          // Top photos show their rank, hide the Vote label, show the count and hide the star bar.
          // Ranks 1 to 3 get "1st", "2nd" and "3rd"; any other rank keeps whatever rank text the
          // recycled row had.
          if (photo.isTop()) {
            holder.winnerRank.setVisibility(View.VISIBLE);
            holder.tvVote.setVisibility(View.GONE);

            switch (photo.getRank()) {
              case 1:
                holder.winnerRank.setText("1st");

                holder.ll_pic_name.setVisibility(View.VISIBLE);

                holder.tvStarCount.setVisibility(View.VISIBLE);

                holder.ratingBarCompetitionPhoto.setVisibility(View.GONE);
                break;
              case 2:
                holder.winnerRank.setText("2nd");
                holder.tvStarCount.setVisibility(View.VISIBLE);

                holder.ll_pic_name.setVisibility(View.VISIBLE);

                holder.ratingBarCompetitionPhoto.setVisibility(View.GONE);
                break;
              case 3:
                holder.winnerRank.setText("3rd");
                holder.tvStarCount.setVisibility(View.VISIBLE);

                holder.ll_pic_name.setVisibility(View.VISIBLE);

                holder.ratingBarCompetitionPhoto.setVisibility(View.GONE);
                break;
            }
          } else {
            // Non-top photos hide the rank and show the star bar.
            holder.winnerRank.setVisibility(View.GONE);
            holder.ratingBarCompetitionPhoto.setVisibility(View.VISIBLE);
          }
        }
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Holds the row's views, looked up once for each inflated row. Both rating bars are set to a
   * single star, so their rating reads 0 for not voted and 1 for voted.
   */
  public class MyViewHolder extends RecyclerView.ViewHolder {
    private ImageView ivMainImage;
    private TextView tvStarCount;
    private DotsProgressBar progressBar;
    private LinearLayout llRating;
    private LinearLayout ll_pic_name;
    private LinearLayout ll_star_comment_full_screen;

    private Button btn_star_competition;
    private SimpleRatingBar ratingBarCompetitionPhoto;
    private SimpleRatingBar rbPublicInsiderPhoto;

    private CircleImageView winnerPhoto;
    private CircleImageView winner_photo_back;
    private TextView winnerName;
    private ImageView ivComment;
    private TextView winnerRank;
    private final TextView tvVote;
    private RelativeLayout rl_full_screen_star;

    public MyViewHolder(View view) {
      super(view);
      ivMainImage = view.findViewById(R.id.iv_competition_image);
      tvStarCount = view.findViewById(R.id.rating_star_count_sliding);
      progressBar = view.findViewById(R.id.swipe_dot_progress);
      llRating = view.findViewById(R.id.ll_rating_swipe);
      ll_pic_name = view.findViewById(R.id.ll_pic_name);
      ll_star_comment_full_screen = view.findViewById(R.id.ll_star_comment_full_screen);
      btn_star_competition = view.findViewById(R.id.btn_star_competition);
      ratingBarCompetitionPhoto = view.findViewById(R.id.rb_swipe_image);
      rbPublicInsiderPhoto = view.findViewById(R.id.ratingBar_photo_full_screen);
      winnerPhoto = view.findViewById(R.id.winner_photo);
      winner_photo_back = view.findViewById(R.id.winner_photo_back);
      winnerName = view.findViewById(R.id.winner_name);
      ivComment = view.findViewById(R.id.iv_comment_full_screen);
      winnerRank = view.findViewById(R.id.winner_rank);
      rl_full_screen_star = view.findViewById(R.id.rl_full_screen_star);

      ratingBarCompetitionPhoto.setNumberOfStars(1);
      rbPublicInsiderPhoto.setNumberOfStars(1);
      tvVote = view.findViewById(R.id.tv_vote);
    }
  }
}
