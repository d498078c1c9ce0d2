/*
 * Shows the signed-in user's photo activity notifications in a paged, pull-to-refresh list and
 * opens the matching photo or profile when an entry is tapped. onCreateView binds the views in
 * initialize, then action builds the adapter, listeners and first fetch. populateNotificationsList
 * requests pages from the server, appends parsed NotificationObj items to the list the adapter
 * shares, and hands auth failures to regenerateCode, which logs in again and retries. EventBus
 * pushes live photo notifications into picNotification, which puts them at the top of the same
 * list. The loading and pageNumber fields are shared by refresh, retry, scroll paging and the
 * network callbacks.
 */
package com.talvinex.photos.android.app.fragments.notificationFragments;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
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
import com.talvinex.photos.android.app.adapters.NotificationAdapter;
import com.talvinex.photos.android.app.backgroundTask.FollowerNotification;
import com.talvinex.photos.android.app.backgroundTask.PicNotification;
import com.talvinex.photos.android.app.database.OfflineInfo;
import com.talvinex.photos.android.app.enam.PhotoAccessType;
import com.talvinex.photos.android.app.fragments.PrivateOrPublicPhotoViewFragment;
import com.talvinex.photos.android.app.fragments.fullScreenFragments.RecyclerFullScreenFragment;
import com.talvinex.photos.android.app.fragments.userProfileFragments.UserProfileFragment;
import com.talvinex.photos.android.app.interfaces.TalvinexApiInterface;
import com.talvinex.photos.android.app.interfaces.OnItemClickListener;
import com.talvinex.photos.android.app.interfaces.RealTimeNotification;
import com.talvinex.photos.android.app.modelData.Photo;
import com.talvinex.photos.android.app.modelData.SeenFollowerNotification;
import com.talvinex.photos.android.app.modelData.SeenPicNotification;
import com.talvinex.photos.android.app.models.NotificationObj;
import com.talvinex.photos.android.app.models.Post;
import com.talvinex.photos.android.app.network.TalvinexApiClient;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.Gson;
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
 * Acts as the item-click listener passed to NotificationAdapter and as the EventBus subscriber for
 * live notification events.
 */
public class NotificationPhotoFragment extends Fragment implements OnItemClickListener, RealTimeNotification {
    private String notificationType;
    private AppCompatActivity mActivity;

    private final String TAG = "NotificationFragment";

    private Context mContext;
    private NotificationAdapter mAdapter;
    private RecyclerView notificationNew;
    /**
     * The list the adapter renders; every loader in this class changes it in place and then
     * notifies mAdapter, so it must not be swapped for a new list.
     */
    private List<NotificationObj> notificationObjList;
    private RelativeLayout rlNoNotification;
    private PullRefreshLayout pullRefreshLayout;
    private LinearLayout llOffline;
    private Button btnRetry;

    /**
     * Ids of live notifications already handled by picNotification, so an event delivered twice
     * adds only one row.
     */
    private Set<Integer> allNotificationSet = new HashSet<>();
    /**
     * The next page to request; populateNotificationsList increments it after each parsed page,
     * and refresh, retry and onStop set it back to 1.
     */
    private int pageNumber = 1;
    /**
     * Set while a page request is in flight; refresh, retry and the scroll listener skip their
     * fetch while it is true so that pages are not requested twice.
     */
    private boolean loading = false;
    private ProgressDialog progressDialog;


    //Photo Data
    private ArrayList<Photo> photos = new ArrayList<>();
    private DisplayMetrics displayMetrics = new DisplayMetrics();
    private final int Width = displayMetrics.widthPixels;


    /**
     * Scroll-state snapshot taken by the scroll listener on each downward scroll; it is read only
     * within that same callback.
     */
    private int visibleItemCount;
    private int totalItemCount;
    private int pastVisiblesItems;

    private TalvinexApiInterface apiService;
    /**
     * The latest list request, kept so that onStop can cancel it; regenerateCode also relies on
     * apiService having been set by populateNotificationsList.
     */
    private Call<JsonElement> call;
    private OfflineInfo offlineInfo;
    private LinearLayoutManager layoutManager;

    /**
     * Counts auth failures in a row; it is reset to 0 by any list response that is not 400, 401 or
     * 403.
     */
    private int tokenGeneratingCounter = 0;
    private FirebaseAnalytics mFirebaseAnalytics;

    public NotificationPhotoFragment() {
        super();
    }

    /**
     * Puts the type into the arguments Bundle, so onCreate can read it back after the fragment is
     * recreated.
     */
    public static NotificationPhotoFragment newInstance(String notificationType) {
        NotificationPhotoFragment fragment = new NotificationPhotoFragment();
        Bundle args = new Bundle();
        args.putString("notification_type", notificationType);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Casting to AppCompatActivity requires the host to be one; any other host throws
     * ClassCastException here.
     */
    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        mActivity = (AppCompatActivity) context;
        mContext = context;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            notificationType = getArguments().getString("notification_type");
        }
    }

    /**
     * Portrait is forced before inflating the layout, and initialize must run before action,
     * because action uses the views it binds.
     */
    @SuppressLint("SourceLockedOrientationActivity")
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        View view = inflater.inflate(R.layout.fragment_notification_notification_new, container, false);

        initialize(view);

        action();

        return view;
    }


    /**
     * Taps on follow notifications, and on entries with no picture privacy, do nothing; offline
     * taps only show the no-connection message.
     */
    @Override
    public void onItemClickNotif(NotificationObj notificationObj) {

        if (!Utility.isConnected(mContext)) {
            Utility.noConnetionMsg(mContext);
        } else {  //connection success

            // The description text "started following you" is matched exactly, so any change in
            // its wording or case lets follow notifications through.
            if (!notificationObj.getDescription().equals("started following you") && notificationObj.getPicturePrivacy() != null) {

                if (notificationObj.getPicturePrivacy().equalsIgnoreCase("contest") || notificationObj.getPicturePrivacy().equalsIgnoreCase("competition")) {

                    String searchUrl;

                    // The week-picture endpoint is used only when the picture id is exactly "81"
                    // and the week picture id is not "0"; every other contest or competition entry
                    // loads the picture by its picture id.
                    if(notificationObj.getPicID().equals("81") && !notificationObj.getWeekPictureId().equals("0")) {
                        searchUrl = "https://www.photoshare.example/api/images/weekpicture/" + notificationObj.getWeekPictureId();
                    } else {
                        searchUrl = "https://www.photoshare.example/api/images/picture/" + notificationObj.getPicID();
                    }
                    // A separate local Call is used here, so onStop does not cancel this request;
                    // a failed request is ignored without any message.
                    TalvinexApiInterface apiService = TalvinexApiClient.getClient(mContext).create(TalvinexApiInterface.class);
                    Call<JsonElement> call = apiService.commonGetRequestWithUrl(searchUrl);
                    call.enqueue(new Callback<JsonElement>() {
                        @Override
                        public void onResponse(@NonNull Call<JsonElement> call, @NonNull Response<JsonElement> response) {
                            if (response.body() != null) {
                                try {

                                    JSONObject jsonObject = new JSONObject(response.body().toString());
                                    LoadSinglePhoto(jsonObject);

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }

                        }

                        @Override
                        public void onFailure(@NonNull Call<JsonElement> call, @NonNull Throwable t) {
                        }
                    });
                } else {
                    // Entries that are neither contest nor competition open in
                    // SingleNotiViewFragment with their picture and week picture ids.
                    Utility.replaceFramgentWithBackStack(mActivity, SingleNotiViewFragment.newInstance(notificationObj.getPicID(), notificationObj.getWeekPictureId()));
                }
            }
        }
    }

    /**
     * Wires everything that needs the bound views, then triggers the first load through
     * getFromDatabase. offlineInfo and progressDialog are created first because getFromDatabase
     * and the listeners use them.
     */
    private void action() {

        // EventBus throws if the same subscriber registers twice, so registration is guarded here
        // and in onStart.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        // Supplies the stored user id, token and credentials used by every request in this class.
        offlineInfo = new OfflineInfo(mContext);

        progressDialog = new ProgressDialog(mContext);
        progressDialog.setMessage("Loading...");
        progressDialog.setCancelable(false);

        notificationObjList = new ArrayList<>();
        // The fragment itself handles entry clicks, while the second listener opens the profile of
        // the user in the notification's origin id.
        mAdapter = new NotificationAdapter(notificationObjList, mContext, this,
                new OnItemClickListener() {
                    @Override
                    public void onItemClickNotif(NotificationObj notificationObj) {
                        Utility.replaceFramgentWithBackStack(mActivity, UserProfileFragment.newInstance(notificationObj.getOriginID()));
                    }

                    @Override
                    public void onItemClickPost(Post post) {

                    }
                });
        layoutManager = new LinearLayoutManager(mContext);
        notificationNew.setLayoutManager(layoutManager);
        notificationNew.setItemAnimator(new DefaultItemAnimator());

        //set adapter
        notificationNew.setAdapter(mAdapter);

        getFromDatabase();

        // Pull-to-refresh restarts paging from page 1. When offline, it stops the spinner and
        // swaps the list for the offline panel.
        pullRefreshLayout.setOnRefreshListener(() -> {
            if (!Utility.isConnected(mContext)) {
                Utility.noConnetionMsg(mContext);
                pullRefreshLayout.setRefreshing(false);
                llOffline.setVisibility(View.VISIBLE);
                pullRefreshLayout.setVisibility(View.GONE);
                notificationNew.setVisibility(View.GONE);
            } else {  //connection success
                // While a load is in flight the gesture is ignored, so the spinner keeps going
                // until that load's callback clears it.
                if (!loading) {
                    pageNumber = 1;
                    loading = true;
                    notificationObjList.clear();
                    mAdapter.notifyDataSetChanged();
                    progressDialog.show();
                    populateNotificationsList(offlineInfo.getUserId());
                }
            }
        });

        // Retry repeats the refresh logic exactly, so the offline panel can only be left by a
        // successful list response, which hides it again.
        btnRetry.setOnClickListener(view -> {

            if (!Utility.isConnected(mContext)) {
                Utility.noConnetionMsg(mContext);
                pullRefreshLayout.setRefreshing(false);
                llOffline.setVisibility(View.VISIBLE);
                pullRefreshLayout.setVisibility(View.GONE);
                notificationNew.setVisibility(View.GONE);
            } else {  //connection success
                if (!loading) {
                    pageNumber = 1;
                    loading = true;
                    notificationObjList.clear();
                    mAdapter.notifyDataSetChanged();
                    progressDialog.show();
                    populateNotificationsList(offlineInfo.getUserId());
                }
            }
        });

        //onScroll Listener
        notificationNew.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                // Only downward scrolls (dy > 0) can trigger paging.
                if (dy > 0) {

                    visibleItemCount = layoutManager.getChildCount();
                    totalItemCount = layoutManager.getItemCount();
                    pastVisiblesItems = layoutManager.findFirstVisibleItemPosition();

                    if (!loading) {
                        // Loads the next page when the bottom of the visible window comes within
                        // 10 rows of the end: with 30 items, the first visible at 15 and 6
                        // visible, 21 >= 20 starts a fetch.
                        if ((visibleItemCount + pastVisiblesItems) >= totalItemCount - 10) {
                            if (Utility.isConnected(mContext)) {
                                loading = true;
                                populateNotificationsList(offlineInfo.getUserId());
                            } else {
                                Utility.noConnetionMsg(mContext);
                            }
                        }
                    }
                }
            }
        });

        // The screen-view event is logged once for each view creation, after the listeners are set
        // up.
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(mContext);
        logEvents();
    }

    /**
     * Starts the first load from page 1 with the blocking progress dialog; when offline it only
     * shows the offline panel and leaves loading false.
     */
    private void getFromDatabase() {
        if (Utility.isConnected(mContext)) {
            pageNumber = 1;
            loading = true;
            progressDialog.show();
            populateNotificationsList(offlineInfo.getUserId());
        } else {

            Utility.noConnetionMsg(mContext);
            llOffline.setVisibility(View.VISIBLE);
            notificationNew.setVisibility(View.GONE);
        }
    }

    /**
     * Turns a single-picture response into a Photo with Gson and opens the full-screen or
     * private/public viewer depending on its privacy.
     */
    private void LoadSinglePhoto(JSONObject singlePictureData) {
        Photo photo = null;

        try {
            JSONObject picture = singlePictureData.getJSONObject("resultPayload");

            Gson gson = new Gson();
            // Gson parsing happens before the explicit field reads, so a JSONException from a
            // missing key further down still leaves photo set and navigation still runs.
            photo = gson.fromJson(picture.toString(), Photo.class);

            JSONObject userObj = picture.getJSONObject("poster");

            String userName = userObj.getString("name");
            String userGuid = userObj.getString("userId");
            String profilePicURL = userObj.getString("profilePicURL");

            String imgGuid = picture.getString("id");
            String description = picture.getString("description");
            String privacyType = picture.getString("privacy");
            String imgURL = picture.getString("picUrl");

            // Boolean.valueOf yields true only for the text "true", ignoring case; any other
            // value, including "1", becomes false.
            Boolean isFeatured = Boolean.valueOf(picture.getString("isfeatured"));
            Boolean isCompeted = Boolean.valueOf(picture.getString("isCompeting"));

            Integer rating = Integer.parseInt(picture.getString("starsCount"));

            JSONArray ratingArray = picture.getJSONArray("ratings");
            JSONArray commentsArray = picture.getJSONArray("comments");
            String uploadedDate = picture.getString("uploaded");


            Integer commentsCount = commentsArray.length();

            Post post = new Post(userName, userGuid, imgGuid, description, imgURL, profilePicURL, isFeatured, isCompeted, rating, commentsCount);
            post.setUploaded(uploadedDate);
            post.setRatings(ratingArray);
            post.setComments(commentsArray);
            post.setPrivacy(privacyType);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The privacy is stored under "photo_type" before navigating. A null photo means the
        // payload could not be read, and then no screen is opened.
        if (photo != null) {
            offlineInfo.saveStringByKey("photo_type", photo.getPrivacy());

            // Contest and competition photos are matched without regard to case and open in the
            // full-screen viewer; all others open in the private/public view.
            if (photo.getPrivacy().equalsIgnoreCase("contest") || photo.getPrivacy().equalsIgnoreCase("competition")) {
                Utility.replaceFramgentWithBackStack(mActivity, RecyclerFullScreenFragment.newInstance(0, photo, true, true));
            } else {
                Utility.replaceFramgentWithBackStack(mActivity, PrivateOrPublicPhotoViewFragment.newInstance(-5, photo, "notification", PhotoAccessType.NON_ARCHIVE));
            }
        }

        photos.clear();
        photos.add(photo);
        mAdapter.notifyDataSetChanged();

    }

    /**
     * Only binds views; listeners and adapters are attached later in action.
     */
    private void initialize(View view) {
        rlNoNotification = view.findViewById(R.id.rl_no_pic_notification);
        notificationNew = view.findViewById(R.id.notificationRecyclerNew);
        pullRefreshLayout = view.findViewById(R.id.pullRefreshLayout);
        btnRetry = view.findViewById(R.id.btn_try);
        llOffline = view.findViewById(R.id.ll_offline);
    }

    /**
     * Reports a Firebase screen_view event with a fixed screen name and class.
     */
    private void logEvents() {

        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.SCREEN_NAME, "Photo Notification Screen");
        bundle.putString(FirebaseAnalytics.Param.SCREEN_CLASS, "NotificationFollowersFragment");

        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SCREEN_VIEW, bundle);

    }


    /**
     * Fetches one page of activity notifications for userId at the current pageNumber and appends
     * it to the list. It chains into itself so that page 1 is always followed by page 2.
     */
    private void populateNotificationsList(String userId) {

        loading = true;

        // The user id and page number go into the URL path, for example page 3 ends in
        // "/<userId>/3".
        String url = "https://www.photoshare.example/api/notifications/GetActivityNotification/" + userId + "/" + pageNumber;
        apiService = TalvinexApiClient.getClient(mContext).create(TalvinexApiInterface.class);
        // Kept in the field so onStop can cancel it; each new page overwrites it, so only the
        // latest request can be cancelled.
        call = apiService.commonGetRequestWithUrl(url);
        call.enqueue(new Callback<JsonElement>() {

            @Override
            public void onFailure(@NonNull Call<JsonElement> call, @NonNull Throwable t) {
                progressDialog.dismiss();
                loading = false;
                pullRefreshLayout.setRefreshing(false);
            }

            @Override
            public void onResponse(@NonNull Call<JsonElement> call, @NonNull Response<JsonElement> response) {

                // 400, 401 and 403 are all treated as an expired token: no list update happens and
                // regenerateCode re-logs in and repeats this same page.
                if (response.code() == 400 || response.code() == 403 || response.code() == 401) {
                    regenerateCode();
                } else {
                    // A non-auth response ends any failure streak, so regenerateCode's count
                    // restarts from zero next time.
                    tokenGeneratingCounter = 0;

                    llOffline.setVisibility(View.GONE);
                    pullRefreshLayout.setVisibility(View.VISIBLE);
                    notificationNew.setVisibility(View.VISIBLE);

                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }

                    if (response.body() != null) {

                        try {

                            JSONObject jsonObject = new JSONObject(response.body().toString());
                            JSONObject resultPayload = jsonObject.getJSONObject("resultPayload");

                            JSONArray arrayMain = resultPayload.getJSONArray("activityNotifications");

                            // Page 1 means a fresh load, so old rows are dropped and the
                            // empty-state view is shown only if this first page has no entries.
                            if (pageNumber == 1) {
                                notificationObjList.clear();
                                mAdapter.notifyDataSetChanged();

                                if (arrayMain.length() <= 0) {
                                    rlNoNotification.setVisibility(View.VISIBLE);
                                } else {
                                    rlNoNotification.setVisibility(View.GONE);
                                }
                            }

                            // An empty later page adds nothing, but pageNumber still advances
                            // below.
                            if (arrayMain.length() > 0) {

                                for (int i = 0; i < arrayMain.length(); i++) {
                                    JSONObject obj = arrayMain.getJSONObject(i);

                                    int id = obj.getInt("id");
                                    int weekPictureId = obj.getInt("weekPictureId");
                                    String description = obj.getString("description");
                                    String profilePicURL = obj.getString("profilePicURL");
                                    String name = obj.getString("name");
                                    String userId = obj.getString("userId");
                                    String originatedById = obj.getString("originatedById");
                                    String pictureId = obj.getString("pictureId");
                                    // seen and checked arrive as strings and become true only for
                                    // "true"; isBrandAmbassador and isVerified must be real JSON
                                    // booleans or getBoolean throws.
                                    Boolean seen = Boolean.valueOf(obj.getString("seen"));
                                    Boolean checked = Boolean.valueOf(obj.getString("checked"));
                                    String picUrl = obj.getString("picUrl");
                                    String profilePicUrlMini = obj.getString("profilePicUrlMini");
                                    String picturePrivacy = obj.getString("picturePrivacy");
                                    String dateC = obj.getString("date");

                                    boolean isBrandAmbassador = obj.getBoolean("isBrandAmbassador");
                                    boolean isVerified = obj.getBoolean("isVerified");

                                    // The server date is first converted to the device's time
                                    // zone, then to a relative interval string that is shown as
                                    // the row date.
                                    String Time = Timestamp.getOwnZoneDateTime(dateC);
                                    String differenceT = Timestamp.getInterval(Time);

                                    NotificationObj noti = new NotificationObj(
                                            id, userId, originatedById, pictureId, String.valueOf(weekPictureId), description,
                                            name, profilePicURL, profilePicUrlMini, picUrl, seen,
                                            checked, "", picturePrivacy, isBrandAmbassador, isVerified);
                                    noti.setDate(differenceT);
                                    notificationObjList.add(noti);
                                }
                            }

                            // The follow and activity seen flags are posted to the server once per
                            // fresh load, not on every later page.
                            if (pageNumber == 1) {
                                setUserNotifSeen();
                                setActivityNotifSeen();
                            }

                            mAdapter.notifyDataSetChanged();
                            pageNumber++;

                            // After page 1, pageNumber becomes 2, so page 2 is fetched at once;
                            // after that pageNumber is 3, loading is cleared and later pages come
                            // from scrolling.
                            if (pageNumber <= 2) {
                                populateNotificationsList(offlineInfo.getUserId());
                            } else {
                                loading = false;
                                pullRefreshLayout.setRefreshing(false);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            loading = false;
                            pullRefreshLayout.setRefreshing(false);
                        }
                    } else {
                        // A response with no body is shown as the empty state, with the list
                        // hidden.
                        notificationNew.setVisibility(View.GONE);
                        rlNoNotification.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
    }

    /**
     * Gets a new access token after an auth failure and retries the list request. On the third
     * failure in a row it calls Utility.removeFirebaseTokenFromServer instead of logging in.
     */
    private void regenerateCode() {
        ++tokenGeneratingCounter;

        // The counter goes up before this check, so the first two failures try a login and the
        // third one gives up.
        if (tokenGeneratingCounter >= 3) {
            Utility.removeFirebaseTokenFromServer(mActivity, mContext, offlineInfo);
            return;
        }

        // Accounts flagged as social-media logins get a token by email through a GET request;
        // other accounts post the stored email and password to the token endpoint.
        Call<JsonElement> call;
        if (!offlineInfo.getSocialMediaProfile()) {
            call = apiService.login("https://www.photoshare.example/api/account/LoginToken", offlineInfo.getUserEmail(), offlineInfo.getUserPassword());
        } else {
            String url = "https://www.photoshare.example/api/account/FbLogin?email=" + Uri.encode(offlineInfo.getUserEmail());
            call = apiService.commonGetRequestWithUrl(url);
        }

        call.enqueue(new Callback<JsonElement>() {
            @Override
            public void onFailure(@NonNull Call<JsonElement> call, @NonNull Throwable t) {
                Utility.removeFirebaseTokenFromServer(mActivity, mContext, offlineInfo);
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }

            @Override
            public void onResponse(@NonNull Call<JsonElement> call, @NonNull Response<JsonElement> response) {
                try {
                    if (response.body() != null) {
                        JSONObject res = new JSONObject(response.body().toString());
                        // Only a body containing access_token counts as success: the token is
                        // saved and the same page is requested again.
                        if (res.has("access_token")) {
                            offlineInfo.saveToken(res.getString("access_token"));
                            populateNotificationsList(offlineInfo.getUserId());
                            return;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Any other outcome, including a parse error, only dismisses the dialog.
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }
        });
    }


    /**
     * Marks follow notifications as seen on the server.
     */
    private void setUserNotifSeen() {

        commonPostRequest("https://www.photoshare.example/api/notifications/userFollowSeen");

    }

    private void setActivityNotifSeen() {

        commonPostRequest("https://www.photoshare.example/api/notifications/userActivitySeen");

    }

    /**
     * Fires a POST to url and ignores network failures; it shares this helper with
     * setActivityNotifSeen.
     */
    private void commonPostRequest(String url) {

        TalvinexApiInterface apiService = TalvinexApiClient.getClient(mContext).create(TalvinexApiInterface.class);
        Call<JsonElement> call = apiService.commonPostRequestWithUrl(url);
        call.enqueue(new Callback<JsonElement>() {
            @Override
            public void onResponse(@NonNull Call<JsonElement> call, @NonNull Response<JsonElement> response) {

                // Any response, including an HTTP error code, records the notifications as seen
                // locally.
                offlineInfo.saveUserNotificationSeen(true);


            }

            @Override
            public void onFailure(@NonNull Call<JsonElement> call, @NonNull Throwable t) {
            }
        });

    }


    /**
     * Re-registers with EventBus after onStop unregistered it, so live notifications resume while
     * the fragment is visible.
     */
    @Override
    public void onStart() {
        super.onStart();
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    /**
     * Stopping resets paging to page 1, drops the dialog and stops EventBus delivery until
     * onStart.
     */
    @Override
    public void onStop() {
        super.onStop();
        pageNumber = 1;

        // Only the list request held in call is cancelled; picture lookups, seen posts and token
        // requests run to completion.
        if (call != null) {
            call.cancel();
        }

        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }

        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    /**
     * Post clicks have no action in this screen.
     */
    @Override
    public void onItemClickPost(Post post) {

    }

    /**
     * Receives live photo notifications from EventBus and puts them at the top of the list.
     */
    @Override
    @Subscribe
    public void picNotification(PicNotification notification) {

        // EventBus delivers on the posting thread by default, so the list and adapter are updated
        // on the UI thread.
        mActivity.runOnUiThread(() -> {

            try {

                // Set.add returns false for an id it already holds, so a repeated event is
                // dropped. The id is stored even when the check below rejects the event.
                if (!allNotificationSet.add(notification.id)) {
                    return;
                }

                // Events meant for another user id are ignored, with the user id compared without
                // regard to case.
                if (notification.userId.equalsIgnoreCase(offlineInfo.getUserId())) {

                    NotificationObj notificationObj = new NotificationObj(notification.id, notification.userId,
                            notification.originatedById, ""+notification.pictureId,""+notification.weekPictureId, notification.description,
                            notification.name, notification.profilePicURL, notification.profilePicUrlMini,
                            notification.picUrl, notification.seen, notification.checked, "", notification.PicturePrivacy, notification.isBrandAmbassador,
                            notification.isVerified);

                    String Time = Timestamp.getOwnZoneDateTime(notification.date);
                    String differenceT = Timestamp.getInterval(Time);

                    notificationObj.setDate(differenceT);

                    // New events go to index 0 so that the newest is shown first, and the server
                    // is then told that activity was seen.
                    notificationObjList.add(0, notificationObj);

                    mAdapter.notifyDataSetChanged();
                    setActivityNotifSeen();
                }


            } catch (Exception e) {
                e.printStackTrace();
            }
        });
    }

    /**
     * Follower events are left to other screens; this subscriber receives them and drops them.
     */
    @Override
    @Subscribe
    public void followerNotification(FollowerNotification notification) {

    }

    /**
     * Seen-follower events need no change in this list.
     */
    @Override
    @Subscribe
    public void seenFollowerNotification(SeenFollowerNotification notification) {

    }

    /**
     * Seen-picture events are received but do not change this list.
     */
    @Override
    @Subscribe
    public void seenPictureNotification(SeenPicNotification notification) {


    }
}
