/*
 * Shows the signed-in user's "started following you" notifications in a scrolling list, filled
 * from a paged server endpoint and from real-time EventBus events. onCreateView binds the views,
 * then action builds the list and adapter, wires pull-to-refresh, retry and scroll-to-end loading,
 * and starts the first load. populateNotificationsList fetches one page and appends the parsed
 * items through setActivityNotifsAdapter; on an auth error it hands off to regenerateCode, which
 * logs in again and retries the page. The adapter's relation buttons call changeRelations, which
 * updates the item and the local counters at once and then posts the change through
 * changeUserRelations. userList, pageNumber and loading are state shared by all of these
 * callbacks.
 */
package com.talvinex.photos.android.app.fragments.notificationFragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.baoyz.widget.PullRefreshLayout;
import com.talvinex.photos.android.app.R;
import com.talvinex.photos.android.app.Timestamp;
import com.talvinex.photos.android.app.Utility;
import com.talvinex.photos.android.app.adapters.NotificationFollowerAdapter;
import com.talvinex.photos.android.app.backgroundTask.FollowerNotification;
import com.talvinex.photos.android.app.backgroundTask.PicNotification;
import com.talvinex.photos.android.app.database.OfflineInfo;
import com.talvinex.photos.android.app.fragments.userProfileFragments.UserProfileFragment;
import com.talvinex.photos.android.app.interfaces.TalvinexApiInterface;
import com.talvinex.photos.android.app.interfaces.OnItemClickListener;
import com.talvinex.photos.android.app.interfaces.RealTimeNotification;
import com.talvinex.photos.android.app.interfaces.iChangeRelationInFollow;
import com.talvinex.photos.android.app.modelData.Photo;
import com.talvinex.photos.android.app.modelData.SeenFollowerNotification;
import com.talvinex.photos.android.app.modelData.SeenPicNotification;
import com.talvinex.photos.android.app.models.NotificationObj;
import com.talvinex.photos.android.app.models.Post;
import com.talvinex.photos.android.app.network.TalvinexApiClient;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.JsonElement;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Acts as its own OnItemClickListener, RealTimeNotification subscriber and relation-change
 * callback; its own item-click and picture callbacks have empty bodies, while profile opening goes
 * through a separate listener given to the adapter.
 */
public class NotificationFollowersFragment extends Fragment implements OnItemClickListener, RealTimeNotification, iChangeRelationInFollow {

    /**
     * Wraps the same userList instance, so every change to userList needs a notify call before the
     * list redraws.
     */
    private NotificationFollowerAdapter follAdapter;
    private Activity mActivity;
    /**
     * Created in action, cleared whenever page 1 is loaded, appended to by page loads and
     * prepended to by real-time events.
     */
    private List<NotificationObj> userList;
    private RecyclerView rvFollower;
    /**
     * These three are written only by the scroll listener on each downward scroll and read only
     * within that same call.
     */
    private int visibleItemCount;
    private int totalItemCount;
    private int pastVisiblesItems;
    /**
     * Ids of real-time follower notifications already handled, so a repeated EventBus event with
     * the same id is dropped; items from paged loads are not recorded here.
     */
    private Set<Integer> allNotificationSet = new HashSet<>();
    /**
     * Next page to request, starting at 1; populateNotificationsList increments it after each page
     * that parses.
     */
    private int pageNumber = 1;
    /**
     * True while a page request chain is in flight; the refresh and scroll handlers start no new
     * load while it is set.
     */
    private boolean loading = false;
    /**
     * Only ever incremented, so it counts every auth failure handled since this fragment instance
     * was created.
     */
    private int tokenGeneratingCounter = 0;
    private RelativeLayout rlNoNotification;
    private Context mContext;
    private OfflineInfo offlineInfo;
    private PullRefreshLayout pullRefreshLayout;
    private Button btnRetry;
    private TalvinexApiInterface apiService;
    private LinearLayout llOffline;
    ArrayList<Photo> photos = new ArrayList<>();
    DisplayMetrics displayMetrics = new DisplayMetrics();
    int screenWidth = displayMetrics.widthPixels;
    private FirebaseAnalytics mFirebaseAnalytics;

    /**
     * Posts a relation change after changeRelations has already updated the UI. "Follower" or
     * "Follow" in any case calls the Following endpoint and every other label the Unfollowing
     * endpoint, both keyed by the other user's id. The match is against these literals, so the
     * endpoint chosen depends on the label resource texts equaling them.
     */
    private void changeUserRelations(String type, NotificationObj obj) {
        if (type.equalsIgnoreCase("Follower") || type.equalsIgnoreCase("Follow")) {
            String finalURL = "https://www.photoshare.example/api/Follower/Following?id=" + obj.getOriginID();

            // Both callbacks are empty, so neither a server error nor a transport failure undoes
            // the local state set by changeRelations.
            TalvinexApiClient.getClient(mContext).create(TalvinexApiInterface.class).commonPostRequestWithUrl(finalURL).enqueue(new Callback<JsonElement>() {
                @Override
                public void onResponse(@NonNull Call<JsonElement> call, @NonNull Response<JsonElement> response) {
                }

                @Override
                public void onFailure(@NonNull Call<JsonElement> call, @NonNull Throwable t) {

                }
            });

        } else {
            String finalURL = "https://www.photoshare.example/api/Follower/Unfollowing?id=" + obj.getOriginID();
            TalvinexApiClient.getClient(mContext).create(TalvinexApiInterface.class).commonPostRequestWithUrl(finalURL).enqueue(new Callback<JsonElement>() {
                @Override
                public void onResponse(@NonNull Call<JsonElement> call, @NonNull Response<JsonElement> response) {
                }

                @Override
                public void onFailure(@NonNull Call<JsonElement> call, @NonNull Throwable t) {

                }
            });

        }
    }

    /**
     * Must run before action, which uses every one of these views.
     */
    private void initialize(View view) {
        rlNoNotification = view.findViewById(R.id.rl_no_follower_notification);
        rvFollower = view.findViewById(R.id.followerRecyclerNew);
        pullRefreshLayout = view.findViewById(R.id.pullRefreshLayout);
        btnRetry = view.findViewById(R.id.btn_try);
        llOffline = view.findViewById(R.id.ll_offline);
    }

    /**
     * Requests page pageNumber for the stored user id and appends its items; after a successful
     * page it chains another request while the new pageNumber is at most 2. Example: start at 1,
     * fetch page 1, pageNumber becomes 2, 2 <= 2 so fetch page 2, pageNumber becomes 3 and the
     * chain stops with loading cleared. A later scroll load fetches page 3, pageNumber becomes 4,
     * and it stops after that single page.
     */
    private void populateNotificationsList() {

        // Set before the request so scroll and refresh don't start a parallel load; cleared at the
        // end of the chain, on a parse error and on a network failure.
        loading = true;

        final String URL = "https://www.photoshare.example/api/notifications/GetFollowerNotification/" + offlineInfo.getUserId() + "/" + pageNumber;

        // Kept in the field because regenerateCode reuses it for the login call.
        apiService = TalvinexApiClient.getClient(mContext).create(TalvinexApiInterface.class);
        apiService.commonGetRequestWithUrl(URL).enqueue(new Callback<JsonElement>() {
            @Override
            public void onResponse(@NonNull Call<JsonElement> call, @NonNull Response<JsonElement> response) {
                try {


                    // All three statuses are treated as an expired token: regenerateCode logs in
                    // again and, on success, retries this same page, with loading left true in the
                    // meantime.
                    if (response.code() == 400 || response.code() == 403 || response.code() == 401) {
                        regenerateCode();

                    } else {
                        // Any other status restores the list views and hides the offline panel
                        // that an earlier failed connectivity check may have shown.
                        llOffline.setVisibility(View.GONE);
                        pullRefreshLayout.setVisibility(View.VISIBLE);
                        rvFollower.setVisibility(View.VISIBLE);
                        if (response.body() != null) {

                            // The Gson JsonElement is re-serialised with toString and parsed with
                            // org.json; a missing key below throws JSONException, which is caught
                            // at the end.
                            JSONObject jsonObject = new JSONObject(response.body().toString());

                            // Page 1 always starts from an empty list, so fresh results never
                            // stack on stale items.
                            if (pageNumber == 1) {
                                userList.clear();
                                follAdapter.notifyDataSetChanged();
                            }

                            // Marks follower notifications as seen locally as soon as any page
                            // body parses.
                            offlineInfo.saveUserNotificationSeen(true);
                            JSONArray dataArray = jsonObject.getJSONObject("resultPayload").getJSONArray("followerNotifications");

                            if (dataArray.length() > 0) {
                                for (int i = 0; i < dataArray.length(); i++) {
                                    JSONObject jsonObject1 = dataArray.getJSONObject(i);

                                    int followerNotificationId = jsonObject1.getInt("followerNotificationId");
                                    String profilePicURL = jsonObject1.getString("profilePicURL");
                                    String profilePicUrlMini = jsonObject1.getString("profilePicUrlMini");
                                    String name = jsonObject1.getString("name");
                                    String userId = jsonObject1.getString("userId");
                                    String originatedById = jsonObject1.getString("originatedById");
                                    // Boolean.valueOf gives true only for the text "true" in any
                                    // case, so any other value of these fields becomes false;
                                    // getBoolean below accepts a JSON boolean or the strings
                                    // "true" and "false".
                                    Boolean seen = Boolean.valueOf(jsonObject1.getString("seen"));
                                    Boolean checked = Boolean.valueOf(jsonObject1.getString("checked"));
                                    String date = jsonObject1.getString("date");

                                    String permissionmeGives = jsonObject1.getString("permissionmeGives");
                                    boolean isBrandAmbassador = jsonObject1.getBoolean("isBrandAmbassador");
                                    boolean isVerified = jsonObject1.getBoolean("isVerified");

                                    boolean isMutual = jsonObject1.getBoolean("is_mutual");
                                    boolean me_follow = jsonObject1.getBoolean("me_follow");
                                    boolean he_follow = jsonObject1.getBoolean("he_follow");

                                    // Converts the server date to the device zone and then into
                                    // interval text; the item keeps this display text, not the raw
                                    // timestamp.
                                    String formattedTime = Timestamp.getInterval(Timestamp.getOwnZoneDateTime(date));

                                    // Body text is fixed, the operation fields and post id are
                                    // empty or null, and the server's checked value is passed as
                                    // showAnimation.
                                    setActivityNotifsAdapter(followerNotificationId, "started following you", profilePicURL,
                                            profilePicUrlMini, name, "", "", userId,
                                            originatedById, null, seen, formattedTime, null, checked,
                                            isMutual, me_follow, he_follow, permissionmeGives, "", isBrandAmbassador, isVerified);

                                }
                            }
                            // The adapter is notified once per page, since
                            // setActivityNotifsAdapter only appends.
                            pullRefreshLayout.setRefreshing(false);
                            follAdapter.notifyDataSetChanged();

                            // The empty-state layout appears only when page 1 yields no items; an
                            // empty later page leaves the current list shown.
                            if ((pageNumber == 1) && (userList.size() <= 0)) {
                                rvFollower.setVisibility(View.GONE);
                                rlNoNotification.setVisibility(View.VISIBLE);
                            }
                            pageNumber += 1;
                            if (pageNumber <= 2)
                                populateNotificationsList();
                            else {
                                loading = false;
                                pullRefreshLayout.setRefreshing(false);
                            }
                        } else {
                            // Retrofit leaves body null for unsuccessful responses, so statuses
                            // such as 404 or 500 land here and show the empty-state layout.
                            rvFollower.setVisibility(View.GONE);
                            rlNoNotification.setVisibility(View.VISIBLE);
                        }
                    }

                } catch (JSONException e) {
                    // A parse error ends the chain: the spinner stops and loading clears so a
                    // refresh or scroll can try again.
                    e.printStackTrace();
                    loading = false;
                    pullRefreshLayout.setRefreshing(false);
                }
            }

            @Override
            public void onFailure(@NonNull Call<JsonElement> call, @NonNull Throwable t) {
                // Network failure ends the chain the same way; items already in the list stay.
                loading = false;
                pullRefreshLayout.setRefreshing(false);
            }
        });

    }

    /**
     * Re-authenticates after an auth error. The third call removes the Firebase token through
     * Utility instead of logging in again. Example: the first and second 401 each trigger a login,
     * the third goes straight to removeFirebaseTokenFromServer.
     */
    private void regenerateCode() {
        ++tokenGeneratingCounter;
        if (tokenGeneratingCounter == 3) {
            Utility.removeFirebaseTokenFromServer(mActivity, mContext, offlineInfo);
            return;
        }
        Call<JsonElement> callLogin;
        // Accounts not marked social log in with stored email and password; social accounts log in
        // by email alone over GET, with Uri.encode escaping characters such as '@' and '+' for the
        // query string.
        if (!offlineInfo.getSocialMediaProfile()) {
            callLogin = apiService.login("https://www.photoshare.example/api/account/LoginToken", offlineInfo.getUserEmail(), offlineInfo.getUserPassword());
        } else {
            final String finalURL = "https://www.photoshare.example/api/account/FbLogin?email=" + Uri.encode(offlineInfo.getUserEmail());
            callLogin = apiService.commonGetRequestWithUrl(finalURL);
        }

        callLogin.enqueue(new Callback<JsonElement>() {
            @Override
            public void onResponse(@NonNull Call<JsonElement> call, @NonNull Response<JsonElement> response) {
                try {
                    if (response.body() != null) {
                        JSONObject resultObj = new JSONObject(response.body().toString());
                        // Only a response carrying access_token saves it and retries, using the
                        // same pageNumber as the failed call; any other body ends here.
                        if (resultObj.has("access_token")) {
                            offlineInfo.saveToken(resultObj.getString("access_token"));
                            populateNotificationsList();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(@NonNull Call<JsonElement> call, @NonNull Throwable t) {
                // A transport failure of the login call takes the same path as a third auth
                // failure.
                Utility.removeFirebaseTokenFromServer(mActivity, mContext, offlineInfo);

            }
        });

    }

    /**
     * Builds one NotificationObj and appends it to userList without notifying the adapter. The
     * parameter order differs from the constructor's, so edits must keep the mapping below intact.
     */
    private void setActivityNotifsAdapter(int id, String body, String originImageUrl,
                                          String originImgThumbnailUrl, String originName,
                                          String operationName, String operationImageUrl, String recipientID,
                                          String originID, String operationRawString,
                                          Boolean seen, String date, String postId, Boolean showAnimation,
                                          boolean isMutual, boolean meFollow,
                                          boolean heFollow, String permissionmeGives, String default_cat, boolean isBrandAmbassador, boolean isVerified) {

        NotificationObj notificationObj = new NotificationObj(id, recipientID, originID, operationRawString, operationImageUrl, body, originName,
                originImageUrl, postId, originImgThumbnailUrl, seen, showAnimation, permissionmeGives, default_cat, isBrandAmbassador, isVerified);
        // Relation flags aren't constructor arguments, so they are set afterwards; the adapter
        // reads them to choose the button label.
        notificationObj.setIs_mutual(isMutual);
        notificationObj.setMe_follow(meFollow);
        notificationObj.setHe_follow(heFollow);

        notificationObj.setDate(date);
        userList.add(notificationObj);
    }

    /**
     * Called from onCreateView after initialize. userList and the adapter are created anew each
     * time, so a recreated view starts empty and reloads; the adapter is attached before
     * loadFromOffline so the response has an adapter to notify.
     */
    public void action() {
        offlineInfo = new OfflineInfo(mContext);

        // EventBus throws if an object registers twice, hence the check; onStart registers under
        // the same guard.
        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this);

        userList = new ArrayList<>();
        // The anonymous listener opens the tapped user's profile by origin id; relation button
        // presses go to changeRelations through the method reference.
        follAdapter = new NotificationFollowerAdapter(userList, mContext, this, new OnItemClickListener() {
            @Override
            public void onItemClickNotif(NotificationObj obj) {
                Utility.replaceFramgentWithBackStack(mActivity, UserProfileFragment.newInstance(obj.getOriginID()));
            }

            @Override
            public void onItemClickPost(Post post) {

            }
        }, this::changeRelations);

        LinearLayoutManager layoutManager = new LinearLayoutManager(mContext);
        rvFollower.setLayoutManager(layoutManager);
        rvFollower.setItemAnimator(new DefaultItemAnimator());
        rvFollower.setAdapter(follAdapter);

        loadFromOffline();
        // Refresh runs only when online and idle, resetting to page 1 and clearing the list before
        // the request; offline, the offline panel replaces the list.
        pullRefreshLayout.setOnRefreshListener(() -> {
            if (Utility.isConnected(mContext)) {
                if (!loading) {
                    pageNumber = 1;
                    loading = true;

                    userList.clear();
                    follAdapter.notifyDataSetChanged();
                    populateNotificationsList();
                }
            } else {
                llOffline.setVisibility(View.VISIBLE);
                rvFollower.setVisibility(View.GONE);
            }
        });

        // Retry skips the loading check that refresh uses, so when online it always restarts from
        // page 1.
        btnRetry.setOnClickListener(view -> {
            if (Utility.isConnected(mContext)) {
                pageNumber = 1;
                loading = true;
                userList.clear();
                follAdapter.notifyDataSetChanged();
                populateNotificationsList();
            } else {
                Utility.noConnetionMsg(mContext);
                llOffline.setVisibility(View.VISIBLE);
                rvFollower.setVisibility(View.GONE);
            }
        });

        rvFollower.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                // Only downward scrolls can trigger a load.
                if (dy > 0) //check for scroll down
                {
                    visibleItemCount = layoutManager.getChildCount();
                    totalItemCount = layoutManager.getItemCount();
                    pastVisiblesItems = layoutManager.findFirstVisibleItemPosition();

                    if (!loading) {
                        // Loads when the last visible item is within 10 of the end. Example: 30
                        // items, first visible at 15, 6 visible gives 21 >= 20, so the next page
                        // is requested.
                        if ((visibleItemCount + pastVisiblesItems) >= (totalItemCount - 10)) {
                            if (Utility.isConnected(mContext)) {
                                loading = true;
                                populateNotificationsList();

                            } else {
                                Utility.noConnetionMsg(mContext);
                            }

                        }
                    }
                }
            }
        });


        mFirebaseAnalytics = FirebaseAnalytics.getInstance(mContext);
        logEvents();
    }

    /**
     * Starts the initial load from page 1 when online; offline it also hides the refresh layout,
     * leaving the retry button as the way back.
     */
    private void loadFromOffline() {
        if (Utility.isConnected(mContext)) {
            pageNumber = 1;
            loading = true;
            populateNotificationsList();
        } else {
            Utility.noConnetionMsg(mContext);
            llOffline.setVisibility(View.VISIBLE);
            pullRefreshLayout.setVisibility(View.GONE);
            rvFollower.setVisibility(View.GONE);
        }
    }

    /**
     * Logs a SCREEN_VIEW analytics event with a fixed screen name and class.
     */
    private void logEvents() {
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.SCREEN_NAME, "Follower Notification Screen");
        bundle.putString(FirebaseAnalytics.Param.SCREEN_CLASS, "NotificationFollowersFragment");
        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SCREEN_VIEW, bundle);
    }

    /**
     * Stores param1 in the arguments under "notification_type"; the framework keeps arguments
     * across recreation.
     */
    public static NotificationFollowersFragment newInstance(String param1) {
        NotificationFollowersFragment fragment = new NotificationFollowersFragment();
        Bundle args = new Bundle();
        args.putString("notification_type", param1);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Compares the tapped button's label with string resources. Follow and Follower act at once
     * and raise the following counter; Following and Mutual ask for confirmation first and lower
     * it. Each path updates obj, replaces matching list entries, redraws, and then posts through
     * changeUserRelations.
     */
    @Override
    public void changeRelations(String button, NotificationObj obj) {
        if (button.equalsIgnoreCase(mContext.getString(R.string.txt_follow))) {
            obj.setMe_follow(true);
            obj.setHe_follow(false);
            obj.setIs_mutual(false);

            offlineInfo.saveInterests(false); //set interest false as user is following someone

            // The local following counter is updated at once, before the server call, which
            // reports no result.
            offlineInfo.saveFollowingCounter(offlineInfo.getFollowingCounter() + 1);
            // Every entry with the same origin id is replaced by this same obj, so repeated
            // notifications from one user show one state.
            for (int i = 0; i < userList.size(); i++) {
                if (obj.getOriginID().equals(userList.get(i).getOriginID())) {
                    userList.set(i, obj);
                }
            }
            follAdapter.notifyDataSetChanged();

            changeUserRelations(button, obj);
        } else if (button.equalsIgnoreCase(mContext.getString(R.string.txt_follower))) {
            // Following back a user who follows you makes the relation mutual.
            obj.setIs_mutual(true);
            obj.setHe_follow(false);
            obj.setMe_follow(false);

            offlineInfo.saveInterests(false);

            offlineInfo.saveFollowingCounter(offlineInfo.getFollowingCounter() + 1);
            for (int i = 0; i < userList.size(); i++) {
                if (obj.getOriginID().equals(userList.get(i).getOriginID())) {
                    userList.set(i, obj);
                }
            }
            follAdapter.notifyDataSetChanged();
            changeUserRelations(button, obj);
        } else if (button.equalsIgnoreCase(mContext.getString(R.string.txt_following))) {

            // Only the positive button changes anything; Cancel just closes the dialog.
            DialogInterface.OnClickListener dialogClickListener = (dialog, which) -> {
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE:
                        obj.setHe_follow(false);
                        obj.setMe_follow(false);
                        obj.setIs_mutual(false);
                        for (int i = 0; i < userList.size(); i++) {
                            if (obj.getOriginID().equals(userList.get(i).getOriginID())) {
                                userList.set(i, obj);
                            }
                        }
                        follAdapter.notifyDataSetChanged();

                        // Checked before the decrement. Example: counter 1 becomes 0, so interests
                        // is set true.
                        if (offlineInfo.getFollowingCounter() - 1 <= 0)
                            offlineInfo.saveInterests(true);

                        offlineInfo.saveFollowingCounter(offlineInfo.getFollowingCounter() - 1);
                        changeUserRelations(button, obj);
                        break;

                    case DialogInterface.BUTTON_NEGATIVE:
                        break;
                }
            };

            new AlertDialog.Builder(mContext).setMessage("Are you sure?")
                    .setPositiveButton("Unfollow", dialogClickListener)
                    .setNegativeButton("Cancel", dialogClickListener).show();

        } else if (button.equalsIgnoreCase(mContext.getString(R.string.txt_mutual))) {

            DialogInterface.OnClickListener dialogClickListener = (dialog, which) -> {
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE:
                        // Unfollowing a mutual user leaves he_follow true, so the item goes back
                        // to the follows-you state.
                        obj.setHe_follow(true);
                        obj.setMe_follow(false);
                        obj.setIs_mutual(false);
                        for (int i = 0; i < userList.size(); i++) {
                            if (obj.getOriginID().equals(userList.get(i).getOriginID())) {
                                userList.set(i, obj);
                            }
                        }
                        follAdapter.notifyDataSetChanged();
                        if (offlineInfo.getFollowingCounter() - 1 <= 0)
                            offlineInfo.saveInterests(true);

                        offlineInfo.saveFollowingCounter(offlineInfo.getFollowingCounter() - 1);
                        changeUserRelations(button, obj);
                        break;

                    case DialogInterface.BUTTON_NEGATIVE:
                        break;
                }
            };

            new AlertDialog.Builder(mContext).setMessage("Are you sure?")
                    .setPositiveButton("Unfollow", dialogClickListener)
                    .setNegativeButton("Cancel", dialogClickListener).show();


        }
    }

    /**
     * skeleton implementation purpose only
     */
    @Override
    public void onItemClickNotif(NotificationObj obj) {

    }

    @Override
    public void onItemClickPost(Post post) {

    }

    /**
     * EventBus listener for real time followerNotification
     */
    @Override
    @Subscribe
    public void followerNotification(final FollowerNotification followerNotification) {
        // EventBus delivers subscribers on the posting thread by default, so the list change is
        // moved onto the UI thread; mActivity is set in onAttach.
        mActivity.runOnUiThread(() -> {
            // Set.add returns false for an id already seen, which drops duplicates.
            if (!allNotificationSet.add(followerNotification.followerNotificationId))
                return;

            // Events for another user are ignored, though their id has already been recorded
            // above.
            if (!followerNotification.userId.equalsIgnoreCase(offlineInfo.getUserId()))
                return;

            // profilePicURL fills both the image and thumbnail slots, and checked is passed as
            // showAnimation.
            NotificationObj notificationObj = new NotificationObj(followerNotification.followerNotificationId,
                    followerNotification.userId,
                    followerNotification.originatedById,
                    null,
                    "",
                    "started following you",
                    followerNotification.name,
                    followerNotification.profilePicURL,
                    null,
                    followerNotification.profilePicURL,
                    followerNotification.seen,
                    followerNotification.checked,
                    followerNotification.permissionmeGives, "", followerNotification.isAmbassador, followerNotification.isVerified);
            notificationObj.setIs_mutual(followerNotification.is_mutual);
            // The sender has just followed this user, so he_follow is true and me_follow false.
            notificationObj.setMe_follow(false);
            notificationObj.setHe_follow(true);

            String formattedTime = Timestamp.getInterval(Timestamp.getOwnZoneDateTime(followerNotification.date));
            notificationObj.setDate(formattedTime);
            // Inserted at the top so the newest event shows first; unlike page items, the date is
            // formatted here at arrival.
            userList.add(0, notificationObj);

            follAdapter.notifyDataSetChanged();
        });
    }

    /**
     * skeleton implementation purpose only
     */
    @Override
    @Subscribe
    public void picNotification(final PicNotification picNotification) {

    }

    /**
     * skeleton implementation purpose only
     */
    @Override
    @Subscribe
    public void seenPictureNotification(final SeenPicNotification seenPicNotification) {

    }

    @Override
    @Subscribe
    public void seenFollowerNotification(final SeenFollowerNotification followerNotification) {

    }

    /**
     * Returns the photos field itself, so callers share that list.
     */
    public ArrayList<Photo> getAllData() {
        return photos;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // The host must be an AppCompatActivity; any other context makes this cast throw
        // ClassCastException.
        mActivity = (AppCompatActivity) context;
        mContext = context;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @SuppressLint("SourceLockedOrientationActivity")
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Locks the host activity to portrait; nothing here restores the previous orientation.
        mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        View view = inflater.inflate(R.layout.fragment_notification_followers, container, false);

        // initialize must come before action, which uses the bound views.
        initialize(view);
        action();

        return view;
    }


    @Override
    public void onStart() {
        super.onStart();
        // Paired with onStop; action may already have registered during onCreateView.
        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        // Unregistering while stopped means follower events posted then are not delivered, since
        // the subscriber isn't marked sticky.
        super.onStop();
        if (EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().unregister(this);
    }
}
