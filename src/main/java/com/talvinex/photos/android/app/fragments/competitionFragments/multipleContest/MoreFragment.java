/*
 * Shows three text sections about one contest (about, geographical coverage and special terms),
 * fetched from the server by contest id. On first creation the contest comes from the arguments,
 * and after that from the saved instance state: onCreate empties the arguments once read, and
 * onSaveInstanceState writes the contest back. Each view creation checks connectivity. When
 * offline, a panel appears whose retry button repeats that check. When online, one asynchronous
 * GET is sent, and its reply brings the content back into view and fills the text fields. A
 * screen-view event is logged to Firebase Analytics on each view creation.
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
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.talvinex.photos.android.app.R;
import com.talvinex.photos.android.app.Utility;
import com.talvinex.photos.android.app.interfaces.TalvinexApiInterface;
import com.talvinex.photos.android.app.modelData.ItemContest;
import com.talvinex.photos.android.app.network.TalvinexApiClient;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.JsonElement;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MoreFragment extends Fragment {
    private static final String CONTEST = "contest";

    private Context mContext;
    private Activity mActivity;
    private ItemContest itemContest;

    //UI
    private View rootView;
    /**
     * Titles and bodies all stay empty until a reply is parsed, because processResponse sets both.
     */
    private TextView tv_about_title, tv_about, tv_coverage_title, tv_coverage, tv_terms_title, tv_terms;
    private Button btnRetry;
    /**
     * llOffline and svMoreInfo are shown in turn: the offline panel replaces the scroll view when
     * there is no connection or the request fails.
     */
    private LinearLayout llOffline;
    private ScrollView svMoreInfo;

    //Firebase
    private FirebaseAnalytics mFirebaseAnalytics;


    public MoreFragment() {
    }


    /**
     * Stores the contest in the arguments bundle, which onCreate reads once and then clears.
     */
    public static MoreFragment newInstance(ItemContest contest){
        MoreFragment fragment = new MoreFragment();
        Bundle args = new Bundle();
        args.putParcelable(CONTEST,contest);
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // The host must be an AppCompatActivity; any other context makes this cast throw.
        mActivity = (AppCompatActivity) context;
        mContext = context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments()!= null){
            itemContest = getArguments().getParcelable(CONTEST);
        }
        // Falls back to the saved state only when the arguments gave nothing, which is the case on
        // any creation after the clear below has run.
        if (itemContest == null && savedInstanceState != null) {
            itemContest = savedInstanceState.getParcelable(CONTEST);
        }
        // Once the arguments are cleared, onSaveInstanceState is the only carrier of the contest
        // when the fragment is rebuilt.
        getArguments().clear();
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Writes null if no contest was ever set; onCreate then finds nothing in either place, and
        // loadData returns early.
        outState.putParcelable(CONTEST, itemContest);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_more,container,false);

        initialize(rootView);
        action();

        return rootView;
    }

    private void action() {
        //Check the condition for first loading data
        LoadMoreInfoData();

        // Retry repeats the connectivity check rather than calling loadData directly, so the
        // offline panel stays up while there is still no connection.
        btnRetry.setOnClickListener(v -> LoadMoreInfoData());

        mFirebaseAnalytics = FirebaseAnalytics.getInstance(mContext);
        logEvents();
    }

    private void initialize(View view) {
        tv_about_title = view.findViewById(R.id.tv_about_title);
        tv_about = view.findViewById(R.id.tv_about);

        tv_coverage_title = view.findViewById(R.id.tv_coverage_title);
        tv_coverage = view.findViewById(R.id.tv_coverage);

        tv_terms_title = view.findViewById(R.id.tv_terms_title);
        tv_terms = view.findViewById(R.id.tv_terms);

        btnRetry = view.findViewById(R.id.btn_try);
        svMoreInfo = view.findViewById(R.id.scrollview_more_info);
        llOffline = view.findViewById(R.id.ll_offline);
    }

    /*Code for more info*/
    private void LoadMoreInfoData() {
        // Only the offline branch changes visibility here; when connected, the views keep their
        // state until the request answers.
        if (Utility.isConnected(mContext)) {
            loadData();
        }  else {
            svMoreInfo.setVisibility(View.GONE);
            llOffline.setVisibility(View.VISIBLE);
        }
    }

    private void loadData() {
        // With no contest, no request is sent and the views are left as they are.
        if (itemContest == null) {
            return;
        }

        String url = "https://www.photo-contests.example/api/images/GetContestMetadata/v1/" + itemContest.getId();
        TalvinexApiInterface apiService = TalvinexApiClient.getClient(mContext).create(TalvinexApiInterface.class);
        Call<JsonElement> call = apiService.commonGetRequestWithUrl(url);
        call.enqueue(new Callback<JsonElement>() {
            @Override
            public void onResponse(@NonNull Call<JsonElement> call, @NonNull Response<JsonElement> response) {
                // Any reply brings the content back and hides the offline panel before parsing,
                // even one whose body is null because of an error status.
                svMoreInfo.setVisibility(View.VISIBLE);
                llOffline.setVisibility(View.GONE);
                if (response.body() != null) {
                    try {
                        JSONObject responseJson = new JSONObject(response.body().toString());
                        processResponse(responseJson);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(@NonNull Call<JsonElement> call, @NonNull Throwable error) {
                // A transport failure is shown the same way as having no connection, so the retry
                // button covers both cases.
                svMoreInfo.setVisibility(View.GONE);
                llOffline.setVisibility(View.VISIBLE);
            }
        });
    }

    private void logEvents() {
        Bundle params = new Bundle();
        params.putString(FirebaseAnalytics.Param.SCREEN_NAME, "JoinViewContest");
        params.putString(FirebaseAnalytics.Param.SCREEN_CLASS, "JoinViewContestFragment");
        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SCREEN_VIEW, params);
    }

    /**
     * Reads three strings from the "resultPayload" object in order. An exception stops at the
     * failing key: fields set before it keep their new text, and later ones stay as they were. For
     * example, a missing "geographicalCoverage" leaves the about text and the coverage title set,
     * but the coverage text and the whole terms section unchanged.
     */
    private void processResponse(JSONObject response) {
        try {
            tv_about_title.setText("About this contest");
            tv_about.setText(response.getJSONObject("resultPayload").getString("about"));
            tv_coverage_title.setText("Geographical coverage");
            tv_coverage.setText(response.getJSONObject("resultPayload").getString("geographicalCoverage"));
            tv_terms_title.setText("Special terms");
            String special_term = response.getJSONObject("resultPayload").getString("specialTerms");
            // Turns each line into a bullet: "No edits\nOriginal only" becomes "• No edits\n•
            // Original only". A trailing newline leaves a last bullet with no text after it.
            String bullet = "\u2022 " + special_term;
            bullet = bullet.replaceAll("\n", "\n\u2022 ");
            tv_terms.setText(bullet);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
