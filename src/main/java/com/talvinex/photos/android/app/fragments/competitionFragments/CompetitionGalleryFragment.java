/*
 * Shows the latest weekly competition as a three-column photo grid under a theme header. It
 * fetches pages of posts from one competition endpoint and merges them into the list the adapter
 * draws. Creating the view wires the controls and requests page 1. Each response, with or without
 * a body, raises the static page counter and chains the next request until page 3 has been
 * fetched; after that, scrolling near the end asks for further pages. The loading flag and
 * currentCall keep requests from overlapping, and pull-to-refresh cancels the active call and
 * restarts at page 1.
 */
package com.talvinex.photos.android.app.fragments.competitionFragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.baoyz.widget.PullRefreshLayout;
import com.talvinex.photos.android.app.TalvinexAlarmReceiver;
import com.talvinex.photos.android.app.R;
import com.talvinex.photos.android.app.Utility;
import com.talvinex.photos.android.app.adapters.CompetitionData;
import com.talvinex.photos.android.app.database.OfflineInfo;
import com.talvinex.photos.android.app.fragments.upload.UploadFragment;
import com.talvinex.photos.android.app.interfaces.AdapterInfomation;
import com.talvinex.photos.android.app.interfaces.TalvinexApiInterface;
import com.talvinex.photos.android.app.interfaces.RealTime;
import com.talvinex.photos.android.app.modelData.AddPhoto;
import com.talvinex.photos.android.app.modelData.FollowInfo;
import com.talvinex.photos.android.app.modelData.Photo;
import com.talvinex.photos.android.app.modelData.RecentWeek;
import com.talvinex.photos.android.app.modelData.RemovePhoto;
import com.talvinex.photos.android.app.modelData.UserDetails;
import com.talvinex.photos.android.app.network.TalvinexApiClient;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.reflect.TypeToken;
import com.squareup.picasso.Picasso;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CompetitionGalleryFragment extends Fragment implements AdapterInfomation, TalvinexAlarmReceiver.ConnectivityReceiverListener, RealTime {
	private View rootView;
	private Context mContext;
	/**
	 * Next page number to request. It is static, so it is shared by every instance; it is set to 1
	 * on creation and on refresh, and raised by one after each response.
	 */
	public static int pg;
	private CompetitionData compAdapt;
	private RecyclerView gallery;
	private OfflineInfo offlineInfo;
	private String response;
	private Activity mActivity;
	public PullRefreshLayout pullRefreshLayout;
	private RecentWeek recentWeek;
	/**
	 * The same list object is handed to the adapter, so it is cleared and appended to in place
	 * rather than replaced; a new list would not be seen by the adapter.
	 */
	private ArrayList<Photo> compPicsUrls;
	private ArrayList<Photo> pagePosts;
	private LinearLayout llPreviousWinners;
	private TextView tvWeekName;
	private TextView tvThemeName;
	private ImageView ivThemeImage;
	private Button btn_submit;
	private GridLayoutManager layoutManager;
	/**
	 * Scroll metrics refreshed on each downward scroll and compared in the end-of-list test below.
	 */
	private int totalItemCount;
	private int visibleItemCount;
	private int pastVisiblesItems;
	/**
	 * True while a page request is outstanding; the scroll listener starts no new load while it is
	 * set.
	 */
	private boolean loading;
	/**
	 * Last enqueued request, kept so pull-to-refresh can cancel it before restarting.
	 */
	private Call<JsonElement> currentCall;
	private FirebaseAnalytics mFirebaseAnalytics;
	private String TAG = "CompGallery";

	@Override
	public void onNetworkConnectionChanged(boolean isConnected) {
		if (!isConnected) {
			Utility.noConnetionMsg(this.mContext);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	/**
	 * Must run after initialize, because it uses gallery, llPreviousWinners and btn_submit as
	 * found there.
	 */
	private void action(View view) {
		Utility.showTitle(this.mContext, view);
		this.offlineInfo = new OfflineInfo(this.mContext);
		this.loading = false;
		this.pullRefreshLayout = view.findViewById(R.id.pullRefreshLayout);
		// The in-flight call is cancelled so its response cannot append to the cleared list;
		// onFailure ignores cancelled calls, so no error message appears. Loading is reset so the
		// fresh page 1 request is not blocked, and the spinner is hidden at once rather than on
		// response.
		this.pullRefreshLayout.setOnRefreshListener(() -> {
			if (CompetitionGalleryFragment.this.currentCall != null) {
				CompetitionGalleryFragment.this.currentCall.cancel();
			}
			CompetitionGalleryFragment.this.loading = false;
			CompetitionGalleryFragment.this.compPicsUrls.clear();
			CompetitionGalleryFragment.this.compAdapt.notifyDataSetChanged();
			CompetitionGalleryFragment.this.pullRefreshLayout.setRefreshing(false);
			CompetitionGalleryFragment.pg = 1;
			if (Utility.isConnected(CompetitionGalleryFragment.this.mContext)) {
				CompetitionGalleryFragment.this.loadRecentCompetitionPictures();
			} else {
				Utility.noConnetionMsg(CompetitionGalleryFragment.this.mContext);
			}
		});
		this.compPicsUrls = new ArrayList<>();
		// The adapter receives pg before the reset to 1 further down, so it gets the value left by
		// an earlier instance, or 0 on the first one.
		this.compAdapt = new CompetitionData(this.mContext, this.compPicsUrls, "https://www.photoapp.example/api/images/weeklycompetition/", pg);
		this.layoutManager = new GridLayoutManager(this.mContext, 3);
		this.gallery.setLayoutManager(this.layoutManager);
		this.gallery.setItemAnimator(new DefaultItemAnimator());
		this.gallery.setAdapter(this.compAdapt);
		this.compAdapt.notifyDataSetChanged();
		this.gallery.addOnScrollListener(new RecyclerView.OnScrollListener() {
			@Override
			public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
				// Pull-to-refresh is enabled only while the first grid item is visible, so a
				// downward drag in mid-list scrolls instead of refreshing.
				if (CompetitionGalleryFragment.this.layoutManager.findFirstVisibleItemPosition() == 0) {
					CompetitionGalleryFragment.this.pullRefreshLayout.setEnabled(true);
				} else {
					CompetitionGalleryFragment.this.pullRefreshLayout.setEnabled(false);
					if (dy > 0) {
						CompetitionGalleryFragment fragment = CompetitionGalleryFragment.this;
						fragment.visibleItemCount = fragment.layoutManager.getChildCount();
						CompetitionGalleryFragment fragment1 = CompetitionGalleryFragment.this;
						fragment1.totalItemCount = fragment1.layoutManager.getItemCount();
						CompetitionGalleryFragment fragment2 = CompetitionGalleryFragment.this;
						fragment2.pastVisiblesItems = fragment2.layoutManager.findFirstVisibleItemPosition();
						CompetitionGalleryFragment.this.compAdapt.notifyDataSetChanged();
						// Loads when the last visible position comes within 10 of the end. For
						// example, with 30 items, first visible 15 and 6 visible, 15 + 6 = 21 >=
						// 30 - 10 = 20, so the next page is requested.
						if (!CompetitionGalleryFragment.this.loading && CompetitionGalleryFragment.this.visibleItemCount + CompetitionGalleryFragment.this.pastVisiblesItems >= CompetitionGalleryFragment.this.totalItemCount - 10) {
							if (Utility.isConnected(CompetitionGalleryFragment.this.mContext)) {
								CompetitionGalleryFragment.this.loadRecentCompetitionPictures();
							} else {
								Utility.noConnetionMsg(CompetitionGalleryFragment.this.mContext);
							}
						}
					}
				}
			}
		});
		// Starts the first fetch at page 1; the response handler then chains pages 2 and 3.
		pg = 1;
		if (Utility.isConnected(this.mContext)) {
			loadRecentCompetitionPictures();
		} else {
			Utility.noConnetionMsg(this.mContext);
		}
		this.llPreviousWinners.setOnClickListener(view1 -> Utility.replaceFramgentWithBackStack(CompetitionGalleryFragment.this.mContext, com.talvinex.photos.android.app.fragments.competitionFragments.PreviousCompetitions.newInstance()));
		this.btn_submit.setOnClickListener(view1 -> Utility.replaceFramgentWithBackStack(CompetitionGalleryFragment.this.mContext, UploadFragment.newInstance(true)));
		this.mFirebaseAnalytics = FirebaseAnalytics.getInstance(this.mContext);
		logEvents();
	}

	private void initialize(View view) {
		this.gallery = view.findViewById(R.id.gallerygrid);
		this.llPreviousWinners = view.findViewById(R.id.ll_previous_winners);
		this.tvWeekName = view.findViewById(R.id.tv_week_name);
		this.tvThemeName = view.findViewById(R.id.tv_theme_name);
		this.ivThemeImage = view.findViewById(R.id.iv_theme_image);
		this.btn_submit = view.findViewById(R.id.btn_submitComp);
	}

	private void loadRecentCompetitionPictures() {
		this.loading = true;
		// The request URL is the competition base URL with the page number appended.
		Call<JsonElement> call = TalvinexApiClient.getClient(this.mContext).create(TalvinexApiInterface.class).commonGetRequestWithUrl("https://www.photoapp.example/api/images/weeklycompetition/" + pg);
		this.currentCall = call;
		// Callbacks may arrive after the view is gone; they still touch the list, adapter and
		// views held in fields.
		call.enqueue(new Callback<JsonElement>() {
			@Override
			public void onResponse(@NonNull Call<JsonElement> call, @NonNull Response<JsonElement> response) {
				if (response.body() != null) {
					try {
						// A JSONException from a missing key is only printed, yet pg still
						// advances below, so that page is skipped rather than retried.
						CompetitionGalleryFragment.this.processResponse(new JSONObject(response.body().toString()));
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				CompetitionGalleryFragment.this.loading = false;
				// pg is raised even when the body was null, and the chain stops once pg passes 3:
				// responses for pages 1 and 2 trigger the next request, and the one for page 3
				// leaves pg at 4 for the scroll listener.
				CompetitionGalleryFragment.pg = CompetitionGalleryFragment.pg + 1;
				if (CompetitionGalleryFragment.pg<=3)CompetitionGalleryFragment.this.loadRecentCompetitionPictures();
			}

			@Override
			public void onFailure(@NonNull Call<JsonElement> call, @NonNull Throwable t) {
				// Cancellation comes only from pull-to-refresh, which has already reset loading
				// and started a new load, so nothing more is done here.
				if (call.isCanceled()) return;
				CompetitionGalleryFragment.this.loading = false;
				Utility.noConnetionMsg(CompetitionGalleryFragment.this.mContext);
			}
		});
	}

	private void logEvents() {
		Bundle params = new Bundle();
		params.putString("screen_name", "CompetitionGallery");
		params.putString("screen_class", "CompetitionGalleryFragment");
		this.mFirebaseAnalytics.logEvent("screen_view", params);
	}

	/**
	 * The string is stored under "data" and read back in onCreate into the response field.
	 */
	public static CompetitionGalleryFragment newInstance(String response) {
		CompetitionGalleryFragment fragment = new CompetitionGalleryFragment();
		Bundle args = new Bundle();
		args.putString("data", response);
		fragment.setArguments(args);
		return fragment;
	}

	private void processResponse(JSONObject response) throws JSONException {
		Gson gson = new Gson();
		// A page 1 response replaces the grid contents; later pages append.
		if (pg == 1) {
			this.compPicsUrls.clear();
			this.compAdapt.notifyDataSetChanged();
		}
		// getJSONObject and getString throw JSONException when a key is missing, which ends
		// processing before any posts are added.
		JSONObject recentWeekObj = response.getJSONObject("resultPayload").getJSONObject("recentWeek");
		this.recentWeek = new RecentWeek();
		this.recentWeek.setId(recentWeekObj.getInt("id"));
		this.recentWeek.setThemeName(recentWeekObj.getString("themeName"));
		this.recentWeek.setThemePicURL(recentWeekObj.getString("path"));
		this.recentWeek.setWeekNumber(recentWeekObj.getString("weekNumber"));
		this.recentWeek.setYear(recentWeekObj.getString("year"));
		this.recentWeek.setStartDate(recentWeekObj.getString("stratDate"));
		this.recentWeek.setEndDate(recentWeekObj.getString("endDate"));
		// Gson maps the "allpost" array into Photo objects through the type token, because a
		// generic ArrayList type cannot be named directly.
		this.pagePosts = gson.fromJson(response.getJSONObject("resultPayload").getJSONArray("allpost").toString(), new TypeToken<ArrayList<Photo>>() {
		}.getType());
		// Each incoming post is appended only when no post in the current list has the same id,
		// so a page that repeats posts already shown adds nothing for them.
		if (CompetitionGalleryFragment.this.compPicsUrls.size() > 0) {
			// Quadratic scan: each new post is compared by id against every shown post, so
			// duplicates returned on overlapping pages are dropped.
			for (int i = 0; i < this.pagePosts.size(); i++) {
				boolean shown = false;
				for (Photo shownPhoto : CompetitionGalleryFragment.this.compPicsUrls) {
					if (shownPhoto.getId() == this.pagePosts.get(i).getId()) {
						shown = true;
						break;
					}
				}
				if (!shown) {
					CompetitionGalleryFragment.this.compPicsUrls.add(this.pagePosts.get(i));
				}
			}
		} else {
			this.compPicsUrls.addAll(this.pagePosts);
		}
		this.compAdapt.notifyDataSetChanged();
		// The header image and theme name are reset on every page, not only on page 1.
		Picasso.get().load(this.recentWeek.getThemePicURL()).into(this.ivThemeImage);
		this.tvThemeName.setText(this.recentWeek.getThemeName());

		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");// the format of your date
		SimpleDateFormat simpleDateFormat2 = new SimpleDateFormat("MMM dd");// the format of your date

		try {
			// Dates must match the pattern exactly from the start; a ParseException is printed and
			// leaves the week label unchanged.
			Date dateStart = simpleDateFormat.parse(CompetitionGalleryFragment.this.recentWeek.getStartDate());
			Date dateEnd = simpleDateFormat.parse(recentWeek.getEndDate());

			if (dateStart == null || dateEnd == null) {
				return;
			}
			// Label is the abbreviated start month and day, " - ", then the end month and day.
			this.tvWeekName.setText(simpleDateFormat2.format(dateStart).concat(" - ").concat(simpleDateFormat2.format(dateEnd)));
		} catch (ParseException e) {
			e.printStackTrace();
		}
	}

	@Override
	public RecyclerView.Adapter getAdapter() {
		// Both getters notify the adapter before returning, so callers get the adapter or the live
		// list right after a redraw request.
		this.compAdapt.notifyDataSetChanged();
		return this.compAdapt;
	}

	@Override
	public ArrayList<Photo> getAllData() {
		this.compAdapt.notifyDataSetChanged();
		return this.compPicsUrls;
	}

	@Override
	public void onAttach(@NonNull Context context) {
		super.onAttach(context);
		this.mContext = context;
		// The cast requires the host context to be an Activity; any other context throws
		// ClassCastException here.
		this.mActivity = (Activity) this.mContext;
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getArguments() != null) {
			this.response = getArguments().getString("data");
		}
	}

	@Override
	@SuppressLint("SourceLockedOrientationActivity")
	@Nullable
	public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Locks the host activity to portrait before the grid is built.
		this.mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		this.rootView = inflater.inflate(R.layout.fragment_comp_gallery, container, false);
		initialize(this.rootView);
		action(this.rootView);
		return this.rootView;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		View view = this.rootView;
		if (view != null) {
			// Detaches all children of the old root's parent when the view is destroyed.
			ViewGroup parent = (ViewGroup) view.getParent();
			if (parent != null) {
				parent.removeAllViews();
			}
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		// The isRegistered check avoids registering twice, which EventBus rejects with an
		// exception.
		if (!EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().register(this);
		}
		// Safe to call here because onCreateView, which creates the adapter, runs before onStart.
		this.compAdapt.notifyDataSetChanged();
	}

	@Override
	public void onStop() {
		// Unregistering in onStop means events such as photo removals arrive only while the
		// fragment is started.
		if (EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().unregister(this);
		}
		super.onStop();
	}

	/**
	 * The handlers below, except removePicture, have empty bodies, so those events change nothing
	 * here.
	 */
	@Override
	@Subscribe
	public void editProfile(UserDetails userdetails) {
	}

	@Override
	@Subscribe
	public void addPicture(AddPhoto photo) {
	}

	@Override
	@Subscribe
	public void updatePicture(Photo picture) {
	}

	@Override
	@Subscribe
	public void removePicture(RemovePhoto details) {
		Log.e(this.TAG, "removePicture: " + details.id);
		// Posted to the UI thread because the list is shared with the adapter and
		// notifyDataSetChanged must run there.
		this.mActivity.runOnUiThread(() -> {
			int id = details.id;
			Iterator it = CompetitionGalleryFragment.this.compPicsUrls.iterator();
			// Only the first photo with a matching id is removed.
			while (true) {
				if (!it.hasNext()) {
					break;
				}
				Photo temp = (Photo) it.next();
				if (temp.getId() == id) {
					// Removing through the list rather than the iterator makes the iterator
					// invalid, so the loop must break right after, before any further next() call.
					CompetitionGalleryFragment.this.compPicsUrls.remove(temp);
					CompetitionGalleryFragment.this.compAdapt.notifyDataSetChanged();
					break;
				}
			}
		});
	}

	@Override
	@Subscribe
	public void followUpdate(FollowInfo followInfo) {
	}
}
