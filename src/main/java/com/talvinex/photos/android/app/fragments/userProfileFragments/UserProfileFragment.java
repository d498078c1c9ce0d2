/*
 * Runs a user profile screen: a header with name, location, badges and counters, plus four tabs
 * (public photos, contest photos, followers, following), each shown in its own RecyclerView backed
 * by an ArrayList that is filled page by page from Retrofit calls. onCreate reads the profile id,
 * onCreateView runs initialize and then action, and action wires the listeners and calls
 * reTryUserInfo. That starts a chain: loadUserInformation binds the header, serverCallForCounter
 * reads the counters one after another, and serverCallForPublicImage then loads public photo pages
 * until page 3. Follow changes update the button and a local following counter first, then call
 * the server and undo the counter if the call fails. EventBus events push follow, photo and
 * notification updates, and the shared type field and per-list loading flags decide which tab is
 * shown and whether scrolling may request another page.
 */
package com.talvinex.photos.android.app.fragments.userProfileFragments;

import android.net.Uri;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.baoyz.widget.PullRefreshLayout;
import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;
import com.talvinex.photos.android.app.TalvinexAlarmReceiver;
import com.talvinex.photos.android.app.R;
import com.talvinex.photos.android.app.Utility;
import com.talvinex.photos.android.app.adapters.FollowersAdapter;
import com.talvinex.photos.android.app.adapters.FollowingAdapter;
import com.talvinex.photos.android.app.adapters.RecyclerGridAdapterMul;
import com.talvinex.photos.android.app.backgroundTask.FollowerNotification;
import com.talvinex.photos.android.app.backgroundTask.PicNotification;
import com.talvinex.photos.android.app.database.OfflineInfo;
import com.talvinex.photos.android.app.fragments.competitionFragments.CompetitionFragment;
import com.talvinex.photos.android.app.fragments.mainFeedFragments.MainFeedFragment;
import com.talvinex.photos.android.app.fragments.notificationFragments.NotificationFragment;
import com.talvinex.photos.android.app.fragments.searchFragments.SearchResultsFragment;
import com.talvinex.photos.android.app.fragments.settingsFragments.SettingsFragment;
import com.talvinex.photos.android.app.fragments.upload.UploadFragment;
import com.talvinex.photos.android.app.interfaces.TalvinexApiInterface;
import com.talvinex.photos.android.app.interfaces.RealTime;
import com.talvinex.photos.android.app.interfaces.RealTimeNotification;
import com.talvinex.photos.android.app.interfaces.iChangeFollowerRelationProfile;
import com.talvinex.photos.android.app.interfaces.iChangeFollowingRelationProfile;
import com.talvinex.photos.android.app.modelData.AddPhoto;
import com.talvinex.photos.android.app.modelData.Comment;
import com.talvinex.photos.android.app.modelData.FollowInfo;
import com.talvinex.photos.android.app.modelData.Photo;
import com.talvinex.photos.android.app.modelData.Rating;
import com.talvinex.photos.android.app.modelData.RemovePhoto;
import com.talvinex.photos.android.app.modelData.SeenFollowerNotification;
import com.talvinex.photos.android.app.modelData.SeenPicNotification;
import com.talvinex.photos.android.app.modelData.UserDetails;
import com.talvinex.photos.android.app.models.FollowGson.FollowGson;
import com.talvinex.photos.android.app.models.FollowGson.FollowerList;
import com.talvinex.photos.android.app.models.FollowGson.FollowingList;
import com.talvinex.photos.android.app.network.TalvinexApiClient;
import com.google.common.reflect.TypeToken;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The four EventBus subscriber methods below receive events only while action has registered this
 * fragment; onDestroyView unregisters it.
 */
public class UserProfileFragment extends Fragment implements RealTimeNotification, RealTime,
        TalvinexAlarmReceiver.ConnectivityReceiverListener, iChangeFollowerRelationProfile, iChangeFollowingRelationProfile {
    private String TAG = "UserProfileFragment";
    /**
     * Static, so every instance of the fragment shares one value. It is set false when a public or
     * contest page request starts and true when that tab's automatic chain passes page 3.
     */
    public static boolean isClickable;
    private TalvinexApiInterface apiService;
    private RecyclerView rvPublicPicture, rvContestPicture, rvFollower, rvFollowing;
    /**
     * Four managers, one per list: layoutManager for public photos (3-column grid), layoutManager4
     * for contest photos (3-column grid), layoutManager2 for followers and layoutManager3 for
     * following (both vertical lists). The scroll listeners read positions from the matching one.
     */
    private GridLayoutManager layoutManager;
    private LinearLayoutManager layoutManager2, layoutManager3;
    private GridLayoutManager layoutManager4;
    private TextView usernameProfile, userLocationProfile, aboutMeTextProfile, tvUsernameProfile, numFollowersCountProfile,
            numFollowingCountProfile, numPhotosCount, numContestCount, tvRecWeekly, tvRecExhibition, tvJuryExhibition, tvNoPhoto;
    private ImageView userPicProfile, ivPrivacyChange, ivIsVerified, exhibitionPriceWinner, juriPriceWinner, ivWeeklyPrice, ivNoPhoto, ivBack,
            icLocation;
    private PullRefreshLayout pullRefreshLayout;
    /**
     * type names the visible tab: "photo", "contest", "follower" or "following". Page callbacks
     * notify their adapter only when it matches. profileId comes from the USER_ID argument.
     * mePermitThisUser holds the permission the signed-in user gives this profile, read from
     * "permissionmeGives", and preselects the privacy dialog.
     */
    private String type = "photo", profileId, mePermitThisUser;
    /**
     * Public and contest pages start at 1, follower and following pages at 0. reTryUserInfo resets
     * all four. tokenGeneratingCounter counts regenerateCode calls over the fragment's life and
     * decides when re-login stops reloading the profile.
     */
    private int publicPicturePage = 1, contestPicturePage = 1, followerPage = 0, followingPage = 0, totalItemCount, pastVisiblesItems,
            visibleItemCount, tokenGeneratingCounter;
    /**
     * Scratch values for the scroll listeners. A suffix 2 is the follower list, 3 the following
     * list, 4 the contest grid, and no suffix the public grid.
     */
    private int totalItemCount2;
    private int totalItemCount3, totalItemCount4;
    private int pastVisiblesItems2, pastVisiblesItems3, pastVisiblesItems4;
    private int visibleItemCount2, visibleItemCount3, visibleItemCount4;
    private FloatingActionButton profileFAB, notificationFAB, searchFAB, competitionFAB, cameraFAB, homeFAB;
    private Button btnFollow;
    /**
     * One in-progress flag per list, so a scroll cannot start a second page request while a chain
     * is running. Each tab tap clears all four. loading is also set by serverCallForCounter.
     */
    private boolean loading, isPageLoaded = false, isContestLoading = false, isFollowerLoading = false, isFollowingLoading = false;
    private FloatingActionMenu menuDown;
    /**
     * thisUserPermitMe is the permission the profile owner gives the signed-in user, taken from
     * "permissionheGives", with an empty value turned into "network". The value "insider" makes
     * both the counter and picture requests use the public-and-insider endpoints.
     */
    private String thisUserPermitMe = "", userName = "";
    /**
     * The adapters are built in action with these list objects, and the code then changes the
     * lists in place and calls notifyDataSetChanged rather than handing new lists to the adapters.
     */
    private ArrayList<Photo> publicPictureList, contestPictureList;
    private ArrayList<FollowerList> followerLists;
    private ArrayList<FollowingList> followingLists;
    private FollowersAdapter followersAdapter;
    private FollowingAdapter followingAdapter;
    private RecyclerGridAdapterMul photoAdapter, contestAdapter;
    private Context mContext;
    private Activity activity;
    /**
     * Created in action before any request. It supplies the signed-in user id, login data and
     * token, and the local following counter that follow actions adjust.
     */
    private OfflineInfo offlineInfo;
    private RadioButton rbNetwork, rbInsider;
    private RelativeLayout rlPhotos, rlNoPostPicture, rlContest, rlFollowers, rlFollowing;
    /**
     * An adapter set from outside through setAdapter. Photo and follow-state updates notify it
     * along with this fragment's own adapters when it is not null.
     */
    private RecyclerView.Adapter adapter;
    /**
     * Kept so a tab tap can cancel the other tabs' requests and onStop can cancel all four.
     */
    private Call<JsonElement> callForPublicImage, callForContestImage, callForFollower, callForFollowing;
    /**
     * Shared dialog: reTryUserInfo shows it, and it is dismissed when the first public page
     * arrives, on request failures, on a re-login stop, or in onStop.
     */
    private ProgressDialog progressDialog;
    private LinearLayout llOffline, llProfile;
    private Button btnTryAgain;
    private View viewSliderPhoto, viewSliderContest, viewSliderFollower, viewSliderFollowing;
    private ImageButton settingsUser;
    private FirebaseAnalytics mFirebaseAnalytics;

    /**
     * Fills the header from the "resultPayload" object of a profile response. Any missing key or
     * wrong type throws and lands in the catch at the end, so the fields set before that point
     * keep their new values and every later step, mePermitThisUser included, is skipped.
     */
    private void BindUserDetails(JSONObject parse, String userId) {
        try {
            JSONObject jsonObject = parse.getJSONObject("resultPayload");

            // The follow button is hidden on the signed-in user's own profile, where a relation
            // has no meaning.
            if (offlineInfo.getUserId().equals(userId)) {
                btnFollow.setVisibility(View.GONE);
            } else {
                btnFollow.setVisibility(View.VISIBLE);
            }
            usernameProfile.setText(jsonObject.getString("name").concat(" ").concat(jsonObject.getString("lastName")));
            userName = jsonObject.getString("name").concat(" ").concat(jsonObject.getString("lastName"));
            // Only the user's own profile writes the tag-disabled flag to local storage, so
            // viewing someone else never overwrites it.
            if (offlineInfo.getUserId().equals(userId))
                offlineInfo.doNotTagMe(jsonObject.getBoolean("isTagDisabled"));
            // All three recognition counts come from the nested "recogprofile" object and are
            // shown as the server's text.
            tvRecWeekly.setText(jsonObject.getJSONObject("recogprofile").getString("weekly"));
            tvRecExhibition.setText(jsonObject.getJSONObject("recogprofile").getString("exhibition"));
            tvJuryExhibition.setText(jsonObject.getJSONObject("recogprofile").getString("juryWinner"));

            String loc = jsonObject.getString("location");
            String userNameT;

            // A missing or empty "userName" hides the view with INVISIBLE, which keeps its space
            // in the layout. Otherwise every @ is stripped and one is put in front, so "@@ann" is
            // shown as "@ann".
            if (jsonObject.has("userName")) {
                userNameT = jsonObject.getString("userName");
                if ("".equals(userNameT)) {
                    tvUsernameProfile.setVisibility(View.INVISIBLE);
                } else {
                    tvUsernameProfile.setVisibility(View.VISIBLE);
                    //show the text to the TextView
                    tvUsernameProfile.setText("@" + userNameT.replaceAll("@", ""));
                }
            } else {
                tvUsernameProfile.setVisibility(View.INVISIBLE);
            }

            // Location text rules: the literal text "null" counts as no value, a country of "null"
            // or "select" is ignored, and either part must be longer than one character. With
            // location "Oslo" and country "Norway" the text is "Oslo, Norway". With location
            // "null" it is just "Norway", and with country "select" it is just "Oslo".
            if (loc.equals("null")) {
                userLocationProfile.setText("");
                if (!jsonObject.getString("country").equalsIgnoreCase("null") && !jsonObject.getString("country").equalsIgnoreCase("select")) {
                    if (jsonObject.getString("country").length() > 1) {
                        userLocationProfile.setText(jsonObject.getString("country"));
                    }
                }
            } else {
                if (jsonObject.getString("country").equalsIgnoreCase("null") || jsonObject.getString("country").equalsIgnoreCase("select")) {
                    userLocationProfile.setText(jsonObject.getString("location"));
                } else {
                    // Both parts must pass the length check for the joined form. Location "Oslo"
                    // with country "N" falls to the next branch and shows "Oslo".
                    if (jsonObject.getString("country").length() > 1 && jsonObject.getString("location").length() > 1) {
                        userLocationProfile.setText(jsonObject.getString("location") + ", " + jsonObject.getString("country"));
                    } else {
                        if (jsonObject.getString("location").length() > 1) {
                            userLocationProfile.setText(jsonObject.getString("location"));
                        } else if (jsonObject.getString("country").length() > 1) {
                            userLocationProfile.setText(jsonObject.getString("country"));
                        } else {
                            userLocationProfile.setText("");
                        }
                    }

                }
            }

            // The pin icon follows the text that the branches above produced, so an empty location
            // leaves no lone icon.
            if ("".equals(userLocationProfile.getText().toString())) {
                icLocation.setVisibility(View.INVISIBLE);
            } else {
                icLocation.setVisibility(View.VISIBLE);
            }

            String aboutUser = jsonObject.getString("aboutMe");

            // An "aboutMe" of the literal text "null" is shown as empty, and any other value is
            // trimmed.
            if (!aboutUser.equals("null")) {
                aboutMeTextProfile.setText(aboutUser.trim());
            } else {
                aboutMeTextProfile.setText("");
            }

            String profileImage = jsonObject.getString("profilePicURL");

            // Picasso fetches the image in the background and sets it into the view when it
            // arrives. Any earlier image stays until then.
            Picasso.get().load(profileImage)
                    .into(userPicProfile);

            // The following tab is only for the signed-in user's own profile. reTryUserInfo
            // applies the same rule before the request.
            if (!userId.equals(offlineInfo.getUserId()))
                rlFollowing.setVisibility(View.GONE);

            // An empty permission is treated as "network", the default level that later chooses
            // the public-only endpoints.
            if (jsonObject.getString("permissionheGives").equalsIgnoreCase("")) {
                thisUserPermitMe = "network";
            } else {
                thisUserPermitMe = jsonObject.getString("permissionheGives");
            }

            // On the user's own profile the badge flags are also cached locally for use elsewhere.
            if (offlineInfo.getUserId().equals(userId)) {
                offlineInfo.saveIsAmbassador(jsonObject.getBoolean("isBrandAmbassador"));
                offlineInfo.saveIsVerified(jsonObject.getBoolean("isVerified"));
            }

            // Badge precedence: brand ambassador shows the red badge even when the user is also
            // verified, verified alone shows the blue badge, and neither hides the badge.
            if (jsonObject.getBoolean("isBrandAmbassador")) {
                ivIsVerified.setVisibility(View.VISIBLE);
                ivIsVerified.setImageResource(R.drawable.ic_badge_red);
            } else {
                if (jsonObject.getBoolean("isVerified")) {
                    ivIsVerified.setVisibility(View.VISIBLE);
                    ivIsVerified.setImageResource(R.drawable.ic_badge_blue);
                } else {
                    ivIsVerified.setVisibility(View.GONE);
                }

            }

            // Button state precedence: isMutual, then heFollow (the profile follows the viewer,
            // shown as Follower), then meFollow (Following), then plain Follow. The label text is
            // what changeRelation and showCustomDialog later read as the current relation, so
            // label and state must stay in step.
            if (jsonObject.getBoolean("isMutual")) {
                btnFollow.setText(getString(R.string.txt_mutual));
                btnFollow.setBackground(ContextCompat.getDrawable(mContext, R.drawable.mutualfollowerbutton));
                btnFollow.setTextColor(ContextCompat.getColor(mContext, R.color.white));
                btnFollow.setTransformationMethod(null);
            } else {
                if (jsonObject.getBoolean("heFollow")) {
                    btnFollow.setText(getString(R.string.txt_follower));
                    btnFollow.setBackground(ContextCompat.getDrawable(mContext, R.drawable.followbackbutton));
                    btnFollow.setTextColor(ContextCompat.getColor(mContext, R.color.white));
                    btnFollow.setTransformationMethod(null);
                } else {
                    if (jsonObject.getBoolean("meFollow")) {
                        btnFollow.setText(getString(R.string.txt_following));
                        btnFollow.setBackground(ContextCompat.getDrawable(mContext, R.drawable.followingbutton));
                        btnFollow.setTextColor(ContextCompat.getColor(mContext, R.color.white));
                        btnFollow.setTransformationMethod(null);
                    } else {
                        btnFollow.setText(getString(R.string.txt_follow));
                        btnFollow.setBackground(ContextCompat.getDrawable(mContext, R.drawable.followbutton));
                        btnFollow.setTextColor(ContextCompat.getColor(mContext, R.color.white));
                        btnFollow.setTransformationMethod(null);
                    }
                }
            }

            // This is the last step, so any exception above leaves the previous value, which is
            // null before the first successful bind. In that case the privacy dialog preselects
            // neither radio button.
            mePermitThisUser = jsonObject.getString("permissionmeGives");

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Wires the whole screen once per created view. Registration is checked first because a
     * fragment whose view was destroyed is unregistered and registers again when action runs for
     * the new view.
     */
    private void action(final View view) {
        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this);
        setHasOptionsMenu(true);
        Utility.showTitle(mContext, view);
        // This shared client serves the profile, public picture, contest picture and re-login
        // calls. Other calls build their own client.
        apiService = TalvinexApiClient.getClient(mContext).create(TalvinexApiInterface.class);
        progressDialog = new ProgressDialog(mContext);
        progressDialog.setMessage("Loading...");
        // On devices with on-screen navigation keys the floating menu gets extra bottom padding
        // equal to the navigation bar height, so it is not drawn under the bar.
        if (Utility.hasSoftKeys(mContext)) {
            menuDown.setPadding(0, 0, 16, (Utility.getNavheight(mContext)) + 16);
        } else {
            menuDown.setPadding(0, 0, 16, 16);
        }
        usernameProfile.requestFocus();
        // Must exist before reTryUserInfo below and before onResume, both of which read it.
        offlineInfo = new OfflineInfo(mContext);
        menuDown.setClosedOnTouchOutside(true);
        profileFAB.setImageResource(R.drawable.ic_user);
        competitionFAB.setImageResource(R.drawable.competition_white);
        cameraFAB.setImageResource(R.drawable.ic_fab_upload);
        searchFAB.setImageResource(R.drawable.ic_search);
        exhibitionPriceWinner.setOnClickListener(v -> Toast.makeText(mContext, "Exhibition spots", Toast.LENGTH_LONG).show());
        tvRecExhibition.setOnClickListener(v -> Toast.makeText(mContext, "Exhibition spots", Toast.LENGTH_LONG).show());
        juriPriceWinner.setOnClickListener(v -> Toast.makeText(mContext, R.string.jury_prize, Toast.LENGTH_LONG).show());
        tvJuryExhibition.setOnClickListener(v -> Toast.makeText(mContext, R.string.jury_prize, Toast.LENGTH_LONG).show());
        tvRecWeekly.setOnClickListener(v -> Toast.makeText(mContext, R.string.weekly_prize, Toast.LENGTH_LONG).show());
        ivWeeklyPrice.setOnClickListener(v -> Toast.makeText(mContext, R.string.weekly_prize, Toast.LENGTH_LONG).show());

        // Runs before the adapters below are created. The requests it starts are enqueued, so
        // their callbacks run on the main thread after this method has finished setting the
        // adapters.
        reTryUserInfo();
        btnTryAgain.setOnClickListener(view1 -> reTryUserInfo());

        // Hidden until BindUserDetails decides whether this profile has a follow button.
        btnFollow.setVisibility(View.GONE);
        // The two photo adapters share one class and differ only by the "public" or "competition"
        // mode string. They receive the current page number and userName, which stays "" until a
        // profile response is bound.
        photoAdapter = new RecyclerGridAdapterMul(mContext, publicPictureList, "public", "", publicPicturePage, userName);
        contestAdapter = new RecyclerGridAdapterMul(mContext, contestPictureList, "competition", "", contestPicturePage, userName);
        followersAdapter = new FollowersAdapter(activity, mContext, getChildFragmentManager(), followerLists, this);
        followingAdapter = new FollowingAdapter(activity, mContext, followingLists, this);
        rvPublicPicture.setHasFixedSize(true);
        // Both photo grids use 3 columns, and the follower and following lists use single-column
        // linear layouts.
        layoutManager = new GridLayoutManager(mContext, 3);
        layoutManager4 = new GridLayoutManager(mContext, 3);
        layoutManager2 = new LinearLayoutManager(mContext);
        layoutManager3 = new LinearLayoutManager(mContext);
        rvPublicPicture.setLayoutManager(layoutManager);
        rvPublicPicture.setAdapter(photoAdapter);
        rvContestPicture.setHasFixedSize(true);
        rvContestPicture.setLayoutManager(layoutManager4);
        rvContestPicture.setAdapter(contestAdapter);
        rvFollower.setHasFixedSize(true);
        rvFollower.setLayoutManager(layoutManager2);
        rvFollower.setAdapter(followersAdapter);
        rvFollowing.setHasFixedSize(true);
        rvFollowing.setLayoutManager(layoutManager3);
        rvFollowing.setAdapter(followingAdapter);
        rlNoPostPicture.setVisibility(View.GONE);

        // Asks for the unseen notification state so the menu can show it.
        if (menuDown != null)
            Utility.getUnseen(notificationFAB, mContext, menuDown);

        // Pull-to-refresh is enabled only while the first item is visible, so it does not fight
        // with list scrolling. When scrolling down with no load running, the next page is
        // requested once the last visible item is within 5 of the end. Example: 30 items, first
        // visible 18, 9 visible gives 18 + 9 = 27, and 27 is at least 30 - 5 = 25, so a page is
        // loaded.
        rvPublicPicture.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                if (layoutManager.findFirstVisibleItemPosition() == 0) {
                    pullRefreshLayout.setEnabled(true);
                } else {
                    pullRefreshLayout.setEnabled(false);
                    if (dy > 0) //check for scroll down
                    {
                        visibleItemCount = layoutManager.getChildCount();
                        totalItemCount = layoutManager.getItemCount();
                        pastVisiblesItems = layoutManager.findFirstVisibleItemPosition();
                        if (!loading) {
                            if ((visibleItemCount + pastVisiblesItems) >= totalItemCount - 5) {
                                // Set before the request so further scroll events in the same
                                // gesture do not start another one.
                                loading = true;
                                if (Utility.isConnected(mContext)) {
                                    // After the automatic chain publicPicturePage is 4, so this
                                    // loads page 4 alone, because the chain continues only while
                                    // the page number is 3 or lower.
                                    serverCallForPublicImage();
                                } else
                                    Utility.noConnetionMsg(mContext);
                            }
                        }
                    }
                }
            }
        });

        // Same rule for the contest grid, using layoutManager4, isContestLoading and a margin of 5
        // items.
        rvContestPicture.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                if (layoutManager4.findFirstVisibleItemPosition() == 0) {
                    pullRefreshLayout.setEnabled(true);
                } else {
                    pullRefreshLayout.setEnabled(false);
                    if (dy > 0) //check for scroll down
                    {

                        visibleItemCount4 = layoutManager4.getChildCount();
                        totalItemCount4 = layoutManager4.getItemCount();
                        pastVisiblesItems4 = layoutManager4.findFirstVisibleItemPosition();
                        if (!isContestLoading) {
                            if ((visibleItemCount4 + pastVisiblesItems4) >= totalItemCount4 - 5) {
                                isContestLoading = true;
                                if (Utility.isConnected(mContext)) {
                                    serverCallForContestImage();
                                } else
                                    Utility.noConnetionMsg(mContext);
                            }
                        }
                    }
                }
            }
        });

        // Followers use a margin of 10 items. Example: 40 items, first visible 25 and 6 visible
        // gives 31, which is at least 30, so loadFollowers runs from the current followerPage.
        rvFollower.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                if (layoutManager2.findFirstVisibleItemPosition() == 0) {
                    pullRefreshLayout.setEnabled(true);
                } else {
                    pullRefreshLayout.setEnabled(false);
                    if (dy > 0) //check for scroll down
                    {
                        visibleItemCount2 = layoutManager2.getChildCount();
                        totalItemCount2 = layoutManager2.getItemCount();
                        pastVisiblesItems2 = layoutManager2.findFirstVisibleItemPosition();
                        if (!isFollowerLoading) {
                            if ((visibleItemCount2 + pastVisiblesItems2) >= totalItemCount2 - 10) {
                                isFollowerLoading = true;
                                if (Utility.isConnected(mContext)) {
                                    loadFollowers(profileId);
                                } else
                                    Utility.noConnetionMsg(mContext);
                            }
                        }
                    }
                }
            }
        });

        // Same as the follower list, with the following list's own counters and flag.
        rvFollowing.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                if (layoutManager3.findFirstVisibleItemPosition() == 0) {
                    pullRefreshLayout.setEnabled(true);
                } else {
                    pullRefreshLayout.setEnabled(false);
                    if (dy > 0) //check for scroll down
                    {
                        visibleItemCount3 = layoutManager3.getChildCount();
                        totalItemCount3 = layoutManager3.getItemCount();
                        pastVisiblesItems3 = layoutManager3.findFirstVisibleItemPosition();
                        if (!isFollowingLoading) {
                            if ((visibleItemCount3 + pastVisiblesItems3) >= totalItemCount3 - 10) {
                                isFollowingLoading = true;
                                if (Utility.isConnected(mContext)) {
                                    loadFollowing(profileId);
                                } else
                                    Utility.noConnetionMsg(mContext);
                            }
                        }
                    }
                }
            }
        });

        // A pull reloads the whole screen through reTryUserInfo, which also resets every page
        // number.
        pullRefreshLayout.setOnRefreshListener(() -> reTryUserInfo());

        // Pops one back-stack entry, returning to the screen that opened this profile.
        ivBack.setOnClickListener(v -> {
            ((AppCompatActivity) activity).getSupportFragmentManager().popBackStack();
        });

        searchFAB.setOnClickListener(v -> {
            Utility.replaceFramgentWithBackStack(activity, SearchResultsFragment.newInstance());
            menuDown.close(true);
        });

        ivPrivacyChange.setOnClickListener(view1 -> showCustomDialog());

        btnFollow.setOnClickListener(view12 -> changeRelation());

        // The empty-state tap leads somewhere only on the user's own profile and only on the photo
        // or contest tab: contest opens competitions, and photo opens the uploader.
        rlNoPostPicture.setOnClickListener(v -> {
            if (offlineInfo.getUserId().equalsIgnoreCase(profileId) && (type.equalsIgnoreCase("photo") || type.equalsIgnoreCase("contest"))) {
                if (type.equalsIgnoreCase("contest")) {
                    Utility.replaceFramgentWithBackStack(activity, CompetitionFragment.newInstance());
                } else {
                    Utility.replaceFramgentWithBackStack(activity, UploadFragment.newInstance(false));
                }
            }
        });

        // Switching to contest clears every loading flag and cancels the other three tabs'
        // requests. It then loads from the current contestPicturePage, which is 4 after the first
        // chain, so a second tap fetches the next page and does not repeat page 1. Only
        // reTryUserInfo resets it to 1.
        rlContest.setOnClickListener(view1 -> {
            type = "contest";
            loading = false;
            isFollowerLoading = false;
            isContestLoading = false;
            isFollowingLoading = false;
            if (callForFollower != null) {
                callForFollower.cancel();
            }
            if (callForFollowing != null) {
                callForFollowing.cancel();
            }
            if (callForPublicImage != null) {
                callForPublicImage.cancel();
            }

            rlNoPostPicture.setVisibility(View.GONE);
            rvContestPicture.setVisibility(View.VISIBLE);
            rvPublicPicture.setVisibility(View.GONE);
            rvFollower.setVisibility(View.GONE);
            rvFollowing.setVisibility(View.GONE);
            viewSliderPhoto.setVisibility(View.INVISIBLE);
            viewSliderContest.setVisibility(View.VISIBLE);
            viewSliderFollower.setVisibility(View.INVISIBLE);
            viewSliderFollowing.setVisibility(View.INVISIBLE);

            serverCallForContestImage();

            // The empty-state text and the tap icon depend on whether the viewer owns the profile,
            // matching the empty-state tap rule above.
            if (!offlineInfo.getUserId().equalsIgnoreCase(profileId)) {
                tvNoPhoto.setText(R.string.no_pub_con_photo);
                ivNoPhoto.setVisibility(View.GONE);
            } else {
                tvNoPhoto.setText(R.string.join_contest_now);
                ivNoPhoto.setVisibility(View.VISIBLE);
                ivNoPhoto.setImageResource(R.drawable.ic_contest_upload);
            }
        });

        // A local copy of profileId as it is now, so the lambdas below can capture it.
        String userId = profileId;

        // The settings button opens settings only on the signed-in user's own profile.
        settingsUser.setOnClickListener(v -> {
            if (userId != null && userId.equals(offlineInfo.getUserId())) {
                Utility.replaceFramgentWithBackStack(activity, new SettingsFragment());
            }
        });

        notificationFAB.setOnClickListener(v -> {
            Utility.replaceFramgentWithBackStack(activity, NotificationFragment.newInstance("picture", false));
            menuDown.close(true);
        });

        // Opens the signed-in user's own profile unless this screen already shows it.
        profileFAB.setOnClickListener(v -> {
            if (!userId.equals(offlineInfo.getUserId()))
                Utility.replaceFramgentWithBackStack(activity, UserProfileFragment.newInstance(offlineInfo.getUserId()));
            menuDown.close(true);
        });

        // Empties the whole back stack first, then shows the main feed without adding a back-stack
        // entry, so Back does not return here.
        homeFAB.setOnClickListener(v -> {
            ((AppCompatActivity) activity).getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
            Utility.replaceFramgentWithoutBackStack(activity, MainFeedFragment.newInstance("Nothing"));
        });
        cameraFAB.setOnClickListener(v -> {
            Utility.replaceFramgentWithBackStack(activity, UploadFragment.newInstance(false));
            menuDown.close(true);
        });
        competitionFAB.setOnClickListener(v -> {
            Utility.replaceFramgentWithBackStack(activity, new CompetitionFragment());
            menuDown.close(true);
        });

        // Change animations are turned off because follow toggles call notifyDataSetChanged on
        // these lists, which would otherwise cross-fade every visible row.
        if (rvFollowing.getItemAnimator() != null)
            ((SimpleItemAnimator) rvFollowing.getItemAnimator()).setSupportsChangeAnimations(false);

        if (rvFollower.getItemAnimator() != null)
            ((SimpleItemAnimator) rvFollower.getItemAnimator()).setSupportsChangeAnimations(false);

        // Same switching steps as the contest tab, for public photos. Loading continues from the
        // current publicPicturePage.
        rlPhotos.setOnClickListener(view1 -> {
            type = "photo";
            loading = false;
            isFollowerLoading = false;
            isContestLoading = false;
            isFollowingLoading = false;
            if (callForFollower != null) {
                callForFollower.cancel();
            }
            if (callForFollowing != null) {
                callForFollowing.cancel();
            }
            if (callForContestImage != null) {
                callForContestImage.cancel();
            }

            rvPublicPicture.setVisibility(View.VISIBLE);
            rvFollower.setVisibility(View.GONE);
            rlNoPostPicture.setVisibility(View.GONE);
            rvContestPicture.setVisibility(View.GONE);
            rvFollowing.setVisibility(View.GONE);
            viewSliderPhoto.setVisibility(View.VISIBLE);
            viewSliderContest.setVisibility(View.INVISIBLE);
            viewSliderFollower.setVisibility(View.INVISIBLE);
            viewSliderFollowing.setVisibility(View.INVISIBLE);

            // Called even while the automatic chain may still be running, since its flag was just
            // cleared above.
            serverCallForPublicImage();
            if (!offlineInfo.getUserId().equalsIgnoreCase(profileId)) {
                tvNoPhoto.setText(R.string.no_photo_yet);
                ivNoPhoto.setVisibility(View.GONE);
            } else {
                tvNoPhoto.setText(R.string.upload_first_photo);
                ivNoPhoto.setVisibility(View.VISIBLE);
                ivNoPhoto.setImageResource(R.drawable.ic_tap);
            }
        });

        // Follower tab: after the initial chain followerPage is 4, so a tap loads further pages
        // from there. The page-0 clear happens only after a reset by reTryUserInfo or onStop.
        rlFollowers.setOnClickListener(view1 -> {
            type = "follower";
            loading = false;
            isFollowerLoading = false;
            isContestLoading = false;
            isFollowingLoading = false;
            if (callForFollowing != null) {
                callForFollowing.cancel();
            }
            if (callForPublicImage != null) {
                callForPublicImage.cancel();
            }
            if (callForContestImage != null) {
                callForContestImage.cancel();
            }
            rlNoPostPicture.setVisibility(View.GONE);
            loadFollowers(profileId);
            ivNoPhoto.setVisibility(View.GONE);
            tvNoPhoto.setText("No followers yet");
            rvFollower.setVisibility(View.VISIBLE);
            rvPublicPicture.setVisibility(View.GONE);
            rvContestPicture.setVisibility(View.GONE);
            rvFollowing.setVisibility(View.GONE);
            viewSliderPhoto.setVisibility(View.INVISIBLE);
            viewSliderContest.setVisibility(View.INVISIBLE);
            viewSliderFollower.setVisibility(View.VISIBLE);
            viewSliderFollowing.setVisibility(View.INVISIBLE);
        });

        // Following tab, mirroring the follower tab with its own list, call and page counter.
        rlFollowing.setOnClickListener(view1 -> {
            type = "following";
            loading = false;
            isFollowerLoading = false;
            isContestLoading = false;
            isFollowingLoading = false;
            if (callForFollower != null) {
                callForFollower.cancel();
            }
            if (callForPublicImage != null) {
                callForPublicImage.cancel();
            }
            if (callForContestImage != null) {
                callForContestImage.cancel();
            }
            rlNoPostPicture.setVisibility(View.GONE);
            loadFollowing(profileId);
            ivNoPhoto.setVisibility(View.GONE);
            tvNoPhoto.setText("You are not following anyone yet");
            rvFollower.setVisibility(View.GONE);
            rvFollowing.setVisibility(View.VISIBLE);
            rvPublicPicture.setVisibility(View.GONE);
            rvContestPicture.setVisibility(View.GONE);
            viewSliderPhoto.setVisibility(View.INVISIBLE);
            viewSliderContest.setVisibility(View.INVISIBLE);
            viewSliderFollower.setVisibility(View.INVISIBLE);
            viewSliderFollowing.setVisibility(View.VISIBLE);
        });

        // Logs one screen-view event each time a view is built.
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(getContext());
        logEvents();
    }

    /**
     * Acts on the button's current label. Follow and Follower move to Following and Mutual at once
     * and add 1 to the local following counter. Following and Mutual ask for confirmation first,
     * then move back to Follow and Follower and subtract 1. Each path ends in changeUserRelations
     * with the old label, which decides follow or unfollow.
     */
    private void changeRelation() {
        // The old label has to be read before the button text changes, because changeUserRelations
        // maps the old label, not the new one, to the server action.
        String changingRelation = btnFollow.getText().toString();
        if (btnFollow.getText().toString().equalsIgnoreCase(mContext.getString(R.string.txt_follow))) {
            btnFollow.setText(getString(R.string.txt_following));
            btnFollow.setBackground(ContextCompat.getDrawable(mContext, R.drawable.followingbutton));
            btnFollow.setTextColor(ContextCompat.getColor(mContext, R.color.white));
            btnFollow.setTransformationMethod(null);
            // Following someone clears the saved interests flag, and the counter rises by one
            // before the server replies. changeUserRelations takes the 1 back off if the request
            // fails.
            offlineInfo.saveInterests(false);
            offlineInfo.saveFollowingCounter(offlineInfo.getFollowingCounter() + 1);
            changeUserRelations(changingRelation, profileId);
        } else if (btnFollow.getText().toString().equalsIgnoreCase(mContext.getString(R.string.txt_follower))) {
            btnFollow.setText(getString(R.string.txt_mutual));
            btnFollow.setBackground(ContextCompat.getDrawable(mContext, R.drawable.mutualfollowerbutton));
            btnFollow.setTextColor(ContextCompat.getColor(mContext, R.color.white));
            btnFollow.setTransformationMethod(null);
            offlineInfo.saveInterests(false);
            offlineInfo.saveFollowingCounter(offlineInfo.getFollowingCounter() + 1);
            changeUserRelations(changingRelation, profileId);
        } else if (btnFollow.getText().toString().equalsIgnoreCase(mContext.getString(R.string.txt_following))) {
            DialogInterface.OnClickListener dialogClickListener = (dialog, which) -> {
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE:
                        btnFollow.setText(getString(R.string.txt_follow));
                        btnFollow.setBackground(ContextCompat.getDrawable(mContext, R.drawable.followbutton));
                        btnFollow.setTextColor(ContextCompat.getColor(mContext, R.color.white));
                        btnFollow.setTransformationMethod(null);
                        // The interests flag is set again when this unfollow takes the counter to
                        // zero or below. Example: with a counter of 1, 1 - 1 = 0, so the flag is
                        // saved as true and the counter becomes 0.
                        if (offlineInfo.getFollowingCounter() - 1 <= 0)
                            offlineInfo.saveInterests(true);
                        offlineInfo.saveFollowingCounter(offlineInfo.getFollowingCounter() - 1);
                        changeUserRelations(changingRelation, profileId);
                        break;
                    case DialogInterface.BUTTON_NEGATIVE:
                        break;
                }
            };
            AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
            builder.setMessage("Are you sure?").setPositiveButton("Unfollow", dialogClickListener)
                    .setNegativeButton("Cancel", dialogClickListener).show();

        } else if (btnFollow.getText().toString().equalsIgnoreCase(mContext.getString(R.string.txt_mutual))) {
            DialogInterface.OnClickListener dialogClickListener = (dialog, which) -> {
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE:
                        btnFollow.setText(getString(R.string.txt_follower));
                        btnFollow.setBackground(ContextCompat.getDrawable(mContext, R.drawable.followbackbutton));
                        btnFollow.setTextColor(ContextCompat.getColor(mContext, R.color.white));
                        btnFollow.setTransformationMethod(null);
                        if (offlineInfo.getFollowingCounter() - 1 <= 0)
                            offlineInfo.saveInterests(true);
                        offlineInfo.saveFollowingCounter(offlineInfo.getFollowingCounter() - 1);
                        changeUserRelations(changingRelation, profileId);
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
     * Maps an old label to a server action. "Follower" or "Follow" sends a follow, and any other
     * label, such as Following or Mutual, sends an unfollow. These are English literals, while
     * callers compare against string resources, so the two must keep the same text. A failed or
     * unsuccessful request undoes the counter change and, for this profile, reloads the profile
     * (offline: shows Try again).
     */
    private void changeUserRelations(String relations, String userIdToChange) {
        // The old label chooses the action: Follow or Follower sends a follow. The same label text
        // comes in from changeRelation and from both changeRelations overloads.
        if (relations.equalsIgnoreCase("Follower") || relations.equalsIgnoreCase("Follow")) {
            String url = "https://www.talvinex.com/api/Follower/Following?id=" + userIdToChange;
            TalvinexApiInterface apiService = TalvinexApiClient.getClient(mContext).create(TalvinexApiInterface.class);
            apiService.commonPostRequestWithUrl(url).enqueue(new Callback<JsonElement>() {
                @Override
                public void onResponse(@NonNull Call<JsonElement> call, @NonNull Response<JsonElement> response) {
                    // A reply with a non-2xx status counts as a failure, so the optimistic +1 to
                    // the counter is taken back.
                    if (!response.isSuccessful())
                        undoRelationChange(1, userIdToChange);
                }

                // onFailure covers network errors and cancelled calls alike, and both undo the
                // change.
                @Override
                public void onFailure(@NonNull Call<JsonElement> call, @NonNull Throwable t) {
                    undoRelationChange(1, userIdToChange);
                }

            });
        } else {
            String url = "https://www.talvinex.com/api/Follower/Unfollowing?id=" + userIdToChange;
            TalvinexApiInterface apiService = TalvinexApiClient.getClient(mContext).create(TalvinexApiInterface.class);
            apiService.commonPostRequestWithUrl(url).enqueue(new Callback<JsonElement>() {
                @Override
                public void onResponse(@NonNull Call<JsonElement> call, @NonNull Response<JsonElement> response) {
                    // Unfollow passes -1, so undoing adds the subtracted 1 back.
                    if (!response.isSuccessful())
                        undoRelationChange(-1, userIdToChange);
                }

                @Override
                public void onFailure(@NonNull Call<JsonElement> call, @NonNull Throwable t) {
                    undoRelationChange(-1, userIdToChange);
                }

            });
        }

    }

    /**
     * Reverses the optimistic counter change by subtracting followingChange. Example: counter 5, a
     * follow raises it to 6, the request fails, and 6 - 1 = 5. The button is repaired only by
     * reloading the profile, which happens only when the changed user is this profile and the view
     * still exists. Row changes in the follower and following lists are not reloaded here.
     */
    private void undoRelationChange(int followingChange, String userIdToChange) {
        offlineInfo.saveFollowingCounter(offlineInfo.getFollowingCounter() - followingChange);
        if (userIdToChange.equals(profileId) && getView() != null)
            reTryUserInfo();
    }

    /**
     * Called by the follower list adapter with the row's current label. It mirrors changeRelation
     * for a list row: the row's three flags are set, matching list entries are replaced, the
     * adapter is notified, and the same counter and server steps follow.
     */
    @Override
    public void changeRelations(String status, FollowerList mainFeedPictures) {
        if (status.equalsIgnoreCase(mContext.getString(R.string.txt_follow))) {
            mainFeedPictures.me_follow = true;
            mainFeedPictures.he_follow = false;
            mainFeedPictures.is_mutual = false;
            offlineInfo.saveInterests(false);
            offlineInfo.saveFollowingCounter(offlineInfo.getFollowingCounter() + 1);
            // Every entry with the same id is replaced, not only the first, so a user who appears
            // on two loaded pages stays consistent.
            for (int i = 0; i < followerLists.size(); i++) {
                if (mainFeedPictures.id.equals(followerLists.get(i).id)) {
                    followerLists.set(i, mainFeedPictures);
                }
            }
            followersAdapter.notifyDataSetChanged();
            changeUserRelations(status, mainFeedPictures.id);
        } else if (status.equalsIgnoreCase(mContext.getString(R.string.txt_follower))) {
            mainFeedPictures.me_follow = false;
            mainFeedPictures.he_follow = false;
            mainFeedPictures.is_mutual = true;
            offlineInfo.saveInterests(false);
            offlineInfo.saveFollowingCounter(offlineInfo.getFollowingCounter() + 1);
            for (int i = 0; i < followerLists.size(); i++) {
                if (mainFeedPictures.id.equals(followerLists.get(i).id)) {
                    followerLists.set(i, mainFeedPictures);
                }
            }
            followersAdapter.notifyDataSetChanged();
            changeUserRelations(status, mainFeedPictures.id);
        } else if (status.equalsIgnoreCase(mContext.getString(R.string.txt_following))) {
            // Unfollow from a row also asks for confirmation, and nothing changes if the user
            // cancels.
            DialogInterface.OnClickListener dialogClickListener = (dialog, which) -> {
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE:
                        mainFeedPictures.me_follow = false;
                        mainFeedPictures.he_follow = false;
                        mainFeedPictures.is_mutual = false;
                        for (int i = 0; i < followerLists.size(); i++) {
                            if (mainFeedPictures.id.equals(followerLists.get(i).id)) {
                                followerLists.set(i, mainFeedPictures);
                            }
                        }
                        followersAdapter.notifyDataSetChanged();
                        if (offlineInfo.getFollowingCounter() - 1 <= 0)
                            offlineInfo.saveInterests(true);
                        offlineInfo.saveFollowingCounter(offlineInfo.getFollowingCounter() - 1);
                        changeUserRelations(status, mainFeedPictures.id);
                        break;
                    case DialogInterface.BUTTON_NEGATIVE:
                        break;
                }
            };
            AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
            builder.setMessage("Are you sure?").setPositiveButton("Unfollow", dialogClickListener)
                    .setNegativeButton("Cancel", dialogClickListener).show();
        } else if (status.equalsIgnoreCase(mContext.getString(R.string.txt_mutual))) {
            DialogInterface.OnClickListener dialogClickListener = (dialog, which) -> {
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE:
                        mainFeedPictures.me_follow = false;
                        // Unfollowing a mutual row keeps he_follow true, because the other user
                        // still follows the viewer.
                        mainFeedPictures.he_follow = true;
                        mainFeedPictures.is_mutual = false;
                        for (int i = 0; i < followerLists.size(); i++) {
                            if (mainFeedPictures.id.equals(followerLists.get(i).id)) {
                                followerLists.set(i, mainFeedPictures);
                            }
                        }
                        followersAdapter.notifyDataSetChanged();
                        if (offlineInfo.getFollowingCounter() - 1 <= 0)
                            offlineInfo.saveInterests(true);
                        offlineInfo.saveFollowingCounter(offlineInfo.getFollowingCounter() - 1);
                        changeUserRelations(status, mainFeedPictures.id);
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
     * Applies one relation to every photo in both photo lists. Mutual sets all three flags,
     * Following sets me_follow only, Follower sets he_follow only, and any other text, such as the
     * literal "Follow" from followUpdate, clears them all. Matching is by these English words,
     * while followUpdate passes string resources, so the two must keep the same text.
     */
    private void followStatusUpdate(String status) {
        for (Photo photo : contestPictureList) {
            if (status.equalsIgnoreCase("Mutual")) {
                photo.setMe_follow(true);
                photo.setHe_follow(true);
                photo.setIs_mutual(true);
            } else if (status.equalsIgnoreCase("Following")) {
                photo.setMe_follow(true);
                photo.setHe_follow(false);
                photo.setIs_mutual(false);
            } else if (status.equalsIgnoreCase("Follower")) {
                photo.setMe_follow(false);
                photo.setHe_follow(true);
                photo.setIs_mutual(false);
            } else {
                photo.setMe_follow(false);
                photo.setHe_follow(false);
                photo.setIs_mutual(false);
            }
        }
        for (Photo photo : publicPictureList) {
            if (status.equalsIgnoreCase("Mutual")) {
                photo.setMe_follow(true);
                photo.setHe_follow(true);
                photo.setIs_mutual(true);
            } else if (status.equalsIgnoreCase("Following")) {
                photo.setMe_follow(true);
                photo.setHe_follow(false);
                photo.setIs_mutual(false);
            } else if (status.equalsIgnoreCase("Follower")) {
                photo.setMe_follow(false);
                photo.setHe_follow(true);
                photo.setIs_mutual(false);
            } else {
                photo.setMe_follow(false);
                photo.setHe_follow(false);
                photo.setIs_mutual(false);
            }
        }
        // Only the external adapter is notified here. The fragment's own photo adapters pick up
        // the changed flags on their next refresh.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }



    /**
     * Must run before action: it creates the four empty lists the adapters are built with and
     * finds every view that action wires up.
     */
    private void initialize(View view) {
        publicPictureList = new ArrayList<>();
        contestPictureList = new ArrayList<>();
        followerLists = new ArrayList<>();
        followingLists = new ArrayList<>();
        tvUsernameProfile = view.findViewById(R.id.tv_username_profile);
        ivIsVerified = view.findViewById(R.id.iv_verified);
        pullRefreshLayout = view.findViewById(R.id.pullrefresh_profile);
        exhibitionPriceWinner = view.findViewById(R.id.iv_recognition_price);
        juriPriceWinner = view.findViewById(R.id.iv_jury_price);
        ivWeeklyPrice = view.findViewById(R.id.iv_weekly_theme_price);
        tvRecWeekly = view.findViewById(R.id.tv_recognition_weekly);
        tvRecExhibition = view.findViewById(R.id.tv_recognition_exebition);
        tvJuryExhibition = view.findViewById(R.id.tv_jury_exebition);
        ivNoPhoto = view.findViewById(R.id.iv_no_photo);
        tvNoPhoto = view.findViewById(R.id.publicno);
        ivBack = view.findViewById(R.id.iv_back_profile);
        rlPhotos = view.findViewById(R.id.ll_profile_photos);
        rlContest = view.findViewById(R.id.ll_profile_contest);

        userPicProfile = view.findViewById(R.id.final_view);

        viewSliderPhoto = view.findViewById(R.id.view_photo_selected);
        viewSliderContest = view.findViewById(R.id.view_contest_selected);
        viewSliderFollower = view.findViewById(R.id.view_follower_selected);
        viewSliderFollowing = view.findViewById(R.id.view_following_selected);

        ivPrivacyChange = view.findViewById(R.id.iv_privacy_change_profile);
        btnFollow = view.findViewById(R.id.btn_profile_follow);
        numContestCount = view.findViewById(R.id.tv_contest);

        rvPublicPicture = view.findViewById(R.id.rv_pictures_profile);
        rvContestPicture = view.findViewById(R.id.rv_contest_profile);
        rvFollower = view.findViewById(R.id.rv_follower_profile);
        rvFollowing = view.findViewById(R.id.rv_following_profile);

        cameraFAB = view.findViewById(R.id.cameraFAB);
        competitionFAB = view.findViewById(R.id.competitionFAB);
        profileFAB = view.findViewById(R.id.profileFAB);
        notificationFAB = view.findViewById(R.id.notificationFAB);
        homeFAB = view.findViewById(R.id.homeFAB);
        searchFAB = view.findViewById(R.id.searchFAB);

        rlNoPostPicture = view.findViewById(R.id.rl_upload_picture);

        llOffline = view.findViewById(R.id.ll_offline);
        llProfile = view.findViewById(R.id.ll_profile);
        btnTryAgain = view.findViewById(R.id.btn_try);

        menuDown = view.findViewById(R.id.menu_down);

        rlFollowers = view.findViewById(R.id.pro_followers);
        rlFollowing = view.findViewById(R.id.pro_following);

        settingsUser = view.findViewById(R.id.profile_settings);

        usernameProfile = view.findViewById(R.id.profileuserNAME);
        userLocationProfile = view.findViewById(R.id.profileuserLOCATION);
        icLocation = view.findViewById(R.id.profileuserLOCATION_Icon);
        aboutMeTextProfile = view.findViewById(R.id.useraboutTEXT);

        numFollowersCountProfile = view.findViewById(R.id.tv_follower_number);
        numFollowingCountProfile = view.findViewById(R.id.tv_following_number);
        numPhotosCount = view.findViewById(R.id.numberofpostsCount);
        // Installs the custom open and close animation on the floating menu.
        Utility.createCustomAnimation(menuDown);

    }


    /**
     * Loads follower pages by chaining: each successful response increments followerPage and calls
     * itself again until the page number reaches 4. From a reset to 0 it loads pages 0, 1, 2 and
     * 3, then clears isFollowerLoading. A scroll-triggered call at page 4 loads that page alone,
     * since the next page number, 5, is not below 4.
     */
    private void loadFollowers(String userId) {
        isFollowerLoading = true;
        String url = "https://www.talvinex.com/api/account/GetUserFollowById?userId=" + (userId) + "&page=" + followerPage;
        callForFollower = TalvinexApiClient.getClient(mContext).create(TalvinexApiInterface.class).commonGetRequestWithUrl(url);
        callForFollower.enqueue(new Callback<JsonElement>() {
            @Override
            public void onResponse(@NonNull Call<JsonElement> call, @NonNull Response<JsonElement> response) {
                if (response.body() != null) {
                    FollowGson followModel = new Gson().fromJson(response.body().toString(), FollowGson.class);
                    // Page 0 clears the list first, so a reload replaces the old rows and does not
                    // append to them.
                    if (followModel.resultPayload != null) {
                        if (followerPage == 0) {
                            followerLists.clear();
                        }
                        followerLists.addAll(followModel.resultPayload.followerList);
                        // The adapter is notified only while the follower tab is visible.
                        if (type.equalsIgnoreCase("follower"))
                            followersAdapter.notifyDataSetChanged();
                    }
                    // The empty-state panel follows the list size after every page, so an empty
                    // first page shows it until a later page adds rows.
                    if (followerLists.size() > 0) {
                        rlNoPostPicture.setVisibility(View.GONE);
                        rvFollower.setVisibility(View.VISIBLE);
                    } else {
                        rlNoPostPicture.setVisibility(View.VISIBLE);
                        rvFollower.setVisibility(View.GONE);
                    }
                    followerPage++;
                    if (followerPage < 4) {
                        loadFollowers(userId);
                    } else {
                        isFollowerLoading = false;
                    }
                }
            }

            @Override
            public void onFailure(@NonNull Call<JsonElement> call, @NonNull Throwable t) {
            }

        });

    }

    /**
     * Same chaining as loadFollowers but fills followingLists from "followingList". Unlike
     * loadFollowers, the empty-state update and the page step below run even when the body is
     * null, so a null body still moves on to the next page.
     */
    private void loadFollowing(String userId) {
        isFollowingLoading = true;
        String url = "https://www.talvinex.com/api/account/GetUserFollowById?userId=" + (userId) + "&page=" + followingPage;
        callForFollowing = TalvinexApiClient.getClient(mContext).create(TalvinexApiInterface.class).commonGetRequestWithUrl(url);
        callForFollowing.enqueue(new Callback<JsonElement>() {
            @Override
            public void onResponse(@NonNull Call<JsonElement> call, @NonNull Response<JsonElement> response) {
                if (response.body() != null) {
                    FollowGson followModel = new Gson().fromJson(response.body().toString(), FollowGson.class);
                    if (followModel.resultPayload != null) {
                        if (followingPage == 0) {
                            followingLists.clear();
                        }
                        // Appended after the page-0 clear, in the order the server returns them.
                        followingLists.addAll(followModel.resultPayload.followingList);
                    }
                    if (type.equalsIgnoreCase("following"))
                        followingAdapter.notifyDataSetChanged();
                }
                if (followingLists.size() > 0) {
                    rlNoPostPicture.setVisibility(View.GONE);
                    rvFollowing.setVisibility(View.VISIBLE);
                } else {
                    rlNoPostPicture.setVisibility(View.VISIBLE);
                    rvFollowing.setVisibility(View.GONE);
                }
                followingPage++;
                if (followingPage < 4) {
                    loadFollowing(userId);
                } else {
                    isFollowingLoading = false;
                }
            }

            @Override
            public void onFailure(@NonNull Call<JsonElement> call, @NonNull Throwable t) {
            }

        });

    }

    /**
     * Loads the header. On 400, 401 or 403 it re-logs in. Otherwise it binds the header and starts
     * the counter chain, which ends in loading public photos. The owner, or a viewer with
     * "insider" permission, gets the public-and-insider counter, and anyone else gets the
     * public-only counter.
     */
    private void loadUserInformation(String userId) {
        Call<JsonElement> call = apiService.getProfile(userId);
        call.enqueue(new Callback<JsonElement>() {
            @Override
            public void onResponse(@NonNull Call<JsonElement> call, @NonNull Response<JsonElement> response) {
                // 400, 401 and 403 are all treated as an expired token. regenerateCode logs in
                // again and, when it gets a token before its third attempt, calls this method once more.
                if (response.code() == 400 || response.code() == 403 || response.code() == 401) {
                    regenerateCode();
                } else {
                    try {
                        // A null body skips the bind, but the counter chain below still starts
                        // with thisUserPermitMe as it was before.
                        if (response.body() != null) {
                            JSONObject jsonObject = new JSONObject(response.body().toString());
                            BindUserDetails(jsonObject, userId);
                            llOffline.setVisibility(View.GONE);
                            pullRefreshLayout.setVisibility(View.VISIBLE);
                            llProfile.setVisibility(View.VISIBLE);
                        }

                        // The id check ignores case here, while BindUserDetails uses exact equals
                        // for the same test.
                        if (offlineInfo.getUserId().equalsIgnoreCase(userId)) {
                            String url = "https://www.talvinex.com//android/api/profile/getPublicAndInsiderPicturesCounter/" + userId;
                            serverCallForCounter(url, "publicInsider");
                        } else {
                            if (thisUserPermitMe.equalsIgnoreCase("insider")) {
                                String url = "https://www.talvinex.com//android/api/profile/getPublicAndInsiderPicturesCounter/" + userId;
                                serverCallForCounter(url, "publicInsider");
                            } else {
                                String url = "https://www.talvinex.com//android/api/profile/getPublicPicturesCounter/" + userId;
                                serverCallForCounter(url, "network");
                            }
                        }
                        // Stops the pull-to-refresh spinner once the header is handled. The
                        // progress dialog waits for the first public page.
                        if (pullRefreshLayout.isShown())
                            pullRefreshLayout.setRefreshing(false);

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

            }

            @Override
            public void onFailure(@NonNull Call<JsonElement> call, @NonNull Throwable t) {
                // A network failure closes both loading indicators and starts nothing else, so the
                // offline panel is not shown.
                progressDialog.dismiss();
                pullRefreshLayout.setRefreshing(false);
            }
        });
    }

    /**
     * Reports a screen view with a fixed screen name and class name to analytics.
     */
    private void logEvents() {
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.SCREEN_NAME, "User Profile Screen");
        bundle.putString(FirebaseAnalytics.Param.SCREEN_CLASS, "UserProfileFragment");
        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SCREEN_VIEW, bundle);
    }

    /**
     * The id is stored in the arguments Bundle under "USER_ID", which onCreate reads back, so it
     * survives when the system recreates the fragment.
     */
    public static UserProfileFragment newInstance(String user_id) {
        UserProfileFragment fragment = new UserProfileFragment();
        Bundle args = new Bundle();
        args.putString("USER_ID", user_id);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Saves the context for all later resource and client calls. activity is set only when the
     * context is an Activity, and the EventBus handlers and navigation lambdas use activity
     * directly.
     */
    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(mContext);
        this.mContext = context;
        if (context instanceof Activity) {
            this.activity = (Activity) context;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments profileId stays null, and reTryUserInfo then loads nothing.
        if (getArguments() != null) {
            profileId = getArguments().getString("USER_ID");
        }
    }

    /**
     * initialize must run before action, because action uses the views and lists that initialize
     * creates.
     */
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_user_profile, container, false);
        initialize(view);
        action(view);
        return view;
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
    }

    /**
     * Unregistering here stops EventBus events from reaching views that no longer exist. The next
     * action call registers again.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().unregister(this);
    }

    /**
     * Only a lost connection produces a message, and regaining it triggers no reload.
     */
    @Override
    public void onNetworkConnectionChanged(boolean isConnected) {
        if (!isConnected) {
            Utility.noConnetionMsg(mContext);
        }
    }

    /**
     * Returns the menu and notification buttons to their normal color when notifications have been
     * seen. followerNotification and picNotification switch them to the highlight color.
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
     * Resets the public, follower and following pages, but not the contest page, and cancels all
     * four tracked requests, so results do not land while the fragment is stopped. The next tab
     * tap or scroll then starts those lists from the beginning.
     */
    @Override
    public void onStop() {
        super.onStop();
        if (progressDialog.isShowing())
            progressDialog.dismiss();
        publicPicturePage = 1;
        followerPage = 0;
        followingPage = 0;
        if (callForFollower != null) {
            callForFollower.cancel();
        }
        if (callForFollowing != null) {
            callForFollowing.cancel();
        }
        if (callForPublicImage != null) {
            callForPublicImage.cancel();
        }
        if (callForContestImage != null) {
            callForContestImage.cancel();
        }
    }

    /**
     * Resets the screen to the photo tab and all page counters, shows the progress dialog and
     * starts the load chain. A null profileId does nothing at all. When offline it shows the
     * offline panel, whose Try again button calls this method again.
     */
    private void reTryUserInfo() {
        if (Utility.isConnected(mContext)) {
            if (profileId != null) {
                // Own profile: show settings and the following tab, hide the privacy button. Other
                // profile: the reverse, plus the other-user empty text.
                if (offlineInfo.getUserId().equalsIgnoreCase(profileId)) {
                    settingsUser.setVisibility(View.VISIBLE);
                    ivPrivacyChange.setVisibility(View.GONE);
                    rlFollowing.setVisibility(View.VISIBLE);
                } else {
                    tvNoPhoto.setText(R.string.no_photo_yet);
                    ivNoPhoto.setVisibility(View.GONE);
                    rlFollowing.setVisibility(View.GONE);
                    settingsUser.setVisibility(View.GONE);
                    ivPrivacyChange.setVisibility(View.VISIBLE);
                }
                type = "photo";
                rlNoPostPicture.setVisibility(View.GONE);
                rvPublicPicture.setVisibility(View.VISIBLE);
                rvFollower.setVisibility(View.GONE);
                rvFollowing.setVisibility(View.GONE);
                // Swapping in the same adapter with removeAndRecycleExistingViews set to true
                // drops the old row views, so stale rows are not reused after a reload.
                rvPublicPicture.swapAdapter(photoAdapter, true);
                viewSliderPhoto.setVisibility(View.VISIBLE);
                viewSliderContest.setVisibility(View.INVISIBLE);
                viewSliderFollower.setVisibility(View.INVISIBLE);
                viewSliderFollowing.setVisibility(View.INVISIBLE);
                followerPage = 0;
                publicPicturePage = 1;
                contestPicturePage = 1;
                followingPage = 0;
                progressDialog.show();
                loadUserInformation(profileId);
            }
        } else {
            // Marks the page as loaded even without data.
            isPageLoaded = true;
            Utility.noConnetionMsg(mContext);
            pullRefreshLayout.setRefreshing(false);
            llProfile.setVisibility(View.GONE);
            pullRefreshLayout.setVisibility(View.GONE);
            llOffline.setVisibility(View.VISIBLE);
        }
    }


    @Subscribe
    @Override
    public void followerNotification(FollowerNotification followerNotification) {
        // The notification icon work is moved onto the main thread with runOnUiThread because
        // EventBus may deliver the event on the posting thread. Only notifications for the
        // signed-in user change the colors.
        activity.runOnUiThread(() -> {
            if (followerNotification.userId.equalsIgnoreCase(offlineInfo.getUserId())) {
                menuDown.setMenuButtonColorNormal(ContextCompat.getColor(mContext, R.color.colorPrimaryDark_trans));
                notificationFAB.setColorNormal(ContextCompat.getColor(mContext, R.color.colorPrimaryDark_trans));
                menuDown.getMenuIconView().setImageResource(R.drawable.ic_fab_menu);
                notificationFAB.setImageResource(R.drawable.ic_fab_notification);
            }
        });
    }

    @Subscribe
    @Override
    public void picNotification(PicNotification picNotification) {
        activity.runOnUiThread(() -> {
            if (picNotification.userId.equalsIgnoreCase(offlineInfo.getUserId())) {
                menuDown.setMenuButtonColorNormal(ContextCompat.getColor(mContext, R.color.colorPrimaryDark_trans));
                notificationFAB.setColorNormal(ContextCompat.getColor(mContext, R.color.colorPrimaryDark_trans));
                menuDown.getMenuIconView().setImageResource(R.drawable.ic_fab_menu);
                notificationFAB.setImageResource(R.drawable.ic_fab_notification);
            }
        });
    }

    /**
     * Present to satisfy the interface. A seen-notification event changes nothing here, and
     * onResume handles the reset instead.
     */
    @Subscribe
    @Override
    public void seenFollowerNotification(SeenFollowerNotification seenFollowerNotification) {
        //Empty
    }

    @Subscribe
    @Override
    public void seenPictureNotification(SeenPicNotification seenPicNotification) {
        //Empty to override the subscriber
    }

    /**
     * Handles a follow change between two users. It applies only when the signed-in user is one
     * end and this profile is the other, and in each case isMutual wins. When the profile is the
     * originator, destinationFollowOriginate gives Follower and originateFollowDestination gives
     * Following. When it is the destination the two flags swap roles. Example: profile is the
     * destination and only originateFollowDestination is true, so the label becomes Follower.
     */
    @Subscribe
    @Override
    public void followUpdate(FollowInfo followInfo) {
        activity.runOnUiThread(() -> {
            if (followInfo.originatedById.equalsIgnoreCase(offlineInfo.getUserId()) || followInfo.destinationById.equalsIgnoreCase(offlineInfo.getUserId())) {
                // The originator test comes first, so an event whose two ends are both this
                // profile takes this branch.
                if (followInfo.originatedById.equalsIgnoreCase(profileId)) {
                    if (followInfo.isMutual) {
                        btnFollow.setText(getString(R.string.txt_mutual));
                        btnFollow.setBackground(ContextCompat.getDrawable(mContext, R.drawable.mutualfollowerbutton));
                        btnFollow.setTextColor(ContextCompat.getColor(mContext, R.color.white));
                        btnFollow.setTransformationMethod(null);
                        followStatusUpdate(getString(R.string.txt_mutual));
                    } else {
                        if (followInfo.destinationFollowOriginate) {
                            btnFollow.setText(getString(R.string.txt_follower));
                            btnFollow.setBackground(ContextCompat.getDrawable(mContext, R.drawable.followbackbutton));
                            btnFollow.setTextColor(ContextCompat.getColor(mContext, R.color.white));
                            btnFollow.setTransformationMethod(null);
                            followStatusUpdate(getString(R.string.txt_follower));
                        } else {
                            if (followInfo.originateFollowDestination) {
                                btnFollow.setText(getString(R.string.txt_following));
                                btnFollow.setBackground(ContextCompat.getDrawable(mContext, R.drawable.followingbutton));
                                btnFollow.setTextColor(ContextCompat.getColor(mContext, R.color.white));
                                btnFollow.setTransformationMethod(null);
                                followStatusUpdate(getString(R.string.txt_following));
                            } else {
                                btnFollow.setText(getString(R.string.txt_follow));
                                btnFollow.setBackground(ContextCompat.getDrawable(mContext, R.drawable.followbutton));
                                btnFollow.setTextColor(ContextCompat.getColor(mContext, R.color.white));
                                btnFollow.setTransformationMethod(null);
                                // The literal "Follow" matches none of followStatusUpdate's words
                                // and so clears all three flags on every loaded photo.
                                followStatusUpdate("Follow");
                            }
                        }
                    }
                } else {
                    if (followInfo.destinationById.equalsIgnoreCase(profileId)) {
                        if (followInfo.isMutual) {
                            btnFollow.setText(getString(R.string.txt_mutual));
                            btnFollow.setBackground(ContextCompat.getDrawable(mContext, R.drawable.mutualfollowerbutton));
                            btnFollow.setTextColor(ContextCompat.getColor(mContext, R.color.white));
                            btnFollow.setTransformationMethod(null);
                            followStatusUpdate(getString(R.string.txt_mutual));
                        } else {
                            if (followInfo.originateFollowDestination) {
                                btnFollow.setText(getString(R.string.txt_follower));
                                btnFollow.setBackground(ContextCompat.getDrawable(mContext, R.drawable.followbackbutton));
                                btnFollow.setTextColor(ContextCompat.getColor(mContext, R.color.white));
                                btnFollow.setTransformationMethod(null);
                                followStatusUpdate(getString(R.string.txt_follower));
                            } else {
                                if (followInfo.destinationFollowOriginate) {
                                    btnFollow.setText(getString(R.string.txt_following));
                                    btnFollow.setBackground(ContextCompat.getDrawable(mContext, R.drawable.followingbutton));
                                    btnFollow.setTextColor(ContextCompat.getColor(mContext, R.color.white));
                                    btnFollow.setTransformationMethod(null);
                                    followStatusUpdate(getString(R.string.txt_following));
                                } else {
                                    btnFollow.setText(getString(R.string.txt_follow));
                                    btnFollow.setBackground(ContextCompat.getDrawable(mContext, R.drawable.followbutton));
                                    btnFollow.setTextColor(ContextCompat.getColor(mContext, R.color.white));
                                    btnFollow.setTransformationMethod(null);
                                    followStatusUpdate("Follow");
                                }
                            }
                        }
                    }
                }
            }
        });
    }

    /**
     * Reloads the header after an edit without resetting tabs or pages. The counter chain it
     * starts still ends by loading public photos from the current publicPicturePage.
     */
    @Subscribe
    @Override
    public void editProfile(UserDetails userDetails) {
        loadUserInformation(profileId);

    }

    /**
     * Replaces one updated photo, looking first in the contest list and then in the public list
     * only if it was not found there. The signed-in user's star count is copied from the ratings,
     * and both own adapters, plus any external one, are refreshed.
     */
    @Subscribe
    @Override
    public void updatePicture(Photo photo) {
        activity.runOnUiThread(() -> {
            boolean isFound = false;
            for (int i = 0; i < contestPictureList.size(); i++) {
                // Photos are matched by their id field, not by object identity or Photo.equals.
                if (contestPictureList.get(i).getId() == photo.getId()) {

                    if (photo.getRatings() != null) {
                        for (Rating rating : photo.getRatings()) {
                            if (rating.getRaterId().equalsIgnoreCase(offlineInfo.getUserId())) {
                                // The star count taken is the one from the signed-in user's
                                // rating. The first match wins.
                                photo.setMyStarCount(rating.getStarsCount());
                                break;
                            }

                        }
                    }

                    // The existing comment list object is kept: it is cleared, refilled from the
                    // update and attached to the new photo, so any holder of the old list
                    // reference sees the new comments. If the old photo had no list, the update's
                    // own list stays as it is.
                    ArrayList<Comment> getCommentLatest = contestPictureList.get(i).getComments();
                    if (getCommentLatest != null) {
                        getCommentLatest.clear();
                        getCommentLatest.addAll(photo.getComments());
                        photo.setComments(getCommentLatest);
                    }

                    // Both own adapters are notified whichever list changed, because the photo
                    // could appear in either grid.
                    contestPictureList.set(i, photo);
                    photoAdapter.notifyDataSetChanged();
                    contestAdapter.notifyDataSetChanged();
                    if (adapter != null)
                        adapter.notifyDataSetChanged();
                    isFound = true;
                    break;
                }
            }
            // The public list is searched only when no contest photo matched, so one event updates
            // at most one entry.
            if (!isFound) {
                for (int j = 0; j < publicPictureList.size(); j++) {
                    if (publicPictureList.get(j).getId() == photo.getId()) {
                        if (photo.getRatings() != null) {
                            for (Rating rating : photo.getRatings()) {
                                if (rating.getRaterId().equalsIgnoreCase(offlineInfo.getUserId())) {
                                    photo.setMyStarCount(rating.getStarsCount());
                                    break;
                                }

                            }
                        }

                        ArrayList<Comment> getComment = publicPictureList.get(j).getComments();
                        if (getComment != null) {
                            getComment.clear();

                            getComment.addAll(photo.getComments());
                            photo.setComments(getComment);
                        }

                        publicPictureList.set(j, photo);
                        photoAdapter.notifyDataSetChanged();
                        contestAdapter.notifyDataSetChanged();
                        if (adapter != null)
                            adapter.notifyDataSetChanged();
                        isFound = true;
                        break;
                    }
                }
            }


        });

    }

    /**
     * Present to satisfy the interface. New photos reach this screen through the next page load,
     * not through this event.
     */
    @Subscribe
    @Override
    public void addPicture(AddPhoto photo) {
        //Do nothing in this portal
    }

    /**
     * Removes a deleted photo by id, searching the public list first. On a match there it updates
     * the public count and returns without searching the contest list.
     */
    @Subscribe
    @Override
    public void removePicture(RemovePhoto removeIdPhoto) {
        activity.runOnUiThread(() -> {
            int id = removeIdPhoto.id;
            for (Photo data : publicPictureList) {
                if (data.getId() == id) {
                    // Returning right after the removal ends the for-each loop before its iterator
                    // moves again, so removing during iteration does not throw.
                    publicPictureList.remove(data);
                    photoAdapter.notifyDataSetChanged();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                    // The count shows the number of loaded photos, not the server total from the
                    // counter chain, so after this event it can be lower than before.
                    numPhotosCount.setText(String.valueOf(publicPictureList.size()));
                    return;
                }
            }
            boolean isRemoved = false;
            for (Photo data : contestPictureList) {
                if (data.getId() == id) {
                    contestPictureList.remove(data);
                    contestAdapter.notifyDataSetChanged();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                    numContestCount.setText(String.valueOf(contestPictureList.size()));
                    isRemoved = true;
                    // the list was changed while iterating, so stop here
                    break;
                }
            }
            // This runs only when a contest photo was removed. The contest count is then shown
            // as the size of the loaded list.
            if (isRemoved) {
                contestAdapter.notifyDataSetChanged();
                numContestCount.setText(String.valueOf(contestPictureList.size()));
            }
        });
    }

    /**
     * Requests one public photo page and chains itself while the next page number is 3 or lower.
     * Example after reTryUserInfo: page 1 clears the list and appends, the number goes to 2 and
     * then 3, and then to 4, where it stops and sets isPageLoaded and isClickable. The owner, or a
     * viewer with "insider" permission, gets the public-and-insider endpoint.
     */
    private void serverCallForPublicImage() {
        String url;
        if (offlineInfo.getUserId().equalsIgnoreCase(profileId)) {
            url = "https://www.talvinex.com/android/api/profile/getPublicAndInsiderPictures/" + profileId + "/" + publicPicturePage;
        } else {
            if (thisUserPermitMe.equalsIgnoreCase("insider")) {
                url = "https://www.talvinex.com/android/api/profile/getPublicAndInsiderPictures/" + profileId + "/" + publicPicturePage;
            } else {
                url = "https://www.talvinex.com/android/api/profile/getPublicPictures/" + profileId + "/" + publicPicturePage;
            }
        }
        // Stays true until a parsed response arrives, which keeps scroll-triggered requests away
        // while the chain runs.
        loading = true;
        isClickable = false;
        callForPublicImage = apiService.commonGetRequestWithUrl(url);
        callForPublicImage.enqueue(new Callback<JsonElement>() {
            @Override
            public void onResponse(@NonNull Call<JsonElement> call, @NonNull Response<JsonElement> response) {
                if (response.body() != null) {
                    try {
                        JSONObject jsonObject = new JSONObject(response.body().toString());
                        // Page 1 clears the list and notifies at once, so old rows disappear
                        // before the new ones are added.
                        if (publicPicturePage == 1) {
                            publicPictureList.clear();
                            photoAdapter.notifyDataSetChanged();
                        }

                        Gson gson = new Gson();

                        JSONObject jsonObject1 = jsonObject.getJSONObject("resultPayload");
                        // Gson accepts the java.lang.reflect.Type produced by this Guava
                        // TypeToken, so the array parses directly into a list of Photo.
                        ArrayList<Photo> p = gson.fromJson(jsonObject1.getJSONObject("model").getJSONArray("mutualFollowerPictures").toString(), new TypeToken<ArrayList<Photo>>() {
                        }.getType());
                        for (Photo item : p) {
                            // Photos already present, as judged by Photo.equals, are skipped, so
                            // overlapping pages do not add duplicates.
                            if (!publicPictureList.contains(item))
                                publicPictureList.add(item);
                        }
                        if (type.equalsIgnoreCase("photo"))
                            photoAdapter.notifyDataSetChanged();
                        // The progress dialog that reTryUserInfo opened is closed once the first
                        // page is shown.
                        if (publicPicturePage == 1 && progressDialog.isShowing())
                            progressDialog.dismiss();
                        if (publicPictureList.size() == 0) {
                            rvPublicPicture.setVisibility(View.GONE);
                            rlNoPostPicture.setVisibility(View.VISIBLE);
                        } else {
                            rvPublicPicture.setVisibility(View.VISIBLE);
                            rlNoPostPicture.setVisibility(View.GONE);
                        }
                        loading = false;
                        // The page just loaded is saved under "page_number" before the counter
                        // moves on.
                        offlineInfo.saveIntByKey("page_number", publicPicturePage);
                        publicPicturePage++;
                        if (publicPicturePage <= 3) {
                            serverCallForPublicImage();
                        } else {
                            isPageLoaded = true;
                            isClickable = true;
                        }
                    } catch (JSONException e) {
                        // A parse error closes the dialog and ends the chain at this page.
                        progressDialog.dismiss();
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
     * Same three-page chain as the public photos, with one endpoint for everyone. Weekly
     * competition pictures are added before the other competition pictures on each page, and
     * photos already in the list are skipped.
     */
    private void serverCallForContestImage() {
        String url = "https://www.talvinex.com/android/api/profile/getAllCompetitionPictures/" + profileId + "/" + contestPicturePage;
        isContestLoading = true;
        isClickable = false;
        callForContestImage = apiService.commonGetRequestWithUrl(url);
        callForContestImage.enqueue(new Callback<JsonElement>() {
            @Override
            public void onResponse(@NonNull Call<JsonElement> call, @NonNull Response<JsonElement> response) {
                try {
                    if (response.body() != null) {
                        JSONObject jsonObject = new JSONObject(response.body().toString());
                        if (contestPicturePage == 1) {
                            contestPictureList.clear();
                            contestAdapter.notifyDataSetChanged();
                        }
                        Gson gson = new Gson();
                        ArrayList<Photo> list = gson.fromJson(jsonObject.getJSONObject("resultPayload").getJSONObject("model").getJSONArray("competitionPictures").toString(), new TypeToken<ArrayList<Photo>>() {
                        }.getType());
                        ArrayList<Photo> list1 = gson.fromJson(jsonObject.getJSONObject("resultPayload").getJSONObject("model").getJSONArray("weeklyCompetitonPictures").toString(), new TypeToken<ArrayList<Photo>>() {
                        }.getType());

                        // Weekly pictures go first, so within a page they come before the general
                        // competition pictures.
                        if (list1.size() > 0) {
                            for (Photo photo : list1) {
                                if (!contestPictureList.contains(photo))
                                    contestPictureList.add(photo);
                            }
                        }
                        if (list.size() > 0) {
                            for (Photo photo : list) {
                                if (!contestPictureList.contains(photo))
                                    contestPictureList.add(photo);
                            }
                        }

                        // Only the visible contest tab is notified. The lists still grow while
                        // another tab is shown.
                        if (type.equalsIgnoreCase("contest"))
                            contestAdapter.notifyDataSetChanged();

                        if (contestPictureList.size() == 0) {
                            rvContestPicture.setVisibility(View.GONE);
                            rlNoPostPicture.setVisibility(View.VISIBLE);
                        } else {
                            rvContestPicture.setVisibility(View.VISIBLE);
                            rlNoPostPicture.setVisibility(View.GONE);
                        }
                        // Cleared before the next chained request, which sets it again at once.
                        isContestLoading = false;
                        contestPicturePage++;
                        if (contestPicturePage <= 3) {
                            serverCallForContestImage();
                        } else {
                            isPageLoaded = true;
                            isClickable = true;
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // A failure stops the chain at this page and leaves isContestLoading set until a tab
            // tap clears it.
            @Override
            public void onFailure(@NonNull Call<JsonElement> call, @NonNull Throwable t) {

            }

        });
    }

    /**
     * One link of the counter chain that loadUserInformation starts. The check value picks which
     * counter to read and which link comes next: "publicInsider" or "network", then "Contest",
     * then "followerFollowing", and the chain ends by loading the first public page. The check is
     * compared case-insensitively, so "Contest" matches the "contest" branch. A JSON error stops
     * the chain at that link, and a network failure goes straight to the public pictures.
     */
    private void serverCallForCounter(final String url, final String check) {
        // Setting the public flag here holds off scroll-triggered public loads until the chain
        // reaches serverCallForPublicImage.
        loading = true;
        isClickable = false;
        TalvinexApiClient.getClient(mContext).create(TalvinexApiInterface.class).commonGetRequestWithUrl(url).enqueue(new Callback<JsonElement>() {
            @Override
            public void onResponse(@NonNull Call<JsonElement> call, @NonNull Response<JsonElement> response) {
                try {
                    if (response.body() != null) {
                        JSONObject jsonObject = new JSONObject(response.body().toString()).getJSONObject("resultPayload");
                        if (check.equalsIgnoreCase("publicInsider")) {
                            // The counter key names, spelling included, must match the server's
                            // JSON exactly, or getInt throws and the chain stops here.
                            numPhotosCount.setText(String.valueOf(jsonObject.getInt("totalPublicAndInserderPics")));
                            String url = "https://www.talvinex.com//android/api/profile/getAllCompetitionPicturesCounter/" + profileId;
                            serverCallForCounter(url, "Contest");
                        } else if (check.equalsIgnoreCase("contest")) {
                            numContestCount.setText(String.valueOf(jsonObject.getInt("totalCompetitionPics")));
                            String url = "https://www.talvinex.com//android/api/profile/getFollowerFollowingCounter" + "/" + profileId;
                            serverCallForCounter(url, "followerFollowing");
                        } else if (check.equalsIgnoreCase("network")) {
                            numPhotosCount.setText(String.valueOf(jsonObject.getInt("totalpublicPictures")));
                            String url = "https://www.talvinex.com//android/api/profile/getAllCompetitionPicturesCounter/" + profileId;
                            serverCallForCounter(url, "Contest");
                        } else if (check.equalsIgnoreCase("followerFollowing")) {
                            numFollowersCountProfile.setText(String.valueOf(jsonObject.getInt("followersCount")));
                            numFollowingCountProfile.setText(String.valueOf(jsonObject.getInt("followingCount")));
                            // Last link: the follower and following totals are shown and the first
                            // public page is requested.
                            serverCallForPublicImage();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(@NonNull Call<JsonElement> call, @NonNull Throwable t) {
                serverCallForPublicImage();
            }

        });

    }

    /**
     * Builds the privacy dialog. The radio buttons reflect mePermitThisUser: "insider" checks
     * Insider, any other non-null value checks Network, and null checks neither. Choosing one
     * sends the change, updates the local value and closes the dialog. Block asks for confirmation
     * and then runs unfollowUser, which blocks the user after a successful unfollow.
     */
    private void showCustomDialog() {
        final Dialog dialog = new Dialog(mContext);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (inflater != null) {
            View dialogContainer = inflater.inflate(R.layout.content_user_privacy, null, false);
            rbNetwork = dialogContainer.findViewById(R.id.rb_network_profile);
            rbInsider = dialogContainer.findViewById(R.id.rb_insider_profile);
            TextView tvBlockUser = dialogContainer.findViewById(R.id.tv_block_profile);
            if (mePermitThisUser != null) {
                if (mePermitThisUser.equalsIgnoreCase("insider")) {
                    rbInsider.setChecked(true);
                } else if (mePermitThisUser.equalsIgnoreCase("network")) {
                    rbNetwork.setChecked(true);
                } else {
                    rbNetwork.setChecked(true);
                }
            }
            rbNetwork.setOnClickListener(v -> {
                // The local value and the check mark change before the server replies, and a
                // failed request does not put them back.
                requestForChangePermission(offlineInfo.getUserId(), profileId, "Network");
                rbNetwork.setChecked(true);
                mePermitThisUser = "Network";
                dialog.dismiss();
            });

            rbInsider.setOnClickListener(v -> {
                requestForChangePermission(offlineInfo.getUserId(), profileId, "Insider");
                rbInsider.setChecked(true);
                mePermitThisUser = "Insider";
                dialog.dismiss();
            });
            tvBlockUser.setOnClickListener(v -> {
                dialog.dismiss();
                new androidx.appcompat.app.AlertDialog.Builder(mContext)
                        .setTitle("Warning!").setMessage(getString(R.string.txt_blocking_working_message))
                        .setPositiveButton("Block", (dialog1, which) -> unfollowUser(offlineInfo.getUserId(), profileId))
                        .setNegativeButton("Cancel", (dialog1, which) -> {
                        }).create().show();
            });
            // Only a relation where the profile follows the viewer (Mutual or Follower) shows the
            // permission choices. Following and Follow show only Block. The English words must
            // match the button's resource text.
            if (btnFollow.getText().toString().equalsIgnoreCase("mutual")) {
                rbInsider.setVisibility(View.VISIBLE);
                rbNetwork.setVisibility(View.VISIBLE);
                tvBlockUser.setVisibility(View.VISIBLE);
            } else if (btnFollow.getText().toString().equalsIgnoreCase("follower")) {
                rbInsider.setVisibility(View.VISIBLE);
                rbNetwork.setVisibility(View.VISIBLE);
                tvBlockUser.setVisibility(View.VISIBLE);
            } else if (btnFollow.getText().toString().equalsIgnoreCase("following")) {
                rbInsider.setVisibility(View.GONE);
                rbNetwork.setVisibility(View.GONE);
                tvBlockUser.setVisibility(View.VISIBLE);
            } else if (btnFollow.getText().toString().equalsIgnoreCase("follow")) {
                rbInsider.setVisibility(View.GONE);
                rbNetwork.setVisibility(View.GONE);
                tvBlockUser.setVisibility(View.VISIBLE);
            }

            dialog.setContentView(dialogContainer);

            Window window = dialog.getWindow();

            if (window != null) {
                // Wrap-content size, a transparent window background so the layout's own shape
                // shows, and centered placement.
                window.setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
                window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                window.setGravity(Gravity.CENTER);
            }

            dialog.show();
        }
    }

    /**
     * Re-login after an auth failure, using the stored email and password, or the email alone for
     * a social-media account. A new access_token is saved and, before the third re-login, the
     * profile is loaded again.
     */
    public void regenerateCode() {
        // Counts calls for the whole fragment. On exactly the third call the stored notification
        // token is removed on the server as well, and a login is still attempted.
        tokenGeneratingCounter++;
        if (tokenGeneratingCounter == 3) {
            Utility.removeFirebaseTokenFromServer(activity, mContext, offlineInfo);
        }
        Call<JsonElement> call;
        // Password accounts log in with email and password. Social-media accounts use the email
        // alone on a separate endpoint.
        if (!offlineInfo.getSocialMediaProfile()) {
            call = apiService.login("https://www.talvinex.com/api/account/LoginToken", offlineInfo.getUserEmail(), offlineInfo.getUserPassword());
        } else {
            String url;
            // Uri.encode escapes characters such as + and @ in the email for the query string.
            url = "https://www.talvinex.com/api/account/FbLogin?email=" + Uri.encode(offlineInfo.getUserEmail());
            call = apiService.commonGetRequestWithUrl(url);
        }
        call.enqueue(new Callback<JsonElement>() {
            @Override
            public void onResponse(@NonNull Call<JsonElement> call, @NonNull Response<JsonElement> response) {
                try {
                    if (response.body() != null) {
                        JSONObject jsonObject = new JSONObject(response.body().toString());
                        if (jsonObject.has("access_token")) {
                            offlineInfo.saveToken(jsonObject.getString("access_token"));
                            // Example: calls 1 and 2 save the token and reload the profile, and
                            // call 3 saves the token but only closes the dialog, which ends the
                            // cycle. A response without access_token changes nothing and leaves
                            // the dialog open.
                            if (tokenGeneratingCounter >= 3)
                                progressDialog.dismiss();
                            else if (Utility.isConnected(mContext))
                                loadUserInformation(profileId);
                            else {
                                isPageLoaded = true;
                                llProfile.setVisibility(View.GONE);
                                pullRefreshLayout.setVisibility(View.GONE);
                                llOffline.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(@NonNull Call<JsonElement> call, @NonNull Throwable t) {
                // A failed login closes the dialog and removes the notification token on the
                // server.
                progressDialog.dismiss();
                Utility.removeFirebaseTokenFromServer(activity, mContext, offlineInfo);
            }

        });
    }

    /**
     * Uses its own non-cancelable dialog, separate from the shared field. When "res" is true it
     * confirms, takes 1 off the following counter, clears the back stack and opens the main feed.
     * The dialog closes whatever the response.
     */
    private void requestForUserBlock(String byUser, String byUserBlock) {
        ProgressDialog progressDialog = new ProgressDialog(mContext);
        progressDialog.setCancelable(false);
        progressDialog.setMessage("Please Wait...");
        progressDialog.show();
        TalvinexApiClient.getClient(mContext).create(TalvinexApiInterface.class).requestForBlockUser("https://www.talvinex.com/api/Block/BlockUser", byUser, byUserBlock).enqueue(new Callback<JsonElement>() {
            @Override
            public void onResponse(@NonNull Call<JsonElement> call, @NonNull Response<JsonElement> response) {
                try {
                    if (response.body() != null) {
                        JSONObject jsonObject = new JSONObject(response.body().toString());
                        boolean res = jsonObject.getBoolean("res");
                        if (res) {
                            Toast.makeText(mContext, "Successfully Blocked", Toast.LENGTH_LONG).show();
                            offlineInfo.saveFollowingCounter(offlineInfo.getFollowingCounter() - 1);
                            ((AppCompatActivity) activity).getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                            Utility.replaceFramgentWithoutBackStack(activity, MainFeedFragment.newInstance("Nothing"));
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                progressDialog.dismiss();
            }

            @Override
            public void onFailure(@NonNull Call<JsonElement> call, @NonNull Throwable t) {
                progressDialog.dismiss();
            }

        });

    }

    /**
     * Sends the new permission level with its first letter capitalized, as "Network" or "Insider".
     * The local value was already changed by the caller, and a success only adds a toast. The
     * local dialog closes on every response or failure.
     */
    private void requestForChangePermission(String byUser, String thisUser, String userStatus) {
        ProgressDialog progressDialog = new ProgressDialog(mContext);
        progressDialog.setCancelable(false);
        progressDialog.setMessage("Please wait...");
        progressDialog.show();
        TalvinexApiInterface apiService = TalvinexApiClient.getClient(mContext).create(TalvinexApiInterface.class);
        apiService.changePermission("https://www.talvinex.com/api/Userprivacy/UserPermission", byUser, thisUser, userStatus).enqueue(new Callback<JsonElement>() {
            @Override
            public void onResponse(@NonNull Call<JsonElement> call, @NonNull Response<JsonElement> response) {
                try {
                    if (response.body() != null) {
                        JSONObject jsonObject = new JSONObject(response.body().toString());
                        boolean res = jsonObject.getBoolean("res");
                        if (res) {
                            Toast.makeText(mContext, mContext.getString(R.string.txt_permission_changed_successfully), Toast.LENGTH_LONG).show();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                progressDialog.dismiss();
            }

            @Override
            public void onFailure(@NonNull Call<JsonElement> call, @NonNull Throwable t) {
                progressDialog.dismiss();
            }

        });
    }

    /**
     * Blocking is done in two steps: unfollow first, then block. The unfollow URL uses profileId,
     * while the two parameters are passed on to requestForUserBlock. A false result shows the
     * server's "msg", and a network failure ends the flow with no message.
     */
    private void unfollowUser(String byUser, String byUserBlock) {
        String url = "https://www.talvinex.com/api/Follower/Unfollowing?id=" + profileId;
        TalvinexApiInterface apiService = TalvinexApiClient.getClient(mContext).create(TalvinexApiInterface.class);
        apiService.commonPostRequestWithUrl(url).enqueue(new Callback<JsonElement>() {
            @Override
            public void onResponse(@NonNull Call<JsonElement> call, @NonNull Response<JsonElement> response) {
                if (response.body() != null) {
                    try {
                        JSONObject jsonObject = new JSONObject(response.body().toString());
                        if (jsonObject.getJSONObject("resultPayload").getBoolean("result")) {
                            requestForUserBlock(byUser, byUserBlock);
                        } else {
                            Toast.makeText(mContext, jsonObject.getJSONObject("resultPayload").getString("msg"), Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(@NonNull Call<JsonElement> call, @NonNull Throwable t) {

            }

        });
    }

    /**
     * Mirror of the follower overload for rows of the following list: the same label mapping, flag
     * values, counter changes and confirmation, applied to followingLists and followingAdapter.
     */
    @Override
    public void changeRelations(String status, FollowingList mainFeedPictures) {
        if (status.equalsIgnoreCase(mContext.getString(R.string.txt_follow))) {
            mainFeedPictures.me_follow = true;
            mainFeedPictures.he_follow = false;
            mainFeedPictures.is_mutual = false;
            offlineInfo.saveInterests(false);
            offlineInfo.saveFollowingCounter(offlineInfo.getFollowingCounter() + 1);
            for (int i = 0; i < followingLists.size(); i++) {
                if (mainFeedPictures.id.equals(followingLists.get(i).id)) {
                    followingLists.set(i, mainFeedPictures);
                }
            }
            followingAdapter.notifyDataSetChanged();
            changeUserRelations(status, mainFeedPictures.id);
        } else if (status.equalsIgnoreCase(mContext.getString(R.string.txt_follower))) {
            mainFeedPictures.me_follow = false;
            mainFeedPictures.he_follow = false;
            mainFeedPictures.is_mutual = true;
            offlineInfo.saveInterests(false);
            offlineInfo.saveFollowingCounter(offlineInfo.getFollowingCounter() + 1);
            for (int i = 0; i < followingLists.size(); i++) {
                if (mainFeedPictures.id.equals(followingLists.get(i).id)) {
                    followingLists.set(i, mainFeedPictures);
                }
            }
            followingAdapter.notifyDataSetChanged();
            changeUserRelations(status, mainFeedPictures.id);
        } else if (status.equalsIgnoreCase(mContext.getString(R.string.txt_following))) {
            DialogInterface.OnClickListener dialogClickListener = (dialog, which) -> {
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE:
                        mainFeedPictures.me_follow = false;
                        mainFeedPictures.he_follow = false;
                        mainFeedPictures.is_mutual = false;
                        for (int i = 0; i < followingLists.size(); i++) {
                            if (mainFeedPictures.id.equals(followingLists.get(i).id)) {
                                followingLists.set(i, mainFeedPictures);
                            }
                        }
                        followingAdapter.notifyDataSetChanged();
                        if (offlineInfo.getFollowingCounter() - 1 <= 0)
                            offlineInfo.saveInterests(true);
                        offlineInfo.saveFollowingCounter(offlineInfo.getFollowingCounter() - 1);
                        changeUserRelations(status, mainFeedPictures.id);
                        break;
                    case DialogInterface.BUTTON_NEGATIVE:
                        break;
                }
            };
            AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
            builder.setMessage("Are you sure?").setPositiveButton("Unfollow", dialogClickListener)
                    .setNegativeButton("Cancel", dialogClickListener).show();
        } else if (status.equalsIgnoreCase(mContext.getString(R.string.txt_mutual))) {
            DialogInterface.OnClickListener dialogClickListener = (dialog, which) -> {
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE:
                        mainFeedPictures.me_follow = false;
                        mainFeedPictures.he_follow = true;
                        mainFeedPictures.is_mutual = false;
                        for (int i = 0; i < followingLists.size(); i++) {
                            if (mainFeedPictures.id.equals(followingLists.get(i).id)) {
                                followingLists.set(i, mainFeedPictures);
                            }
                        }
                        followingAdapter.notifyDataSetChanged();
                        if (offlineInfo.getFollowingCounter() - 1 <= 0)
                            offlineInfo.saveInterests(true);
                        offlineInfo.saveFollowingCounter(offlineInfo.getFollowingCounter() - 1);
                        changeUserRelations(status, mainFeedPictures.id);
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
     * Stores an adapter from outside that photo and follow updates also notify.
     */
    public void setAdapter(RecyclerView.Adapter adapter) {
        this.adapter = adapter;
    }

    /**
     * Replaces the public list object itself. Later paging, photo events and the follow-state
     * update use the new list.
     */
    public void setList(ArrayList<Photo> photoArrayList) {
        this.publicPictureList = photoArrayList;
    }
}
