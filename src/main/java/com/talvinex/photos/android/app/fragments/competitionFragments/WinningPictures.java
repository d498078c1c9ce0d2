/*
 * Shows one week's competition: a header with the theme name, period and theme image, a
 * three-column grid of top-three winners, and a three-column grid of every submitted picture that
 * grows page by page. onCreate reads the arguments that newInstance stored, and onCreateView binds
 * the views in initialize and then runs action, which sets up the adapters, the listeners and the
 * first request. getAllWinningPictures asks for one page for weekNumber, compYear and pg.
 * processResponse appends that page, rebuilds the top three, advances pg and fetches again
 * automatically up to page 3. After that, only scrolling near the end fetches more. The static pg,
 * the loading flag and allCompetitionPictures are the state these steps share, and onDestroyView
 * cancels the last call and closes the dialog.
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
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.talvinex.photos.android.app.R;
import com.talvinex.photos.android.app.Utility;
import com.talvinex.photos.android.app.adapters.CompetitionData;
import com.talvinex.photos.android.app.interfaces.TalvinexApiInterface;
import com.talvinex.photos.android.app.modelData.Photo;
import com.talvinex.photos.android.app.network.TalvinexApiClient;
import com.google.common.reflect.TypeToken;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class WinningPictures extends Fragment {
    private String TAG = "WinningPictures";

    private TextView tvWeekName, tvWeekTheme, tvWeekSubs, tvNoTopThree;
    private ImageView themePic, ivBack;
    private RecyclerView rvTopPics, rvAllPics;
    /**
     * Being static, pg is shared by every instance of this fragment. It holds the next page to
     * request and goes back to 1 only when action starts a load while connected.
     */
    public static int pg;
    private String weekNumber, competitionPeriod, weekTheme, weekThemeUrl, compYear;
    private CompetitionData compAdapt;
    private FirebaseAnalytics mFirebaseAnalytics;
    private ProgressDialog progressDialog;
    private Call<JsonElement> currentCall;
    private TextView tvWinningTitle;
    private ArrayList<Photo> allCompetitionPictures;
    private Activity mActivity;
    private Context mContext;
    /**
     * These are filled by the scroll listener from the grid's layout manager to judge how close
     * the user is to the end.
     */
    private int visibleItemCount, totalItemCount, pastVisibleItems;
    /**
     * It starts true, so scrolling cannot fetch until a first request has been answered or has
     * failed.
     */
    private boolean loading = true;

    /**
     * This must run after initialize, because every view it touches is looked up there.
     */
    private void action() {
        allCompetitionPictures = new ArrayList<>();
        tvWeekTheme.setText(weekTheme);
        tvWeekName.setText(competitionPeriod);

        allCompetitionPictures = new ArrayList<>();

        // The adapter keeps a reference to allCompetitionPictures, so processResponse changes that
        // list in place and calls notifyDataSetChanged rather than building a new adapter.
        compAdapt = new CompetitionData(mContext, allCompetitionPictures, "", pg);

        GridLayoutManager layoutManager = new GridLayoutManager(mContext, 3);

        rvAllPics.setLayoutManager(layoutManager);
        rvAllPics.setItemAnimator(new DefaultItemAnimator());
        rvAllPics.setNestedScrollingEnabled(false);
        rvAllPics.setAdapter(compAdapt);

        compAdapt.notifyDataSetChanged();

        // Picasso loads the theme image in the background into themePic.
        Picasso.get().load(weekThemeUrl).into(themePic);

        if (!Utility.isConnected(mContext)) {
            Utility.noConnetionMsg(mContext);
        } else {
            // The dialog cannot be cancelled by the user. It is dismissed in both request
            // callbacks, at the end of processResponse and in onDestroyView.
            progressDialog = new ProgressDialog(mContext);
            progressDialog.setMessage(getString(R.string.competition_photo_loading));
            progressDialog.setCancelable(false);
            progressDialog.show();
            // pg is reset here so that a reopened fragment starts from page 1, even though the
            // static field keeps the last value.
            pg = 1;
            getAllWinningPictures();
        }

        tvWinningTitle.setText(weekTheme);

        // The back arrow pops the fragment manager's back stack. getFragmentManager is null when
        // the fragment is not attached, hence the check.
        ivBack.setOnClickListener(view -> {
            if (getFragmentManager() != null) {
                getFragmentManager().popBackStack();
            }
        });

        // This later call overrides the false set above, so nested scrolling ends up enabled.
        rvAllPics.setNestedScrollingEnabled(true);
        rvAllPics.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                // Only downward scrolls (dy > 0) are checked for loading more.
                if (dy > 0) {
                    visibleItemCount = layoutManager.getChildCount();
                    totalItemCount = layoutManager.getItemCount();
                    pastVisibleItems = layoutManager.findFirstVisibleItemPosition();

                    // loading is set true when a request starts and cleared once its reply is
                    // processed, comes back empty, or fails. Until then, scrolling cannot start
                    // another request.
                    if (!loading) {
                        // Example: with 9 children visible, the first visible at position 18 and
                        // 29 items in total, 27 >= 27, so the next page is requested. With 31
                        // items it waits. The connectivity check here does not change loading.
                        if ((visibleItemCount + pastVisibleItems) >= (totalItemCount - 2)) {
                            try {
                                if (!Utility.isConnected(mContext)) {
                                    Utility.noConnetionMsg(mContext);
                                } else {
                                    getAllWinningPictures();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }
        });

        mFirebaseAnalytics = FirebaseAnalytics.getInstance(mContext);
        logEvents();
    }

    private void getAllWinningPictures() {
        // loading is set before the call is queued, so the scroll listener cannot start an
        // overlapping request meanwhile.
        loading = true;
        // The path ends with week number, year and page. pg is read when the call is made and is
        // advanced only in processResponse.
        String url = "https://www.contest-app.example/api/images/weeklycompetitionsingleweek/v2/" + weekNumber + "/" + compYear + "/" + pg;

        TalvinexApiInterface apiService = TalvinexApiClient.getClient(mContext).create(TalvinexApiInterface.class);
        Call<JsonElement> call = apiService.commonGetRequestWithUrl(url);
        // Only the latest call is kept, so onDestroyView can cancel it. Each new request replaces
        // the previous reference.
        currentCall = call;
        call.enqueue(new Callback<JsonElement>() {
            @Override
            public void onResponse(@NonNull Call<JsonElement> call, @NonNull Response<JsonElement> response) {
                progressDialog.dismiss();
                // Retrofit gives a null body for an unsuccessful response. Here loading is cleared
                // while pg is left as it is, so the next scroll asks for the same page again.
                if (response.body() == null) {
                    loading = false;
                    return;
                }
                try {
                    // The Gson JsonElement is turned back into text and parsed again as an
                    // org.json object for processResponse.
                    JSONObject jsonObject = new JSONObject(response.body().toString());
                    processResponse(jsonObject);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(@NonNull Call<JsonElement> call, Throwable t) {
                progressDialog.dismiss();
                // pg is unchanged on failure, so the next scroll near the end retries the same
                // page.
                loading = false;
            }
        });
    }

    /**
     * Looks up every view that action and processResponse use. It must run before action.
     */
    private void initialize(View v) {
        tvWeekName = v.findViewById(R.id.tv_week_num);
        tvWeekTheme = v.findViewById(R.id.tv_theme_name);
        tvWeekSubs = v.findViewById(R.id.tv_submissions);
        themePic = v.findViewById(R.id.iv_week_theme);
        rvTopPics = v.findViewById(R.id.rv_top);
        tvNoTopThree = v.findViewById(R.id.tv_no_top_three);
        ivBack = v.findViewById(R.id.iv_back_winning_pic);
        rvAllPics = v.findViewById(R.id.rv_all_posts);
        tvWinningTitle = v.findViewById(R.id.tv_winning_title);
    }

    private void logEvents() {
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.SCREEN_NAME, "Contest_Theme");
        bundle.putString(FirebaseAnalytics.Param.SCREEN_CLASS, "WinningPicturesFragment");
        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SCREEN_VIEW, bundle);
    }

    /**
     * The values go into the arguments bundle under the keys onCreate reads back, so they survive
     * when the fragment manager recreates the fragment.
     */
    public static WinningPictures newInstance(String weekTheme, String weekNumber, String competitionPeriod, String weekThemeUrl, String compYear) {
        WinningPictures fragment = new WinningPictures();
        Bundle args = new Bundle();
        args.putString("THEME_NAME", weekTheme);
        args.putString("WEEK_NUMBER", weekNumber);
        args.putString("COMPETITION_PERIOD", competitionPeriod);
        args.putString("PIC_URL", weekThemeUrl);
        args.putString("YEAR", compYear);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Reads resultPayload, fills both grids from it, then moves on to the next page. A
     * JSONException from a missing resultPayload or allpost leaves the method before anything is
     * appended.
     */
    private void processResponse(JSONObject response) throws JSONException {
        Gson gson = new Gson();

        JSONObject resultPayload = response.getJSONObject("resultPayload");

        // Only the first page clears the list and sets the submissions count. For example, a
        // "totalsubmission" of "57" shows "57 Submissions".
        if (pg == 1) {
            allCompetitionPictures.clear();
            compAdapt.notifyDataSetChanged();
            tvWeekSubs.setText(resultPayload.getString("totalsubmission").concat(" Submissions"));
        }

        ArrayList<Photo> topThreeList = new ArrayList<>();

        // Gson parses the allpost array into Photo objects. They are appended only after the
        // top-three block has run.
        ArrayList<Photo> photoArrayList = gson.fromJson(resultPayload.getJSONArray("allpost").toString(), new TypeToken<ArrayList<Photo>>() {
        }.getType());

        try {
            // Only the first element of topthree is used. Its winnerOne, winnerTwo and winnerThree
            // become ranks 1 to 3, marked as top. This runs for every page, so each response
            // builds a new top adapter.
            if (resultPayload.getJSONArray("topthree").length() > 0) {
                Photo photo1 = gson.fromJson(resultPayload.getJSONArray("topthree").getJSONObject(0).getJSONObject("winnerOne").toString(), new TypeToken<Photo>() {
                }.getType());
                photo1.setRank(1);
                photo1.setTop(true);
                Photo photo2 = gson.fromJson(resultPayload.getJSONArray("topthree").getJSONObject(0).getJSONObject("winnerTwo").toString(), new TypeToken<Photo>() {
                }.getType());
                photo2.setRank(2);
                photo2.setTop(true);
                Photo photo3 = gson.fromJson(resultPayload.getJSONArray("topthree").getJSONObject(0).getJSONObject("winnerThree").toString(), new TypeToken<Photo>() {
                }.getType());
                photo3.setRank(3);
                photo3.setTop(true);

                topThreeList.add(photo1);
                topThreeList.add(photo2);
                topThreeList.add(photo3);

                rvTopPics.setHasFixedSize(true);
                GridLayoutManager layoutManager = new GridLayoutManager(mContext, 3);
                rvTopPics.setLayoutManager(layoutManager);
                CompetitionData topAdapt = new CompetitionData(mContext, topThreeList, "", pg);
                rvTopPics.setAdapter(topAdapt);
            } else {
                tvNoTopThree.setVisibility(View.VISIBLE);
                rvTopPics.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            rvTopPics.setVisibility(View.GONE);
            tvNoTopThree.setVisibility(View.VISIBLE);
            e.printStackTrace();
        }

        // Trace on open: the reply for pg 1 sets pg to 2 and fetches, the reply for 2 sets pg to 3
        // and fetches, and the reply for 3 sets pg to 4 and stops. Later pages come only from
        // scrolling.
        allCompetitionPictures.addAll(photoArrayList);
        compAdapt.notifyDataSetChanged();
        loading = false;
        pg++;
        progressDialog.dismiss();
        if (pg <= 3)
            getAllWinningPictures();
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // The cast requires the host to be an AppCompatActivity. mActivity is used in onCreateView
        // to lock the orientation.
        mActivity = (AppCompatActivity) context;
        mContext = context;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // These keys match the ones newInstance writes. Without arguments, the fields stay null.
        if (getArguments() != null) {
            weekNumber = getArguments().getString("WEEK_NUMBER");
            competitionPeriod = getArguments().getString("COMPETITION_PERIOD");
            weekTheme = getArguments().getString("THEME_NAME");
            weekThemeUrl = getArguments().getString("PIC_URL");
            compYear = getArguments().getString("YEAR");
        }
    }

    /**
     * Each time the view is created, the host activity is locked to portrait before the layout is
     * inflated.
     */
    @SuppressLint("SourceLockedOrientationActivity")
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        View view = inflater.inflate(R.layout.fragment_winning_pictures, container, false);
        initialize(view);
        action();
        return view;
    }

    @Override
    public void onDestroyView() {
        // Only the most recently queued call is tracked and cancelled.
        if (currentCall != null) {
            currentCall.cancel();
        }
        // The dialog is closed only if it was created and is still showing.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        super.onDestroyView();
    }
}
