/*
 * Collects the rest of a new user's profile (photo, username, about text, city, country and at
 * least three interests) and sends it in one update request. onAttach stores the context and
 * activity first. onCreateView then binds views in initialize and wires behaviour in action, which
 * reads stored user data from OfflineInfo and starts the interest download. The username field is
 * checked with the server as the user types. The isUserNameValid flag, the interest text held on
 * btnNext and selectedImageFile are the shared state that completeProfile reads before submitting.
 * A successful response clears the back stack and shows the main feed.
 */
package com.talvinex.photos.android.app.fragments.loginSignupFragments;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.adroitandroid.chipcloud.ChipCloud;
import com.adroitandroid.chipcloud.ChipListener;
import com.bumptech.glide.Glide;
import com.fxn.pix.Options;
import com.fxn.pix.Pix;
import com.talvinex.photos.android.app.R;
import com.talvinex.photos.android.app.Utility;
import com.talvinex.photos.android.app.database.OfflineInfo;
import com.talvinex.photos.android.app.fragments.mainFeedFragments.MainFeedFragment;
import com.talvinex.photos.android.app.interfaces.TalvinexApiInterface;
import com.talvinex.photos.android.app.modelData.InterestValues;
import com.talvinex.photos.android.app.network.TalvinexApiClient;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.reflect.TypeToken;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

import pl.aprilapps.easyphotopicker.DefaultCallback;
import pl.aprilapps.easyphotopicker.EasyImage;

import retrofit2.Call;
import retrofit2.Response;

public class ProfileCompleteFragment extends Fragment {
    private String TAG = "ProfileCompleteFrag";
    private TextView tvChange, btnNext, tvName, btn_complete_profile, tv_at;
    private EditText etAboutMe, etCurrentCity, etCurrentCountry, et_username;
    private ImageView ivUserImage, ivDemoImage;
    private RelativeLayout rlSelectPhoto;
    private Context mContext;
    private Activity mActivity;

    /**
     * Choices for the picture dialog: the click handler sends index 0 to the Pix picker and any
     * other index to the EasyImage gallery.
     */
    private CharSequence items[] = {"Take a photo", "Upload from gallery"};
    /**
     * Image to upload. It is set by either picker result, or by the Picasso success callback when
     * a remote profile photo already exists. When it is null, completeProfile passes null and the
     * image-less endpoint is used.
     */
    private File selectedImageFile;
    /**
     * True only after the server accepts the text currently in et_username. Every edit resets it
     * to false, so completeProfile refuses to submit until a matching reply arrives.
     */
    private boolean isUserNameValid = false;
    private Typeface fontMontserratRegular;

    private OfflineInfo offlineInfo;

    /**
     * Full interest catalogue, filled asynchronously by loadInterests; the chooser's search
     * filters it by prefix every time the query changes.
     */
    private ArrayList<InterestValues> interestNameList;
    /**
     * Interests confirmed with the chooser's done button; they seed the chooser's selection when
     * it is opened again.
     */
    private ArrayList<String> selectedInterestList;

    private FirebaseAnalytics mFirebaseAnalytics;
    /**
     * Indicator beside the username field: its visibility follows the length rule and its icon
     * follows the server's verdict.
     */
    private ImageView user_name_accept;

    public static ProfileCompleteFragment newInstance(){
        return new ProfileCompleteFragment();
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // initialize must run before action, because action's listeners, loaders and Glide calls
        // use the views and font bound there.
        View rootView = inflater.inflate(R.layout.fragment_profile_complete, container, false);
        initialize(rootView);
        action();
        return rootView;
    }

    /**
     * Both lists are created before loadInterests is called, because its asynchronous callback
     * appends to interestNameList.
     */
    private void action(){
        interestNameList = new ArrayList<>();
        selectedInterestList = new ArrayList<>();
        offlineInfo = new OfflineInfo(mContext);
        tvName.setText(offlineInfo.getName());

        loadInterests();

        tv_at.setText("@");

        // The permission request and the picker dialog are issued back to back; the dialog does
        // not wait for the user to answer the permission prompt.
        rlSelectPhoto.setOnClickListener(v -> {
            takePermission();
            alartDialogForProfileView();
        });

        btn_complete_profile.setOnClickListener(v -> completeProfile());

        // When a profile URL is stored, ivUserImage is shown. The three default thumbnail paths
        // (female, male, none) load the ic_user drawable into ivDemoImage instead, and only
        // another non-empty URL is fetched with Picasso. With no stored URL, only the placeholder
        // view is shown.
        if (offlineInfo.getUserProfileUrl() != null){
            ivUserImage.setVisibility(View.VISIBLE);
            if (offlineInfo.getUserProfileUrl().equalsIgnoreCase("/Content/Profile/Thumbs/Female.jpg")) {
                Glide.with(mContext).load(R.drawable.ic_user).into(ivDemoImage);
            }else if (offlineInfo.getUserProfileUrl().equalsIgnoreCase("/Content/Profile/Thumbs/Male.jpg")) {
                Glide.with(mContext).load(R.drawable.ic_user).into(ivDemoImage);
            }else if (offlineInfo.getUserProfileUrl().equalsIgnoreCase("/Content/Profile/Thumbs/none.jpg")) {
                Glide.with(mContext).load(R.drawable.ic_user).into(ivDemoImage);
            }
            else if (offlineInfo.getUserProfileUrl() != null && !offlineInfo.getUserProfileUrl().isEmpty() && !offlineInfo.getUserProfileUrl().equalsIgnoreCase("")) {
                Picasso.get().load(offlineInfo.getUserProfileUrl()).into(ivUserImage, new Callback() {
                    @Override
                    public void onSuccess() {
                        // After Picasso has drawn the remote photo, its bitmap goes through
                        // Utility.convertToFile. An existing photo is then sent with the update
                        // even if the user never picks a new one.
                        Bitmap photo = ((BitmapDrawable) ivUserImage.getDrawable()).getBitmap();
                        selectedImageFile = Utility.convertToFile(mContext, photo, "profile_picture");
                    }

                    @Override
                    public void onError(Exception ex) {

                    }
                });
            }
        }else{
            ivDemoImage.setVisibility(View.VISIBLE);
        }

        final List<String> countries = Arrays.asList(getResources().getStringArray(R.array.countries));
        // With focus disabled, the keyboard never opens on the country field; a click opens the
        // country list dialog, so the value can only come from that list.
        etCurrentCountry.setCursorVisible(false);
        etCurrentCountry.setFocusable(false);
        etCurrentCountry.setFocusableInTouchMode(false);

        etCurrentCountry.setOnClickListener(v -> showCustomDialog(mContext, countries));
        btnNext.setOnClickListener(v -> categoryPopup());

        et_username.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Lengths 4 to 20 inclusive trigger a server check: "abc" (3) hides the indicator,
                // "abcd" (4) shows it and calls validUser, and a 21-character name hides it again.
                // Both branches clear the flag, so an earlier success never carries over to edited
                // text.
                if (editable.toString().length() > 3 && editable.toString().length() < 21){
                    user_name_accept.setVisibility(View.VISIBLE);
                    isUserNameValid = false;
                    validUser(editable.toString());
                }else{
                    user_name_accept.setVisibility(View.INVISIBLE);
                    isUserNameValid = false;
                }
            }
        });

        // The analytics instance must exist before logEvents, which uses the field directly.
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(mContext);
        logEvents();
    }

    /**
     * Both pickers deliver to onActivityResult. Pix gets request code 100 and a count of 1, so
     * only the first returned path is ever read; the gallery is opened with type 0.
     */
    private void alartDialogForProfileView(){
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setTitle("Select Picture");
        builder.setItems(items, (dialog, item) -> {
            if (item==0){
                Options options = Options.init()
                        .setRequestCode(100)
                        .setCount(1);
                Pix.start(this, options);
            }else{
                EasyImage.openGallery(ProfileCompleteFragment.this, 0);
            }
        });
        builder.show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // EasyImage's callback handles the gallery result. The Pix result is handled separately
        // below, filtered by request code 100 and RESULT_OK.
        EasyImage.handleActivityResult(requestCode, resultCode, data, (Activity) mContext, new DefaultCallback() {
            @Override
            public void onImagePickerError(Exception e, EasyImage.ImageSource source, int type) {

            }

            @Override
            public void onImagePicked(File imageFile, EasyImage.ImageSource source, int type) {
                // The picked file is stored unchanged. The preview hides tvChange and shows the
                // image centre-cropped in ivUserImage.
                selectedImageFile = imageFile;
                tvChange.setVisibility(View.GONE);
                ivUserImage.setVisibility(View.VISIBLE);
                Glide.with(mContext).load(imageFile.getAbsolutePath()).centerCrop().into(ivUserImage);
            }
        });

        if (resultCode == Activity.RESULT_OK && requestCode == 100){
            ArrayList<String> returnValue = data.getStringArrayListExtra(Pix.IMAGE_RESULTS);
            if (returnValue != null) {
                // Pix was limited to one image, so only index 0 is used. A path that no longer
                // exists leaves the previous selection and preview untouched.
                File file = new File(returnValue.get(0));
                if (file.exists()) {
                    selectedImageFile = file.getAbsoluteFile();
                    tvChange.setVisibility(View.GONE);
                    ivUserImage.setVisibility(View.VISIBLE);
                    Glide.with(mContext).load(file.getAbsolutePath()).centerCrop().into(ivUserImage);
                }
            }
        }
    }

    /**
     * Builds the interest chooser in a plain dialog. Selections live in a local map seeded from
     * selectedInterestList, so closing the dialog without the done button discards changes.
     */
    private void categoryPopup(){
        final Dialog dialog = new Dialog(mContext);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawableResource(R.color.white);
        }
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (inflater != null) {
            View dialogView = inflater.inflate(R.layout.model_interest_dialog, null, false);
            final TextView counterText = dialogView.findViewById(R.id.tv_txt_interests_counter);
            final EditText searchInput = dialogView.findViewById(R.id.et_search_category);
            final TextView titleView = dialogView.findViewById(R.id.title);

            searchInput.setHint("Search interest");
            titleView.setText("Choose photo interests");

            final ChipCloud chipCloud = dialogView.findViewById(R.id.chip_cloud);
            // The map's keys act as the set of chosen names, and every value put is true. HashMap
            // key order is unspecified, so the joined interest text may list names in any order.
            final HashMap<String, Boolean> selectedInterests = new HashMap<>();

            for(String cat: selectedInterestList){
                selectedInterests.put(cat, true);
            }

            // The counter starts at the number of previously confirmed interests and is refreshed
            // on every chip toggle.
            counterText .setText(""+selectedInterests.size());

            searchInput.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void afterTextChanged(Editable editable) {
                    // Rebuilds the chip cloud on every change to the query. Names whose
                    // lower-cased form starts with the lower-cased query are kept and sorted.
                    // Example: typing "na" against Nature, Night and Animals keeps only Nature,
                    // because matching is by prefix, not substring.
                    ArrayList<String> tempList = new ArrayList<>();
                    for(int i = 0;i<interestNameList.size();i++){
                        if(interestNameList.get(i).getInterestName().toLowerCase().startsWith(editable.toString().toLowerCase())){
                            tempList.add(interestNameList.get(i).getInterestName());
                        }
                    }
                    Collections.sort(tempList);
                    // The listener's indices refer to this array. Each rebuild therefore captures
                    // its own chipLabels, and index 2 always means the third name of the current
                    // filtered, sorted list.
                    final String[] chipLabels = tempList.toArray(new String[tempList.size()]);

                    new ChipCloud.Configure()
                            .chipCloud(chipCloud)
                            .selectedColor(Color.parseColor("#8EC2BF"))
                            .selectedFontColor(Color.parseColor("#ffffff"))
                            .deselectedColor(Color.parseColor("#e1e1e1"))
                            .deselectedFontColor(Color.parseColor("#333333"))
                            .labels(chipLabels)
                            .typeface(fontMontserratRegular)
                            .chipListener(new ChipListener() {
                                @Override
                                public void chipSelected(int index) {
                                    //add the item at "index" to the collection of selections
                                    try {
                                        // Toggling only changes the local map;
                                        // selectedInterestList is untouched until the done button
                                        // is pressed.
                                        selectedInterests.put(chipLabels[index], true);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    counterText.setText("" + selectedInterests.size());
                                }
                                @Override
                                public void chipDeselected(int index) {
                                    //remove the item at "index" from the collection of selections
                                    try {
                                        selectedInterests.remove(chipLabels[index]);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    counterText.setText(""+selectedInterests.size());
                                }
                            })
                            .build();

                    // Re-marks chips already chosen that are visible under the current filter.
                    // tempList is sorted just as chipLabels is, so its indexOf gives the matching
                    // chip index; chosen names hidden by the filter stay in the map.
                    Set<String> keys = selectedInterests.keySet();
                    for (String key : keys) {
                        //current selections
                        if(tempList.contains(key)){
                            chipCloud.setSelectedChip(tempList.indexOf(key));
                        }
                    }
                }
            });

            dialogView.findViewById(R.id.btn_done_interest_selection)
                    .setOnClickListener(v12 -> {
                        // At least three selections are required (size above 2). The names are
                        // joined with ", " and become btnNext's text, which completeProfile sends
                        // as the interests value. If the joined text starts with a comma, that
                        // first character is dropped.
                        if(selectedInterests.size()>2){
                            btnNext.setText("");
                            selectedInterestList.clear();
                            selectedInterestList.addAll(selectedInterests.keySet());
                            String storeList = TextUtils.join(", ", selectedInterestList);
                            char comma = storeList.charAt(0);
                            if(comma == ','){
                                String newStoreList = storeList.substring(1);
                                btnNext.setText(newStoreList);
                            }else{
                                btnNext.setText(storeList);
                            }
                            dialog.dismiss();
                        }else{
                            Toast.makeText(mContext, "Choose at least 3 interests", Toast.LENGTH_LONG).show();
                        }
                    });
            // Setting the search text notifies the watcher with an empty query. Every name starts
            // with "", so this builds the initial full chip cloud; without it, the cloud stays
            // empty until the user types.
            searchInput.setText("");

            // This transparent background is set after the white one above, so it is the one that
            // applies.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(dialogView);
            dialog.show();
        }

    }


    /**
     * The parameter mContext shadows the field. The dialog and inflater use the parameter, while
     * the layout manager and adapter use the field through this.mContext; the only caller passes
     * the field, so both are the same Context.
     */
    private void showCustomDialog(Context mContext, final List<String> countries) {
        final Dialog dialog = new Dialog(mContext);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        if (inflater != null) {
            View dialogView = inflater.inflate(R.layout.country_selection_view, null, false);
            RecyclerView rvCountry = dialogView.findViewById(R.id.rv_country);
            rvCountry.setLayoutManager(new LinearLayoutManager(this.mContext));
            rvCountry.setAdapter(new CountryAdapter(this.mContext, countries, dialog));

            if (dialog.getWindow() != null) {
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.WHITE));
            }
            dialog.setContentView(dialogView);

            dialog.show();
        }
    }

    /**
     * Lists country names in the dialog. Tapping a row writes that name into etCurrentCountry and
     * dismisses the dialog passed to the constructor.
     */
    private class CountryAdapter extends RecyclerView.Adapter<CountryAdapter.MyViewHolder>{
        private LayoutInflater layoutInflater;
        private List<String> countryList;
        private Dialog dialog;

        CountryAdapter(Context context, List<String> countryList, Dialog dialog) {
            this.countryList = countryList;
            this.dialog = dialog;
            this.layoutInflater = LayoutInflater.from(context);
        }

        @Override
        public int getItemCount() {
            return countryList.size();
        }

        @Override
        public void onBindViewHolder(@androidx.annotation.NonNull MyViewHolder holder, int position) {
            holder.tvCountry.setText(countryList.get(position));
        }

        @androidx.annotation.NonNull
        @Override
        public MyViewHolder onCreateViewHolder(@androidx.annotation.NonNull ViewGroup parent, int viewType) {
            // Rows reuse the report-reason row layout; the holder hides its arrow icon.
            View view = layoutInflater.inflate(R.layout.content_report_reason, parent, false);
            return new MyViewHolder(view);
        }

        class MyViewHolder extends RecyclerView.ViewHolder{
            private TextView tvCountry;

            MyViewHolder(View itemView) {
                super(itemView);
                ImageView ivReasonArrow = itemView.findViewById(R.id.iv_reason_arrow);
                tvCountry = itemView.findViewById(R.id.tv_report_reason_text);
                ivReasonArrow.setVisibility(View.GONE);

                itemView.setOnClickListener(v -> {
                    // getAdapterPosition is read at click time, so a recycled holder still maps to
                    // the row it currently shows.
                    etCurrentCountry.setText(countryList.get(getAdapterPosition()));
                    dialog.dismiss();
                });
            }
        }
    }

    /**
     * Checks run in order: the interest text on btnNext must be non-empty, then the username must
     * be confirmed by the server. The "Select country" placeholder, in any case, is sent as an
     * empty country. City and about text are sent as typed, with no checks.
     */
    private void completeProfile(){
        String defaultCountry = etCurrentCountry.getText().toString();
        if(btnNext.getText().toString().isEmpty()){
            Toast.makeText(mContext, "Select minimum 3 interest", Toast.LENGTH_SHORT).show();
        }else{
            if (!isUserNameValid){
                Toast.makeText(mContext, "Please provide valid username", Toast.LENGTH_SHORT).show();
            }else{
                    if(etCurrentCountry.getText().toString().equalsIgnoreCase("Select country")){
                        defaultCountry = "";
                    }
                    Bitmap photo;
                    if (selectedImageFile != null) {
                        // With an image chosen, the bitmap ivUserImage currently displays, not the
                        // picked file itself, is passed to Utility.convertToFile, and that result
                        // replaces selectedImageFile for the upload.
                        photo = ((BitmapDrawable) ivUserImage.getDrawable()).getBitmap();
                        selectedImageFile = Utility.convertToFile(mContext, photo, "profile_picture");
                        informationUpdate(offlineInfo.getUserId(), etAboutMe.getText().toString(), btnNext.getText().toString(), offlineInfo.getFirstName(), offlineInfo.getLastName(), etCurrentCity.getText().toString(), defaultCountry, selectedImageFile, et_username.getText().toString());
                    } else {
                        informationUpdate(offlineInfo.getUserId(), etAboutMe.getText().toString(), btnNext.getText().toString(), offlineInfo.getFirstName(), offlineInfo.getLastName(), etCurrentCity.getText().toString(), defaultCountry, null, et_username.getText().toString());
                    }
            }
        }
    }


    /**
     * With an image file the request is multipart; without one, the image-less endpoint is used.
     * Argument positions must match the TalvinexApiInterface method order, and the four empty
     * strings occupy the same slots in both calls.
     */
    private void informationUpdate(String userId, String aboutInfo, String interests, String firstName, String lastName, String city, String country, File imageFile, String username){

        //Show ProgressDialog
        ProgressDialog dialog = ProgressDialog.show(mContext, "", "Completing your profile. Please wait...", true);
        // This blocking progress dialog is dismissed at the end of onResponse, including after a
        // caught exception, and in onFailure.
        dialog.show();

        Call<JsonElement> call;
        TalvinexApiInterface talvinexApiInterface = TalvinexApiClient.getClient(mContext).create(TalvinexApiInterface.class);
        if(imageFile != null){
            RequestBody requestFile = RequestBody.create(MediaType.parse("image/*"), imageFile);
            call = talvinexApiInterface.informationUpdate("https://www.app-host.example/Home/UserEdit",
                    RequestBody.create(MediaType.parse("text/plain"), userId),
                    requestFile,
                    RequestBody.create(MediaType.parse("text/plain"), aboutInfo),
                    RequestBody.create(MediaType.parse("text/plain"), interests),
                    RequestBody.create(MediaType.parse("text/plain"), firstName),
                    RequestBody.create(MediaType.parse("text/plain"), lastName),
                    RequestBody.create(MediaType.parse("text/plain"), country),
                    RequestBody.create(MediaType.parse("text/plain"), ""),
                    RequestBody.create(MediaType.parse("text/plain"), ""),
                    RequestBody.create(MediaType.parse("text/plain"), ""),
                    RequestBody.create(MediaType.parse("text/plain"), ""),
                    RequestBody.create(MediaType.parse("text/plain"), city),
                    RequestBody.create(MediaType.parse("text/plain"), username)
            );
        }else{
            call = talvinexApiInterface.informationUpdateWithoutImage("https://www.app-host.example/Home/UserEdit", userId, aboutInfo, interests, firstName, lastName, country, "", "", "", "", city, username);
        }
        call.enqueue(new retrofit2.Callback<JsonElement>() {
            @Override
            public void onResponse(@NonNull Call<JsonElement> call, @NonNull retrofit2.Response<JsonElement> response) {
                try {
                    // A null body, for example from a non-success status, only dismisses the
                    // dialog with no message to the user.
                    if (response.body() != null){
                        String responseString = response.body().toString();
                        JSONObject jsonObject = new JSONObject(responseString);
                        // A missing "res" key throws a JSONException, which is caught; the dialog
                        // is still dismissed. On success the stored "picUrl" entry is removed and
                        // the new username saved. The whole back stack is then popped (null name
                        // with POP_BACK_STACK_INCLUSIVE) before the main feed replaces it, so Back
                        // cannot return to the signup screens.
                        if (jsonObject.getBoolean("res")){
                            offlineInfo.clearWithKey("picUrl");
                            offlineInfo.saveUserName(username);

                            ((AppCompatActivity)mActivity).getSupportFragmentManager().popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                            Utility.replaceFramgentWithoutBackStack(mActivity, MainFeedFragment.newInstance("Nothing", "profileComplete"));
                        }else {
                            Toast.makeText(mContext, "Something went wrong", Toast.LENGTH_LONG).show();
                        }
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
                dialog.dismiss();
            }

            @Override
            public void onFailure(@NonNull Call<JsonElement> call, @NonNull Throwable t) {
                dialog.dismiss();
                Toast.makeText(mContext, "Something went wrong. Please try again", Toast.LENGTH_LONG).show();
            }
        });
    }

    private void initialize(View rootView){
        tvChange = rootView.findViewById(R.id.tv_change_pro_starting);
        ivDemoImage = rootView.findViewById(R.id.iv_change_pro_pic);
        ivUserImage = rootView.findViewById(R.id.iv_user_pro_pic_starting);
        btnNext = rootView.findViewById(R.id.btn_next_staring_profile);
        tvName = rootView.findViewById(R.id.tv_name_starting_profile);
        etAboutMe = rootView.findViewById(R.id.iv_about_me_starting_profile);

        etCurrentCity = rootView.findViewById(R.id.et_current_city_starting_profile);
        etCurrentCountry = rootView.findViewById(R.id.et_current_country_starting_profile);
        rlSelectPhoto = rootView.findViewById(R.id.rl_image_starting_profile);
        btn_complete_profile = rootView.findViewById(R.id.btn_complete_profile);
        user_name_accept = rootView.findViewById(R.id.user_name_accept);
        tv_at = rootView.findViewById(R.id.tv_at);
        et_username = rootView.findViewById(R.id.et_username);

        fontMontserratRegular = ResourcesCompat.getFont(mContext, R.font.montserrat_regular);
    }

    /**
     * Fetches the interest catalogue and appends resultPayload.interestFeedData, parsed by Gson
     * into InterestValues, to interestNameList. A failure or JSON error leaves the list unchanged;
     * because this is the only place it is filled, the chooser then shows no chips.
     */
    private void loadInterests() {
        TalvinexApiInterface talvinexApiInterface = TalvinexApiClient.getClient(mContext).create(TalvinexApiInterface.class);
        Call<JsonElement> call = talvinexApiInterface.commonGetRequestWithUrl("https://www.app-host.example/android/api/feed/interest");
        call.enqueue(new retrofit2.Callback<JsonElement>() {
            @Override
            public void onResponse(@NonNull Call<JsonElement> call, @NonNull Response<JsonElement> response) {
                try {
                    Gson gson = new Gson();
                    if (response.body() != null) {
                        JSONObject jsonObject = new JSONObject(response.body().toString());
                        JSONObject resultPayload = jsonObject.getJSONObject("resultPayload");
                        ArrayList<InterestValues> intersetValues = gson.fromJson(resultPayload.getJSONArray("interestFeedData").toString(), new TypeToken<ArrayList<InterestValues>>() {
                        }.getType());
                        // The list is appended to in place, so the chooser's filter sees the new
                        // entries on its next query change without being rebuilt.
                        interestNameList.addAll(intersetValues);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(@NonNull Call<JsonElement> call, @NonNull Throwable t) {

            }
        });
    }

    /**
     * Runtime permission requests exist only from API 23 (M); below that, permissions are granted
     * at install time. The request uses code 1.
     */
    private void takePermission(){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            requestPermissions(new String[]{Manifest.permission.CAMERA, Manifest.permission.MEDIA_CONTENT_CONTROL},1);
        }
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // The cast requires the host to be an AppCompatActivity; informationUpdate relies on it to
        // reach getSupportFragmentManager.
        mActivity = (AppCompatActivity) context;
        mContext = context;
    }

    /**
     * Asks the server whether the name can be used. A "result" of true shows the check icon and
     * sets isUserNameValid; false shows the error icon and clears it.
     */
    private void validUser(String username){
        TalvinexApiInterface talvinexApiInterface = TalvinexApiClient.getClient(mContext).create(TalvinexApiInterface.class);
        Call<JsonElement> call = talvinexApiInterface.verifyUsername("https://www.app-host.example/Account/VerifyUsername", username);
        call.enqueue(new retrofit2.Callback<JsonElement>() {
            @Override
            public void onResponse(@NonNull Call<JsonElement> call, @NonNull Response<JsonElement> response) {
                try {
                    // Replies can arrive out of order, so one is applied only if its name still
                    // equals the field text. A slow reply for "abcd" therefore cannot mark "abcde"
                    // as valid.
                    if (response.body() != null && username.equals(et_username.getText().toString())){

                        JSONObject response1 = new JSONObject(response.body().toString());
                        boolean result = response1.getBoolean("result");
                        if (result){
                            user_name_accept.setImageResource(R.drawable.ic_check);
                            isUserNameValid = true;
                        }else{
                            user_name_accept.setImageResource(R.drawable.ic_error);
                            isUserNameValid = false;
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(@NonNull Call<JsonElement> call, @NonNull Throwable t) {

            }
        });
    }

    /**
     * Records a screen_view event carrying this screen's name and class; action calls it once each
     * time the view is created.
     */
    private void logEvents(){
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.SCREEN_NAME, "Profile Complete Screen");
        bundle.putString(FirebaseAnalytics.Param.SCREEN_CLASS, "ProfileCompleteFragment");
        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SCREEN_VIEW, bundle);
    }
}
