/*
 * Shows the users who starred one picture and lets the viewer change their follow relation with
 * each of them. The picture id arrives in the arguments bundle built by newInstance and is read
 * back in onCreate. onCreateView then runs initialize to set up the views before action starts the
 * first load. Fetched entries are appended to starredLists, which the StarredAdapter is given at
 * construction, so each change is followed by notifyDataSetChanged. The adapter calls back into
 * changeRelations, which updates the row and the locally stored following counter first and then
 * sends the follow or unfollow request through changeUserRelations.
 */
package com.talvinex.photos.android.app.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.baoyz.widget.PullRefreshLayout;
import com.talvinex.photos.android.app.R;
import com.talvinex.photos.android.app.Utility;
import com.talvinex.photos.android.app.adapters.StarredAdapter;
import com.talvinex.photos.android.app.database.OfflineInfo;
import com.talvinex.photos.android.app.interfaces.TalvinexApiInterface;
import com.talvinex.photos.android.app.interfaces.iChangeStarredRelationProfile;
import com.talvinex.photos.android.app.models.starredGson.StarredGson;
import com.talvinex.photos.android.app.models.starredGson.StarredList;
import com.talvinex.photos.android.app.network.TalvinexApiClient;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.JsonElement;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class StarredFragment extends Fragment implements iChangeStarredRelationProfile {
  /**
   * Bundle keys for the arguments written by newInstance and read back in onCreate.
   */
  private static final String PIC_ID = "pic_id";
  private static final String Star_Count = "0";

  private String TAG = "StarredFragment";
  /**
   * Picture id sent with every starred-list request; it stays null if the fragment was created
   * without arguments.
   */
  private String gatedPicId;
  private String gatedStarCount;
  private Context mContext;

  private Activity mActivity;
  private Toolbar toolbarSeeAll;
  private PullRefreshLayout pullRefreshLayout;
  private RecyclerView rv_starred;
  private OfflineInfo offlineInfo;
  private ArrayList<StarredList> starredLists;
  private StarredAdapter starredAdapter;
  private ProgressDialog progressDialog;
  /**
   * Most recent list request, kept so that a new load can cancel one still in flight.
   */
  private Call<StarredGson> starredCall;

  private FirebaseAnalytics mFirebaseAnalytics;

  /**
   * Stores both values in the arguments bundle, which the framework restores when it re-creates
   * the fragment.
   */
  public static StarredFragment newInstance(String picId, String starCount) {
    StarredFragment fragment = new StarredFragment();
    Bundle args = new Bundle();
    args.putString(PIC_ID, picId);
    args.putString(Star_Count, starCount);
    fragment.setArguments(args);
    return fragment;
  }

  @Override public void onAttach(@NonNull Context context) {
    super.onAttach(context);
    // The host must be an Activity; the toolbar back handler further casts it to
    // AppCompatActivity.
    mActivity = (Activity) context;
    this.mContext = context;
  }

  @Override public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    if (getArguments() != null) {
      gatedPicId = getArguments().getString(PIC_ID);
      gatedStarCount = getArguments().getString(Star_Count);
    }
  }

  @Override public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.fragment_starred, container, false);
    // initialize must run first, because action uses the toolbar, refresh layout, list and adapter
    // that it creates.
    initialize(view);
    action();
    return view;
  }

  private void action() {
    toolbarSeeAll.setTitle("Starred by ");
    toolbarSeeAll.setNavigationOnClickListener(view -> {
      AppCompatActivity app = (AppCompatActivity) mActivity;
      app.getSupportFragmentManager().popBackStack();
    });
    // A pull clears the rows before reloading, because loadAllstarredList appends to the list.
    // When offline, only a message is shown and the current rows stay.
    pullRefreshLayout.setOnRefreshListener(() -> {
      if (Utility.isConnected(mContext)) {
        starredLists.clear();
        starredAdapter.notifyDataSetChanged();
        loadAllstarredList();
      } else {
        Utility.noConnetionMsg(mContext);
      }
    });
    loadAllstarredList();
    // The analytics instance is set here, before logEvents, which uses it.
    mFirebaseAnalytics = FirebaseAnalytics.getInstance(getContext());
    logEvents();
  }

  /**
   * Posts to the Following endpoint when the status is "Follower" or "Follow" (ignoring case), and
   * to the Unfollowing endpoint for any other status. Neither the response nor a failure is read,
   * since changeRelations has already changed the row and counters before calling this.
   */
  private void changeUserRelations(String statusValue, String id) {
    String relationUrl;
    if (statusValue.equalsIgnoreCase("Follower") || statusValue.equalsIgnoreCase("Follow")) {
      relationUrl = "https://www.photos.example/api/Follower/Following?id=" + id;

      TalvinexApiInterface apiService =
          TalvinexApiClient.getClient(mContext).create(TalvinexApiInterface.class);

      Call<JsonElement> call = apiService.commonPostRequestWithUrl(relationUrl);

      call.enqueue(new Callback<JsonElement>() {
        @Override public void onResponse(@NonNull Call<JsonElement> call,
            @NonNull Response<JsonElement> response) {

        }

        @Override public void onFailure(@NonNull Call<JsonElement> call, @NonNull Throwable t) {
        }
      });
    } else {
      relationUrl = "https://www.photos.example/api/Follower/Unfollowing?id=" + id;

      TalvinexApiInterface apiService =
          TalvinexApiClient.getClient(mContext).create(TalvinexApiInterface.class);

      Call<JsonElement> call = apiService.commonPostRequestWithUrl(relationUrl);

      call.enqueue(new Callback<JsonElement>() {
        @Override public void onResponse(@NonNull Call<JsonElement> call,
            @NonNull Response<JsonElement> response) {

        }

        @Override public void onFailure(@NonNull Call<JsonElement> call, @NonNull Throwable t) {
        }
      });
    }
  }

  private void logEvents() {
    Bundle params = new Bundle();
    params.putString("screen_name", "Who Starred Your Photo Screen");
    params.putString("screen_class", "StarredFragment");
    mFirebaseAnalytics.setAnalyticsCollectionEnabled(true);
    mFirebaseAnalytics.logEvent("screen_view", params);
  }

  private void loadAllstarredList() {
    TalvinexApiInterface apiService =
        TalvinexApiClient.getClient(mContext).create(TalvinexApiInterface.class);
    // The token from OfflineInfo is sent as a bearer header. Cancelling the previous call and
    // storing this one leaves only the newest request able to fill the list.
    Call<StarredGson> call = apiService.starredList("Bearer " + offlineInfo.getToken(), gatedPicId);
    if (starredCall != null) {
      starredCall.cancel();
    }
    starredCall = call;
    call.enqueue(new Callback<StarredGson>() {
      @Override public void onFailure(@NonNull Call<StarredGson> call, @NonNull Throwable t) {
        // A cancelled call lands here; returning early leaves the refresh indicator to the request
        // that replaced it.
        if (call.isCanceled()) {
          return;
        }
        pullRefreshLayout.setRefreshing(false);
      }

      @Override public void onResponse(@NonNull Call<StarredGson> call,
          @NonNull Response<StarredGson> response) {
        pullRefreshLayout.setRefreshing(false);
        // A non-2xx response shows a toast and leaves the list as it is.
        if (!response.isSuccessful()) {
          Toast.makeText(mContext, "Could not load the starred list", Toast.LENGTH_SHORT).show();
        }
        if (response.isSuccessful()) {
          try {
            if (response.body() != null) {
              // Rows are appended, and the title shows the list size after the append; for
              // example, 12 entries give "Starred by 12". Any exception while reading the payload
              // is only printed.
              starredLists.addAll(response.body().resultPayload.ratingListPaylod);
              starredAdapter.notifyDataSetChanged();
              toolbarSeeAll.setTitle("Starred by " + starredLists.size());
              pullRefreshLayout.setRefreshing(false);
            }
          } catch (Exception e) {
            e.printStackTrace();
          }
        }
      }
    });
  }

  private void initialize(View view) {
    toolbarSeeAll = view.findViewById(R.id.toolbar_see_all_starred);
    pullRefreshLayout = view.findViewById(R.id.pullRefreshLayout_see_all_starred);
    rv_starred = view.findViewById(R.id.rv_starred);
    offlineInfo = new OfflineInfo(mContext);
    starredLists = new ArrayList<>();
    starredAdapter =
        new StarredAdapter(mActivity, mContext, getChildFragmentManager(), starredLists, this);
    rv_starred.setLayoutManager(new LinearLayoutManager(mContext));
    rv_starred.setAdapter(starredAdapter);
  }

  /**
   * Chooses the new relation from the status text the adapter passes, matched against string
   * resources ignoring case. The follow and follower cases apply at once; the following and mutual
   * cases ask for confirmation first. Each path replaces every list entry with the same id by the
   * updated object.
   */
  @Override public void changeRelations(String statusValue, StarredList mUserDetailsModelClass) {

    if (statusValue.equalsIgnoreCase(mContext.getString(R.string.txt_follow))) {

      // Following someone who does not follow back: me_follow becomes true, the stored following
      // counter rises by one and saveInterests(false) is recorded.
      mUserDetailsModelClass.me_follow = true;
      mUserDetailsModelClass.he_follow = false;
      mUserDetailsModelClass.is_mutual = false;
      offlineInfo.saveInterests(false);
      offlineInfo.saveFollowingCounter(offlineInfo.getFollowingCounter() + 1);
      for (int j = 0; j < starredLists.size(); j++) {
        if (mUserDetailsModelClass.id.equals(starredLists.get(j).id)) {
          starredLists.set(j, mUserDetailsModelClass);
        }
      }
      starredAdapter.notifyDataSetChanged();

      changeUserRelations(statusValue, mUserDetailsModelClass.id);
    } else if (statusValue.equalsIgnoreCase(mContext.getString(R.string.txt_follower))) {

      // Following back someone who already follows: the row becomes mutual, and the counter and
      // saveInterests change as in the follow case.
      mUserDetailsModelClass.me_follow = false;
      mUserDetailsModelClass.he_follow = false;
      mUserDetailsModelClass.is_mutual = true;
      offlineInfo.saveInterests(false);
      offlineInfo.saveFollowingCounter(offlineInfo.getFollowingCounter() + 1);
      for (int j = 0; j < starredLists.size(); j++) {
        if (mUserDetailsModelClass.id.equals(starredLists.get(j).id)) {
          starredLists.set(j, mUserDetailsModelClass);
        }
      }
      starredAdapter.notifyDataSetChanged();
      changeUserRelations(statusValue, mUserDetailsModelClass.id);
    } else if (statusValue.equalsIgnoreCase(mContext.getString(R.string.txt_following))) {

      // The row changes only on the dialog's Unfollow button; Cancel leaves the row and counters
      // untouched.
      DialogInterface.OnClickListener dialogClickListener = (dialog, which) -> {
        switch (which) {
          case DialogInterface.BUTTON_POSITIVE:
            mUserDetailsModelClass.me_follow = false;
            mUserDetailsModelClass.he_follow = false;
            mUserDetailsModelClass.is_mutual = false;
            for (int j = 0; j < starredLists.size(); j++) {
              if (mUserDetailsModelClass.id.equals(starredLists.get(j).id)) {
                starredLists.set(j, mUserDetailsModelClass);
              }
            }
            starredAdapter.notifyDataSetChanged();
            // The check uses the counter before it is decremented. With a counter of 1, 1 - 1 = 0
            // passes, saveInterests(true) is stored, and the counter is saved as 0.
            if (offlineInfo.getFollowingCounter() - 1 <= 0) {
              offlineInfo.saveInterests(true);
            }
            offlineInfo.saveFollowingCounter(offlineInfo.getFollowingCounter() - 1);
            changeUserRelations(statusValue, mUserDetailsModelClass.id);

            break;
          case DialogInterface.BUTTON_NEGATIVE:
            break;
        }
      };

      AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
      builder.setMessage("Are you sure?")
          .setPositiveButton("Unfollow", dialogClickListener)
          .setNegativeButton("Cancel", dialogClickListener)
          .show();
    } else if (statusValue.equalsIgnoreCase(mContext.getString(R.string.txt_mutual))) {

      DialogInterface.OnClickListener dialogClickListener = (dialog, which) -> {
        switch (which) {
          case DialogInterface.BUTTON_POSITIVE:
            // Unfollowing a mutual user leaves he_follow true, so the row turns back into a
            // follower; the counter handling matches the following case.
            mUserDetailsModelClass.me_follow = false;
            mUserDetailsModelClass.he_follow = true;
            mUserDetailsModelClass.is_mutual = false;
            for (int j = 0; j < starredLists.size(); j++) {
              if (mUserDetailsModelClass.id.equals(starredLists.get(j).id)) {
                starredLists.set(j, mUserDetailsModelClass);
              }
            }
            starredAdapter.notifyDataSetChanged();
            if (offlineInfo.getFollowingCounter() - 1 <= 0) {
              offlineInfo.saveInterests(true);
            }
            offlineInfo.saveFollowingCounter(offlineInfo.getFollowingCounter() - 1);
            changeUserRelations(statusValue, mUserDetailsModelClass.id);

            break;
          case DialogInterface.BUTTON_NEGATIVE:
            break;
        }
      };
      AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
      builder.setMessage("Are you sure?")
          .setPositiveButton("Unfollow", dialogClickListener)
          .setNegativeButton("Cancel", dialogClickListener)
          .show();
    }
  }
}
