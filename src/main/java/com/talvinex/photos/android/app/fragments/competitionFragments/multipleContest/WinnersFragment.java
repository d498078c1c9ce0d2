/*
 * Shows the winning photos of one contest in a three-column grid, fetched from the server by
 * contest id. newInstance stores the id in the arguments bundle, onCreate reads it back, and
 * onCreateView binds the views and then either starts the request or shows an offline panel. The
 * response callback passes the parsed JSON to processResponse, which builds a list of up to six
 * ranked photos and feeds it to a CompetitionData2 adapter. The grid and the offline panel share
 * the screen: each path that shows one hides the other, and a retry button repeats the request. A
 * screen-view event is logged to Firebase Analytics each time the view is created.
 */
package com.talvinex.photos.android.app.fragments.competitionFragments.multipleContest;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.talvinex.photos.android.app.R;
import com.talvinex.photos.android.app.Utility;
import com.talvinex.photos.android.app.enam.PhotoAccessType;
import com.talvinex.photos.android.app.interfaces.TalvinexApiInterface;
import com.talvinex.photos.android.app.network.TalvinexApiClient;
import com.google.common.reflect.TypeToken;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.Gson;
import com.google.gson.JsonElement;

import java.util.ArrayList;

import org.jetbrains.annotations.NotNull;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class WinnersFragment extends Fragment {

    private int contestId;
    private Context mContext;
    private Activity mActivity;
    private RecyclerView rv_winners;
    private TextView tvAnnounced;
    private String TAG = "WinnersFragment";
    private Button btnRetry;
    private LinearLayout llOffline;
    private FirebaseAnalytics mFirebaseAnalytics;


    public WinnersFragment() {
        // Required empty public constructor
    }

    /**
     * Must run after initialize, because it touches the bound views. The retry listener repeats
     * the same connectivity check, so a tap while still offline leaves the offline panel in place.
     */
    private void action() {

        if (Utility.isConnected(mContext)) {
            getAllWinningPictures();
        } else {
            rv_winners.setVisibility(View.GONE);
            llOffline.setVisibility(View.VISIBLE);
        }

        btnRetry.setOnClickListener(view -> {

            if (Utility.isConnected(mContext)) {
                getAllWinningPictures();
            } else {
                rv_winners.setVisibility(View.GONE);
                llOffline.setVisibility(View.VISIBLE);
            }
        });

        // The analytics instance is obtained here, so logEvents must not run before this line.
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(mContext);
        logEvents();
    }

    /**
     * Builds the endpoint by appending contestId to a fixed path and sends it asynchronously
     * through the shared API client. The callbacks run later, after this method has returned.
     */
    private void getAllWinningPictures() {

        String url = "https://www.photos.example/api/images/GetContestWinners/" + contestId;
        TalvinexApiInterface apiService = TalvinexApiClient.getClient(mContext).create(TalvinexApiInterface.class);
        Call<JsonElement> call = apiService.commonGetRequestWithUrl(url);
        call.enqueue(new Callback<JsonElement>() {
            @Override
            public void onResponse(@NonNull Call<JsonElement> call, @NonNull Response<JsonElement> response) {
                // Retrofit gives a null body for a non-success status, so such a response leaves
                // both panels as they were.
                if (response.body() != null)
                    try {
                        // The offline panel is hidden before parsing and shown again if parsing
                        // fails.
                        llOffline.setVisibility(View.GONE);
                        rv_winners.setVisibility(View.VISIBLE);
                        // The Gson tree is turned back into text so org.json can parse it. A
                        // missing resultPayload key throws from processResponse, lands in the
                        // catch below and shows the offline panel.
                        JSONObject jsonResponse = new JSONObject(response.body().toString());
                        processResponse(jsonResponse);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        rv_winners.setVisibility(View.GONE);
                        llOffline.setVisibility(View.VISIBLE);
                    }
            }

            @Override
            public void onFailure(@NonNull Call<JsonElement> call, @NotNull Throwable t) {
                // Network errors and conversion failures both end here with the offline panel
                // shown.
                rv_winners.setVisibility(View.GONE);
                llOffline.setVisibility(View.VISIBLE);
            }
        });
    }

    private void initialize(View view) {
        rv_winners = view.findViewById(R.id.rv_winners);
        tvAnnounced = view.findViewById(R.id.tv_announced);
        btnRetry = view.findViewById(R.id.btn_try);
        llOffline = view.findViewById(R.id.ll_offline);
    }

    private void logEvents() {

        Bundle mBundle = new Bundle();
        mBundle.putString(FirebaseAnalytics.Param.SCREEN_NAME, "Winners");
        mBundle.putString(FirebaseAnalytics.Param.SCREEN_CLASS, "WinnersFragment");
        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SCREEN_VIEW, mBundle);
    }

    /**
     * Stores the id under the key that onCreate reads back. A fragment made with the bare
     * constructor skips this and keeps contestId at 0.
     */
    public static WinnersFragment newInstance(int contestId) {
        WinnersFragment fragment = new WinnersFragment();
        Bundle args = new Bundle();
        args.putInt("CONTESTID", contestId);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Reads two arrays from resultPayload and turns the first element of each into three ranked
     * photos. Community picks come first in the list, then team picks.
     */
    private void processResponse(JSONObject response) throws JSONException {
        Gson gson = new Gson();

        JSONObject mJsonObjectResult = response.getJSONObject("resultPayload");

        ArrayList<Photo2> mWinnerList = new ArrayList<>();
        // The adapter is attached while the list is still empty. Later adds change that same list
        // object, and notifyDataSetChanged makes the grid redraw.
        RecyclerView.Adapter adapter = new CompetitionData2(mContext, mWinnerList, "", 1, true, PhotoAccessType.NON_ARCHIVE, false);
        rv_winners.setHasFixedSize(true);
        rv_winners.setLayoutManager(new GridLayoutManager(mContext, 3));
        rv_winners.setAdapter(adapter);

        try {

            // When both arrays are empty there are no winners yet, so the announcement text
            // replaces the grid. INVISIBLE keeps the grid's space in the layout.
            if (mJsonObjectResult.getJSONArray("communityChoiceTopThree").length() == 0 && mJsonObjectResult.getJSONArray("teamChoiceTopThree").length() == 0) {
                rv_winners.setVisibility(View.INVISIBLE);
                tvAnnounced.setVisibility(View.VISIBLE);
            } else {

                rv_winners.setVisibility(View.VISIBLE);
                tvAnnounced.setVisibility(View.GONE);

                if (mJsonObjectResult.getJSONArray("communityChoiceTopThree").length() > 0) {
                    // Only element 0 of the array is read. Its winnerOne, winnerTwo and
                    // winnerThree objects become ranks 1 to 3.
                    Photo2 winner1 = gson.fromJson(mJsonObjectResult.getJSONArray("communityChoiceTopThree").getJSONObject(0).getJSONObject("winnerOne").toString(), new TypeToken<Photo2>() {
                    }.getType());
                    winner1.setRank(1);
                    winner1.setTop(true);
                    Photo2 winner2 = gson.fromJson(mJsonObjectResult.getJSONArray("communityChoiceTopThree").getJSONObject(0).getJSONObject("winnerTwo").toString(), new TypeToken<Photo2>() {
                    }.getType());
                    winner2.setRank(2);
                    winner2.setTop(true);
                    Photo2 winner3 = gson.fromJson(mJsonObjectResult.getJSONArray("communityChoiceTopThree").getJSONObject(0).getJSONObject("winnerThree").toString(), new TypeToken<Photo2>() {
                    }.getType());
                    winner3.setRank(3);
                    winner3.setTop(true);

                    // An id of 0 marks an empty slot, and that photo is skipped. For example, a
                    // community entry whose winnerTwo has id 0 yields ranks 1 and 3, and with a
                    // full team entry the grid shows five photos.
                    if (winner1.getId() != 0)
                        mWinnerList.add(winner1);
                    if (winner2.getId() != 0)
                        mWinnerList.add(winner2);
                    if (winner3.getId() != 0)
                        mWinnerList.add(winner3);

                    adapter.notifyDataSetChanged();

                }

                if (mJsonObjectResult.getJSONArray("teamChoiceTopThree").length() > 0) {

                    Photo2 teamwinner1 = gson.fromJson(mJsonObjectResult.getJSONArray("teamChoiceTopThree").getJSONObject(0).getJSONObject("winnerOne").toString(), new TypeToken<Photo2>() {
                    }.getType());
                    // Team picks continue the numbering at 4 to 6, so their ranks never clash with
                    // the community ranks.
                    teamwinner1.setRank(4);
                    teamwinner1.setTop(true);
                    Photo2 teamwinner2 = gson.fromJson(mJsonObjectResult.getJSONArray("teamChoiceTopThree").getJSONObject(0).getJSONObject("winnerTwo").toString(), new TypeToken<Photo2>() {
                    }.getType());
                    teamwinner2.setRank(5);
                    teamwinner2.setTop(true);
                    Photo2 teamwinner3 = gson.fromJson(mJsonObjectResult.getJSONArray("teamChoiceTopThree").getJSONObject(0).getJSONObject("winnerThree").toString(), new TypeToken<Photo2>() {
                    }.getType());
                    teamwinner3.setRank(6);
                    teamwinner3.setTop(true);

                    if (teamwinner1.getId() != 0)
                        mWinnerList.add(teamwinner1);
                    if (teamwinner2.getId() != 0)
                        mWinnerList.add(teamwinner2);
                    if (teamwinner3.getId() != 0)
                        mWinnerList.add(teamwinner3);

                    adapter.notifyDataSetChanged();
                }
            }
        } catch (Exception e) {

            // Any failure inside the block is only logged. Photos added before the failure stay
            // visible, and the offline panel is not shown.
            Log.d("res", "processResponse: " + e.getMessage());
            e.printStackTrace();
        }
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        mContext = context;
        // onAttach runs before onCreateView, so mContext is set before action and
        // getAllWinningPictures use it.
        mActivity = (Activity) context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments, contestId keeps its default of 0, and the request then asks for
        // contest 0.
        if (getArguments() != null) {
            contestId = getArguments().getInt("CONTESTID");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment

        View view = inflater.inflate(R.layout.fragment_winners, container, false);
        // initialize must come before action, which uses the views it looks up.
        initialize(view);
        action();
        return view;
    }
}
