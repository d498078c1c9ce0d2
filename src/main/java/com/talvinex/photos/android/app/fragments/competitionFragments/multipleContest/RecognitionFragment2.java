/*
 * Shows the winners of one contest as a three-by-three grid of prize slots (first, second and
 * third prize, three entries each), filled from a single network request. The contest id travels
 * from newInstance through the argument bundle into contestId, and onCreateView binds every view
 * in initialize before action starts the load and wires the tap handlers. loadWinners chooses
 * between the offline panel and loadPrices, whose asynchronous callback either fills the grid from
 * the JSON payload or falls back to the same offline panel with a retry button. Tapping a slot
 * reveals its caption and hides the other eight through hideOtherPrizes, and a screen-view
 * analytics event is logged once per view creation.
 */
package com.talvinex.photos.android.app.fragments.competitionFragments.multipleContest;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.talvinex.photos.android.app.R;
import com.talvinex.photos.android.app.Utility;
import com.talvinex.photos.android.app.interfaces.TalvinexApiInterface;
import com.talvinex.photos.android.app.network.TalvinexApiClient;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.JsonElement;
import com.squareup.picasso.Picasso;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class RecognitionFragment2 extends Fragment {

    /**
     * Set in onAttach and used afterwards for the connectivity check, the API client and the
     * analytics instance, so none of those calls may run before the fragment is attached.
     */
    private Context mContext;
    private FirebaseAnalytics mFirebaseAnalytics;
    /**
     * Caption views, one per slot; their visibility is the expand state that the tap handlers
     * toggle, and at most one of them is left visible by a tap.
     */
    private TextView tvFirstPrizeOne, tvFirstPrizeTwo, tvFirstPrizeThree;
    private ImageView ivFirstPrizeOne, ivFirstPrizeTwo, ivFirstPrizeThree;

    private TextView tvSecondPrizeOne, tvSecondPrizeTwo, tvSecondPrizeThree;
    private ImageView ivSecondPrizeOne, ivSecondPrizeTwo, ivSecondPrizeThree;

    private TextView tvThirdPrizeOne, tvThirdPrizeTwo, tvThirdPrizeThree;
    private ImageView ivThirdPrizeOne, ivThirdPrizeTwo, ivThirdPrizeThree;

    /**
     * Clickable containers for the nine slots; a slot whose title comes back as "null" is made
     * INVISIBLE rather than GONE, so it keeps its place and the grid does not shift.
     */
    private RelativeLayout rlFirstPrizeOne, rlFirstPrizeTwo, rlFirstPrizeThree;
    private RelativeLayout rlSecondPrizeOne, rlSecondPrizeTwo, rlSecondPrizeThree;
    private RelativeLayout rlThirdPrizeOne, rlThirdPrizeTwo, rlThirdPrizeThree;

    /**
     * The retry button, the offline panel and the winners scroll view always change together:
     * offline or failed shows the first two and hides the third, any response does the reverse.
     */
    private Button btnRetry;
    private LinearLayout llOffline;
    private ScrollView svWinner;

    private TextView tv_title;
    /**
     * Stays 0 when the fragment was created without arguments, and that 0 is then sent as the
     * contest id in the request path.
     */
    private int contestId;

    /**
     * Factory that stores the contest id under the "CONTESTID" key; onCreate reads it back with
     * the same key, so the two strings must stay equal.
     */
    public static RecognitionFragment2 newInstance(int contestId) {
        RecognitionFragment2 fragment = new RecognitionFragment2();
        Bundle args = new Bundle();
        args.putInt("CONTESTID", contestId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        this.mContext = context;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments survive recreation of the fragment, so reading them here restores contestId
        // after a configuration change without saving it separately.
        if (getArguments() != null) {
            contestId = getArguments().getInt("CONTESTID");
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The views are bound before action runs because action immediately uses btnRetry, the
        // slot containers and, through loadWinners, svWinner and llOffline.
        View view = inflater.inflate(R.layout.fragment_recognition, container, false);
        initialize(view);
        action();
        return view;
    }

    /**
     * Looks up every view from the inflated layout into fields; each lookup depends on the id
     * existing in fragment_recognition, otherwise the field stays null and the first use of it
     * fails.
     */
    private void initialize(View view) {
        tvFirstPrizeOne = view.findViewById(R.id.tv_first_price_option_one);
        ivFirstPrizeOne = view.findViewById(R.id.iv_first_price_option_one);
        tvFirstPrizeTwo = view.findViewById(R.id.tv_first_price_option_two);
        ivFirstPrizeTwo = view.findViewById(R.id.iv_first_price_option_two);
        tvFirstPrizeThree = view.findViewById(R.id.tv_first_price_option_three);
        ivFirstPrizeThree = view.findViewById(R.id.iv_first_price_option_three);

        tvSecondPrizeOne = view.findViewById(R.id.tv_second_price_option_one);
        ivSecondPrizeOne = view.findViewById(R.id.iv_second_price_option_one);
        tvSecondPrizeTwo = view.findViewById(R.id.tv_second_price_option_two);
        ivSecondPrizeTwo = view.findViewById(R.id.iv_second_price_option_two);
        tvSecondPrizeThree = view.findViewById(R.id.tv_second_price_option_three);
        ivSecondPrizeThree = view.findViewById(R.id.iv_second_price_option_three);

        tvThirdPrizeOne = view.findViewById(R.id.tv_third_price_option_one);
        ivThirdPrizeOne = view.findViewById(R.id.iv_third_price_option_one);

        tvThirdPrizeTwo = view.findViewById(R.id.tv_third_price_option_tho);
        ivThirdPrizeTwo = view.findViewById(R.id.iv_third_price_option_tho);

        tvThirdPrizeThree = view.findViewById(R.id.tv_third_price_option_three);
        ivThirdPrizeThree = view.findViewById(R.id.iv_third_price_option_three);

        rlFirstPrizeOne = view.findViewById(R.id.rl_first_prize_one);
        rlFirstPrizeTwo = view.findViewById(R.id.rl_first_prize_two);
        rlFirstPrizeThree = view.findViewById(R.id.rl_first_prize_three);

        rlSecondPrizeOne = view.findViewById(R.id.rl_second_prize_one);
        rlSecondPrizeTwo = view.findViewById(R.id.rl_second_prize_two);
        rlSecondPrizeThree = view.findViewById(R.id.rl_second_prize_three);

        rlThirdPrizeOne = view.findViewById(R.id.rl_third_prize_one);
        rlThirdPrizeTwo = view.findViewById(R.id.rl_third_prize_two);
        rlThirdPrizeThree = view.findViewById(R.id.rl_third_prize_three);

        btnRetry = view.findViewById(R.id.btn_try);
        llOffline = view.findViewById(R.id.ll_offline);
        svWinner = view.findViewById(R.id.scrollview_winners);

        tv_title = view.findViewById(R.id.tv_title);
    }

    /**
     * Starts the first load, then attaches the handlers; the request is asynchronous, so the
     * handlers and the analytics setup below are in place before any response arrives.
     */
    private void action() {
        loadWinners();

        // Retry repeats the full connectivity check rather than calling loadPrices directly, so a
        // still-offline device lands back in the offline state.
        btnRetry.setOnClickListener(v -> loadWinners());

        // Each slot handler first hides the other eight captions, then toggles its own. For
        // example, tapping slot 4 twice: the first tap leaves tvSecondPrizeOne untouched in
        // hideOtherPrizes(4) and then shows it; the second tap again leaves it alone and the
        // toggle hides it.
        rlFirstPrizeOne.setOnClickListener(v -> {
            hideOtherPrizes(1);
            if (tvFirstPrizeOne.getVisibility() == View.GONE) {
                tvFirstPrizeOne.setVisibility(View.VISIBLE);
            } else {
                tvFirstPrizeOne.setVisibility(View.GONE);
            }
        });

        rlFirstPrizeTwo.setOnClickListener(v -> {
            hideOtherPrizes(2);
            if (tvFirstPrizeTwo.getVisibility() == View.GONE) {
                tvFirstPrizeTwo.setVisibility(View.VISIBLE);
            } else {
                tvFirstPrizeTwo.setVisibility(View.GONE);
            }
        });

        rlFirstPrizeThree.setOnClickListener(v -> {
            hideOtherPrizes(3);
            if (tvFirstPrizeThree.getVisibility() == View.GONE) {
                tvFirstPrizeThree.setVisibility(View.VISIBLE);
            } else {
                tvFirstPrizeThree.setVisibility(View.GONE);
            }
        });

        // Slots 4 to 6 are the second-prize row; the number passed to hideOtherPrizes must match
        // the caption this handler toggles, or the wrong caption is left open.
        rlSecondPrizeOne.setOnClickListener(v -> {
            hideOtherPrizes(4);
            if (tvSecondPrizeOne.getVisibility() == View.GONE) {
                tvSecondPrizeOne.setVisibility(View.VISIBLE);
            } else {
                tvSecondPrizeOne.setVisibility(View.GONE);
            }
        });
        rlSecondPrizeTwo.setOnClickListener(v -> {
            hideOtherPrizes(5);
            if (tvSecondPrizeTwo.getVisibility() == View.GONE) {
                tvSecondPrizeTwo.setVisibility(View.VISIBLE);
            } else {
                tvSecondPrizeTwo.setVisibility(View.GONE);
            }
        });
        rlSecondPrizeThree.setOnClickListener(v -> {
            hideOtherPrizes(6);
            if (tvSecondPrizeThree.getVisibility() == View.GONE) {
                tvSecondPrizeThree.setVisibility(View.VISIBLE);
            } else {
                tvSecondPrizeThree.setVisibility(View.GONE);
            }
        });

        // Slots 7 to 9 are the third-prize row and follow the same pattern as the rows above.
        rlThirdPrizeOne.setOnClickListener(v -> {
            hideOtherPrizes(7);
            if (tvThirdPrizeOne.getVisibility() == View.GONE) {
                tvThirdPrizeOne.setVisibility(View.VISIBLE);
            } else {
                tvThirdPrizeOne.setVisibility(View.GONE);
            }
        });
        rlThirdPrizeTwo.setOnClickListener(v -> {
            hideOtherPrizes(8);
            if (tvThirdPrizeTwo.getVisibility() == View.GONE) {
                tvThirdPrizeTwo.setVisibility(View.VISIBLE);
            } else {
                tvThirdPrizeTwo.setVisibility(View.GONE);
            }
        });
        rlThirdPrizeThree.setOnClickListener(v -> {
            hideOtherPrizes(9);
            if (tvThirdPrizeThree.getVisibility() == View.GONE) {
                tvThirdPrizeThree.setVisibility(View.VISIBLE);
            } else {
                tvThirdPrizeThree.setVisibility(View.GONE);
            }
        });

        // The analytics instance has to be assigned before logEvents, which uses it without a null
        // check.
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(mContext);
        logEvents();
    }

    /**
     * Picks the path from Utility.isConnected: when it reports a connection the request is sent,
     * otherwise the offline state is shown right away without contacting the server.
     */
    private void loadWinners() {
        if (Utility.isConnected(mContext)) {
            loadPrices();
        } else {
            // Besides the message from Utility, the winners area is hidden and the retry controls
            // shown, the same layout that onFailure sets.
            Utility.noConnetionMsg(mContext);
            svWinner.setVisibility(View.GONE);
            btnRetry.setVisibility(View.VISIBLE);
            llOffline.setVisibility(View.VISIBLE);
        }
    }

    private void loadPrices() {
        // The contest id is appended as the last path segment, so a contest with id 12 requests
        // the prizes endpoint ending in /12.
        String url = "https://www.photo-app.example/api/images/GetContestAllPrizes/" + contestId;
        TalvinexApiInterface talvinexApiInterface = TalvinexApiClient.getClient(mContext)
                .create(TalvinexApiInterface.class);
        Call<JsonElement> call = talvinexApiInterface.commonGetRequestWithUrl(url);
        // Retrofit runs the request in the background and on Android delivers both callbacks on
        // the main thread, which is why the views can be changed directly inside them.
        call.enqueue(new Callback<JsonElement>() {
            @Override
            public void onResponse(@NonNull Call<JsonElement> call, @NonNull Response<JsonElement> response) {
                // Any response, whatever its status code, switches to the winners layout before
                // the body is checked; a response with no body therefore shows the grid with
                // whatever the layout holds.
                svWinner.setVisibility(View.VISIBLE);
                btnRetry.setVisibility(View.GONE);
                llOffline.setVisibility(View.GONE);
                if (response.body() != null) {
                    try {
                        // The Gson tree is turned back into text and re-parsed with org.json; the
                        // expected shape is an object holding resultPayload, which holds prizes,
                        // which holds every field read below.
                        JSONObject jsonObject = new JSONObject(response.body().toString());
                        JSONObject jsonObjectPrize = jsonObject.getJSONObject("resultPayload");
                        JSONObject jsonObjectResult = jsonObjectPrize.getJSONObject("prizes");
                        // With org.json a JSON null read through getString yields the text "null",
                        // so this test treats a missing key, a null value and the literal word
                        // alike and leaves the title as the layout defines it.
                        if (jsonObjectResult.has("prizeRemarks") && !"null".equals(jsonObjectResult.getString("prizeRemarks"))) {
                            tv_title.setVisibility(View.VISIBLE);
                            tv_title.setText(jsonObjectResult.getString("prizeRemarks"));
                        }
                        // Each slot is handled the same way: a "null" title hides its container,
                        // otherwise the title goes into the caption and the matching path is
                        // loaded as the image. getString throws when a key is absent, which jumps
                        // to the catch and leaves all later slots unfilled while earlier ones keep
                        // their data.
                        if (jsonObjectResult.getString("firstPrizeFirstTitle").equals("null")) {
                            rlFirstPrizeOne.setVisibility(View.INVISIBLE);
                        } else {
                            tvFirstPrizeOne.setText(jsonObjectResult.getString("firstPrizeFirstTitle"));
                            // Picasso fetches the image asynchronously and places it in the image
                            // view when it arrives; only the path string from the payload is
                            // passed, so an empty or bad path affects just this image.
                            Picasso.get()
                                    .load(jsonObjectResult.getString("firstPrizeFirstPath"))
                                    .into(ivFirstPrizeOne);
                        }
                        if (jsonObjectResult.getString("firstPrizeSecondTitle").equals("null")) {
                            rlFirstPrizeTwo.setVisibility(View.INVISIBLE);
                        } else {
                            tvFirstPrizeTwo.setText(jsonObjectResult.getString("firstPrizeSecondTitle"));
                            Picasso.get()
                                    .load(jsonObjectResult.getString("firstPrizeSecondPath"))
                                    .into(ivFirstPrizeTwo);
                        }
                        if (jsonObjectResult.getString("firstPrizeThirdTitle").equals("null")) {
                            rlFirstPrizeThree.setVisibility(View.INVISIBLE);
                        } else {
                            tvFirstPrizeThree.setText(jsonObjectResult.getString("firstPrizeThirdTitle"));
                            Picasso.get()
                                    .load(jsonObjectResult.getString("firstPrizeThirdPath"))
                                    .into(ivFirstPrizeThree);
                        }
                        // Second-prize slots read the secondPrize keys and fill the second row in
                        // the same order.
                        if (jsonObjectResult.getString("secondPrizeFirstTitle").equals("null")) {
                            rlSecondPrizeOne.setVisibility(View.INVISIBLE);
                        } else {
                            tvSecondPrizeOne.setText(jsonObjectResult.getString("secondPrizeFirstTitle"));
                            Picasso.get()
                                    .load(jsonObjectResult.getString("secondPrizeFirstPath"))
                                    .into(ivSecondPrizeOne);
                        }
                        if (jsonObjectResult.getString("secondPrizeSecondTitle").equals("null")) {
                            rlSecondPrizeTwo.setVisibility(View.INVISIBLE);
                        } else {
                            tvSecondPrizeTwo.setText(jsonObjectResult.getString("secondPrizeSecondTitle"));
                            Picasso.get()
                                    .load(jsonObjectResult.getString("secondPrizeSecondPath"))
                                    .into(ivSecondPrizeTwo);
                        }
                        if (jsonObjectResult.getString("secondPrizeThirdTitle").equals("null")) {
                            rlSecondPrizeThree.setVisibility(View.INVISIBLE);
                        } else {
                            tvSecondPrizeThree.setText(jsonObjectResult.getString("secondPrizeThirdTitle"));
                            Picasso.get()
                                    .load(jsonObjectResult.getString("secondPrizeThirdPath"))
                                    .into(ivSecondPrizeThree);
                        }
                        // Third-prize slots read the thirdPrize keys; the key names here must
                        // match the payload exactly, since one mismatch stops the parsing at that
                        // slot.
                        if (jsonObjectResult.getString("thirdPrizeFirstTitle").equals("null")) {
                            rlThirdPrizeOne.setVisibility(View.INVISIBLE);
                        } else {
                            tvThirdPrizeOne.setText(jsonObjectResult.getString("thirdPrizeFirstTitle"));
                            Picasso.get()
                                    .load(jsonObjectResult.getString("thirdPrizeFirstPath"))
                                    .into(ivThirdPrizeOne);
                        }
                        if (jsonObjectResult.getString("thirdPrizeSecondTitle").equals("null")) {
                            rlThirdPrizeTwo.setVisibility(View.INVISIBLE);
                        } else {
                            tvThirdPrizeTwo.setText(jsonObjectResult.getString("thirdPrizeSecondTitle"));
                            Picasso.get()
                                    .load(jsonObjectResult.getString("thirdPrizeSecondPath"))
                                    .into(ivThirdPrizeTwo);
                        }
                        if (jsonObjectResult.getString("thirdPrizeThirdTitle").equals("null")) {
                            rlThirdPrizeThree.setVisibility(View.INVISIBLE);
                        } else {
                            tvThirdPrizeThree.setText(jsonObjectResult.getString("thirdPrizeThirdTitle"));
                            Picasso.get()
                                    .load(jsonObjectResult.getString("thirdPrizeThirdPath"))
                                    .into(ivThirdPrizeThree);
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(@NonNull Call<JsonElement> call, @NonNull Throwable t) {
                // Network errors and failures to convert the body end here and show the same
                // offline layout as the no-connection branch, so the retry button is the way back.
                svWinner.setVisibility(View.GONE);
                btnRetry.setVisibility(View.VISIBLE);
                llOffline.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Slot numbers run row by row: 1 to 3 are the first-prize entries, 4 to 6 second prize, 7 to 9
     * third prize. Each case sets the eight other captions to GONE and leaves the chosen one as it
     * is, so the caller's toggle alone decides its state; any number outside 1 to 9 changes
     * nothing.
     */
    void hideOtherPrizes(int id) {
        switch (id) {
            // First-prize first entry: everything except tvFirstPrizeOne is collapsed.
            case 1:
                tvFirstPrizeTwo.setVisibility(View.GONE);
                tvFirstPrizeThree.setVisibility(View.GONE);
                tvSecondPrizeOne.setVisibility(View.GONE);
                tvSecondPrizeTwo.setVisibility(View.GONE);
                tvSecondPrizeThree.setVisibility(View.GONE);
                tvThirdPrizeOne.setVisibility(View.GONE);
                tvThirdPrizeTwo.setVisibility(View.GONE);
                tvThirdPrizeThree.setVisibility(View.GONE);
                break;
            case 2:
                tvFirstPrizeOne.setVisibility(View.GONE);
                tvFirstPrizeThree.setVisibility(View.GONE);
                tvSecondPrizeOne.setVisibility(View.GONE);
                tvSecondPrizeTwo.setVisibility(View.GONE);
                tvSecondPrizeThree.setVisibility(View.GONE);
                tvThirdPrizeOne.setVisibility(View.GONE);
                tvThirdPrizeTwo.setVisibility(View.GONE);
                tvThirdPrizeThree.setVisibility(View.GONE);
                break;
            case 3:
                tvFirstPrizeOne.setVisibility(View.GONE);
                tvFirstPrizeTwo.setVisibility(View.GONE);
                tvSecondPrizeOne.setVisibility(View.GONE);
                tvSecondPrizeTwo.setVisibility(View.GONE);
                tvSecondPrizeThree.setVisibility(View.GONE);
                tvThirdPrizeOne.setVisibility(View.GONE);
                tvThirdPrizeTwo.setVisibility(View.GONE);
                tvThirdPrizeThree.setVisibility(View.GONE);
                break;
            // Second-prize first entry: all of the first row, the other two second-row captions
            // and the whole third row are collapsed.
            case 4:
                tvFirstPrizeOne.setVisibility(View.GONE);
                tvFirstPrizeTwo.setVisibility(View.GONE);
                tvFirstPrizeThree.setVisibility(View.GONE);
                tvSecondPrizeTwo.setVisibility(View.GONE);
                tvSecondPrizeThree.setVisibility(View.GONE);
                tvThirdPrizeOne.setVisibility(View.GONE);
                tvThirdPrizeTwo.setVisibility(View.GONE);
                tvThirdPrizeThree.setVisibility(View.GONE);
                break;
            case 5:
                tvFirstPrizeOne.setVisibility(View.GONE);
                tvFirstPrizeTwo.setVisibility(View.GONE);
                tvFirstPrizeThree.setVisibility(View.GONE);
                tvSecondPrizeOne.setVisibility(View.GONE);
                tvSecondPrizeThree.setVisibility(View.GONE);
                tvThirdPrizeOne.setVisibility(View.GONE);
                tvThirdPrizeTwo.setVisibility(View.GONE);
                tvThirdPrizeThree.setVisibility(View.GONE);
                break;
            case 6:
                tvFirstPrizeOne.setVisibility(View.GONE);
                tvFirstPrizeTwo.setVisibility(View.GONE);
                tvFirstPrizeThree.setVisibility(View.GONE);
                tvSecondPrizeOne.setVisibility(View.GONE);
                tvSecondPrizeTwo.setVisibility(View.GONE);
                tvThirdPrizeOne.setVisibility(View.GONE);
                tvThirdPrizeTwo.setVisibility(View.GONE);
                tvThirdPrizeThree.setVisibility(View.GONE);
                break;
            // Third-prize first entry: the first two rows and the other two third-row captions are
            // collapsed.
            case 7:
                tvFirstPrizeOne.setVisibility(View.GONE);
                tvFirstPrizeTwo.setVisibility(View.GONE);
                tvFirstPrizeThree.setVisibility(View.GONE);
                tvSecondPrizeOne.setVisibility(View.GONE);
                tvSecondPrizeTwo.setVisibility(View.GONE);
                tvSecondPrizeThree.setVisibility(View.GONE);
                tvThirdPrizeTwo.setVisibility(View.GONE);
                tvThirdPrizeThree.setVisibility(View.GONE);
                break;
            case 8:
                tvFirstPrizeOne.setVisibility(View.GONE);
                tvFirstPrizeTwo.setVisibility(View.GONE);
                tvFirstPrizeThree.setVisibility(View.GONE);
                tvSecondPrizeOne.setVisibility(View.GONE);
                tvSecondPrizeTwo.setVisibility(View.GONE);
                tvSecondPrizeThree.setVisibility(View.GONE);
                tvThirdPrizeOne.setVisibility(View.GONE);
                tvThirdPrizeThree.setVisibility(View.GONE);
                break;
            // Third-prize third entry: every caption except tvThirdPrizeThree is collapsed.
            case 9:
                tvFirstPrizeOne.setVisibility(View.GONE);
                tvFirstPrizeTwo.setVisibility(View.GONE);
                tvFirstPrizeThree.setVisibility(View.GONE);
                tvSecondPrizeOne.setVisibility(View.GONE);
                tvSecondPrizeTwo.setVisibility(View.GONE);
                tvSecondPrizeThree.setVisibility(View.GONE);
                tvThirdPrizeOne.setVisibility(View.GONE);
                tvThirdPrizeTwo.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * Sends one screen_view event naming this screen and class; it runs from action, so it fires
     * each time the view is created, not on every retry.
     */
    private void logEvents() {
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.SCREEN_NAME, "Recognition2");
        bundle.putString(FirebaseAnalytics.Param.SCREEN_CLASS, "RecognitionFragment2");
        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SCREEN_VIEW, bundle);


    }
}
