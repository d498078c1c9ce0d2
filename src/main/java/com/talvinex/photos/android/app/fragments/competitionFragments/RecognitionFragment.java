/*
 * Fetches one weekly contest record and fills a three-by-three grid of prize cells, each a title
 * text view plus an image. onCreateView binds the eighteen views in initialize, then action
 * enqueues the request and logs a screen view. On success the callback reads
 * resultPayload.recentWeek and, for the first, second and third prize in turn, sets each option's
 * title and loads its image path with Picasso. A failed request changes nothing, so the views keep
 * their inflated content.
 */
package com.talvinex.photos.android.app.fragments.competitionFragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.talvinex.photos.android.app.R;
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

public class RecognitionFragment extends Fragment {

    private Context mContext;
    /**
     * Titles are named by prize rank (First, Second, Third) and then by option (One, Two, Three);
     * each pairs with the image field of the same rank and option.
     */
    private TextView tvFirstPriceOne,tvFirstPriceTwo,tvFirstPriceThree;
    private TextView tvSecondPriceOne,tvSecondPriceTwo,tvSecondPriceThree;
    private TextView tvThirdPriceOne,tvThirdPriceTwo,tvThirdPriceThree;
    private ImageView ivvFirstPriceOne,ivFirstPriceTwo,ivFirstPriceThree;
    private ImageView ivSecondPriceOne,ivSecondPriceTwo,ivSecondPriceThree;
    private ImageView ivThirdPriceOne,ivThirdPriceTwo,ivThirdPriceThree;

    private FirebaseAnalytics mFirebaseAnalytics;

    private void action() {
        // The request is asynchronous, so analytics logging runs before any view is filled.
        loadPrices();
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(mContext);
        logEvents();
    }


    /**
     * Must run before loadPrices, because the response callback writes into these fields.
     */
    private void initialize(View view) {
        tvFirstPriceOne = view.findViewById(R.id.tv_first_price_option_one);
        ivvFirstPriceOne = view.findViewById(R.id.iv_first_price_option_one);
        tvFirstPriceTwo = view.findViewById(R.id.tv_first_price_option_two);
        ivFirstPriceTwo = view.findViewById(R.id.iv_first_price_option_two);
        tvFirstPriceThree = view.findViewById(R.id.tv_first_price_option_three);
        ivFirstPriceThree = view.findViewById(R.id.iv_first_price_option_three);
        tvSecondPriceOne = view.findViewById(R.id.tv_second_price_option_one);
        ivSecondPriceOne = view.findViewById(R.id.iv_second_price_option_one);
        tvSecondPriceTwo = view.findViewById(R.id.tv_second_price_option_two);
        ivSecondPriceTwo = view.findViewById(R.id.iv_second_price_option_two);
        tvSecondPriceThree = view.findViewById(R.id.tv_second_price_option_three);
        ivSecondPriceThree = view.findViewById(R.id.iv_second_price_option_three);
        tvThirdPriceOne = view.findViewById(R.id.tv_third_price_option_one);
        ivThirdPriceOne = view.findViewById(R.id.iv_third_price_option_one);
        tvThirdPriceTwo = view.findViewById(R.id.tv_third_price_option_tho);
        ivThirdPriceTwo = view.findViewById(R.id.iv_third_price_option_tho);
        tvThirdPriceThree = view.findViewById(R.id.tv_third_price_option_three);
        ivThirdPriceThree = view.findViewById(R.id.iv_third_price_option_three);
    }

    private void loadPrices() {
        TalvinexApiInterface apiInterface = TalvinexApiClient.getClient(mContext).create(TalvinexApiInterface.class);
        // Always asks for the record whose last path segment is 1; nothing is paged here.
        Call<JsonElement> call = apiInterface.commonGetRequestWithUrl("https://www.photo-contest.example/api/images/weeklycompetition/1");
        call.enqueue(new Callback<JsonElement>() {
            @Override
            public void onResponse(@NonNull Call<JsonElement> call, @NonNull Response<JsonElement> response) {
                // Non-success responses arrive with a null body and change nothing.
                if (response.body() != null) {
                    try {
                        JSONObject jsonObject = new JSONObject(response.body().toString());
                        // Both resultPayload and recentWeek must be JSON objects; otherwise
                        // getJSONObject throws and no cell is filled.
                        JSONObject jsonObject1=jsonObject.getJSONObject("resultPayload").getJSONObject("recentWeek");

                        // Each getString throws JSONException on a missing key and jumps to the
                        // catch, so cells before the first missing key stay filled and the rest
                        // keep their inflated content.
                        tvFirstPriceOne.setText(jsonObject1.getString("firstPrizeFirstTitle"));
                        // Picasso loads asynchronously; error shows the broken-image drawable when
                        // the path cannot be loaded.
                        Picasso.get().load(jsonObject1.getString("firstPrizeFirstPath")).error(R.drawable.ic_broken_image).into(ivvFirstPriceOne);

                        tvFirstPriceTwo.setText(jsonObject1.getString("firstPrizeSecondTitle"));
                        Picasso.get().load(jsonObject1.getString("firstPrizeSecondPath")).error(R.drawable.ic_broken_image).into(ivFirstPriceTwo);

                        tvFirstPriceThree.setText(jsonObject1.getString("firstPrizeThirdTitle"));
                        Picasso.get().load(jsonObject1.getString("firstPrizeThirdPath")).error(R.drawable.ic_broken_image).into(ivFirstPriceThree);


                        // Second prize uses the same title and path pattern with secondPrize keys.
                        tvSecondPriceOne.setText(jsonObject1.getString("secondPrizeFirstTitle"));
                        Picasso.get().load(jsonObject1.getString("secondPrizeFirstPath")).error(R.drawable.ic_broken_image).into(ivSecondPriceOne);

                        tvSecondPriceTwo.setText(jsonObject1.getString("secondPrizeSecondTitle"));
                        Picasso.get().load(jsonObject1.getString("secondPrizeSecondPath")).error(R.drawable.ic_broken_image).into(ivSecondPriceTwo);

                        tvSecondPriceThree.setText(jsonObject1.getString("secondPrizeThirdTitle"));
                        Picasso.get().load(jsonObject1.getString("secondPrizeThirdPath")).error(R.drawable.ic_broken_image).into(ivSecondPriceThree);


                        // Third prize follows the same pattern with thirdPrize keys.
                        tvThirdPriceOne.setText(jsonObject1.getString("thirdPrizeFirstTitle"));
                        Picasso.get().load(jsonObject1.getString("thirdPrizeFirstPath")).error(R.drawable.ic_broken_image).into(ivThirdPriceOne);

                        tvThirdPriceTwo.setText(jsonObject1.getString("thirdPrizeSecondTitle"));
                        Picasso.get().load(jsonObject1.getString("thirdPrizeSecondPath")).error(R.drawable.ic_broken_image).into(ivThirdPriceTwo);

                        tvThirdPriceThree.setText(jsonObject1.getString("thirdPrizeThirdTitle"));
                        Picasso.get().load(jsonObject1.getString("thirdPrizeThirdPath")).error(R.drawable.ic_broken_image).into(ivThirdPriceThree);


                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            // Failures are dropped without notice; the views keep what the layout inflated.
            @Override
            public void onFailure(@NonNull Call<JsonElement> call, @NonNull Throwable t) {

            }
        });

    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // Kept for the API client and analytics in action, which runs later from onCreateView.
        mContext = context;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_recognition, container, false);
        initialize(view);
        action();
        return view;
    }

    private void logEvents() {
        Bundle params = new Bundle();
        // Fixed screen name and class, reported to Firebase Analytics as a screen-view event.
        params.putString(FirebaseAnalytics.Param.SCREEN_NAME, "Contest_Price");
        params.putString(FirebaseAnalytics.Param.SCREEN_CLASS, "ContestPriceFragment");
        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SCREEN_VIEW, params);
    }
}
