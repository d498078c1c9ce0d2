/*
 * Shows a two-column grid of edited pictures tied to one photo id, fetched from a see-all
 * endpoint. newInstance packs the photo and id into arguments, and onCreate reads them back.
 * onCreateView finds the views, then action wires up the adapter, toolbar, pull-to-refresh, scroll
 * paging and analytics. Every fetch goes through getPostData, which replaces the shared
 * editedPictureList and notifies the adapter; fetches come from onResume, a refresh, a scroll near
 * the end, or a Photo event on the EventBus. The fragment is registered with the EventBus while
 * its view exists and unregistered when the view is destroyed.
 */
package com.talvinex.photos.android.app.fragments.mainFeedFragments;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.baoyz.widget.PullRefreshLayout;
import com.talvinex.photos.android.app.TalvinexAlarmReceiver;
import com.talvinex.photos.android.app.R;
import com.talvinex.photos.android.app.Utility;
import com.talvinex.photos.android.app.adapters.SeeAllAdapter;
import com.talvinex.photos.android.app.backgroundTask.FollowerNotification;
import com.talvinex.photos.android.app.backgroundTask.PicNotification;
import com.talvinex.photos.android.app.database.OfflineInfo;
import com.talvinex.photos.android.app.interfaces.TalvinexApiInterface;
import com.talvinex.photos.android.app.interfaces.RealTime;
import com.talvinex.photos.android.app.interfaces.RealTimeNotification;
import com.talvinex.photos.android.app.modelData.AddPhoto;
import com.talvinex.photos.android.app.modelData.EditedPicture;
import com.talvinex.photos.android.app.modelData.FollowInfo;
import com.talvinex.photos.android.app.modelData.Photo;
import com.talvinex.photos.android.app.modelData.RemovePhoto;
import com.talvinex.photos.android.app.modelData.SeenFollowerNotification;
import com.talvinex.photos.android.app.modelData.SeenPicNotification;
import com.talvinex.photos.android.app.modelData.UserDetails;
import com.talvinex.photos.android.app.network.TalvinexApiClient;
import com.talvinex.photos.android.app.others.RecyclerViewMargin;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MainFeedSeeAllFragment extends Fragment implements RealTime, RealTimeNotification, TalvinexAlarmReceiver.ConnectivityReceiverListener {

    private static final String PIC_ID = "pic_id";
    private static final String PHOTO_KEY = "hastag_key";
    private static final String TAG = "MainFeedSeeAll";
    private Activity mActivity;
    private Photo mPhoto;
    private List<EditedPicture> editedPictureList;
    private RecyclerView rvFeedSeeAll;
    private OfflineInfo offlineInfo;
    /**
     * Gates scroll paging. getPostData and the scroll listener set it true, and only onStop sets
     * it false, so the scroll trigger can fire only after the fragment has been stopped, and at
     * most once per stop.
     */
    private boolean loading = true;
    private PullRefreshLayout pullRefreshLayout;
    private SeeAllAdapter seeAllAdapter;
    private Context mContext;
    private String gatedPicId;
    private boolean isupdated = false;
    private Toolbar toolbarSeeAll;
    /**
     * Written by the scroll listener on each downward scroll and read only there.
     */
    private int pastVisiblesItems, visibleItemCount, totalItemCount;
    private FirebaseAnalytics mFirebaseAnalytics;

    private void action() {

        // action runs on every onCreateView, and EventBus throws if the same subscriber registers
        // twice, so registration is checked first.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        rvFeedSeeAll.setHasFixedSize(true);
        final GridLayoutManager layoutManager = new GridLayoutManager(mContext, 2);
        rvFeedSeeAll.setLayoutManager(layoutManager);
        seeAllAdapter = new SeeAllAdapter(mContext, mPhoto, editedPictureList);
        RecyclerViewMargin decoration = new RecyclerViewMargin(5, 2);
        rvFeedSeeAll.addItemDecoration(decoration);
        rvFeedSeeAll.setAdapter(seeAllAdapter);
        // The cast requires the host to be an AppCompatActivity; popping the back stack returns to
        // the previous fragment.
        toolbarSeeAll.setNavigationOnClickListener(view -> {
            ((AppCompatActivity) mActivity).getSupportFragmentManager().popBackStack();
        });

        pullRefreshLayout.setOnRefreshListener(() -> {
            if (Utility.isConnected(mContext)) {

                // The grid is emptied at once and refilled when the callback arrives, while the
                // spinner keeps turning until then.
                editedPictureList.clear();
                seeAllAdapter.notifyDataSetChanged();
                getPostData(gatedPicId);
            }

            else { Utility.noConnetionMsg(mContext); pullRefreshLayout.setRefreshing(false); }
        });

        rvFeedSeeAll.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                // Upward scrolls and layout passes with dy of zero never trigger a load.
                if (dy > 0) //check for scroll down
                {
                    visibleItemCount = layoutManager.getChildCount();
                    totalItemCount = layoutManager.getItemCount();
                    pastVisiblesItems = layoutManager.findFirstVisibleItemPosition();

                    // Loads when the last visible row is within ten items of the end; for example,
                    // 6 visible items starting at position 20 of 30 gives 26 >= 20, so it fires.
                    if (!loading && (visibleItemCount + pastVisiblesItems) >= totalItemCount - 10) {

                        loading = true;

                        if (Utility.isConnected(mContext)) {
                            // The same id is requested again, and getPostData replaces the list
                            // instead of appending, so this reloads the same set rather than a
                            // next page.
                            getPostData(gatedPicId);
                        } else {
                            Utility.noConnetionMsg(mContext);
                        }
                    }
                }
            }
        });

        mFirebaseAnalytics = FirebaseAnalytics.getInstance(mContext);
        logEvents();
    }

    private void getPostData(String id) {

        loading = true;
        // The id is concatenated without encoding, and a null id becomes the literal text null.
        String url = "https://www.photoshare.example/api/editimages/seeall?id=" + id;
        TalvinexApiInterface talvinexApiInterface = TalvinexApiClient.getClient(mContext).create(TalvinexApiInterface.class);
        Call<JsonElement> call = talvinexApiInterface.commonGetRequestWithUrl(url);

        // The call runs asynchronously, and Retrofit delivers these callbacks on the main thread,
        // so views and the list can be touched directly.
        call.enqueue(new Callback<JsonElement>() {
            @Override
            public void onResponse(@NonNull Call<JsonElement> call, @NonNull Response<JsonElement> response) {

                try {

                    Gson gson = new Gson();
                    // A null body, such as from an error status, leaves the current list and grid
                    // unchanged.
                    if (response.body() != null) {
                        // Expects a JSON object holding resultPayload with a data array inside; a
                        // missing key throws a JSONException, which lands in the catch below.
                        JSONObject seeAllObj = new JSONObject(response.body().toString());
                        JSONObject payloadObj = seeAllObj.getJSONObject("resultPayload");
                        ArrayList<EditedPicture> seeAllpicList = gson.fromJson(payloadObj.getJSONArray("data").toString(), new TypeToken<ArrayList<EditedPicture>>() {
                        }.getType());

                        // The list object is cleared and refilled in place because the adapter
                        // holds this same reference.
                        editedPictureList.clear();
                        editedPictureList.addAll(seeAllpicList);
                        // Reversed so the last item in the server's array appears first in the
                        // grid.
                        Collections.reverse(editedPictureList);
                        seeAllAdapter.notifyDataSetChanged();
                    }
                    // The success, catch and onFailure paths all stop the refresh spinner, so it
                    // never stays spinning after a response or failure.
                    pullRefreshLayout.setRefreshing(false);

                } catch (Exception e) {

                    pullRefreshLayout.setRefreshing(false);
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(@NonNull Call<JsonElement> call, @NonNull Throwable t) {
                pullRefreshLayout.setRefreshing(false);
            }
        });
    }

    private void initialize(View view) {

        offlineInfo = new OfflineInfo(mContext);
        editedPictureList = new ArrayList<>();
        rvFeedSeeAll = view.findViewById(R.id.rv_feed_see_all);
        pullRefreshLayout = view.findViewById(R.id.pullRefreshLayout_see_all_edit_pic);
        toolbarSeeAll = view.findViewById(R.id.toolbar_see_all_edit_pic);
    }

    private void logEvents() {

        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.SCREEN_NAME, "All Edited Thumbnail Image Screen");
        bundle.putString(FirebaseAnalytics.Param.SCREEN_CLASS, "MainFeedSeeAllFragment");
        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SCREEN_VIEW, bundle);
    }

    /**
     * photo is stored under PHOTO_KEY and photoId, the id used in the request URL, under PIC_ID.
     */
    public static MainFeedSeeAllFragment newInstance(Photo photo, String photoId) {
        MainFeedSeeAllFragment fragment = new MainFeedSeeAllFragment();
        Bundle args = new Bundle();
        args.putString(PIC_ID, photoId);
        args.putParcelable(PHOTO_KEY, photo);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(@NonNull Context context) {

        super.onAttach(context);
        // The cast requires the context to be an Activity; it is kept for the toolbar's back-stack
        // pop.
        mActivity = (Activity) context;
        mContext = context;

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Without arguments, gatedPicId and mPhoto stay null, and requests then use the text null
        // as the id.
        if (getArguments() != null) {
            gatedPicId = getArguments().getString(PIC_ID);
            mPhoto = getArguments().getParcelable(PHOTO_KEY);
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_main_feed_see_all, container, false);
        // initialize must run first because action uses the views and the list it creates.
        initialize(view);
        action();
        return view;
    }

    @Override
    public void onNetworkConnectionChanged(boolean isConnected) {

        // Only a lost connection is reported; a regained connection does not trigger a fetch.
        if (!isConnected) {

            Utility.noConnetionMsg(mContext);
        }
    }

    @Override
    public void onResume() {

        super.onResume();
        // Fetches on every resume, including a return from the back stack, so the grid is reloaded
        // each time it becomes visible.
        if (Utility.isConnected(mContext)) {
            getPostData(gatedPicId);
        } else {
            Utility.noConnetionMsg(mContext);
        }
        isupdated = false;
    }

    @Override
    public void onStop() {

        super.onStop();
        loading = false;
    }

    @Override
    public void onDestroyView() {

        super.onDestroyView();
        // Pairs with the registration in action, so events stop reaching this fragment once its
        // views are gone.
        EventBus.getDefault().unregister(this);
    }

    @Override
    @Subscribe
    public void updatePicture(Photo photo) {

        // Any Photo event reloads the whole list for this fragment's id, whichever photo the event
        // carries.
        getPostData(gatedPicId);
    }

    @Override
    @Subscribe
    public void addPicture(AddPhoto photo) {

    }

    @Override
    @Subscribe
    public void removePicture(RemovePhoto photo) {

    }

    @Override
    @Subscribe
    public void editProfile(UserDetails user) {

    }

    @Override
    @Subscribe
    public void followUpdate(FollowInfo followInfo) {

    }

    @Override
    @Subscribe
    public void picNotification(PicNotification picNotification) {

    }

    @Override
    @Subscribe
    public void seenPictureNotification(SeenPicNotification seenPicNotification) {

    }

    @Override
    @Subscribe
    public void followerNotification(FollowerNotification followerNotification) {

    }

    @Override
    @Subscribe
    public void seenFollowerNotification(SeenFollowerNotification seenFollowerNotification) {

    }
}
