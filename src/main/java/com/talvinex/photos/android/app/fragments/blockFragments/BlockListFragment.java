/*
 * Lists the users the signed-in user has blocked and lets each one be unblocked. onCreateView runs
 * initialize, which finds the views and creates the blockedUser list, then action, which builds
 * the adapter over that same list and requests a page. The load and the unblock request each show
 * a non-cancelable progress dialog until their callback runs. Both then update the list and set
 * tvNoBolck visible or gone by whether the list is empty. The inner adapter's unblock button calls
 * requestForUserUnblock with the row's user id.
 */
package com.talvinex.photos.android.app.fragments.blockFragments;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.baoyz.widget.PullRefreshLayout;
import com.bumptech.glide.Glide;
import com.talvinex.photos.android.app.TalvinexAlarmReceiver;
import com.talvinex.photos.android.app.R;
import com.talvinex.photos.android.app.Utility;
import com.talvinex.photos.android.app.database.OfflineInfo;
import com.talvinex.photos.android.app.interfaces.TalvinexApiInterface;
import com.talvinex.photos.android.app.models.BlockList;
import com.talvinex.photos.android.app.models.BlockedUser;
import com.talvinex.photos.android.app.network.TalvinexApiClient;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.JsonElement;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class BlockListFragment extends Fragment
    implements TalvinexAlarmReceiver.ConnectivityReceiverListener {

  private Context mContext;
  private Toolbar toolbarBlockList;
  private RecyclerView rvBlockList;
  private PullRefreshLayout refreshLayout;
  private OfflineInfo offlineInfo;
  private List<BlockedUser> blockedUser;
  private BlockListAdapter blockListAdapter;
  private TextView tvNoBolck;

  private FirebaseAnalytics mFirebaseAnalytics;

  public static BlockListFragment newInstance() {
    return new BlockListFragment();
  }

  @Override public void onAttach(@NonNull Context context) {
    super.onAttach(context);
    this.mContext = context;
  }

  @Override public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
  }

  @Override
  public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.fragment_block_list, container, false);
    initialize(view);
    action();
    return view;
  }

  private void action() {
    toolbarBlockList.setTitle("Block list");
    toolbarBlockList.setNavigationIcon(R.drawable.custom_back);
    toolbarBlockList.setNavigationOnClickListener(view -> {
      // getFragmentManager can return null once the fragment is detached, so back only pops when a
      // manager is present.
      if (getFragmentManager() != null) {
        getFragmentManager().popBackStack();
      }
    });

    // Refresh resets to page 0 and clears the rows first, because loadBlockList appends to the
    // list.
    refreshLayout.setOnRefreshListener(() -> {
      page = 0;
      blockedUser.clear();
      loadBlockList(page);
    });
    rvBlockList.setLayoutManager(new LinearLayoutManager(mContext));
    blockListAdapter = new BlockListAdapter(mContext, blockedUser);
    rvBlockList.setAdapter(blockListAdapter);
    // The first load runs only when connected; otherwise a message is shown and the list stays
    // empty.
    if (Utility.isConnected(mContext)) {
      loadBlockList(page);
    } else {
      Utility.noConnetionMsg(mContext);
    }
    mFirebaseAnalytics = FirebaseAnalytics.getInstance(mContext);
    logEvents();
  }

  /**
   * Page number sent as the page query parameter; in this class it is only ever set to 0.
   */
  private int page = 0;

  private void initialize(View view) {
    offlineInfo = new OfflineInfo(mContext);
    blockedUser = new ArrayList<>();
    toolbarBlockList = view.findViewById(R.id.toolbar_block_list);
    rvBlockList = view.findViewById(R.id.rv_block_list);
    tvNoBolck = view.findViewById(R.id.tv_no_bolck);
    refreshLayout = view.findViewById(R.id.pullrefresh_block_list);
  }

  private void loadBlockList(int page) {
    // The user id comes from OfflineInfo; for example, user 42 on page 0 gives
    // "...BlockUserListById?userId=42&page=0".
    String url = "https://www.photos.example/api/Block/BlockUserListById?userId="
        + offlineInfo.getUserId() + "&page=" + page;
    final ProgressDialog mProgressDialog = new ProgressDialog(mContext);
    mProgressDialog.setMessage("Please wait...");
    mProgressDialog.setCancelable(false);
    mProgressDialog.show();
    TalvinexApiInterface apiService =
        TalvinexApiClient.getClient(mContext).create(TalvinexApiInterface.class);
    Call<BlockList> call = apiService.commonGetRequestWithUrl2(url);

    call.enqueue(new Callback<BlockList>() {
      @Override public void onResponse(@NonNull Call<BlockList> call,
          @NonNull Response<BlockList> response) {
        // The dialog and refresh indicator are cleared before anything else, so they stop even
        // when the body is null.
        mProgressDialog.dismiss();
        refreshLayout.setRefreshing(false);

        BlockList list = response.body();
        if (list != null) {
          blockedUser.addAll(list.getResultPayload().getBlockedUser());
          blockListAdapter.notifyDataSetChanged();
        }
        // This runs even with a null body, so an error response on an empty list still shows the
        // empty label.
        if (blockedUser.isEmpty()) {
          tvNoBolck.setVisibility(View.VISIBLE);
        } else {
          tvNoBolck.setVisibility(View.GONE);
        }
      }

      @Override public void onFailure(@NonNull Call<BlockList> call, @NonNull Throwable t) {
        // On failure only the dialog, indicator and toast are handled; the rows and empty label
        // keep their previous state.
        mProgressDialog.dismiss();
        refreshLayout.setRefreshing(false);
        Toast.makeText(mContext, "Could not load block list", Toast.LENGTH_LONG).show();
      }
    });
  }

  private void logEvents() {
    Bundle params2 = new Bundle();
    params2.putString("screen_name", "BlockList");
    params2.putString("screen_class", "BlockListFragment");
    mFirebaseAnalytics.logEvent("screen_view", params2);
  }

  @Override public void onNetworkConnectionChanged(boolean connected) {

  }

  /**
   * Works over the fragment's own blockedUser list, so rows change by editing that list in the
   * fragment and then calling notifyDataSetChanged.
   */
  private class BlockListAdapter extends RecyclerView.Adapter<BlockListAdapter.MyViewHolder> {

    private List<BlockedUser> blockedUsers;
    private Context mContext;
    private LayoutInflater layoutInflater;

    @Override public int getItemCount() {
      return blockedUsers.size();
    }

    private BlockListAdapter(Context mContext, List<BlockedUser> blockedUsers) {
      this.mContext = mContext;
      this.blockedUsers = blockedUsers;
      this.layoutInflater = LayoutInflater.from(mContext);
    }

    @Override public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {
      final BlockedUser blockedUser = blockedUsers.get(position);

      // A null last name shows only the first name; otherwise the first and last names are joined
      // by one space.
      holder.tvName.setText(blockedUser.getLastname() == null ? blockedUser.getName() : blockedUser.getName().concat(" ").concat(blockedUser.getLastname()));

      // Clearing first stops a pending load started for a recycled row from drawing into this one.
      Glide.with(mContext).clear(holder.ivImage);
      // The male default thumbnail matches in any letter case, the female one only exactly. These
      // default paths show a bundled avatar instead of loading the path with Glide.
      if (blockedUser.getProfilemediumPath().equalsIgnoreCase("/Content/Profile/Thumbs/male.jpg")
          || blockedUser.getProfilemediumPath()
          .equalsIgnoreCase("/Content/Profile/Thumbs/Male.jpg")) {
        holder.ivImage.setBackgroundResource(R.drawable.ic_avater_male);
      } else if (blockedUser.getProfilemediumPath().equals("/Content/Profile/Thumbs/female.jpg")) {
        holder.ivImage.setBackgroundResource(R.drawable.ic_avater_female);
      } else {
        Glide.with(mContext).load(blockedUser.getProfilemediumPath()).into(holder.ivImage);
      }

      // Brand ambassador wins over verified, so a user with both flags shows only the red badge.
      if (blockedUser.getBrandAmbassador()) {
        holder.ivBadge.setVisibility(View.VISIBLE);
        holder.ivBadge.setImageResource(R.drawable.ic_badge_red);
      } else if (blockedUser.getVerified()) {
        holder.ivBadge.setVisibility(View.VISIBLE);
        holder.ivBadge.setImageResource(R.drawable.ic_badge_blue);
      } else {
        holder.ivBadge.setVisibility(View.GONE);
      }
      // The listener captures this bind's user, so a recycled holder unblocks the user it
      // currently shows.
      holder.btnUnblock.setOnClickListener(view -> requestForUserUnblock(blockedUser.getId()));
    }

    @NonNull @Override public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
      View view = layoutInflater.inflate(R.layout.model_followers_following, parent, false);
      return new MyViewHolder(view);
    }

    private class MyViewHolder extends RecyclerView.ViewHolder {

      private Button btnUnblock;
      private ImageView ivImage, ivBadge;
      private TextView tvName;

      /**
       * Reuses the follower row layout: the privacy icon is hidden but keeps its space
       * (INVISIBLE), and the follow button becomes an always-visible Unblock button.
       */
      private MyViewHolder(View itemView) {
        super(itemView);
        ivImage = itemView.findViewById(R.id.propicfollow);
        tvName = itemView.findViewById(R.id.namefollow);
        btnUnblock = itemView.findViewById(R.id.followBUT);
        ivBadge = itemView.findViewById(R.id.iv_badge);

        ImageView ivPrivacy = itemView.findViewById(R.id.iv_privacy_follower_followering);
        ivPrivacy.setVisibility(View.INVISIBLE);

        btnUnblock.setText(R.string.txt_unblock);
        btnUnblock.setAllCaps(false);
        btnUnblock.setVisibility(View.VISIBLE);
      }
    }
  }

  /**
   * Sends the unblock as a GET and expects a JSON body with a boolean "res". Only when it is true
   * are rows with that id, compared ignoring case, removed from the list.
   */
  private void requestForUserUnblock(String userId) {
    String url = "https://www.photos.example/api/Block/UnBlockUser?userId=" + userId;
    final ProgressDialog mProgressDialog = new ProgressDialog(mContext);
    mProgressDialog.setCancelable(false);
    mProgressDialog.setMessage("Please wait...");
    mProgressDialog.show();

    TalvinexApiInterface apiService =
        TalvinexApiClient.getClient(mContext).create(TalvinexApiInterface.class);
    Call<JsonElement> call = apiService.commonGetRequestWithUrl(url);
    call.enqueue(new Callback<JsonElement>() {
      // A network failure only closes the dialog; no message is shown and the row stays.
      @Override public void onFailure(@NonNull Call<JsonElement> call, @NonNull Throwable t) {
        mProgressDialog.dismiss();
      }

      @Override public void onResponse(@NonNull Call<JsonElement> call,
          @NonNull Response<JsonElement> response) {
        // The Gson body is turned back into text and parsed with org.json. A missing "res" key or
        // a parse error throws JSONException, which is printed and leaves the list unchanged.
        try {
          if (response.body() != null) {
            JSONObject object = new JSONObject(response.body().toString());
            if (object.getBoolean("res")) {
              Toast.makeText(mContext, "Successfully unblocked", Toast.LENGTH_LONG).show();
              for (int i = 0; i < blockedUser.size(); i++) {
                if (blockedUser.get(i).getId().equalsIgnoreCase(userId)) {
                  blockedUser.remove(blockedUser.get(i));
                }
              }
              blockListAdapter.notifyDataSetChanged();
              if (blockedUser.isEmpty()) {
                tvNoBolck.setVisibility(View.VISIBLE);
              } else {
                tvNoBolck.setVisibility(View.GONE);
              }
            }
          }
        } catch (JSONException e) {
          e.printStackTrace();
        }
        // Dismissing after the try closes the dialog whether parsing succeeded or not.
        mProgressDialog.dismiss();
      }
    });
  }
}
