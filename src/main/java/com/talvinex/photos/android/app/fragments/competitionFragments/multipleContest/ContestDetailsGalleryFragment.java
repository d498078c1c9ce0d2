/*
 * Shows a contest's photos in a three-column grid, loaded page by page from the server through
 * Retrofit: the user's own entries when "from" is "myImage", otherwise all entries. onCreateView
 * finds the views, then action wires the refresh, retry and scroll listeners, builds the adapter
 * over the shared compPicsUrls list and starts the first load. loadingImage fetches the page at
 * pageNumber, hands the JSON to processResponse to merge and de-duplicate it, then advances
 * pageNumber and may chain the next page; 400, 401 and 403 replies go through regenerateCode,
 * which logs in again and retries. An EventBus subscription keeps the list and the upload-allowed
 * state in step when a photo is removed.
 */
package com.talvinex.photos.android.app.fragments.competitionFragments.multipleContest;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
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
import com.talvinex.photos.android.app.fragments.upload.UploadFragment;
import com.talvinex.photos.android.app.interfaces.TalvinexApiInterface;
import com.talvinex.photos.android.app.modelData.ItemContest;
import com.talvinex.photos.android.app.modelData.RemovePhoto;
import com.talvinex.photos.android.app.network.TalvinexApiClient;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Set;
import java.util.TreeSet;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ContestDetailsGalleryFragment extends Fragment {
    private final String TAG = "ContestDetails";
    private static final String FROM = "from";
    private static final String CONTEST = "contest";
    public OfflineInfo offlineInfo;
    public PullRefreshLayout pullRefreshLayout;
    public TextView tvJoinNow, tvNoPhoto;
    private Context mContext;
    private Activity mActivity;
    /**
     * Next page to request, starting at 1. Refresh, retry and onStop reset it to 1, and it goes up
     * by one after each response that is not an auth error.
     */
    private int pageNumber = 1;
    /**
     * Counts re-login attempts over the fragment's life. Nothing resets it, so the third auth
     * failure in total takes the give-up path in regenerateCode.
     */
    private int tokenGeneratingCounter = 0;
    private String from;
    private boolean isUploadable = false;
    /**
     * Both stay -1 until page 1 of the "myImage" view reports real values; removePicture changes
     * the count only once both are set.
     */
    int uploadedPhotoCount = -1, maxPhotoCount=-1;
    /**
     * Backing list for the adapter. After action creates it, it is only cleared and refilled in
     * place, never reassigned.
     */
    private ArrayList<Photo2> compPicsUrls;
    private RecyclerView rvGallery;
    private int pastVisiblesItems, visibleItemCount, totalItemCount;
    private CompetitionData2 compAdapt;
    /**
     * True while a page request is in flight; the scroll listener checks it so it does not start a
     * second request.
     */
    private boolean loading;
    private LinearLayout ll_no_join, llOffline;
    private Button btnRetry;
    private GridLayoutManager layoutManager;
    private ItemContest itemContest;
    private FirebaseAnalytics mFirebaseAnalytics;
    private TalvinexApiInterface apiService;
    /**
     * The most recent page request, kept so onStop can cancel it.
     */
    private Call<JsonElement> call;

    public ContestDetailsGalleryFragment() {
    }

    /**
     * Needs initialize to have run first, because it uses the found views, and needs onCreate to
     * have set from and itemContest.
     */
    private void action(View view) {
        // onCreateView can run again on the same instance after onDestroyView unregisters, and
        // EventBus rejects registering an object twice, hence the guard.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        offlineInfo = new OfflineInfo(view.getContext());
        loading = false;
        // Refresh empties the list and restarts from page 1. It also clears loading so a stuck
        // flag cannot block paging, and it stops the spinner at once instead of waiting for data.
        pullRefreshLayout.setOnRefreshListener(() -> {
            loading = false;
            compPicsUrls.clear();
            compAdapt.notifyDataSetChanged();
            pullRefreshLayout.setRefreshing(false);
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
        // Retry resets only the page number. The old list stays until processResponse clears it on
        // page 1.
        btnRetry.setOnClickListener(view1 -> {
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
        // The adapter gets the URL without a page number, plus the current pageNumber (1 here).
        // Its last argument is simply itemContest.isRunning().
        if (from.equalsIgnoreCase("myImage")) {
            if (itemContest.isRunning()) {
                compAdapt = new CompetitionData2(mContext, compPicsUrls, "https://www.photo-contests.example/api/images/GetContestMyPhotos/" + itemContest.id + "/", pageNumber, itemContest.isRunning, PhotoAccessType.NON_ARCHIVE, true);
            } else {
                compAdapt = new CompetitionData2(mContext, compPicsUrls, "https://www.photo-contests.example/api/images/GetContestMyPhotos/" + itemContest.id + "/", pageNumber, itemContest.isRunning, PhotoAccessType.NON_ARCHIVE, false);
            }
        } else {
            if (itemContest.isRunning()) {
                compAdapt = new CompetitionData2(mContext, compPicsUrls, "https://www.photo-contests.example/api/images/GetContestAllPhotos/" + itemContest.id + "/", pageNumber, itemContest.isRunning, PhotoAccessType.NON_ARCHIVE, true);
            } else {
                compAdapt = new CompetitionData2(mContext, compPicsUrls, "https://www.photo-contests.example/api/images/GetContestAllPhotos/" + itemContest.id + "/", pageNumber, itemContest.isRunning, PhotoAccessType.NON_ARCHIVE, false);
            }
        }
        layoutManager = new GridLayoutManager(mContext, 3);
        rvGallery.setLayoutManager(layoutManager);
        rvGallery.setItemAnimator(new DefaultItemAnimator());
        rvGallery.setAdapter(compAdapt);
        compAdapt.notifyDataSetChanged();
        // Pull-to-refresh is enabled only while the first item is visible, so a downward drag in
        // the middle of the list scrolls instead of refreshing.
        rvGallery.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                if (layoutManager.findFirstVisibleItemPosition() == 0) {
                    pullRefreshLayout.setEnabled(true);
                } else {
                    pullRefreshLayout.setEnabled(false);
                    if (dy > 0) {
                        visibleItemCount = layoutManager.getChildCount();
                        totalItemCount = layoutManager.getItemCount();
                        pastVisiblesItems = layoutManager.findFirstVisibleItemPosition();
                        // Example: with 90 items, the first visible at 45 and 15 visible, 60 >= 60
                        // triggers a load. With the first visible at 40 the sum is 55 < 60, so
                        // nothing happens.
                        if (!loading) {
                            // Load the next page once the user is within 30 items of the end
                            if ((visibleItemCount + pastVisiblesItems) >= totalItemCount - 30) {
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
        // Opens an UploadFragment for this contest and keeps this screen on the back stack.
        tvJoinNow.setOnClickListener(view12 -> Utility.replaceFramgentWithBackStack(mActivity, UploadFragment.newInstance(true, itemContest)));

        // First load. When offline, the offline panel with the retry button replaces the list.
        if (Utility.isConnected(mContext)) {
            loadingImage();
        } else {
            Utility.noConnetionMsg(mContext);
            llOffline.setVisibility(View.VISIBLE);
            pullRefreshLayout.setVisibility(View.GONE);
            rvGallery.setVisibility(View.GONE);
        }
        // mFirebaseAnalytics must be set before logEvents uses it.
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(mContext);
        logEvents();
    }

    private void initialize(View view) {
        rvGallery = view.findViewById(R.id.gallerygrid);
        pullRefreshLayout = view.findViewById(R.id.pullRefreshLayout);
        ll_no_join = view.findViewById(R.id.ll_no_join);
        tvJoinNow = view.findViewById(R.id.tv_join_now);
        tvNoPhoto = view.findViewById(R.id.tv_no_photo);
        btnRetry = view.findViewById(R.id.btn_try);
        llOffline = view.findViewById(R.id.ll_offline);
    }

    /**
     * Sets loading before the request so the scroll listener skips re-entry. Each call builds a
     * new client and stores it in apiService, which regenerateCode then reuses for the login
     * request.
     */
    private void loadingImage() {
        loading = true;
        String contestUrl;
        if (from.equalsIgnoreCase("myImage")) {
            contestUrl = "https://www.photo-contests.example/api/images/GetContestMyPhotos/" + itemContest.id + "/" + pageNumber;
        } else {
            contestUrl = "https://www.photo-contests.example/api/images/GetContestAllPhotos/" + itemContest.id + "/" + pageNumber;
        }
        apiService = TalvinexApiClient.getClient(mContext).create(TalvinexApiInterface.class);
        call = apiService.commonGetRequestWithUrl(contestUrl);
        call.enqueue(new Callback<JsonElement>() {
            @Override
            public void onResponse(@NonNull Call<JsonElement> call, @NonNull Response<JsonElement> response) {
                // All three codes are handled as an expired token. The page is not advanced, and
                // loading stays true until a retried load finishes.
                if (response.code() == 400 || response.code() == 403 || response.code() == 401) {
                    regenerateCode(call);
                } else {
                    // Any other status, error or not, shows the list and advances the page. A null
                    // body simply adds nothing.
                    llOffline.setVisibility(View.GONE);
                    pullRefreshLayout.setVisibility(View.VISIBLE);
                    rvGallery.setVisibility(View.VISIBLE);
                    if (response.body() != null) {
                        try {
                            JSONObject responseJson = new JSONObject(response.body().toString());
                            processResponse(responseJson);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    // Trace: page 1 returns, pageNumber becomes 2 and page 2 is requested at once.
                    // The same happens for page 3. After page 3, pageNumber is 4 (even), so
                    // chaining stops until a scroll. A scroll-triggered load of page 4 makes it 5
                    // (odd), so page 5 follows, which means each scroll load fetches two pages.
                    loading = false;
                    pageNumber++;
                    // Preload the first three pages, then every other page
                    if (pageNumber <= 3) {
                        loadingImage();
                    } else {
                        if ((pageNumber % 2) == 1) {
                            loadingImage();
                        }
                    }
                }
            }

            @Override
            public void onFailure(@NonNull Call<JsonElement> call, @NonNull Throwable t) {
                // A cancelled call, from onStop or regenerateCode, fails silently. Any other
                // failure shows the no-connection message.
                loading = false;
                if (!call.isCanceled()) {
                    Utility.noConnetionMsg(mContext);
                }
            }
        });
    }

    private void logEvents() {
        Bundle params = new Bundle();
        params.putString(FirebaseAnalytics.Param.SCREEN_NAME, "ContestDetailsGallery");
        params.putString(FirebaseAnalytics.Param.SCREEN_CLASS, "ContestDetailsGalleryFragment");
        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SCREEN_VIEW, params);
    }

    /**
     * Any case of "myImage" selects the user's own photos; any other value selects all photos.
     */
    public static ContestDetailsGalleryFragment newInstance(String from, ItemContest itemContest) {
        ContestDetailsGalleryFragment fragment = new ContestDetailsGalleryFragment();
        Bundle args = new Bundle();
        args.putString(FROM, from);
        args.putParcelable(CONTEST, itemContest);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Expects resultPayload.photos to be an array; a missing key throws JSONException, which
     * loadingImage catches and prints. On page 1 the list is cleared before parsing, so a bad
     * first page leaves it empty.
     */
    private void processResponse(JSONObject responseJson) throws JSONException {
        Gson gson = new Gson();

        if (pageNumber == 1) {
            compPicsUrls.clear();
            compAdapt.notifyDataSetChanged();
        }
        ArrayList<Photo2> tempList = gson.fromJson(responseJson.getJSONObject("resultPayload").getJSONArray("photos").toString(), new TypeToken<ArrayList<Photo2>>() {
        }.getType());
        // The page is appended, then the whole list is rebuilt without repeated ids, keeping the
        // first occurrence. For example, ids [5,7] plus a page of [7,9] give [5,7,9].
        compPicsUrls.addAll(tempList);
        ArrayList<Photo2> uniqueList = new ArrayList<>(removeDuplicates(compPicsUrls));
        compPicsUrls.clear();
        compPicsUrls.addAll(uniqueList);
        compAdapt.notifyDataSetChanged();
        // Upload limits and the empty-state panel are decided from page 1 only.
        if (pageNumber == 1) {
            if (from.equalsIgnoreCase("myImage")) {
                // This runs only when both keys exist. org.json returns the string "null" for JSON
                // null, hence the text comparison. With real numbers, upload stays allowed while
                // uploaded < max: 2 of 3 posts true, 3 of 3 posts false. A null in either field
                // allows upload with an empty limit text.
                if(responseJson.getJSONObject("resultPayload").has("maxPhotoCount") && responseJson.getJSONObject("resultPayload").has("userUploadedPhotoCount")){
                    if(!responseJson.getJSONObject("resultPayload").getString("maxPhotoCount").equals("null") && !responseJson.getJSONObject("resultPayload").getString("userUploadedPhotoCount").equals("null")) {
                        maxPhotoCount = responseJson.getJSONObject("resultPayload").getInt("maxPhotoCount");
                        uploadedPhotoCount = responseJson.getJSONObject("resultPayload").getInt("userUploadedPhotoCount");
                        if (uploadedPhotoCount < maxPhotoCount) {
                            EventBus.getDefault().post(new PhotoUploadable(true, maxPhotoCount + ""));
                        } else {
                            EventBus.getDefault().post(new PhotoUploadable(false, maxPhotoCount + ""));
                        }
                    }
                    else{
                        EventBus.getDefault().post(new PhotoUploadable(true, ""));
                    }
                }
                if (compPicsUrls.size() == 0) {
                    ll_no_join.setVisibility(View.VISIBLE);
                    tvNoPhoto.setText(R.string.you_have_no_submitted_photo);
                } else {
                    ll_no_join.setVisibility(View.GONE);
                }
            } else {

                if (compPicsUrls.size() == 0) {
                    ll_no_join.setVisibility(View.VISIBLE);
                    tvNoPhoto.setText(R.string.be_the_first_photo);
                } else {
                    ll_no_join.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Each call raises the counter. On the third, the failed request is cancelled and
     * Utility.removeFirebaseTokenFromServer runs instead of another login.
     */
    private void regenerateCode(Call<JsonElement> call) {
        tokenGeneratingCounter++;
        if (tokenGeneratingCounter == 3) {
            call.cancel();
            Utility.removeFirebaseTokenFromServer(mActivity, mContext, offlineInfo);
            return;
        }
        String login_url;
        Call<JsonElement> call_Login;
        // Accounts that are not social-media profiles log in with the stored email and password.
        // Social-media profiles use a GET carrying the URL-encoded email.
        if (!offlineInfo.getSocialMediaProfile()) {
            login_url = "https://www.photo-contests.example/api/account/LoginToken";
            call_Login = apiService.login(login_url, offlineInfo.getUserEmail(), offlineInfo.getUserPassword());
        } else {
            login_url = "https://www.photo-contests.example/api/account/FbLogin?email=" + Uri.encode(offlineInfo.getUserEmail());
            call_Login = apiService.commonGetRequestWithUrl(login_url);
        }
        call_Login.enqueue(new Callback<JsonElement>() {
            @Override
            public void onResponse(@NonNull Call<JsonElement> call, @NonNull Response<JsonElement> response) {
                try {
                    if (response.body() != null) {
                        JSONObject jsonObject = new JSONObject(response.body().toString());
                        if (jsonObject.has("access_token")) {
                            offlineInfo.saveToken(jsonObject.getString("access_token"));
                            loadingImage();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(@NonNull Call<JsonElement> call, @NonNull Throwable t) {
                Utility.removeFirebaseTokenFromServer(mActivity, mContext, offlineInfo);
            }
        });
    }

    // Photos with the same id are treated as equal; all others keep their insertion order
    private ArrayList<Photo2> removeDuplicates(ArrayList<Photo2> list) {
        // The TreeSet serves only as a membership test keyed by getId(). The result list records
        // the order, so the output keeps input order rather than id order.
        Set<Photo2> set = new TreeSet<>((a, b) -> {
            if (a.getId() < b.getId()) {
                return -1;
            }
            return a.getId() > b.getId() ? 1 : 0;
        });
        ArrayList<Photo2> result = new ArrayList<>();
        for (Photo2 photo : list) {
            if (set.add(photo)) {
                result.add(photo);
            }
        }
        return result;
    }

    /**
     * Caches the context and casts it to Activity, which assumes the host is an Activity.
     */
    @Override
    public void onAttach(@androidx.annotation.NonNull Context context) {
        super.onAttach(context);
        mContext = context;
        mActivity = (Activity) context;
    }

    /**
     * Without arguments, from and itemContest stay null.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            from = getArguments().getString(FROM);
            itemContest = getArguments().getParcelable(CONTEST);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_contest_details_galary, container, false);
        initialize(view);
        action(view);
        return view;
    }

    /**
     * Pairs with the register call in action, so events stop once the views are gone.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    /**
     * Resets paging and cancels the stored call; its onFailure sees isCanceled() and shows no
     * message. A returning view therefore starts again from page 1.
     */
    @Override
    public void onStop() {
        super.onStop();
        pageNumber = 1;
        if (call != null) {
            call.cancel();
        }
    }

    /**
     * ThreadMode.MAIN already delivers this on the main thread, so runOnUiThread runs the block
     * straight away.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void removePicture(RemovePhoto onRemove) {
        mActivity.runOnUiThread(() -> {
            compAdapt.notifyDataSetChanged();
            // The count drops by one for every removal event, whether or not the photo is in this
            // list. For example, 3 of max 3 becomes 2 and posts true.
            if(uploadedPhotoCount!=-1 && maxPhotoCount!=-1){
                uploadedPhotoCount = uploadedPhotoCount-1;
                if (uploadedPhotoCount < maxPhotoCount) {
                    EventBus.getDefault().post(new PhotoUploadable(true, maxPhotoCount + ""));
                } else {
                    EventBus.getDefault().post(new PhotoUploadable(false, maxPhotoCount + ""));
                }
            }
            int id = onRemove.id;
            // The loop breaks right after removing, because going on iterating a list changed
            // inside a for-each would throw ConcurrentModificationException.
            for (Photo2 photo2 : compPicsUrls) {
                if (photo2.getId() == id) {
                    compPicsUrls.remove(photo2);
                    compAdapt.notifyDataSetChanged();
                    break;
                }
            }
            // Re-applies the same empty-state rule as processResponse, so removing the last photo
            // shows the matching message.
            if (from.equalsIgnoreCase("myImage")) {
                if (compPicsUrls.size() == 0) {
                    ll_no_join.setVisibility(View.VISIBLE);
                    tvNoPhoto.setText(R.string.you_have_no_submitted_photo);
                } else {
                    ll_no_join.setVisibility(View.GONE);
                }
            } else {
                if (compPicsUrls.size() == 0) {
                    ll_no_join.setVisibility(View.VISIBLE);
                    tvNoPhoto.setText(R.string.be_the_first_photo);
                } else {
                    ll_no_join.setVisibility(View.GONE);
                }
            }
        });
    }
}
