/*
 * Shows a set of photos full screen as a horizontal pager, one photo per page, and lets the viewer
 * act on the photo in view. The list comes from the fragment arguments, either as a list with a
 * paging URL or as a single photo. onCreate fills slidingImageList from the arguments, and
 * onCreateView calls initialize and then action, which wires the RecyclerView, the adapter, the
 * scroll listener that loads more pages and the options button. Scrolling forward near the end
 * fetches the next page and merges it by id. Hiding or deleting a photo removes it from the same
 * shared list, notifies the adapter, posts a RemovePhoto event and pops the fragment once the list
 * is empty. Rotation is allowed while the fragment is shown and portrait is forced again in
 * onStop.
 */
package com.talvinex.photos.android.app.fragments.fullScreenFragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.talvinex.photos.android.app.R;
import com.talvinex.photos.android.app.Utility;
import com.talvinex.photos.android.app.adapters.RecyclerFullScreenAdapter;
import com.talvinex.photos.android.app.database.OfflineInfo;
import com.talvinex.photos.android.app.fragments.reportFragments.ReportCategoryFragment;
import com.talvinex.photos.android.app.interfaces.TalvinexApiInterface;
import com.talvinex.photos.android.app.modelData.Photo;
import com.talvinex.photos.android.app.modelData.RemovePhoto;
import com.talvinex.photos.android.app.network.TalvinexApiClient;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.jetbrains.annotations.NotNull;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class RecyclerFullScreenFragment extends Fragment {

    private Context mContext;
    private Activity mActivity;
    private RecyclerView rvFullScreen;
    private ImageView ivOptions;
    /**
     * The single list the adapter shows; paging, delete and hide all change it in place, so each
     * change must be followed by an adapter notification.
     */
    private ArrayList<Photo> slidingImageList;
    /**
     * Base URL to which the page number is appended; it is only set by the list factory, and when
     * null or empty the scroll listener never loads more.
     */
    private String loadUrl;
    private int viewPosition;
    private View rootView;
    /**
     * Blocks overlapping page requests: set in the scroll listener before a load and cleared in
     * loadMoreData's response callback.
     */
    private boolean loading = false;
    /**
     * page is the next page number to request: it starts from the argument (0 if absent) and goes
     * up by one after each page response.
     */
    private int pastVisiblesItems, visibleItemCount, totalItemCount, page = 0;
    private RecyclerFullScreenAdapter recyclerFullScreenAdapter;
    private LinearLayoutManager layoutManager;
    private OfflineInfo offlineInfo;
    /**
     * Both flags are passed to the adapter, and isCompetitionPhoto is also forwarded to the report
     * screen.
     */
    private boolean isStarVisibleForCompPhoto, isCompetitionPhoto;
    private FirebaseAnalytics mFirebaseAnalytics;


    public RecyclerFullScreenFragment() {
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // The cast requires the host to be an AppCompatActivity; any other host throws
        // ClassCastException here.
        mActivity = (AppCompatActivity) context;
        mContext = context;
    }

    @Override
    public void onConfigurationChanged(@NotNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            // Both views must sit in a RelativeLayout for these casts, and they exist only after
            // onCreateView has run initialize.
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) ivOptions.getLayoutParams();
            RelativeLayout.LayoutParams layoutParams2 = (RelativeLayout.LayoutParams) rvFullScreen.getLayoutParams();
            layoutParams.setMargins(0, 140, 60, 0);
            layoutParams2.setMargins(60, 0, 60, 100);

            ivOptions.setLayoutParams(layoutParams);
            rvFullScreen.setLayoutParams(layoutParams2);
            Utility.showTitle(mContext, rootView);
        } else if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) ivOptions.getLayoutParams();
            RelativeLayout.LayoutParams layoutParams2 = (RelativeLayout.LayoutParams) rvFullScreen.getLayoutParams();

            layoutParams.setMargins(0, 120, 150, 0);
            layoutParams2.setMargins(0, 30, 140, 20);

            ivOptions.setLayoutParams(layoutParams);
            rvFullScreen.setLayoutParams(layoutParams2);
            Utility.hideTitle(mContext, rootView);
        }
    }

    /**
     * List factory: url plus page enables paging, and page is the first number appended to url
     * when the end is reached.
     */
    public static RecyclerFullScreenFragment newInstance(int viewPosition, ArrayList<Photo> arrayList, String url, int page, boolean isStarVisibleForCompPhoto, boolean isCompetitionPhoto) {
        RecyclerFullScreenFragment recyclerFullScreenFragment = new RecyclerFullScreenFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("view_position", viewPosition);
        bundle.putInt("page", page);
        bundle.putString("competition_url", url);
        bundle.putParcelableArrayList("competition_pic_list", arrayList);
        bundle.putBoolean("is_star_visible", isStarVisibleForCompPhoto);
        bundle.putBoolean("is_competition_photo", isCompetitionPhoto);
        recyclerFullScreenFragment.setArguments(bundle);
        return recyclerFullScreenFragment;
    }

    /**
     * Single-photo factory: no URL is stored, so this instance never loads more pages.
     */
    public static RecyclerFullScreenFragment newInstance(int viewPosition, Photo photo, boolean isStarVisibleForCompPhoto, boolean isCompetitionPhoto) {
        RecyclerFullScreenFragment recyclerFullScreenFragment = new RecyclerFullScreenFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("view_position", viewPosition);
        bundle.putParcelable("photo", photo);
        bundle.putBoolean("is_star_visible", isStarVisibleForCompPhoto);
        bundle.putBoolean("is_competition_photo", isCompetitionPhoto);
        recyclerFullScreenFragment.setArguments(bundle);
        return recyclerFullScreenFragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Starts empty so the single-photo branch below has a list to add to; a list argument
        // replaces it.
        slidingImageList = new ArrayList<>();

        if (getArguments() != null) {
            if (getArguments().containsKey("view_position")) {
                viewPosition = getArguments().getInt("view_position");
            }
            if (getArguments().containsKey("page")) {
                page = getArguments().getInt("page");
            }
            if (getArguments().containsKey("competition_url")) {
                loadUrl = getArguments().getString("competition_url");
            }
            if (getArguments().containsKey("competition_pic_list")) {
                slidingImageList = getArguments().getParcelableArrayList("competition_pic_list");
            }
            if (getArguments().containsKey("is_star_visible")) {
                isStarVisibleForCompPhoto = getArguments().getBoolean("is_star_visible");
            }
            if (getArguments().containsKey("is_competition_photo")) {
                isCompetitionPhoto = getArguments().getBoolean("is_competition_photo");
            }
            // With the single-photo factory no list argument exists, so the photo becomes the only
            // entry of the empty list created above.
            if (getArguments().containsKey("photo")) {
                Photo photo = getArguments().getParcelable("photo");
                slidingImageList.add(photo);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Lets the user rotate while this screen is open; onStop puts the activity back to
        // portrait.
        mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
        rootView = inflater.inflate(R.layout.fragment_recycler_full_screen, container, false);
        initialize(rootView);
        action();
        return rootView;
    }

    private void action() {
        // OfflineInfo supplies the current user's id and name, which optionsDialog compares
        // against the poster and passes on to reports.
        offlineInfo = new OfflineInfo(mContext);

        // A horizontal layout combined with the PagerSnapHelper below makes each swipe settle on
        // exactly one photo.
        layoutManager = new LinearLayoutManager(mContext, RecyclerView.HORIZONTAL, false);
        recyclerFullScreenAdapter = new RecyclerFullScreenAdapter(mContext, mActivity, slidingImageList, isStarVisibleForCompPhoto, isCompetitionPhoto, rootView);

        rvFullScreen.setHasFixedSize(true);
        rvFullScreen.setLayoutManager(layoutManager);
        rvFullScreen.setAdapter(recyclerFullScreenAdapter);

        new PagerSnapHelper().attachToRecyclerView(rvFullScreen);

        // Opens on the photo the caller chose rather than the first one.
        rvFullScreen.scrollToPosition(viewPosition);

        rvFullScreen.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                // Only forward scrolls (dx > 0) can trigger paging, and only when a paging URL was
                // given.
                if (dx > 0 && loadUrl != null && !loadUrl.isEmpty()) {
                    visibleItemCount = layoutManager.getChildCount();
                    totalItemCount = layoutManager.getItemCount();
                    pastVisiblesItems = layoutManager.findFirstVisibleItemPosition();

                    if (!loading) {
                        // Fires when the last visible item is within two of the end: with 1 child
                        // visible, first visible 7 and 10 items, 1 + 7 = 8 >= 10 - 2, so a page is
                        // requested.
                        if ((visibleItemCount + pastVisiblesItems) >= totalItemCount - 2) {
                            // The flag is set before the connectivity check, so a scroll while
                            // offline shows the no-connection message instead of requesting a
                            // page.
                            loading = true;
                            if (Utility.isConnected(mContext)) {
                                loadMoreData();
                            } else {
                                Utility.noConnetionMsg(mContext);
                            }
                        }
                    }
                }
            }
        });

        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) ivOptions.getLayoutParams();
        RelativeLayout.LayoutParams layoutParams1 = (RelativeLayout.LayoutParams) rvFullScreen.getLayoutParams();

        // Same margins as the portrait branch of onConfigurationChanged.
        layoutParams.setMargins(0, 140, 60, 0);
        layoutParams1.setMargins(60, 0, 60, 100);

        ivOptions.setLayoutParams(layoutParams);
        rvFullScreen.setLayoutParams(layoutParams1);

        // The position is read at click time, so the dialog acts on whichever photo is snapped
        // into view at that moment.
        ivOptions.setOnClickListener(view -> optionsDialog(layoutManager.findFirstVisibleItemPosition()));

        //******************************Firebase*********************************************
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(mContext);
        // Logs the screen view once each time the view is built.
        logEvents();
    }

    private void deletePic(Photo photo) {
        String url = "";
        // A picture id of 81 selects the weekly-delete endpoint, and any other value the general
        // delete endpoint; both end with the photo's id.
        if (photo.getPictureId() == 81) {
            url = "https://www.photos.example/api/images/weeklydelete/" + photo.getId();
        } else {
            url = "https://www.photos.example/api/images/delete/" + photo.getId();
        }

        // Shown until the request ends; it is dismissed in both onResponse and onFailure.
        ProgressDialog progressDialog = new ProgressDialog(mContext);
        progressDialog.setMessage("Please Wait...");
        progressDialog.show();

        TalvinexApiClient.getClient(mContext).create(TalvinexApiInterface.class).commonPostRequestWithUrl(url).enqueue(new Callback<JsonElement>() {
            @Override
            public void onResponse(@NonNull Call<JsonElement> call, @NonNull Response<JsonElement> response) {
                progressDialog.dismiss();
                if (response.isSuccessful()) {
                    try {
                        if (response.body() != null) {
                            JSONObject rootJson = new JSONObject(response.body().toString());
                            String result = rootJson.getString("message");
                            // Success is decided by the response's message text: matches compares
                            // the whole string as a pattern, and any other message leaves the list
                            // unchanged and shows nothing.
                            if (result.matches("Successfully Delete")) {
                                Toast.makeText(mContext, "Successfully deleted", Toast.LENGTH_LONG).show();
                                // photo was taken from slidingImageList by optionsDialog, so this
                                // removes that same entry.
                                slidingImageList.remove(photo);
                                recyclerFullScreenAdapter.notifyDataSetChanged();
                                RemovePhoto removePhoto = new RemovePhoto(photo.getId());
                                // Posts the removed id on the default EventBus so subscribers can
                                // drop the same photo from their own lists.
                                EventBus.getDefault().post(removePhoto);
                                // Leaves the screen once the last photo is gone instead of showing
                                // an empty pager.
                                if (slidingImageList.size() == 0) {
                                    if (getFragmentManager() != null) {
                                        getFragmentManager().popBackStack();
                                    }
                                }
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(@NonNull Call<JsonElement> call, @NonNull Throwable t) {
                progressDialog.dismiss();
            }
        });
    }

    private void initialize(View rootView) {
        rvFullScreen = rootView.findViewById(R.id.rv_full_screen_competition);
        ivOptions = rootView.findViewById(R.id.iv_three_dot);
    }

    private void loadMoreData() {
        // The page number is appended as text: a loadUrl ending in "page=" with page 2 requests
        // that URL followed by "2".
        String url = loadUrl + page;
        TalvinexApiClient.getClient(mContext).create(TalvinexApiInterface.class).commonGetRequestWithUrl(url).enqueue(new Callback<JsonElement>() {
            @Override
            public void onResponse(@NonNull Call<JsonElement> call, @NonNull Response<JsonElement> response) {
                if (response.body() != null) {
                    try {
                        JSONObject rootJson = new JSONObject(response.body().toString());
                        processResponse(rootJson);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // Runs whether or not the body parsed, so a page with a missing or bad body is
                // skipped and the next scroll asks for the following page.
                loading = false;
                page++;
            }

            @Override
            public void onFailure(@NonNull Call<JsonElement> call, @NonNull Throwable t) {

            }
        });
    }

    /**
     * Reads resultPayload.allpost into Photo objects with Gson; if that path is missing the
     * JSONException leaves the empty list and nothing is added.
     */
    private void processResponse(JSONObject rootJson) {
        Gson gson = new Gson();
        ArrayList<Photo> extraArrayList = new ArrayList<>();

        try {
            extraArrayList = gson.fromJson(rootJson.getJSONObject("resultPayload").getJSONArray("allpost").toString(), new TypeToken<ArrayList<Photo>>() {
            }.getType());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Items whose id is already in the list are skipped. Example: the list holds ids 1, 2, 3
        // and the page returns 3 and 4, so only 4 is appended and start stays 3.
        int start = slidingImageList.size();
        for (int i = 0; i < extraArrayList.size(); i++) {
            boolean exists = false;
            for (Photo existing : slidingImageList) {
                if (existing.getId() == extraArrayList.get(i).getId()) {
                    exists = true;
                    break;
                }
            }
            if (!exists) {
                slidingImageList.add(extraArrayList.get(i));
            }
        }
        // In that example this notifies an insert of 1 item at 3; a range insert keeps the current
        // page in place, unlike a full refresh.
        if (slidingImageList.size() > start) {
            recyclerFullScreenAdapter.notifyItemRangeInserted(start, slidingImageList.size() - start);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Sets rotation again each time the fragment becomes visible, because onStop locked it to
        // portrait.
        mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
    }

    @SuppressLint("SourceLockedOrientationActivity")
    @Override
    public void onStop() {
        super.onStop();
        // Back to portrait for the screens beneath, and the title comes back since landscape may
        // have hidden it.
        mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        Utility.showTitle(mContext, rootView);
    }

    private void hidePic(Photo photo) {

        ProgressDialog progressDialog = new ProgressDialog(mContext);
        progressDialog.setMessage("Please Wait...");
        progressDialog.show();

        // Sends the photo id, the contest string resource and true to the hide/unhide call.
        TalvinexApiClient.getClient(mContext).create(TalvinexApiInterface.class)
                .hideOrUnhidePhoto(photo.getId(), mContext.getString(R.string.hide_unhide_contest), true).enqueue(new Callback<JsonElement>() {
            @Override
            public void onResponse(@NonNull Call<JsonElement> call, @NonNull Response<JsonElement> response) {
                progressDialog.dismiss();

                if (response.isSuccessful()) {
                    try {
                        // Success is judged only by the 200 status; the response body is not read.
                        if (response.code() == 200) {
                            Toast.makeText(mContext, R.string.hide_successful, Toast.LENGTH_LONG).show();
                            slidingImageList.remove(photo);
                            recyclerFullScreenAdapter.notifyDataSetChanged();
                            RemovePhoto removePhoto = new RemovePhoto(photo.getId());
                            EventBus.getDefault().post(removePhoto);
                            if (slidingImageList.size() == 0) {
                                if (getFragmentManager() != null) {
                                    getFragmentManager().popBackStack();
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(@NonNull Call<JsonElement> call, @NonNull Throwable t) {
                progressDialog.dismiss();

            }
        });

    }

    /**
     * position indexes slidingImageList for every lookup here and in the listeners below.
     */
    private void optionsDialog(int position) {
        Dialog dialog = new Dialog(mContext);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.model_full_screen_options_dialog);
        final LinearLayout llAllOptions = dialog.findViewById(R.id.ll_all_options);
        final TextView tvReport = dialog.findViewById(R.id.tv_report_full_screen);
        final TextView tvHide = dialog.findViewById(R.id.tv_hide_full_screen);
        final TextView tvDelete = dialog.findViewById(R.id.tv_delete_full_screen);
        final TextView tvSeeDesc = dialog.findViewById(R.id.tv_see_desc_full_screen);
        final ImageView ivCloseOptions = dialog.findViewById(R.id.iv_src_close_full_screen_options);
        final ImageView ivBackOptions = dialog.findViewById(R.id.iv_back_full_screen_options__);
        final TextView tvBackOptions = dialog.findViewById(R.id.tv_back_full_screen_options);
        final TextView tvPicDesc = dialog.findViewById(R.id.tv_desc_full_screen);

        tvPicDesc.setText(slidingImageList.get(position).getDescription());

        // The owner, matched by user id ignoring case, gets delete while the contest runs and hide
        // otherwise; anyone else gets only report.
        if (offlineInfo.getUserId().equalsIgnoreCase(slidingImageList.get(position).getPoster().getUserId())) {
            tvReport.setVisibility(View.GONE);
            if (slidingImageList.get(position).isContestRunning) {
                tvHide.setVisibility(View.GONE);
                tvDelete.setVisibility(View.VISIBLE);
            } else {
                tvDelete.setVisibility(View.GONE);
                tvHide.setVisibility(View.VISIBLE);
            }
        } else {
            tvReport.setVisibility(View.VISIBLE);
            tvDelete.setVisibility(View.GONE);
            tvHide.setVisibility(View.GONE);
        }

        // The dialog opens on the option list; the description view replaces it only after See
        // Description is tapped.
        llAllOptions.setVisibility(View.VISIBLE);

        //==================Listener============================
        tvSeeDesc.setOnClickListener(v -> {
            // Swaps the option list for the description and shows the back controls, which the two
            // back listeners below undo.
            ivBackOptions.setVisibility(View.VISIBLE);
            tvBackOptions.setVisibility(View.VISIBLE);
            llAllOptions.setVisibility(View.GONE);
            tvPicDesc.setVisibility(View.VISIBLE);
        });
        tvReport.setOnClickListener(v -> {
            dialog.dismiss();
            // Opens the report screen with the reporter's id and name, the poster's id and name,
            // the photo id as a string, true, and whether it is a competition photo.
            Utility.replaceFramgentWithBackStack(mContext, ReportCategoryFragment.newInstance(offlineInfo.getUserId(), offlineInfo.getName(), slidingImageList.get(position).getPoster().getUserId(),
                    slidingImageList.get(position).getPoster().getName(), String.valueOf(slidingImageList.get(position).getId()), true, isCompetitionPhoto));
        });

        tvDelete.setOnClickListener(v -> {
            dialog.dismiss();
            // The options dialog is closed first, and the delete runs only after Yes in this
            // confirmation.
            final AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
            builder.setTitle("Are you sure?").setPositiveButton("Yes", (d, w) -> {
                d.dismiss();
                deletePic(slidingImageList.get(position));
            }).setNegativeButton("No", (d, w) -> d.dismiss()).create().show();
        });

        tvHide.setOnClickListener(v -> {
            dialog.dismiss();
            final AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
            builder.setTitle("Are you sure?").setPositiveButton("Yes", (dialog1, which) -> {
                dialog1.dismiss();
                // hidePic receives the photo at position as it stands when Yes is tapped.
                hidePic(slidingImageList.get(position));
            }).setNegativeButton("No", (dialog1, which) -> dialog1.dismiss()).create().show();
        });

        ivBackOptions.setOnClickListener(v -> {
            tvBackOptions.setVisibility(View.GONE);
            ivBackOptions.setVisibility(View.GONE);
            tvPicDesc.setVisibility(View.GONE);
            llAllOptions.setVisibility(View.VISIBLE);
        });

        tvBackOptions.setOnClickListener(v -> {
            tvBackOptions.setVisibility(View.GONE);
            ivBackOptions.setVisibility(View.GONE);
            tvPicDesc.setVisibility(View.GONE);
            llAllOptions.setVisibility(View.VISIBLE);
        });

        ivCloseOptions.setOnClickListener(view -> dialog.dismiss());

        //================Set dialog background transparent============
        if (dialog.getWindow() != null) {
            // A transparent window background leaves only the dialog layout's own background
            // visible.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        }
        dialog.show();
    }

    private void turnScreenOn() {
        if (mActivity != null) {
            // Keeps the display awake while the activity's window has this flag; turnScreenOff
            // clears it.
            mActivity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    private void turnScreenOff() {
        if (mActivity != null) {
            mActivity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    private void logEvents() {

        Bundle bundle = new Bundle();
        // Logs a screen_view with a fixed screen name and class.
        bundle.putString(FirebaseAnalytics.Param.SCREEN_NAME, "Contest_Picture_Full_Screen");
        bundle.putString(FirebaseAnalytics.Param.SCREEN_CLASS, "RecyclerFullScreenFragment");
        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SCREEN_VIEW, bundle);
    }

    // Swipe handlers
    private void onSwipeRight() {
        // Steps back one item and clears the keep-screen-on flag.
        layoutManager.scrollToPosition(layoutManager.findFirstVisibleItemPosition() - 1);
        turnScreenOff();
    }

    private void onSwipeLeft() {
        // Steps forward one item and sets the keep-screen-on flag.
        layoutManager.scrollToPosition(layoutManager.findFirstVisibleItemPosition() + 1);
        turnScreenOn();
    }

    private void onSwipeTop() {
    }

    private void onSwipeBottom() {
        // Leaves the screen, then clears the keep-screen-on flag.
        if (getFragmentManager() != null) {
            getFragmentManager().popBackStack();
        }
        turnScreenOff();
    }
}
