/*
 * Shows the jury of one contest as a vertical list. The contest arrives as a parcelable argument.
 * Each time the view is built, the fragment locks the activity to portrait, wires a RecyclerView
 * to a fresh list and sends one asynchronous GET for that contest's id. The callback parses the
 * body with org.json and uses Gson to turn its "resultPayload" array into Juri objects. These are
 * appended to the list the adapter reads from, and the adapter is notified. A screen-view event
 * goes to Firebase Analytics on each view creation.
 */
package com.talvinex.photos.android.app.fragments.competitionFragments.multipleContest;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.talvinex.photos.android.app.R;
import com.talvinex.photos.android.app.Utility;
import com.talvinex.photos.android.app.interfaces.TalvinexApiInterface;
import com.talvinex.photos.android.app.modelData.ItemContest;
import com.talvinex.photos.android.app.modelData.Juri;
import com.talvinex.photos.android.app.network.TalvinexApiClient;
import com.google.common.reflect.TypeToken;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.Gson;
import com.google.gson.JsonElement;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class JuriesFragment extends Fragment {
    /**
     * Bundle key under which newInstance stores the contest and onCreate reads it back.
     */
    private static final String CONTEST = "contest";

    private Context mContext;
    private Activity mActivity;
    private ItemContest itemContest;

    //UI
    private View rootView;
    private RecyclerView rv_juries;
    private JuriesAdapter juriesAdapter;

    // data
    private ArrayList<Juri> juriList;

    //Firebase
    private FirebaseAnalytics mFirebaseAnalytics;


    public JuriesFragment() {
    }

    /**
     * Use this factory rather than the empty constructor. The contest travels in the arguments
     * bundle, which the framework keeps when it recreates the fragment, and lodeJuri builds its
     * request from that contest's id.
     */
    public static JuriesFragment newInstance(ItemContest contest) {
        JuriesFragment fragment = new JuriesFragment();
        Bundle args = new Bundle();
        args.putParcelable(CONTEST, contest);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // The host must be an AppCompatActivity; any other context makes this cast throw a
        // ClassCastException.
        mActivity = (AppCompatActivity) context;
        mContext = context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments set by newInstance are expected here, because lodeJuri reads the id from
        // itemContest.
        if (getArguments() != null) {
            itemContest = getArguments().getParcelable(CONTEST);
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Locks the host activity to portrait each time this view is created.
        mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        rootView = inflater.inflate(R.layout.fragment_juries, container, false);

        // initialize must run before action: action sets a listener on rv_juries, and the request
        // it starts later fills juriList and notifies juriesAdapter.
        initialize(rootView);
        action();

        return rootView;
    }

    private void action() {
        // Tapping the list area hides the soft keyboard.
        rv_juries.setOnClickListener(v -> Utility.hideSoftKeyBoard(mContext, rootView));

        lodeJuri();

        mFirebaseAnalytics = FirebaseAnalytics.getInstance(mContext);
        logEvents();
    }

    /**
     * A new empty list and adapter are made on every view creation, so a recreated view starts
     * from zero before the new request appends to it. setHasFixedSize tells RecyclerView that item
     * changes do not change the list's own size.
     */
    private void initialize(View view) {
        rv_juries = view.findViewById(R.id.rv_juries);

        juriList = new ArrayList<>();
        juriesAdapter = new JuriesAdapter(mContext,juriList);

        rv_juries.setHasFixedSize(true);
        rv_juries.setLayoutManager(new LinearLayoutManager(mContext));
        rv_juries.setAdapter(juriesAdapter);
    }

    /**
     * The endpoint is the jury path plus the contest id, and the call is enqueued, so the result
     * arrives later in the callback. Retrofit gives a null body for an error status, so such a
     * reply is dropped silently, the same as unparsable JSON. Only a transport failure reaches
     * onFailure and shows the no-connection message.
     */
    private void lodeJuri() {
        String url = "https://www.photo-contests.example/api/images/GetContestJury/v1/" + itemContest.getId();
        TalvinexApiInterface apiService = TalvinexApiClient.getClient(mContext).create(TalvinexApiInterface.class);
        Call<JsonElement> call = apiService.commonGetRequestWithUrl(url);
        call.enqueue(new Callback<JsonElement>() {
            @Override
            public void onResponse(@NonNull Call<JsonElement> call, @NonNull Response<JsonElement> response) {
                if (response.body() != null) {
                    try {
                        // The Gson JsonElement is turned back into a string so org.json can read
                        // it.
                        JSONObject responseJson = new JSONObject(response.body().toString());
                        processResponse(responseJson);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(@NonNull Call<JsonElement> call, @NonNull Throwable error) {
                Utility.noConnetionMsg(mContext);
            }
        });
    }

    private void logEvents() {
        Bundle params = new Bundle();
        params.putString(FirebaseAnalytics.Param.SCREEN_NAME, "Juries");
        params.putString(FirebaseAnalytics.Param.SCREEN_CLASS, "JuriesFragment");
        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SCREEN_VIEW, params);
    }

    /**
     * Expects an object like {"resultPayload":[...]}; a payload of two jury objects adds two rows.
     * A missing key or a non-array value throws JSONException, and the list stays unchanged.
     * Entries are appended, never replaced.
     */
    private void processResponse(JSONObject response) {
        Gson gson = new Gson();
        JSONArray jsonArray = null;
        ArrayList<Juri> juries = null;
        try {
            jsonArray = response.getJSONArray("resultPayload");
            // The anonymous TypeToken subclass keeps the generic type ArrayList<Juri>, so Gson
            // builds Juri objects rather than maps.
            juries = gson.fromJson(jsonArray.toString(), new TypeToken<ArrayList<Juri>>() {
            }.getType());

            juriList.addAll(juries);
            juriesAdapter.notifyDataSetChanged();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Detaches the cached root by clearing its whole parent, which removes every child of that
        // container, not only this fragment's view.
        if (rootView != null) {
            ViewGroup parentViewGroup = (ViewGroup) rootView.getParent();
            if (parentViewGroup != null) {
                parentViewGroup.removeAllViews();
            }
        }
    }
}
