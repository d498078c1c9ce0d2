/*
 * Shows the signed-in user's photo feed as a vertical list, with a floating menu that opens the
 * upload, profile, notification, competition and search screens. When the view is created it
 * caches screen sizes, requests permissions and starts background work. It then either fetches the
 * single photo named by the creation argument, or pages through one of three feeds chosen from
 * counters kept in OfflineInfo. Every response is merged into postList, which MainFeedAdapter
 * renders; the page number, the loading flag and the pending calls are shared by the scroll
 * listener, pull-to-refresh, the retry button and the token-renewal path. EventBus events,
 * received between registration and onStop, patch postList and the menu colours, and any 400, 401
 * or 403 reply goes through regenerateCode, which logs in again and restarts the load.
 */
package com.talvinex.photos.android.app.fragments.mainFeedFragments;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.baoyz.widget.PullRefreshLayout;
import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;
import com.talvinex.photos.android.app.R;
import com.talvinex.photos.android.app.Utility;
import com.talvinex.photos.android.app.adapters.MainFeedAdapter;
import com.talvinex.photos.android.app.backgroundTask.FollowerNotification;
import com.talvinex.photos.android.app.backgroundTask.PicNotification;
import com.talvinex.photos.android.app.database.OfflineInfo;
import com.talvinex.photos.android.app.fragments.competitionFragments.CompetitionFragment;
import com.talvinex.photos.android.app.fragments.notificationFragments.NotificationFragment;
import com.talvinex.photos.android.app.fragments.searchFragments.SearchResultsFragment;
import com.talvinex.photos.android.app.fragments.upload.UploadFragment;
import com.talvinex.photos.android.app.fragments.userProfileFragments.UserProfileFragment;
import com.talvinex.photos.android.app.interfaces.TalvinexApiInterface;
import com.talvinex.photos.android.app.interfaces.RealTime;
import com.talvinex.photos.android.app.interfaces.RealTimeNotification;
import com.talvinex.photos.android.app.interfaces.iChangeRelationInFeed;
import com.talvinex.photos.android.app.modelData.AddPhoto;
import com.talvinex.photos.android.app.modelData.FollowInfo;
import com.talvinex.photos.android.app.modelData.Photo;
import com.talvinex.photos.android.app.modelData.RemovePhoto;
import com.talvinex.photos.android.app.modelData.SeenFollowerNotification;
import com.talvinex.photos.android.app.modelData.SeenPicNotification;
import com.talvinex.photos.android.app.modelData.UserDetails;
import com.talvinex.photos.android.app.network.BackgroundService;
import com.talvinex.photos.android.app.network.TalvinexApiClient;
import com.google.common.reflect.TypeToken;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.gson.Gson;
import com.google.gson.JsonElement;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Objects;
import java.util.Set;
import java.util.TreeSet;

import org.apache.http.entity.StringEntity;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.jetbrains.annotations.NotNull;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Acts as the listener for real-time photo and notification events and, because it passes itself
 * to MainFeedAdapter, as the handler the adapter calls with follow and unfollow actions through
 * changeRelations.
 */
public class MainFeedFragment extends Fragment implements RealTime, RealTimeNotification, iChangeRelationInFeed {
    // layout components
    private View rootView;

    /**
     * The feed list; action gives it top padding equal to the status bar height so the first card
     * starts below the bar.
     */
    private RecyclerView rvMainFeedSliding;

    private FloatingActionButton cameraFAB, homeFAB, competitionFAB, profileFab, notificationFAB, searchFAB;
    private FloatingActionMenu menuDown;
    private PullRefreshLayout pullRefreshLayout;
    /**
     * Username prompt built by userNameDialogShow; onStop and a failed token renewal dismiss it,
     * so it can be null until that method decides to show it.
     */
    private Dialog dialog;
    private LinearLayout llOffline;
    private Button btnRetry;

    // helper classes
    private Context mContext;
    /**
     * Receives postList once at construction; afterwards postList is only changed in place (clear,
     * add, set, remove), and each change is followed by notifyDataSetChanged.
     */
    private MainFeedAdapter mainFeedAdapter;
    private Activity mActivity;
    private ProgressDialog progressDialog;
    private TalvinexApiInterface apiService;
    /**
     * Posts currently shown, in display order; page 1 replaces the contents, later pages append,
     * and removeDuplicates then keeps only the first entry for each id.
     */
    private ArrayList<Photo> postList;
    private OfflineInfo offlineInfo;
    private LinearLayoutManager layoutManager;
    /**
     * Latest general or interest feed request; onStop cancels it so a late reply does not update a
     * stopped screen.
     */
    private Call<JsonElement> call;
    /**
     * Latest public feed request; it is cancelled in onDestroyView rather than in onStop.
     */
    private Call<JsonElement> commonFeedCall;

    // data holders
    private boolean isAdded = false;
    /**
     * Next page to request. The value 1 marks a fresh load: the progress dialog is shown, an empty
     * exclusion list is sent, postList is cleared on reply and the startup message check runs.
     */
    private int pageNumber = 1;
    /**
     * Value of the "fb_url" argument; null or "Nothing" means no single photo was requested.
     */
    private String gatedImageUrl = "";
    /**
     * Last segment of gatedImageUrl. While it is "" or "Nothing", refresh, retry and token renewal
     * load the feed; any other value makes them reload that one photo instead.
     */
    private String photoId = "";
    /**
     * Only the exact string "profileComplete" enables the call-to-action dialog after the first
     * feed page or after the startup message is closed.
     */
    private String profileComplete = "";
    /**
     * Percent-of-height values computed once in action and written to OfflineInfo; they are only
     * recomputed while the stored fifty-percent value is still 0.
     */
    private int fortyPercentHeight;
    private int fiftyPercentHeight;
    private int seventyPercentHeight;
    private int displayHeight;
    private int displayWidth;

    // for lazy loading
    private boolean loading = true;
    /**
     * Layout-manager snapshot refreshed on each downward scroll. Together with loading, which is
     * true while a request chain is running, it decides when to fetch the next page.
     */
    private int pastVisibleItems, visibleItemCount, totalItemCount;

    // for token generating counter
    private int tokenGeneratingCounter = 0;

    // creating instance with image url
    public static MainFeedFragment newInstance(String pictureURL) {
        // Only the picture URL is stored, so profileComplete stays empty and the feed paths do not
        // offer the call-to-action dialog.
        MainFeedFragment mainFeedFragment = new MainFeedFragment();
        Bundle args = new Bundle();
        args.putString("fb_url", pictureURL);
        mainFeedFragment.setArguments(args);
        return mainFeedFragment;
    }

    /**
     * Passing "profileComplete" as the second value lets the call-to-action dialog appear once the
     * feed has loaded.
     */
    public static MainFeedFragment newInstance(String pictureURL, String profileComplete) {
        MainFeedFragment mainFeedFragment = new MainFeedFragment();
        Bundle args = new Bundle();
        args.putString("fb_url", pictureURL);
        args.putString("profileComplete", profileComplete);
        mainFeedFragment.setArguments(args);
        return mainFeedFragment;
    }

    /**
     * Both references are set only when the context is an Activity; otherwise they stay null, and
     * onCreateView dereferences mActivity straight away.
     */
    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        if (context instanceof Activity) {
            this.mActivity = (Activity) context;
            this.mContext = context;
        }
    }

    /**
     * A missing "fb_url" makes getString return null, which action treats the same as "Nothing".
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            this.gatedImageUrl = getArguments().getString("fb_url");
            if (getArguments().containsKey("profileComplete")) {
                this.profileComplete = getArguments().getString("profileComplete");
            }
        }
    }

    /**
     * initialize must run before action, because action wires listeners and the adapter onto the
     * views that initialize looks up.
     */
    @SuppressLint("SourceLockedOrientationActivity")
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        rootView = inflater.inflate(R.layout.fragment_main_feed_new, container, false);
        initialize(rootView);
        action();
        return rootView;
    }

    /**
     * Cancelling the public feed call keeps its callback from touching views that are being torn
     * down. Every child of the container that held the root is then removed, not just the root.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (commonFeedCall != null) commonFeedCall.cancel();
        if (rootView != null) {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) parent.removeAllViews();
        }
    }

    /**
     * Nothing extra is saved: page number, post list and photo id are rebuilt by action the next
     * time the view is created.
     */
    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /**
     * Registers again because onStop unregisters; the isRegistered check avoids a second
     * registration on the first resume, since action has already registered.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (!EventBus.getDefault().isRegistered(this)) EventBus.getDefault().register(this);
        mainFeedAdapter.notifyDataSetChanged();
    }

    /**
     * Cancels the pending feed call, closes the progress and username dialogs and stops receiving
     * events, so nothing that arrives while stopped is applied to the list.
     */
    @Override
    public void onStop() {
        super.onStop();
        if (call != null) call.cancel();
        if (progressDialog.isShowing()) progressDialog.dismiss();
        mainFeedAdapter.notifyDataSetChanged();
        if (EventBus.getDefault().isRegistered(this)) EventBus.getDefault().unregister(this);
        if (dialog != null) dialog.dismiss();
    }

    /**
     * Creates a new empty postList and looks up every view; action relies on all of these being
     * non-null.
     */
    private void initialize(View rootView) {
        postList = new ArrayList<>();

        // picture list
        pullRefreshLayout = rootView.findViewById(
                R.id.pullRefreshLayout_feed);
        rvMainFeedSliding = rootView.findViewById(R.id.rv_main_feed_sliding);

        // fabs
        cameraFAB = rootView.findViewById(R.id.cameraFAB);
        competitionFAB = rootView.findViewById(R.id.competitionFAB);
        profileFab = rootView.findViewById(R.id.profileFAB);
        notificationFAB = rootView.findViewById(R.id.notificationFAB);
        searchFAB = rootView.findViewById(R.id.searchFAB);
        homeFAB = rootView.findViewById(R.id.homeFAB);
        menuDown = rootView.findViewById(R.id.menu_down);

        // offline environment
        btnRetry = rootView.findViewById(R.id.btn_try);
        llOffline = rootView.findViewById(R.id.ll_offline);

        // Sets the open and close animation of the floating menu through the shared helper.
        Utility.createCustomAnimation(menuDown);
    }

    @SuppressLint({"ClickableViewAccessibility", "UseCompatLoadingForDrawables"})
    private void action() {

        // Per-user stored values such as ids, counters, tokens and flags; most of the methods
        // below read or write them.
        offlineInfo = new OfflineInfo(mActivity);
        // saving display size
        if (offlineInfo.getScreenHeightFifty() == 0) {
            DisplayMetrics displayMetrics = new DisplayMetrics();
            mActivity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
            displayHeight = displayMetrics.heightPixels;
            displayWidth = displayMetrics.widthPixels;
            seventyPercentHeight = (int) ((displayHeight / 100.0f) * 70);
            fiftyPercentHeight = (int) ((displayHeight / 100.0f) * 50);
            fortyPercentHeight = (int) ((displayHeight / 100.0f) * 40);
            offlineInfo.saveScreenHeightSeventy(seventyPercentHeight);
            offlineInfo.saveScreenHeightFifty(fiftyPercentHeight);
            offlineInfo.saveScreenHeightForty(fortyPercentHeight);
            offlineInfo.saveScreenWidth(displayWidth);
        } // end of saving display size

        /* getting firebase token */
        getDeviceToken();

        // progressbar
        progressDialog = new ProgressDialog(mContext);
        // Created before any request is made; loadMainFeed shows it for page 1 and
        // loadSingleImageProperties shows it for each single-photo fetch.
        progressDialog.setMessage("Loading...");
        // job scheduler on marshmallow and above, background service below
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Devices on API 23 and above get a scheduled job through Utility; older devices start
            // BackgroundService directly.
            Utility.scheduleJob(mContext);
        } else {
            Intent i = new Intent(mContext, BackgroundService.class);
            mContext.startService(i);
        }
        /* request runtime permissions */
        takePermission();
        // event bus
        if (!EventBus.getDefault().isRegistered(this)) EventBus.getDefault().register(this);

        // showing title
        Utility.showTitle(mContext, rootView);
        // With on-screen navigation keys, the menu's bottom padding becomes the navigation bar
        // height plus 16, so the menu sits above the keys.
        int margin = 16;
        if (Utility.hasSoftKeys(mContext)) {
            menuDown.setPadding(0, 0, margin, Utility.getNavheight(mContext) + margin);
        } else {
            menuDown.setPadding(0, 0, margin, margin);
        }

        /* adapter for listing pictures */
        mainFeedAdapter = new MainFeedAdapter(postList, mContext, offlineInfo, this);
        // With the item animator removed, the many whole-list notifyDataSetChanged calls redraw
        // without change animations.
        rvMainFeedSliding.setHasFixedSize(false);
        rvMainFeedSliding.setNestedScrollingEnabled(false);
        layoutManager = new LinearLayoutManager(mContext);
        rvMainFeedSliding.setLayoutManager(layoutManager);
        rvMainFeedSliding.setItemAnimator(null);
        rvMainFeedSliding.setAdapter(mainFeedAdapter);


        // getting photoId
        if (!(gatedImageUrl == null || gatedImageUrl.equals("Nothing"))) {
            // Keeps the text after the last "%2F" sequence; for example "a%2Fb%2F123" gives
            // photoId "123". A URL without that sequence yields the whole string.
            String[] tempArray = gatedImageUrl.split("%2F");
            photoId = tempArray[tempArray.length - 1];
        }

        // setting images into fabs
        profileFab.setImageResource(R.drawable.ic_user);
        competitionFAB.setImageResource(R.drawable.competition_white);
        cameraFAB.setImageResource(R.drawable.ic_fab_upload);
        searchFAB.setImageResource(R.drawable.ic_search);

        // Padding equal to the status bar height keeps the first item below the bar.
        rvMainFeedSliding.setPadding(0, Utility.getStatusBarHeight(mContext), 0, 0);

        // initializing fabs
        homeFAB.setOnClickListener(v -> {
            // Setting photoId to "Nothing" switches the screen back to feed mode, so later
            // refreshes and token renewals load the feed instead of the single photo.
            photoId = "Nothing";
            pullRefreshLayout.setRefreshing(true);
            postList.clear();
            mainFeedAdapter.notifyDataSetChanged();
            menuDown.close(true);
            pageNumber = 1;
            // loading is cleared here so this full reload is not blocked, and pageNumber 1 makes
            // loadMainFeed send an empty exclusion list and show the progress dialog.
            loading = false;
            if (Utility.isConnected(mContext)) {
                loadMainFeed();
            } else {
                Utility.noConnetionMsg(mContext);
                llOffline.setVisibility(View.VISIBLE);
                rvMainFeedSliding.setVisibility(View.GONE);
                pullRefreshLayout.setVisibility(View.GONE);
            }
            menuDown.close(true);
        });

        // Each menu button opens its screen through Utility with a back-stack entry and then
        // closes the menu.
        cameraFAB.setOnClickListener(v -> {
            Utility.replaceFramgentWithBackStack(mActivity, UploadFragment.newInstance(false));
            menuDown.close(true);
        });
        profileFab.setOnClickListener(v -> {
            Utility.replaceFramgentWithBackStack(mActivity,
                    UserProfileFragment.newInstance(offlineInfo.getUserId()));
            menuDown.close(true);
        });
        notificationFAB.setOnClickListener(v -> {
            Utility.replaceFramgentWithBackStack(mActivity,
                    NotificationFragment.newInstance("picture", false));
            menuDown.close(true);
        });
        competitionFAB.setOnClickListener(v -> {
            Utility.replaceFramgentWithBackStack(mActivity, new CompetitionFragment());
            menuDown.close(true);
        });
        searchFAB.setOnClickListener(v -> {
            Utility.replaceFramgentWithBackStack(mActivity, SearchResultsFragment.newInstance());
            menuDown.close(true);
        });

        // lazy loading based on vertical scroll
        rvMainFeedSliding.addOnScrollListener(new RecyclerView.OnScrollListener() {
            // Only downward scrolls are checked. Example: with 5 visible children, first visible
            // position 20 and 35 items, 5 + 20 = 25 ≥ 35 − 10, so the next page is requested while
            // about ten items remain below.
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                if (dy > 0) {
                    visibleItemCount = layoutManager.getChildCount();
                    totalItemCount = layoutManager.getItemCount();
                    pastVisibleItems = layoutManager.findFirstVisibleItemPosition();
                    if (!loading && (visibleItemCount + pastVisibleItems >= totalItemCount - 10)) {
                        // Set before the request so further scroll events do not start a second
                        // chain; the chain's final page or a single-photo load sets it back to
                        // false.
                        loading = true;
                        /* check for network connection */
                        try {
                            if (Utility.isConnected(mContext)) {
                                loadMainFeed();
                            } else {
                                Utility.noConnetionMsg(mContext);
                                llOffline.setVisibility(View.VISIBLE);
                                pullRefreshLayout.setVisibility(View.GONE);
                                rvMainFeedSliding.setVisibility(View.GONE);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        });
        // Repeats the nested-scrolling setting already applied when the adapter was attached.
        rvMainFeedSliding.setNestedScrollingEnabled(false);

        // for swipe to refresh
        pullRefreshLayout.setOnRefreshListener(() -> reTryFeed());

        // try button for offline environment
        btnRetry.setOnClickListener(view -> reTryFeed());

        // setting up menu down based on button clicks
        menuDown.setClosedOnTouchOutside(true);

        /* getting api interface */
        apiService = TalvinexApiClient.getClient(mContext).create(TalvinexApiInterface.class);
        // if notification contains a single image url then call for it
        if ((photoId.matches("Nothing")) || photoId.matches("")) {
            // get main feed
            pageNumber = 1;
            // First feed load: page 1, with loading cleared. When offline, the offline panel
            // replaces the list and the refresh layout.
            loading = false;
            if (Utility.isConnected(mContext)) {
                loadMainFeed();
            } else {
                Utility.noConnetionMsg(mContext);
                llOffline.setVisibility(View.VISIBLE);
                rvMainFeedSliding.setVisibility(View.GONE);
                pullRefreshLayout.setVisibility(View.GONE);
            }
        } else {
            // A real photo id opens the screen on that one photo instead of the feed.
            loadSingleImageProperties(photoId);
        }
        // check if username dialog should be shown
        userNameDialogShow(offlineInfo.getUserEmail(), offlineInfo.getUserName());

        // log event to firebase
        logEvents();
    }

    /**
     * Fetches one photo by id and replaces postList with it, or with nothing when the body or the
     * photo is missing. A 400, 401 or 403 reply goes to regenerateCode; because photoId is still
     * set, a successful renewal calls this method again.
     */
    private void loadSingleImageProperties(String notificationId) {
        if (progressDialog != null) progressDialog.show();
        apiService.getSinglePicture(notificationId).enqueue(new Callback<JsonElement>() {
            @Override
            public void onResponse(@NonNull Call<JsonElement> call,
                    @NonNull Response<JsonElement> response) {
                try {
                    if (response.code() == 400 || response.code() == 403 || response.code() == 401) {
                        progressDialog.dismiss();
                        regenerateCode();
                    } else {
                        progressDialog.dismiss();
                        JSONObject jsonObject = null;
                        if (response.body() != null) {
                            jsonObject = new JSONObject(response.body().toString());
                        }
                        Gson gson = new Gson();
                        Photo photo = null;
                        if (jsonObject != null) {
                            // The photo is read from the "resultPayload" object; a missing key
                            // throws, and the catch below leaves the list unchanged.
                            photo = gson.fromJson(jsonObject.getJSONObject("resultPayload").toString(), Photo.class);
                        }
                        postList.clear();
                        if (photo != null) postList.add(photo);
                        mainFeedAdapter.notifyDataSetChanged();
                        // Clearing loading lets a later refresh or scroll start a feed request.
                        loading = false;
                        pullRefreshLayout.setRefreshing(false);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(@NonNull Call<JsonElement> call, @NonNull Throwable t) {
                // On a network failure only the progress dialog is closed; the list and loading
                // keep their current values.
                progressDialog.dismiss();
            }
        });
    }

    /**
     * Picks one of three feeds from stored counters and requests the current page. The first page
     * shows the progress dialog; later pages send the ids already shown so the server can leave
     * them out.
     */
    private void loadMainFeed() {
        String userid = offlineInfo.getUserId();
        // A user id of one character or fewer ends here with no request, so the spinner and
        // loading keep their current state.
        if (userid.length() <= 1) {
            return;
        }
        // The progress dialog is shown only for the first page and only while the hosting activity
        // is not finishing; a failure to show it is printed and ignored.
        if (pageNumber == 1 && progressDialog != null && !((Activity) mContext).isFinishing()) {
            try {
                progressDialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        StringEntity entity = null;
        try {
            // Joins the current ids with commas; ids 5, 7 and 9 give "5,7,9", so later pages send
            // {ListPhoto:[5,7,9]}, while page 1 always sends an empty list.
            StringBuilder ids = new StringBuilder();
            for (Photo oneImage : postList) {
                ids.append(oneImage.getId()).append(",");
            }
            if (ids.length() > 0) ids.deleteCharAt(ids.length() - 1);
            if (pageNumber == 1) {
                entity = new StringEntity("{ListPhoto:" + "[]" + "}");
            } else {
                entity = new StringEntity("{ListPhoto:" + "[" + ids.toString() + "]" + "}");
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // Any positive following, public or mutual counter selects the general feed. With all
        // three at zero or below, a true interests flag selects the interest feed and a false one
        // selects the public feed.
        if (offlineInfo.getFollowingCounter() > 0 ||
                offlineInfo.getPublicPicCounter() > 0 ||
                offlineInfo.getMutualPicCounter() > 0) {
            // call for general feed
            call = apiService.getGeneralFeed(userid, pageNumber, entity);
            callForGeneralOrInterestFeed(call);
        } else if (offlineInfo.getFollowingCounter() <= 0 &&
                offlineInfo.getPublicPicCounter() <= 0 &&
                offlineInfo.getMutualPicCounter() <= 0 && offlineInfo.getInterests()) {
            //call for interest feed
            call = apiService.getInterestFeed(userid, pageNumber, entity);
            callForGeneralOrInterestFeed(call);
        } else if (!offlineInfo.getInterests()) {
            // load common feed
            loadCommonFeed();
        }
    }

    /**
     * Handles replies for both the general and the interest feed, which share one response shape,
     * and keeps calling loadMainFeed until three pages have been fetched.
     */
    @SuppressWarnings("ConstantConditions")
    @SuppressLint("UseCompatLoadingForDrawables")
    private void callForGeneralOrInterestFeed(Call<JsonElement> call) {

        call.enqueue(new Callback<JsonElement>() {
            @Override
            public void onResponse(@NonNull Call<JsonElement> call,
                    @NonNull Response<JsonElement> response) {
                // An auth failure leaves the refresh spinner and progress dialog as they are;
                // regenerateCode restarts the load, or clears the stored token on the third
                // attempt.
                if (response.code() == 400 || response.code() == 403 || response.code() == 401) {
                    regenerateCode();
                } else {
                    // Spinner and dialog are cleared before parsing, so a parse failure caught
                    // below still leaves the screen usable.
                    pullRefreshLayout.setRefreshing(false);
                    progressDialog.dismiss();
                    try {
                        if (response.body() != null) {
                            JSONObject jsonObject = new JSONObject(response.body().toString());
                            // Photos come from resultPayload.data; gson builds a fresh list that
                            // is merged below.
                            ArrayList<Photo> arrayList = new Gson().fromJson(
                                    jsonObject.getJSONObject("resultPayload").getJSONArray("data")
                                            .toString(), new TypeToken<ArrayList<Photo>>() {
                                    }.getType());
                            // Only the first page checks whether the startup message was already
                            // seen. The message is shown if not; otherwise the call-to-action
                            // dialog is offered when profileComplete allows it. The old list is
                            // also cleared here.
                            if (pageNumber == 1) {
                                if (!jsonObject.getJSONObject("resultPayload")
                                        .getBoolean("seenAppStartupMessage")) {
                                    showWhatsNew();
                                } else if ("profileComplete".equals(profileComplete)) {
                                    callToAction();
                                }
                                postList.clear();
                                mainFeedAdapter.notifyDataSetChanged();
                                if (arrayList.size() > 0) {
                                    // The menu keeps its normal colour only when the first
                                    // returned photo is marked seen and the stored notification
                                    // flag is also set; otherwise both the menu and the
                                    // notification button get the highlight colour.
                                    if (arrayList.get(0).isSeen() && offlineInfo.getUserNotificationSeen()) {
                                        menuDown.setMenuButtonColorNormal(ContextCompat.getColor(mContext,
                                                R.color.fabColor));
                                        notificationFAB.setColorNormal(ContextCompat.getColor(mContext,
                                                R.color.fabColor));
                                    } else {
                                        menuDown.setMenuButtonColorNormal(ContextCompat.getColor(mContext,
                                                R.color.colorPrimaryDark_trans));
                                        notificationFAB.setColorNormal(ContextCompat.getColor(mContext,
                                                R.color.colorPrimaryDark_trans));
                                    }
                                    menuDown.getMenuIconView().setImageResource(R.drawable.ic_fab_menu);
                                    notificationFAB.setImageResource(R.drawable.ic_fab_notification);
                                }
                            }
                            // Appending and then rebuilding through removeDuplicates keeps the
                            // first copy of every id, so a photo returned again on a later page is
                            // not shown twice.
                            postList.addAll(arrayList);
                            ArrayList<Photo> listWithoutDuplicates = new ArrayList<>(
                                    removeDuplicates(postList));
                            postList.clear();
                            postList.addAll(listWithoutDuplicates);
                            mainFeedAdapter.notifyDataSetChanged();
                            llOffline.setVisibility(View.GONE);
                            rvMainFeedSliding.setVisibility(View.VISIBLE);
                            pullRefreshLayout.setVisibility(View.VISIBLE);
                            // Pages are chained automatically: after page 1 this requests 2, after
                            // 2 it requests 3, and after 3 pageNumber is 4, so loading is cleared
                            // and the chain stops. Further pages come only from the scroll
                            // listener.
                            pageNumber++;
                            if (pageNumber < 4) {
                                loading = true;
                                loadMainFeed();
                            } else {
                                loading = false;
                                pullRefreshLayout.setRefreshing(false);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @SuppressWarnings("ConstantConditions")
            @Override
            public void onFailure(@NonNull Call<JsonElement> call, @NonNull Throwable t) {
                // On failure the page number is not advanced and loading is left as is.
                progressDialog.dismiss();
                pullRefreshLayout.setRefreshing(false);
            }
        });
    }

    /**
     * Requests the public feed for the current page. Its replies carry photos under
     * resultPayload.picsToReturn and go through the same first-page, merge and dedupe steps as the
     * other feeds, but this chain stops after two pages.
     */
    private void loadCommonFeed() {
        // The page number is the last path segment of the request address.
        String url = "https://www.photoshare.example/api/images/public-with-contest/" + pageNumber;

        commonFeedCall = apiService.commonGetRequestWithUrl(url);
        commonFeedCall.enqueue(new Callback<JsonElement>() {
            @Override
            public void onResponse(@NonNull Call<JsonElement> call,
                    @NonNull Response<JsonElement> response) {
                if (response.code() == 400 || response.code() == 403 || response.code() == 401) {
                    regenerateCode();
                } else {
                    pullRefreshLayout.setRefreshing(false);
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    try {
                        pullRefreshLayout.setRefreshing(false);
                        if (response.body() != null) {
                            JSONObject jsonObject = new JSONObject(response.body().toString());
                            // The JSON array is turned back into text so gson can map it to Photo
                            // objects.
                            JSONArray jsonArray = jsonObject.getJSONObject("resultPayload")
                                    .getJSONArray("picsToReturn");
                            ArrayList<Photo> arrayList = new Gson().fromJson(jsonArray.toString(),
                                    new com.google.gson.reflect.TypeToken<ArrayList<Photo>>() {
                                    }.getType());
                            if (pageNumber == 1) {
                                if (!jsonObject.getJSONObject("resultPayload")
                                        .getBoolean("seenAppStartupMessage")) {
                                    showWhatsNew();
                                } else if ("profileComplete".equals(profileComplete)) {
                                    callToAction();
                                }
                                postList.clear();
                                mainFeedAdapter.notifyDataSetChanged();
                            }
                            postList.addAll(arrayList);
                            ArrayList<Photo> listWithoutDuplicates = new ArrayList<>(
                                    removeDuplicates(postList));
                            postList.clear();
                            postList.addAll(listWithoutDuplicates);
                            mainFeedAdapter.notifyDataSetChanged();
                            // Example: page 1 succeeds, pageNumber becomes 2 and page 2 is
                            // fetched; then pageNumber is 3, so the chain stops and loading is
                            // cleared.
                            pageNumber++;
                            if (pageNumber < 3) {
                                loading = true;
                                loadCommonFeed();
                            } else {
                                loading = false;
                                pullRefreshLayout.setRefreshing(false);
                            }
                        }
                    } catch (Exception e) {
                        // Parse errors here also stop the spinner and close the dialog, which the
                        // other feed handler does not do.
                        pullRefreshLayout.setRefreshing(false);
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                        e.printStackTrace();
                    }
                }
            }

            @SuppressWarnings("ConstantConditions")
            @Override
            public void onFailure(@NonNull Call<JsonElement> call, @NotNull Throwable t) {
                pullRefreshLayout.setRefreshing(false);
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }
        });
    }

    /**
     * Sends the relation change for the poster of the given photo. "Follower" or "Follow" (any
     * case) posts to the follow endpoint, and every other type, including "Following" and
     * "Mutual", posts to the unfollow endpoint. Replies are ignored; changeRelations updates local
     * state on its own.
     */
    private void changeUserRelations(String type, Photo pic) {
        String url;
        if (type.equalsIgnoreCase("Follower") || type.equalsIgnoreCase("Follow")) {
            url = "https://www.photoshare.example/api/Follower/Following?id=" + pic.getPoster().getUserId();
            apiService.commonPostRequestWithUrl(url).enqueue(new Callback<JsonElement>() {
                @Override
                public void onResponse(@NonNull Call<JsonElement> call,
                        @NonNull Response<JsonElement> response) {
                }

                @Override
                public void onFailure(@NonNull Call<JsonElement> call, @NonNull Throwable t) {
                }
            });
        } else {
            url = "https://www.photoshare.example/api/Follower/Unfollowing?id=" + pic.getPoster().getUserId();
            apiService.commonPostRequestWithUrl(url).enqueue(new Callback<JsonElement>() {
                @Override
                public void onResponse(@NonNull Call<JsonElement> call,
                        @NonNull Response<JsonElement> response) {
                }

                @Override
                public void onFailure(@NonNull Call<JsonElement> call, @NonNull Throwable t) {
                }
            });
        }
    }

    /**
     * Called by pull-to-refresh and by the offline retry button. When offline it shows the offline
     * panel; when online it restarts from page 1, in either feed or single-photo mode.
     */
    private void reTryFeed() {
        if (!Utility.isConnected(mContext)) {
            Utility.noConnetionMsg(mContext);
            pullRefreshLayout.setRefreshing(false);
            llOffline.setVisibility(View.VISIBLE);
            rvMainFeedSliding.setVisibility(View.GONE);
            pullRefreshLayout.setVisibility(View.GONE);
        } else {
            pageNumber = 1;
            if ((photoId.matches("Nothing")) || photoId.matches("")) {
                // While a chain is still loading, refresh only stops the spinner, so two request
                // chains never write to postList together.
                if (!loading) {
                    // get main feed
                    loading = true;
                    loadMainFeed();
                } else {
                    pullRefreshLayout.setRefreshing(false);
                }
            } else {
                loadSingleImageProperties(photoId);
            }
        }
    }

    /**
     * Highlights the menu and the notification button when a new-follower event is for the
     * signed-in user. Views are changed on the UI thread because the event may be posted from
     * another thread.
     */
    @SuppressLint("UseCompatLoadingForDrawables")
    @Override
    @Subscribe
    public void followerNotification(FollowerNotification notification) {
        mActivity.runOnUiThread(() -> {
            if (notification.userId.equalsIgnoreCase(offlineInfo.getUserId())) {
                menuDown.setMenuButtonColorNormal(ContextCompat.getColor(mContext,
                        R.color.colorPrimaryDark_trans));
                notificationFAB.setColorNormal(ContextCompat.getColor(mContext,
                        R.color.colorPrimaryDark_trans));
                menuDown.getMenuIconView().setImageResource(R.drawable.ic_fab_menu);
                notificationFAB.setImageResource(R.drawable.ic_fab_notification);
            }
        });
    }

    /**
     * Same highlight as followerNotification, triggered by a photo notification for the signed-in
     * user.
     */
    @SuppressLint("UseCompatLoadingForDrawables")
    @Override
    @Subscribe
    public void picNotification(PicNotification notification) {
        mActivity.runOnUiThread(() -> {
            if (notification.userId.equalsIgnoreCase(offlineInfo.getUserId())) {
                menuDown.setMenuButtonColorNormal(ContextCompat.getColor(mContext,
                        R.color.colorPrimaryDark_trans));
                notificationFAB.setColorNormal(ContextCompat.getColor(mContext,
                        R.color.colorPrimaryDark_trans));
                menuDown.getMenuIconView().setImageResource(R.drawable.ic_fab_menu);
                notificationFAB.setImageResource(R.drawable.ic_fab_notification);
            }
        });
    }

    /**
     * Sets the menu and notification button back to the normal colour, whichever user the event
     * concerns.
     */
    @SuppressLint("UseCompatLoadingForDrawables")
    @Override
    @Subscribe
    public void seenFollowerNotification(SeenFollowerNotification notification) {
        mActivity.runOnUiThread(() -> {
            menuDown.setMenuButtonColorNormal(ContextCompat.getColor(mContext,
                    R.color.fabColor));
            notificationFAB.setColorNormal(ContextCompat.getColor(mContext,
                    R.color.fabColor));
            menuDown.getMenuIconView().setImageResource(R.drawable.ic_fab_menu);
            notificationFAB.setImageResource(R.drawable.ic_fab_notification);
        });
    }

    /**
     * Same reset as seenFollowerNotification, for the seen-photo event.
     */
    @SuppressLint("UseCompatLoadingForDrawables")
    @Override
    @Subscribe
    public void seenPictureNotification(SeenPicNotification notification) {
        mActivity.runOnUiThread(() -> {
            menuDown.setMenuButtonColorNormal(ContextCompat.getColor(mContext,
                    R.color.fabColor));
            notificationFAB.setColorNormal(ContextCompat.getColor(mContext,
                    R.color.fabColor));
            menuDown.getMenuIconView().setImageResource(R.drawable.ic_fab_menu);
            notificationFAB.setImageResource(R.drawable.ic_fab_notification);
        });
    }

    /**
     * The profile-change event is received but does nothing on this screen.
     */
    @Override
    @Subscribe
    public void editProfile(UserDetails userDetails) { }

    /**
     * Inserts the new photo at the top of the list only while the refresh layout is not shown and
     * isAdded is still false. isAdded becomes true once an insert happens, and any exception is
     * printed and dropped.
     */
    @Override
    @Subscribe
    public void addPicture(AddPhoto picture) {
        mActivity.runOnUiThread(() -> {
            try {
                if (!pullRefreshLayout.isShown()) {
                    if (!isAdded) {
                        Photo newImage = picture.photo;
                        for (Photo oldImage : postList) {
                            if (oldImage.getId() != newImage.getId()) {
                                postList.add(0, newImage);
                                mainFeedAdapter.notifyDataSetChanged();
                                isAdded = true;
                            }
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
    }

    /**
     * Replaces the first post whose id matches the event photo, so the card shows the updated
     * data.
     */
    @Override
    @Subscribe
    public void updatePicture(Photo picture) {
        mActivity.runOnUiThread(() -> {
            try {
                mainFeedAdapter.notifyDataSetChanged();
                for (int i = 0; i < postList.size(); i++) {
                    if (postList.get(i).getId() == picture.getId()) {
                        postList.set(i, picture);
                        mainFeedAdapter.notifyDataSetChanged();
                        break;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
    }

    /**
     * Removes the first post with the event's id. The break matters: going on with the for-each
     * loop after remove would throw ConcurrentModificationException.
     */
    @SuppressLint("UseCompatLoadingForDrawables")
    @Override
    @Subscribe
    public void removePicture(RemovePhoto picture) {
        mActivity.runOnUiThread(() -> {
            mainFeedAdapter.notifyDataSetChanged();
            int id = picture.id;
            for (Photo oldImage : postList) {
                if (oldImage.getId() == id) {
                    postList.remove(oldImage);
                    mainFeedAdapter.notifyDataSetChanged();
                    break;
                }
            }
        });
    }

    /**
     * Applies a follow change to every post by either user when one of the two users is the
     * signed-in user. For a mutual change, all three flags become true on posts by either side.
     */
    @Override
    @Subscribe
    public void followUpdate(FollowInfo followInfo) {
        mActivity.runOnUiThread(() -> {
            if (followInfo.originatedById.equalsIgnoreCase(offlineInfo.getUserId()) ||
                    followInfo.destinationById.equalsIgnoreCase(offlineInfo.getUserId())) {
                for (Photo photo : postList) {
                    if (followInfo.isMutual && (photo.getPoster().getUserId().equalsIgnoreCase(followInfo.originatedById)
                            || photo.getPoster().getUserId().equalsIgnoreCase(followInfo.destinationById))) {
                        photo.setIs_mutual(true);
                        photo.setHe_follow(true);
                        photo.setMe_follow(true);
                    } else {
                        // For posts by the originating user: originateFollowDestination sets only
                        // me_follow, destinationFollowOriginate sets only he_follow, and neither
                        // clears all three flags.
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
                        } else if (photo.getPoster().getUserId().equalsIgnoreCase(followInfo.destinationById)) {
                            // For posts by the destination user the two single flags are swapped
                            // relative to the originator's posts, because the relation is seen
                            // from the other side.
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
            mainFeedAdapter.notifyDataSetChanged();
        });
    }

    /**
     * Entry point called by MainFeedAdapter. "Follow" and "Follower" send the request at once and
     * update local state; "Following" and "Mutual" first ask for confirmation and send the
     * unfollow only when the positive button is pressed. Each changed photo replaces every post by
     * the same poster.
     */
    @Override
    public void changeRelations(String action, Photo picture) {
        // Confirmation-based actions are excluded here so their request is sent only from the
        // dialog's positive button.
        if (!action.equalsIgnoreCase("Following") && !action.equalsIgnoreCase("Mutual"))
            changeUserRelations(action, picture);
        // A follow clears the interests flag and adds one to the following counter, so the next
        // loadMainFeed picks the general feed.
        if (action.equalsIgnoreCase("Follow")) {
            picture.setMe_follow(true);
            picture.setHe_follow(false);
            picture.setIs_mutual(false);
            offlineInfo.saveInterests(false);
            int count = offlineInfo.getFollowingCounter();
            offlineInfo.saveFollowingCounter(count + 1);
            for (int i = 0; i < postList.size(); i++) {
                if (picture.getPoster().getUserId().equalsIgnoreCase(
                        postList.get(i).getPoster().getUserId())) {
                    postList.set(i, picture);
                }
            }
            mainFeedAdapter.notifyDataSetChanged();
        } else if (action.equalsIgnoreCase("Follower")) {
            // Following back someone who already follows the user makes the relation mutual, so
            // is_mutual is set and the two single flags are cleared.
            picture.setIs_mutual(true);
            picture.setHe_follow(false);
            picture.setMe_follow(false);
            offlineInfo.saveInterests(false);
            int count = offlineInfo.getFollowingCounter();
            offlineInfo.saveFollowingCounter(count + 1);
            for (int i = 0; i < postList.size(); i++) {
                if (picture.getPoster().getUserId().equalsIgnoreCase(
                        postList.get(i).getPoster().getUserId())) {
                    postList.set(i, picture);
                }
            }
            mainFeedAdapter.notifyDataSetChanged();
        } else if (action.equalsIgnoreCase("Following")) {
            // Unfollow confirmation. The counter check comes before the decrement: with a counter
            // of 1, 1 − 1 = 0 ≤ 0 sets the interests flag, then the counter is saved as 0.
            DialogInterface.OnClickListener dialogClickListener = (dialog, which) -> {

                switch (which){
                    case DialogInterface.BUTTON_POSITIVE:
                        changeUserRelations(action, picture);
                        picture.setHe_follow(false);
                        picture.setMe_follow(false);
                        picture.setIs_mutual(false);
                        for (int i = 0; i < postList.size(); i++) {
                            if (picture.getPoster().getUserId().equalsIgnoreCase(
                                    postList.get(i).getPoster().getUserId())) postList.set(i, picture);
                        }
                        mainFeedAdapter.notifyDataSetChanged();
                        if(offlineInfo.getFollowingCounter() - 1 <= 0) {
                            offlineInfo.saveInterests(true);
                        }
                        int count = offlineInfo.getFollowingCounter();
                        offlineInfo.saveFollowingCounter(count - 1);
                        break;

                    case DialogInterface.BUTTON_NEGATIVE:
                        break;
                }
            };

            AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
            builder.setMessage("Are you sure?").setPositiveButton("Unfollow", dialogClickListener)
                    .setNegativeButton("Cancel", dialogClickListener).show();
        } else if (action.equalsIgnoreCase("Mutual")) {
            // Unfollowing a mutual contact leaves the other user still following, so he_follow
            // stays true while me_follow and is_mutual are cleared.
            DialogInterface.OnClickListener dialogClickListener2 = (dialog, which) -> {
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE:
                        changeUserRelations(action, picture);
                        picture.setHe_follow(true);
                        picture.setMe_follow(false);
                        picture.setIs_mutual(false);
                        for (int i = 0; i < postList.size(); i++) {
                            if (picture.getPoster().getUserId().equalsIgnoreCase(
                                    postList.get(i).getPoster().getUserId()))
                                postList.set(i, picture);
                        }
                        mainFeedAdapter.notifyDataSetChanged();
                        if (offlineInfo.getFollowingCounter() - 1 <= 0) {
                            offlineInfo.saveInterests(true);
                        }
                        int count = offlineInfo.getFollowingCounter();
                        offlineInfo.saveFollowingCounter(count - 1);
                        break;

                    case DialogInterface.BUTTON_NEGATIVE:
                        break;
                }
            };

            AlertDialog.Builder builder2 = new AlertDialog.Builder(mContext);
            builder2.setMessage("Are you sure?")
                    .setPositiveButton("Unfollow", dialogClickListener2)
                    .setNegativeButton("Cancel", dialogClickListener2).show();
        }
    }

    // regenerate accessToken
    public void regenerateCode() {
        // The counter persists for the fragment's life. The first two auth failures trigger a new
        // login; the third removes the Firebase token from the server and stops without a request.
        tokenGeneratingCounter += 1;
        if (tokenGeneratingCounter == 3) {
            Utility.removeFirebaseTokenFromServer(mActivity, mContext, offlineInfo);
            return;
        }
        Call<JsonElement> call;
        // Accounts not marked as social-media profiles log in with the stored email and password;
        // the others use the email-only endpoint, with the email URI-encoded into the query.
        if (!offlineInfo.getSocialMediaProfile()) {
            call = apiService.login("https://www.photoshare.example/api/account/LoginToken",
                    offlineInfo.getUserEmail(), offlineInfo.getUserPassword());
        } else {
            // for facebook user
            String url = "https://www.photoshare.example/api/account/FbLogin?email=" + Uri.encode(offlineInfo.getUserEmail());
            call = apiService.commonGetRequestWithUrl(url);
        }

        call.enqueue(new Callback<JsonElement>() {
            @Override
            public void onResponse(@NonNull Call<JsonElement> call,
                    @NonNull Response<JsonElement> response) {
                try {
                    if (response.body() != null) {
                        JSONObject jsonObject = null;
                        jsonObject = new JSONObject(response.body().toString());
                        // Only a reply containing access_token is acted on; the token is stored,
                        // and any other reply leaves the screen as it is.
                        if (jsonObject.has("access_token")) {
                            offlineInfo.saveToken(jsonObject.getString("access_token"));
                            // In single-photo mode the renewal only reloads that photo and skips
                            // the feed.
                            if (!(photoId.matches("Nothing") || photoId.matches(""))) {
                                loadSingleImageProperties(photoId);
                                return;
                            }
                            // loading feed
                            pageNumber = 1;
                            // pageNumber was just set to 1, so the exclusion list sent is always
                            // empty here even though the ids are built.
                            StringEntity entity = null;
                            try {
                                StringBuilder ids = new StringBuilder();
                                for (Photo oneImage : postList) {
                                    ids.append(oneImage.getId()).append(",");
                                }
                                if (ids.length() > 0) ids.deleteCharAt(ids.length() - 1);
                                if (pageNumber == 1) {
                                    entity = new StringEntity("{ListPhoto:" + "[]" + "}");
                                } else {
                                    entity = new StringEntity(
                                            "{ListPhoto:" + "[" + ids.toString() + "]" + "}");
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            // Same three-way feed choice as loadMainFeed, tested in a different
                            // order: counters first, then a false interests flag for the public
                            // feed, otherwise the interest feed.
                            if (offlineInfo.getFollowingCounter() > 0 ||
                                    offlineInfo.getPublicPicCounter() > 0 ||
                                    offlineInfo.getMutualPicCounter() > 0) {
                                // call for general feed
                                call = apiService.getGeneralFeed(offlineInfo.getUserId(), pageNumber,
                                        entity);
                                callForGeneralOrInterestFeed(call);
                            } else if (!offlineInfo.getInterests()) {
                                // load common feed
                                loadCommonFeed();
                            } else {
                                //call for interest feed
                                call = apiService.getInterestFeed(offlineInfo.getUserId(), pageNumber,
                                        entity);
                                callForGeneralOrInterestFeed(call);
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(@NonNull Call<JsonElement> call, @NonNull Throwable t) {
                // When the login request itself fails, the username dialog is closed and the
                // Firebase token is removed from the server straight away, without waiting for the
                // counter.
                if (dialog != null) dialog.dismiss();
                Utility.removeFirebaseTokenFromServer(mActivity, mContext, offlineInfo);
            }
        });
    }

    /**
     * Fetches the startup message and shows it in a dialog that cannot be cancelled. Either button
     * marks the message as seen on the server and may then offer the call-to-action dialog.
     */
    private void showWhatsNew() {
        apiService.commonGetRequestWithUrl("https://www.photoshare.example/api/user/startup-message/mobile")
                .enqueue(new Callback<JsonElement>() {
                    @Override
                    public void onResponse(Call<JsonElement> call,
                                           Response<JsonElement>
                        response) {
                        if (response.isSuccessful() && response.body() != null) {
                            try {
                                JSONObject jsonObject = new JSONObject(response.body().toString());
                                Dialog dialog = new Dialog(mContext);
                                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                dialog.setCancelable(false);
                                dialog.setContentView(R.layout.dialog_whatsnew);
                                TextView subject = dialog.findViewById(R.id.subject);
                                TextView title = dialog.findViewById(R.id.title);
                                TextView details = dialog.findViewById(R.id.details);
                                TextView gotIt = dialog.findViewById(R.id.got_it);
                                TextView updateNow = dialog.findViewById(R.id.update_now);
                                subject.setText(jsonObject.getString("subject"));
                                title.setText(jsonObject.getString("title"));
                                String body = jsonObject.getString("body");
                                // Each line gets a bullet prefix; for example "Faster\nFixes"
                                // becomes "• Faster\n• Fixes".
                                body = "\u2022 " + body;
                                body = body.replaceAll("\n", "\n\u2022 ");
                                details.setText(body);
                                // The update button is hidden unless the message's updateApp flag
                                // is true.
                                if (!jsonObject.getBoolean("updateApp")) {
                                    updateNow.setVisibility(View.GONE);
                                }
                                gotIt.setOnClickListener(new View.OnClickListener() {

                                    @Override
                                    public void onClick(View v) {
                                        dialog.cancel();
                                        whatsNewSeenDone();
                                        if ("profileComplete".equals(profileComplete)) {
                                            callToAction();
                                        }
                                    }
                                });

                                updateNow.setOnClickListener(new View.OnClickListener() {

                                    @Override
                                    public void onClick(View v) {
                                        try {
                                            // Tries the store app's market URI first, then the
                                            // store's web page, and shows a toast only if both
                                            // fail to start.
                                            Intent viewIntent = new Intent("android.intent.action.VIEW",
                                                    Uri.parse("market://details?id=com"
                                                            + ".talvinex.photos.android.app"));
                                            startActivity(viewIntent);
                                        } catch (Exception e) {
                                            try {
                                                Intent viewIntent = new Intent("android.intent.action"
                                                        + ".VIEW",
                                                        Uri.parse("https://play.google.com/store/apps/details"
                                                                + "?id=com.talvinex.photos.android"
                                                                + ".app"));
                                                startActivity(viewIntent);
                                            } catch (Exception e2) {
                                                Toast.makeText(mContext, "Sorry we can't reach",
                                                        Toast.LENGTH_SHORT).show();
                                            }
                                        }
                                        // The dialog closes and is marked seen whether or not the
                                        // store could be opened.
                                        dialog.cancel();
                                        whatsNewSeenDone();
                                        if ("profileComplete".equals(profileComplete)) {
                                            callToAction();
                                        }
                                    }
                                });
                                dialog.show();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<JsonElement> call, Throwable t) {
                    }
                });
    }

    /**
     * Shown at most once per install: the "callToAction" key holds "" until the first time this
     * method runs.
     */
    private void callToAction() {
        if (offlineInfo.getStringByKey("callToAction").equals("")) {

            // The key is written before the dialog appears, so closing the dialog without choosing
            // still counts as shown.
            offlineInfo.saveStringByKey("callToAction", "callToActionShowed");
            final Dialog ctaDialog = new Dialog(mContext);
            ctaDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

            LayoutInflater inflater =
                    (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View layout = inflater.inflate(R.layout.dialog_call_to_action_new, null, false);
            ctaDialog.setContentView(layout);
            TextView uploadFast = layout.findViewById(R.id.upload_fast);
            TextView joinContest = layout.findViewById(R.id.join_contest);
            TextView keepExploring = layout.findViewById(R.id.keep_exploring);
            uploadFast.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Utility.replaceFramgentWithBackStack(mActivity, UploadFragment.newInstance(false));
                    ctaDialog.cancel();
                }
            });
            joinContest.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Utility.replaceFramgentWithBackStack(mActivity, new CompetitionFragment());
                    ctaDialog.cancel();
                }
            });
            keepExploring.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ctaDialog.cancel();
                }
            });

            ctaDialog.setCanceledOnTouchOutside(false);
            ctaDialog.setCancelable(false);

            // A wrap-content, transparent, centred window lets the layout's own shape act as the
            // dialog frame.
            Window window = ctaDialog.getWindow();
            if (window != null) {
                window.setLayout(WindowManager.LayoutParams.WRAP_CONTENT,
                        WindowManager.LayoutParams.WRAP_CONTENT);
                window.setBackgroundDrawableResource(android.R.color.transparent);
                window.setGravity(Gravity.CENTER);
            }
            ctaDialog.show();
        }

    }

    /**
     * Logs a screen_view event with this screen's name and class, turning analytics collection on
     * first.
     */
    private void logEvents() {
        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(mContext);
        mFirebaseAnalytics.setAnalyticsCollectionEnabled(true);
        Bundle params = new Bundle();
        params.putString(FirebaseAnalytics.Param.SCREEN_NAME, "MainFeed Screen");
        params.putString(FirebaseAnalytics.Param.SCREEN_CLASS, "MainFeedFragment");
        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SCREEN_VIEW, params);
    }

    /**
     * Keeps the first photo seen for each id and preserves order; ids 3, 5, 3, 7 give photos with
     * ids 3, 5 and 7. Ids are compared through a HashSet, so equals and hashCode decide what
     * counts as a duplicate.
     */
    private ArrayList<Photo> removeDuplicates(ArrayList<Photo> photos) {
        ArrayList<Photo> result = new ArrayList<>();
        Set<Object> ids = new HashSet<>();
        for (Photo photo : photos) {
            if (ids.add(photo.getId())) {
                result.add(photo);
            }
        }
        return result;
    }

    /**
     * Tells the server the startup message has been viewed; the reply is ignored.
     */
    private void whatsNewSeenDone() {
        apiService.commonPostRequestWithUrl(
                "https://www.photoshare.example/api/user/startup-message-viewed/mobile")
                .enqueue(new Callback<JsonElement>() {
                    @Override
                    public void onResponse(Call<JsonElement> call,
                            Response<JsonElement> response) {
                    }

                    @Override
                    public void onFailure(Call<JsonElement> call, Throwable t) {
                    }
                });
    }

    /**
     * Only a missing camera grant triggers the request, which then asks for the whole group at
     * once with request code 1.
     */
    private void takePermission() {
        if (ContextCompat.checkSelfPermission(mContext,
                Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            String[] PERMISSIONS = {Manifest.permission.INTERNET,
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_WIFI_STATE,
                    Manifest.permission.ACCESS_NETWORK_STATE, Manifest.permission.CAMERA,
                    Manifest.permission.MEDIA_CONTENT_CONTROL};
            requestPermissions(PERMISSIONS, 1);
        }
    }

    /**
     * Stores the Firebase token and instance id and sends both to the server; a failed task or a
     * null result stores nothing.
     */
    private void getDeviceToken() {
        FirebaseInstanceId.getInstance().getInstanceId().addOnCompleteListener(task -> {
            if (!task.isSuccessful()) {
                return;
            }
            if (task.getResult() != null) {
                String token = task.getResult().getToken();
                String uniqId = task.getResult().getId();
                offlineInfo.saveFirebaseToken(token);
                offlineInfo.saveFirebaseUniqueId(uniqId);
                Utility.sendFirebaseTokenToServer(mContext, token, uniqId);
            }
        });
    }

    @SuppressLint("SetTextI18n")
    private void userNameDialogShow(String email, String username) {
        // A one-element array lets the listeners and callbacks below update the validity flag from
        // inside their bodies.
        final boolean[] right = {false};
        // The prompt appears only when no username is stored or the stored username equals the
        // email.
        if (username.equals("") || email.equalsIgnoreCase(username)) {
            dialog = new Dialog(Objects.requireNonNull(getContext()));
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCanceledOnTouchOutside(false);
            dialog.setCancelable(false);
            Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawableResource(R.color.transparent);
            dialog.setContentView(R.layout.dialog_username);

            final EditText etUsername = dialog.findViewById(R.id.et_username);
            TextView at = dialog.findViewById(R.id.tv_at);
            at.setText("@");
            final ImageView accept = dialog.findViewById(R.id.user_name_accept);
            TextView confirm = dialog.findViewById(R.id.tv_confirm);

            etUsername.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void afterTextChanged(Editable editable) {
                    String typedString = editable.toString();
                    // Only 4 to 20 characters are checked with the server; any other length hides
                    // the status icon and marks the name invalid.
                    if (typedString.length() > 3 && typedString.length() < 21) {
                        accept.setVisibility(View.VISIBLE);
                        // Each edit of a valid length sends its own check, and the status icon
                        // shows the result of whichever reply the callback processes.
                        Call<JsonElement> call = apiService.verifyUsername(
                                "https://www.photoshare.example/Account/VerifyUsername",
                                typedString);
                        call.enqueue(new Callback<JsonElement>() {
                            @Override
                            public void onResponse(@NonNull Call<JsonElement> call,
                                    @NonNull Response<JsonElement> response) {
                                try {
                                    if (response.body() != null) {
                                        JSONObject jsonObject = new JSONObject(response.body().toString());
                                        boolean isRight = jsonObject.getBoolean("result");
                                        if (isRight) {
                                            accept.setImageResource(R.drawable.ic_check);
                                            right[0] = true;
                                        } else {
                                            accept.setImageResource(R.drawable.ic_error);
                                            right[0] = false;
                                        }
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }

                            @Override
                            public void onFailure(@NonNull Call<JsonElement> call,
                                    @NonNull Throwable t) {
                                accept.setVisibility(View.INVISIBLE);
                                right[0] = false;
                            }
                        });

                        // After the first valid-length edit this listener replaces the one set
                        // below, and it sends the full typed text.
                        confirm.setOnClickListener(view -> {
                            if (!right[0]) {
                                Toast.makeText(mContext, "Please provide valid username",
                                        Toast.LENGTH_SHORT).show();
                            } else {
                                usernamePush(etUsername.getText().toString(), dialog);
                            }
                        });

                        // The dialog was already shown at the end of userNameDialogShow.
                        dialog.show();
                    } else {
                        accept.setVisibility(View.INVISIBLE);
                        right[0] = false;
                    }
                }
            });

            // The first listener, in place until a valid-length edit replaces it, sends the text
            // without its first character.
            confirm.setOnClickListener(view -> {
                if (!right[0]) {
                    Toast.makeText(mContext, "Please provide valid username", Toast.LENGTH_SHORT).show();
                } else {
                    // push Username
                    usernamePush(etUsername.getText().toString().substring(1), dialog);

                }
            });

            dialog.show();
        }
    }

    /**
     * Sends the chosen username for the stored user id. A non-200 reply or a failed request shows
     * a generic toast; otherwise the server's "Msg" is shown.
     */
    private void usernamePush(String username, Dialog dialog) {
        Call<JsonElement> call = apiService.updateUsername(
                "https://www.photoshare.example/Account/UpdateUsername", offlineInfo.getUserId(), username);
        call.enqueue(new Callback<JsonElement>() {
            @Override
            public void onResponse(@NonNull Call<JsonElement> call,
                    @NonNull Response<JsonElement> response) {
                if (response.code() != 200) {
                    Toast.makeText(getContext(), "Something went wrong! please try again.",
                            Toast.LENGTH_SHORT).show();
                } else {
                    try {
                        if (response.body() != null) {
                            JSONObject jsonObject = new JSONObject(response.body().toString());
                            boolean isSuccess = jsonObject.getBoolean("result");
                            // Only a true result saves the name locally and closes the dialog; a
                            // false result leaves the dialog open for another try.
                            if (isSuccess) {
                                offlineInfo.saveUserName(username);
                                Toast.makeText(getContext(), jsonObject.getString("Msg"),
                                        Toast.LENGTH_SHORT).show();
                                dialog.dismiss();
                            } else {
                                Toast.makeText(getContext(), jsonObject.getString("Msg"),
                                        Toast.LENGTH_SHORT).show();
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(@NonNull Call<JsonElement> call, @NonNull Throwable t) {
                Toast.makeText(getContext(), "Something went wrong! please try again.",
                        Toast.LENGTH_SHORT).show();
            }
        });
    }
}
