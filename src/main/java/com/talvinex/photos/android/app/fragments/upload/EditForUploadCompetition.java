/*
 * Lets the user adjust one image before a competition upload, then passes it on to the publish
 * screen. The bitmap arrives through the arguments set by newInstance and is shown in a single
 * ImageView. Two tabs switch between two panels. One holds brightness, contrast and saturation
 * sliders, which set a color filter on that view. The other is a horizontal strip of filter
 * thumbnails, built on a worker thread, whose selection swaps the view's bitmap. Meanwhile the
 * interest and camera type lists are fetched from the server, and Next snapshots the view as
 * drawn, encodes it in the background and replaces this fragment with the publish page, passing
 * the encoded image and both lists.
 */
package com.talvinex.photos.android.app.fragments.upload;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.talvinex.photos.android.app.R;
import com.talvinex.photos.android.app.Utility;
import com.talvinex.photos.android.app.adapters.FilterAdapter;
import com.talvinex.photos.android.app.interfaces.TalvinexApiInterface;
import com.talvinex.photos.android.app.modelData.InterestValues;
import com.talvinex.photos.android.app.models.ThumbnailItem;
import com.talvinex.photos.android.app.network.TalvinexApiClient;
import com.talvinex.photos.android.app.others.ColorFilterGenerator;
import com.talvinex.photos.android.app.others.ThumbnailsManager;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.reflect.TypeToken;
import com.zomato.photofilters.FilterPack;
import com.zomato.photofilters.imageprocessors.Filter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class EditForUploadCompetition extends Fragment implements FilterAdapter.ThumbnailsAdapterListener {

    static {
        // Runs once when the class is first initialized; the filter pack's Filter objects used in
        // prepareThumbnail and onFilterSelected process bitmaps through this native library, so it
        // must be loaded before either runs.
        System.loadLibrary("NativeImageProcessor");
    }

    private Activity mActivity;
    private Context mContext;
    /**
     * gatedImage is the bitmap read from the arguments; bitmap is set to the same reference in
     * action and never reassigned, so every filter selection starts from the unfiltered source.
     */
    private Bitmap gatedImage, bitmap;
    private Button btn_back, btn_next;
    private LinearLayout ll_effects, ll_adjustment, ll_eff_adj, llTools;
    private RelativeLayout rlBrightnessSeekbar, rlContrastSeekbar, rlSaturationSeekbar;
    private ImageView ivUpload, cancel_brightness, cancel_contrast, cancel_saturation, ok_brightness, ok_contrast, ok_saturation;

    //Adjustment
    private TextView tvBrightness, tvContrast, tvSaturation;
    private SeekBar brightness_seek, contrast_seek, saturation_seek;
    /**
     * Progress values last confirmed with an OK button; a cancel restores both the slider and the
     * view's color filter to these. They start at 0, so cancelling before any OK returns the
     * slider to progress 0.
     */
    private int previousBrightness = 0, previousContrast = 0, previousSaturation = 0;

    //Thumbnails
    private RecyclerView rvThumbList;
    /**
     * The same list instance is held by filterAdapter; prepareThumbnail refills it on the UI
     * thread and notifies the adapter, so it must not be replaced after initFilterList.
     */
    List<ThumbnailItem> thumbnailItems;
    FilterAdapter filterAdapter;

    /**
     * Filled asynchronously by loadInterests and handed to the publish page when Next finishes; if
     * the request has not answered yet or has failed, they are still empty at that point.
     */
    private ArrayList<InterestValues> interestNameList;
    private ArrayList<String> cameraTypeList;

    public EditForUploadCompetition() {
        // Required empty public constructor
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // The host must be an AppCompatActivity; any other host throws ClassCastException here,
        // and the back and navigation code casts it again.
        mActivity = (AppCompatActivity) context;
        mContext = context;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // Reads the bitmap stored by newInstance under "image"; the arguments are then
            // cleared, so the bundle no longer holds it.
            gatedImage = getArguments().getParcelable("image");
            getArguments().clear();
        }
    }

    @SuppressLint("SourceLockedOrientationActivity")
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // Inflates through a cloned inflater so the layout takes the AppTheme_Profile style
        // whatever the host activity's theme is.
        View rootView = inflater.cloneInContext(new ContextThemeWrapper(mActivity, R.style.AppTheme_Profile))
                .inflate(R.layout.edit_for_upload_competition, container, false);
        // initialize must come first, because action reads every view it looks up.
        initialize(rootView);
        action();
        return rootView;
    }

    private void action() {

        interestNameList = new ArrayList<>();
        cameraTypeList = new ArrayList<>();

        bitmap = gatedImage;

        ivUpload.setImageBitmap(bitmap);

        // On devices with on-screen navigation keys, bottom padding equal to the navigation bar
        // height keeps the effects and adjust bar above it.
        if (Utility.hasSoftKeys(mContext)) {
            ll_eff_adj.setPadding(0, 0, 0, Utility.getNavheight(mContext));
        }

        // The two tabs toggle between the adjustment tools and the thumbnail strip; after a click
        // exactly one is visible and the clicked tab is highlighted.
        ll_adjustment.setOnClickListener(view -> {
            ll_adjustment.setBackground(ContextCompat.getDrawable(mContext, R.drawable.bg_selected));
            ll_effects.setBackground(null);
            llTools.setVisibility(View.VISIBLE);
            rvThumbList.setVisibility(View.GONE);
        });

        ll_effects.setOnClickListener(view -> {
            ll_effects.setBackground(ContextCompat.getDrawable(mContext, R.drawable.bg_selected));
            ll_adjustment.setBackground(null);
            rvThumbList.setVisibility(View.VISIBLE);
            llTools.setVisibility(View.GONE);
        });

        btn_back.setOnClickListener(view -> ((AppCompatActivity) mActivity).getSupportFragmentManager().popBackStack());

        // Opening one slider hides the other two labels, leaving only the chosen adjustment's
        // label and slider row; its OK or cancel button shows them again.
        tvBrightness.setOnClickListener(view -> {
            tvContrast.setVisibility(View.GONE);
            tvSaturation.setVisibility(View.GONE);
            rlBrightnessSeekbar.setVisibility(View.VISIBLE);
            rlContrastSeekbar.setVisibility(View.GONE);
            rlSaturationSeekbar.setVisibility(View.GONE);
        });

        tvContrast.setOnClickListener(view -> {
            tvBrightness.setVisibility(View.GONE);
            tvSaturation.setVisibility(View.GONE);
            rlBrightnessSeekbar.setVisibility(View.GONE);
            rlContrastSeekbar.setVisibility(View.VISIBLE);
            rlSaturationSeekbar.setVisibility(View.GONE);
        });

        tvSaturation.setOnClickListener(view -> {
            tvContrast.setVisibility(View.GONE);
            tvBrightness.setVisibility(View.GONE);
            rlBrightnessSeekbar.setVisibility(View.GONE);
            rlContrastSeekbar.setVisibility(View.GONE);
            rlSaturationSeekbar.setVisibility(View.VISIBLE);
        });

        // OK makes the current progress the value that a later cancel returns to.
        ok_brightness.setOnClickListener(view -> {
            tvContrast.setVisibility(View.VISIBLE);
            tvSaturation.setVisibility(View.VISIBLE);
            rlBrightnessSeekbar.setVisibility(View.GONE);
            rlContrastSeekbar.setVisibility(View.GONE);
            rlSaturationSeekbar.setVisibility(View.GONE);
            previousBrightness = brightness_seek.getProgress();
        });

        ok_contrast.setOnClickListener(view -> {
            tvBrightness.setVisibility(View.VISIBLE);
            tvSaturation.setVisibility(View.VISIBLE);
            rlBrightnessSeekbar.setVisibility(View.GONE);
            rlContrastSeekbar.setVisibility(View.GONE);
            rlSaturationSeekbar.setVisibility(View.GONE);
            previousContrast = contrast_seek.getProgress();
        });

        ok_saturation.setOnClickListener(view -> {
            tvContrast.setVisibility(View.VISIBLE);
            tvBrightness.setVisibility(View.VISIBLE);
            rlBrightnessSeekbar.setVisibility(View.GONE);
            rlContrastSeekbar.setVisibility(View.GONE);
            rlSaturationSeekbar.setVisibility(View.GONE);
            previousSaturation = saturation_seek.getProgress();
        });

        // Cancel re-applies the color filter for the last committed value and moves the slider
        // back to it, discarding changes made since the last OK.
        cancel_brightness.setOnClickListener(view -> {
            tvContrast.setVisibility(View.VISIBLE);
            tvSaturation.setVisibility(View.VISIBLE);
            rlBrightnessSeekbar.setVisibility(View.GONE);
            rlContrastSeekbar.setVisibility(View.GONE);
            rlSaturationSeekbar.setVisibility(View.GONE);
            ivUpload.setColorFilter(ColorFilterGenerator.adjustBrightness(previousBrightness));
            brightness_seek.setProgress(previousBrightness);
        });

        cancel_contrast.setOnClickListener(view -> {
            tvBrightness.setVisibility(View.VISIBLE);
            tvSaturation.setVisibility(View.VISIBLE);
            rlBrightnessSeekbar.setVisibility(View.GONE);
            rlContrastSeekbar.setVisibility(View.GONE);
            rlSaturationSeekbar.setVisibility(View.GONE);
            // Uses the same progress-to-factor scale as the contrast slider listener, so the
            // restored filter matches what the slider showed at that value.
            ivUpload.setColorFilter(ColorFilterGenerator.adjustContrast((float) previousContrast / 50.0f));
            contrast_seek.setProgress(previousContrast);
        });

        cancel_saturation.setOnClickListener(view -> {
            tvContrast.setVisibility(View.VISIBLE);
            tvBrightness.setVisibility(View.VISIBLE);
            rlBrightnessSeekbar.setVisibility(View.GONE);
            rlContrastSeekbar.setVisibility(View.GONE);
            rlSaturationSeekbar.setVisibility(View.GONE);
            ivUpload.setColorFilter(ColorFilterGenerator.adjustSaturation(previousSaturation));
            saturation_seek.setProgress(previousSaturation);
        });

        // Each slider move replaces the ImageView's single color filter, so the view shows only
        // the most recently moved adjustment, not a combination of the three.
        brightness_seek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                ivUpload.setColorFilter(ColorFilterGenerator.adjustBrightness(progress));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        contrast_seek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Progress is divided by 50 to give a contrast factor: 50 gives 1.0, 25 gives 0.5
                // and 100 gives 2.0.
                ivUpload.setColorFilter(ColorFilterGenerator.adjustContrast((float) progress / 50.0f));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        saturation_seek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                ivUpload.setColorFilter(ColorFilterGenerator.adjustSaturation(progress));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        // A new task is started on each click; because it captures the view rather than the
        // bitmap, the saved result is what is on screen, including the color filter and the chosen
        // filter.
        btn_next.setOnClickListener(view -> new SaveImage().execute());

        // Both calls return at once: the thumbnails are built on a worker thread and the interests
        // are fetched by an enqueued request.
        initFilterList(bitmap);

        loadInterests();
    }

    /**
     * Takes the snapshot on the UI thread, encodes it to a string on a background thread and
     * navigates back on the UI thread; the non-cancelable dialog blocks further taps meanwhile.
     */
    private class SaveImage extends AsyncTask<Void, Void, Void> {
        private ProgressDialog progressDialog;
        private Bitmap snapshot;
        private String encodedImage;

        @Override
        protected void onPreExecute() {
            progressDialog = new ProgressDialog(mContext);
            progressDialog.setMessage("Saving image...");
            progressDialog.setCancelable(false);
            progressDialog.show();
            // Drawing a view has to happen on the UI thread, so the capture is done here and not
            // in doInBackground.
            snapshot = takeCurrentBitmap(ivUpload);
        }

        @Override
        protected Void doInBackground(Void... v) {
            encodedImage = Utility.BitMapToString(snapshot);
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // The two lists are passed in whatever state loadInterests has left them at this
            // moment.
            goToThePublishPage(PublishPicture.newInstance(encodedImage, "competition", interestNameList, cameraTypeList));
            progressDialog.dismiss();
        }
    }

    private void goToThePublishPage(Fragment fragment) {
        FragmentTransaction transaction = ((AppCompatActivity) mActivity).getSupportFragmentManager().beginTransaction();
        // Adding the transaction to the back stack under the fragment's class name lets Back on
        // the publish page return to this editor.
        transaction.addToBackStack(fragment.getClass().getName());
        transaction.replace(R.id.container_activity_main, fragment);
        // Allows the commit even after the activity has saved its state, at the cost that the
        // change may not be restored with that state.
        transaction.commitAllowingStateLoss();
    }

    /**
     * The parameter shadows the gatedImage field; action passes bitmap, which is the same
     * reference.
     */
    private void initFilterList(Bitmap gatedImage) {
        thumbnailItems = new ArrayList<>();
        filterAdapter = new FilterAdapter(thumbnailItems, this);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mActivity, LinearLayoutManager.HORIZONTAL, false);
        rvThumbList.setLayoutManager(linearLayoutManager);
        rvThumbList.setItemAnimator(new DefaultItemAnimator());
        // Converts 8 dp to pixels for the current screen, for example 16 px at density 2.0, used
        // as the gap between thumbnails.
        int space = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8F, getResources().getDisplayMetrics());
        rvThumbList.addItemDecoration(new Utility.SpacesItemDecoration(space));
        rvThumbList.setAdapter(filterAdapter);

        prepareThumbnail(gatedImage);
    }

    private void initialize(View view) {

        btn_back = view.findViewById(R.id.back_btn_competition);
        btn_next = view.findViewById(R.id.next_btn_competition);
        ivUpload = view.findViewById(R.id.image_edit_upload_pub);
        tvBrightness = view.findViewById(R.id.tv_brightness_competition);
        tvContrast = view.findViewById(R.id.tv_contrast_competition);
        tvSaturation = view.findViewById(R.id.tv_saturation_competition);
        cancel_brightness = view.findViewById(R.id.iv_seekbar_cancel_brightness);
        cancel_contrast = view.findViewById(R.id.iv_seekbar_cancel_contrast);
        cancel_saturation = view.findViewById(R.id.iv_seekbar_cancel_saturation);
        ok_brightness = view.findViewById(R.id.iv_seekbar_ok_brightness);
        ok_contrast = view.findViewById(R.id.iv_seekbar_ok_contrast);
        ok_saturation = view.findViewById(R.id.iv_seekbar_ok_saturation);
        brightness_seek = view.findViewById(R.id.seekBar_brightness);
        contrast_seek = view.findViewById(R.id.seekBar_contrast);
        saturation_seek = view.findViewById(R.id.seekBar_saturation);
        rlBrightnessSeekbar = view.findViewById(R.id.rl_brightness_seekbar);
        rlContrastSeekbar = view.findViewById(R.id.rl_contrast_seekbar);
        rlSaturationSeekbar = view.findViewById(R.id.rl_saturation_seekbar);
        ll_effects = view.findViewById(R.id.ll_effects);
        ll_adjustment = view.findViewById(R.id.ll_adjust);
        ll_eff_adj = view.findViewById(R.id.ll_eff_adj);
        llTools = view.findViewById(R.id.ll_tools);
        rvThumbList = view.findViewById(R.id.rv_filters);
    }

    /**
     * Runs on a new thread. It builds one "normal" item with the source image and no filter, then
     * one item per filter in the pack, all sharing the same source bitmap. ThumbnailsManager is
     * static, so it is cleared first to drop items from an earlier run.
     */
    private void prepareThumbnail(final Bitmap gatedImage) {
        Runnable r = () -> {
            Bitmap thumbImage = gatedImage;

            ThumbnailsManager.clearThumbs();

            ThumbnailItem thumbnailItem = new ThumbnailItem();
            thumbnailItem.image = thumbImage;
            thumbnailItem.filterName = getString(R.string.filter_normal);
            ThumbnailsManager.addThumb(thumbnailItem);

            List<Filter> filters = FilterPack.getFilterPack(mActivity);

            for (Filter filter : filters) {
                ThumbnailItem tI = new ThumbnailItem();
                tI.image = thumbImage;
                tI.filter = filter;
                ThumbnailsManager.addThumb(tI);
            }

            // processThumbs returns the finished items; the list swap and notify are posted to the
            // UI thread because a RecyclerView adapter's data may only change there.
            final List<ThumbnailItem> processed = ThumbnailsManager.processThumbs();

            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    thumbnailItems.clear();
                    thumbnailItems.addAll(processed);
                    filterAdapter.notifyDataSetChanged();
                }
            });
        };

        new Thread(r).start();
    }

    /**
     * Fires an asynchronous GET; the callback appends to the existing lists rather than replacing
     * them.
     */
    private void loadInterests() {
        TalvinexApiInterface apiService = TalvinexApiClient.getClient(mContext).create(TalvinexApiInterface.class);
        String url = "https://www.photo-app.example/android/api/feed/interest-new";
        Call<JsonElement> call = apiService.commonGetRequestWithUrl(url);
        call.enqueue(new Callback<JsonElement>() {
            @Override
            public void onResponse(@NonNull Call<JsonElement> call, @NonNull Response<JsonElement> response) {
                try {
                    Gson gson = new Gson();
                    // Retrofit gives a null body for unsuccessful responses, and both lists then
                    // stay empty.
                    if (response.body() != null) {
                        JSONObject responseObject = new JSONObject(response.body().toString());
                        // Expects resultPayload.interestFeedData as an array of interest objects
                        // and resultPayload.cameraType as an array of strings. A missing key
                        // throws JSONException, caught below, and leaves both lists unchanged,
                        // since nothing is added until both have parsed.
                        ArrayList<InterestValues> aInterestNameList = gson.fromJson(responseObject.getJSONObject("resultPayload")
                                        .getJSONArray("interestFeedData").toString(),
                                new TypeToken<ArrayList<InterestValues>>() {
                                }.getType());
                        ArrayList<String> aCameraTypeList = gson.fromJson(responseObject.getJSONObject("resultPayload")
                                        .getJSONArray("cameraType").toString(),
                                new TypeToken<ArrayList<String>>() {
                                }.getType());

                        interestNameList.addAll(aInterestNameList);
                        cameraTypeList.addAll(aCameraTypeList);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // Network failures are ignored, so the lists simply stay empty.
            @Override
            public void onFailure(@NonNull Call<JsonElement> call, @NonNull Throwable t) {
            }
        });
    }

    @Override
    public void onFilterSelected(Filter filter) {
        if (filtersListener != null)
            filtersListener.onFilterSelected(filter);
        // Applies the filter to a fresh mutable copy of the untouched bitmap, so picking another
        // filter replaces the previous look instead of stacking on it; any slider color filter on
        // the view stays applied on top.
        ivUpload.setImageBitmap(filter.processFilter(bitmap.copy(bitmap.getConfig(), true)));
    }

    /**
     * Stores the bitmap under the "image" key that onCreate reads.
     */
    public static EditForUploadCompetition newInstance(Bitmap bitmap) {
        EditForUploadCompetition fragment = new EditForUploadCompetition();
        Bundle args = new Bundle();
        args.putParcelable("image", bitmap);
        fragment.setArguments(args);
        return fragment;
    }

    private Bitmap takeCurrentBitmap(View view) {
        // createBitmap throws for a zero width or height, so the view must already be laid out;
        // the result has the view's on-screen pixel size, not the source image's.
        Bitmap returnedBitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(returnedBitmap);
        // Renders the view as displayed, including its color filter and the current bitmap's
        // scaling.
        view.draw(canvas);
        return returnedBitmap;
    }

    /**
     * When set, receives every filter selection; onFilterSelected checks it for null first.
     */
    Utility.FiltersListFragmentListener filtersListener;

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.clear();
    }
}
