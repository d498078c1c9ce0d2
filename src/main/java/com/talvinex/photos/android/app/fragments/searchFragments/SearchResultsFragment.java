/*
 * Implements a search screen. By default it shows a three-column grid of recent public photos,
 * loaded page by page. Tapping the toolbar swaps the grid for a search box with People and
 * Categories tabs. Typing is debounced for 500 ms and then routed by tabPosition: the People tab
 * runs a paged name search on the server, and the Categories tab filters, in memory, the category
 * list fetched once at start. The flags loading, searchInProgress and usingDefaultUserList are
 * shared by the scroll listeners and the asynchronous Retrofit callbacks, so overlapping or
 * outdated replies are held off or dropped. EventBus events, registered in action and unregistered
 * in onStop, update photos in categoryImages and the notification button colours, while follow
 * buttons in the people list call back into changeRelations.
 */
package com.talvinex.photos.android.app.fragments.searchFragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.baoyz.widget.PullRefreshLayout;
import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;
import com.talvinex.photos.android.app.R;
import com.talvinex.photos.android.app.Utility;
import com.talvinex.photos.android.app.adapters.RecyclerGridAdapter;
import com.talvinex.photos.android.app.adapters.SearchCatagoriesAdapter;
import com.talvinex.photos.android.app.adapters.SearchPeopleAdapter;
import com.talvinex.photos.android.app.backgroundTask.FollowerNotification;
import com.talvinex.photos.android.app.backgroundTask.PicNotification;
import com.talvinex.photos.android.app.database.OfflineInfo;
import com.talvinex.photos.android.app.fragments.competitionFragments.CompetitionFragment;
import com.talvinex.photos.android.app.fragments.mainFeedFragments.MainFeedFragment;
import com.talvinex.photos.android.app.fragments.notificationFragments.NotificationFragment;
import com.talvinex.photos.android.app.fragments.searchFragments.userInfoModels.UserInfo;
import com.talvinex.photos.android.app.fragments.searchFragments.userInfoModels.UserResponse;
import com.talvinex.photos.android.app.fragments.upload.UploadFragment;
import com.talvinex.photos.android.app.fragments.userProfileFragments.UserProfileFragment;
import com.talvinex.photos.android.app.interfaces.TalvinexApiInterface;
import com.talvinex.photos.android.app.interfaces.RealTime;
import com.talvinex.photos.android.app.interfaces.RealTimeNotification;
import com.talvinex.photos.android.app.interfaces.iChangeRelationship;
import com.talvinex.photos.android.app.modelData.AddPhoto;
import com.talvinex.photos.android.app.modelData.Category;
import com.talvinex.photos.android.app.modelData.Comment;
import com.talvinex.photos.android.app.modelData.FollowInfo;
import com.talvinex.photos.android.app.modelData.Photo;
import com.talvinex.photos.android.app.modelData.Rating;
import com.talvinex.photos.android.app.modelData.RemovePhoto;
import com.talvinex.photos.android.app.modelData.SeenFollowerNotification;
import com.talvinex.photos.android.app.modelData.SeenPicNotification;
import com.talvinex.photos.android.app.modelData.UserDetails;
import com.talvinex.photos.android.app.models.SearchItemUsr;
import com.talvinex.photos.android.app.network.TalvinexApiClient;
import com.google.android.material.appbar.AppBarLayout;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Serves as the EventBus subscriber for the RealTime and RealTimeNotification callbacks, and as
 * the iChangeRelationship target that SearchPeopleAdapter receives as this and calls with a button
 * label and the tapped user.
 */
public class SearchResultsFragment extends Fragment implements RealTimeNotification, RealTime, iChangeRelationship {

    private String TAG = "SearchResults";
    private Context mContext;
    private Activity mActivity;
    private View rootView;
    private ProgressDialog progressDialog;
    private OfflineInfo offlineInfo;
    private RecyclerView rv_search_category, rvPictures, rvSearchPeople;
    private PullRefreshLayout pullRefreshLayout;
    private Toolbar toolbarSearch;
    private EditText etSearch;
    private GridLayoutManager gridLayoutManager, categoryGridLayoutManager;
    private LinearLayoutManager linearLayoutManager;
    /**
     * The first three counters are shared by both scroll listeners; each listener refills them
     * from its own layout manager just before it uses them, so neither listener depends on the
     * other's values.
     */
    private int pastVisiblesItems, visibleItemCount, totalItemCount, categoryPastVisiblesItems, categoryVisibleItemCount, categoryTotalItemCount;
    /**
     * True while a recent-photo page or a default-user page is in flight, and both scroll
     * listeners skip paging while it is set. It starts true, so no scroll paging happens before
     * the first load or the offline path settles it.
     */
    private boolean loading = true;
    private LinearLayout llTab_lay, llOffline;
    /**
     * defaultUserPageNumber counts suggestion pages from 1 and is only ever incremented; pgSearch
     * is the zero-based page of the current name search and goes back to 0 for each new query; pg
     * is the one-based page of recent photos.
     */
    private int defaultUserPageNumber = 1, pgSearch = 0, pg = 1;
    private FloatingActionButton homeFAB, notificationFAB, profileFAB, searchFAB, competitionFAB, cameraFAB;
    private FloatingActionMenu menuDown;
    private RecyclerGridAdapter recentsAdapter;
    private ArrayList<Photo> recentsPics, categoryImages;
    private TextView tvCreatorsYouMightWantToFollow, tvSearch, tvNoData, tv_people, tv_catagory;
    /**
     * Holds the latest query; searchPeople drops any reply whose query text no longer equals this
     * value.
     */
    private String searchName = "";
    private ArrayList<UserInfo> userInfoList;
    private ArrayList<Category> categoryList, tempCategoryList;
    private ArrayList<SearchItemUsr> usrList;
    private SearchPeopleAdapter searchPeopleAdapter;
    private SearchCatagoriesAdapter searchCatagoriesAdapter;
    private AppBarLayout appBarSearch;
    private RelativeLayout rlAppBer;
    private Handler mHandler;
    /**
     * Guards searchPeople so that only one name-search request is outstanding at a time.
     */
    boolean searchInProgress = false;
    private Button btnRetry;
    /**
     * Chooses what the people list's scroll listener pages: suggestions when true, the current
     * name search when false. It is cleared once a suggestion page arrives, so later scroll paging
     * goes to searchPeople unless the suggestion chain sets it again.
     */
    boolean usingDefaultUserList;
    /**
     * Static, so its value is shared by every instance: false while recent pages are loading, true
     * once three pages are in or when the device starts offline.
     */
    public static boolean isClickable;
    private FirebaseAnalytics mFirebaseAnalytics;

    /**
     * 0 selects the People tab and 1 the Categories tab; the debounced text handler reads it to
     * choose between searchPeople and searchCategory.
     */
    private int tabPosition = 0;

    public SearchResultsFragment() {
    }

    public static SearchResultsFragment newInstance() {
        return new SearchResultsFragment();
    }

    /**
     * Forces portrait before inflating. initialize must run before action, because action uses the
     * views and lists that initialize creates, and mActivity has already been set by onAttach.
     */
    @SuppressLint("SourceLockedOrientationActivity")
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        rootView = inflater.inflate(R.layout.fragment_search_results, container, false);
        initialize(rootView);
        action(rootView);

        return rootView;
    }


    /**
     * Builds the adapters over lists created in initialize and keeps those same list objects.
     * Later callbacks only clear and refill the lists and then call notifyDataSetChanged, so the
     * adapters always show the current contents. It then starts the photo and category loads and
     * wires every listener.
     */
    private void action(View rootView) {

        tabPosition = 0;
        progressDialog = new ProgressDialog(mContext);
        progressDialog.setMessage("Loading...");

        Utility.showTitle(mContext, rootView);

        // EventBus rejects a second registration of the same subscriber, and action runs on every
        // view creation, so registration is checked first.
        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this);

        offlineInfo = new OfflineInfo(mContext);
        recentsPics = new ArrayList<>();
        isClickable = false;

        // pg is an int, so the adapter receives its value at construction time (1 on a first view)
        // and does not follow later changes to the field.
        recentsAdapter = new RecyclerGridAdapter(mActivity, mContext, recentsPics, ((AppCompatActivity) mActivity).getSupportFragmentManager(), "https://www.photoshare.example/api/images/public/", pg, "search", "Recent", "Recent", true);
        searchPeopleAdapter = new SearchPeopleAdapter(mContext, userInfoList, rootView, this);

        // The adapter shows tempCategoryList, the filtered copy; categoryList keeps the full
        // sorted set that each filter starts from.
        searchCatagoriesAdapter = new SearchCatagoriesAdapter(mContext,tempCategoryList);

        gridLayoutManager = new GridLayoutManager(mContext, 3);
        rvPictures.setLayoutManager(gridLayoutManager);
        rvPictures.setAdapter(recentsAdapter);

        linearLayoutManager = new LinearLayoutManager(mContext);
        categoryGridLayoutManager = new GridLayoutManager(mContext, 3);

        rvSearchPeople.setLayoutManager(linearLayoutManager);
        rvSearchPeople.setAdapter(searchPeopleAdapter);



        rv_search_category.setLayoutManager(categoryGridLayoutManager);
        rv_search_category.setAdapter(searchCatagoriesAdapter);

        // The photo request and the category request are queued independently, and their replies
        // can arrive in either order.
        loadRecentPictureWithInternetChecking();
        loadAllCatagory();

        menuDown.setClosedOnTouchOutside(true);
        menuDown.close(true);
        // When the device has on-screen navigation keys, the menu is lifted by the navigation bar
        // height so its buttons are not hidden behind the bar.
        if (Utility.hasSoftKeys(mContext)) {
            menuDown.setPadding(0, 0, 16, Utility.getNavheight(mContext) + 16);
        } else {
            menuDown.setPadding(0, 0, 16, 16);
        }

        ((AppCompatActivity) mActivity).setSupportActionBar(toolbarSearch);
        toolbarSearch.setNavigationIcon(R.drawable.custom_back);

        // Back pops the host's fragment back stack, returning to whatever screen pushed this one.
        toolbarSearch.setNavigationOnClickListener((view) -> ((AppCompatActivity) mActivity).getSupportFragmentManager().popBackStack());

        // Switches from the photo grid to search mode: it shows and focuses the text box, opens
        // the keyboard, hides the grid, highlights the People tab and asks for default
        // suggestions.
        toolbarSearch.setOnClickListener((view) -> {
            etSearch.setVisibility(View.VISIBLE);
            etSearch.setFocusable(true);
            etSearch.setCursorVisible(true);
            tvSearch.setVisibility(View.GONE);
            etSearch.requestFocus();
            Utility.showSoftKeyBoard(mContext, etSearch);
            pullRefreshLayout.setVisibility(View.GONE);
            usingDefaultUserList = false;
            llTab_lay.setVisibility(View.VISIBLE);
            tvCreatorsYouMightWantToFollow.setVisibility(View.VISIBLE);
            pullRefreshLayout.setVisibility(View.GONE);
            rvPictures.setVisibility(View.GONE);
            rlAppBer.setBackgroundResource(R.color.white);
            rvSearchPeople.setVisibility(View.VISIBLE);
            tv_people.setBackgroundResource(R.color.toolbarColorUpdated);



            // getDefaultUserList sets usingDefaultUserList back to true, so the flag cleared a few
            // lines above affects only the moment before this request starts.
            getDefaultUserList();
        });

        etSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int count, int after) {

                if (tvCreatorsYouMightWantToFollow.getVisibility() == View.VISIBLE)
                    tvCreatorsYouMightWantToFollow.setVisibility(View.GONE);
                // Created lazily from the text callback, which runs on the main thread, so the
                // delayed search also runs on the main thread.
                if (mHandler == null) {
                    mHandler = new Handler();
                }
                // Debounce: only search once typing pauses for 500 ms
                mHandler.removeCallbacksAndMessages(null);
                // Typing "ann" quickly posts three runnables, and each keystroke removes the one
                // before, so a single search for "ann" runs 500 ms after the last key.
                mHandler.postDelayed(() -> {
                    // Resetting the page and the in-progress flag lets a new query start at page 0
                    // even if an earlier request is still pending. That earlier reply is then
                    // dropped, because searchName has changed.
                    if(tabPosition==0){
                        usrList.clear();
                        pgSearch = 0;
                        searchInProgress = false;
                        searchName = s.toString();
                        searchPeople(s.toString());

                    }else if(tabPosition==1){
                        searchName = s.toString();
                        searchCategory(s.toString());
                    }
                }, 500);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }

        });

        pullRefreshLayout.setOnRefreshListener(() -> {
            if (Utility.isConnected(mContext)) {
                pullRefreshLayout.setRefreshing(true);
                // A refresh restarts from page 1 only when no load is in flight; otherwise the
                // spinner is put away again.
                if (!loading) {
                    pg = 1;
                    loading = false;
                    recentsPics.clear();
                    recentsAdapter.notifyDataSetChanged();
                    loadRecentPic();
                } else {
                    pullRefreshLayout.setRefreshing(false);
                }
            } else {
                // Offline, the grid and refresh area are replaced by the offline panel, which
                // holds the retry button.
                Utility.noConnetionMsg(mContext);
                llOffline.setVisibility(View.VISIBLE);
                pullRefreshLayout.setVisibility(View.GONE);
                rvPictures.setVisibility(View.GONE);
            }
        });

        // loading is cleared before the check, so the check below always passes and a connected
        // retry always restarts from page 1.
        btnRetry.setOnClickListener(view -> {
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

        // Clears the whole back stack and then swaps in the main feed without adding a back-stack
        // entry, so Back cannot return here.
        homeFAB.setOnClickListener((view) -> {
            ((AppCompatActivity) mActivity).getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
            Utility.replaceFramgentWithoutBackStack(mActivity, MainFeedFragment.newInstance("Nothing"));

        });

        // This button and the following ones close the menu first, then push the target fragment
        // onto the back stack, so Back comes back to this screen.
        notificationFAB.setOnClickListener((view) -> {
            menuDown.close(true);
            Utility.replaceFramgentWithBackStack(mActivity, NotificationFragment.newInstance("picture", false));

        });

        profileFAB.setOnClickListener((view) -> {
            menuDown.close(true);
            Utility.replaceFramgentWithBackStack(mActivity, UserProfileFragment.newInstance(offlineInfo.getUserId()));

        });
        cameraFAB.setOnClickListener((view) -> {
            menuDown.close(true);
            Utility.replaceFramgentWithBackStack(mActivity, UploadFragment.newInstance(false));

        });
        // This screen is already the search screen, so the search button only closes the menu.
        searchFAB.setOnClickListener((view) -> menuDown.close(true));
        competitionFAB.setOnClickListener((view) -> {
            menuDown.close(true);
            Utility.replaceFramgentWithBackStack(mActivity, new CompetitionFragment());
        });

        // Pages only on a downward scroll. With 8 rows visible, the first visible at position 11
        // and 20 items in all, 8 + 11 = 19 >= 18, so the next page is requested. Name searches are
        // not gated by loading itself; searchPeople's own searchInProgress check stops duplicate
        // requests.
        rvSearchPeople.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                if (dy > 0) {
                    visibleItemCount = linearLayoutManager.getChildCount();
                    totalItemCount = linearLayoutManager.getItemCount();
                    pastVisiblesItems = linearLayoutManager.findFirstVisibleItemPosition();

                    if (!loading) {
                        if ((visibleItemCount + pastVisiblesItems) >= totalItemCount - 2) {
                            if (usingDefaultUserList) {
                                getDefaultUserList();
                            } else {
                                searchPeople(searchName);
                            }
                        }
                    }
                }
            }
        });

        // Uses the same two-from-the-end threshold on the photo grid. When offline,
        // noConnectionMsg sets loading, so further scroll paging and pull-to-refresh wait until
        // something clears loading, such as the retry button or a finished load.
        rvPictures.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                if (dy > 0) {
                    visibleItemCount = gridLayoutManager.getChildCount();
                    totalItemCount = gridLayoutManager.getItemCount();
                    pastVisiblesItems = gridLayoutManager.findFirstVisibleItemPosition();

                    if (!loading) {
                        if ((visibleItemCount + pastVisiblesItems) >= totalItemCount - 2) {
                            if (Utility.isConnected(mContext))
                                loadRecentPic();
                            else
                                noConnectionMsg();
                        }
                    }
                }
            }
        });


        // Switching to People hides the no-data label, which only the category filter ever shows.
        tv_people.setOnClickListener(view->{

            tvNoData.setVisibility(View.GONE);
            searchPeopleInit();

        });

        tv_catagory.setOnClickListener(view->{
            searchCategoriesInit();
        });

        Utility.getUnseen(notificationFAB,mContext,menuDown);

        // Records the screen view on each view creation, because action runs from onCreateView.
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(mContext);
        logEvents();


    }

    /**
     * Keeps the first occurrence of each id and preserves order, so ids [5, 7, 5, 9] become [5, 7,
     * 9]. Ids are checked only within the list passed in, not against photos already in
     * recentsPics.
     */
    private ArrayList<Photo> removeDuplicatesFromAllPic(ArrayList<Photo> list) {
        // A photo whose id was already seen in the batch is dropped
        ArrayList<Photo> result = new ArrayList<>();
        Set<Integer> ids = new HashSet<>();
        for (Photo photo : list) {
            if (ids.add(photo.getId())) {
                result.add(photo);
            }
        }
        return result;
    }

    /**
     * Reads resultPayload.picsToReturn and maps it to Photo objects with Gson; the TypeToken
     * supplies the generic list type that erasure would otherwise lose. If parsing throws, the
     * error is printed and nothing from this response is added.
     */
    private void bindDatatoUI(JSONObject element) {
        try {

            JSONObject jsonObject = element.getJSONObject("resultPayload");
            JSONArray jsonArray = jsonObject.getJSONArray("picsToReturn");
            Type listType = new TypeToken<ArrayList<Photo>>() {
            }.getType();
            ArrayList<Photo> photoList;

            Gson gson = new Gson();
            photoList = (gson.fromJson(jsonArray.toString(), listType));
            // Page 1 replaces the grid contents, so a refresh does not append to old photos.
            if (pg == 1) {
                recentsPics.clear();
                recentsAdapter.notifyDataSetChanged();
            }

            // Duplicates are removed only when the grid already holds photos; a first batch, added
            // right after a clear, goes in as received.
            if (recentsPics.size() > 0) {
                ArrayList<Photo> listRecents = new ArrayList<>(removeDuplicatesFromAllPic(photoList));
                recentsPics.addAll(listRecents);

            } else {
                recentsPics.addAll(photoList);
            }
            recentsAdapter.notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Creates the backing lists before anything else, because action hands them to the adapters,
     * then looks up every view that action and the callbacks use.
     */
    private void initialize(View rootView) {
        usrList = new ArrayList<>();
        userInfoList = new ArrayList<>();

        categoryList = new ArrayList<>();
        tempCategoryList = new ArrayList<>();
        categoryImages = new ArrayList<>();


        rvSearchPeople = rootView.findViewById(R.id.rv_search_people);

        rv_search_category = rootView.findViewById(R.id.rv_search_category);

        tvCreatorsYouMightWantToFollow = rootView.findViewById(R.id.tv_creator_you_follow);
        tv_people = rootView.findViewById(R.id.tv_people);
        tv_catagory = rootView.findViewById(R.id.tv_catagory);
        menuDown = rootView.findViewById(R.id.menu_down);
        cameraFAB = rootView.findViewById(R.id.cameraFAB);
        competitionFAB = rootView.findViewById(R.id.competitionFAB);
        profileFAB = rootView.findViewById(R.id.profileFAB);
        notificationFAB = rootView.findViewById(R.id.notificationFAB);
        homeFAB = rootView.findViewById(R.id.homeFAB);
        searchFAB = rootView.findViewById(R.id.searchFAB);
        pullRefreshLayout = rootView.findViewById(R.id.pullRefreshLayout);
        rvPictures = rootView.findViewById(R.id.rv_pictures);
        toolbarSearch = rootView.findViewById(R.id.toolbarSearch);
        etSearch = rootView.findViewById(R.id.et_search_people);
        tvSearch = rootView.findViewById(R.id.tv_search);
        btnRetry = rootView.findViewById(R.id.btn_try);
        llTab_lay = rootView.findViewById(R.id.tab_lay);
        appBarSearch = rootView.findViewById(R.id.appBar_search);
        rlAppBer = rootView.findViewById(R.id.rl_appBer);
        tvNoData = rootView.findViewById(R.id.tv_no_data);
        llOffline = rootView.findViewById(R.id.ll_offline);

        Utility.createCustomAnimation(menuDown);
    }

    /**
     * EventBus with the default thread mode delivers on the posting thread, so the work is moved
     * to the UI thread. For the cached photo with the same id, it takes the current user's star
     * count from the incoming ratings, copies the incoming comments into the cached photo's
     * existing comment list and then puts the incoming photo in that slot.
     */
    @Subscribe
    @Override
    public void updatePicture(Photo photo) {
        mActivity.runOnUiThread(() -> {
            for (int i = 0; i < categoryImages.size(); i++) {
                if (categoryImages.get(i).getId() == photo.getId()) {
                    List<Rating> ratingList = photo.getRatings();
                    for (int j = 0; j < ratingList.size(); j++) {
                        if (ratingList.get(j).getRaterId().equalsIgnoreCase(offlineInfo.getUserId())) {
                            photo.setMyStarCount(ratingList.get(j).getStarsCount());
                            break;
                        }
                    }
                    ArrayList<Comment> commentArrayList = categoryImages.get(i).getComments();
                    commentArrayList.clear();
                    commentArrayList.addAll(photo.getComments());
                    photo.setComments(commentArrayList);
                    categoryImages.set(i, photo);
                    break;
                }
            }
        });
    }

    /**
     * Required by the interface, and has no effect on this screen.
     */
    @Subscribe
    @Override
    public void editProfile(UserDetails userDetails) {

    }

    /**
     * Required by the interface, and has no effect on this screen.
     */
    @Subscribe
    @Override
    public void addPicture(AddPhoto addPhoto) {

    }

    /**
     * Removes the first cached photo with the given id. The break right after the removal is
     * needed, because continuing a for-each loop over a list just changed would throw
     * ConcurrentModificationException.
     */
    @Subscribe
    @Override
    public void removePicture(RemovePhoto removePhoto) {
        mActivity.runOnUiThread(() -> {
            int id = removePhoto.id;
            for (Photo photo : categoryImages) {
                if (photo.getId() == id) {
                    categoryImages.remove(photo);
                    break;
                }

            }
        });

    }


    /**
     * Acts only when the current user is one of the two parties, and skips the current user's own
     * photos. A mutual follow involving the poster sets all three flags true. Otherwise, when the
     * poster originated the change and originateFollowDestination holds, the result is me_follow
     * true and the other two false; when the poster is the destination, the same case gives
     * he_follow true instead. When neither direction holds, all three flags are cleared.
     */
    @Subscribe
    @Override
    public void followUpdate(FollowInfo followInfo) {
        mActivity.runOnUiThread(() -> {
            if (followInfo.originatedById.equalsIgnoreCase(offlineInfo.getUserId()) || followInfo.destinationById.equalsIgnoreCase(offlineInfo.getUserId())) {
                for (Photo photo : categoryImages) {
                    if (!photo.getPoster().getUserId().equalsIgnoreCase(offlineInfo.getUserId())) {
                        if (followInfo.isMutual && (photo.getPoster().getUserId().equalsIgnoreCase(followInfo.originatedById) || photo.getPoster().getUserId().equalsIgnoreCase(followInfo.destinationById))) {
                            photo.setIs_mutual(true);
                            photo.setHe_follow(true);
                            photo.setMe_follow(true);
                        } else {
                            if (photo.getPoster().getUserId().equalsIgnoreCase(followInfo.originatedById)) {
                                if (followInfo.originateFollowDestination) {
                                    photo.setIs_mutual(false);
                                    photo.setHe_follow(false);
                                    photo.setMe_follow(true);
                                } else if (followInfo.destinationFollowOriginate) {
                                    photo.setIs_mutual(false);
                                    photo.setHe_follow(true);
                                    photo.setMe_follow(false);
                                } else {
                                    photo.setIs_mutual(false);
                                    photo.setHe_follow(false);
                                    photo.setMe_follow(false);
                                }
                            } else if (photo.getPoster().getUserId().equalsIgnoreCase(followInfo.destinationById)) {
                                if (followInfo.originateFollowDestination) {
                                    photo.setIs_mutual(false);
                                    photo.setHe_follow(true);
                                    photo.setMe_follow(false);
                                } else if (followInfo.destinationFollowOriginate) {
                                    photo.setIs_mutual(false);
                                    photo.setHe_follow(false);
                                    photo.setMe_follow(true);
                                } else {
                                    photo.setIs_mutual(false);
                                    photo.setHe_follow(false);
                                    photo.setMe_follow(false);
                                }
                            }

                        }
                    }
                }
            }
        });
    }


    /**
     * Highlights the menu and notification buttons only when the new-follower event is addressed
     * to the signed-in user.
     */
    @Subscribe
    @Override
    public void followerNotification(FollowerNotification followerNotification) {
        mActivity.runOnUiThread(() -> {
            if (followerNotification.userId.equalsIgnoreCase(offlineInfo.getUserId())) {
                menuDown.setMenuButtonColorNormal(ContextCompat.getColor(mContext, R.color.colorPrimaryDark_trans));
                notificationFAB.setColorNormal(ContextCompat.getColor(mContext, R.color.colorPrimaryDark_trans));
                menuDown.getMenuIconView().setImageResource(R.drawable.ic_fab_menu);
                notificationFAB.setImageResource(R.drawable.ic_fab_notification);

            }

        });
    }

    /**
     * Applies the same highlight for a new picture notification, again only for the signed-in
     * user.
     */
    @Subscribe
    @Override
    public void picNotification(PicNotification picNotification) {
        mActivity.runOnUiThread(() -> {
            if (picNotification.userId.equalsIgnoreCase(offlineInfo.getUserId())) {
                menuDown.setMenuButtonColorNormal(ContextCompat.getColor(mContext, R.color.colorPrimaryDark_trans));
                notificationFAB.setColorNormal(ContextCompat.getColor(mContext, R.color.colorPrimaryDark_trans));
                menuDown.getMenuIconView().setImageResource(R.drawable.ic_fab_menu);
                notificationFAB.setImageResource(R.drawable.ic_fab_notification);

            }

        });
    }


    /**
     * Restores the normal button colour whenever a seen event arrives, without checking which user
     * it concerns.
     */
    @Subscribe
    @Override
    public void seenFollowerNotification(SeenFollowerNotification seenFollowerNotification) {
        mActivity.runOnUiThread(() -> {
            menuDown.setMenuButtonColorNormal(ContextCompat.getColor(mContext, R.color.fabColor));
            notificationFAB.setColorNormal(ContextCompat.getColor(mContext, R.color.fabColor));
            menuDown.getMenuIconView().setImageResource(R.drawable.ic_fab_menu);
            notificationFAB.setImageResource(R.drawable.ic_fab_notification);
        });
    }

    @Subscribe
    @Override
    public void seenPictureNotification(SeenPicNotification seenPicNotification) {
        mActivity.runOnUiThread(() -> {
            menuDown.setMenuButtonColorNormal(ContextCompat.getColor(mContext, R.color.fabColor));
            notificationFAB.setColorNormal(ContextCompat.getColor(mContext, R.color.fabColor));
            menuDown.getMenuIconView().setImageResource(R.drawable.ic_fab_menu);
            notificationFAB.setImageResource(R.drawable.ic_fab_notification);

        });
    }

    /**
     * Compares ids in lower case and keeps the first entry, so ["Ab", "ab", "cd"] becomes ["Ab",
     * "cd"] and earlier positions win.
     */
    private ArrayList<UserInfo> removeDuplicates(ArrayList<UserInfo> userInfoList) {
        // A user whose id (ignoring case) was already seen is dropped
        ArrayList<UserInfo> result = new ArrayList<>();
        Set<String> ids = new HashSet<>();
        for (UserInfo userInfo : userInfoList) {
            if (ids.add(userInfo.getId().toLowerCase())) {
                result.add(userInfo);
            }
        }
        return result;
    }

    @Override
    public void onPause() {
        super.onPause();
        menuDown.close(true);
    }

    /**
     * Returns the buttons to their normal colour when the stored state says notifications have
     * been seen; otherwise the colour is left as it was.
     */
    @Override
    public void onResume() {
        super.onResume();

        if (offlineInfo.getUserNotificationSeen()) {
            menuDown.setMenuButtonColorNormal(ContextCompat.getColor(mContext, R.color.fabColor));
            notificationFAB.setColorNormal(ContextCompat.getColor(mContext, R.color.fabColor));
            menuDown.getMenuIconView().setImageResource(R.drawable.ic_fab_menu);
            notificationFAB.setImageResource(R.drawable.ic_fab_notification);
        }

    }

    /**
     * Dismissing the dialog stops it from outliving the window. The subscriber is unregistered
     * here, but registration is redone only in action, which runs from onCreateView.
     */
    @Override
    public void onStop() {
        super.onStop();
        if (progressDialog != null && progressDialog.isShowing())
            progressDialog.dismiss();

        menuDown.close(true);

        if (EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().unregister(this);
        Utility.hideSoftKeyBoard(mContext, rootView);
    }

    /**
     * Both fields are set here, before onCreateView, and the cast requires the host context to be
     * an Activity.
     */
    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        mActivity = (Activity) context;
        mContext = context;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The home item is consumed without any action; back navigation is handled by the
        // toolbar's navigation listener.
        if (id == android.R.id.home) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Marks a load in progress and requests page pg. The progress dialog is shown only for page 1,
     * and only when the activity is not finishing; showing it on a gone window can throw, so the
     * call is wrapped in a try block.
     */
    private void loadRecentPic() {
        loading = true;
        isClickable = false;
        if (pg == 1 && progressDialog != null && !((Activity) mContext).isFinishing()) {
            try {
                progressDialog.show();
            }
            catch (Exception e){
                e.printStackTrace();
            }
        }

        String url = "https://www.photoshare.example/api/images/public/" + pg;
        TalvinexApiClient.getClient(mContext).create(TalvinexApiInterface.class).commonGetRequestWithUrl(url).enqueue(new Callback<JsonElement>() {
            @Override
            public void onFailure(Call<JsonElement> call, Throwable t) {
                // On failure, pg is left unchanged and loading is cleared, so a scroll or refresh
                // can ask again.
                loading = false;
                pullRefreshLayout.setRefreshing(false);
                if (progressDialog != null && progressDialog.isShowing())
                    progressDialog.dismiss();
            }

            @Override
            public void onResponse(@NonNull Call<JsonElement> call, @NonNull Response<JsonElement> response) {
                // The grid is shown again for any response, even one without a body. In that case
                // loading stays true and pg is unchanged.
                llOffline.setVisibility(View.GONE);
                pullRefreshLayout.setVisibility(View.VISIBLE);
                rvPictures.setVisibility(View.VISIBLE);
                if (progressDialog != null && progressDialog.isShowing())
                    progressDialog.dismiss();
                try {
                    if (response.body() != null) {
                        String jsonResponse = response.body().toString();
                        JSONObject object = new JSONObject(jsonResponse);
                        bindDatatoUI(object);
                        if (pullRefreshLayout.isShown())
                            pullRefreshLayout.setRefreshing(false);
                        loading = false;
                        // The page advances only after a response with a body, and is saved under
                        // "page_number". Starting from 1, pages 1, 2 and 3 are chained, and at pg
                        // 4 the chain stops and isClickable becomes true. Later pages, loaded one
                        // per scroll, also set isClickable to true.
                        pg++;
                        offlineInfo.saveIntByKey("page_number", pg);
                        // Keep loading until the first three pages are in
                        if (pg < 4)
                            loadRecentPic();
                        else isClickable = true;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }


            }
        });
    }

    /**
     * Sets loading so the scroll listener does not fire again on every scroll event while offline,
     * then shows the toast.
     */
    private void noConnectionMsg() {
        loading = true;
        Toast.makeText(mContext, getString(R.string.txt_count_not_refresh), Toast.LENGTH_LONG).show();
    }

    /**
     * Connected, it starts from page 1. Offline, it clears loading, allows clicks and shows the
     * offline panel, whose retry button restarts the load.
     */
    private void loadRecentPictureWithInternetChecking() {
        if (Utility.isConnected(mContext)) {
            pg = 1;
            loadRecentPic();
        } else {
            loading = false;
            isClickable = true;
            noConnectionMsg();
            llOffline.setVisibility(View.VISIBLE);
            rvPictures.setVisibility(View.GONE);
            pullRefreshLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Moves to the Categories tab and applies the text already typed as the filter, so switching
     * tabs keeps the query.
     */
    private void searchCategoriesInit(){
        tabPosition = 1;
        tvCreatorsYouMightWantToFollow.setVisibility(View.GONE);
        rvSearchPeople.setVisibility(View.GONE);
        rv_search_category.setVisibility(View.VISIBLE);
        tv_people.setBackgroundResource(R.color.statusBackgroundOfNotificationTab);
        tv_catagory.setBackgroundResource(R.color.toolbarColorUpdated);
        searchCategory(etSearch.getText().toString());
    }

    /**
     * Clears the in-progress flag and the page so the current text is searched again from page 0.
     * The list itself is replaced only when the page-0 reply arrives.
     */
    private void searchPeopleInit(){
        searchInProgress = false;
        tabPosition = 0;
        tvCreatorsYouMightWantToFollow.setVisibility(View.VISIBLE);
        tvCreatorsYouMightWantToFollow.setText("Creators you might want to follow");
        rvSearchPeople.setVisibility(View.VISIBLE);
        rv_search_category.setVisibility(View.GONE);
        tv_people.setBackgroundResource(R.color.toolbarColorUpdated);
        tv_catagory.setBackgroundResource(R.color.statusBackgroundOfNotificationTab);
        pgSearch = 0;
        searchPeople(etSearch.getText().toString());
    }

    /**
     * Runs once per view creation. It appends the categories to categoryList, sorts the list,
     * copies it into tempCategoryList and refreshes the adapter. A failure only dismisses the
     * dialog, leaving both lists empty.
     */
    private void loadAllCatagory(){
        TalvinexApiClient.getClient(mContext).create(TalvinexApiInterface.class).commonGetRequestWithUrl("https://www.photoshare.example/android/api/search/GetPhotoCategory").enqueue(new Callback<JsonElement>() {
            @Override
            public void onFailure(Call<JsonElement> call, Throwable t) {
                if (progressDialog != null && progressDialog.isShowing())
                    progressDialog.dismiss();
            }

            @Override
            public void onResponse(@NonNull Call<JsonElement> call, @NonNull Response<JsonElement> response) {
                try {
                    if(response.body()!=null){
                        String jsonResponse = response.body().toString();
                        JSONObject object = new JSONObject(jsonResponse);
                        JSONArray jsonArray = object.getJSONArray("resultPayload");
                        Type listType = new TypeToken<ArrayList<Category>>() {
                        }.getType();
                        ArrayList<Category> topicList;
                        Gson gson = new Gson();
                        topicList = (gson.fromJson(jsonArray.toString(), listType));

                        categoryList.addAll(topicList);

                        // String.compareTo is case-sensitive, so upper-case names sort first:
                        // "Zebra" comes before "apple".
                        Comparator<Category> comparator = (Category e1, Category e2)->e1.getInterestName().compareTo(e2.getInterestName());

                        Collections.sort(categoryList,comparator);

                        tempCategoryList.addAll(categoryList);

                        searchCatagoriesAdapter.notifyDataSetChanged();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Only one name search runs at a time. searchInProgress is cleared after a response with a
     * body, after a failed request, by a new keystroke, by a tab switch or by
     * getDefaultUserList. The name is URI-encoded, so "a b" is sent as "a%20b".
     */
    private void searchPeople(String mSearchName) {
        if (searchInProgress) return;
        usingDefaultUserList = false;
        searchInProgress = true;
        String url = "https://www.photoshare.example/api/account/GetUserListByName?name=" + Uri.encode(mSearchName) + "&page=" + pgSearch;
        TalvinexApiClient.getClient(mContext).create(TalvinexApiInterface.class).getDefaultUsers(url).enqueue(new Callback<UserResponse>() {
            @Override
            public void onResponse(@NonNull Call<UserResponse> call, @NonNull Response<UserResponse> response) {

                try {
                    // An answer to an earlier query, overtaken by a newer one, is dropped.
                    if (!mSearchName.equals(searchName)) return;
                    if (response.body() != null) {
                        // Page 0 replaces the list, so a new query never shows results from the
                        // previous one.
                        if (pgSearch == 0) {
                            userInfoList.clear();
                            searchPeopleAdapter.notifyDataSetChanged();
                        }
                        UserResponse userResponse = response.body();
                        userInfoList.addAll(userResponse.getResultPayload());

                        // The whole list is de-duplicated again after appending, so a user
                        // returned on two pages appears once, at its earlier position.
                        ArrayList<UserInfo> uniqueUsers = new ArrayList<>(removeDuplicates(userInfoList));
                        userInfoList.clear();
                        userInfoList.addAll(uniqueUsers);
                        searchPeopleAdapter.notifyDataSetChanged();
                        searchInProgress = false;
                        // The in-progress flag and the page change only on a response with a body;
                        // on a reply without a body the flag stays set until a keystroke, a tab
                        // switch or getDefaultUserList clears it.
                        pgSearch++;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailure(@NonNull Call<UserResponse> call, @NonNull Throwable t) {
                searchInProgress = false;
            }
        });
    }

    /**
     * An empty query restores the full list. Any other query keeps names that start with it,
     * ignoring case, so "na" matches "Nature" but not "Urban nature". The no-data label is shown
     * whenever the result is empty.
     */
    private void searchCategory(String mSearchName) {
        if (mSearchName.isEmpty()) {
            tempCategoryList.clear();
            tempCategoryList.addAll(categoryList);
            searchCatagoriesAdapter.notifyDataSetChanged();
            if (tempCategoryList.isEmpty())
                tvNoData.setVisibility(View.VISIBLE);
            else
                tvNoData.setVisibility(View.GONE);

        } else {
            tempCategoryList.clear();
            for(int i=0;i<categoryList.size();i++){
                if(categoryList.get(i).getInterestName().toLowerCase().startsWith(mSearchName.toLowerCase())){
                    tempCategoryList.add(categoryList.get(i));
                }
            }
            searchCatagoriesAdapter.notifyDataSetChanged();
            if (tempCategoryList.isEmpty())
                tvNoData.setVisibility(View.VISIBLE);
            else
                tvNoData.setVisibility(View.GONE);
        }
    }

    /**
     * Appends a page of suggestions to userInfoList without clearing it first. Starting from 1,
     * page 1 chains to page 2, and at 3 the chain stops. Later calls from a toolbar tap or the
     * scroll listener fetch one page each: 3, 4 and so on.
     */
    private void getDefaultUserList() {
        loading = true;
        isClickable = false;
        searchInProgress = false;
        usingDefaultUserList = true;
        String url = "https://www.photoshare.example/api/account/GetDefaultUserList?page=" + defaultUserPageNumber;

        TalvinexApiClient.getClient(mContext).create(TalvinexApiInterface.class).getDefaultUsers(url).enqueue(new Callback<UserResponse>() {
            @Override
            public void onResponse(@NonNull Call<UserResponse> call, @NonNull Response<UserResponse> response) {
                try {
                    // Suggestions overtaken by a name search are dropped.
                    if (!usingDefaultUserList) {
                        loading = false;
                        return;
                    }
                    if (response.body() != null) {
                        UserResponse userResponse = response.body();
                        userInfoList.addAll(userResponse.getResultPayload());
                        ArrayList<UserInfo> uniqueUsers = new ArrayList<>(removeDuplicates(userInfoList));
                        userInfoList.clear();
                        userInfoList.addAll(uniqueUsers);
                        searchPeopleAdapter.notifyDataSetChanged();
                        // Clearing the flag makes the next scroll-triggered page go to
                        // searchPeople, unless the chain call just below sets it again.
                        usingDefaultUserList = false;
                        loading = false;
                        defaultUserPageNumber++;
                        if (defaultUserPageNumber < 3)
                            getDefaultUserList();


                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailure(Call<UserResponse> call, Throwable t) {
                // On failure the page number is unchanged, so the next call asks for the same page
                // again.
                loading = false;
            }
        });
    }

    /**
     * Posts to the follow endpoint when the label is "Follow" or "Follower", ignoring case, and to
     * the unfollow endpoint for any other label, with the user's id as a parameter. Responses and
     * failures are ignored, so the state already shown stays as it is either way.
     */
    private void changeUserRelations(String relationString, UserInfo userInfo) {
        if (relationString.equalsIgnoreCase("Follower") || relationString.equalsIgnoreCase("Follow")) {
            String urlToFollow = "https://www.photoshare.example/api/Follower/Following?id=" + userInfo.getId();
            TalvinexApiClient.getClient(mContext).create(TalvinexApiInterface.class).commonPostRequestWithUrl(urlToFollow).enqueue(new Callback<JsonElement>() {
                @Override
                public void onResponse(@NonNull Call<JsonElement> call, @NonNull Response<JsonElement> response) {

                }

                @Override
                public void onFailure(@NonNull Call<JsonElement> call, @NonNull Throwable t) {

                }
            });
        } else {
            String urlToUnFollow = "https://www.photoshare.example/api/Follower/Unfollowing?id=" + userInfo.getId();
            TalvinexApiClient.getClient(mContext).create(TalvinexApiInterface.class).commonPostRequestWithUrl(urlToUnFollow).enqueue(new Callback<JsonElement>() {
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
     * Compares the label against string resources and updates the user's flags, the stored
     * following counter and the list at once, before the request is sent. The Following and Mutual
     * labels first ask for confirmation and change nothing if Cancel is pressed.
     */
    @Override
    public void changeRelations(String functionName, UserInfo userInfo) {
        if (functionName.equalsIgnoreCase(mContext.getString(R.string.txt_follow))) {

            userInfo.setMe_follow(true);
            userInfo.setHe_follow(false);
            userInfo.setIs_mutual(false);
            offlineInfo.saveInterests(false);
            offlineInfo.saveFollowingCounter(offlineInfo.getFollowingCounter() + 1);
            // Every list entry whose id equals the user's id exactly is replaced with the updated
            // object.
            for (int i = 0; i < userInfoList.size(); i++) {
                if (userInfo.getId().equals(userInfoList.get(i).getId()))
                    userInfoList.set(i, userInfo);
            }
            searchPeopleAdapter.notifyDataSetChanged();
            // The label is passed on unchanged, and changeUserRelations sends a follow only for
            // "Follow" or "Follower", ignoring case.
            changeUserRelations(functionName, userInfo);
        } else if (functionName.equalsIgnoreCase(mContext.getString(R.string.txt_follower))) {

            userInfo.setIs_mutual(true);
            userInfo.setHe_follow(false);
            userInfo.setMe_follow(false);
            offlineInfo.saveInterests(false);
            offlineInfo.saveFollowingCounter(offlineInfo.getFollowingCounter() + 1);
            for (int i = 0; i < userInfoList.size(); i++) {
                if (userInfo.getId().equals(userInfoList.get(i).getId()))
                    userInfoList.set(i, userInfo);
            }
            searchPeopleAdapter.notifyDataSetChanged();
            changeUserRelations(functionName, userInfo);
        } else if (functionName.equalsIgnoreCase(mContext.getString(R.string.txt_following))) {
            DialogInterface.OnClickListener dialogClickListener = (dialog, which) -> {
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE:
                        userInfo.setHe_follow(false);
                        userInfo.setMe_follow(false);
                        userInfo.setIs_mutual(false);
                        for (int i = 0; i < userInfoList.size(); i++) {
                            if (userInfo.getId().equals(userInfoList.get(i).getId()))
                                userInfoList.set(i, userInfo);
                        }
                        searchPeopleAdapter.notifyDataSetChanged();
                        // The counter is checked before it is decremented: with a counter of 1, 1
                        // - 1 = 0 <= 0, so saveInterests(true) is stored, and then the counter is
                        // saved as 0.
                        if (offlineInfo.getFollowingCounter() - 1 <= 0)
                            offlineInfo.saveInterests(true);
                        offlineInfo.saveFollowingCounter(offlineInfo.getFollowingCounter() - 1);
                        changeUserRelations(functionName, userInfo);
                        break;
                    case DialogInterface.BUTTON_NEGATIVE:
                        break;
                }
            };

            AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
            builder.setMessage("Are you sure?").setPositiveButton("Unfollow", dialogClickListener)
                    .setNegativeButton("Cancel", dialogClickListener).show();
        } else if (functionName.equalsIgnoreCase(mContext.getString(R.string.txt_mutual))) {
            // Confirming a Mutual unfollow leaves only he_follow true, because the other user
            // still follows the current user.
            DialogInterface.OnClickListener dialogClickListener = (dialog, which) -> {
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE:
                        userInfo.setHe_follow(true);
                        userInfo.setMe_follow(false);
                        userInfo.setIs_mutual(false);
                        for (int i = 0; i < userInfoList.size(); i++) {
                            if (userInfo.getId().equals(userInfoList.get(i).getId()))
                                userInfoList.set(i, userInfo);
                        }
                        searchPeopleAdapter.notifyDataSetChanged();
                        if (offlineInfo.getFollowingCounter() - 1 <= 0)
                            offlineInfo.saveInterests(true);
                        offlineInfo.saveFollowingCounter(offlineInfo.getFollowingCounter() - 1);
                        changeUserRelations(functionName, userInfo);
                        break;
                    case DialogInterface.BUTTON_NEGATIVE:
                        break;
                }
            };

            AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
            builder.setMessage("Are you sure?").setPositiveButton("Unfollow", dialogClickListener)
                    .setNegativeButton("Cancel", dialogClickListener).show();
        }
    }

    /**
     * Logs a standard SCREEN_VIEW analytics event carrying a fixed screen name and class.
     */
    private void logEvents() {
        Bundle params = new Bundle();
        params.putString(FirebaseAnalytics.Param.SCREEN_NAME, "Search Screen");
        params.putString(FirebaseAnalytics.Param.SCREEN_CLASS, "SearchResultsFragment");
        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SCREEN_VIEW,params);
    }

}
