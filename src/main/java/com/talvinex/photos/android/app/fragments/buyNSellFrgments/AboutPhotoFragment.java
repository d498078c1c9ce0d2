package com.talvinex.photos.android.app.fragments.buyNSellFrgments;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.ArrayMap;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.adroitandroid.chipcloud.Chip;
import com.adroitandroid.chipcloud.ChipCloud;
import com.adroitandroid.chipcloud.ChipListener;
import com.talvinex.photos.android.app.R;
import com.talvinex.photos.android.app.Utility;
import com.talvinex.photos.android.app.database.OfflineInfo;
import com.talvinex.photos.android.app.fragments.tag.TagUser;
import com.talvinex.photos.android.app.fragments.tag.TagUserAdapter;
import com.talvinex.photos.android.app.interfaces.TalvinexApiInterface;
import com.talvinex.photos.android.app.interfaces.iTagUser;
import com.talvinex.photos.android.app.modelData.InterestValues;
import com.talvinex.photos.android.app.modelData.Photo;
import com.talvinex.photos.android.app.modelData.Tag;
import com.talvinex.photos.android.app.network.TalvinexApiClient;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.reflect.TypeToken;
import com.squareup.picasso.Picasso;

import hani.momanii.supernova_emoji_library.Helper.EmojiconEditText;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AboutPhotoFragment extends Fragment implements iTagUser {

    /**
     * Key under which newInstance stores the photo id and onCreate reads it back; both sides must
     * use this same constant.
     */
    private static final String PARCELED_PICTURE_KEY = "parceled_photo";

    private final String TAG = "AboutPhotoFragment";
    /**
     * Set in onAttach by casting the context, so the host must be an AppCompatActivity or
     * attaching throws ClassCastException.
     */
    private Activity mActivity;
    private Context mContext;
    /**
     * Photo id taken from the arguments in onCreate; it stays null when the fragment was built
     * without arguments.
     */
    private String photoId;


    /**
     * Loaded in progressPhoto and null before that; the chip clouds and the spinner item views all
     * use it, so progressPhoto loads it before it builds any of them.
     */
    private Typeface fontMontserratRegular;
    private View rootView;
    private OfflineInfo offlineInfo;
    private ImageView ivAboutPhoto, ivBadge;
    private ChipCloud chipCloud;
    private Toolbar toolbarAboutPhoto;
    private TextView tvUsername, tvDescCount, tvTimeAgo, tvUpdate, tvPrivacy, tvCameraType, tvBrand, tvDescription,
            tvModel;
    /**
     * cameraType holds the chosen spinner label, keywordString the comma-joined categories sent as
     * Keywords, and photoExtension the tail of the picture URL from its last dot onward.
     */
    private String cameraType, keywordString, photoExtension;
    /**
     * selectedInterestList is the live category selection: progressPhoto seeds it from the photo,
     * the popup's Done button replaces it, and the update check needs at least one entry.
     */
    private ArrayList<String> selectedInterestList, cameraTypeList, privacyList;
    private RelativeLayout rlDescription, main_lay;
    private EmojiconEditText etDescription;
    private EditText etBrand, etModel;
    private Spinner spnrPrivacy, spnrCameraType;
    private LinearLayout llBrandModel, llCategories, llBrandModelText;
    private View viewCategories;

    public AboutPhotoFragment() {
        // Required empty public constructor
    }

    /**
     * Puts the id into the arguments Bundle rather than a field, because the framework restores
     * arguments when it recreates the fragment.
     */
    public static AboutPhotoFragment newInstance(String photoId) {
        AboutPhotoFragment fragment = new AboutPhotoFragment();
        Bundle args = new Bundle();
        args.putString(PARCELED_PICTURE_KEY, photoId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // Both references point to the same object; mContext is what the rest of the class uses
        // for dialogs, toasts and API clients.
        mActivity = (AppCompatActivity) context;
        mContext = context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments photoId stays null and loadSinglePicture builds its URL from that
        // null.
        if (getArguments() != null) {
            photoId = getArguments().getString(PARCELED_PICTURE_KEY);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_about_photo, container, false);
        // initialize must come first, because action hands tagUserList to the adapter and sets up
        // recTag, both created or found there.
        initialize(rootView);
        action();
        return rootView;
    }

    /**
     * Kept in a field because tagListShow reuses this client for every user search.
     */
    private TalvinexApiInterface apiInterface;
    private TagUserAdapter tagUserAdapter;
    private RecyclerView recTag;
    /**
     * Backs the suggestion adapter; it is only cleared and refilled in place, never replaced, so
     * the adapter keeps showing the same list object.
     */
    private ArrayList<TagUser> tagUserList;
    /**
     * Users picked from suggestions; nothing here clears it, so updatePhoto and descriptionFormat
     * act only on those whose mention still matches in the text.
     */
    private ArrayList<TagUser> clickedTagUserList;
    /**
     * Tags the photo already had, copied in progressPhoto; descriptionFormat also turns these
     * mentions into id tokens.
     */
    private ArrayList<Tag> tags;


    /**
     * Creates the shared helpers and starts the photo load; the views stay unfilled until that
     * asynchronous call returns.
     */
    private void action() {
        offlineInfo = new OfflineInfo(mContext);
        apiInterface = TalvinexApiClient.getClient(mContext).create(TalvinexApiInterface.class);

        // Passing this as the iTagUser lets a tapped suggestion call back into setOnClickTagUser.
        tagUserAdapter = new TagUserAdapter(this, mContext, tagUserList);
        recTag.setLayoutManager(new LinearLayoutManager(mContext));
        recTag.setAdapter(tagUserAdapter);


        // Only starts the request; progressPhoto runs later from its callback.
        loadSinglePicture(photoId);

        // The toolbar's back arrow pops this fragment off the back stack when a fragment manager
        // is available.
        toolbarAboutPhoto.setNavigationOnClickListener(view -> {
            if (getFragmentManager() != null) {
                getFragmentManager().popBackStack();
            }
        });
    }

    /**
     * Builds the category picker around a working copy, selected, seeded from
     * selectedInterestList; only the Done button writes it back, so dismissing the dialog any
     * other way keeps the previous selection.
     */
    private void categoryPopup() {
        Dialog dialog = new Dialog(mContext);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawableResource(R.color.white);
        }

        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (inflater != null) {
            View view = inflater.inflate(R.layout.model_interest_dialog, null, false);
            final TextView counterText = view.findViewById(R.id.tv_txt_interests_counter);
            final EditText searchEditText = view.findViewById(R.id.et_search_category);
            TextView title = view.findViewById(R.id.title);
            title.setText("Choose photo categories");
            final View dialogButton = view.findViewById(R.id.btn_done_interest_selection);
            final ChipCloud cloud = view.findViewById(R.id.chip_cloud);
            final HashMap<String, Boolean> selected = new HashMap<>();
            for (String k : selectedInterestList) selected.put(k, true);
            // Counter shows how many of the five allowed categories are chosen, for example three
            // preselected gives 3/5.
            counterText.setText(selected.size() + "/5");

            // Each text change rebuilds the whole chip cloud from the names that start with the
            // query, ignoring case; the query "na" matches "Nature" but not "Urban nature".
            searchEditText.addTextChangedListener(new TextWatcher() {
                // Turned off while chips already chosen are re-selected, so the five-category
                // limit in chipSelected does not undo them; it is turned back on once they are
                // restored.
                private boolean enableMaxCategoryValidation = false;

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(final Editable s) {
                    enableMaxCategoryValidation = false;
                    ArrayList<String> interestList = new ArrayList<>();
                    // interestNameList is filled by loadInterests, so until that response arrives
                    // the search shows no chips at all.
                    for (int i = 0; i < interestNameList.size(); i++) {

                        if (interestNameList.get(i).getInterestName().toLowerCase().startsWith(s.toString().toLowerCase())) {
                            interestList.add(interestNameList.get(i).getInterestName());

                        }
                    }

                    Collections.sort(interestList);
                    // The listener below reads this array, so a chip index always refers to the
                    // filtered, sorted labels of this rebuild, not to interestNameList.
                    final String[] labels = interestList.toArray(new String[interestList.size()]);

                    new ChipCloud.Configure()
                            .chipCloud(cloud)
                            .selectedColor(Color.parseColor("#8EC2BF"))
                            .selectedFontColor(Color.parseColor("#ffffff"))
                            .deselectedColor(Color.parseColor("#e1e1e1"))
                            .deselectedFontColor(Color.parseColor("#333333"))
                            .labels(labels)
                            .typeface(fontMontserratRegular)
                            .chipListener(new ChipListener() {
                                @Override
                                public void chipSelected(int index) {
                                    // With five already chosen, tapping a sixth chip deselects it
                                    // again and shows a toast; the check only applies while the
                                    // flag is on.
                                    if (selected.size() >= 5 && enableMaxCategoryValidation) {
                                        ((Chip) cloud.getChildAt(index)).deselect();
                                        Toast toast = Toast.makeText(mContext, "Maximum 5 categories", Toast.LENGTH_LONG);
                                        toast.show();
                                    } else {
                                        // A HashMap key, so selecting a name already chosen does
                                        // not raise the count.
                                        selected.put(labels[index], true);
                                    }
                                    counterText.setText(selected.size() + "/5");
                                }

                                @Override
                                public void chipDeselected(int index) {
                                    // Removing a name that is not in the map changes nothing, and
                                    // the counter is redrawn from the map size.
                                    selected.remove(labels[index]);
                                    counterText.setText(selected.size() + "/5");
                                }
                            })
                            .build();

                    enableMaxCategoryValidation = false;

                    // Re-select the already chosen categories without enforcing the limit
                    Iterator<String> iter = selected.keySet().iterator();
                    while (iter.hasNext()) {
                        String k = iter.next();
                        // Chosen names hidden by the filter stay in selected and count toward the
                        // limit even though no chip shows them.
                        if (interestList.contains(k)) cloud.setSelectedChip(interestList.indexOf(k));
                    }

                    enableMaxCategoryValidation = true;

                }
            });


            // Done button: copies the working selection into selectedInterestList, refreshes
            // keywordString and redraws the screen's chip cloud.
            dialogButton.setOnClickListener(v -> {
                try {
                    // Below 6 means at most five categories; the chip listener already caps at
                    // five, so the else branch is only a fallback.
                    if (selected.size() < 6) {
                        selectedInterestList.clear();
                        selectedInterestList.addAll(selected.keySet());
                        // Joined before the sort below, so keywordString follows the HashMap's
                        // iteration order while the chips on screen are shown sorted.
                        keywordString = TextUtils.join(",", selectedInterestList);
                        Collections.sort(selectedInterestList);
                        final String[] labels = selectedInterestList.toArray(new String[selectedInterestList.size()]);

                        // Built without a chip listener, so the screen's cloud only displays the
                        // chosen labels and cannot be toggled.
                        new ChipCloud.Configure()
                                .chipCloud(chipCloud)
                                .selectedColor(Color.parseColor("#8EC2BF"))
                                .selectedFontColor(Color.parseColor("#ffffff"))
                                .deselectedColor(Color.parseColor("#e1e1e1"))
                                .deselectedFontColor(Color.parseColor("#333333"))
                                .labels(labels)
                                .typeface(fontMontserratRegular)
                                .build();
                        dialog.dismiss();
                    } else {
                        Toast toast = Toast.makeText(mContext, "Maximum 5 categories", Toast.LENGTH_LONG);
                        toast.show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            });

            // Triggers afterTextChanged with an empty query, which every name starts with, so the
            // dialog opens with the full category list.
            searchEditText.setText("");
            // Replaces the white background set above with a transparent one before the content
            // view is attached.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(view);
            dialog.show();
        }
    }

    private ArrayList<InterestValues> interestNameList;

    private static String mentionRegex(String userName) {
        return "@" + Pattern.quote(userName) + "(?![\\w.]*\\w)";
    }

    private String descriptionFormat(String des) {
        for (TagUser tagUser : clickedTagUserList) {
            des = des.replaceAll(mentionRegex(tagUser.getUserName()), Matcher.quoteReplacement("tagged_user_" + tagUser.getId() + "_tagged_user"));
        }
        for (Tag tag : tags) {
            des = des.replaceAll(mentionRegex(tag.getUserName()), Matcher.quoteReplacement("tagged_user_" + tag.getUserId() + "_tagged_user"));
        }
        return des.trim();
    }

    private String getCurrentWord(EditText editText) {
        Spannable spannable = editText.getText();
        int cursorPos = editText.getSelectionStart();

        // \w has no dot, so in "@ann.b" only "@ann" counts as the current word.
        String pattern = "@\\w+";

        Pattern compiledPattern = Pattern.compile(pattern);
        Matcher matcher = compiledPattern.matcher(spannable);

        String result = "";

        while (matcher.find()) {
            if (matcher.start() <= cursorPos && cursorPos <= matcher.end()) {
                result = spannable.subSequence(matcher.start(), matcher.end()).toString();
                break;
            }
        }
        return result;
    }

    /**
     * Creates every list before any callback can touch them and looks up all views once; the lists
     * are only cleared or appended to later, never reassigned.
     */
    private void initialize(View rootView) {
        cameraTypeList = new ArrayList<>();
        interestNameList = new ArrayList<>();
        privacyList = new ArrayList<>();
        clickedTagUserList = new ArrayList<>();
        tags = new ArrayList<>();
        tagUserList = new ArrayList<>();
        selectedInterestList = new ArrayList<>();
        chipCloud = rootView.findViewById(R.id.chip_cloud_about_photo);
        ivAboutPhoto = rootView.findViewById(R.id.iv_about_photo);
        tvUsername = rootView.findViewById(R.id.tv_username_about_photo);
        tvDescCount = rootView.findViewById(R.id.tv_pd_count);
        tvTimeAgo = rootView.findViewById(R.id.tv_time_about_photo);
        tvPrivacy = rootView.findViewById(R.id.tv_privacy_about_photo);
        tvCameraType = rootView.findViewById(R.id.tv_camera_type_about_photo);
        tvBrand = rootView.findViewById(R.id.tv_brand_about_photo);
        tvModel = rootView.findViewById(R.id.tv_model_about_photo);
        tvDescription = rootView.findViewById(R.id.tv_description_about_photo);
        etDescription = rootView.findViewById(R.id.et_description_about_photo);
        ivBadge = rootView.findViewById(R.id.iv_badge_about_photo);
        spnrPrivacy = rootView.findViewById(R.id.spnr_privacy_about_photo);
        spnrCameraType = rootView.findViewById(R.id.spnr_camera_type_about_photo);
        etBrand = rootView.findViewById(R.id.et_brand_about_photo);
        etModel = rootView.findViewById(R.id.et_model_about_photo);
        llCategories = rootView.findViewById(R.id.ll_categories);
        llBrandModel = rootView.findViewById(R.id.ll_brand_model);
        llBrandModelText = rootView.findViewById(R.id.ll_brand_model_text);
        tvUpdate = rootView.findViewById(R.id.btn_update_about_photo);
        viewCategories = rootView.findViewById(R.id.view_categories);
        rlDescription = rootView.findViewById(R.id.rl_description_about_photo);
        toolbarAboutPhoto = rootView.findViewById(R.id.toolbar_about_photo);
        recTag = rootView.findViewById(R.id.rec_tag);
        main_lay = rootView.findViewById(R.id.main_lay);

    }

    /**
     * Fetches the category names and camera types, appends them to interestNameList and
     * cameraTypeList, and pre-selects the photo's camera type in the spinner; a progress dialog
     * covers the request.
     */
    private void loadInterests(Photo photo) {
        final ProgressDialog progressDoalog = new ProgressDialog(mContext);
        progressDoalog.setMessage("Please wait...");
        progressDoalog.show();
        TalvinexApiInterface apiInterface = TalvinexApiClient.getClient(mContext).create(TalvinexApiInterface.class);
        Call<JsonElement> call = apiInterface.commonGetRequestWithUrl("https://www.photos.example/android/api/feed/interest-new");
        call.enqueue(new Callback<JsonElement>() {
            @Override
            public void onResponse(@NonNull Call<JsonElement> call, @NonNull Response<JsonElement> response) {
                progressDoalog.dismiss();
                try {

                    Gson gson = new Gson();
                    if (response.body() != null) {
                        // Both arrays come from the resultPayload object: interestFeedData maps to
                        // InterestValues and cameraType to plain strings.
                        JSONObject jsonObject = new JSONObject(response.body().toString());
                        JSONObject j = jsonObject.getJSONObject("resultPayload");
                        ArrayList<InterestValues> interestList = gson.fromJson(j.getJSONArray("interestFeedData").toString(),
                                new TypeToken<ArrayList<InterestValues>>() {
                                }.getType());
                        ArrayList<String> cameraType = gson.fromJson(j.getJSONArray("cameraType").toString(),
                                new TypeToken<ArrayList<String>>() {
                                }.getType());
                        interestNameList.addAll(interestList);
                        // Appended after the "Camera Type" placeholder that progressPhoto adds
                        // first, so the placeholder stays at index 0 and server types start at 1.
                        cameraTypeList.addAll(cameraType);
                        // Match is case-insensitive; with no match, or a photo without a camera
                        // type, the spinner keeps the placeholder.
                        if (photo.getCameraType() != null) {
                            if (isMyPhoto) {
                                for (int i = 0; i < cameraTypeList.size(); i++) {
                                    if (photo.getCameraType().equalsIgnoreCase(cameraTypeList.get(i))) {
                                        spnrCameraType.setSelection(i);
                                        break;
                                    }
                                }
                            }
                        }

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(@NonNull Call<JsonElement> call, @NonNull Throwable t) {
                // A failed request only closes the dialog, which leaves both lists empty and the
                // category search with no results.
                progressDoalog.dismiss();
            }
        });
    }

    /**
     * isMyPhoto is set in progressPhoto and decides the editable layout; privacy starts as
     * "network" and is replaced by the server value and then by the privacy spinner.
     */
    private boolean isMyPhoto = false;
    /**
     * oldPrivacy keeps the server value unchanged, so the update button can detect a switch from
     * public or network to friends or insider.
     */
    private String oldPrivacy, privacy = "network";

    /**
     * Loads one photo by id behind a progress dialog and passes the resultPayload object, mapped
     * to Photo, to progressPhoto.
     */
    private void loadSinglePicture(String pictureId) {
        String url = "https://www.photos.example/api/images/picture/" + pictureId;

        final ProgressDialog progressDialog = new ProgressDialog(mContext);
        progressDialog.setMessage("Please wait...");
        progressDialog.show();

        Call<JsonElement> call = TalvinexApiClient.getClient(mContext).create(TalvinexApiInterface.class).commonGetRequestWithUrl(url);
        call.enqueue(new Callback<JsonElement>() {
            @Override
            public void onResponse(@NonNull Call<JsonElement> call, @NonNull Response<JsonElement> response) {
                progressDialog.dismiss();
                try {
                    if (response.body() != null) {
                        JSONObject jsonObject = new JSONObject(response.body().toString());
                        JSONObject j = jsonObject.getJSONObject("resultPayload");
                        Photo photo = new Gson().fromJson(j.toString(), Photo.class);
                        // progressPhoto runs inside this try, so any exception it throws is only
                        // printed, and the screen stays partly filled.
                        progressPhoto(photo);


                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(@NonNull Call<JsonElement> call, @NonNull Throwable t) {
                // On failure the dialog closes and the main layout stays hidden.
                progressDialog.dismiss();

            }
        });
    }

    /**
     * These sale fields keep their initial values in this class and are sent as false and "0" with
     * every update.
     */
    private boolean isSaleable = false, isRights = false, isRoyaltyFree = false, isPrintPhoto = false;
    private String rightSellPrice = "0", royaltyFreePrice = "0", printPrice = "0";

    /**
     * Fills the screen from a loaded photo and, depending on ownership, sets up either the editor
     * or the read-only view; the update listener is attached in both cases.
     */
    private void progressPhoto(Photo photo) {
        // The main layout stays hidden until a photo has arrived.
        main_lay.setVisibility(View.VISIBLE);
        oldPrivacy = photo.privacy;
        tags.addAll(photo.tags);

        Picasso.get().load(photo.getPicUrl()).into(ivAboutPhoto);

        // Ownership is a case-insensitive match of the poster's user id against the stored user
        // id.
        isMyPhoto = photo.getPoster().getUserId().equalsIgnoreCase(offlineInfo.getUserId());

        // Keeps the dot, so ".../abc.jpg" gives ".jpg"; a URL with no dot makes lastIndexOf return
        // -1 and substring throw.
        photoExtension = photo.getPicUrl().substring(photo.getPicUrl().lastIndexOf("."));

        tvTimeAgo.setText(photo.getEventTime());

        tvUsername.setText("@".concat(photo.getPoster().getUserName()));
        // The ambassador badge wins over the verified one; users with neither show no badge.
        if (photo.getPoster().getBrandAmbassador()) {
            ivBadge.setVisibility(View.VISIBLE);
            ivBadge.setImageResource(R.drawable.ic_badge_red);
        } else if (photo.getPoster().getVerified()) {
            ivBadge.setVisibility(View.VISIBLE);
            ivBadge.setImageResource(R.drawable.ic_badge_blue);
        } else {
            ivBadge.setVisibility(View.GONE);
        }

        // interestList is a local copy used for the display chips and the first keywordString,
        // while selectedInterestList gets the same names as the editable selection.
        ArrayList<String> interestList = new ArrayList<>();
        if (photo.getCategory() != null) {
            if (photo.getCategory().size() > 0) {
                for (int i = 0; i < photo.getCategory().size(); i++) {
                    interestList.add(photo.getCategory().get(i).getInterest().getInterestName());
                    selectedInterestList.add(photo.getCategory().get(i).getInterest().getInterestName());
                }
            }
        }

        if (photo.getDescription() != null) {
            // The counter shows characters out of the 500 allowed; it is only set when the photo
            // has a description.
            tvDescCount.setText(photo.getDescription().length() + "/500");
        }

        // Capitalises only the first letter, so "NETWORK" becomes "Network"; later checks compare
        // privacy ignoring case.
        privacy = photo.getPrivacy().substring(0, 1).toUpperCase() + photo.getPrivacy().substring(1).toLowerCase();
        cameraType = photo.getCameraType();
        Collections.sort(interestList);
        final String[] labels = interestList.toArray(new String[interestList.size()]);
        Log.e(TAG, "progressPhoto: " + labels.length);
        // The font must be loaded here, before the chip cloud below and the spinner adapters use
        // it.
        fontMontserratRegular = ResourcesCompat.getFont(mContext, R.font.montserrat_regular);
        new ChipCloud.Configure()
                .chipCloud(chipCloud)
                .selectedColor(Color.parseColor("#8EC2BF"))
                .selectedFontColor(Color.parseColor("#ffffff"))
                .deselectedColor(Color.parseColor("#e1e1e1"))
                .deselectedFontColor(Color.parseColor("#333333"))
                .labels(labels)
                .typeface(fontMontserratRegular)
                .build();

        if (isMyPhoto) {
            toolbarAboutPhoto.setTitle("Edit");
            // Added before loadInterests appends the server types, so the placeholder is item 0,
            // and the update button rejects a camera type equal to it.
            cameraTypeList.add("Camera Type");
            loadInterests(photo);
            /*Camera Type spinner*/
            // Initializing an ArrayAdapter
            final int[] cameraTypeSelected = {0};
            final ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(mContext, android.R.layout.simple_spinner_item, cameraTypeList) {
                @Override
                public View getDropDownView(int position, View convertView, @NonNull ViewGroup parent) {

                    // A null convertView forces a new view on each call, so highlight colours from
                    // one row are never reused on another.
                    View mView = super.getDropDownView(position, null, parent);

                    if (position == cameraTypeSelected[0]) {
                        mView.setBackgroundColor(0xFF767575);
                        ((TextView) mView).setTextColor(Color.WHITE);

                    } else {
                        mView.setBackgroundColor(Color.WHITE);
                        ((TextView) mView).setTextColor(0xFF767575);
                    }
                    TextView tv = ((TextView) mView);
                    tv.setTypeface(fontMontserratRegular);
                    tv.setTextSize(12);
                    tv.setPadding(16, 16, 0, 16);
                    // The placeholder entry is drawn in italics to set it apart from real camera
                    // types.
                    if (tv.getText().toString().equalsIgnoreCase("camera type")) {
                        tv.setTypeface(fontMontserratRegular, Typeface.ITALIC);
                    }
                    return mView;

                }
            };
            spnrCameraType.setAdapter(spinnerArrayAdapter);
            spnrCameraType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // Recorded so getDropDownView highlights the chosen row the next time the
                    // dropdown opens.
                    cameraTypeSelected[0] = position;
                    view.setBackgroundColor(Color.WHITE);
                    ((TextView) view).setTextColor(0xFF767575);
                    ((TextView) view).setTypeface(fontMontserratRegular);
                    ((TextView) view).setTextSize(13);
                    // Choosing the placeholder sets cameraType to "Camera Type", which the update
                    // button rejects.
                    cameraType = cameraTypeList.get(position);

                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            });

            final int[] privacySelected = {0};
            /*Privacy spinner*/
            privacyList.add("Privacy");
            privacyList.add("Public");
            privacyList.add("Insider");

            final ArrayAdapter<String> privacyArrayAdapter = new ArrayAdapter<String>(mContext, android.R.layout.simple_spinner_item, privacyList) {
                @Override
                public View getDropDownView(int position, View convertView, @NonNull ViewGroup parent) {

                    View mView = super.getDropDownView(position, null, parent);
                    if (position == privacySelected[0]) {
                        mView.setBackgroundColor(0xFF767575);
                        ((TextView) mView).setTextColor(Color.WHITE);
                    } else {
                        mView.setBackgroundColor(Color.WHITE);
                        ((TextView) mView).setTextColor(0xFF767575);
                    }
                    TextView tv = ((TextView) mView);
                    tv.setTypeface(fontMontserratRegular);
                    tv.setTextSize(12);
                    mView.setPadding(16, 16, 0, 16);
                    TextView tvv = ((TextView) mView);
                    if (tvv.getText().toString().equalsIgnoreCase("privacy")) {
                        tvv.setTypeface(fontMontserratRegular, Typeface.ITALIC);
                    }
                    return mView;

                }
            };

            spnrPrivacy.setAdapter(privacyArrayAdapter);
            spnrPrivacy.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                    view.setBackgroundColor(Color.WHITE);
                    ((TextView) view).setTextColor(0xFF767575);
                    ((TextView) view).setTypeface(fontMontserratRegular);
                    ((TextView) view).setTextSize(13);
                    privacySelected[0] = position;
                    privacy = privacyList.get(position);
                    // "Insider" is shown to the user but stored and sent as "friends"; "Public" is
                    // stored as shown.
                    if (privacy.equalsIgnoreCase("insider")) privacy = "friends";
                    // Position 2, Insider, hides the categories row; any other choice shows it.
                    if (position == 2) {
                        llCategories.setVisibility(View.GONE);
                    } else {
                        llCategories.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {
                    return;
                }
            });

            // Filled before the watcher below is added, so loading the text does not start a user
            // search.
            etDescription.setText(photo.getDescription());
            etDescription.setVisibility(View.VISIBLE);
            // Tapping the field opens the keyboard and searches again for the mention under the
            // cursor.
            etDescription.setOnClickListener(v -> {
                Utility.showSoftKeyBoard(mContext, etDescription);
                tagListShow(getCurrentWord(etDescription));
            });
            etDescription.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    tvDescCount.setText(s.toString().length() + "/500");
                    // Newlines are removed: the new setText runs this watcher again with clean
                    // text, which then takes the else branch, and the cursor goes to the end, so
                    // pasting "a\nb" leaves "ab".
                    if (s.toString().contains("\n")) {
                        etDescription.setText(s.toString().replaceAll("\n", ""));
                        etDescription.setSelection(etDescription.getText().toString().length());
                        tvDescCount.setText(etDescription.getText().toString().length() + "/500");
                    } else {
                        // setOnClickTagUser sets this flag just before its own setText, so the
                        // mention it inserts does not start a new search; the flag is cleared on
                        // first use.
                        if (suppressTagSearch) {
                            suppressTagSearch = false;
                            return;
                        }
                        String currentWord = getCurrentWord(etDescription);
                        tagListShow(currentWord);
                    }
                }
            });
            // Maps the server value to a spinner row: public or network to 1, friends or insider
            // to 2; any other value leaves the placeholder row.
            if (privacy.equalsIgnoreCase("public") || privacy.equalsIgnoreCase("network")) {
                spnrPrivacy.setSelection(1);
            } else if (privacy.equalsIgnoreCase("friends") || privacy.equalsIgnoreCase("insider")) {
                spnrPrivacy.setSelection(2);
            }
            if (photo.getBrand() != null)
                etBrand.setText(photo.getBrand());
            if (photo.getModel() != null)
                etModel.setText(photo.getModel());
            // Starts from the photo's sorted categories; only the popup's Done button changes it
            // afterwards.
            keywordString = TextUtils.join(",", interestList);
            // Opens the category popup and hides the keyboard so it does not cover the dialog.
            llCategories.setOnClickListener(v -> {
                categoryPopup();
                Utility.hideSoftKeyBoard(mContext, rootView);
            });
            viewCategories.setVisibility(View.VISIBLE);
        } else {
            // Read-only view for photos by other users: edit controls are hidden and values are
            // shown as labelled text.
            toolbarAboutPhoto.setTitle("About photo");
            // Shows the capitalised server value, for example "Privacy: Network".
            tvPrivacy.setText("Privacy: ".concat(privacy));
            tvPrivacy.setVisibility(View.VISIBLE);
            llBrandModelText.setVisibility(View.VISIBLE);
            tvDescription.setVisibility(View.VISIBLE);
            tvDescription.setText(photo.getDescription());
            rlDescription.setVisibility(View.GONE);
            spnrPrivacy.setVisibility(View.GONE);
            spnrCameraType.setVisibility(View.GONE);
            if (photo.getCameraType() != null) {
                tvCameraType.setText("Camera Type: ".concat(photo.getCameraType()));
            }
            // A null or empty brand, and likewise model, is shown as "Not available".
            if (photo.getBrand() != null && !photo.getBrand().equals("")) {
                tvBrand.setText("Brand: ".concat(photo.getBrand()));
            } else {
                tvBrand.setText("Brand: Not available");
            }
            if (photo.getModel() != null && !photo.getModel().equals("")) {
                tvModel.setText("Model: ".concat(photo.getModel()));
            } else {
                tvModel.setText("Model: Not available");
            }

            tvCameraType.setVisibility(View.VISIBLE);
            llBrandModel.setVisibility(View.GONE);
            viewCategories.setVisibility(View.GONE);
            chipCloud.setVisibility(View.VISIBLE);

            tvDescCount.setVisibility(View.GONE);
            tvUpdate.setVisibility(View.GONE);
        }

        // Checks in order for description, camera type, privacy and categories, and shows a toast
        // for the first one missing; only when all pass does it send the update.
        tvUpdate.setOnClickListener(v -> {
            String description = etDescription.getText().toString();
            if (description.equalsIgnoreCase("")) {
                Toast toast = Toast.makeText(mContext, "Enter description", Toast.LENGTH_LONG);
                toast.show();
            } else if (cameraType.equalsIgnoreCase("camera type")) {
                Toast toast = Toast.makeText(mContext, "Select camera type", Toast.LENGTH_LONG);
                toast.show();
            } else if (privacy.equalsIgnoreCase("privacy")) {
                Toast toast = Toast.makeText(mContext, "Select privacy", Toast.LENGTH_LONG);
                toast.show();
            } else if (selectedInterestList.size() <= 0) {
                Toast toast = Toast.makeText(mContext, "Select category", Toast.LENGTH_LONG);
                toast.show();
            } else {
                // Only a switch from public or network to friends or insider asks for
                // confirmation, and that path sends isTag false so tags are dropped; every other
                // change keeps tags.
                if ((oldPrivacy.equalsIgnoreCase("public") || oldPrivacy.equalsIgnoreCase("network"))
                        && (privacy.equalsIgnoreCase("friends") || privacy.equalsIgnoreCase("insider"))) {
                    new AlertDialog.Builder(mContext)
                            .setTitle("Attention!")
                            .setMessage("This post will no longer be visible publicly and all previous tags will be disabled. \nAre you sure?")
                            .setPositiveButton("Yes", (dialog, which) -> {
                                updatePhoto(photo, description, false);
                                dialog.dismiss();
                            })
                            .setNegativeButton("No", (dialog, which) -> dialog.dismiss())
                            .create()
                            .show();
                } else {
                    updatePhoto(photo, description, true);
                }
                Log.d("okok", "old : " + oldPrivacy + " new : " + privacy);

            }

        });
    }

    /**
     * Reads brand and model from their fields, builds the JSON body from shared state and posts
     * it; isTag decides whether mentions become id tokens and whether tags survive a successful
     * save.
     */
    private void updatePhoto(Photo photo, String description, boolean isTag) {
        String brand = etBrand.getText().toString();
        String model = etModel.getText().toString();
        Map<String, Object> map = new ArrayMap<>();
        map.put("id", photo.getId());
        // keywordString carries the comma-joined categories, as set by progressPhoto or the
        // popup's Done button.
        map.put("Keywords", keywordString);
        String description1;
        if (isTag) {
            // With tags kept, mentions become tagged_user_<id>_tagged_user tokens; otherwise the
            // raw text with plain @names is sent.
            description1 = descriptionFormat(description);
        } else {
            description1 = description;
        }

        map.put("description", description1);
        map.put("isCompeting", false);
        map.put("privacy", privacy);
        map.put("extension", photoExtension);
        map.put("isFrontPanel", false);
        map.put("cameraType", cameraType);
        map.put("brand", brand);
        map.put("model", model);
        map.put("isSaleable", isSaleable);
        map.put("isRightsManaged", isRights);
        map.put("isRoyaltyFree", isRoyaltyFree);
        map.put("isPrintPhoto", isPrintPhoto);
        map.put("rightsManagedPrice", rightSellPrice);
        map.put("royaltyFreePrice", royaltyFreePrice);
        map.put("printPhotoPrice", printPrice);
        map.put("isFreeze", false);


        JSONObject json = new JSONObject(map);
        // The map becomes a JSON object and is sent with a UTF-8 JSON media type.
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json.toString());
        Call<JsonElement> call = TalvinexApiClient.getClient(mContext).create(TalvinexApiInterface.class).updateImage("https://www.photos.example/api/images/ModifyedPicture", body);
        final ProgressDialog progressDialog = new ProgressDialog(mContext);
        progressDialog.setMessage("Updating...");
        progressDialog.show();

        call.enqueue(new Callback<JsonElement>() {
            @Override
            public void onResponse(@NonNull Call<JsonElement> call, @NonNull Response<JsonElement> response) {
                progressDialog.dismiss();
                try {
                    if (response.body() != null) {
                        JSONObject jsonObject = new JSONObject(response.body().toString());
                        // Success is read from the body's status field, not the HTTP code; any
                        // other value only closes the dialog and the screen stays open.
                        int value = jsonObject.getInt("status");
                        if (value == 200) {
                            // The local photo keeps the readable description with @names, not the
                            // token form sent to the server.
                            photo.setDescription(description);
                            photo.setPrivacy(privacy);
                            photo.setCameraType(cameraType);
                            photo.setBrand(brand);
                            photo.setModel(model);

                            if (isTag) {
                                // Rebuilds tags from the earlier ones plus each picked user whose
                                // mention still appears and who is not already there, so a user
                                // picked twice is added once.
                                photo.tags.clear();
                                photo.tags.addAll(tags);
                                for (TagUser tagUser : clickedTagUserList) {
                                    boolean present = false;
                                    // Both ids go through String.valueOf, so the check works
                                    // whatever types the two classes use for ids.
                                    for (Tag t : photo.tags) present |= String.valueOf(t.getUserId()).equals(String.valueOf(tagUser.getId()));
                                    if (!present && Pattern.compile(mentionRegex(tagUser.getUserName())).matcher(description).find()) {
                                        photo.tags.add(new Tag(tagUser.getId(), tagUser.getUserName(), false));
                                    }
                                }
                            } else {
                                photo.tags.clear();
                            }

                            // Posts the updated Photo on the default EventBus so subscribers can
                            // refresh their copy.
                            EventBus.getDefault().post(photo);

                            Toast toast = Toast.makeText(mContext, "Successfully updated", Toast.LENGTH_LONG);
                            toast.show();

                            if (getFragmentManager() != null) {
                                getFragmentManager().popBackStack();
                            }

                        }


                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(@NonNull Call<JsonElement> call, @NonNull Throwable t) {
                progressDialog.dismiss();

            }
        });
    }


    @Override
    public void setOnClickTagUser(TagUser tagUser) {
        // The suggestion list is hidden and emptied first, even when the method returns early
        // below.
        recTag.setVisibility(View.GONE);
        tagUserList.clear();
        tagUserAdapter.notifyDataSetChanged();
        String text = etDescription.getText().toString();
        int cursorPos = etDescription.getSelectionStart();
        String currentWord = getCurrentWord(etDescription);
        // Nothing is inserted when the cursor is not on a mention.
        if (currentWord.isEmpty()) {
            return;
        }
        int lastIndex = -1;
        // The same mention text can appear several times, so occurrences are scanned until one
        // spans the cursor.
        while ((lastIndex = text.indexOf(currentWord, lastIndex + 1)) != -1) {
            if (cursorPos >= lastIndex && cursorPos <= lastIndex + currentWord.length()) {

                String newText = text.substring(0, lastIndex) + "@" + tagUser.getUserName() + " " + text.substring(lastIndex + currentWord.length());
                // Enforces the 500-character limit shown by the counter; the text stays unchanged
                // and a toast explains why.
                if (newText.length() > 500) {
                    etDescription.requestFocus();
                    Utility.showSoftKeyBoard(mContext, etDescription);
                    Toast.makeText(mContext, "Max size 500", Toast.LENGTH_SHORT).show();
                    return;
                }
                // Recorded before setText so descriptionFormat and updatePhoto can link this name
                // to the user's id.
                clickedTagUserList.add(tagUser);
                suppressTagSearch = true;
                etDescription.setText(newText);
                etDescription.setSelection(lastIndex + tagUser.getUserName().length() + 2);
                etDescription.requestFocus();
                Utility.showSoftKeyBoard(mContext, etDescription);
                break;
            }
            lastIndex++;
        }
    }

    /**
     * One-shot flag shared between setOnClickTagUser and the description watcher.
     */
    boolean suppressTagSearch = false;

    void tagListShow(String currentWord) {

        if (currentWord.length() < 5) {
            Log.d("tag", "tag : " + currentWord);
            recTag.setVisibility(View.GONE);
            tagUserList.clear();
            tagUserAdapter.notifyDataSetChanged();
            return;
        }
        // The "@" is removed before the query, and the boolean is true only when privacy equals
        // "public" ignoring case, so the initial "network" or "friends" sends false.
        apiInterface.tagUserList(currentWord.replaceFirst("@", ""), privacy.equalsIgnoreCase("public"))
                .enqueue(new Callback<ArrayList<TagUser>>() {
                    @Override
                    public void onResponse(Call<ArrayList<TagUser>> call, Response<ArrayList<TagUser>> response) {
                        Log.d("tag", "url " + call.request().url().toString());
                        // A successful reply replaces the suggestions in place; an unsuccessful
                        // one or an empty body hides and clears them.
                        if (response.isSuccessful() && response.body() != null) {
                            Log.d("tag", "size " + response.body().size());
                            tagUserList.clear();
                            tagUserList.addAll(response.body());
                            tagUserAdapter.notifyDataSetChanged();
                            recTag.setVisibility(View.VISIBLE);
                        } else {
                            recTag.setVisibility(View.GONE);
                            tagUserList.clear();
                            tagUserAdapter.notifyDataSetChanged();
                        }
                    }

                    // A failed search leaves the current suggestions on screen as they were.
                    @Override
                    public void onFailure(Call<ArrayList<TagUser>> call, Throwable t) {
                    }
                });

    }
}
