/*
 * Shows the signed-in user's hidden competition pictures in a three-column grid, paging through an
 * endpoint built from the user's id. loadingImage requests one page. Its callback passes the JSON
 * to processResponse, which merges the page into the shared list and drops repeated ids, and then
 * chains the next pages. Scrolling near the end, pull-to-refresh, the retry button, the first open
 * and onStart all start loads through the same pageNumber, loading and call fields. A rejected
 * response goes to regenerateCode, which logs in again, saves the new token and repeats the same
 * page.
 */
package com.talvinex.photos.android.app.fragments.photoArchive;

import android.net.Uri;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.baoyz.widget.PullRefreshLayout;
import com.talvinex.photos.android.app.R;
import com.talvinex.photos.android.app.Utility;
import com.talvinex.photos.android.app.database.OfflineInfo;
import com.talvinex.photos.android.app.enam.PhotoAccessType;
import com.talvinex.photos.android.app.fragments.competitionFragments.multipleContest.CompetitionData2;
import com.talvinex.photos.android.app.fragments.competitionFragments.multipleContest.Photo2;
import com.talvinex.photos.android.app.interfaces.TalvinexApiInterface;
import com.talvinex.photos.android.app.network.TalvinexApiClient;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;
import java.util.TreeSet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ContestArchiveGaleryFragment extends Fragment {
    private Activity mActivity;
    private Context mContext;
    private ArrayList<Photo2> compPicsUrls;
    private RecyclerView rvGallery;
    private CompetitionData2 compAdapt;
    /**
     * Next page to request. Refresh and retry set it back to 1, and it advances only after a
     * response that isn't rejected.
     */
    private int pageNumber = 1;
    /**
     * Counts rejected responses in a row. Any response that isn't rejected resets it, and the
     * third rejection ends the re-login attempts.
     */
    private int tokenGeneratingCounter = 0;
    private int pastVisiblesItems, visibleItemCount, totalItemCount;
    public OfflineInfo offlineInfo;
    /**
     * True while a page request is pending. Only the scroll listener checks it before starting a
     * load.
     */
    private boolean loading;
    /**
     * Whether a load was pending when the fragment stopped, so onStart can restart it.
     */
    private boolean resumeLoading;
    private GridLayoutManager layoutManager;
    public PullRefreshLayout pullRefreshLayout;
    private TextView tvNoPhoto;
    private Button btnRetry;
    private LinearLayout llOffline;
    private TalvinexApiInterface apiService;
    /**
     * The latest page request. Refresh and onStop cancel it, and onFailure compares against it to
     * spot stale callbacks.
     */
    private Call<JsonElement> call;
    private FirebaseAnalytics mFirebaseAnalytics;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_photo_archive_galery, container, false);
        // Must run after initialize, because action attaches listeners to the views that
        // initialize looks up.
        initialize(view);
        action(view);
        return view;
    }

    private void initialize(View view) {
        tvNoPhoto = view.findViewById(R.id.tv_no_data);
        rvGallery = view.findViewById(R.id.gallerygrid);
        pullRefreshLayout = view.findViewById(R.id.pullRefreshLayout);
        btnRetry = view.findViewById(R.id.btn_try);
        llOffline = view.findViewById(R.id.ll_offline);
    }

    private void action(View view) {
        // Provides the user id used in every URL, plus the stored credentials and token used for
        // re-login.
        offlineInfo = new OfflineInfo(view.getContext());
        loading = false;
        pageNumber = 1;
        resumeLoading = false;
        // Refresh cancels any pending page, empties the grid and starts again from page 1. The
        // spinner is hidden at once instead of when data arrives. The list and adapter used here
        // are created further down, which works because the listener only runs after action
        // returns.
        pullRefreshLayout.setOnRefreshListener(() -> {
            if (call != null) {
                call.cancel();
            }
            loading = false;
            compPicsUrls.clear();
            compAdapt.notifyDataSetChanged();
            pullRefreshLayout.setRefreshing(false);
            pageNumber = 1;
            if (Utility.isConnected(mContext)) {
                loadingImage();
            } else {
                Utility.noConnetionMsg(mContext);
                // With no connection, the offline panel holding the retry button replaces the
                // grid.
                llOffline.setVisibility(View.VISIBLE);
                pullRefreshLayout.setVisibility(View.GONE);
                rvGallery.setVisibility(View.GONE);
            }
        });

        // Retry keeps the current items. Because pageNumber is 1, processResponse clears them when
        // the first page arrives.
        btnRetry.setOnClickListener(v -> {
            pageNumber = 1;
            if (Utility.isConnected(mContext)) {
                loadingImage();
            } else {
                Utility.noConnetionMsg(mContext);
                llOffline.setVisibility(View.VISIBLE);
                pullRefreshLayout.setVisibility(View.GONE);
                rvGallery.setVisibility(View.GONE);
            }
        });

        compPicsUrls = new ArrayList<>();
        // The adapter receives the same user-specific base URL this fragment pages through, along
        // with the starting page number.
        compAdapt = new CompetitionData2(mContext, compPicsUrls, "https://www.photos.example/android/api/profile/getAllHiddenCompetitionPictures/" + offlineInfo.getUserId() + "/", pageNumber, true, PhotoAccessType.ARCHIVE, false);
        layoutManager = new GridLayoutManager(mContext, 3);
        rvGallery.setLayoutManager(layoutManager);
        rvGallery.setItemAnimator(new DefaultItemAnimator());
        rvGallery.setAdapter(compAdapt);
        compAdapt.notifyDataSetChanged();
        rvGallery.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {

                // Pull-to-refresh is enabled only while the first item is visible, so a downward
                // swipe in the middle of the list scrolls instead of refreshing.
                if(layoutManager.findFirstVisibleItemPosition() == 0) {
                    pullRefreshLayout.setEnabled(true);
                } else {
                    pullRefreshLayout.setEnabled(false);
                    // Only scrolling toward the end can trigger paging.
                    if(dy > 0) {
                        visibleItemCount = layoutManager.getChildCount();
                        totalItemCount = layoutManager.getItemCount();
                        pastVisiblesItems = layoutManager.findFirstVisibleItemPosition();
                        if (!loading) {
                            // Loads when the visible range reaches within 30 items of the end. For
                            // example, 12 visible children starting at position 20 of 60 gives 32
                            // >= 30.
                            if ((visibleItemCount + pastVisiblesItems) >= (totalItemCount - 30)) {
                                if (Utility.isConnected(mContext)) {
                                    loadingImage();
                                } else {
                                    Utility.noConnetionMsg(mContext);
                                }
                            }
                        }
                    }
                }
            }
        });

        // First load, started as soon as the view is built.
        if (Utility.isConnected(mContext)) {
            loadingImage();
        } else {
            Utility.noConnetionMsg(mContext);
            llOffline.setVisibility(View.VISIBLE);
            pullRefreshLayout.setVisibility(View.GONE);
            rvGallery.setVisibility(View.GONE);
        }
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(mContext);
        logEvents();
    }

    private void loadingImage() {
        // Set before the request so the scroll listener does not start a duplicate while this page
        // is pending.
        loading = true;
        // Built from pageNumber as it is right now, so every caller must set pageNumber before
        // calling.
        String url = "https://www.photos.example/android/api/profile/getAllHiddenCompetitionPictures/"+offlineInfo.getUserId()+"/"+pageNumber;
        apiService = TalvinexApiClient.getClient(mContext).create(TalvinexApiInterface.class);
        call = apiService.commonGetRequestWithUrl(url);
        call.enqueue(new Callback<JsonElement>() {
            @Override
            public void onResponse(@NonNull Call<JsonElement> call, @NonNull Response<JsonElement> response) {
                // Rejected token: log in again to get a fresh one
                if (response.code() == 400 || response.code() == 403 || response.code() == 401) {
                    // The rejected call is passed on so regenerateCode can cancel it when it stops
                    // retrying.
                    regenerateCode(call);
                } else {
                    tokenGeneratingCounter = 0;
                    // Any response that isn't rejected brings the grid back, even when the body is
                    // empty or fails to parse.
                    llOffline.setVisibility(View.GONE);
                    pullRefreshLayout.setVisibility(View.VISIBLE);
                    rvGallery.setVisibility(View.VISIBLE);

                    // A parse error is only printed. The page counter still advances below, so
                    // that page is not requested again.
                    if(response.body() != null) {
                        try {
                            JSONObject responseJson = new JSONObject(response.body().toString());
                            processResponse(responseJson);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    loading = false;
                    pageNumber++;
                    // Prefetch the first pages, then keep loading every other page
                    if (pageNumber <= 3) {
                        loadingImage();
                    } else {
                        if (pageNumber %2 == 1) {
                            loadingImage();
                        }
                    }
                }
            }
            @Override
            public void onFailure(@NonNull Call<JsonElement> call, @NonNull Throwable t) {
                // A cancelled request's failure can be delivered after refresh has already stored
                // a newer call. The identity check stops that stale callback from clearing loading
                // for the newer request.
                if (call == ContestArchiveGaleryFragment.this.call) {
                    loading = false;
                    // Cancels from refresh or onStop are expected and do not show the retry panel.
                    if (!call.isCanceled()) {
                        showRetry();
                    }
                }
            }
        });
    }

    private void showRetry() {
        // Replaces the grid with the offline panel so the retry button can be reached.
        loading = false;
        llOffline.setVisibility(View.VISIBLE);
        pullRefreshLayout.setVisibility(View.GONE);
        rvGallery.setVisibility(View.GONE);
    }

    private void logEvents() {
        // Logs one screen-view event with a fixed screen name and class each time the view is
        // created.
        Bundle params = new Bundle();
        params.putString(FirebaseAnalytics.Param.SCREEN_NAME, "ContestArchiveGalery");
        params.putString(FirebaseAnalytics.Param.SCREEN_CLASS, "ContestArchiveGaleryFragment");
        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SCREEN_VIEW, params);
    }

    private void processResponse(JSONObject responseObject) throws JSONException {
        Gson currentGson = new Gson();
        // Page 1 means a fresh load from the first open, refresh or retry, so old items are
        // dropped before the new ones are added.
        if (pageNumber == 1) {
            compPicsUrls.clear();
            compAdapt.notifyDataSetChanged();
        }

        // Expects resultPayload.model.weeklyCompetitonPictures. A missing key throws
        // JSONException, which onResponse catches and prints, leaving the list as it stood after
        // the clear above.
        JSONObject payloadObject = responseObject.getJSONObject("resultPayload");
        JSONObject modelObject = payloadObject.getJSONObject("model");
        JSONArray picsArray = modelObject.getJSONArray("weeklyCompetitonPictures");

        Type collectionType = new TypeToken<ArrayList<Photo2>>(){}.getType();
        // Parses the whole array in one step as a list of Photo2. An empty array adds nothing.
        ArrayList<Photo2> singlePageSet = currentGson.fromJson(picsArray.toString(), collectionType);
        compPicsUrls.addAll(singlePageSet);

        // Pages can overlap, so the whole merged list is deduplicated after every page.
        ArrayList<Photo2> withOutDuplicates = new ArrayList<>(removeDuplicates(compPicsUrls));
        compPicsUrls.clear();
        compPicsUrls.addAll(withOutDuplicates);
        compAdapt.notifyDataSetChanged();

        // The empty-state text depends on the merged list, not on the size of this page.
        if (compPicsUrls.isEmpty()) {
            tvNoPhoto.setVisibility(View.VISIBLE);
        } else {
            tvNoPhoto.setVisibility(View.GONE);
        }
    }

    private void regenerateCode(Call<JsonElement> myCall) {
        tokenGeneratingCounter = tokenGeneratingCounter + 1;
        // On the third rejection in a row, the pending call is cancelled and
        // removeFirebaseTokenFromServer runs instead of another login.
        if (tokenGeneratingCounter == 3) {
            myCall.cancel();
            Utility.removeFirebaseTokenFromServer(mActivity, mContext, offlineInfo);
            return;
        }
        Call<JsonElement> call;
        // When getSocialMediaProfile is false, the stored email and password go through
        // apiService.login. Otherwise the email is percent-encoded into the query string of a GET.
        if (!offlineInfo.getSocialMediaProfile()) {
            call = apiService.login("https://www.photos.example/api/account/LoginToken", offlineInfo.getUserEmail(), offlineInfo.getUserPassword());
        } else {
            String url = "https://www.photos.example/api/account/FbLogin?email=" + Uri.encode(offlineInfo.getUserEmail());
            call = apiService.commonGetRequestWithUrl(url);
        }
        call.enqueue(new Callback<JsonElement>() {
            @Override
            public void onResponse(@NonNull Call<JsonElement> callToken, @NonNull retrofit2.Response<JsonElement> response) {
                // A body with access_token saves the token and repeats the same page. Any other
                // body, or a parse error, falls through to the retry panel.
                try {
                    String accessToken = "";
                    if (response.body() != null) {
                        JSONObject responseJson = new JSONObject(response.body().toString());
                        if (responseJson.has("access_token")) {
                            accessToken = responseJson.getString("access_token");
                            offlineInfo.saveToken(accessToken);
                            loadingImage();
                            return;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                showRetry();
            }

            @Override
            public void onFailure(@NonNull Call<JsonElement> call, @NonNull Throwable t) {
                // A failed login request goes straight to removeFirebaseTokenFromServer without
                // showing the retry panel.
                Utility.removeFirebaseTokenFromServer(mActivity, mContext, offlineInfo);
            }
        });
    }

    /**
     * Keeps the first photo for each id, in list order; for example, ids 5, 7, 5 become 5, 7. Ids
     * are compared with equals and hashCode, and a null id is kept once like any other value.
     */
    private ArrayList<Photo2> removeDuplicates(ArrayList<Photo2> photoArr) {

        Set<Object> seenIds = new HashSet<>();
        ArrayList<Photo2> picsList = new ArrayList<>();
        for (Photo2 photo : photoArr) {
            if (seenIds.add(photo.getId())) {
                picsList.add(photo);
            }
        }
        return picsList;
    }
    
    @Override
    public void onStop() {
        super.onStop();
        // Captured before cancelling, because the cancelled call's onFailure clears loading.
        resumeLoading = loading;
        if (call != null) {
            call.cancel();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Restarts at the interrupted page. pageNumber did not advance, because that response
        // never arrived.
        if (resumeLoading) {
            resumeLoading = false;
            loadingImage();
        }
    }
    
    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        mContext = context;
        // The host context must be an Activity, or this cast throws ClassCastException.
        mActivity = (Activity) context;
    }
}
