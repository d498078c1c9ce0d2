/*
 * Shows contest photos full screen in a horizontally paging RecyclerView. It opens at a given
 * position and fetches further pages from a URL as the user nears the end of the list. The photo
 * list read from the arguments is shared by the adapter, the scroll listeners, the options dialog
 * and the network callbacks, and every change to it is followed by a full adapter refresh. An
 * options dialog on the first visible photo offers report, delete, hide or unhide, and
 * description; delete and hide call the server, then remove the photo here and announce it on
 * EventBus. Follow changes coming from the adapter update every photo by the same poster, adjust
 * counters in OfflineInfo and send a follow or unfollow request.
 */
package com.talvinex.photos.android.app.fragments.competitionFragments.multipleContest;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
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
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SnapHelper;

import com.github.rubensousa.gravitysnaphelper.GravityPagerSnapHelper;
import com.talvinex.photos.android.app.R;
import com.talvinex.photos.android.app.Utility;
import com.talvinex.photos.android.app.database.OfflineInfo;
import com.talvinex.photos.android.app.enam.PhotoAccessType;
import com.talvinex.photos.android.app.fragments.reportFragments.ReportCategoryFragment;
import com.talvinex.photos.android.app.interfaces.TalvinexApiInterface;
import com.talvinex.photos.android.app.interfaces.iChangePhotoRelationProfile;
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

/**
 * Acts as both the swipe/tap listener and the follow-relation listener for its adapter, which is
 * why it passes itself to the adapter twice.
 */
public class RecyclerFullScreenFragment2 extends Fragment implements RecyclerFullScreenSwipeListener2, iChangePhotoRelationProfile {

    /**
     * Backing list for the adapter, built from the arguments and later grown by paging or shrunk
     * by delete and hide; code that mutates it calls notifyDataSetChanged afterwards.
     */
    private ArrayList<Photo2> slidingImageList;
    /**
     * Starts as the opening position and is then overwritten with the snapped item's position
     * after each scroll-state change, so a delayed next-tap scrolls from wherever the user now is.
     */
    private int viewPosition;
    private boolean isStarVisible;
    private RecyclerView rvFullScreen;
    private LinearLayoutManager layoutManager;
    private Context mContext;
    private Activity mActivity;
    private View rootView;
    private RecyclerFullScreenAdapter2 recyclerFullScreenAdapter;
    private OfflineInfo offlineInfo;
    private boolean isContestRunning;
    /**
     * Scratch values written by the paging scroll listener each time it runs; they are not read
     * anywhere else.
     */
    private int visibleItemCount, totalItemCount, pastVisiblesItems;
    /**
     * Guards paging so only one page request is in flight; it is set before the request and
     * cleared in both Retrofit callbacks or immediately when offline.
     */
    private boolean loading = false;
    private int page = 0;
    /**
     * Page URL prefix; the page number is appended directly to it, so it must end where a number
     * can follow.
     */
    private String loadUrl;
    /**
     * Stored as the enum's string form and compared with ARCHIVE to decide whether the options
     * dialog shows the unhide entry.
     */
    private String photoAccessType = PhotoAccessType.NON_ARCHIVE.toString();
    private ImageView ivOptions;
    private SnapHelper snapHelper;

    private FirebaseAnalytics mFirebaseAnalytics;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // The host must be an AppCompatActivity, otherwise this cast throws; the activity is kept
        // for orientation and window-flag changes.
        mActivity = (AppCompatActivity) context;
        mContext = context;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        slidingImageList = new ArrayList<>();
        // Each key is optional, so a fragment built by either newInstance overload reads only what
        // that overload stored and keeps the field defaults for the rest.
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
                isStarVisible = getArguments().getBoolean("is_star_visible");
            }
            if (getArguments().containsKey("is_contest_running")) {
                isContestRunning = getArguments().getBoolean("is_contest_running");
            }

            if (getArguments().containsKey("photoAccessType")) {
                photoAccessType = getArguments().getString("photoAccessType");
            }

            // The single-photo overload stores no list, so the photo is appended to the empty list
            // created above and the pager shows one item.
            if (getArguments().containsKey("photo")) {
                Photo2 photo = getArguments().getParcelable("photo");
                slidingImageList.add(photo);
            }

        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Lets the device rotate while this screen is shown; onStop switches back to portrait.
        mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
        rootView = inflater.inflate(R.layout.fragment_recycler_full_screen, container, false);
        initialize(rootView);
        action();
        return rootView;
    }


    @Override
    public void onStart() {
        super.onStart();
        mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
    }

    @SuppressLint("SourceLockedOrientationActivity")
    @Override
    public void onStop() {
        super.onStop();
        // Locks the activity back to portrait when leaving and restores the title through
        // Utility.showTitle, undoing what onCreateView, onStart and the landscape branch changed.
        mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        Utility.showTitle(mContext, rootView);

    }

    /**
     * Wiring has to run after initialize, because it uses the views found there; the adapter,
     * layout manager, snap helper and both scroll listeners all share the same layoutManager
     * instance.
     */
    private void action() {

        offlineInfo = new OfflineInfo(mContext);
        layoutManager = new LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false);
        // Receives the same list object the fragment later mutates, with this fragment as both the
        // swipe listener and the relation listener.
        recyclerFullScreenAdapter = new RecyclerFullScreenAdapter2(this, mContext, slidingImageList, isStarVisible, isContestRunning,this);
        rvFullScreen.setHasFixedSize(true);
        rvFullScreen.setLayoutManager(layoutManager);
        rvFullScreen.setAdapter(recyclerFullScreenAdapter);

        // A start-gravity pager snap settles on one item per fling, so the snapped view is also
        // the first visible one and both lookups give the current photo.
        snapHelper = new GravityPagerSnapHelper(Gravity.START);
        snapHelper.attachToRecyclerView(rvFullScreen);
        // Jumps straight to the opening photo without animation.
        rvFullScreen.scrollToPosition(viewPosition);
        rvFullScreen.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {

                // Paging is checked only on forward (dx > 0) horizontal scrolls; scrolling back
                // never triggers a load.
                if (dx > 0) {
                    visibleItemCount = layoutManager.getChildCount();
                    totalItemCount = layoutManager.getItemCount();
                    pastVisiblesItems = layoutManager.findFirstVisibleItemPosition();
                    if (!loading) {
                        // Loads when the last visible index comes within five items of the end;
                        // for example, with 20 items, first visible 14 and 1 child visible, 14 + 1
                        // = 15 ≥ 20 - 5, so a request starts.
                        if ((visibleItemCount + pastVisiblesItems) >= totalItemCount - 5) {
                            loading = true;
                            if (Utility.isConnected(mContext)) {
                                // Rounds the item count up to whole pages of ten, and the request
                                // asks for the page after that; 23 items gives 3 then page 4, and
                                // 20 items gives 2 then page 3.
                                int pageNumber = totalItemCount % 10 != 0 ? (totalItemCount / 10) + 1 : totalItemCount / 10;
                                loadMoreData(pageNumber + 1);
                            } else {
                                Utility.noConnetionMsg(mContext);
                                // Offline, the flag is cleared at once so the next forward scroll
                                // checks again after the message is shown.
                                loading = false;
                            }
                        }
                    }
                }
            }
        });

        // Second listener, separate from paging, that records which item the pager settled on
        // whenever the scroll state changes.
        rvFullScreen.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                try {
                    View snapView = snapHelper.findSnapView(layoutManager);
                    // The local variable shadows the field, so the qualified assignment below is
                    // what stores it; if no snap view exists, the failing lookup is caught and the
                    // previous position stays.
                    int viewPosition = layoutManager.getPosition(snapView);
                    RecyclerFullScreenFragment2.this.viewPosition = viewPosition;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

            }
        });

        // Applies the portrait margins, in pixels, that onConfigurationChanged also uses for
        // portrait, so both start from the same layout.
        RelativeLayout.LayoutParams ivLayoutParams = (RelativeLayout.LayoutParams) ivOptions.getLayoutParams();
        RelativeLayout.LayoutParams rvLayoutParams = (RelativeLayout.LayoutParams) rvFullScreen.getLayoutParams();

        ivLayoutParams.setMargins(0, 140, 60, 0);
        rvLayoutParams.setMargins(60, 0, 60, 100);

        ivOptions.setLayoutParams(ivLayoutParams);
        rvFullScreen.setLayoutParams(rvLayoutParams);

        ivOptions.setOnClickListener(view -> {
            try {
                // Options act on the first visible item; with no items this is -1, the list lookup
                // throws, and the catch means no dialog opens.
                int pos = layoutManager.findFirstVisibleItemPosition();
                optionsDialog(pos);
            } catch (Exception e) {
                e.printStackTrace();
            }
        });

        mFirebaseAnalytics = FirebaseAnalytics.getInstance(mContext);

        logEvents();

    }

    /**
     * Steps one item forward without animation and keeps the screen on while browsing.
     */
    private void onSwipeLeft() {

        layoutManager.scrollToPosition(layoutManager.findFirstVisibleItemPosition() + 1);
        turnScreenOn();

    }

    /**
     * Steps one item back without animation and lets the screen turn off again.
     */
    private void onSwipeRight() {

        layoutManager.scrollToPosition(layoutManager.findFirstVisibleItemPosition() - 1);
        turnScreenOff();
    }

    /**
     * Closes the viewer by popping the back stack when a fragment manager exists, then clears the
     * keep-screen-on flag.
     */
    private void onSwipeBottom() {
        if (getFragmentManager() != null) {
            getFragmentManager().popBackStack();
        }
        turnScreenOff();

    }

    private void onSwipeTop() {

    }

    /**
     * Only a next-tap acts: after a one-second delay it smooth-scrolls to the item after the last
     * snapped position.
     */
    @Override
    public void doubleTapOrStarTap(boolean isNextTap) {
        if (isNextTap) {
            try {
                // The Handler binds to the calling thread's looper, so this must run on the UI
                // thread, which is where adapter callbacks arrive.
                Handler handler = new Handler();
                final Runnable r = new Runnable() {
                    public void run() {
                        rvFullScreen.smoothScrollToPosition(viewPosition + 1);
                    }
                };

                handler.postDelayed(r, 1000);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

    }

    /**
     * Builds a two-state dialog: the options list, or the description with back controls. Entry
     * visibility depends on who posted the photo, whether its contest is running and the access
     * type.
     */
    private void optionsDialog(int position) {
        //initializing dialog
        final Dialog dialog = new Dialog(mContext);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.model_full_screen_options_dialog);

        //initializing dialog widgets
        LinearLayout llAllOptions = dialog.findViewById(R.id.ll_all_options);
        TextView tvReport = dialog.findViewById(R.id.tv_report_full_screen);
        TextView tvHide = dialog.findViewById(R.id.tv_hide_full_screen);
        TextView tvDelete = dialog.findViewById(R.id.tv_delete_full_screen);
        TextView tvSeeDesc = dialog.findViewById(R.id.tv_see_desc_full_screen);
        ImageView ivClose = dialog.findViewById(R.id.iv_src_close_full_screen_options);
        ImageView ivBack = dialog.findViewById(R.id.iv_back_full_screen_options__);
        TextView tvBack = dialog.findViewById(R.id.tv_back_full_screen_options);
        TextView tvDesc = dialog.findViewById(R.id.tv_desc_full_screen);

        // The description is filled in only when the list has items; the owner check below still
        // reads the same position.
        if (slidingImageList.size() > 0) {
            tvDesc.setText(slidingImageList.get(position).getDescription());
        }

        tvHide.setVisibility(View.GONE);
        // The current user's id is compared case-insensitively with the poster's id; owners never
        // see Report, and others never see Delete.
        if (offlineInfo.getUserId().equalsIgnoreCase(slidingImageList.get(position).getPoster().getUserId())) {
            tvReport.setVisibility(View.GONE);
            //Open Delete button
            if (slidingImageList.get(position).isContestRunning) {
                tvDelete.setVisibility(View.VISIBLE);
            } else {
                tvDelete.setVisibility(View.GONE);
            }

        } else {
            tvReport.setVisibility(View.VISIBLE);
            tvDelete.setVisibility(View.GONE);
        }

        // In archive mode the hide entry becomes visible and is relabelled as unhide; otherwise it
        // stays hidden from the GONE set above.
        if (photoAccessType.equals(PhotoAccessType.ARCHIVE.toString())) {
            tvHide.setVisibility(View.VISIBLE);
            tvHide.setText(R.string.unhide);
        }


        llAllOptions.setVisibility(View.VISIBLE);

        // Switches the dialog to its description state; the two back controls below restore the
        // options list.
        tvSeeDesc.setOnClickListener(view -> {
            ivBack.setVisibility(View.VISIBLE);
            tvBack.setVisibility(View.VISIBLE);
            llAllOptions.setVisibility(View.GONE);
            tvDesc.setVisibility(View.VISIBLE);
        });

        // Closes the dialog first, then opens the report screen on the back stack with the
        // reporter's and poster's ids and names and the photo id.
        tvReport.setOnClickListener(view -> {
            dialog.dismiss();
            // Report this post
            Utility.replaceFramgentWithBackStack(mContext, ReportCategoryFragment.newInstance(offlineInfo.getUserId(), offlineInfo.getName(), slidingImageList.get(position).getPoster().getUserId(), slidingImageList.get(position).getPoster().getName(), String.valueOf(slidingImageList.get(position).getId()), true, true));


        });

        tvDelete.setOnClickListener(view -> {
            dialog.dismiss();

            // Deletion needs a second confirmation; only the Yes button calls deletePic, using the
            // photo captured at the position the dialog opened with.
            new androidx.appcompat.app.AlertDialog.Builder(mContext).setTitle("Are you sure?").setPositiveButton("Yes", (dialogInterface, i) -> {
                dialogInterface.dismiss();
                deletePic(slidingImageList.get(position));
            }).setNegativeButton("No", (dialogInterface, i) -> {
                dialogInterface.dismiss();
            }).create().show();

        });

        tvHide.setOnClickListener(view -> {
            dialog.dismiss();

            // The flag sent to the server follows the access type: archive means unhide (false),
            // any other type means hide (true).
            new androidx.appcompat.app.AlertDialog.Builder(mContext).setTitle("Are you sure?").setPositiveButton("Yes", (dialogInterface, i) -> {
                dialogInterface.dismiss();

                if (photoAccessType.equals(PhotoAccessType.ARCHIVE.toString())) {
                    hideUnhidePic(slidingImageList.get(position), false);

                } else {
                    hideUnhidePic(slidingImageList.get(position), true);
                }

            }).setNegativeButton("No", (dialogInterface, i) -> {
                dialogInterface.dismiss();
            }).create().show();

        });

        ivBack.setOnClickListener(view -> {
            tvBack.setVisibility(View.GONE);
            ivBack.setVisibility(View.GONE);
            tvDesc.setVisibility(View.GONE);
            llAllOptions.setVisibility(View.VISIBLE);
        });

        tvBack.setOnClickListener(view -> {
            tvBack.setVisibility(View.GONE);
            ivBack.setVisibility(View.GONE);
            tvDesc.setVisibility(View.GONE);
            llAllOptions.setVisibility(View.VISIBLE);
        });

        ivClose.setOnClickListener(view -> {
            dialog.dismiss();
        });


        //showing dialog
        if (dialog.getWindow() != null) {
            // A transparent window background lets the layout's own shape show instead of the
            // default dialog frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        }
        dialog.show();


    }

    private void initialize(View rootView) {
        rvFullScreen = rootView.findViewById(R.id.rv_full_screen_competition);
        ivOptions = rootView.findViewById(R.id.iv_three_dot);
    }

    /**
     * Fetches one page and merges it through processResponse; both callbacks clear loading, so a
     * failed or empty response lets the next forward scroll retry.
     */
    private void loadMoreData(int pageNumber) {
        // Plain concatenation: a prefix ending in "page=" with page 4 gives a URL ending in
        // "page=4".
        String finalUrl = loadUrl + pageNumber;

        Call<JsonElement> call = TalvinexApiClient.getClient(mContext).create(TalvinexApiInterface.class).commonGetRequestWithUrl(finalUrl);

        call.enqueue(new Callback<JsonElement>() {
            @Override
            public void onResponse(@NonNull Call<JsonElement> call, @NonNull Response<JsonElement> response) {
                // A null body, such as on an HTTP error, skips merging, and a JSON parse failure
                // is only logged.
                if (response.body() != null) {
                    try {
                        JSONObject jsonResponse = new JSONObject(response.body().toString());
                        processResponse(jsonResponse);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                loading = false;
            }

            @Override
            public void onFailure(@NonNull Call<JsonElement> call, @NonNull Throwable t) {
                loading = false;
            }
        });
    }

    /**
     * Expects a JSON object with resultPayload.photos as an array of photos, maps it to Photo2
     * objects with Gson and appends only unseen ids.
     */
    private void processResponse(JSONObject jsonResponse) {
        Gson gson = new Gson();
        ArrayList<Photo2> newSlidingImageList = new ArrayList<>();
        try {
            // A missing key or a mapping error throws and is caught below, so the list and adapter
            // stay as they were.
            newSlidingImageList = gson.fromJson(jsonResponse.getJSONObject("resultPayload").getJSONArray("photos").toString()
                    , new TypeToken<ArrayList<Photo2>>() {
                    }.getType());

            // Because accepted items are added to slidingImageList inside the loop, a second copy
            // of an id within the same response is also skipped; with current ids {1,2,3} and a
            // response {3,4,4}, only one 4 is added.
            for (int i = 0; i < newSlidingImageList.size(); i++) {
                // A new item is appended only when no item of the current list holds its id.
                boolean isNew = true;
                for (Photo2 photo : slidingImageList) {
                    if (photo.getId() == newSlidingImageList.get(i).getId()) isNew = false;
                }
                if (isNew) {
                    slidingImageList.add(newSlidingImageList.get(i));
                }
            }

            recyclerFullScreenAdapter.notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Picks a delete endpoint, shows a blocking progress dialog, and removes the photo locally
     * only after the server confirms the deletion.
     */
    private void deletePic(Photo2 photo) {
        String deleteUrl;

        // A picture id of 81 selects the weekly delete endpoint; every other value uses the
        // general delete endpoint, both with the photo id appended.
        if (photo.getPictureId() == 81) {
            deleteUrl = "https://www.photo-contest.example/api/images/weeklydelete/" + photo.getId();
        } else {
            deleteUrl = "https://www.photo-contest.example/api/images/delete/" + photo.getId();
        }


        ProgressDialog progressDialog = new ProgressDialog(mContext);
        progressDialog.setMessage("Please Wait...");
        progressDialog.show();
        TalvinexApiClient.getClient(mContext).create(TalvinexApiInterface.class).commonPostRequestWithUrl(deleteUrl).enqueue(new Callback<JsonElement>() {
            @Override
            public void onResponse(@NonNull Call<JsonElement> call, @NonNull Response<JsonElement> response) {
                progressDialog.dismiss();
                if (response.isSuccessful()) {

                    try {
                        if (response.body() != null) {
                            JSONObject jsonObject = new JSONObject(response.body().toString());
                            // String.matches needs the whole message to equal this text, so any
                            // other wording leaves the photo in place with no message to the user.
                            if (jsonObject.getString("message").matches("Successfully Delete")) {
                                Toast.makeText(mContext, "Successfully deleted", Toast.LENGTH_LONG).show();
                                // Removes by object, so this relies on the same Photo2 instance
                                // from the list, which optionsDialog passes.
                                slidingImageList.remove(photo);
                                recyclerFullScreenAdapter.notifyDataSetChanged();

                                RemovePhoto removePhoto = new RemovePhoto(photo.getId());
                                // Other screens subscribed on the default EventBus receive the
                                // removed id so they can drop the photo too.
                                EventBus.getDefault().post(removePhoto);

                                // When the last photo is gone there is nothing to show, so the
                                // viewer closes itself.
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

    /**
     * Sends the hide or unhide request with the photo id and a fixed string resource; on success
     * the photo leaves this list either way, but only a hide is broadcast on EventBus.
     */
    private void hideUnhidePic(Photo2 photo, boolean isHide) {
        ProgressDialog progressDialog = new ProgressDialog(mContext);
        progressDialog.setMessage("Please Wait...");
        progressDialog.show();
        TalvinexApiClient.getClient(mContext).create(TalvinexApiInterface.class).hideOrUnhidePhoto(photo.getId(), mContext.getString(R.string.hide_unhide_contest), isHide).enqueue(new Callback<JsonElement>() {
            @Override
            public void onResponse(@NonNull Call<JsonElement> call, @NonNull Response<JsonElement> response) {
                progressDialog.dismiss();

                if (response.isSuccessful()) {
                    try {
                        // isSuccessful accepts any 2xx code, but this check narrows it to exactly
                        // 200; a 204, for example, only dismisses the progress dialog.
                        if (response.code() == 200) {

                            // Only hiding tells other screens to drop the photo; unhiding just
                            // confirms with a message.
                            if (isHide) {
                                RemovePhoto removePhoto = new RemovePhoto(photo.getId());
                                EventBus.getDefault().post(removePhoto);
                                Toast.makeText(mContext, R.string.hide_successful, Toast.LENGTH_LONG).show();

                            } else {
                                Toast.makeText(mContext, R.string.unhide_successful, Toast.LENGTH_LONG).show();
                            }

                            // The photo leaves this viewer in both cases, and an empty list closes
                            // the viewer below.
                            slidingImageList.remove(photo);
                            recyclerFullScreenAdapter.notifyDataSetChanged();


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
     * Clears FLAG_KEEP_SCREEN_ON on the host window so the normal screen timeout applies again; it
     * does nothing if the fragment is not attached.
     */
    private void turnScreenOff() {
        if (mActivity != null) {
            mActivity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        }
    }

    /**
     * Sets FLAG_KEEP_SCREEN_ON on the host window so the display stays on while the flag is set.
     */
    private void turnScreenOn() {
        if (mActivity != null) {
            mActivity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        }

    }

    /**
     * Logs a Firebase screen_view event with fixed screen name and class values each time the view
     * is set up.
     */
    private void logEvents() {

        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.SCREEN_NAME, "Contest_Picture_Full_Screen");
        bundle.putString(FirebaseAnalytics.Param.SCREEN_CLASS, "RecyclerFullScreenFragment");

        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SCREEN_VIEW, bundle);

    }

    /**
     * Matches the type case-insensitively against four string resources. Follow and follower apply
     * at once; following and mutual ask for confirmation first. Each applied change updates every
     * photo by the same poster, refreshes the adapter, adjusts OfflineInfo and sends the server
     * request.
     */
    @Override
    public void changeRelations(String type, Photo2 photo) {
        if (type.equalsIgnoreCase(mContext.getString(R.string.txt_follow))) {
            offlineInfo.saveInterests(false);

            // Following someone raises the stored following count by one and clears the interests
            // flag.
            offlineInfo.saveFollowingCounter(offlineInfo.getFollowingCounter() + 1);

            // The same poster can appear on several photos, so every matching entry gets the same
            // flags rather than only the tapped one.
            for (int i = 0; i < slidingImageList.size(); i++) {
                if (photo.getPoster().getUserId().equalsIgnoreCase(slidingImageList.get(i).getPoster().getUserId())) {
                    Photo2 photo2 = slidingImageList.get(i);
                    photo2.setMe_follow(true);
                    photo2.setHe_follow(false);
                    photo2.setIs_mutual(false);
                    slidingImageList.set(i, photo2);
                }

            }
            recyclerFullScreenAdapter.notifyDataSetChanged();

            changeUserRelations(type, photo.getPoster().getUserId());

        } else if (type.equalsIgnoreCase(mContext.getString(R.string.txt_follower))) {
            offlineInfo.saveInterests(false);

            offlineInfo.saveFollowingCounter(offlineInfo.getFollowingCounter() + 1);

            for (int i = 0; i < slidingImageList.size(); i++) {
                if (photo.getPoster().getUserId().equalsIgnoreCase(slidingImageList.get(i).getPoster().getUserId())) {
                    Photo2 photo2 = slidingImageList.get(i);
                    photo2.setMe_follow(false);
                    photo2.setHe_follow(false);
                    photo2.setIs_mutual(true);
                    slidingImageList.set(i, photo2);
                }

            }

            recyclerFullScreenAdapter.notifyDataSetChanged();
            changeUserRelations(type, photo.getPoster().getUserId());

        } else if (type.equalsIgnoreCase(mContext.getString(R.string.txt_following))) {

            // Unfollowing clears all three flags on the poster's photos, but only after the user
            // confirms; Cancel changes nothing.
            final DialogInterface.OnClickListener dialogClickListener = (dialog, which) -> {
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE:
                        for (int i = 0; i < slidingImageList.size(); i++) {
                            if (photo.getPoster().getUserId().equalsIgnoreCase(slidingImageList.get(i).getPoster().getUserId())) {
                                Photo2 photo2 = slidingImageList.get(i);
                                photo2.setMe_follow(false);
                                photo2.setHe_follow(false);
                                photo2.setIs_mutual(false);
                                slidingImageList.set(i, photo2);
                            }
                        }

                        recyclerFullScreenAdapter.notifyDataSetChanged();

                        // The interests flag is set when the count would reach zero or below; a
                        // count of 1 becomes 0 and sets it.
                        if (offlineInfo.getFollowingCounter() - 1 <= 0) {
                            offlineInfo.saveInterests(true);
                        }
                        offlineInfo.saveFollowingCounter(offlineInfo.getFollowingCounter() - 1);
                        changeUserRelations(type, photo.getPoster().getUserId());
                        break;

                    case DialogInterface.BUTTON_NEGATIVE:
                        break;
                }
            };

            android.app.AlertDialog.Builder builder;
            builder = new android.app.AlertDialog.Builder(mContext);
            builder.setMessage("Are you sure?")
                    .setPositiveButton("Unfollow", dialogClickListener)
                    .setNegativeButton("Cancel", dialogClickListener).show();

        } else if (type.equalsIgnoreCase(mContext.getString(R.string.txt_mutual))) {

            // Leaving a mutual relation keeps he_follow true, since the other user still follows
            // back; the count handling matches the following branch.
            final DialogInterface.OnClickListener dialogClickListener = (dialog, which) -> {
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE:
                        for (int i = 0; i < slidingImageList.size(); i++) {
                            if (photo.getPoster().getUserId().equalsIgnoreCase(slidingImageList.get(i).getPoster().getUserId())) {
                                Photo2 photo2 = slidingImageList.get(i);
                                photo2.setMe_follow(false);
                                photo2.setHe_follow(true);
                                photo2.setIs_mutual(false);
                                slidingImageList.set(i, photo2);
                            }
                        }
                        recyclerFullScreenAdapter.notifyDataSetChanged();

                        if (offlineInfo.getFollowingCounter() - 1 <= 0) {
                            offlineInfo.saveInterests(true);
                        }
                        offlineInfo.saveFollowingCounter(offlineInfo.getFollowingCounter() - 1);
                        changeUserRelations(type, photo.getPoster().getUserId());
                        break;

                    case DialogInterface.BUTTON_NEGATIVE:

                        break;
                }
            };

            android.app.AlertDialog.Builder builder;
            builder = new android.app.AlertDialog.Builder(mContext);
            builder.setMessage("Are you sure?")
                    .setPositiveButton("Unfollow", dialogClickListener)
                    .setNegativeButton("Cancel", dialogClickListener).show();

        }

    }

    /**
     * The type is compared case-insensitively with the literal words Follower and Follow; any
     * other type goes to the unfollowing endpoint. Both callbacks are empty, so the request's
     * outcome never changes local state.
     */
    private void changeUserRelations(String type, String followingId) {
        String followURl;

        if (type.equalsIgnoreCase("Follower") || type.equalsIgnoreCase("Follow")) {
            followURl = "https://www.photo-contest.example/api/Follower/Following?id=" + followingId;
            TalvinexApiClient.getClient(mContext).create(TalvinexApiInterface.class).commonPostRequestWithUrl(followURl).enqueue(new Callback<JsonElement>() {
                @Override
                public void onResponse(@NonNull Call<JsonElement> call, @NonNull Response<JsonElement> response) {

                }

                @Override
                public void onFailure(@NonNull Call<JsonElement> call, @NonNull Throwable t) {

                }
            });
        } else {
            followURl = "https://www.photo-contest.example/api/Follower/Unfollowing?id=" + followingId;
            TalvinexApiClient.getClient(mContext).create(TalvinexApiInterface.class).commonPostRequestWithUrl(followURl).enqueue(new Callback<JsonElement>() {
                @Override
                public void onResponse(@NonNull Call<JsonElement> call, @NonNull Response<JsonElement> response) {

                }

                @Override
                public void onFailure(@NonNull Call<JsonElement> call, @NonNull Throwable t) {

                }
            });
        }


    }

    /**
     * Re-applies pixel margins for the new orientation; portrait uses the values from action and
     * shows the title, landscape uses its own values and hides it.
     */
    @Override
    public void onConfigurationChanged(@NotNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        int orientation = newConfig.orientation;

        switch (orientation) {
            case Configuration.ORIENTATION_PORTRAIT:
                RelativeLayout.LayoutParams ivLayoutParams = (RelativeLayout.LayoutParams) ivOptions.getLayoutParams();
                RelativeLayout.LayoutParams rvLayoutParams = (RelativeLayout.LayoutParams) rvFullScreen.getLayoutParams();

                ivLayoutParams.setMargins(0, 140, 60, 0);
                rvLayoutParams.setMargins(60, 0, 60, 100);

                ivOptions.setLayoutParams(ivLayoutParams);
                rvFullScreen.setLayoutParams(rvLayoutParams);

                Utility.showTitle(mContext, rootView);
                break;
            case Configuration.ORIENTATION_LANDSCAPE:

                RelativeLayout.LayoutParams ivLayoutParamsLandScape = (RelativeLayout.LayoutParams) ivOptions.getLayoutParams();
                RelativeLayout.LayoutParams rvLayoutParamsLandScape = (RelativeLayout.LayoutParams) rvFullScreen.getLayoutParams();

                ivLayoutParamsLandScape.setMargins(0, 120, 150, 0);
                rvLayoutParamsLandScape.setMargins(0, 30, 140, 20);

                ivOptions.setLayoutParams(ivLayoutParamsLandScape);
                rvFullScreen.setLayoutParams(rvLayoutParamsLandScape);

                Utility.hideTitle(mContext, rootView);
                break;


        }

    }

    /**
     * Builds the paging variant: a photo list, the URL prefix and page for loading more, and the
     * flags and access type stored as strings.
     */
    public static RecyclerFullScreenFragment2 newInstance(int viewPosition, ArrayList<Photo2> competitionMediumList, String competitionUrl, int page, boolean isStarVisible, PhotoAccessType photoAccessType, boolean isFromContestRunning) {
        RecyclerFullScreenFragment2 fragment = new RecyclerFullScreenFragment2();
        Bundle args = new Bundle();
        args.putInt("view_position", viewPosition);
        args.putInt("page", page);
        args.putString("competition_url", competitionUrl);
        args.putParcelableArrayList("competition_pic_list", competitionMediumList);
        args.putBoolean("is_star_visible", isStarVisible);
        args.putBoolean("is_contest_running", isFromContestRunning);
        args.putString("photoAccessType", photoAccessType.toString());
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Builds the single-photo variant, which stores no URL, page or list, so the pager starts with
     * just this photo.
     */
    public static RecyclerFullScreenFragment2 newInstance(int viewPosition, Photo2 photo, boolean isStarVisible, PhotoAccessType photoAccessType, boolean isFromContestRunning) {
        RecyclerFullScreenFragment2 fragment = new RecyclerFullScreenFragment2();
        Bundle args = new Bundle();
        args.putInt("view_position", viewPosition);
        args.putParcelable("photo", photo);
        args.putBoolean("is_star_visible", isStarVisible);
        args.putBoolean("is_contest_running", isFromContestRunning);
        args.putString("photoAccessType", photoAccessType.toString());
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The Photo-typed overload of the interface method has no body here; only the Photo2 overload
     * above acts on relation changes.
     */
    @Override
    public void changeRelations(String type, Photo photo) {

    }

}
