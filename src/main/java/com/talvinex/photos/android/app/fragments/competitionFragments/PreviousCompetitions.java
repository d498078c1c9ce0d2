/*
 * Shows past weekly contests as a two-column grid that fills page by page from the network.
 * onCreateView runs initialize and then action; action wires the toolbar, the adapter and the
 * scroll listener, then fetches page 1. Its handler, processResponse, appends the items, advances
 * pg and chains fetches through page 3. Later pages come from the scroll listener as the list
 * nears its end. The loading flag is shared by the listener, the request callbacks and
 * processResponse, so a scroll starts no fetch while one is pending.
 */
package com.talvinex.photos.android.app.fragments.competitionFragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.talvinex.photos.android.app.R;
import com.talvinex.photos.android.app.Utility;
import com.talvinex.photos.android.app.adapters.PreivousWinnersAdapters;
import com.talvinex.photos.android.app.interfaces.TalvinexApiInterface;
import com.talvinex.photos.android.app.modelData.RecentWeek;
import com.talvinex.photos.android.app.network.TalvinexApiClient;
import com.google.common.reflect.TypeToken;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.Gson;
import com.google.gson.JsonElement;

import java.lang.reflect.Type;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class PreviousCompetitions extends Fragment {

    private View rootView;
    private RecyclerView rvPreviousWinners;
    private Toolbar toolBarPrevWinner;
    /**
     * Backing list shared with the adapter; processResponse appends each page to it in place, so
     * the adapter must be notified after every change.
     */
    private ArrayList<RecentWeek> recentWeekArrayList;
    private Context mContext;
    private Activity mActivity;
    private PreivousWinnersAdapters preivousWinnersAdapters;
    private GridLayoutManager layoutManager;
    /**
     * Starts true so scrolling cannot start a fetch before the first page arrives. processResponse,
     * a failed request and the offline scroll path clear it; a null or unparsable body leaves it set.
     */
    private boolean loading = true;
    /**
     * Scratch values the scroll listener reads from the layout manager on each downward scroll:
     * children on screen, items in the adapter, and the position of the first visible item.
     */
    private int visibleItemCount, totalItemCount, pastVisiblesItems;
    /**
     * Next page number to request; initialize sets it to 1 and processResponse adds one after each
     * parsed page.
     */
    private int pg = 1;
    private ProgressDialog progressDialog;

    private FirebaseAnalytics mFirebaseAnalytics;

    /**
     * Needs initialize to have run first, since it uses the toolbar, the RecyclerView and the list
     * created there.
     */
    private void action() {
        progressDialog = new ProgressDialog(mContext);
        progressDialog.setMessage(getString(R.string.competition_photo_loading));
        progressDialog.setCancelable(false);

        toolBarPrevWinner.setTitle("Previous contests");
        toolBarPrevWinner.setNavigationIcon(R.drawable.custom_back);
        // Back navigation pops this fragment manager's back stack; with no manager the tap does
        // nothing.
        toolBarPrevWinner.setNavigationOnClickListener(v -> {
            if (getFragmentManager() != null)
                getFragmentManager().popBackStack();
        });
        layoutManager = new GridLayoutManager(mContext, 2);
        rvPreviousWinners.setHasFixedSize(true);
        rvPreviousWinners.setLayoutManager(layoutManager);
        // The adapter holds the same list object that processResponse fills, which is why a notify
        // call is enough to show new pages.
        preivousWinnersAdapters = new PreivousWinnersAdapters(mContext, recentWeekArrayList);
        rvPreviousWinners.setAdapter(preivousWinnersAdapters);
        rvPreviousWinners.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                // Only downward scrolls are checked; dy is 0 on a layout pass and negative when
                // scrolling up.
                if (dy > 0) {
                    visibleItemCount = layoutManager.getChildCount();
                    totalItemCount = layoutManager.getItemCount();
                    pastVisiblesItems = layoutManager.findFirstVisibleItemPosition();

                    if (!loading) {
                        // Fetches when the last visible item is within two of the end. Example: 6
                        // children visible, first visible at 14, 22 items: 6 + 14 = 20 >= 22 - 2,
                        // so the next page is requested.
                        if ((visibleItemCount + pastVisiblesItems) >= totalItemCount - 2) {
                            loading = true;
                            try {
                                // When offline the flag is cleared at once, so a later scroll can
                                // try again.
                                if (Utility.isConnected(mContext)) {
                                    loadPreviousCompetitions();
                                } else {
                                    Utility.noConnetionMsg(mContext);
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
        // First fetch for page 1; the chain in processResponse carries on to pages 2 and 3.
        loadPreviousCompetitions();
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(mContext);
        logEvents();
    }

    private void initialize(View view) {
        // Recreating the view starts over with an empty list from page 1, since both are reset
        // here.
        recentWeekArrayList = new ArrayList<>();
        pg = 1;
        toolBarPrevWinner = view.findViewById(R.id.toolbar_prev_winner);
        rvPreviousWinners = view.findViewById(R.id.rv_previous_winners);

    }

    private void loadPreviousCompetitions() {
        loading = true;
        // The page number is the last path segment of the request.
        String url = "https://www.photo-contest.example/api/images/weeklycompetitionadmin/" + pg;
        TalvinexApiInterface apiInterface = TalvinexApiClient.getClient(mContext).create(TalvinexApiInterface.class);
        Call<JsonElement> call = apiInterface.commonGetRequestWithUrl(url);
        call.enqueue(new Callback<JsonElement>() {
            @Override
            public void onResponse(@NonNull Call<JsonElement> call, @NonNull Response<JsonElement> response) {
                // Retrofit gives a null body for non-success responses, so those leave the list
                // and pg unchanged.
                if (response.body() != null) {
                    try {
                        // Turns the Gson tree back into JSON text so org.json can read it.
                        JSONObject jsonObject = new JSONObject(response.body().toString());
                        processResponse(jsonObject);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(@NonNull Call<JsonElement> call, @NonNull Throwable t) {
                // pg only advances on success, so clearing the flag lets the next downward scroll
                // near the end retry the same page.
                loading = false;
                Toast.makeText(mContext, "Could not load contests", Toast.LENGTH_SHORT).show();
            }
        });

    }

    private void logEvents() {
        Bundle params = new Bundle();
        params.putString(FirebaseAnalytics.Param.SCREEN_NAME, "Previous_Contest");
        params.putString(FirebaseAnalytics.Param.SCREEN_CLASS, "PreviousContestFragment");
        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SCREEN_VIEW, params);
    }

    /**
     * Takes no arguments; all state is built in onCreateView.
     */
    public static PreviousCompetitions newInstance() {
        PreviousCompetitions fragment = new PreviousCompetitions();
        return fragment;
    }

    private void processResponse(JSONObject jsonObject) throws JSONException {
        // Throws JSONException when resultPayload is absent or not an array; onResponse catches it
        // before the list or pg change.
        String data = jsonObject.getJSONArray("resultPayload").toString();
        Gson gson = new Gson();
        // The anonymous TypeToken subclass carries the generic type ArrayList<RecentWeek>, so Gson
        // builds RecentWeek items instead of maps.
        Type type = new TypeToken<ArrayList<RecentWeek>>() {
        }.getType();
        // This local holds only the new page and shadows the field it is appended to.
        ArrayList<RecentWeek> recentWeekArrayList = gson.fromJson(data, type);
        this.recentWeekArrayList.addAll(recentWeekArrayList);
        preivousWinnersAdapters.notifyDataSetChanged();
        // Cleared before the chained call below, which sets it again at once.
        loading = false;
        pg++;
        // Keep loading until the first three pages are in
        if (pg <= 3) {
            loadPreviousCompetitions();
        }
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // The host must be an AppCompatActivity; any other Context makes this cast throw
        // ClassCastException.
        mActivity = (AppCompatActivity) context;
        mContext = context;
    }

    @SuppressLint("SourceLockedOrientationActivity")
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Locks the host to portrait before the view is built.
        mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        rootView = inflater.inflate(R.layout.fragment_previous_competitions, container, false);
        initialize(rootView);
        action();
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (rootView != null) {
            // Removes every child of the container that held rootView, not only rootView itself.
            ViewGroup parentViewGroup = (ViewGroup) rootView.getParent();
            if (parentViewGroup != null) {
                parentViewGroup.removeAllViews();
            }
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        // Paging continues from the last page loaded; it is reset only when the list is recreated.
        // The adapter exists here because onCreateView always runs before onResume.
        preivousWinnersAdapters.notifyDataSetChanged();
    }
    @Override
    public void onStop() {
        super.onStop();
    }
}
