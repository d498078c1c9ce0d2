/*
 * Shows a vertically scrolling feed of photos for the hashtag passed in the "data" argument, and
 * loads further pages from a remote endpoint as the user nears the end of the list. onCreateView
 * builds the views, then action registers with EventBus, wires the toolbar, creates a
 * FeedViewAdapter over the shared posts list and requests the first page. The scroll listener and
 * getPostData share the loading flag and pg, so the listener starts no new page request while one
 * is pending. Relation buttons call back into changeRelations, which updates relation flags on the
 * posts and the stored following counter and sends follow or unfollow requests. followUpdate,
 * updatePicture and removePicture patch the same posts list on the UI thread and refresh the
 * adapter.
 */
package com.talvinex.photos.android.app.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.talvinex.photos.android.app.TalvinexAlarmReceiver;
import com.talvinex.photos.android.app.R;
import com.talvinex.photos.android.app.Utility;
import com.talvinex.photos.android.app.adapters.CommentAdapter;
import com.talvinex.photos.android.app.adapters.FeedViewAdapter;
import com.talvinex.photos.android.app.database.OfflineInfo;
import com.talvinex.photos.android.app.enam.PhotoAccessType;
import com.talvinex.photos.android.app.interfaces.AdapterInfomation;
import com.talvinex.photos.android.app.interfaces.TalvinexApiInterface;
import com.talvinex.photos.android.app.interfaces.RealTime;
import com.talvinex.photos.android.app.interfaces.iChangeRelationInFeed;
import com.talvinex.photos.android.app.modelData.AddPhoto;
import com.talvinex.photos.android.app.modelData.Comment;
import com.talvinex.photos.android.app.modelData.EditedPicture;
import com.talvinex.photos.android.app.modelData.FollowInfo;
import com.talvinex.photos.android.app.modelData.Photo;
import com.talvinex.photos.android.app.modelData.Rating;
import com.talvinex.photos.android.app.modelData.RemovePhoto;
import com.talvinex.photos.android.app.modelData.UserDetails;
import com.talvinex.photos.android.app.network.TalvinexApiClient;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class HashtagResultsFragments extends Fragment implements AdapterInfomation, RealTime, TalvinexAlarmReceiver.ConnectivityReceiverListener,iChangeRelationInFeed {

    /**
     * Set in onAttach from the host, so it is usable by the time onCreateView runs.
     */
    private Activity mActivity;
    private Context mContext;
    /**
     * The adapter is given this list itself, so every addAll, set or remove below shows on screen
     * once notifyDataSetChanged is called.
     */
    private ArrayList<Photo> posts;
    private Toolbar toolbarHashtag;
    private RecyclerView rvHashTagResults;
    private FeedViewAdapter feedViewAdapter;
    private OfflineInfo offlineInfo;
    private LinearLayoutManager horizontalLayoutManagaer;
    /**
     * True while a page request is pending. It is cleared on a parsed page, on a parse exception,
     * on a call failure, or when the scroll listener finds no connection.
     */
    private boolean loading = false;
    /**
     * Empty until onCreate copies the "data" argument. Bundle.getString returns null if that key
     * is absent.
     */
    private String searchTag = "";
    /**
     * Sent as the count query parameter. It counts the pages appended so far, starting at 0.
     */
    private int pg = 0;
    private TalvinexApiInterface apiService;
    private FirebaseAnalytics mFirebaseAnalytics;

    public HashtagResultsFragments() {
        // Required empty public constructor
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // The host must be an AppCompatActivity. Any other Activity makes this cast throw
        // ClassCastException at attach time.
        mActivity = (AppCompatActivity) context;
        mContext = context;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // Read here so the toolbar title and the first request in onCreateView already have
            // the tag.
            searchTag = getArguments().getString("data");
        }
    }

    @SuppressLint("SourceLockedOrientationActivity")
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Locks the host activity to portrait when this view is built.
        mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        View view = inflater.inflate(R.layout.fragment_hashtag_results, container, false);
        initialize(view);
        action(view);
        return view;
    }

    private void initialize(View view) {
        // A fresh list and pg of 0 on each view creation. Returning from the back stack therefore
        // reloads from the first page into an empty feed.
        posts = new ArrayList<>();
        pg = 0;
        rvHashTagResults = view.findViewById(R.id.hashtagrecycler);
        toolbarHashtag = view.findViewById(R.id.toolbarHashtag);
        // Must be built before action, whose first getPostData call uses it.
        apiService = TalvinexApiClient.getClient(mContext).create(TalvinexApiInterface.class);
    }

    private void action(View view) {

        // Guarded because the view can be recreated on a return from the back stack while still
        // registered. Registration lasts until onStop and is renewed in onStart.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        setHasOptionsMenu(true);
        Utility.showTitle(mContext, view);
        toolbarHashtag.setNavigationIcon(R.drawable.custom_back);
        toolbarHashtag.setTitle(searchTag);
        // The back arrow pops the fragment back stack, returning to the previous screen.
        toolbarHashtag.setNavigationOnClickListener(view12 -> ((AppCompatActivity)mActivity).getSupportFragmentManager().popBackStack());

        offlineInfo = new OfflineInfo(mContext);

        DisplayMetrics displayMetrics = new DisplayMetrics();
        mActivity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        // Created before the first request so the response callback has an adapter to notify.
        feedViewAdapter = new FeedViewAdapter(mContext, posts,this, rvHashTagResults,1,this, PhotoAccessType.NON_ARCHIVE);

        // With no connection only a message is shown and the list stays empty until a later
        // request succeeds.
        if(Utility.isConnected(mContext)){
            getPostData(searchTag);
        }else {
            Utility.noConnetionMsg(mContext);
        }

        // A vertical, non-reversed list. The scroll listener reads its child count, item count and
        // first visible position.
        horizontalLayoutManagaer = new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false);
        rvHashTagResults.setLayoutManager(horizontalLayoutManagaer);
        rvHashTagResults.setAdapter(feedViewAdapter);

        rvHashTagResults.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {

                // Only downward scrolls can trigger a load. Upward scrolls and layout passes with
                // dy of 0 are ignored.
                if (dy > 0) //check for scroll down
                {
                    int visibleItemCount = horizontalLayoutManagaer.getChildCount();
                    int totalItemCount = horizontalLayoutManagaer.getItemCount();
                    int pastVisiblesItems = horizontalLayoutManagaer.findFirstVisibleItemPosition();

                    if (!loading)
                    {
                        // Loads when the last visible item is within two of the end. With 20
                        // items, 4 visible and the first visible at 14, 4 + 14 = 18 >= 20 - 2, so
                        // the next page is requested.
                        if ((visibleItemCount + pastVisiblesItems) >= (totalItemCount-2))
                        {
                            // Set before the call so scroll events during the same gesture skip
                            // the check.
                            loading = true;
                            try {
                                if(Utility.isConnected(mContext)){
                                    getPostData(searchTag);
                                } else {
                                    // Cleared offline so a later scroll, after the connection
                                    // returns, tries again.
                                    loading = false;
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }
        });

        // Overwrites the plain title set above. A tag of "sunset" shows as "#sunset".
        toolbarHashtag.setTitle("#"+searchTag);
        // Must be set before logEvents, which uses it.
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(getContext());
        logEvents();
    }

    private void getPostData(String searchTag) {
        // pg is advanced only after a page body parses and is appended. A failed call or an
        // exception clears loading without advancing pg, so a later scroll retries the same page.
        loading = true;
        // The tag is appended as given, and pg picks the page. The first call sends count=0, and
        // after one appended page the next sends count=1.
        String url = "https://www.photosharing.example/api/images/HashTagPhoto?searchTag="+searchTag+"&count="+pg;
        Call<JsonElement> jsonObjectCall = apiService.commonGetRequestWithUrl(url);
        // Retrofit on Android runs these callbacks on the main thread, so posts and the adapter
        // are touched from the UI thread.
        jsonObjectCall.enqueue(new Callback<JsonElement>() {
            @Override
            public void onResponse(@NonNull Call<JsonElement> call, @NonNull Response<JsonElement> response) {
                try {
                    Gson gson = new Gson();
                    if(response.body()!=null){

                        // The body is turned back into text and parsed with org.json to reach the
                        // "resultPayload" array. A missing key throws JSONException, which the
                        // catch below handles by clearing loading.
                        JSONObject jsonObject = new JSONObject(response.body().toString());
                        JSONArray jsonArray = jsonObject.getJSONArray("resultPayload");
                        // Gson maps each array element to a Photo. An empty array appends nothing
                        // but still advances pg.
                        ArrayList<Photo> tempPosts = gson.fromJson(jsonArray.toString(),new TypeToken<ArrayList<Photo>>() {}.getType());
                        posts.addAll(tempPosts);
                        feedViewAdapter.notifyDataSetChanged();
                        loading = false;
                        ++pg;
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    loading = false;
                }

            }

            @Override
            public void onFailure(@NonNull Call<JsonElement> call, @NonNull Throwable t) {
                loading = false;
            }
        });
    }

    /**
     * Stores the tag under "data", the key onCreate reads. Putting it in the arguments bundle lets
     * it survive when the framework recreates the fragment.
     */
    public static HashtagResultsFragments newInstance(String params) {
        HashtagResultsFragments fragment = new HashtagResultsFragments();
        Bundle args = new Bundle();
        args.putString("data", params);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onNetworkConnectionChanged(boolean isConnected) {
        if(!isConnected){
            Utility.noConnetionMsg(mContext);
        }
    }

    /**
     * Updates the local state for a relation button labelled by text, and sends the follow request,
     * or the unfollow request once confirmed, through changeUserRelations. Every post by the same poster is replaced with
     * this same photo instance, so all of them show the new state.
     */
    @Override
    public void changeRelations(String text, Photo photo) {
        // Follow and Follower send their request at once. Following and Mutual send it only from
        // the dialog's Unfollow button below.
        if (!text.equalsIgnoreCase("Following") && !text.equalsIgnoreCase("Mutual"))
            changeUserRelations(text, photo);
        if (text.equalsIgnoreCase("Follow")) {
            photo.setMe_follow(true);
            photo.setHe_follow(false);
            photo.setIs_mutual(false);
            // Following someone raises the stored following counter by one and stores the
            // interests flag as false.
            offlineInfo.saveInterests(false);
            offlineInfo.saveFollowingCounter(offlineInfo.getFollowingCounter() + 1);

            for (int i = 0; i < posts.size(); i++) {
                // User ids are compared case-insensitively, so ids differing only in letter case
                // count as the same poster.
                if (photo.getPoster().getUserId().equalsIgnoreCase(posts.get(i).getPoster().getUserId())) {
                    posts.set(i, photo);
                }
            }
            feedViewAdapter.notifyDataSetChanged();

        } else if (text.equalsIgnoreCase("Follower")) {
            // Unlike Follow, this branch marks the photo mutual and clears both follow flags. The
            // counter and interests flag change as in Follow.
            photo.setIs_mutual(true);
            photo.setHe_follow(false);
            photo.setMe_follow(false);
            offlineInfo.saveInterests(false);
            offlineInfo.saveFollowingCounter(offlineInfo.getFollowingCounter() + 1);
            for (int i = 0; i < posts.size(); i++) {
                if (photo.getPoster().getUserId().equalsIgnoreCase(posts.get(i).getPoster().getUserId())) {
                    posts.set(i, photo);
                }
            }
            feedViewAdapter.notifyDataSetChanged();
        } else if (text.equalsIgnoreCase("Following")) {
            // The same listener handles both buttons. Cancel changes nothing locally and sends
            // nothing.
            DialogInterface.OnClickListener dialogClickListener = (dialog, which) -> {
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE:
                        changeUserRelations(text, photo);
                        photo.setHe_follow(false);
                        photo.setMe_follow(false);
                        photo.setIs_mutual(false);
                        for (int i = 0; i < posts.size(); i++) {
                            if (photo.getPoster().getUserId().equalsIgnoreCase(posts.get(i).getPoster().getUserId())) {
                                posts.set(i, photo);
                            }
                        }
                        feedViewAdapter.notifyDataSetChanged();
                        // Sets the interests flag when the counter would reach zero or less. A
                        // counter of 1 gives 1 - 1 = 0, so saveInterests(true) runs and 0 is
                        // stored.
                        if (offlineInfo.getFollowingCounter() - 1 <= 0)
                            offlineInfo.saveInterests(true);
                        offlineInfo.saveFollowingCounter(offlineInfo.getFollowingCounter() - 1);
                        break;

                    case DialogInterface.BUTTON_NEGATIVE:
                        break;
                }
            };

            AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
            builder.setMessage("Are you sure?").setPositiveButton("Unfollow", dialogClickListener)
                    .setNegativeButton("Cancel", dialogClickListener).show();
        } else if (text.equalsIgnoreCase("Mutual")) {
            DialogInterface.OnClickListener dialogClickListener = (dialog, which) -> {
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE:
                        changeUserRelations(text, photo);
                        // Leaving a mutual relation keeps he_follow true, because only this user's
                        // follow is removed.
                        photo.setHe_follow(true);
                        photo.setMe_follow(false);
                        photo.setIs_mutual(false);
                        for (int i = 0; i < posts.size(); i++) {
                            if (photo.getPoster().getUserId().equalsIgnoreCase(posts.get(i).getPoster().getUserId())) {
                                posts.set(i, photo);
                            }
                        }
                        feedViewAdapter.notifyDataSetChanged();
                        if (offlineInfo.getFollowingCounter() - 1 <= 0)
                            offlineInfo.saveInterests(true);
                        offlineInfo.saveFollowingCounter(offlineInfo.getFollowingCounter() - 1);
                        break;

                    case DialogInterface.BUTTON_NEGATIVE:
                        break;
                }
            };

            AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
            builder.setMessage("Are you sure?").setPositiveButton("Unfollow", dialogClickListener)
                    .setNegativeButton("Cancel", dialogClickListener).show();
        }
    }

    /**
     * Follow and Follower post to the Following endpoint. Every other label, including Following
     * and Mutual, posts to the Unfollowing endpoint with the poster's id. Responses and failures
     * are ignored, so the local state set in changeRelations stays as it is whether or not the
     * server accepts the request.
     */
    private void changeUserRelations(String text, Photo photo) {
        String url = "";
        if (text.equalsIgnoreCase("Follower") || text.equalsIgnoreCase("Follow")) {
            url = "https://www.photosharing.example/api/Follower/Following?id="+photo.getPoster().getUserId();
            Call<JsonElement> jsonObjectCall = apiService.commonPostRequestWithUrl(url);
            jsonObjectCall.enqueue(new Callback<JsonElement>() {
                @Override
                public void onResponse(@NonNull Call<JsonElement> call, @NonNull Response<JsonElement> response) {
                }

                @Override
                public void onFailure(@NonNull Call<JsonElement> call, @NonNull Throwable t) {

                }
            });
        } else {
            url = "https://www.photosharing.example/api/Follower/Unfollowing?id="+photo.getPoster().getUserId();
            Call<JsonElement> jsonObjectCall = apiService.commonPostRequestWithUrl(url);
            jsonObjectCall.enqueue(new Callback<JsonElement>() {
                @Override
                public void onResponse(@NonNull Call<JsonElement> call, @NonNull Response<JsonElement> response) {
                }

                @Override
                public void onFailure(@NonNull Call<JsonElement> call, @NonNull Throwable t) {

                }
            });
        }
    }

    @Override
    public RecyclerView.Adapter getAdapter() {
        return null;
    }

    @Override
    public ArrayList<Photo> getAllData() {
        // Returns the live list, so changes made by the caller appear in this feed.
        return posts;
    }

    @Override
    public void followUpdate(FollowInfo followInfo) {
        // Posted to the UI thread because it changes posts and the adapter. Events that involve
        // neither side as the current user are ignored.
        mActivity.runOnUiThread(() -> {
            if (followInfo.originatedById.equalsIgnoreCase(offlineInfo.getUserId())
                    || followInfo.destinationById.equalsIgnoreCase(offlineInfo.getUserId())) {
                for(Photo photo: posts) {
                    // The current user's own posts carry no relation state, so they are skipped.
                    if (photo.getPoster().getUserId().equalsIgnoreCase(offlineInfo.getUserId())) {
                        continue;
                    }
                    // A mutual event sets all three flags on the posts of both parties.
                    if(followInfo.isMutual) {
                        if (photo.getPoster().getUserId().equalsIgnoreCase(followInfo.originatedById)
                                || photo.getPoster().getUserId().equalsIgnoreCase(followInfo.destinationById)) {
                            photo.setIs_mutual(true);
                            photo.setHe_follow(true);
                            photo.setMe_follow(true);
                        }
                    } else {
                        // Flags are read from the current user's view, so they mirror between the
                        // two sides. If originator A follows destination B, A's posts get
                        // me_follow and B's posts get he_follow. If neither follows, both are
                        // cleared.
                        if (photo.getPoster().getUserId().equalsIgnoreCase(followInfo.originatedById)) {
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
                        } else {
                            if (photo.getPoster().getUserId().equalsIgnoreCase(followInfo.destinationById)) {
                                if (followInfo.originateFollowDestination) {
                                    photo.setIs_mutual(false);
                                    photo.setHe_follow(true);
                                    photo.setMe_follow(false);
                                } else if (followInfo.destinationFollowOriginate) {
                                    photo.setIs_mutual(false);
                                    photo.setHe_follow(false);
                                    photo.setMe_follow(true);
                                } else {
                                    photo.setIs_mutual(false);
                                    photo.setHe_follow(false);
                                    photo.setMe_follow(false);
                                }
                            }
                        }
                    }
                }
                feedViewAdapter.notifyDataSetChanged();
            }
        });
    }

    @Subscribe
    @Override
    public void updatePicture(Photo tempPhoto) {
        // Replaces the post with the same id with tempPhoto, on the UI thread. Only the first
        // match is handled, and exceptions are only printed.
        mActivity.runOnUiThread(() -> {
            try {
                for (int i = 0; i < posts.size(); i++) {
                    if (posts.get(i).getId() == tempPhoto.getId()) {
                        boolean find = false;
                        // Recomputes this user's star count from the incoming ratings, or 0 when
                        // the current user has no rating.
                        for (Rating object : tempPhoto.getRatings()) {
                            if (object.getRaterId().equalsIgnoreCase(offlineInfo.getUserId())) {
                                tempPhoto.setMyStarCount(object.getStarsCount());
                                find = true;
                                break;
                            }
                        }

                        if (!find) {
                            tempPhoto.setMyStarCount(0);
                        }

                        // Keeps the old post's comments list instance, clears it and fills it with
                        // the new comments, then gives it to tempPhoto. Anything holding that list
                        // sees the new contents.
                        ArrayList<Comment> tempCommentsArray = posts.get(i).getComments();
                        tempCommentsArray.clear();
                        tempCommentsArray.addAll(tempPhoto.getComments());
                        tempPhoto.setComments(tempCommentsArray);

                        new CommentAdapter(mContext, tempPhoto.getComments()).notifyDataSetChanged();

                        // Edited pictures are carried over the same way, keeping the old list
                        // instance.
                        ArrayList<EditedPicture> tempEditedArray = posts.get(i).getEditPhotos();
                        tempEditedArray.clear();
                        tempEditedArray.addAll(tempPhoto.getEditPhotos());
                        tempPhoto.setEditPhotos(tempEditedArray);
                        posts.get(i).setTotalEditPhoto(tempPhoto.getTotalEditPhoto());

                        posts.set(i, tempPhoto);
                        feedViewAdapter.notifyDataSetChanged();
                        return;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
    }

    @Override
    public void addPicture(AddPhoto addPhoto) {

    }

    @Override
    public void editProfile(UserDetails userDetails) {

    }

    @Override
    public void removePicture(RemovePhoto removePhoto) {
        // Posted to the UI thread because it changes posts and the adapter.
        mActivity.runOnUiThread(() -> {
            int posId = removePhoto.id;
            for (Photo p : posts) {
                if (p.getId() == posId) {
                    // Removes only the first post with a matching id. The break is needed because
                    // going on iterating after removing from the list would throw
                    // ConcurrentModificationException.
                    posts.remove(p);
                    break;
                }
            }
            // Refreshes the adapter even when no post matched.
            feedViewAdapter.notifyDataSetChanged();
        });
    }

    /**
     * Logs a screen-view analytics event with a fixed screen name and class each time action runs.
     */
    private void logEvents(){
        Bundle params = new Bundle();
        params.putString(FirebaseAnalytics.Param.SCREEN_NAME, "Hashtag Screen");
        params.putString(FirebaseAnalytics.Param.SCREEN_CLASS, "HashtagResultsFragments");
        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SCREEN_VIEW, params);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registers again after onStop. The isRegistered guard here and in action is needed
        // because EventBus throws if a subscriber registers twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // EventBus events stop once the fragment is stopped. They resume when onStart registers
        // again.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }
}
