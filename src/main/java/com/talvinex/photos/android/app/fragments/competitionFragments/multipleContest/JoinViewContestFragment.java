/*
 * Shows contests in a two-column grid, loading them page by page from the server. onCreateView
 * inflates the layout, initialize wires the grid to an adapter that shares itemContestList, and
 * action checks connectivity, then requests page 1. Each successful page goes through
 * processResponse, which sorts it into running, upcoming and ended groups, appends them,
 * increments pg and, while pg is at most 2, requests the next page at once; later pages are
 * fetched by the scroll listener near the end of the grid. The loading flag gates those scroll
 * requests, and an offline layout with a retry button replaces the grid when there is no
 * connection or a request fails.
 */
package com.talvinex.photos.android.app.fragments.competitionFragments.multipleContest;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.talvinex.photos.android.app.R;
import com.talvinex.photos.android.app.Utility;
import com.talvinex.photos.android.app.interfaces.TalvinexApiInterface;
import com.talvinex.photos.android.app.modelData.ItemContest;
import com.talvinex.photos.android.app.network.TalvinexApiClient;
import com.google.common.reflect.TypeToken;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.Gson;
import com.google.gson.JsonElement;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class JoinViewContestFragment extends Fragment {
    /**
     * Not assigned by newInstance, which returns a new fragment object on every call.
     */
    private static JoinViewContestFragment fragment = null;

    private Context mContext;
    private Activity mActivity;
    private View rootView;
    private RecyclerView rv_contest;
    private Button btnRetry;
    private LinearLayout llOffline;
    private JoinViewContestAdapter joinViewContestAdapter;
    private ProgressDialog progressDialog;
    private GridLayoutManager layoutManager;
    private ArrayList<ItemContest> itemContestList;
    private FirebaseAnalytics mFirebaseAnalytics;

    /**
     * pg is the next page to request; only action resets it to 1 and only processResponse advances
     * it.
     */
    private int visibleItemCount,
            totalItemCount,
            pastVisiblesItems,
            pg = 1;

    /**
     * Starts true so scrolling triggers no load before the first page has been processed.
     * processResponse, a failed parse and a failed request set it back to false.
     */
    private boolean loading = true;

    /**
     * Needs initialize to have run first, because it uses llOffline, rv_contest and layoutManager.
     */
    private void action() {
        progressDialog = new ProgressDialog(mContext);
        progressDialog.setMessage("Please wait...");
        pg = 1;
        if (Utility.isConnected(mContext)) {
            progressDialog.show();
            loadCompetitions();
        } else {
            Utility.noConnetionMsg(mContext);
            llOffline.setVisibility(View.VISIBLE);
            rv_contest.setVisibility(View.GONE);
        }
        // Retry requests the current pg again without resetting it, so the received items are
        // appended to those already listed.
        btnRetry.setOnClickListener((view) -> {
            if (Utility.isConnected(mContext)) {
                progressDialog.show();
                loadCompetitions();
            } else {
                Utility.noConnetionMsg(mContext);
                llOffline.setVisibility(View.VISIBLE);
                rv_contest.setVisibility(View.GONE);
            }
        });

        rv_contest.addOnScrollListener(
                new RecyclerView.OnScrollListener() {
                    @Override
                    public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                        // Only downward scrolls are considered, so scrolling up never triggers a
                        // page load.
                        if (dy > 0) {
                            visibleItemCount = layoutManager.getChildCount();
                            totalItemCount = layoutManager.getItemCount();
                            pastVisiblesItems = layoutManager.findFirstVisibleItemPosition();

                            if (!loading) {
                                // Triggers within the last two items; for example, 6 visible
                                // children starting at position 10 out of 18 items gives 16 >= 16.
                                if (visibleItemCount + pastVisiblesItems >= totalItemCount
                                        - 2) {
                                    // Set before the request so later scroll events do not start
                                    // duplicate requests for the same page.
                                    loading = true;
                                    //do pagination.. i.e. fetch new data

                                    try {
                                        if (Utility.isConnected(mContext)) {
                                            loadCompetitions();
                                        } else {
                                            // When offline, loading stays true, so further
                                            // scrolling starts no request; only the retry button
                                            // or a later successful page clears the flag.
                                            Utility.noConnetionMsg(mContext);
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        }
                    }
                });

        rv_contest.setOnClickListener(v -> Utility.hideSoftKeyBoard(mContext, rootView));

        // Obtain the FirebaseAnalytics instance.
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(mContext);
        logEvents();
    }


    /**
     * The adapter is given the same list instance that processResponse appends to, so new pages
     * need only a notify call, not a new adapter.
     */
    private void initialize(View view) {
        layoutManager = new GridLayoutManager(mContext, 2);
        itemContestList = new ArrayList<>();
        rv_contest = view.findViewById(R.id.rv_contest);
        btnRetry = view.findViewById(R.id.btn_try);
        llOffline = view.findViewById(R.id.ll_offline);
        joinViewContestAdapter = new JoinViewContestAdapter(mContext, itemContestList);
        rv_contest.setHasFixedSize(true);
        rv_contest.setLayoutManager(layoutManager);
        rv_contest.setAdapter(joinViewContestAdapter);
    }

    /**
     * Retrofit on Android delivers these callbacks on the main thread, which is why they can
     * change views and call processResponse directly.
     */
    private void loadCompetitions() {

        loading = true;

        String url = "https://www.photoapp.example/api/images/contests/" + pg;


        TalvinexApiInterface apiService =
                TalvinexApiClient.getClient(mContext).create(TalvinexApiInterface.class);

        Call<JsonElement> call = apiService.commonGetRequestWithUrl(url);
        call.enqueue(new Callback<JsonElement>() {
            @Override
            public void onResponse(@NonNull Call<JsonElement> call, @NonNull Response<JsonElement> response) {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                // If the body is null, loading stays true, and scrolling starts no further
                // requests.
                if (response.body() != null) {
                    try {
                        llOffline.setVisibility(View.GONE);
                        rv_contest.setVisibility(View.VISIBLE);
                        // The Gson JsonElement body is turned into text and parsed again with
                        // org.json for processResponse.
                        JSONObject json = new JSONObject(response.body().toString());
                        processResponse(json);


                    } catch (JSONException e) {
                        // A malformed or incomplete body clears loading so that scrolling can try
                        // again for the same pg.
                        e.printStackTrace();
                        loading = false;
                    }
                }
            }

            @Override
            public void onFailure(@NonNull Call<JsonElement> call, @NonNull Throwable t) {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                loading = false;
                // A failed request hides the grid even if earlier pages are already listed in it.
                llOffline.setVisibility(View.VISIBLE);
                rv_contest.setVisibility(View.GONE);
            }
        });
    }


    private void logEvents() {
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.SCREEN_NAME, "JoinViewContest");
        bundle.putString(FirebaseAnalytics.Param.SCREEN_CLASS, "JoinViewContestFragment");
        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SCREEN_VIEW, bundle);
    }

    public static JoinViewContestFragment newInstance() {
        return new JoinViewContestFragment();
    }

    public JoinViewContestFragment() {
    }

    /**
     * Throws JSONException if resultPayload or recentWeek is missing, which loadCompetitions
     * catches. Within each page the order is running, upcoming, then ended, and each page is
     * appended after the last, so the grouping holds per page, not across the whole list.
     */
    private void processResponse(JSONObject response) throws JSONException {

        ArrayList<ItemContest> upcomingList = new ArrayList<ItemContest>();
        ArrayList<ItemContest> runningList = new ArrayList<ItemContest>();
        ArrayList<ItemContest> endedList = new ArrayList<ItemContest>();

        JSONObject payloads = response.getJSONObject("resultPayload");
        String recentWeekString = payloads.getJSONArray("recentWeek").toString();

        Gson gson = new Gson();
        ArrayList<ItemContest> recentWeekLIst = gson.fromJson(recentWeekString, new TypeToken<ArrayList<ItemContest>>() {
        }.getType());

        for (ItemContest itemContest : recentWeekLIst
        ) {
            // isUpcoming is tested first, so a contest flagged both upcoming and running lands in
            // the upcoming group.
            if (itemContest.isUpcoming) {
                upcomingList.add(itemContest);
                continue;
            }
            if (itemContest.isRunning()) {
                runningList.add(itemContest);
                continue;
            }
            endedList.add(itemContest);
        }
        itemContestList.addAll(
                runningList
        );
        itemContestList.addAll(
                upcomingList
        );
        itemContestList.addAll(
                endedList
        );
        joinViewContestAdapter.notifyDataSetChanged();
        loading = false;//allow pagination to load the next page

        // Pre-increment: after page 1 pg becomes 2 and page 2 is requested; after page 2 pg
        // becomes 3 and the chain stops, leaving page 3 onward to the scroll listener.
        if (++pg <= 2) {
            loadCompetitions();

        }

    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // The cast throws ClassCastException unless the host activity is an AppCompatActivity.
        mActivity = (AppCompatActivity) context;
        mContext = context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @SuppressLint("SourceLockedOrientationActivity")
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Locks the host activity to portrait while this view is being created.
        mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        rootView = inflater.inflate(R.layout.fragment_join_view_competion, container, false);
        initialize(rootView);
        action();


        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (rootView != null) {
            // Removes rootView from its container.
            ViewGroup parentViewGroup = (ViewGroup) rootView.getParent();
            if (parentViewGroup != null) {
                parentViewGroup.removeView(rootView);

            }
        }
    }
}
