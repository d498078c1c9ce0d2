/*
 * Displays a paged list of news notifications for the signed-in user in a RecyclerView with
 * pull-to-refresh. action connects the refresh gesture, the scroll listener and the retry button
 * to populateNotificationsList, which requests one page at a time and appends the results to the
 * list the adapter shows. The loading flag and pageNumber are the shared state that prevents
 * overlapping fetches and picks the next page. When the server answers 400, 401 or 403,
 * regenerateCode logs in again for a new access token and repeats the fetch, giving up from the
 * third attempt on.
 */
package com.talvinex.photos.android.app.fragments.notificationFragments;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.baoyz.widget.PullRefreshLayout;
import com.talvinex.photos.android.app.R;
import com.talvinex.photos.android.app.Utility;
import com.talvinex.photos.android.app.adapters.NewsNotificationAdapter;
import com.talvinex.photos.android.app.database.OfflineInfo;
import com.talvinex.photos.android.app.interfaces.TalvinexApiInterface;
import com.talvinex.photos.android.app.models.ActivityNotification;
import com.talvinex.photos.android.app.models.NewsNotification;
import com.talvinex.photos.android.app.network.TalvinexApiClient;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.JsonElement;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class NotificationNewsFragment extends Fragment {

    private FirebaseAnalytics mFirebaseAnalytics;
    private Context mContext;
    private Activity mActivity;
    private OfflineInfo offlineInfo;
    private TalvinexApiInterface apiService;
    private RecyclerView rvNewsNotification;
    /**
     * The backing list handed to NewsNotificationAdapter; it is created in initialize, so it is
     * replaced each time the view is rebuilt, and every change to it is followed by
     * notifyDataSetChanged.
     */
    private List<ActivityNotification> activityNotificationList;
    private Button btnRetry;
    private LinearLayout llOffline;
    private PullRefreshLayout pullRefreshLayout;
    private LinearLayoutManager layoutManager;
    /**
     * The next page to request, starting at 1; populateNotificationsList advances it after each
     * non-empty page, and pull-to-refresh and onStop reset it to 1.
     */
    private int pageNumber = 1;
    /**
     * True while a request chain runs; the refresh and scroll handlers start a fetch only when it
     * is false, and it returns to false when a chain ends on an empty list, the page limit, a
     * request failure or an abandoned token refresh.
     */
    private boolean loading = false;
    private int visibleItemCount;
    private int pastVisiblesItems;
    private int totalItemCount;
    private RelativeLayout rlNoNotification;

    /**
     * Counts calls to regenerateCode for this instance; the third call removes the Firebase token
     * from the server and stops the retrying.
     */
    private int tokenGeneratingCounter = 0;
    private NewsNotificationAdapter newsNotificationAdapter;


    /**
     * Runs on each view creation, after initialize. The refresh listener uses
     * newsNotificationAdapter, which is assigned a few lines later, before any refresh can be
     * triggered.
     */
    private void action() {

        offlineInfo = new OfflineInfo(mContext);

        pullRefreshLayout.setOnRefreshListener(() -> {
            if (!Utility.isConnected(mContext)) {
                Utility.noConnetionMsg(mContext);
                pullRefreshLayout.setRefreshing(false);
            } else if (!loading) {
                pageNumber = 1;
                loading = true;
                activityNotificationList.clear();
                newsNotificationAdapter.notifyDataSetChanged();
                populateNotificationsList();
            }
        });


        newsNotificationAdapter = new NewsNotificationAdapter(activityNotificationList, mContext);
        layoutManager = new LinearLayoutManager(mContext);

        rvNewsNotification.setLayoutManager(layoutManager);
        rvNewsNotification.setHasFixedSize(true);
        rvNewsNotification.setAdapter(newsNotificationAdapter);
        rvNewsNotification.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                // Only downward scrolling can load more. Example: 8 rows on screen, first visible
                // position 12 and 30 items in total give 8 + 12 = 20, which reaches 30 - 10, so
                // the next page is requested while ten rows are still below.
                if (dy > 0) //check for scroll down
                {
                    visibleItemCount = layoutManager.getChildCount();
                    totalItemCount = layoutManager.getItemCount();
                    pastVisiblesItems = layoutManager.findFirstVisibleItemPosition();

                    if (!loading) {
                        if ((visibleItemCount + pastVisiblesItems) >= totalItemCount - 10) {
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

        // When offline on first display, the offline panel with its retry button replaces the
        // list.
        if (Utility.isConnected(mContext)) {
            populateNotificationsList();
        } else {
            Utility.noConnetionMsg(mContext);
            llOffline.setVisibility(View.VISIBLE);
            pullRefreshLayout.setVisibility(View.GONE);
            rvNewsNotification.setVisibility(View.GONE);
        }

        // Retry calls populateNotificationsList directly, which sets loading itself; while still
        // offline the offline panel stays up.
        btnRetry.setOnClickListener(view -> {
            if (Utility.isConnected(mContext)) {
                populateNotificationsList();
            } else {
                llOffline.setVisibility(View.VISIBLE);
                pullRefreshLayout.setVisibility(View.GONE);
                rvNewsNotification.setVisibility(View.GONE);
            }
        });

        // ------------ Analytics ---------------------------
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(mContext);
        logEvents();
        // ----------------------------------------------------
    }

    private void initialize(View view) {
        activityNotificationList = new ArrayList<>();
        rlNoNotification = view.findViewById(R.id.rl_no_pic_notification);
        rvNewsNotification = view.findViewById(R.id.rv_news_notification);
        pullRefreshLayout = view.findViewById(R.id.pullRefreshLayout);
        btnRetry = view.findViewById(R.id.btn_try);
        llOffline = view.findViewById(R.id.ll_offline);
    }


    private void logEvents() {
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.SCREEN_NAME, "News Notification Screen");
        bundle.putString(FirebaseAnalytics.Param.SCREEN_CLASS, "NotificationNewsFragment");
        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SCREEN_VIEW, bundle);
    }

    /**
     * Mandatory Constructor
     */
    public NotificationNewsFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment.
     *
     * @return A new instance of fragment NotificationNewsFragment.
     */

    public static NotificationNewsFragment newInstance() {

        NotificationNewsFragment fragment = new NotificationNewsFragment();
        Bundle args = new Bundle();

        // Set the Fragment's Arguments
        fragment.setArguments(args);
        // Now Return the Instance
        return fragment;
    }


    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        this.mActivity = (AppCompatActivity) context;
        this.mContext = context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_notification_news, container, false);
        initialize(view);
        action();
        return view;
    }

    /**
     * ****************** Get News Notifications ****************
     */
    private void populateNotificationsList() {
        // Sets loading itself so that every caller, including the retry button and the token
        // refresh, holds off overlapping requests. apiService is rebuilt on each call and is set
        // here before regenerateCode, which is reached only from this response, uses it.
        loading = true;
        apiService = TalvinexApiClient.getClient(mContext).create(TalvinexApiInterface.class);
        Call<NewsNotification> call = apiService.getNewsNotification(offlineInfo.getUserId(), pageNumber);

        call.enqueue(new Callback<NewsNotification>() {
            @Override
            public void onResponse(@NonNull Call<NewsNotification> call, @NonNull Response<NewsNotification> response) {

                // For 400, 401 or 403 the list is left untouched and regenerateCode takes over,
                // retrying this request with a new token.
                if (response.code() == 400 || response.code() == 403 || response.code() == 401) {
                    regenerateCode();
                } else {
                    llOffline.setVisibility(View.GONE);
                    rlNoNotification.setVisibility(View.GONE);
                    pullRefreshLayout.setVisibility(View.VISIBLE);
                    rvNewsNotification.setVisibility(View.VISIBLE);

                    if (response.body() != null) {
                        NewsNotification nn = response.body();

                        // Page 1 replaces the list, so after a refresh old rows never sit above
                        // new ones.
                        if (pageNumber == 1) {
                            activityNotificationList.clear();
                        }
                        activityNotificationList.addAll(nn.getResultPayload().getActivityNotifications());
                        newsNotificationAdapter.notifyDataSetChanged();

                    } else {
                        rvNewsNotification.setVisibility(View.GONE);
                        rlNoNotification.setVisibility(View.VISIBLE);
                    }

                    // An empty list after the update means there are no news notifications, so the
                    // placeholder replaces the list and the chain ends.
                    if (activityNotificationList.size() == 0) {
                        rvNewsNotification.setVisibility(View.GONE);
                        rlNoNotification.setVisibility(View.VISIBLE);
                        loading = false;
                        pullRefreshLayout.setRefreshing(false);
                    } else {
                        // From page 1 the counter becomes 2 and page 2 is fetched at once; after
                        // page 2 it becomes 3 and the chain stops. Later pages come only from
                        // scrolling, and each of those fetches stops after one page because the
                        // counter is already above 2.
                        pageNumber++;
                        if (pageNumber <= 2) {
                            populateNotificationsList();
                        } else {
                            loading = false;
                            pullRefreshLayout.setRefreshing(false);
                        }
                    }
                }
            }

            @Override
            public void onFailure(@NonNull Call<NewsNotification> call, @NonNull Throwable t) {
                // A network failure ends the chain with pageNumber unchanged, so the next scroll
                // or retry asks for the same page.
                loading = false;
                pullRefreshLayout.setRefreshing(false);
            }

        });
    }

    /**
     * Calls 1 and 2 log in again; call 3 removes the Firebase token from the server, and call 3
     * and every later call only end the loading state.
     */
    private void regenerateCode() {
        ++tokenGeneratingCounter;
        if (tokenGeneratingCounter >= 3) {
            if (tokenGeneratingCounter == 3) {
                Utility.removeFirebaseTokenFromServer(mActivity, mContext, offlineInfo);
            }
            loading = false;
            pullRefreshLayout.setRefreshing(false);
            return;
        }

        Call<JsonElement> call;
        // Accounts not marked as social-media profiles log in with the stored email and password;
        // social ones call the social login endpoint with the URL-encoded email.
        if (!offlineInfo.getSocialMediaProfile()) {
            call = apiService.login("https://www.photo-app.example/api/account/LoginToken", offlineInfo.getUserEmail(), offlineInfo.getUserPassword());
        } else {
            String loginUrl = "https://www.photo-app.example/api/account/FbLogin?email=" + Uri.encode(offlineInfo.getUserEmail());

            call = apiService.commonGetRequestWithUrl(loginUrl);
        }

        call.enqueue(new Callback<JsonElement>() {
            @Override
            public void onResponse(@NonNull Call<JsonElement> call, @NonNull Response<JsonElement> response) {

                try {
                    if (response.body() != null) {
                        JSONObject jsonObject_loginResponse = new JSONObject(response.body().toString());

                        // A returned access_token is saved and the same page is fetched again; a
                        // missing token, an empty body or a parse error falls through to end the
                        // loading state.
                        if (jsonObject_loginResponse.has("access_token")) {
                            offlineInfo.saveToken(jsonObject_loginResponse.getString("access_token"));
                            populateNotificationsList();
                            return;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                loading = false;
                pullRefreshLayout.setRefreshing(false);
            }

            @Override
            public void onFailure(@NonNull Call<JsonElement> call, @NonNull Throwable t) {
                // When the login request itself fails, the Firebase token is removed from the
                // server.
                Utility.removeFirebaseTokenFromServer(mActivity, mContext, offlineInfo);
            }

        });
    }

    @Override
    public void onStop() {
        super.onStop();
        // The next time the fragment is shown, fetching starts again from page 1.
        pageNumber = 1;
    }


}
