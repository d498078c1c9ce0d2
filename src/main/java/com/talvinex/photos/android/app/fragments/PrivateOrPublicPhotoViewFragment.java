/*
 * Shows a vertical list of photo posts, or of one photo's edited versions, scrolled to a given
 * position, and keeps that list in step with follow, removal and update events. One of three
 * newInstance factories packs the arguments into a Bundle; onCreate unpacks them into postList,
 * editedPictureList, photo, currentPosition and the access type, and onCreateView finds the views
 * and then wires the toolbar, floating menu and adapter in action. EventBus handlers, registered
 * in action and unregistered in onDestroy, change postList on the UI thread before refreshing
 * FeedViewAdapter, or recolour the notification buttons. Follow changes made from the list go
 * through changeRelations, which updates the flags of every post by the same poster, adjusts the
 * stored following counter and sends a follow or unfollow request.
 */
package com.talvinex.photos.android.app.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Parcelable;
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
import com.talvinex.photos.android.app.adapters.AllEditedImageAdapter;
import com.talvinex.photos.android.app.adapters.FeedViewAdapter;
import com.talvinex.photos.android.app.backgroundTask.FollowerNotification;
import com.talvinex.photos.android.app.backgroundTask.PicNotification;
import com.talvinex.photos.android.app.database.OfflineInfo;
import com.talvinex.photos.android.app.enam.PhotoAccessType;
import com.talvinex.photos.android.app.fragments.competitionFragments.CompetitionFragment;
import com.talvinex.photos.android.app.fragments.mainFeedFragments.MainFeedFragment;
import com.talvinex.photos.android.app.fragments.notificationFragments.NotificationFragment;
import com.talvinex.photos.android.app.fragments.searchFragments.SearchResultsFragment;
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
import com.talvinex.photos.android.app.modelData.RemovePhoto;
import com.talvinex.photos.android.app.modelData.SeenFollowerNotification;
import com.talvinex.photos.android.app.modelData.SeenPicNotification;
import com.talvinex.photos.android.app.modelData.UserDetails;
import com.talvinex.photos.android.app.network.TalvinexApiClient;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.JsonElement;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class PrivateOrPublicPhotoViewFragment extends Fragment implements RealTime, RealTimeNotification, iChangeRelationInFeed {
    /**
     * Both are set in onAttach from the same host object; mActivity is needed for runOnUiThread
     * and for the fragment-manager calls in the click listeners.
     */
    private Context mContext;
    private Activity mActivity;

    /**
     * Starts empty in onCreate and is then replaced by the "hashtag_list" argument or given the
     * single "photo" argument; it is the list handed to FeedViewAdapter, and every event handler
     * edits it in place before calling notifyDataSetChanged.
     */
    private ArrayList<Photo> postList;
    /**
     * Set only from the "photo" argument, so it stays null when the list factory was used; it is
     * also what AllEditedImageAdapter receives.
     */
    private Photo photo;

    /**
     * Index scrolled to once the adapter is attached; stays 0 when no "pos" argument exists.
     */
    private int currentPosition;

    //-----------------Views----------------//
    private RecyclerView rvPublicPrivatePost;
    /**
     * Both adapters are always built in action, whichever one is attached, so the lifecycle
     * methods can refresh either without a null check.
     */
    private FeedViewAdapter feedViewAdapter;
    private AllEditedImageAdapter editedImageAdapter;

    private Toolbar toolbarPriPubPhoto;

    private FirebaseAnalytics mFirebaseAnalytics;

    //Floating action button
    private FloatingActionMenu menuDown;
    private FloatingActionButton cameraFAB;
    private FloatingActionButton competitionFAB;
    private FloatingActionButton profileFab;
    private FloatingActionButton notificationFAB;
    private FloatingActionButton homeFAB;
    private FloatingActionButton searchFAB;

    /**
     * Created in initialize, so the handlers and click listeners that read the signed-in user's id
     * or the following counter rely on onCreateView having run.
     */
    private OfflineInfo offlineInfo;

    /**
     * Held as the enum's name string because that is how the Bundle carries it; action turns it
     * back with PhotoAccessType.valueOf.
     */
    private String photoAccessType = PhotoAccessType.NON_ARCHIVE.toString();

    /**
     * Chooses which adapter action attaches; true only when the edited-photos factory passed true.
     */
    private boolean isFromEditedPhotos = false;

    /**
     * Empty unless the "edited_picture" argument was given.
     */
    private List<EditedPicture> editedPictureList;


    public PrivateOrPublicPhotoViewFragment() {}

    private void action() {
        // onCreateView, and so this method, can run again when the fragment comes back from the
        // back stack, while unregistering happens only in onDestroy; EventBus throws if the same
        // subscriber registers twice, hence the check.
        if(!EventBus.getDefault().isRegistered(this)){
            EventBus.getDefault().register(this);
        }

        toolbarPriPubPhoto.setTitle("All posts");

        // With on-screen navigation keys the nav bar height is added to the bottom padding so the
        // menu sits above the bar; for a nav height of 48 px the bottom padding becomes 64 px
        // instead of 16.
        if (Utility.hasSoftKeys(mContext)) {
            menuDown.setPadding(0, 0, 16, Utility.getNavheight(mContext)+16);
        } else {
            menuDown.setPadding(0, 0, 16, 16);
        }

        menuDown.setClosedOnTouchOutside(true);

        toolbarPriPubPhoto.setNavigationIcon(R.drawable.custom_back);
        // Back arrow pops one back-stack entry, returning to whatever screen opened this one.
        toolbarPriPubPhoto.setNavigationOnClickListener(view -> {

            ((AppCompatActivity) mActivity).getSupportFragmentManager().popBackStack();

        });

        LinearLayoutManager linearLayoutManager=new LinearLayoutManager(mContext, RecyclerView.VERTICAL, false);

        rvPublicPrivatePost.setLayoutManager(linearLayoutManager);
        // The fragment itself is passed as two of the adapter's arguments, and the access type
        // string is turned back into the enum here; valueOf throws IllegalArgumentException for a
        // name the enum does not have.
        feedViewAdapter = new FeedViewAdapter(mContext, postList, this, rvPublicPrivatePost, 1,this, PhotoAccessType.valueOf(photoAccessType));

        editedImageAdapter = new AllEditedImageAdapter(mContext, photo, editedPictureList);

        // Edited mode shows editedPictureList through AllEditedImageAdapter; otherwise postList is
        // shown through FeedViewAdapter.
        if (isFromEditedPhotos) {
            rvPublicPrivatePost.setAdapter(editedImageAdapter);
        } else {
            rvPublicPrivatePost.setAdapter(feedViewAdapter);
        }

        // Called after the adapter is set so the position refers to the attached adapter's items;
        // in edited mode it indexes the edited list, not postList.
        linearLayoutManager.scrollToPosition(currentPosition);

        profileFab.setImageResource(R.drawable.ic_user);

        // Whenever the scroll state changes and the first attached child touches the top (or no
        // child exists), top and bottom padding of 90 and 120 px are set on the list.
        rvPublicPrivatePost.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (isRecyclerViewAtTop()) {
                    rvPublicPrivatePost.setPadding(0, 90, 0, 120);
                }
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });




        // Clearing the whole back stack first (null with POP_BACK_STACK_INCLUSIVE pops every
        // entry) and only then replacing without back stack leaves the main feed as the root
        // screen, so back from it does not return here.
        homeFAB.setOnClickListener(view -> {

            ((AppCompatActivity) mActivity).getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
            Utility.replaceFramgentWithoutBackStack(mActivity, MainFeedFragment.newInstance("Nothing"));

        });

        // Each of the remaining menu buttons pushes a new screen with back stack, so back returns
        // here, and then closes the expanded menu with animation.
        notificationFAB.setOnClickListener(view -> {

            Utility.replaceFramgentWithBackStack(mActivity, NotificationFragment.newInstance("picture",false));
            menuDown.close(true);

        });

        // Opens the profile of the signed-in user, whose id comes from offlineInfo rather than
        // from any post.
        profileFab.setOnClickListener(view -> {

            Utility.replaceFramgentWithBackStack(mActivity, UserProfileFragment.newInstance(offlineInfo.getUserId()));
            menuDown.close(true);

        });
        cameraFAB.setOnClickListener(view -> {


            Utility.replaceFramgentWithBackStack(mActivity, UploadFragment.newInstance(false));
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

        //Firebase events
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(getContext());

        // Must follow the assignment of mFirebaseAnalytics above, since logEvents uses it.
        logEvents();


    }

    /**
     * Picks the endpoint from followType, matched ignoring case: "Follow" or "Follower" call the
     * following endpoint and every other value calls the unfollowing one, each with the poster's
     * user id as the id query parameter; for example "Mutual" and "Following" both end up
     * unfollowing.
     */
    private void changeUserRelations(String followType,Photo photo) {

        String relationUrl = "";

        if(followType.equalsIgnoreCase("Follower") || followType.equalsIgnoreCase("Follow"))
            relationUrl = "https://www.photoshare.example/api/Follower/Following?id=" + photo.getPoster().getUserId();
        else relationUrl = "https://www.photoshare.example/api/Follower/Unfollowing?id=" + photo.getPoster().getUserId();


        TalvinexApiInterface talvinexApiInterface = TalvinexApiClient.getClient(mContext).create(TalvinexApiInterface.class);

        Call<JsonElement> call = talvinexApiInterface.commonPostRequestWithUrl(relationUrl);

        // enqueue sends the request asynchronously; both callbacks are empty, so the local flags
        // and counter changed by changeRelations are kept whatever the server answers.
        call.enqueue(new Callback<JsonElement>() {
            @Override
            public void onResponse(@NonNull Call<JsonElement> call, @NonNull Response<JsonElement> response) {

            }

            @Override
            public void onFailure(@NonNull Call<JsonElement> call, @NonNull Throwable t) {

            }
        });
    }


    /**
     * Must run before action, which uses every view found here, and it also creates offlineInfo
     * used later by the handlers.
     */
    private void initialize(View view) {
        offlineInfo = new OfflineInfo(mContext);

        rvPublicPrivatePost = view.findViewById(R.id.mainfeedrecycler);
        menuDown=view.findViewById(R.id.menu_down);
        cameraFAB=view.findViewById(R.id.cameraFAB);
        competitionFAB=view.findViewById(R.id.competitionFAB);
        profileFab=view.findViewById(R.id.profileFAB);
        notificationFAB=view.findViewById(R.id.notificationFAB);

        homeFAB = view.findViewById(R.id.homeFAB);
        searchFAB = view.findViewById(R.id.searchFAB);

        toolbarPriPubPhoto = view.findViewById(R.id.toolbar_private_pub);

    }

    /**
     * True when the list has no attached children or the first attached child's top edge is at 0,
     * i.e. the list is scrolled fully up.
     */
    private boolean isRecyclerViewAtTop() {
        if(rvPublicPrivatePost.getChildCount() == 0) return true;
        return rvPublicPrivatePost.getChildAt(0).getTop() == 0;
    }

    /**
     * Records a SCREEN_VIEW event carrying a fixed screen name and class name each time action
     * runs, so each view creation logs once.
     */
    private void logEvents() {
        Bundle params = new Bundle();
        params.putString(FirebaseAnalytics.Param.SCREEN_NAME, "Feed View Screen");
        params.putString(FirebaseAnalytics.Param.SCREEN_CLASS, "PrivateOrPublicPhotoViewFragment");
        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SCREEN_VIEW, params);
    }
     /**
      * Factory for a list of posts opened at index i; the list goes under "hashtag_list", which
      * onCreate uses as postList.
      */
     public static PrivateOrPublicPhotoViewFragment newInstance(ArrayList<Photo> photos, int i, String url, String feedView, String share_priPub, PhotoAccessType photoAccessType) {
        PrivateOrPublicPhotoViewFragment privateOrPublicPhotoViewFragment = new PrivateOrPublicPhotoViewFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelableArrayList("hashtag_list", photos);
        bundle.putInt("pos", i);
        bundle.putString("url", url);
        bundle.putString("feedview", feedView);
        bundle.putString("user_name", share_priPub);
        bundle.putString("photoAccessType", photoAccessType.toString());
        privateOrPublicPhotoViewFragment.setArguments(bundle);
        return privateOrPublicPhotoViewFragment;
    }

    /**
     * Factory for edited versions of mPhoto; editedPictureList is cast to ArrayList, so callers
     * must pass an ArrayList of Parcelable items or the cast throws ClassCastException. onCreate
     * also appends mPhoto to postList.
     */
    public static PrivateOrPublicPhotoViewFragment newInstance(boolean isFromEditedPhotos, int i, Photo mPhoto, List<EditedPicture> editedPictureList, String feedView, PhotoAccessType photoAccessType) {
        PrivateOrPublicPhotoViewFragment privateOrPublicPhotoViewFragment = new PrivateOrPublicPhotoViewFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("photo", mPhoto);
        bundle.putBoolean("isFromEditedPhotos", isFromEditedPhotos);
        bundle.putString("feedview", feedView);
        bundle.putInt("pos", i);
        bundle.putString("photoAccessType", photoAccessType.toString());
        bundle.putParcelableArrayList("edited_picture", (ArrayList<? extends Parcelable>) editedPictureList);
        privateOrPublicPhotoViewFragment.setArguments(bundle);
        return privateOrPublicPhotoViewFragment;
    }

    /**
     * Factory for a single photo: postList ends up holding only mPhoto, and i becomes the scroll
     * position.
     */
    public static PrivateOrPublicPhotoViewFragment newInstance(int i, Photo mPhoto, String feedView, PhotoAccessType photoAccessType) {
        PrivateOrPublicPhotoViewFragment privateOrPublicPhotoViewFragment = new PrivateOrPublicPhotoViewFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("photo", mPhoto);
        bundle.putInt("pos", i);
        bundle.putString("feedview", feedView);
        bundle.putString("photoAccessType", photoAccessType.toString());
        privateOrPublicPhotoViewFragment.setArguments(bundle);
        return privateOrPublicPhotoViewFragment;
    }


    /**
     * Callback from iChangeRelationInFeed carrying the relation type and the photo whose poster it
     * concerns; relation types are compared ignoring case.
     */
    @Override
    public void changeRelations(String relationType, Photo photo) {

        // This runs before the branches below for every relation type except the two that ask for
        // confirmation, which call it once "Unfollow" is pressed. "Follow" and "Follower" call the
        // following endpoint, and any other type calls the unfollowing endpoint.
        if (!relationType.equalsIgnoreCase("Following") && !relationType.equalsIgnoreCase("Mutual"))
            changeUserRelations(relationType, photo);

        // Following a user: the flags become me_follow only, interests are marked false and the
        // stored following counter goes up by one, e.g. 3 becomes 4.
        if(relationType.equalsIgnoreCase("Follow")) {

            photo.setMe_follow(true);
            photo.setHe_follow(false);
            photo.setIs_mutual(false);
            offlineInfo.saveInterests(false);

            offlineInfo.saveFollowingCounter(offlineInfo.getFollowingCounter() + 1);


            // The same flags are copied to every post in postList by the same poster, compared by
            // user id ignoring case, so all their posts show the new relation after the refresh.
            for(int ii = 0; ii < postList.size(); ii++)
            {

                if(photo.getPoster().getUserId().equalsIgnoreCase(postList.get(ii).getPoster().getUserId()))
                {
                    postList.get(ii).setIs_mutual(photo.is_mutual());
                    postList.get(ii).setMe_follow(photo.isMe_follow());
                    postList.get(ii).setHe_follow(photo.isHe_follow());
                }
            }

            feedViewAdapter.notifyDataSetChanged();

        }

        else if(relationType.equalsIgnoreCase("Follower")) {

            // Following back someone who follows you: the post is marked mutual with the two
            // one-way flags cleared, and the counter goes up by one as in the "Follow" branch.
            photo.setIs_mutual(true);
            photo.setHe_follow(false);
            photo.setMe_follow(false);
            offlineInfo.saveInterests(false);

            offlineInfo.saveFollowingCounter(offlineInfo.getFollowingCounter() + 1);


            for(int i = 0; i < postList.size(); i++)
            {
                if(photo.getPoster().getUserId().equalsIgnoreCase(postList.get(i).getPoster().getUserId()))
                {
                    postList.get(i).setIs_mutual(photo.is_mutual());
                    postList.get(i).setMe_follow(photo.isMe_follow());
                    postList.get(i).setHe_follow(photo.isHe_follow());
                }
            }

            feedViewAdapter.notifyDataSetChanged();
        }

        else if(relationType.equalsIgnoreCase("Following")) {

            // The same listener serves both dialog buttons; only BUTTON_POSITIVE ("Unfollow")
            // acts, so "Cancel" leaves everything unchanged and sends no request.
            DialogInterface.OnClickListener onClickListener = (dialogInterface, i) -> {

                if (DialogInterface.BUTTON_POSITIVE == i) {

                    // "Following" reaches the unfollowing endpoint, after which all three flags
                    // are cleared on every post by this poster.
                    changeUserRelations(relationType, photo);
                    photo.setHe_follow(false);
                    photo.setMe_follow(false);
                    photo.setIs_mutual(false);


                    for(int j = 0; j < postList.size(); j++)
                    {
                        if(photo.getPoster().getUserId().equalsIgnoreCase(postList.get(j).getPoster().getUserId()))
                        {
                            postList.get(j).setIs_mutual(photo.is_mutual());
                            postList.get(j).setMe_follow(photo.isMe_follow());
                            postList.get(j).setHe_follow(photo.isHe_follow());
                        }
                    }

                    feedViewAdapter.notifyDataSetChanged();

                    // The check uses the counter before it is lowered: with a stored count of 1, 1
                    // - 1 = 0 meets the test, so interests are marked true and then 0 is saved.
                    if(offlineInfo.getFollowingCounter() - 1 <= 0)
                        offlineInfo.saveInterests(true);

                    offlineInfo.saveFollowingCounter(offlineInfo.getFollowingCounter() - 1);
                }
            };

            // The dialog is built on mContext, the host activity from onAttach, and shows "Are you
            // sure?" before anything is sent.
            final AlertDialog.Builder alertDialog = new AlertDialog.Builder(mContext);
            alertDialog.setMessage("Are you sure?").setPositiveButton("Unfollow", onClickListener).setNegativeButton("Cancel", onClickListener);
            alertDialog.show();


        }

        else if(relationType.equalsIgnoreCase("Mutual")) {

            DialogInterface.OnClickListener onClickListener = (dialogInterface, i) -> {

                if (DialogInterface.BUTTON_POSITIVE == i) {

                    changeUserRelations(relationType, photo);
                    // Unfollowing a mutual contact keeps he_follow true, since the other user
                    // still follows, while me_follow and is_mutual are cleared; the counter
                    // follows the same rule as the "Following" branch.
                    photo.setHe_follow(true);
                    photo.setMe_follow(false);
                    photo.setIs_mutual(false);


                    for(int j = 0; j < postList.size(); j++)
                    {
                        if(photo.getPoster().getUserId().equalsIgnoreCase(postList.get(j).getPoster().getUserId()))
                        {
                            postList.get(j).setIs_mutual(photo.is_mutual());
                            postList.get(j).setMe_follow(photo.isMe_follow());
                            postList.get(j).setHe_follow(photo.isHe_follow());
                        }
                    }

                    feedViewAdapter.notifyDataSetChanged();

                    if(offlineInfo.getFollowingCounter() - 1 <= 0)
                        offlineInfo.saveInterests(true);

                    offlineInfo.saveFollowingCounter(offlineInfo.getFollowingCounter() - 1);
                }
            };

            final AlertDialog.Builder alertDialog = new AlertDialog.Builder(mContext);
            alertDialog.setMessage("Are you sure?").setPositiveButton("Unfollow", onClickListener).setNegativeButton("Cancel", onClickListener);
            alertDialog.show();

        }

    }

    @Override
    @Subscribe
    public void followUpdate(final FollowInfo followInfo) {

        // EventBus by default delivers on the posting thread, so the work is moved to the UI
        // thread before postList and the adapter are touched.
        mActivity.runOnUiThread(() -> {

            // Events are applied only when the signed-in user is the originator or the destination
            // of the follow change; otherwise the list is left as it is.
            if(followInfo.originatedById.equalsIgnoreCase(offlineInfo.getUserId()) || followInfo.destinationById.equalsIgnoreCase(offlineInfo.getUserId())) {

                for(Photo photo : postList) {

                    // A mutual event sets all three flags on every photo posted by either party.
                    if(followInfo.isMutual && (photo.getPoster().getUserId().equalsIgnoreCase(followInfo.originatedById) || photo.getPoster().getUserId().equalsIgnoreCase(followInfo.destinationById))) {

                        photo.setIs_mutual(true);
                        photo.setHe_follow(true);
                        photo.setMe_follow(true);
                    }
                    else
                    if(photo.getPoster().getUserId().equalsIgnoreCase(followInfo.originatedById)) {

                        // For posts by the originator, originateFollowDestination gives me_follow
                        // only and destinationFollowOriginate gives he_follow only; neither flag
                        // clears all three.
                        if (followInfo.originateFollowDestination) {
                            photo.setIs_mutual(false);
                            photo.setHe_follow(false);
                            photo.setMe_follow(true);
                        } else if (followInfo.destinationFollowOriginate) {
                            photo.setIs_mutual(false);
                            photo.setHe_follow(true);
                            photo.setMe_follow(false);
                        } else {
                            photo.setIs_mutual(false);
                            photo.setHe_follow(false);
                            photo.setMe_follow(false);
                        }
                    }
                    else if(photo.getPoster().getUserId().equalsIgnoreCase(followInfo.destinationById)) {

                        // For posts by the destination the two cases are mirrored:
                        // originateFollowDestination now gives he_follow and
                        // destinationFollowOriginate gives me_follow, otherwise all flags are
                        // cleared.
                        if (followInfo.originateFollowDestination) {
                            photo.setIs_mutual(false);
                            photo.setHe_follow(true);
                            photo.setMe_follow(false);
                        } else if (followInfo.destinationFollowOriginate) {
                            photo.setIs_mutual(false);
                            photo.setHe_follow(false);
                            photo.setMe_follow(true);
                        }else {
                            photo.setIs_mutual(false);
                            photo.setHe_follow(false);
                            photo.setMe_follow(false);
                        }
                    }
                }
                // One refresh after the loop redraws every post whose flags changed.
                feedViewAdapter.notifyDataSetChanged();
            }

        });

    }

    @Override
    @Subscribe
    public void followerNotification(FollowerNotification followerNotification) {
        mActivity.runOnUiThread(() -> {
            // Only a notification addressed to the signed-in user switches the menu and
            // notification button to the colorPrimaryDark_trans colour; picNotification below does
            // the same for picture notifications.
            if (followerNotification.userId.equalsIgnoreCase(offlineInfo.getUserId())) {
                menuDown.setMenuButtonColorNormal(ContextCompat.getColor(mContext, R.color.colorPrimaryDark_trans));
                notificationFAB.setColorNormal(ContextCompat.getColor(mContext, R.color.colorPrimaryDark_trans));
                menuDown.getMenuIconView().setImageResource(R.drawable.ic_fab_menu);
                notificationFAB.setImageResource(R.drawable.ic_fab_notification);
            }
        });
    }

    @Override
    @Subscribe
    public void picNotification(PicNotification picNotification) {
        mActivity.runOnUiThread(() -> {
            if (picNotification.userId.equalsIgnoreCase(offlineInfo.getUserId())) {
                menuDown.setMenuButtonColorNormal(ContextCompat.getColor(mContext, R.color.colorPrimaryDark_trans));
                notificationFAB.setColorNormal(ContextCompat.getColor(mContext, R.color.colorPrimaryDark_trans));
                menuDown.getMenuIconView().setImageResource(R.drawable.ic_fab_menu);
                notificationFAB.setImageResource(R.drawable.ic_fab_notification);
            }
        });
    }

    @Override
    @Subscribe
    public void seenFollowerNotification(SeenFollowerNotification followerNotification) {
        // Seen events reset both buttons to fabColor without checking the user id;
        // seenPictureNotification below does the same.
        mActivity.runOnUiThread(() -> {
            menuDown.setMenuButtonColorNormal(ContextCompat.getColor(mContext, R.color.fabColor));
            notificationFAB.setColorNormal(ContextCompat.getColor(mContext, R.color.fabColor));
            menuDown.getMenuIconView().setImageResource(R.drawable.ic_fab_menu);
            notificationFAB.setImageResource(R.drawable.ic_fab_notification);
        });
    }

    @Override
    @Subscribe
    public void seenPictureNotification(SeenPicNotification picNotification) {
        mActivity.runOnUiThread(() -> {
            menuDown.setMenuButtonColorNormal(ContextCompat.getColor(mContext, R.color.fabColor));
            notificationFAB.setColorNormal(ContextCompat.getColor(mContext, R.color.fabColor));
            menuDown.getMenuIconView().setImageResource(R.drawable.ic_fab_menu);
            notificationFAB.setImageResource(R.drawable.ic_fab_notification);
        });
    }


    @Subscribe
    @Override
    public void removePicture(RemovePhoto photo_model) {
        mActivity.runOnUiThread(() -> {


            // Ids are ints compared with ==, and only the first matching post is removed.
            int id = photo_model.id;
            for (Photo photo : postList) {

                if (photo.getId() == id) {

                    // The break right after remove ends the for-each before its iterator advances
                    // again, which would otherwise throw ConcurrentModificationException.
                    postList.remove(photo);
                    break;

                }
            }
            feedViewAdapter.notifyDataSetChanged();

        });

    }

    @Subscribe
    @Override
    public void editProfile(UserDetails userDetails) {

    }

    @Subscribe
    @Override
    public void updatePicture(Photo photo) {
        mActivity.runOnUiThread(() -> {

            // The incoming photo replaces the first post with the same id, so the list holds the
            // event's object from then on; any exception is caught and printed instead of reaching
            // the UI thread.
            try {


                for (int i = 0; i < postList.size(); i++) {
                    if (postList.get(i).getId() == photo.getId()) {

                        postList.set(i,photo);
                        break;
                    }
                }

                feedViewAdapter.notifyDataSetChanged();
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
    }

    @Subscribe
    @Override
    public void addPicture(AddPhoto addPhoto) {

    }


    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // The cast throws ClassCastException if the host is not an AppCompatActivity; the
        // listeners later cast mActivity back to AppCompatActivity for the support fragment
        // manager.
        mActivity = (AppCompatActivity) context;
        mContext = context;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Defaults that stay in place when no arguments or keys are given, so postList and
        // editedPictureList are never null here unless the Bundle itself holds null under the key.
        postList = new ArrayList<>();
        editedPictureList = new ArrayList<>();

        if (getArguments() != null) {

            // Each key is read only if present, so each factory fills just the fields it packed
            // and the rest keep their defaults.
            if (getArguments().containsKey("hashtag_list")) {
                postList = getArguments().getParcelableArrayList("hashtag_list");
            }

            if (getArguments().containsKey("edited_picture")) {
                editedPictureList = getArguments().getParcelableArrayList("edited_picture");
            }

            if (getArguments().containsKey("pos")) {
                currentPosition = getArguments().getInt("pos");
            }

            if (getArguments().containsKey("photoAccessType")) {
                photoAccessType = getArguments().getString("photoAccessType");
            }

            // The single photo is appended to postList, so the single-photo and edited-photos
            // factories both leave a one-item feed list.
            if(getArguments().containsKey("photo")) {
                photo = getArguments().getParcelable("photo");
                postList.add(photo);
            }

            if (getArguments().containsKey("isFromEditedPhotos")) {
                isFromEditedPhotos = getArguments().getBoolean("isFromEditedPhotos");
            }
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_private_or_public_photo_view, container, false);
        // initialize has to run first because action uses the views and offlineInfo it sets.
        initialize(view);
        action();
        return view;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Refreshes the feed adapter when the fragment goes to the background; onStop below
        // refreshes both adapters.
        feedViewAdapter.notifyDataSetChanged();

    }


    @Override
    public void onResume() {
        super.onResume();
        // Both adapters are refreshed, then again whichever one is attached, through getAdapter.
        feedViewAdapter.notifyDataSetChanged();
        editedImageAdapter.notifyDataSetChanged();

        if (rvPublicPrivatePost.getAdapter() != null) {
            rvPublicPrivatePost.getAdapter().notifyDataSetChanged();
        }

        // If the stored notification state is seen, the buttons go back to fabColor, in line with
        // the seen event handlers.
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
        editedImageAdapter.notifyDataSetChanged();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistering here pairs with the guarded register in action, so the bus stops
        // delivering events once the fragment is destroyed.
        EventBus.getDefault().unregister(this);
    }
}
