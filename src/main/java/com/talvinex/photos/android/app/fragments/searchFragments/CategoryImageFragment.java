/*
 * Shows one photo category as a three-column grid, filled page by page from a URL that ends in the
 * category id and page number. onCreateView looks up the views in initialize, then action builds
 * the adapter over the shared recentsPics list and starts the first load, which chains itself
 * through pages 1 to 3; later pages come from scrolling near the end. The loading and
 * requestPending flags and pg are shared by the scroll listener, pull-to-refresh, retry and the
 * network callbacks to decide when a request may start and which page it asks for. Without a
 * connection an offline panel with a retry button replaces the grid.
 */
package com.talvinex.photos.android.app.fragments.searchFragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.baoyz.widget.PullRefreshLayout;
import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;
import com.talvinex.photos.android.app.R;
import com.talvinex.photos.android.app.Utility;
import com.talvinex.photos.android.app.adapters.RecyclerGridAdapterAllCategoryImages;
import com.talvinex.photos.android.app.database.OfflineInfo;
import com.talvinex.photos.android.app.fragments.competitionFragments.CompetitionFragment;
import com.talvinex.photos.android.app.fragments.mainFeedFragments.MainFeedFragment;
import com.talvinex.photos.android.app.fragments.notificationFragments.NotificationFragment;
import com.talvinex.photos.android.app.fragments.upload.UploadFragment;
import com.talvinex.photos.android.app.fragments.userProfileFragments.UserProfileFragment;
import com.talvinex.photos.android.app.interfaces.TalvinexApiInterface;
import com.talvinex.photos.android.app.modelData.Photo;
import com.talvinex.photos.android.app.network.TalvinexApiClient;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;
import java.util.TreeSet;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CategoryImageFragment extends Fragment {

    /**
     * Bundle keys written by newInstance and read back by onCreate.
     */
    private static final String CATEGORYID = "categoryId";
    private static final String CATEGORYTITLE = "categoryTitle";

    private static CategoryImageFragment fragment = null;
    private Context mContext;
    private Activity mActivity;
    private ProgressDialog progressDialog;

    private FirebaseAnalytics mFirebaseAnalytics;

    private FloatingActionMenu menuDown;
    private FloatingActionButton notificationFAB, profileFAB, competitionFAB, homeFAB, cameraFAB, searchFAB;
    private PullRefreshLayout pullRefreshLayout;
    private RecyclerView rvPictures;
    private Toolbar toolbar_see_all_category_pic;
    private Button btnRetry;
    private LinearLayout llOffline;

    private View rootView;

    /**
     * Defaults used only when the fragment has no arguments; with arguments present onCreate
     * replaces both, and a missing key gives null.
     */
    private String categoryId = "1";
    private String categoryTitle = "";

    private RecyclerGridAdapterAllCategoryImages recentsAdapter;
    /**
     * The one list the adapter shows; loads and refreshes change it in place and then notify the
     * adapter instead of swapping it.
     */
    private ArrayList<Photo> recentsPics;

    private int pastVisiblesItems;
    private int visibleItemCount;
    private int totalItemCount;
    /**
     * While true, the scroll listener requests nothing; it is raised when a request starts and by
     * noConnectionMsg, and cleared after a failure or a response with a body.
     */
    private boolean loading = true;
    /**
     * True only while a call is in flight; the refresh gesture checks it together with loading.
     */
    private boolean requestPending = false;
    /**
     * Next page to request, starting at 1; it rises only after a response with a body and is reset
     * to 1 by the first load, refresh and retry.
     */
    private int pg = 1;
    private GridLayoutManager gridLayoutManager;
    private OfflineInfo offlineInfo;

    @Override
    public void onAttach(@NonNull Context context) {
        // The context is kept as an Activity for the dialog, orientation lock and fragment
        // transactions, so the host has to be an Activity or the cast throws ClassCastException.
        super.onAttach(context);
        mContext = context;
        mActivity = (Activity) mContext;
    }

    /**
     * Returns a new instance that holds the given category as its arguments.
     */
    public static CategoryImageFragment newInstance(String categoryId, String categoryTitle) {
        CategoryImageFragment fragment = new CategoryImageFragment();
        Bundle bundle = new Bundle();
        bundle.putString(CATEGORYID, categoryId);
        bundle.putString(CATEGORYTITLE, categoryTitle);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            categoryId = getArguments().getString(CATEGORYID);
            categoryTitle = getArguments().getString(CATEGORYTITLE);
        }
    }

    @SuppressLint("SourceLockedOrientationActivity")
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Portrait is requested before inflating; initialize must run before action because action
        // uses every view it looks up.
        mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        rootView = inflater.inflate(R.layout.fragment_category_image, container, false);
        initialize(rootView);
        action(rootView);
        return rootView;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The home item is consumed with no action here; toolbar back navigation is handled by the
        // listener set in action.
        switch (item.getItemId()) {
            case android.R.id.home:
                return true;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();

        // offlineInfo is created in action, which runs from onCreateView before onResume. Once
        // notifications are marked seen, the menu and notification button return to the normal
        // colour and icons.
        if (offlineInfo.getUserNotificationSeen()) {
            menuDown.setMenuButtonColorNormal(ContextCompat.getColor(mContext, R.color.fabColor));
            notificationFAB.setColorNormal(ContextCompat.getColor(mContext, R.color.fabColor));

            menuDown.getMenuIconView().setImageResource(R.drawable.ic_fab_menu);
            notificationFAB.setImageResource(R.drawable.ic_fab_notification);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        menuDown.close(true);
    }

    @Override
    public void onStop() {
        super.onStop();
        // A loading dialog still showing when the screen stops is dismissed, and the menu and
        // keyboard are closed with it.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        menuDown.close(true);
        Utility.hideSoftKeyBoard(mContext, rootView);
    }

    private void action(View rootView) {
        toolbar_see_all_category_pic.setTitle(categoryTitle);

        progressDialog = new ProgressDialog(mContext);
        progressDialog.setMessage("Loading...");
        Utility.showTitle(mContext, rootView);

        offlineInfo = new OfflineInfo(mContext);
        recentsPics = new ArrayList<>();
        // The adapter gets the same recentsPics list, the base URL without a page number and the
        // current page, so later changes to the list appear after notifyDataSetChanged.
        recentsAdapter = new RecyclerGridAdapterAllCategoryImages(mActivity, mContext, recentsPics, ((AppCompatActivity) mActivity).getSupportFragmentManager(), "https://www.photos.example/api/images/GetPhotosByInterestId/" + categoryId + "/", pg, "search", "Recent", categoryTitle, true);
        gridLayoutManager = new GridLayoutManager(mContext, 3);
        rvPictures.setLayoutManager(gridLayoutManager);
        rvPictures.setAdapter(recentsAdapter);

        // Runs once per created view; with a connection it resets pg to 1 and starts the chained
        // first load.
        loadRecentPictureWithInternetChecking();

        menuDown.setClosedOnTouchOutside(true);
        menuDown.close(true);

        // When hasSoftKeys reports true, the value of getNavheight is added to the 16 bottom
        // padding.
        if (Utility.hasSoftKeys(mContext))
            menuDown.setPadding(0, 0, 16, Utility.getNavheight(mContext) + 16);
        else
            menuDown.setPadding(0, 0, 16, 16);

        toolbar_see_all_category_pic.setNavigationOnClickListener(v -> ((AppCompatActivity) mActivity).getSupportFragmentManager().popBackStack());

        pullRefreshLayout.setOnRefreshListener(() -> {
            if (Utility.isConnected(mContext)) {
                pullRefreshLayout.setRefreshing(true);
                // The reload is skipped only while loading and requestPending are both true, as
                // during the chained first load; after a failure or a finished response at least
                // one is false, and the list is reset to page 1.
                if (!loading || !requestPending) {
                    pg = 1;
                    loading = false;
                    recentsPics.clear();
                    recentsAdapter.notifyDataSetChanged();
                    loadRecentPic();
                }
            } else {
                Utility.noConnetionMsg(mContext);

                llOffline.setVisibility(View.VISIBLE);
                pullRefreshLayout.setVisibility(View.GONE);
                rvPictures.setVisibility(View.GONE);
            }
        });

        btnRetry.setOnClickListener(v -> {
            // Clearing loading first means the inner check always passes, so a tap with a
            // connection always reloads from page 1.
            loading = false;
            if (Utility.isConnected(mContext)) {
                pullRefreshLayout.setRefreshing(true);
                if (!loading) {
                    pg = 1;
                    recentsPics.clear();
                    recentsAdapter.notifyDataSetChanged();
                    loadRecentPic();
                }
            } else {
                Utility.noConnetionMsg(mContext);
                llOffline.setVisibility(View.VISIBLE);
                rvPictures.setVisibility(View.GONE);
                pullRefreshLayout.setVisibility(View.GONE);
            }
        });

        profileFAB.setImageResource(R.drawable.ic_user);
        competitionFAB.setImageResource(R.drawable.competition_white);
        cameraFAB.setImageResource(R.drawable.ic_fab_upload);
        searchFAB.setImageResource(R.drawable.ic_search);

        // Popping with a null name and the inclusive flag empties the whole back stack before the
        // main feed replaces this screen without adding a new entry.
        homeFAB.setOnClickListener(v -> {
            ((AppCompatActivity) mActivity).getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
            Utility.replaceFramgentWithoutBackStack(mActivity, MainFeedFragment.newInstance("Nothing"));
        });

        notificationFAB.setOnClickListener(v -> {
            menuDown.close(true);
            Utility.replaceFramgentWithBackStack(mActivity, NotificationFragment.newInstance("picture", false));
        });

        profileFAB.setOnClickListener(v -> {
            menuDown.close(true);
            Utility.replaceFramgentWithBackStack(mActivity, UserProfileFragment.newInstance(offlineInfo.getUserId()));
        });

        cameraFAB.setOnClickListener(v -> {
            menuDown.close(true);
            Utility.replaceFramgentWithBackStack(mActivity, UploadFragment.newInstance(false));
        });

        // This button only closes the menu.
        searchFAB.setOnClickListener(v -> {
            menuDown.close(true);
        });

        competitionFAB.setOnClickListener(v -> {
            menuDown.close(true);
            Utility.replaceFramgentWithBackStack(mActivity, new CompetitionFragment());
        });

        rvPictures.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                // Paging only reacts to downward scrolls.
                if (dy > 0) //check for scroll down
                {
                    visibleItemCount = gridLayoutManager.getChildCount();
                    totalItemCount = gridLayoutManager.getItemCount();
                    pastVisiblesItems = gridLayoutManager.findFirstVisibleItemPosition();

                    if (!loading) {
                        // Loads the next page when the visible window reaches within two items of
                        // the end; for example 30 items, first visible position 24 and 6 visible
                        // give 30 >= 28, so page pg is requested.
                        if ((visibleItemCount + pastVisiblesItems) >= totalItemCount - 2) {
                            // Offline, noConnectionMsg sets loading, so further scrolls request
                            // nothing until a retry, refresh or completed load clears it.
                            if (Utility.isConnected(mContext)) {
                                loadRecentPic();
                            } else
                                noConnectionMsg();
                        }
                    }
                }
            }
        });

        Utility.getUnseen(notificationFAB, mContext, menuDown);
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(mContext);
        logEvents();
    }

    private void bindDatatoUI(JSONObject jsonObject) {
        try {
            // Gson turns the resultPayload.data array into Photo objects; if either key is missing
            // the exception is caught below before the list is touched.
            JSONArray dataArray = jsonObject.getJSONObject("resultPayload").getJSONArray("data");
            ArrayList<Photo> photos = new Gson().fromJson(dataArray.toString(), new TypeToken<ArrayList<Photo>>() {
            }.getType());

            // Page 1 replaces the list, which covers both a refresh and the first load.
            if (pg == 1) {
                recentsPics.clear();
                recentsAdapter.notifyDataSetChanged();
            }

            // Once the list holds items, new ones are filtered by id so a page overlapping what is
            // shown adds no repeats; an empty list takes the page as is.
            if (recentsPics.size() > 0) {
                ArrayList<Photo> photoTemp = new ArrayList<>(removeDuplicatesFromAllPic(photos));
                recentsPics.addAll(photoTemp);
            } else {
                recentsPics.addAll(photos);
            }

            recentsAdapter.notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initialize(View view) {
        menuDown = view.findViewById(R.id.menu_down);
        cameraFAB = view.findViewById(R.id.cameraFAB);
        competitionFAB = view.findViewById(R.id.competitionFAB);
        profileFAB = view.findViewById(R.id.profileFAB);
        notificationFAB = view.findViewById(R.id.notificationFAB);
        homeFAB = view.findViewById(R.id.homeFAB);
        searchFAB = view.findViewById(R.id.searchFAB);

        pullRefreshLayout = view.findViewById(R.id.pullRefreshLayout);
        rvPictures = view.findViewById(R.id.rv_pictures);
        toolbar_see_all_category_pic = view.findViewById(R.id.toolbar_see_all_category_pic);
        btnRetry = view.findViewById(R.id.btn_try);
        llOffline = view.findViewById(R.id.ll_offline);
        Utility.createCustomAnimation(menuDown);
    }

    private void loadRecentPic() {
        // Both flags are raised before the call so the scroll listener and refresh gesture wait
        // for it.
        loading = true;
        requestPending = true;

        // Only the first page shows the dialog, and not while the activity is finishing; errors
        // from show are printed and ignored.
        if (pg == 1) {
            if (progressDialog != null && !((Activity) mContext).isFinishing()) {
                try {
                    progressDialog.show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        String url = "https://www.photos.example/api/images/GetPhotosByInterestId/" + categoryId + "/" + pg;

        TalvinexApiClient.getClient(mContext).create(TalvinexApiInterface.class).commonGetRequestWithUrl(url).enqueue(new Callback<JsonElement>() {
            @Override
            public void onFailure(Call<JsonElement> call, Throwable t) {
                // A failure clears both flags and leaves pg unchanged, so the next scroll or
                // refresh asks for the same page again.
                requestPending = false;
                loading = false;
                pullRefreshLayout.setRefreshing(false);
                if (progressDialog != null && progressDialog.isShowing())
                    progressDialog.dismiss();
            }

            @Override
            public void onResponse(@NonNull Call<JsonElement> call, @NonNull Response<JsonElement> response) {
                requestPending = false;
                // Any response brings the grid back and hides the offline panel, even one without
                // a body.
                llOffline.setVisibility(View.GONE);
                pullRefreshLayout.setVisibility(View.VISIBLE);
                rvPictures.setVisibility(View.VISIBLE);

                if (progressDialog != null && progressDialog.isShowing())
                    progressDialog.dismiss();

                try {
                    if (response.body() != null) {
                        JSONObject jsonObject = new JSONObject(response.body().toString());
                        // bindDatatoUI catches its own parse errors, so the page still advances
                        // after a malformed body.
                        bindDatatoUI(jsonObject);

                        if (pullRefreshLayout.isShown())
                            pullRefreshLayout.setRefreshing(false);

                        // With a null body these lines do not run, so loading stays true and
                        // scroll paging waits for a refresh or retry.
                        loading = false;
                        pg++;

                        // The page counter is stored after each page. Starting from 1 the chain
                        // requests pages 1, 2 and 3 and stops when pg reaches 4; later pages come
                        // from scrolling.
                        offlineInfo.saveIntByKey("page_number", pg);
                        if (pg < 4)
                            loadRecentPic();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void loadRecentPictureWithInternetChecking() {
        if (Utility.isConnected(mContext)) {
            pg = 1;
            loadRecentPic();
        } else {
            // loading is cleared and then set again by noConnectionMsg, so it ends true and
            // scrolling requests nothing until a retry or refresh.
            loading = false;
            noConnectionMsg();
            llOffline.setVisibility(View.VISIBLE);
            rvPictures.setVisibility(View.GONE);
            pullRefreshLayout.setVisibility(View.GONE);
        }
    }

    private void logEvents() {
        Bundle bundle = new Bundle();
        // Logged as a screen view under fixed screen name and class strings.
        bundle.putString(FirebaseAnalytics.Param.SCREEN_NAME, "Search Screen");
        bundle.putString(FirebaseAnalytics.Param.SCREEN_CLASS, "SearchResultsFragment");
        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SCREEN_VIEW, bundle);
    }

    private void noConnectionMsg() {
        // Marks loading so the scroll listener stops requesting pages while offline, then shows a
        // long toast.
        loading = true;
        Toast.makeText(mContext, getString(R.string.txt_count_not_refresh), Toast.LENGTH_LONG).show();
    }

    private ArrayList<Photo> removeDuplicatesFromAllPic(ArrayList<Photo> photos) {
        // Ids are compared as strings, and since the set's add returns false for a seen id,
        // repeats inside the new page are dropped too: existing ids 5 and 7 with a page of 7, 8, 8
        // give just 8.
        Set<String> ids = new HashSet<>();
        for (Photo p : recentsPics) {
            ids.add(String.valueOf(p.getId()));
        }
        ArrayList<Photo> result = new ArrayList<>();
        for (Photo p : photos) {
            if (ids.add(String.valueOf(p.getId()))) {
                result.add(p);
            }
        }

        return result;
    }
}
