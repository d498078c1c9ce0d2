/*
 * Shows the signed-in user's insiders in a paged list and, in a dialog, a second paged list of
 * network followers who can be added as insiders. onCreateView calls initialize to bind views and
 * create the lists, then action to build the adapters, wire the listeners and start the first
 * load. loadInsider and loadNoInsider each fetch one page and call themselves again until their
 * page counter reaches 4; after that, scroll listeners fetch one more page at a time near the end
 * of a list. The adapters report taps through addRemoveClick, which posts or deletes on the server
 * and, on HTTP 200, moves the item between the two lists. The lists, page counters, loading flags
 * and insiderRequestId are shared between the listeners and the network callbacks.
 */
package com.talvinex.photos.android.app.fragments.insiderList;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.baoyz.widget.PullRefreshLayout;
import com.talvinex.photos.android.app.R;
import com.talvinex.photos.android.app.Utility;
import com.talvinex.photos.android.app.adapters.InsiderAdapter;
import com.talvinex.photos.android.app.database.OfflineInfo;
import com.talvinex.photos.android.app.interfaces.TalvinexApiInterface;
import com.talvinex.photos.android.app.interfaces.iInsider;
import com.talvinex.photos.android.app.models.Insider;
import com.talvinex.photos.android.app.network.TalvinexApiClient;
import com.google.common.reflect.TypeToken;
import com.google.gson.Gson;
import com.google.gson.JsonElement;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Implements iInsider so both adapters can route row taps back here through addRemoveClick and
 * viewProfileClick.
 */
public class InsiderListFragment extends Fragment implements iInsider {

    private View rootView;
    private Context mContext;
    private Activity activity;

    private Toolbar toolbarSettings;
    private TextView add_creators, learn_more,learn_more1,noInsider;
    private Button add_creators1;

    private RecyclerView rv_insider_list, rec_add_insider;

    private LinearLayout ll_insider, ll_empty;
    private RelativeLayout rl_list;

    private InsiderAdapter insiderAdapter, noInsiderAdapter;
    private ArrayList<Insider> insiderList, noInsiderList;

    private PullRefreshLayout pullRefreshLayout;

    private OfflineInfo offlineInfo;

    private LinearLayoutManager layoutManager;

    /**
     * Each flag is true while a page chain for its list is running, and the matching scroll
     * listener checks it so it does not start a second load. It is cleared when the chain passes
     * page 3 or when a request fails.
     */
    private boolean isInsiderLoading = false, isNoInsiderLoading = false;

    /**
     * Bumped on pull-to-refresh so responses from an earlier insider chain are ignored.
     */
    private int insiderRequestId = 0;

    /**
     * The page number sent with the next request for each list. A response for page 1 clears its
     * list before the new items are added.
     */
    private int insiderPage = 1, noInsiderPage = 1;

    /**
     * Kept in a field so viewProfileClick can dismiss the most recently opened add dialog.
     */
    Dialog addInsiderDialog;

    /**
     * Must run after initialize, because it builds the adapters over the lists and uses the layout
     * manager and views that initialize creates.
     */
    private void action() {

        offlineInfo = new OfflineInfo(rootView.getContext());

        toolbarSettings.setNavigationIcon(R.drawable.custom_back);
        toolbarSettings.setTitle("Insiders");
        toolbarSettings.setTitleTextColor(Color.WHITE);

        // The back arrow casts the root view's context to AppCompatActivity and pops the fragment
        // back stack.
        toolbarSettings.setNavigationOnClickListener(view -> ((AppCompatActivity) rootView.getContext()).getSupportFragmentManager().popBackStack());

        /* Api _ call*/
        apiService = TalvinexApiClient.getClient(mContext).create(TalvinexApiInterface.class);

        // The two adapters wrap different lists and get different button labels, and each reports
        // taps back to this fragment.
        insiderAdapter = new InsiderAdapter(this, mContext, insiderList, getString(R.string.remove), this);
        noInsiderAdapter = new InsiderAdapter(this, mContext, noInsiderList, getString(R.string.add), this);

        rv_insider_list.setLayoutManager(layoutManager);
        rv_insider_list.setAdapter(insiderAdapter);

        learn_more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialogLearnMore();
            }
        });

        learn_more1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialogLearnMore();
            }
        });

        add_creators.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialogAddInsider();
            }
        });

        add_creators1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialogAddInsider();
            }
        });

        // Starts the first chain, which loads pages 1 to 3 of insiders.
        loadInsider(offlineInfo.getUserId());

        rv_insider_list.addOnScrollListener(new RecyclerView.OnScrollListener() {
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                // Pull-to-refresh is enabled only while the first row is visible, so a downward
                // pull in the middle of the list scrolls instead of refreshing.
                if (layoutManager.findFirstVisibleItemPosition() == 0) {
                    pullRefreshLayout.setEnabled(true);
                } else {
                    pullRefreshLayout.setEnabled(false);
                    if (dy > 0) {
                        visibleItemCount = layoutManager.getChildCount();
                        totalItemCount = layoutManager.getItemCount();
                        pastVisiblesItems = layoutManager.findFirstVisibleItemPosition();
                        // Loads once the last visible row is within 10 rows of the end. For
                        // example, 5 visible rows starting at position 20 out of 30 items gives 25
                        // >= 20, so a page is fetched.
                        if (!isInsiderLoading && (visibleItemCount + pastVisiblesItems) >= totalItemCount - 10) {
                            isInsiderLoading = true;
                            if (Utility.isConnected(mContext))
                                loadInsider(offlineInfo.getUserId());
                            else {
                                Utility.noConnetionMsg(mContext);
                            }
                        }
                    }
                }
            }
        });

        pullRefreshLayout.setOnRefreshListener(() -> {
            // Going back to page 1 makes the response clear the list, and the chain then refills
            // pages 1 to 3. Any chain still in flight is superseded.
            insiderRequestId++;
            insiderPage = 1;
            loadInsider(offlineInfo.getUserId());
        });
    }

    private void dialogAddInsider() {

        // Resetting the counter to 1 makes the first response clear items left over from an
        // earlier opening of the dialog.
        noInsiderPage = 1;

        // A new dialog is built each time it opens. The noInsider and rec_add_insider fields are
        // reassigned to this dialog's views, and the load and add callbacks update them.
        addInsiderDialog = new Dialog(mContext);
        addInsiderDialog.setContentView(R.layout.dialog_add_insider);

        TextView done = addInsiderDialog.findViewById(R.id.done);
        noInsider = addInsiderDialog.findViewById(R.id.noInsider);

        rec_add_insider = addInsiderDialog.findViewById(R.id.rec_add_insider);

        LinearLayoutManager noInsiderLayoutManager = new LinearLayoutManager(mContext);

        rec_add_insider.setLayoutManager(noInsiderLayoutManager);
        // The same adapter and noInsiderList are reused across openings, so rows stay visible
        // until the page-1 response replaces them.
        rec_add_insider.setAdapter(noInsiderAdapter);

        loadNoInsider(offlineInfo.getUserId());

        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                addInsiderDialog.cancel();
            }
        });

        rec_add_insider.addOnScrollListener(new RecyclerView.OnScrollListener() {
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {

                // This list has no pull-to-refresh. It only checks for more pages when the first
                // row has scrolled away and the user is scrolling down.
                if (noInsiderLayoutManager.findFirstVisibleItemPosition() != 0) {

                    if (dy > 0) {
                        visibleItemCount1 = noInsiderLayoutManager.getChildCount();
                        totalItemCount1 = noInsiderLayoutManager.getItemCount();
                        pastVisiblesItems1 = noInsiderLayoutManager.findFirstVisibleItemPosition();

                        // Uses the same 10-row threshold as the main list.
                        if (!isNoInsiderLoading && (visibleItemCount1 + pastVisiblesItems1) >= totalItemCount1 - 10) {
                            isNoInsiderLoading = true;
                            if (Utility.isConnected(mContext))
                                loadNoInsider(offlineInfo.getUserId());
                            else {
                                Utility.noConnetionMsg(mContext);
                            }
                        }
                    }
                }
            }
        });

        addInsiderDialog.show();
        
    }

    /**
     * Shows the informational dialog. Its got_it view closes it.
     */
    private void dialogLearnMore() {

        Dialog dialog = new Dialog(mContext);
        dialog.setContentView(R.layout.dialog_insider_learn_more);

        TextView got_it = dialog.findViewById(R.id.got_it);

        got_it.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.cancel();
            }
        });

        dialog.show();
    }

    /**
     * Creates the lists that action later passes to the adapters. Because the adapters keep these
     * same objects, later clear and addAll calls show up after notifyDataSetChanged.
     */
    private void initialize() {

        insiderList = new ArrayList<>();
        noInsiderList = new ArrayList<>();

        layoutManager = new LinearLayoutManager(mContext);

        toolbarSettings = rootView.findViewById(R.id.toolbarSettings);
        add_creators = rootView.findViewById(R.id.add_creators);
        add_creators1 = rootView.findViewById(R.id.add_creators1);
        learn_more = rootView.findViewById(R.id.learn_more);
        learn_more1 = rootView.findViewById(R.id.learn_more1);

        rv_insider_list = rootView.findViewById(R.id.rv_insider_list);
        ll_insider = rootView.findViewById(R.id.ll_insider);
        ll_empty = rootView.findViewById(R.id.ll_empty);
        rl_list = rootView.findViewById(R.id.rl_list);

        pullRefreshLayout = rootView.findViewById(R.id.pullrefresh_insider_list);
    }

    /**
     * Created in action; every request method depends on it.
     */
    private TalvinexApiInterface apiService;

    /**
     * Requests page insiderPage of the user's insiders and handles the reply asynchronously.
     */
    private void loadInsider(String userId) {

        isInsiderLoading = true;
        // Records which chain this request belongs to, so the callbacks can tell whether a refresh
        // has started a newer chain since.
        final int requestId = insiderRequestId;

        String url = "https://www.photoapp.example/api/account/followers-insider?userId=" + userId+"&page="+insiderPage;

        Call call = apiService.commonGetRequestWithUrl(url);
        Log.d("url", "loadInsider: "+call.request().url());
        call.enqueue(new Callback<JsonElement>() {
            @Override
            public void onResponse(@NonNull Call<JsonElement> call, @NonNull Response<JsonElement> response) {

                // Drops a stale reply without touching the spinner, list or page counter. A
                // refresh started after this request was sent has already taken over.
                if (requestId != insiderRequestId) return;
                pullRefreshLayout.setRefreshing(false);
                try {
                    if (response.body() != null) {
                        JSONObject jsonObject = new JSONObject(response.body().toString());
                        // Re-parses the body as a JSONObject, takes resultPayload.followerList and
                        // converts that array to Insider objects with Gson. A missing key throws,
                        // and the catch below handles it, so the list is left unchanged.
                        ArrayList<Insider> insiders = new Gson().fromJson(jsonObject.getJSONObject("resultPayload").getJSONArray("followerList").toString(),
                                new TypeToken<ArrayList<Insider>>() {
                                }.getType());

                        // Clearing only on page 1 makes a refresh replace the list, while later
                        // pages append to it.
                        if (insiderPage == 1) insiderList.clear();
                        insiderList.addAll(insiders);

                        if (insiderList.size() > 0) {
                            ll_empty.setVisibility(View.GONE);
                            rl_list.setVisibility(View.VISIBLE);
                            rv_insider_list.setVisibility(View.VISIBLE);
                        } else {
                            ll_empty.setVisibility(View.VISIBLE);
                            rl_list.setVisibility(View.GONE);
                            rv_insider_list.setVisibility(View.GONE);
                        }

                        // Chain example: the page-1 reply requests page 2, and the page-2 reply
                        // requests page 3. The page-3 reply sets the counter to 4, which stops the
                        // chain and clears the loading flag. A scroll-triggered load from page 4
                        // onward fetches just one page.
                        insiderPage++;

                        if (insiderPage < 4) {
                            loadInsider(offlineInfo.getUserId());
                        } else isInsiderLoading = false;

                        insiderAdapter.notifyDataSetChanged();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(@NonNull Call<JsonElement> call, @NonNull Throwable t) {
                // Clears the flag without advancing insiderPage, so the next scroll near the end
                // asks for the same page again.
                if (requestId != insiderRequestId) return;
                pullRefreshLayout.setRefreshing(false);
                isInsiderLoading = false;
            }
        });
    }

    /**
     * Follows the same paging and three-page chain as loadInsider, but for the followers-network
     * endpoint, and it updates the views of the open dialog.
     */
    private void loadNoInsider(String userId) {

        isNoInsiderLoading = true;

        String url = "https://www.photoapp.example/api/account/followers-network?userId=" + userId + "&page=" + noInsiderPage;
        apiService.commonGetRequestWithUrl(url).enqueue(new Callback<JsonElement>() {
            @Override
            public void onResponse(@NonNull Call<JsonElement> call, @NonNull Response<JsonElement> response) {
                try {
                    if (response.body() != null) {
                        JSONObject jsonObject = new JSONObject(response.body().toString());
                        ArrayList<Insider> insiders = new Gson().fromJson(jsonObject.getJSONObject("resultPayload").getJSONArray("followerList").toString(),
                                new TypeToken<ArrayList<Insider>>() {
                                }.getType());

                        if (noInsiderPage == 1) noInsiderList.clear();
                        noInsiderList.addAll(insiders);

                        if (noInsiderList.size() > 0) {
                            // Switches the dialog between its empty message and its list.
                            noInsider.setVisibility(View.GONE);
                            rec_add_insider.setVisibility(View.VISIBLE);
                        } else {
                            noInsider.setVisibility(View.VISIBLE);
                            rec_add_insider.setVisibility(View.GONE);
                        }

                        noInsiderPage++;

                        if (noInsiderPage < 4) {
                            loadNoInsider(offlineInfo.getUserId());
                        } else isNoInsiderLoading = false;

                        noInsiderAdapter.notifyDataSetChanged();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(@NonNull Call<JsonElement> call, @NonNull Throwable t) {
                isNoInsiderLoading = false;
            }
        });
    }

    /**
     * Keeps the first Insider for each id, comparing ids case-insensitively, and preserves order.
     * For example, ids "Ab", "aB", "c" give the entries with "Ab" and "c". A null id throws
     * NullPointerException.
     */
    private ArrayList<Insider> removeDuplicates(ArrayList<Insider> list) {
        ArrayList<Insider> newList = new ArrayList<>();
        Set<String> ids = new HashSet<>();
        for (Insider insider : list) {
            if (ids.add(insider.getId().toLowerCase())) {
                newList.add(insider);
            }
        }
        return newList;
    }

    /**
     * Sends a POST for this insider's id. Only an HTTP 200 reply changes the lists; any other
     * reply or a failure leaves both as they are.
     */
    void addInsider(Insider insider) {
        String url = "https://www.photoapp.example/api/Userprivacy/insider/" + insider.getId();
        apiService.commonPostRequestWithUrl(url).enqueue(new Callback<JsonElement>() {
            @Override
            public void onResponse(@NonNull Call<JsonElement> call, @NonNull Response<JsonElement> response) {
                if (response.code() == 200) {
                    // remove(Object) drops the first element equal to this insider from the dialog
                    // list, and the same object is then appended to the main list.
                    noInsiderList.remove(insider);
                    noInsiderAdapter.notifyDataSetChanged();

                    insiderList.add(insider);
                    insiderAdapter.notifyDataSetChanged();

                    // Refreshes the empty-state views of the main screen and of the dialog to
                    // match the new list sizes.
                    if (insiderList.size() > 0) {
                        ll_empty.setVisibility(View.GONE);
                        rl_list.setVisibility(View.VISIBLE);
                        rv_insider_list.setVisibility(View.VISIBLE);
                    } else {
                        ll_empty.setVisibility(View.VISIBLE);
                        rl_list.setVisibility(View.GONE);
                        rv_insider_list.setVisibility(View.GONE);
                    }

                    if (noInsiderList.size() > 0) {
                        noInsider.setVisibility(View.GONE);
                        rec_add_insider.setVisibility(View.VISIBLE);
                    } else {
                        noInsider.setVisibility(View.VISIBLE);
                        rec_add_insider.setVisibility(View.GONE);
                    }
                }
            }

            @Override
            public void onFailure(@NonNull Call<JsonElement> call, @NonNull Throwable t) {

            }
        });
    }

    /**
     * Sends a DELETE to the same path used for adding. On HTTP 200 the insider leaves the main
     * list, but it is not put back into the dialog list.
     */
    void removeInsider(Insider insider) {

        String url = "https://www.photoapp.example/api/Userprivacy/insider/" + insider.getId();
        apiService.commonDeleteRequestWithUrl(url).enqueue(new Callback<JsonElement>() {
            @Override
            public void onResponse(@NonNull Call<JsonElement> call, @NonNull Response<JsonElement> response) {
                if (response.code() == 200) {
                    insiderList.remove(insider);
                    insiderAdapter.notifyDataSetChanged();

                    // Shows the empty layout once the last insider has been removed.
                    if (insiderList.size() > 0) {
                        ll_empty.setVisibility(View.GONE);
                        rl_list.setVisibility(View.VISIBLE);
                        rv_insider_list.setVisibility(View.VISIBLE);
                    } else {
                        ll_empty.setVisibility(View.VISIBLE);
                        rl_list.setVisibility(View.GONE);
                        rv_insider_list.setVisibility(View.GONE);
                    }
                }
            }

            @Override
            public void onFailure(@NonNull Call<JsonElement> call, @NonNull Throwable t) {

            }
        });
    }


    /**
     * Scratch values for the two scroll listeners; the fields ending in 1 belong to the dialog
     * list.
     */
    private int visibleItemCount, totalItemCount, pastVisiblesItems,visibleItemCount1, totalItemCount1, pastVisiblesItems1;

    @Override
    public void addRemoveClick(Insider model, String type) {

        // The comparison is exact and case-sensitive: "Add" adds the insider, and any other value
        // removes it.
        if (type.equals("Add")) {
            addInsider(model);
        } else removeInsider(model);
    }

    @Override
    public void onAttach(@NonNull @NotNull Context context) {
        super.onAttach(context);
        // The context saved here is used by action, the adapters and the dialogs, which works
        // because the fragment lifecycle calls onAttach before onCreateView.
        mContext = context;
        // The cast throws ClassCastException if the context is not an Activity.
        activity = (Activity) mContext;
    }

    @Override
    public void onCreate(@Nullable @org.jetbrains.annotations.Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The view is inflated first because initialize looks up every view from rootView, and
        // action then relies on those views.
        rootView = inflater.inflate(R.layout.fragment_insider_list, container, false);

        initialize();

        action();

        return rootView;
    }

    @Override
    public void viewProfileClick() {
        // Closes the last add dialog that was opened, if any.
        if (addInsiderDialog != null) {
            addInsiderDialog.dismiss();
        }
    }

    /**
     * Merges two lists through a HashSet, so duplicates by equals and hashCode are dropped and the
     * result follows the set's iteration order rather than input order. For example, [a, b] and
     * [b, c] give a, b and c in some order.
     */
    public <T> ArrayList<T> union(ArrayList<T> list1, ArrayList<T> list2) {
        Set<T> set = new HashSet<T>();

        set.addAll(list1);
        set.addAll(list2);

        return new ArrayList<T>(set);
    }
}
