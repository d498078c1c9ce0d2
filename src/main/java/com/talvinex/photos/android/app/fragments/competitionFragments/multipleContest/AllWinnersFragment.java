/*
 * Lists past contests with their winners, loading them page by page as the user scrolls.
 * onCreateView runs initialize to create the list, the layout manager and the views, then action
 * to set up the adapter, the scroll and retry listeners and the first request. loadWinners fetches
 * the current page, and processResponse turns each contest into an AllWinner, appends it, advances
 * page and may fetch again. loading, page and allWinners are shared between these steps.
 * newInstance hands out one retained instance, which onDestroy releases.
 */
package com.talvinex.photos.android.app.fragments.competitionFragments.multipleContest;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.talvinex.photos.android.app.R;
import com.talvinex.photos.android.app.Utility;
import com.talvinex.photos.android.app.interfaces.TalvinexApiInterface;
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

public class AllWinnersFragment extends Fragment {
    /**
     * newInstance returns this same object until onDestroy clears it.
     */
    private static AllWinnersFragment fragment;
    private RecyclerView rv_all_winners;
    /**
     * page is the next page to request. The other three are filled by the scroll listener.
     */
    private int page = 1, visibleItemCount, totalItemCount, pastVisiblesItems;
    private Context mContext;
    private Activity mActivity;
    private LinearLayoutManager layoutManager;
    private ArrayList<AllWinner> allWinners;
    private AllWinnersAdapter allWinnersAdapter;
    /**
     * It starts true and is cleared by the offline branches, by failures, by null bodies and once
     * a response has been processed.
     */
    private boolean loading = true;
    private FirebaseAnalytics mFirebaseAnalytics;
    private View rootView;
    private Button btnRetry;
    private LinearLayout llOffline;

    private void action() {
        // The adapter wraps allWinners, which initialize creates, so initialize must run first.
        allWinnersAdapter = new AllWinnersAdapter(mContext, allWinners);
        rv_all_winners.setHasFixedSize(true);
        rv_all_winners.setLayoutManager(layoutManager);
        rv_all_winners.setAdapter(allWinnersAdapter);
        rv_all_winners.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                if (dy > 0) {
                    visibleItemCount = layoutManager.getChildCount();
                    totalItemCount = layoutManager.getItemCount();
                    pastVisiblesItems = layoutManager.findFirstVisibleItemPosition();

                    if (!loading) {
                        // Example: with 5 rows visible, the first at position 8 and 15 in total,
                        // 13 >= 13 triggers a load. loading is set before the connectivity check,
                        // and the offline branch clears it again.
                        if ((visibleItemCount + pastVisiblesItems) >= (totalItemCount - 2)) {
                            loading = true;
                            try {
                                if (!Utility.isConnected(mContext)) {
                                    loading = false;
                                    Utility.noConnetionMsg(mContext);
                                } else {
                                    loadWinners();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }
        });

        // Tapping the list hides the soft keyboard.
        rv_all_winners.setOnClickListener(view -> Utility.hideSoftKeyBoard(mContext, rootView));

        // When offline at start, the offline panel replaces the list and loading is cleared so a
        // later attempt is possible.
        if (!Utility.isConnected(mContext)) {
            loading = false;
            Utility.noConnetionMsg(mContext);
            llOffline.setVisibility(View.VISIBLE);
            rv_all_winners.setVisibility(View.GONE);
        } else {
            page = 1;
            loadWinners();
        }

        // Retry repeats the start-up logic: it shows the offline panel again if there is still no
        // connection, or resets page to 1 and loads.
        btnRetry.setOnClickListener(view -> {
            if (!Utility.isConnected(mContext)) {
                loading = false;
                Utility.noConnetionMsg(mContext);
                llOffline.setVisibility(View.VISIBLE);
                rv_all_winners.setVisibility(View.GONE);
            } else {
                page = 1;
                loadWinners();
            }
        });

        mFirebaseAnalytics = FirebaseAnalytics.getInstance(mContext);
        logEvents();
    }

    private void initialize(View v) {
        allWinners = new ArrayList<>();
        // This layout manager is created once and shared by the list and the scroll listener,
        // which reads positions from it.
        layoutManager = new LinearLayoutManager(mContext);
        rv_all_winners = v.findViewById(R.id.rv_all_winners);
        btnRetry = v.findViewById(R.id.btn_try);
        llOffline = v.findViewById(R.id.ll_offline);
    }

    private void loadWinners() {
        loading = true;
        // The page number is the last path segment, read when the call is made.
        String url = "https://www.contest-app.example/api/images/GetAllContestWinners/" + page;

        TalvinexApiInterface apiService = TalvinexApiClient.getClient(mContext).create(TalvinexApiInterface.class);
        Call<JsonElement> call = apiService.commonGetRequestWithUrl(url);
        call.enqueue(new Callback<JsonElement>() {
            @Override
            public void onResponse(@NonNull Call<JsonElement> call, @NonNull Response<JsonElement> response) {
                // An empty body clears loading and leaves page as it is, so the next scroll asks
                // for the same page again.
                if (response.body() == null) {
                    loading = false;
                    return;
                }

                try {
                    // A usable body hides the offline panel and shows the list, which restores the
                    // screen after a successful retry.
                    llOffline.setVisibility(View.GONE);
                    rv_all_winners.setVisibility(View.VISIBLE);
                    JSONObject jsonObject = new JSONObject(response.body().toString());
                    processResponse(jsonObject);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // No message is shown; loading is cleared so scrolling can retry.
            @Override
            public void onFailure(@NonNull Call<JsonElement> call, @NonNull Throwable t) {
                loading = false;
            }
        });
    }

    private void logEvents() {
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.SCREEN_NAME, "AllWinners");
        bundle.putString(FirebaseAnalytics.Param.SCREEN_CLASS, "AllWinnersFragment");
        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SCREEN_VIEW, bundle);
    }

    public static AllWinnersFragment newInstance() {
        if (fragment == null) {
            fragment = new AllWinnersFragment();
        }
        return fragment;
    }

    /**
     * Each element of the resultPayload array becomes one AllWinner row. Rows are appended and
     * never cleared here.
     */
    private void processResponse(JSONObject response) throws JSONException {
        Gson gson = new Gson();

        int jsonArrLength = response.getJSONArray("resultPayload").length();
        for (int i = 0; i < jsonArrLength; i++) {
            JSONObject jsonObject = response.getJSONArray("resultPayload").getJSONObject(i);

            ArrayList<Photo2> photoArrayList = new ArrayList<>();

            // The community choice winners get ranks 1 to 3. If that object or one of its winners
            // is missing, a JSONException leaves the method, the rest of the page is skipped, and
            // onResponse catches the exception.
            Photo2 photo1 = gson.fromJson(jsonObject.getJSONObject("communityChoiceTopThree").getJSONObject("winnerOne").toString(), new TypeToken<Photo2>() {
            }.getType());
            photo1.setRank(1);
            photo1.setTop(true);
            Photo2 photo2 = gson.fromJson(jsonObject.getJSONObject("communityChoiceTopThree").getJSONObject("winnerTwo").toString(), new TypeToken<Photo2>() {
            }.getType());
            photo2.setRank(2);
            photo2.setTop(true);
            Photo2 photo3 = gson.fromJson(jsonObject.getJSONObject("communityChoiceTopThree").getJSONObject("winnerThree").toString(), new TypeToken<Photo2>() {
            }.getType());
            photo3.setRank(3);
            photo3.setTop(true);

            // Winners whose id is 0 are left out. For example, if winnerTwo has id 0, the row
            // keeps only two community photos.
            if (photo1.getId() != 0)
                photoArrayList.add(photo1);
            if (photo2.getId() != 0)
                photoArrayList.add(photo2);
            if (photo3.getId() != 0)
                photoArrayList.add(photo3);

            // The team choice winners get ranks 4 to 6. A missing team block is caught here, so
            // the row keeps just its community picks.
            try {
                Photo2 photo4 = gson.fromJson(jsonObject.getJSONObject("teamChoiceTopThree").getJSONObject("winnerOne").toString(), new TypeToken<Photo2>() {
                }.getType());
                photo4.setRank(4);
                photo4.setTop(true);
                Photo2 photo5 = gson.fromJson(jsonObject.getJSONObject("teamChoiceTopThree").getJSONObject("winnerTwo").toString(), new TypeToken<Photo2>() {
                }.getType());
                photo5.setRank(5);
                photo5.setTop(true);
                Photo2 photo6 = gson.fromJson(jsonObject.getJSONObject("teamChoiceTopThree").getJSONObject("winnerThree").toString(), new TypeToken<Photo2>() {
                }.getType());
                photo6.setRank(6);
                photo6.setTop(true);

                if (photo4.getId() != 0)
                    photoArrayList.add(photo4);
                if (photo5.getId() != 0)
                    photoArrayList.add(photo5);
                if (photo6.getId() != 0)
                    photoArrayList.add(photo6);

            } catch (Exception e) {
                e.printStackTrace();
            }
            // title, startDate and endDate are required. If one is missing, the exception leaves
            // the method before this contest is added.
            allWinners.add(new AllWinner(jsonObject.getString("title"), jsonObject.getString("startDate"), jsonObject.getString("endDate"), photoArrayList));
        }

        allWinnersAdapter.notifyDataSetChanged();

        // Trace: the reply for page 1 sets page to 2, and 2 <= 2 fetches again. The reply for page
        // 2 sets page to 3, which is odd, so it stops. A scroll loads page 3, which sets page to
        // 4, an even number, so page 4 follows on its own. Each scroll thus brings two pages.
        loading = false;
        page++;
        if (page <= 2)
            loadWinners();
        if (page > 2) {
            if (page % 2 == 0)
                loadWinners();
        }
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // The cast requires the host to be an AppCompatActivity.
        mActivity = (AppCompatActivity) context;
        mContext = context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_all_winners, container, false);
        // initialize must come before action, which uses the list, the layout manager and the
        // views created there.
        initialize(rootView);
        action();
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // page goes back to 1 whenever the view is destroyed.
        page = 1;
        // This removes every child of the container that held rootView, not only rootView, so the
        // retained view is detached before it can be reused.
        if (rootView != null) {
            ViewGroup parentViewGroup = (ViewGroup) rootView.getParent();
            if (null != parentViewGroup) {
                parentViewGroup.removeAllViews();
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The static reference is cleared only if it still points at this instance, so a newer
        // instance is not dropped.
        if (fragment == this) {
            fragment = null;
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }
}
