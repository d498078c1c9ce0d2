/*
 * Shows a vertical, scrollable feed of the photos handed in through the arguments, opened at a
 * chosen position, with a floating menu for moving to other screens. onAttach stores the host,
 * onCreate reads the photo list, start position and title, and onCreateView first finds the views
 * and then calls action() to wire the adapter, the listeners, EventBus registration and analytics.
 * EventBus events for removed or updated photos, follow changes and notifications change postList
 * or the menu tint on the UI thread and then refresh the adapter. Follow taps from the adapter
 * arrive in changeRelations, which updates local flags and counters before sending the request;
 * the fragment leaves EventBus in onDestroy.
 */
package com.talvinex.photos.android.app.fragments.searchFragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;
import com.talvinex.photos.android.app.R;
import com.talvinex.photos.android.app.Utility;
import com.talvinex.photos.android.app.adapters.CommentAdapter;
import com.talvinex.photos.android.app.adapters.FeedViewAdapter;
import com.talvinex.photos.android.app.backgroundTask.FollowerNotification;
import com.talvinex.photos.android.app.backgroundTask.PicNotification;
import com.talvinex.photos.android.app.database.OfflineInfo;
import com.talvinex.photos.android.app.enam.PhotoAccessType;
import com.talvinex.photos.android.app.fragments.competitionFragments.CompetitionFragment;
import com.talvinex.photos.android.app.fragments.mainFeedFragments.MainFeedFragment;
import com.talvinex.photos.android.app.fragments.notificationFragments.NotificationFragment;
import com.talvinex.photos.android.app.fragments.upload.UploadFragment;
import com.talvinex.photos.android.app.fragments.userProfileFragments.UserProfileFragment;
import com.talvinex.photos.android.app.interfaces.TalvinexApiInterface;
import com.talvinex.photos.android.app.interfaces.RealTime;
import com.talvinex.photos.android.app.interfaces.RealTimeNotification;
import com.talvinex.photos.android.app.interfaces.iChangeRelationInFeed;
import com.talvinex.photos.android.app.modelData.AddPhoto;
import com.talvinex.photos.android.app.modelData.EditedPicture;
import com.talvinex.photos.android.app.modelData.FollowInfo;
import com.talvinex.photos.android.app.modelData.Photo;
import com.talvinex.photos.android.app.modelData.Rating;
import com.talvinex.photos.android.app.modelData.RemovePhoto;
import com.talvinex.photos.android.app.modelData.SeenFollowerNotification;
import com.talvinex.photos.android.app.modelData.SeenPicNotification;
import com.talvinex.photos.android.app.modelData.UserDetails;
import com.talvinex.photos.android.app.network.TalvinexApiClient;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.JsonElement;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Acts as the EventBus subscriber for photo and notification events, and as the callback the
 * adapter uses when the user taps a follow control on a post.
 */
public class CategoryPhotoFeedViewFragment extends Fragment implements RealTime, RealTimeNotification, iChangeRelationInFeed {
    //Variables
    private String title = "";
    /**
     * Adapter index to open at; stays 0 when the "pos" argument is absent.
     */
    private int currentPosition;
    /**
     * Starts empty and is replaced by the argument list; it is handed to the adapter, and each
     * handler below changes it in place and then calls notifyDataSetChanged.
     */
    private ArrayList<Photo> postList;
    private FeedViewAdapter feedViewAdapter;
    private FirebaseAnalytics mFirebaseAnalytics;
    //view
    private Toolbar toolbarPriPubPhoto;
    private RecyclerView rvPublicPrivatePost;
    private FloatingActionMenu menuDown;
    private FloatingActionButton cameraFAB;
    private FloatingActionButton competitionFAB;
    private FloatingActionButton profileFab;
    private FloatingActionButton notificationFAB;
    private FloatingActionButton homeFAB;
    private FloatingActionButton searchFAB;
    /**
     * Set in onAttach by casting the context, so the host must be an AppCompatActivity or
     * attaching throws ClassCastException.
     */
    private Activity mActivity;
    /**
     * Local store for the signed-in user id, the following counter and the interests and
     * notification-seen flags, created in initialize.
     */
    private OfflineInfo offlineInfo;
    private Context mContext;


    public CategoryPhotoFeedViewFragment() {
        // Required empty public constructor
    }


    /**
     * Must run after initialize, because every view field it touches is found there; it is called
     * from onCreateView on each view creation.
     */
    private void action() {
        // The isRegistered guard matters because onCreateView can run again when the fragment
        // comes back from the back stack, and a second register call on the same subscriber would
        // throw.
        if (!EventBus.getDefault().isRegistered(this)) EventBus.getDefault().register(this);
        toolbarPriPubPhoto.setTitle(title);

        // With on-screen navigation keys, the menu is lifted by the bar height plus 16 px; for
        // example a 48 px bar gives a bottom padding of 64.
        if (Utility.hasSoftKeys(mContext)){
            menuDown.setPadding(0,0,16,Utility.getNavheight(mContext) + 16);
        }else {
            menuDown.setPadding(0, 0 , 16 ,16);
        }
        menuDown.setClosedOnTouchOutside(true);

        toolbarPriPubPhoto.setNavigationIcon(R.drawable.custom_back);
        // Back pops a single entry, returning to whichever screen pushed this one.
        toolbarPriPubPhoto.setNavigationOnClickListener(view -> ((AppCompatActivity) mActivity).getSupportFragmentManager().popBackStack());

        LinearLayoutManager layoutManager = new LinearLayoutManager(mContext,LinearLayoutManager.VERTICAL,false);
        rvPublicPrivatePost.setLayoutManager(layoutManager);
        // The adapter receives this fragment twice, once as the context holder and once as the
        // iChangeRelationInFeed target, so follow taps come back through changeRelations.
        feedViewAdapter = new FeedViewAdapter(mContext, postList, this, rvPublicPrivatePost, 1, this, PhotoAccessType.NON_ARCHIVE);
        rvPublicPrivatePost.setAdapter(feedViewAdapter);

        // Jumps straight to the photo that was tapped on the previous screen instead of starting
        // at the top.
        layoutManager.scrollToPosition(currentPosition);

        //set default
        profileFab.setImageResource(R.drawable.ic_user);

        // Only the scroll-state change does any work; onScrolled just forwards to the base class.
        rvPublicPrivatePost.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Once scrolling settles with the first child flush at the top, the list gets 90
                // px of top padding and 120 px of bottom padding.
                if (isRecyclerViewAtTop()){
                    rvPublicPrivatePost.setPadding(0,90,0,120);
                }
            }
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });

        // Home empties the whole back stack (a null name with INCLUSIVE pops every entry), then
        // shows a fresh main feed without recording a back-stack entry, so Back does not return
        // here.
        homeFAB.setOnClickListener(view -> {
            ((AppCompatActivity) mActivity).getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
            Utility.replaceFramgentWithoutBackStack(mActivity, MainFeedFragment.newInstance("Nothing"));
        });

        // Each menu destination is pushed onto the back stack and the menu is then closed with
        // animation, so Back returns to this feed.
        notificationFAB.setOnClickListener(view -> {
            Utility.replaceFramgentWithBackStack(mActivity, NotificationFragment.newInstance("picture", false));
            menuDown.close(true);
        });

        profileFab.setOnClickListener(view -> {
            Utility.replaceFramgentWithBackStack(mActivity, UserProfileFragment.newInstance(offlineInfo.getUserId()));
            menuDown.close(true);
        });

        cameraFAB.setOnClickListener(view -> {
            Utility.replaceFramgentWithBackStack(mActivity,  UploadFragment.newInstance(false));
            menuDown.close(true);
        });

        searchFAB.setOnClickListener(view -> {
            Utility.replaceFramgentWithBackStack(mActivity, SearchResultsFragment.newInstance());
            menuDown.close(true);
        });

        competitionFAB.setOnClickListener(view -> {
            Utility.replaceFramgentWithBackStack(mActivity, new CompetitionFragment());
            menuDown.close(true);
        });

        // The analytics instance must be assigned before logEvents, which uses it straight away.
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(getContext());
        logEvents();
    }

    /**
     * Sends the follow or unfollow request for the photo's poster. The screen has already been
     * updated by the caller, and both callbacks are empty, so a failed request leaves the local
     * flags and counter as they were set.
     */
    private void changeUserRelations(@NonNull String text, Photo photo) {
        // "Follow" and "Follower" (case-insensitive) go to the follow endpoint; any other text,
        // which in practice means "Following" or "Mutual", goes to the unfollow endpoint. Either
        // way the poster's user id is appended as the id query value.
        String baseUrl = !text.equalsIgnoreCase("Follower") && !text.equalsIgnoreCase("Follow") ? "https://www.photoapp.example/api/Follower/Unfollowing?id=" + photo.getPoster().getUserId() : "https://www.photoapp.example/api/Follower/Following?id=" + photo.getPoster().getUserId() ;
        Call<JsonElement> call = TalvinexApiClient.getClient(mContext)
                .create(TalvinexApiInterface.class)
                .commonPostRequestWithUrl(baseUrl);
        // enqueue runs the call off the main thread and returns immediately.
        call.enqueue(new Callback<JsonElement>() {
            @Override
            public void onResponse(@NonNull Call<JsonElement> call, @NonNull Response<JsonElement> response) { }

            @Override
            public void onFailure(@NonNull Call<JsonElement> call, @NonNull Throwable t) { }
        });

    }

    /**
     * Needs mContext, which onAttach set earlier in the lifecycle.
     */
    private void initialize(View view) {
        offlineInfo=new OfflineInfo(mContext);
        rvPublicPrivatePost = view.findViewById(R.id.mainfeedrecycler);
        menuDown = view.findViewById(R.id.menu_down);
        cameraFAB = view.findViewById(R.id.cameraFAB);
        competitionFAB = view.findViewById(R.id.competitionFAB);
        profileFab = view.findViewById(R.id.profileFAB);
        notificationFAB = view.findViewById(R.id.notificationFAB);
        homeFAB = view.findViewById(R.id.homeFAB);
        searchFAB = view.findViewById(R.id.searchFAB);
        toolbarPriPubPhoto = view.findViewById(R.id.toolbar_private_pub);

    }


    /**
     * An empty list counts as being at the top; otherwise the first visible child's top edge must
     * sit exactly at 0 px.
     */
    private boolean isRecyclerViewAtTop() {
        if (rvPublicPrivatePost.getChildCount() == 0) return true;
        return rvPublicPrivatePost.getChildAt(0).getTop() == 0;
    }

    /**
     * Packs the photo list, start index, url, feed-view label and title into arguments, so the
     * framework can rebuild the fragment through the empty constructor.
     */
    public static CategoryPhotoFeedViewFragment newInstance(ArrayList<Photo> photoArrayList, int position, String url, String feedView, String title) {
        CategoryPhotoFeedViewFragment fragment = new CategoryPhotoFeedViewFragment();
        Bundle args = new Bundle();
        args.putParcelableArrayList("hashtag_list", photoArrayList);
        args.putInt("pos",position);
        args.putString("url",url);
        args.putString("feedview",feedView);
        args.putString("user_name",title);
        fragment.setArguments(args);
        return fragment;
    }

    //region firebase analytics
    private void logEvents() {
        // Records a screen_view event with a fixed screen name and screen class.
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.SCREEN_NAME, "Feed View Screen");
        bundle.putString(FirebaseAnalytics.Param.SCREEN_CLASS, "PrivateOrPublicPhotoViewFragment");
        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SCREEN_VIEW, bundle);
    }
    //endregion

    @Override
    public void changeRelations(String baseUrl, Photo photo) {
        // The four labels describe the current relation shown on the tapped control. Follow and
        // Follower apply at once and add 1 to the following counter; Following and Mutual first
        // ask for confirmation and then subtract 1. Any other label does nothing.
        if (baseUrl.equalsIgnoreCase("Follow")) {
            photo.setMe_follow(true);
            photo.setHe_follow(false);
            photo.setIs_mutual(false);
            // Following someone clears the interests flag, and the counter grows by one; for
            // example, 3 becomes 4.
            offlineInfo.saveInterests(false);
            offlineInfo.saveFollowingCounter(offlineInfo.getFollowingCounter() + 1);
            // Puts the updated photo back in place of the first entry with the same id; if no
            // entry matches, the list is unchanged but the adapter is still refreshed.
            for (int i = 0; i < postList.size(); i++) {
                if (photo.getId() == postList.get(i).getId()) {
                    postList.set(i, photo);
                    break;
                }
            }
            feedViewAdapter.notifyDataSetChanged();
            changeUserRelations(baseUrl, photo);
        } else if (baseUrl.equalsIgnoreCase("Follower")) {
            // Following back someone who already follows you marks the post as mutual and clears
            // the two one-way flags.
            photo.setIs_mutual(true);
            photo.setHe_follow(false);
            photo.setMe_follow(false);
            offlineInfo.saveInterests(false);
            offlineInfo.saveFollowingCounter(offlineInfo.getFollowingCounter() + 1);
            for (int i = 0; i < postList.size(); i++) {
                if (photo.getId() == postList.get(i).getId()) {
                    postList.set(i, photo);
                    break;
                }
            }
            feedViewAdapter.notifyDataSetChanged();
            changeUserRelations(baseUrl, photo);

        } else if (baseUrl.equalsIgnoreCase("Following")) {
            // The same listener serves both buttons, so it acts only on the positive button;
            // Cancel dismisses the dialog and changes nothing.
            DialogInterface.OnClickListener dialogClickListener = (dialog, which) -> {
                if (DialogInterface.BUTTON_POSITIVE == which) {
                    photo.setHe_follow(false);
                    photo.setMe_follow(false);
                    photo.setIs_mutual(false);
                    for (int i = 0; i < postList.size(); i++) {
                        if (photo.getId() == postList.get(i).getId()) {
                            postList.set(i, photo);
                            break;
                        }
                    }
                    feedViewAdapter.notifyDataSetChanged();
                    // When the new count would be 0 or less, the interests flag is set again; for
                    // example, a counter of 1 becomes 0 and sets it.
                    if ((offlineInfo.getFollowingCounter() - 1) <= 0) {
                        offlineInfo.saveInterests(true);
                    }
                    offlineInfo.saveFollowingCounter(offlineInfo.getFollowingCounter() - 1);
                    changeUserRelations(baseUrl, photo);
                }
            };
            new AlertDialog.Builder(mContext)
                    .setMessage("Are you sure?")
                    .setPositiveButton("Unfollow", dialogClickListener)
                    .setNegativeButton("Cancel", dialogClickListener).show();

        } else if (baseUrl.equalsIgnoreCase("Mutual")) {
            // Leaving a mutual relation keeps he_follow true, because the other user still follows
            // you.
            DialogInterface.OnClickListener dialogClickListener = (dialog, which) -> {
                if (DialogInterface.BUTTON_POSITIVE == which) {
                    photo.setHe_follow(true);
                    photo.setMe_follow(false);
                    photo.setIs_mutual(false);
                    for (int i = 0; i < postList.size(); i++) {
                        if (photo.getId() == postList.get(i).getId()) {
                            postList.set(i, photo);
                            break;
                        }
                    }
                    feedViewAdapter.notifyDataSetChanged();
                    if ((offlineInfo.getFollowingCounter() - 1) <= 0) {
                        offlineInfo.saveInterests(true);
                    }
                    offlineInfo.saveFollowingCounter(offlineInfo.getFollowingCounter() - 1);
                    changeUserRelations(baseUrl, photo);
                }
            };

            new AlertDialog.Builder(mContext)
                    .setMessage("Are you sure?")
                    .setPositiveButton("Unfollow", dialogClickListener)
                    .setNegativeButton("Cancel", dialogClickListener).show();

        }
    }

    /**
     * Inflates the layout, finds the views and wires them, in that order, before the view is
     * returned to the framework.
     */
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_private_or_public_photo_view, container, false);
        initialize(view);
        action();
        return view;
    }

    //region RealTime
    @Subscribe
    @Override
    public void addPicture(AddPhoto photo) { }

    @Subscribe
    @Override
    public void removePicture(RemovePhoto photo) {
        mActivity.runOnUiThread(() -> {
            int photoId = photo.id;
            // Only the first photo with the id is removed; the break right after remove also stops
            // the for-each from stepping past the removal.
            for (Photo photoItem : postList) {
                if (photoItem.getId() == photoId) {
                    postList.remove(photoItem);
                    break;
                }
            }
            feedViewAdapter.notifyDataSetChanged();
        });
    }

    /**
     * Swaps in the incoming copy of a matching photo while keeping the viewer's own star count and
     * the existing edit list object; any exception inside is printed and the remaining work is
     * skipped.
     */
    @Subscribe
    @Override
    public void updatePicture(Photo rPhoto) {
        mActivity.runOnUiThread(() -> {
            try {
                for (int i = 0; i < postList.size(); i++) {
                    if (postList.get(i).getId() == rPhoto.getId()) {
                        // myStarCount is rebuilt from the ratings list: the first rating whose
                        // rater id matches the signed-in user supplies the count, otherwise it is
                        // 0.
                        boolean hasRating = false;
                        for (Rating rating : rPhoto.getRatings()) {
                            if (rating.getRaterId().equalsIgnoreCase(offlineInfo.getUserId())) {
                                rPhoto.setMyStarCount(rating.getStarsCount());
                                hasRating = true;
                                break;
                            }
                        }
                        if (!hasRating) rPhoto.setMyStarCount(0);
                        // Comments and their count are also copied onto the old entry, just before
                        // that entry is replaced below.
                        postList.get(i).setComments(rPhoto.getComments());
                        postList.get(i).setCommentsCount(rPhoto.getCommentsCount());
                        CommentAdapter commentAdapter = new CommentAdapter(mContext, rPhoto.getComments());
                        commentAdapter.notifyDataSetChanged();
                        // The old entry's edit list is cleared and refilled with the incoming
                        // edits, then attached to the incoming photo, so the same list object
                        // lives on with the new contents. When the old list is null, the incoming
                        // photo keeps its own list.
                        ArrayList<EditedPicture> editPictures = postList.get(i).getEditPhotos();
                        if (editPictures != null) {
                            editPictures.clear();
                        }
                        if (editPictures != null) {
                            editPictures.addAll(rPhoto.getEditPhotos());
                        }
                        if (editPictures != null) {
                            rPhoto.setEditPhotos(editPictures);
                        }
                        postList.get(i).setTotalEditPhoto(rPhoto.getTotalEditPhoto());
                        // The loop does not break, so every entry with this id is replaced.
                        postList.set(i, rPhoto);

                    }
                }
                feedViewAdapter.notifyDataSetChanged();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        });
    }

    //endregion

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // Stores the context both as the activity and as mContext for later view and dialog work.
        this.mActivity=mActivity=(AppCompatActivity) context;
        this.mContext=context;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Starts with an empty list so that a missing "hashtag_list" argument still gives the
        // adapter a list.
        postList = new ArrayList<>();
        if (getArguments() != null) {
            // Only these three keys are read here; each field keeps its default when its key is
            // absent.
            if (getArguments().containsKey("hashtag_list")) {
                postList = getArguments().getParcelableArrayList("hashtag_list");
            }
            if (getArguments().containsKey("pos")) {
                currentPosition = getArguments().getInt("pos");
            }
            if (getArguments().containsKey("user_name")) {
                title = getArguments().getString("user_name");
            }
        }
    }

    //region Life Cycle
    @Override
    public void onPause() {
        super.onPause();
        // The adapter is created in action(), so these lifecycle hooks depend on onCreateView
        // having run first.
        feedViewAdapter.notifyDataSetChanged();
    }

    @Override
    public void onResume() {
        super.onResume();
        feedViewAdapter.notifyDataSetChanged();

        if (rvPublicPrivatePost.getAdapter() != null) {
            rvPublicPrivatePost.getAdapter().notifyDataSetChanged();
        }

        // If notifications were seen while this screen was hidden, the menu and notification
        // button go back to their normal colour.
        if (offlineInfo.getUserNotificationSeen()) {
            menuDown.setMenuButtonColorNormal(ContextCompat.getColor(mContext, R.color.fabColor));
            notificationFAB.setColorNormal(ContextCompat.getColor(mContext, R.color.fabColor));
            menuDown.getMenuIconView().setImageResource(R.drawable.ic_fab_menu);
            notificationFAB.setImageResource(R.drawable.ic_fab_notification);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        feedViewAdapter.notifyDataSetChanged();
    }

    @Override
    public void onDestroy() {
        // Balances the register call in action(); after this, no more events reach this instance.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    //region Notification
    @Subscribe
    @Override
    public void picNotification(PicNotification picNotification) {
        // Only a notification addressed to the signed-in user tints the menu and notification
        // button as unread.
        mActivity.runOnUiThread(() -> {
            if (picNotification.userId.equalsIgnoreCase(offlineInfo.getUserId())) {
                menuDown.setMenuButtonColorNormal(ContextCompat.getColor(mContext, R.color.colorPrimaryDark_trans));
                notificationFAB.setColorNormal(ContextCompat.getColor(mContext, R.color.colorPrimaryDark_trans));
                menuDown.getMenuIconView().setImageResource(R.drawable.ic_fab_menu);
                notificationFAB.setImageResource(R.drawable.ic_fab_notification);

            }
        });
    }

    @Subscribe
    @Override
    public void followerNotification(FollowerNotification followerNotification) {
        mActivity.runOnUiThread(() -> {
            if (followerNotification.userId.equalsIgnoreCase(offlineInfo.getUserId())) {
                menuDown.setMenuButtonColorNormal(ContextCompat.getColor(mContext, R.color.colorPrimaryDark_trans));
                notificationFAB.setColorNormal(ContextCompat.getColor(mContext, R.color.colorPrimaryDark_trans));
                menuDown.getMenuIconView().setImageResource(R.drawable.ic_fab_menu);
                notificationFAB.setImageResource(R.drawable.ic_fab_notification);
            }
        });
    }

    @Subscribe
    @Override
    public void seenPictureNotification(SeenPicNotification seenPicNotification) {
        // Seen events reset the tint with no user check, unlike the arrival events above.
        mActivity.runOnUiThread(() -> {
            menuDown.setMenuButtonColorNormal(ContextCompat.getColor(mContext, R.color.fabColor));
            notificationFAB.setColorNormal(ContextCompat.getColor(mContext, R.color.fabColor));
            menuDown.getMenuIconView().setImageResource(R.drawable.ic_fab_menu);
            notificationFAB.setImageResource(R.drawable.ic_fab_notification);
        });
    }

    @Subscribe
    @Override
    public void seenFollowerNotification(SeenFollowerNotification seenFollowerNotification) {
        mActivity.runOnUiThread(() -> {
            menuDown.setMenuButtonColorNormal(ContextCompat.getColor(mContext, R.color.fabColor));
            notificationFAB.setColorNormal(ContextCompat.getColor(mContext, R.color.fabColor));
            menuDown.getMenuIconView().setImageResource(R.drawable.ic_fab_menu);
            notificationFAB.setImageResource(R.drawable.ic_fab_notification);
        });
    }
//endregion

    @Subscribe
    @Override
    public void editProfile(UserDetails userDetails) {

    }

    @Subscribe
    @Override
    public void followUpdate(FollowInfo followInfo) {
        // Follow events are applied only when the signed-in user is one of the two parties;
        // otherwise nothing changes and the adapter is not refreshed.
        mActivity.runOnUiThread(() -> {
            if (followInfo.originatedById.equalsIgnoreCase(offlineInfo.getUserId()) || followInfo.destinationById.equalsIgnoreCase(offlineInfo.getUserId())) {
                for (Photo photo1 : postList) {
                    // A mutual event sets all three flags on photos posted by the originator or
                    // the destination.
                    if (followInfo.isMutual) {
                        if (photo1.getPoster().getUserId().equalsIgnoreCase(followInfo.originatedById) || photo1.getPoster().getUserId().equalsIgnoreCase(followInfo.destinationById)) {
                            photo1.setIs_mutual(true);
                            photo1.setHe_follow(true);
                            photo1.setMe_follow(true);
                        }
                    } else {
                        // A photo by the originator is checked first, so when both ids are the
                        // same, only this branch runs. The destination branch below mirrors it:
                        // the same flags come out with he_follow and me_follow swapped.
                        if (photo1.getPoster().getUserId().equalsIgnoreCase(followInfo.originatedById)) {
                            // originateFollowDestination is checked before
                            // destinationFollowOriginate, so when both are true on a non-mutual
                            // event, the first one decides; when both are false, all three flags
                            // are cleared.
                            if (followInfo.originateFollowDestination) {
                                photo1.setIs_mutual(false);
                                photo1.setHe_follow(false);
                                photo1.setMe_follow(true);
                            } else if (followInfo.destinationFollowOriginate) {
                                photo1.setIs_mutual(false);
                                photo1.setHe_follow(true);
                                photo1.setMe_follow(false);
                            } else {
                                photo1.setIs_mutual(false);
                                photo1.setHe_follow(false);
                                photo1.setMe_follow(false);
                            }

                        } else if (photo1.getPoster().getUserId().equalsIgnoreCase(followInfo.destinationById)) {
                            // For the destination's photos, the originator following the
                            // destination sets he_follow, and the destination following back sets
                            // me_follow.
                            if (followInfo.originateFollowDestination) {
                                photo1.setIs_mutual(false);
                                photo1.setHe_follow(true);
                                photo1.setMe_follow(false);
                            } else if (followInfo.destinationFollowOriginate) {
                                photo1.setIs_mutual(false);
                                photo1.setHe_follow(false);
                                photo1.setMe_follow(true);
                            } else {
                                photo1.setIs_mutual(false);
                                photo1.setHe_follow(false);
                                photo1.setMe_follow(false);
                            }
                        }

                    }

                }
                feedViewAdapter.notifyDataSetChanged();
            }
        });
    }
    //endRegion
}
