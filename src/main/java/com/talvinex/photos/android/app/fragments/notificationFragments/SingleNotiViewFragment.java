/*
 * Shows a single post opened from a notification. The fragment reads a notification id and a week
 * picture id from its arguments and builds a request URL from them. It fetches one JSON record,
 * maps its "resultPayload" object to a Photo, and shows it as the only row of a feed-style list.
 * The calls run in a fixed order: onAttach stores the context, onCreate reads the arguments, and
 * onCreateView finds the views, starts the request and logs a screen-view event. The real-time and
 * adapter-information callbacks it implements have no effect here.
 */
package com.talvinex.photos.android.app.fragments.notificationFragments;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.talvinex.photos.android.app.TalvinexAlarmReceiver;
import com.talvinex.photos.android.app.R;
import com.talvinex.photos.android.app.adapters.FeedViewAdapter;
import com.talvinex.photos.android.app.backgroundTask.FollowerNotification;
import com.talvinex.photos.android.app.backgroundTask.PicNotification;
import com.talvinex.photos.android.app.enam.PhotoAccessType;
import com.talvinex.photos.android.app.interfaces.AdapterInfomation;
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
import com.talvinex.photos.android.app.network.TalvinexApiClient;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.Gson;
import com.google.gson.JsonElement;

import java.util.ArrayList;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SingleNotiViewFragment extends Fragment implements AdapterInfomation, RealTime, RealTimeNotification, TalvinexAlarmReceiver.ConnectivityReceiverListener, iChangeRelationInFeed {
    private String TAG = "SingleNotiViewFragment";
    private Activity mActivity;
    private Context mContext;
    private static String NOTIFICATION_ID = "notification_id";
    private static String WEEK_PIC_ID = "week_pic_id";
    /**
     * Both ids default to empty strings, which build the regular picture URL when no arguments
     * were supplied.
     */
    private String gatedNotificationId = "";
    private String weekPicId = "";
    private RecyclerView rvNotification;
    private FeedViewAdapter feedViewAdapter;
    /**
     * The same list instance is handed to the adapter, so adding to it is what makes the fetched
     * photo appear.
     */
    private ArrayList<Photo> list;
    private ProgressBar progressBar;
    private FirebaseAnalytics mFirebaseAnalytics;
    private Toolbar toolbarSingleNotification;
    private View rootView;

    /**
     * Use this instead of the empty constructor, because onCreate reads both ids back from these
     * arguments.
     */
    public static SingleNotiViewFragment newInstance(String notificationId, String weekPicId) {
        SingleNotiViewFragment fragment = new SingleNotiViewFragment();
        Bundle args = new Bundle();
        args.putString(NOTIFICATION_ID, notificationId);
        args.putString(WEEK_PIC_ID, weekPicId);
        fragment.setArguments(args);
        return fragment;
    }

    public SingleNotiViewFragment() {

    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // mActivity and mContext are set only when the context is an Activity; otherwise they stay
        // null.
        if (context instanceof Activity) {
            this.mActivity = (Activity) context;
            this.mContext = context;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            gatedNotificationId = getArguments().getString(NOTIFICATION_ID);
            weekPicId = getArguments().getString(WEEK_PIC_ID);
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_single_noti_view, container, false);
        initialize(rootView);
        action();
        return rootView;
    }

    private void action() {
        rvNotification.setHasFixedSize(true);
        // The layout manager is set before the request starts, so it is in place when the adapter
        // is attached on a response.
        rvNotification.setLayoutManager(new LinearLayoutManager(mContext));
        getDetailsFromServer();
        toolbarSingleNotification.setTitle("Post");
        // The cast needs the host to be an AppCompatActivity; back navigation pops that activity's
        // fragment back stack.
        toolbarSingleNotification.setNavigationOnClickListener(v -> ((AppCompatActivity) mActivity).getSupportFragmentManager().popBackStack());

        // mFirebaseAnalytics must be assigned before logEvents runs, since logEvents uses it
        // directly.
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(mContext);
        logEvents();
    }

    private void getDetailsFromServer() {
        // The list starts fresh and the adapter is built on it before the call, so the response
        // handler only has to append and notify.
        list = new ArrayList<>();
        feedViewAdapter = new FeedViewAdapter(mContext, list, this, rvNotification, 1, this::changeRelations, PhotoAccessType.NON_ARCHIVE);
        // Notification id "81" with a week picture id loads the weekly picture instead of a regular one
        String uri = (gatedNotificationId.equals("81") && !weekPicId.equals("0")) ? "https://www.photoshare.example/api/images/weekpicture/" + weekPicId : "https://www.photoshare.example/api/images/picture/" + gatedNotificationId;
        // Example of the URL choice: ids "81" and "12" fetch weekpicture/12; "81" and "0" fetch
        // picture/81; "5" and "12" fetch picture/5.
        TalvinexApiClient.getClient(mContext).create(TalvinexApiInterface.class).commonGetRequestWithUrl(uri).enqueue(new Callback<JsonElement>() {
            @Override
            public void onResponse(@NonNull Call<JsonElement> call, @NonNull Response<JsonElement> response) {
                // The spinner is hidden on any HTTP response, including error codes. On a network
                // failure onFailure hides it and shows a message.
                progressBar.setVisibility(View.GONE);
                try {
                    if (response.body() != null) {
                        // The body is turned back into text and re-parsed with org.json only to
                        // pull out the "resultPayload" object; Gson then maps that object to
                        // Photo.
                        JSONObject jsonObject = new JSONObject(response.body().toString()).getJSONObject("resultPayload");
                        Photo photo = new Gson().fromJson(jsonObject.toString(), Photo.class);
                        list.add(photo);
                        // The adapter is attached only after data arrives, so an empty or failed
                        // response leaves the list with no adapter.
                        rvNotification.setAdapter(feedViewAdapter);
                        feedViewAdapter.notifyDataSetChanged();
                    }
                } catch (Exception e) {
                    // A malformed body or a missing "resultPayload" key only prints the error; the
                    // spinner is already hidden and nothing is shown.
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(@NonNull Call<JsonElement> call, @NonNull Throwable t) {
                progressBar.setVisibility(View.GONE);
                t.printStackTrace();
                Toast.makeText(mContext, "Could not load the post. Please try again.", Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void changeRelations(String id, Photo photoData) {

    }

    private void initialize(View view) {
        progressBar = view.findViewById(R.id.progress_bar_single_pic);
        toolbarSingleNotification = view.findViewById(R.id.toolbar_single_pic);
        rvNotification = view.findViewById(R.id.mainfeedrecycler);
    }

    private void logEvents() {
        Bundle params = new Bundle();
        // The screen name and class are fixed strings, so every open of this screen logs the same
        // screen-view event.
        params.putString(FirebaseAnalytics.Param.SCREEN_NAME, "Single Image Notification Screen");
        params.putString(FirebaseAnalytics.Param.SCREEN_CLASS, "SingleNotiViewFragment");
        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SCREEN_VIEW, params);
    }

    @Override
    public void addPicture(AddPhoto addPhoto) {

    }

    @Override
    public void updatePicture(Photo photo) {

    }

    @Override
    public void removePicture(RemovePhoto removePhoto) {

    }

    @Override
    public void onNetworkConnectionChanged(boolean isConnected) {

    }

    @Override
    public void followUpdate(FollowInfo followInfo) {

    }

    @Override
    public void followerNotification(FollowerNotification followerNotification) {

    }

    @Override
    public void picNotification(PicNotification picNotification) {

    }

    @Override
    public void seenFollowerNotification(SeenFollowerNotification seenFollowerNotification) {

    }

    @Override
    public void seenPictureNotification(SeenPicNotification seenPicNotification) {

    }

    @Override
    public void editProfile(UserDetails userDetails) {

    }

    @Override
    public RecyclerView.Adapter getAdapter() {
        return null;
    }

    @Override
    public ArrayList<Photo> getAllData() {
        return null;
    }
}
