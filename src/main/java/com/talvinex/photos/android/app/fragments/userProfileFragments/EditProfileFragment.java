/*
 * Runs the edit-profile screen: on creation it fetches the user's profile and the interest
 * catalogue, fills the form, and lets the user edit names, username, about text, city, country,
 * interests and picture. A username is only accepted once it matches the loaded one or the server
 * reports it available. The interest and country pickers are dialogs that write their choice back
 * into the form's text views. Saving validates the names, optionally changes the password first,
 * then sends the profile as a multipart request when a new picture was picked or as plain fields
 * otherwise. On success it posts a UserDetails event on EventBus and pops the back stack. The
 * profile strings loaded from the server are shared state and are sent back on save.
 */
package com.talvinex.photos.android.app.fragments.userProfileFragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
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
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.adroitandroid.chipcloud.ChipCloud;
import com.adroitandroid.chipcloud.ChipListener;
import com.talvinex.photos.android.app.TalvinexAlarmReceiver;
import com.talvinex.photos.android.app.R;
import com.talvinex.photos.android.app.Utility;
import com.talvinex.photos.android.app.database.OfflineInfo;
import com.talvinex.photos.android.app.interfaces.TalvinexApiInterface;
import com.talvinex.photos.android.app.interfaces.RealTime;
import com.talvinex.photos.android.app.modelData.AddPhoto;
import com.talvinex.photos.android.app.modelData.FollowInfo;
import com.talvinex.photos.android.app.modelData.InterestValues;
import com.talvinex.photos.android.app.modelData.Photo;
import com.talvinex.photos.android.app.modelData.RemovePhoto;
import com.talvinex.photos.android.app.modelData.UserDetails;
import com.talvinex.photos.android.app.network.TalvinexApiClient;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.reflect.TypeToken;
import com.squareup.picasso.Picasso;
import com.vdurmont.emoji.EmojiManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Pattern;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pl.aprilapps.easyphotopicker.DefaultCallback;
import pl.aprilapps.easyphotopicker.EasyImage;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Of the RealTime and connectivity callbacks, only onNetworkConnectionChanged does anything.
 * EventBus registration follows the resume/stop lifecycle. Setup runs in a fixed order: onAttach
 * stores the context, then onCreateView calls initialize before action.
 */
public class EditProfileFragment extends Fragment implements RealTime, TalvinexAlarmReceiver.ConnectivityReceiverListener
{

    private Typeface fontMontserratRegular;
    private ArrayList<InterestValues> interestNameList;
    private ArrayList<String> selectedInterestList;
    private EditText et_username;
    private TextView tvMyCountry;
    private TextView tv_at;
    private Context mContext;
    private Activity mActivity;
    private Toolbar toolbarEdit;
    private View rootView;
    private ImageView user_name_accept;
    /**
     * Stays null until a gallery pick arrives in onActivityResult. A non-null value is what
     * switches informationUpdate to the multipart request that uploads the file.
     */
    private File selectedImage = null;
    private EditText firstname, lastname, aboutme, currentcity, currentPass, newpass;
    private TextView etInterests;
    private TextView btnSave, btnCancel, tvChangePassword;
    private LinearLayout llChangePassword;
    private ImageView editPic, final_view;
    private FirebaseAnalytics mFirebaseAnalytics;
    private OfflineInfo offlineInfo;
    private TalvinexApiInterface apiService;
    /**
     * Gates the save button. It becomes true only when the typed username equals the loaded one or
     * verifyUsername answers true for the text still in the field. Any edit outside the 4–20
     * character range sets it back to false.
     */
    private boolean isUserNameValid = false;

    /**
     * These start empty and are overwritten when the profile response arrives. Original_Location,
     * Original_Country, Ocupation and OcupationOther have no form field, so save sends them back
     * exactly as loaded. Id identifies the user in the update request.
     */
    private String
            Id = "",
            Name = "",
            AboutMe = "",
            Interests = "",
            UserName = "",
            LastName = "",
            Location = "",
            Country = "",
            Original_Location = "",
            Original_Country = "",
            Ocupation = "",
            OcupationOther = "";


    /**
     * Wires every listener and starts the two async loads, loadInterests and loadUserInformation.
     * It reads views bound in initialize, so it must run after that method.
     */
    private void action()
    {
        setHasOptionsMenu(true);
        Utility.showTitle(mContext, rootView);
        // The password section stays hidden until the profile response reports userSocialMedia as
        // false.
        currentPass.setVisibility(View.GONE);
        newpass.setVisibility(View.GONE);
        llChangePassword.setVisibility(View.GONE);
        offlineInfo = new OfflineInfo(mContext);
        toolbarEdit.setNavigationIcon(R.drawable.custom_back);
        // Must be assigned before loadUserInformation, which runs further down and uses this field
        // for getProfile. informationUpdate also uses it.
        apiService =
                TalvinexApiClient.getClient(mContext).create(TalvinexApiInterface.class);
        tv_at.setText("@");
        loadInterests();
        toolbarEdit.setNavigationOnClickListener(view -> {
            ((AppCompatActivity) mActivity).getSupportFragmentManager().popBackStack();
        });
        // Sets the folder EasyImage uses before openGallery can be triggered from final_view.
        EasyImage.configuration(mContext)
                .setImagesFolderName("PhotoApp")
                .saveInRootPicturesDirectory();

        final_view.setOnClickListener(v -> openGallery());
        btnCancel.setOnClickListener(v -> ((AppCompatActivity) mActivity).getSupportFragmentManager().popBackStack());
        // Runs the checks in order and stops at the first failure. A field error is shown on the
        // offending EditText, and nothing is sent until every check passes.
        btnSave.setOnClickListener(v -> {
            Utility.hideSoftKeyBoard(mContext, rootView);
            final String firstNameText = firstname.getText().toString();
            String firstNameLower = firstNameText.toLowerCase();

            final String lastNameText = lastname.getText().toString();
            String lastNameLower = lastNameText.toLowerCase();

            // While a verifyUsername request is still pending the flag is false, so saving is
            // refused with this toast.
            if (!isUserNameValid)
            {
                Toast.makeText(mContext, "Please provide valid username", Toast.LENGTH_SHORT).show();
            }
            else if (firstNameText.trim().isEmpty())
            {
                firstname.setError(getString(R.string.error_first_name_empty));
            }
            else if (EmojiManager.containsEmoji(firstNameText))
            {
                firstname.setError(getString(R.string.emoji_not_support));
            }
            else if (Pattern.compile(getString(R.string.special_char_regex)).matcher(firstNameText).find())
            {
                firstname.setError(getString(R.string.special_char_not_support));
            }
            else if (firstNameLower.contains("http") || firstNameLower.contains("https") || firstNameLower.contains("ftp")
                    || firstNameLower.contains("ftps") || firstNameLower.contains("www") || firstNameLower.contains("file"))
            {
                firstname.setError(getString(R.string.url_not_support));
            }
            else if (lastNameText.trim().isEmpty())
            {
                lastname.setError(getString(R.string.error_lastname_empty));
            }
            else if (EmojiManager.containsEmoji(lastNameText))
            {
                lastname.setError(getString(R.string.emoji_not_support));
            }
            else if (Pattern.compile(getString(R.string.special_char_regex)).matcher(lastNameText).find())
            {
                lastname.setError(getString(R.string.special_char_not_support));
            }
            else if (lastNameLower.contains("http") || lastNameLower.contains("https") || lastNameLower.contains("ftp")
                    || lastNameLower.contains("ftps") || lastNameLower.contains("www") || lastNameLower.contains("file"))
            {
                lastname.setError(getString(R.string.url_not_support));
            }
            else
            {
                // Connectivity is checked only after validation passes, so field errors appear
                // even when offline.
                if (Utility.isConnected(mContext))
                {
                    updateProfile();
                }
                else
                {
                    Toast.makeText(mContext, getString(R.string.txt_count_not_refresh), Toast.LENGTH_SHORT).show();
                }
            }
        });
        // Clearing the transformation method drops the button's all-caps transformation, so the
        // label is shown as written.
        btnSave.setTransformationMethod(null);
        btnCancel.setTransformationMethod(null);
        // The country names come from a string array resource and are handed to the list dialog,
        // whose row click writes the chosen name into tvMyCountry.
        List<String> countryList = Arrays.asList(getResources().getStringArray(R.array.countries));
        tvMyCountry.setOnClickListener(v -> showCustomDialog(mContext, countryList));
        loadUserInformation();
        etInterests.setOnClickListener(v -> {
            // Rebuilds the selection from the displayed text before opening the dialog, trimming
            // each piece. For example, "Nature, Travel" gives ["Nature", "Travel"]. An empty text
            // would split into one empty string, so that case clears the list instead.
            List<String> selectedListInterest = new ArrayList<String>(Arrays.asList(etInterests.getText().toString().trim().split(",")));
            if (etInterests.getText().toString().isEmpty())
            {
                selectedInterestList.clear();
            }
            else
            {
                selectedInterestList.clear();
                for (String interest : selectedListInterest)
                {
                    selectedInterestList.add(interest.trim());
                }
            }
            categoryPopup();
        });
        et_username.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {

                // Only usernames of 4 to 20 characters are considered. For example, "abc" (3)
                // hides the status icon and keeps saving blocked.
                if (editable.toString().length() > 3 && editable.toString().length() < 21) {

                    user_name_accept.setVisibility(View.VISIBLE);

                    // Matching the loaded username skips the server round trip, so a user can keep
                    // their own name.
                    if (editable.toString().equals(UserName)) {
                        user_name_accept.setImageResource(R.drawable.ic_check);
                        isUserNameValid = true;
                        return;
                    }

                    // The answer arrives asynchronously. Until it does, saving is blocked.
                    isUserNameValid = false;
                    validUser(editable.toString());
                } else {
                    user_name_accept.setVisibility(View.INVISIBLE);
                    isUserNameValid = false;
                }
            }
        });
        // The analytics instance must exist before logEvents, which uses the field.
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(getContext());
        logEvents();
    }

    /**
     * Builds the interest picker. selectedMap holds the chosen names and survives searching. Each
     * change of the search text rebuilds the chip cloud from matching interests, and Done copies
     * the map into selectedInterestList and etInterests.
     */
    private void categoryPopup()
    {
        Dialog interestDialog = new Dialog(mContext);
        interestDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (interestDialog.getWindow() != null)
        {
            interestDialog.getWindow().setBackgroundDrawableResource(R.color.white);
        }
        LayoutInflater interestDialogInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        @SuppressLint("InflateParams") View interestDialogView = interestDialogInflater.inflate(R.layout.model_interest_dialog, null, false);
        final TextView tv_chooseCounter = interestDialogView.findViewById(R.id.tv_txt_interests_counter);
        final EditText et_search_category = interestDialogView.findViewById(R.id.et_search_category);
        final TextView title = interestDialogView.findViewById(R.id.title);
        et_search_category.setHint("Search interest");
        title.setText("Choose photo interests");
        final ChipCloud chipCloud = interestDialogView.findViewById(R.id.chip_cloud);

        // Only the keys matter; each value is true. Its size is the counter shown in the dialog.
        // Because it is kept outside the chip cloud, choices hidden by the current filter stay
        // selected.
        final HashMap<String, Boolean> selectedMap = new HashMap<>();
        for (String name : selectedInterestList)
        {
            selectedMap.put(name, true);
        }
        tv_chooseCounter.setText(selectedMap.size() + "");
        et_search_category.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2)
            {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2)
            {

            }

            @Override
            public void afterTextChanged(Editable editable)
            {
                List<String> filtered = new ArrayList<>();
                // The match is a case-insensitive prefix test on the loaded catalogue. For
                // example, typing "na" keeps "Nature" but not "Urban". If loadInterests has not
                // finished or failed, the list is empty and no chips appear.
                for (int j = 0; j < interestNameList.size(); j++)
                {
                    if (interestNameList.get(j).getInterestName().toLowerCase().startsWith(editable.toString().toLowerCase()))
                    {
                        filtered.add(interestNameList.get(j).getInterestName());
                    }
                }
                // Sorting fixes the chip order. chipLabels[i] and filtered.indexOf(name) then
                // refer to the same chip index used by the listener and the reselect loop.
                Collections.sort(filtered);
                final String[] chipLabels = filtered.toArray(new String[filtered.size()]);
                // The chip cloud is reconfigured from scratch for the current labels on every
                // keystroke.
                new ChipCloud.Configure()
                        .chipCloud(chipCloud)
                        .selectedColor(Color.parseColor("#8EC2BF"))
                        .selectedFontColor(Color.parseColor("#ffffff"))
                        .deselectedColor(Color.parseColor("#e1e1e1"))
                        .deselectedFontColor(Color.parseColor("#333333"))
                        .labels(chipLabels)
                        .typeface(fontMontserratRegular)
                        .chipListener(new ChipListener()
                        {
                            @Override
                            public void chipSelected(int i)
                            {
                                try
                                {
                                    // The listener's index points into the labels array captured
                                    // for this build, so it names the chip that was tapped.
                                    selectedMap.put(chipLabels[i], true);
                                }
                                catch (Exception e)
                                {
                                }
                                tv_chooseCounter.setText(selectedMap.size() + "");
                            }

                            @Override
                            public void chipDeselected(int i)
                            {
                                try
                                {
                                    selectedMap.remove(chipLabels[i]);
                                }
                                catch (Exception e)
                                {
                                }
                                tv_chooseCounter.setText(selectedMap.size() + "");
                            }
                        })
                        .build();

                // Restores the selected look for chosen interests that are visible under the
                // current filter. Names filtered out are skipped but kept in selectedMap.
                for (String name : selectedMap.keySet())
                {
                    if (filtered.contains(name))
                    {
                        chipCloud.setSelectedChip(filtered.indexOf(name));
                    }
                }
            }
        });
        interestDialogView.findViewById(R.id.btn_done_interest_selection).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Requires at least three interests. For example, two chosen shows the toast and
                // keeps the dialog open.
                if (selectedMap.size() > 2)
                {
                    etInterests.setText("");
                    selectedInterestList.clear();
                    // The order comes from the HashMap key set, so the displayed order need not
                    // match the order of tapping.
                    selectedInterestList.addAll(selectedMap.keySet());
                    String selectItem = TextUtils.join(", ", selectedInterestList);
                    if (selectItem.charAt(0) == ',')
                    {
                        etInterests.setText(selectItem.substring(1));
                    }
                    else
                    {
                        etInterests.setText(selectItem);
                    }
                    interestDialog.dismiss();
                }
                else
                {
                    Toast.makeText(mContext, "Choose at least 3 interests", Toast.LENGTH_LONG).show();
                }

            }
        });
        // Setting empty text fires afterTextChanged. Because every name starts with the empty
        // string, the cloud first shows the whole catalogue with the current choices selected.
        et_search_category.setText("");
        // The transparent background replaces the white one set when the dialog was built.
        interestDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        interestDialog.setContentView(interestDialogView);
        interestDialog.show();
    }

    /**
     * Builds and sends the profile update. The caller's progress dialog is dismissed in both
     * callbacks. Interests are normalised to comma-separated text without spaces around the
     * commas.
     */
    private void informationUpdate(ProgressDialog pd)
    {
        String getInterests = etInterests.getText().toString();
        String interests = "";
        if (!getInterests.equals(""))
        {
            // Splitting on commas with surrounding whitespace and rejoining with "," gives, for
            // example, "Nature, Travel ,Art" → "Nature,Travel,Art". Whitespace before the first
            // item is not removed by the split, which is why the next check exists.
            interests = TextUtils.join(",", Arrays.asList(etInterests.getText().toString().split("\\s*,\\s*")));
            // Strips a single leading space. For example, " Nature,Travel" becomes
            // "Nature,Travel".
            if (interests.charAt(0) == ' ')
            {
                interests = interests.substring(1);
            }
        }
        Call<JsonElement> call = null;
        if (selectedImage != null)
        {
            RequestBody mFile = RequestBody.create(MediaType.parse("image/*"), selectedImage);
            RequestBody id = RequestBody.create(MediaType.parse("text/plain"), Id);
            RequestBody aboutmee = RequestBody.create(MediaType.parse("text/plain"), aboutme.getText().toString());
            RequestBody interestss = RequestBody.create(MediaType.parse("text/plain"), interests);
            RequestBody name = RequestBody.create(MediaType.parse("text/plain"), firstname.getText().toString());
            RequestBody lastname2 = RequestBody.create(MediaType.parse("text/plain"), lastname.getText().toString());
            // The "select country" text, in any case, is treated as no country and sent as an
            // empty string. The same rule is applied in the branch without an image below.
            RequestBody Country = RequestBody.create(MediaType.parse("text/plain"), tvMyCountry.getText().toString().equalsIgnoreCase("select country") ? "" : tvMyCountry.getText().toString().trim());
            RequestBody Original_Location = RequestBody.create(MediaType.parse("text/plain"), this.Original_Location);
            RequestBody ocupation = RequestBody.create(MediaType.parse("text/plain"), this.Ocupation);
            RequestBody OcupationOther = RequestBody.create(MediaType.parse("text/plain"), this.OcupationOther);
            RequestBody OriginalCountry = RequestBody.create(MediaType.parse("text/plain"), this.Original_Country);
            RequestBody Location = RequestBody.create(MediaType.parse("text/plain"), currentcity.getText().toString().trim());
            RequestBody userName = RequestBody.create(MediaType.parse("text/plain"), et_username.getText().toString());

            call = apiService.informationUpdate("https://www.photoapp.example/Home/UserEdit", id, mFile, aboutmee, interestss, name,
                    lastname2, Country, Original_Location, OriginalCountry, ocupation,
                    OcupationOther, Location, userName);
        }
        else
        {
            if (tvMyCountry.getText().toString().equalsIgnoreCase("select country"))
            {
                call = apiService.informationUpdateWithoutImage("https://www.photoapp.example/Home/UserEdit", Id, aboutme.getText().toString(),
                        interests, firstname.getText().toString(), lastname.getText().toString(),
                        "", Original_Location, Original_Country, Ocupation,
                        OcupationOther, currentcity.getText().toString().trim(), et_username.getText().toString());
            }
            else
            {
                call = apiService.informationUpdateWithoutImage("https://www.photoapp.example/Home/UserEdit", Id, aboutme.getText().toString(),
                        interests, firstname.getText().toString(), lastname.getText().toString(),
                        tvMyCountry.getText().toString().trim(), Original_Location, Original_Country, Ocupation,
                        OcupationOther, currentcity.getText().toString().trim(), et_username.getText().toString());
            }
        }

        // Retrofit delivers these callbacks on the Android main thread, so they can touch views
        // and show toasts directly.
        call.enqueue(new Callback<JsonElement>()
        {
            @Override
            public void onResponse(@NonNull Call<JsonElement> call, @NonNull Response<JsonElement> response)
            {
                pd.dismiss();
                try
                {
                    if (response.body() != null)
                    {
                        JSONObject jsonObject = new JSONObject(response.body().toString());
                        // getString turns a JSON boolean true into "true", so the server may send
                        // "res" as a boolean or as a string. Any other value leaves the screen
                        // open with no message.
                        if (jsonObject.getString("res").equals("true"))
                        {
                            // Other subscribers receive the user id and can refresh. The event is
                            // posted before the fragment is popped.
                            UserDetails userDetails = new UserDetails(offlineInfo.getUserId());
                            EventBus.getDefault().post(userDetails);
                            ((AppCompatActivity) mActivity).getSupportFragmentManager().popBackStack();
                            Toast.makeText(mContext, "Changes have been saved successfully", Toast.LENGTH_LONG).show();
                        }
                    }
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(@NonNull Call<JsonElement> call, @NonNull Throwable t) {
                pd.dismiss();
                Toast.makeText(mContext, mContext.getString(R.string.txt_count_not_refresh), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Binds views and creates both interest lists. action and categoryPopup read these fields, so
     * this method must run first.
     */
    private void initialize(View v)
    {
        interestNameList = new ArrayList<>();
        selectedInterestList = new ArrayList<>();
        toolbarEdit = v.findViewById(R.id.toolbarEdit);
        et_username = v.findViewById(R.id.et_username);
        firstname = v.findViewById(R.id.firstnameedit);
        lastname = v.findViewById(R.id.lastnameedit);
        aboutme = v.findViewById(R.id.aboutmeedit);
        etInterests = v.findViewById(R.id.interestedit);
        tvChangePassword = v.findViewById(R.id.changePassBanner);
        llChangePassword = v.findViewById(R.id.ll_change_password);
        currentPass = v.findViewById(R.id.currentPass);
        newpass = v.findViewById(R.id.newpass);
        currentcity = v.findViewById(R.id.currentcity);
        btnSave = v.findViewById(R.id.savebutton);
        btnCancel = v.findViewById(R.id.cancelbutton);
        editPic = v.findViewById(R.id.editpic);
        user_name_accept = v.findViewById(R.id.user_name_accept);
        final_view = v.findViewById(R.id.final_view);
        tvMyCountry = v.findViewById(R.id.tv_country_edit_profile);
        tv_at = v.findViewById(R.id.tv_at);
        // The font loaded here is applied to every chip label in the interest dialog.
        fontMontserratRegular = ResourcesCompat.getFont(mContext, R.font.montserrat_regular);
    }

    /**
     * Fetches the interest catalogue once and maps resultPayload.interestFeedData to
     * InterestValues with Gson. Results are appended to interestNameList. On a parse error or
     * network failure the list stays as it was, which leaves the interest dialog empty.
     */
    private void loadInterests()
    {
        TalvinexApiInterface apiService =
                TalvinexApiClient.getClient(mContext).create(TalvinexApiInterface.class);
        String interestUrl = "https://www.photoapp.example/android/api/feed/interest";
        Call<JsonElement> call = apiService.commonGetRequestWithUrl(interestUrl);
        call.enqueue(new Callback<JsonElement>()
        {
            @Override
            public void onResponse(@NonNull Call<JsonElement> call, @NonNull Response<JsonElement> response)
            {
                try
                {
                    Gson gson = new Gson();
                    if (response.body() != null)
                    {
                        JSONObject jsonObject = new JSONObject(response.body().toString());
                        JSONObject resultPayload = jsonObject.getJSONObject("resultPayload");
                        JSONArray feedArray = resultPayload.getJSONArray("interestFeedData");
                        ArrayList<InterestValues> interestFeedArray = gson.fromJson(feedArray.
                                        toString(),
                                new TypeToken<ArrayList<InterestValues>>()
                                {
                                }.getType());

                        interestNameList.addAll(interestFeedArray);
                    }

                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(@NonNull Call<JsonElement> call, @NonNull Throwable t)
            {

            }
        });
    }

    /**
     * Fetches the profile for the stored user id, copies each value into the shared string fields,
     * and fills the form and picture.
     */
    private void loadUserInformation()
    {
        Call<JsonElement> call = apiService.getProfile(offlineInfo.getUserId());
        call.enqueue(new Callback<JsonElement>()
        {
            @Override
            public void onResponse(@NonNull Call<JsonElement> call, @NonNull Response<JsonElement> response)
            {
                JSONObject resultPayload = null;
                if (response.body() != null)
                {
                    try
                    {
                        JSONObject jsonObject = new JSONObject(response.body().toString());
                        // getString throws if a key is missing. That aborts the rest of this
                        // block, leaving only the fields assigned before it updated and the form
                        // unfilled.
                        resultPayload = jsonObject.getJSONObject("resultPayload");
                        Id = resultPayload.getString("id");
                        AboutMe = resultPayload.getString("aboutMe");
                        Interests = resultPayload.getString("interests");
                        Name = resultPayload.getString("name");
                        UserName = resultPayload.getString("userName");
                        LastName = resultPayload.getString("lastName");
                        Location = resultPayload.getString("location");
                        Country = resultPayload.getString("country");
                        Original_Location = resultPayload.getString("original_Location");
                        Original_Country = resultPayload.getString("original_Country");
                        Ocupation = resultPayload.getString("ocupation");
                        OcupationOther = resultPayload.getString("ocupationOther");
                        offlineInfo.saveUserName(UserName);        // saving user name
                        // The password views are shown only when the flag is present and false. If
                        // the key is absent, they stay hidden as action left them.
                        if (resultPayload.has("userSocialMedia"))
                        {
                            if (resultPayload.getBoolean("userSocialMedia"))
                            {
                                currentPass.setVisibility(View.GONE);
                                newpass.setVisibility(View.GONE);
                                llChangePassword.setVisibility(View.GONE);
                                tvChangePassword.setVisibility(View.GONE);
                            }
                            else
                            {
                                currentPass.setVisibility(View.VISIBLE);
                                newpass.setVisibility(View.VISIBLE);
                                llChangePassword.setVisibility(View.VISIBLE);
                                tvChangePassword.setVisibility(View.VISIBLE);
                            }
                        }
                        // These three placeholder paths keep the default icon in editPic. Any
                        // other URL is loaded by Picasso into final_view.
                        if (resultPayload.getString("profilePicURL").equalsIgnoreCase("/Content/Profile/Thumbs/male.jpg"))
                        {
                            editPic.setImageResource(R.drawable.ic_user);
                        }
                        else if (resultPayload.getString("profilePicURL").equalsIgnoreCase("/Content/Profile/Thumbs/female.jpg"))
                        {
                            editPic.setImageResource(R.drawable.ic_user);
                        }
                        else if (resultPayload.getString("profilePicURL").equalsIgnoreCase("/Content/Profile/Thumbs/none.jpg"))
                        {
                            editPic.setImageResource(R.drawable.ic_user);
                        }
                        else
                        {
                            Picasso.get().load(resultPayload.getString("profilePicURL")).fit().centerCrop().into(final_view);
                        }
                        // The literal "null" is what org.json's getString yields for a JSON null,
                        // so that case clears the field instead of showing the word.
                        if (!UserName.equalsIgnoreCase("null"))
                            et_username.setText(UserName.replaceAll("@", ""));
                        else
                            et_username.setText("");

                        if (!Name.equalsIgnoreCase("null"))
                            firstname.setText(Name);
                        else
                            firstname.setText("");
                        if (!LastName.equalsIgnoreCase("null"))
                            lastname.setText(LastName);
                        else
                            lastname.setText("");
                        if (!AboutMe.equalsIgnoreCase("null"))
                            aboutme.setText(AboutMe);
                        else
                            aboutme.setText("");
                        if (!Interests.equalsIgnoreCase("null"))
                        {
                            // Re-joins with ", " for display. For example, "Nature,Travel" is
                            // shown as "Nature, Travel".
                            String selectItem = TextUtils.join(", ", Arrays.asList(Interests.split(",")));
                            etInterests.setText(selectItem);
                            // Records whether the user has any interests stored.
                            offlineInfo.saveInterests(true);
                        }
                        else
                        {
                            etInterests.setText("");
                            offlineInfo.saveInterests(false);
                        }
                        // The country view is only overwritten when the profile has a value;
                        // otherwise it keeps the text it already had.
                        if (Country != null && !Country.equalsIgnoreCase("null"))
                        {
                            tvMyCountry.setText(Country);
                        }
                        if (!Location.equalsIgnoreCase("null"))
                        {
                            currentcity.setText(Location);
                        }
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(@NonNull Call<JsonElement> call, @NonNull Throwable t) {
                // A failed profile load disables saving for the life of this view, because the
                // shared fields were never filled.
                btnSave.setEnabled(false);
                Toast.makeText(mContext, mContext.getString(R.string.txt_count_not_refresh), Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Logs one screen_view event with fixed screen name and class parameters.
     */
    private void logEvents()
    {
        Bundle params = new Bundle();
        params.putString(FirebaseAnalytics.Param.SCREEN_NAME, "Edit Profile Screen");
        params.putString(FirebaseAnalytics.Param.SCREEN_CLASS, "EditProfileFragment");
        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SCREEN_VIEW, params);
    }

    /**
     * Request code 0 is passed to EasyImage. The pick comes back through onActivityResult.
     */
    private void openGallery()
    {
        EasyImage.openGallery(EditProfileFragment.this, 0);
    }

    /**
     * Shows the country list in a dialog. The adapter is given the dialog so a row tap can close
     * it after writing the choice.
     */
    private void showCustomDialog(Context context, List<String> countryList)
    {
        Dialog reportDialog = new Dialog(context);
        reportDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        LayoutInflater reportDialogInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // If no inflater service is returned, nothing is shown.
        if (reportDialogInflater != null)
        {
            @SuppressLint("InflateParams")
            View reportDialogView = reportDialogInflater.inflate(R.layout.country_selection_view, null, false);
            RecyclerView rvCountries = reportDialogView.findViewById(R.id.rv_country);
            rvCountries.setLayoutManager(new LinearLayoutManager(mContext));
            CountryAdapter countryAdapter = new CountryAdapter(mContext, countryList, reportDialog);
            rvCountries.setAdapter(countryAdapter);
            if (reportDialog.getWindow() != null)
                reportDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            reportDialog.setContentView(reportDialogView);
            reportDialog.show();
        }
    }

    /**
     * Chains two requests when a current password is entered: the password change runs first and
     * the profile update only runs after it succeeds. With the current-password field empty, only
     * the profile update is sent. For example, a current password with the new one "abc123" (6
     * characters) shows the length toast and sends nothing.
     */
    private void updateProfile()
    {
        ProgressDialog pd = new ProgressDialog(mContext);
        pd.setMessage("Saving changes. Please wait...");
        if (!currentPass.getText().toString().equals(""))
        {
            if (newpass.getText().toString().length() >= 8)
            {
                pd.show();
                String passWordChange = "https://www.photoapp.example/Account/ChangePassword";
                Call<JsonElement> call = apiService.changePassword(passWordChange, currentPass.getText().toString(),
                        newpass.getText().toString());
                call.enqueue(new Callback<JsonElement>()
                {
                    @Override
                    public void onResponse(@NonNull Call<JsonElement> call, @NonNull Response<JsonElement> response)
                    {
                        pd.dismiss();
                        try
                        {
                            if (response.body() != null)
                            {
                                JSONObject jsonObject = new JSONObject(response.body().toString());
                                // When "res" is false, the server's "msg" is shown and the profile
                                // itself is not sent.
                                if (jsonObject.getBoolean("res"))
                                {
                                    informationUpdate(pd);
                                }
                                else
                                {
                                    Toast.makeText(mContext, jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
                                }
                            }
                        }
                        catch (JSONException je)
                        {
                            je.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(@NonNull Call<JsonElement> call, @NonNull Throwable t)
                    {
                        pd.dismiss();
                        Toast.makeText(mContext, mContext.getString(R.string.txt_count_not_refresh), Toast.LENGTH_SHORT).show();
                    }
                });
            }
            else
            {
                Toast.makeText(mContext, "Password must be min. 8 characters", Toast.LENGTH_LONG).show();
            }
        }
        else
        {
            // The progress dialog is shown before the request; informationUpdate's callbacks
            // dismiss it.
            pd.show();
            informationUpdate(pd);
        }

    }

    /**
     * Asks the server whether the username is available and updates the icon and isUserNameValid.
     * Responses can arrive out of order while the user types.
     */
    private void validUser(String user) {
        TalvinexApiInterface apiService =
                TalvinexApiClient.getClient(mContext).create(TalvinexApiInterface.class);
        String interestUrl = "https://www.photoapp.example/Account/VerifyUsername";
        Call<JsonElement> call = apiService.verifyUsername(interestUrl, user);
        call.enqueue(new Callback<JsonElement>() {
            @Override
            public void onResponse(@NonNull Call<JsonElement> call, @NonNull Response<JsonElement> response) {
                try {
                    // Drops answers for text that is no longer in the field. For example, a reply
                    // for "anna" arriving after the user typed "annab" is ignored, so it cannot
                    // mark the newer name valid.
                    if (!user.equals(et_username.getText().toString())) {
                        return;
                    }
                    if (response.body() != null) {
                        JSONObject jsonObject = new JSONObject(response.body().toString());

                        if (jsonObject.getBoolean("result")) {
                            user_name_accept.setImageResource(R.drawable.ic_check);
                            isUserNameValid = true;
                        } else {
                            user_name_accept.setImageResource(R.drawable.ic_error);
                            isUserNameValid = false;
                        }
                    }

                } catch (JSONException je) {
                    je.printStackTrace();
                }
            }

            // On failure the flag stays false from the watcher, so saving remains blocked until
            // another edit triggers a successful check.
            @Override
            public void onFailure(@NonNull Call<JsonElement> call, @NonNull Throwable t) {

            }
        });
    }

    /**
     * The RealTime callbacks have empty bodies here, so events delivered to them have no effect on
     * this screen.
     */
    @Override
    public void followUpdate(FollowInfo followInfo) {

    }

    @Override
    @Subscribe
    public void addPicture(AddPhoto addPhoto) {

    }

    @Override
    public void removePicture(RemovePhoto removePhoto) {

    }

    @Override
    public void updatePicture(Photo postPhoto) {

    }

    @Override
    @Subscribe
    public void editProfile(UserDetails editprofile) {

    }

    /**
     * The cast requires the host to be an AppCompatActivity; any other host throws a
     * ClassCastException here. The stored activity and context are used by every dialog, toast and
     * back-stack pop in this class.
     */
    @Override
    public void onAttach(@NonNull Context context)
    {
        super.onAttach(context);
        this.mActivity = (AppCompatActivity) context;
        this.mContext = context;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

    /**
     * Locks the activity to portrait, inflates the layout, then calls initialize and action in
     * that order, because action reads the bound views.
     */
    @SuppressLint("SourceLockedOrientationActivity")
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        rootView = inflater.inflate(R.layout.fragment_edit_profile, container, false);
        initialize(rootView);
        action();
        return rootView;
    }

    /**
     * Only the loss of connectivity is reported; regaining it shows nothing.
     */
    @Override
    public void onNetworkConnectionChanged(boolean isConnected)
    {
        if (!isConnected)
        {
            Toast.makeText(mContext, getString(R.string.txt_count_not_refresh), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * The isRegistered guard matters because EventBus throws when the same subscriber registers
     * twice. Registration is paired with the unregister in onStop.
     */
    @Override
    public void onResume()
    {
        super.onResume();
        if (!EventBus.getDefault().isRegistered(this))
        {
            EventBus.getDefault().register(this);
        }
    }

    /**
     * EasyImage turns the gallery result into a file. The picked file replaces the default icon:
     * editPic is hidden and the image is drawn into final_view. The file is stored so the next
     * save uploads it.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        EasyImage.handleActivityResult(requestCode, resultCode, data, (Activity) mContext, new DefaultCallback()
        {
            @Override
            public void onImagePicked(File imageFile, EasyImage.ImageSource source, int type)
            {
                selectedImage = imageFile;
                editPic.setVisibility(View.GONE);
                Picasso.get().load(selectedImage).fit().centerCrop().into(final_view);
            }
        });
    }

    /**
     * Unregisters so EventBus stops delivering events while the fragment is not visible.
     */
    @Override
    public void onStop()
    {
        super.onStop();
        if (EventBus.getDefault().isRegistered(this))
        {
            EventBus.getDefault().unregister(this);
        }
    }

    /**
     * Lists country names using the report-reason row layout with its arrow hidden. A tap writes
     * the chosen name to tvMyCountry and closes the dialog it was given.
     */
    private class CountryAdapter extends RecyclerView.Adapter<CountryAdapter.MyViewHolder>
    {
        private List<String> countryList;
        private LayoutInflater layoutInflater;
        private Dialog dialog;

        private CountryAdapter(Context context, List<String> countryList, Dialog dialog)
        {
            this.countryList = countryList;
            this.dialog = dialog;
            layoutInflater = LayoutInflater.from(context);
        }

        @NonNull
        @Override
        public MyViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i)
        {
            View view = layoutInflater.inflate(R.layout.content_report_reason, viewGroup, false);
            return new MyViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull MyViewHolder myViewHolder, int i)
        {
            // Each row shows the country name at its position in the list.
            myViewHolder.tvCountry.setText(countryList.get(i));
        }

        @Override
        public int getItemCount()
        {
            return countryList.size();
        }

        private class MyViewHolder extends RecyclerView.ViewHolder
        {
            private TextView tvCountry;

            private MyViewHolder(@NonNull View itemView)
            {
                super(itemView);
                ImageView iv_arrow = itemView.findViewById(R.id.iv_reason_arrow);
                tvCountry = itemView.findViewById(R.id.tv_report_reason_text);
                iv_arrow.setVisibility(View.GONE);
                // The position is read at tap time with getAdapterPosition, so the name matches
                // the row as it is currently bound.
                itemView.setOnClickListener(v ->
                {
                    tvMyCountry.setText(countryList.get(getAdapterPosition()));
                    dialog.dismiss();
                });
            }
        }
    }
}
