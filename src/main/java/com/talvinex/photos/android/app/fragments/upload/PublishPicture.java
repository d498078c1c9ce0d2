/*
 * A fragment screen that shows an edited image passed in as a string and collects a description,
 * photo categories, camera type, brand and model, then uploads them as a multipart request while a
 * progress dialog shows upload percentage. newInstance packs the arguments into a Bundle; onCreate
 * reads them once and clears the Bundle; onCreateView inflates the layout and runs initialize,
 * which creates the lists and finds the views, before action, which wires every listener. Watchers
 * on the description, camera type and (outside "friends") category fields set three filled flags
 * that publishable combines into publishEnabled, and each edit resets isPublished so a changed
 * form can be sent again. Typing an @word in the description queries the server for users to tag;
 * picking one rewrites the word, and descriptionFormat swaps each picked @name for an id token
 * before upload.
 */
package com.talvinex.photos.android.app.fragments.upload;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.adroitandroid.chipcloud.Chip;
import com.adroitandroid.chipcloud.ChipCloud;
import com.adroitandroid.chipcloud.ChipListener;
import com.github.lzyzsd.circleprogress.DonutProgress;
import com.talvinex.photos.android.app.R;
import com.talvinex.photos.android.app.Utility;
import com.talvinex.photos.android.app.database.OfflineInfo;
import com.talvinex.photos.android.app.fragments.mainFeedFragments.MainFeedFragment;
import com.talvinex.photos.android.app.fragments.tag.TagUser;
import com.talvinex.photos.android.app.fragments.tag.TagUserAdapter;
import com.talvinex.photos.android.app.interfaces.TalvinexApiInterface;
import com.talvinex.photos.android.app.interfaces.iTagUser;
import com.talvinex.photos.android.app.modelData.InterestValues;
import com.talvinex.photos.android.app.modelData.ItemContest;
import com.talvinex.photos.android.app.network.TalvinexApiClient;
import com.talvinex.photos.android.app.others.ProgressRequestBody;
import com.google.gson.JsonElement;

import hani.momanii.supernova_emoji_library.Helper.EmojiconEditText;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Acts as the upload progress listener for ProgressRequestBody and as the tag-selection listener
 * for TagUserAdapter, so both call back into this fragment's fields.
 */
public class PublishPicture extends Fragment implements ProgressRequestBody.UploadCallbacks, iTagUser {
    private Activity mActivity;
    private Context mContext;
    private Bitmap bitmap;
    private View rootView;
    private Typeface fontMontserratRegular;
    private ImageView image_upload;
    private Button back, publish;
    private String editedImage;
    private EditText brand, model;
    private EmojiconEditText description;
    private TextView tv_camera_type, tv_pd_count;
    private EmojiconEditText etImageCategory;
    /**
     * Comma-joined categories built when Publish is tapped; it stays "" while the category field
     * is empty, which blocks upload for every privacy value except "friends".
     */
    private String imageCategoryForServer = "";
    /**
     * Categories currently chosen; it seeds the category dialog's selection and is rebuilt when
     * the dialog's Done button is pressed.
     */
    private ArrayList<String> selectedInterestList;
    private ArrayList<InterestValues> interestNameList;
    TalvinexApiInterface talvinexApi;
    private ImageView ivPublishImageForCompetition;
    private ItemContest itemContest;
    private DonutProgress progress;
    private ArrayList<String> cameraTypeList;
    private Spinner cameratype;
    /**
     * Set to true just before an upload starts, so repeated taps send nothing; only an edit in a
     * watched field sets it back to false, whatever the upload's outcome.
     */
    private boolean isPublished = false;
    private OfflineInfo offlineInfo;
    private String privacy;
    private File file;
    private RecyclerView recTag;
    private TagUserAdapter tagUserAdapter;
    private ArrayList<TagUser> tagUserList;
    private ArrayList<TagUser> clickedTagUserList;
    /**
     * True only when descriptionFilled, categoryFilled and cameraTypeFilled are all true;
     * publishable keeps it and the button background in step.
     */
    boolean publishEnabled = false;
    boolean descriptionFilled = false;
    boolean categoryFilled = false;
    boolean cameraTypeFilled = false;
    /**
     * Raised by setOnClickTagUser just before it sets the description text, so the next
     * afterTextChanged skips one user lookup and the suggestion list stays hidden.
     */
    boolean tagJustInserted = false;

    /**
     * The Bundle keys written here are the ones onCreate reads back; this variant leaves out a
     * contest, so it cannot be used with "competition" privacy, whose upload needs the contest id.
     */
    public static PublishPicture newInstance(String s, String privacy, ArrayList<InterestValues> interestNameList, ArrayList<String> cameraTypeList) {
        PublishPicture pic = new PublishPicture();
        Bundle bundlepublish = new Bundle();
        bundlepublish.putString("edited_image", s);
        bundlepublish.putString("privacy", privacy);
        bundlepublish.putParcelableArrayList("interest_values", interestNameList);
        bundlepublish.putStringArrayList("camera_type_list", cameraTypeList);
        pic.setArguments(bundlepublish);
        return pic;
    }

    /**
     * Also stores the contest under "CONTESTID"; uploadPhoto reads its id for the competition
     * endpoint.
     */
    public static PublishPicture newInstance(String s, String privacy, ArrayList<InterestValues> interestNameList, ArrayList<String> cameraTypeList, ItemContest itemContest) {
        PublishPicture pic = new PublishPicture();
        Bundle bundlepublish = new Bundle();
        bundlepublish.putString("edited_image", s);
        bundlepublish.putString("privacy", privacy);
        bundlepublish.putParcelable("CONTESTID", itemContest);
        bundlepublish.putParcelableArrayList("interest_values", interestNameList);
        bundlepublish.putStringArrayList("camera_type_list", cameraTypeList);
        pic.setArguments(bundlepublish);
        return pic;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // The cast means the host must be an AppCompatActivity; any other context throws
        // ClassCastException here.
        mActivity = (AppCompatActivity) context;
        this.mContext = context;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Arguments are read once and then cleared, so after this method the fields hold the only
        // copy of the image string, privacy and lists.
        if (getArguments() != null) {
            editedImage = getArguments().getString("edited_image");
            privacy = getArguments().getString("privacy");
            try {
                if (getArguments() != null) {
                    if (getArguments().containsKey("CONTESTID")) {
                        itemContest = getArguments().getParcelable("CONTESTID");
                    }
                    if (getArguments().containsKey("camera_type_list")) {
                        cameraTypeList = getArguments().getStringArrayList("camera_type_list");
                        if (!cameraTypeList.isEmpty()) {
                            // Puts the placeholder "Camera type" at index 0 unless it is already
                            // there, so the spinner opens on it; for example ["DSLR", "Phone"]
                            // becomes ["Camera type", "DSLR", "Phone"]. An empty list gets no
                            // placeholder.
                            if (!cameraTypeList.get(0).equals("Camera type")) {
                                cameraTypeList.add(0, "Camera type");
                            }
                        }
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
            interestNameList = getArguments().getParcelableArrayList("interest_values");

            // Any later getArguments() read finds nothing, including after the fragment is
            // recreated.
            getArguments().clear();
        }
    }

    @SuppressLint("SourceLockedOrientationActivity")
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);   //THis method will force the screen to orientation portrait mode
        // The inflater is cloned with a theme wrapper so this layout is styled with
        // AppTheme_Profile instead of the activity's theme.
        LayoutInflater localInflater = inflater.cloneInContext(new ContextThemeWrapper(mActivity, R.style.AppTheme_Profile));
        rootView = localInflater.inflate(R.layout.fragment_publish_page, container, false);
        // initialize must run first because action uses the views and lists it creates.
        initialize(rootView);
        action();
        return rootView;
    }

    @SuppressLint("ClickableViewAccessibility")
    private void action() {
        // This client is used for tag lookups; uploadPhoto creates its own.
        talvinexApi = TalvinexApiClient.getClient(mContext).create(TalvinexApiInterface.class);
        fontMontserratRegular = ResourcesCompat.getFont(mContext, R.font.montserrat_regular);

        offlineInfo = new OfflineInfo(mContext);
        // The adapter holds the same tagUserList instance, so clearing or filling that list and
        // calling notifyDataSetChanged updates the suggestions.
        tagUserAdapter = new TagUserAdapter(this, mContext, tagUserList);
        recTag.setLayoutManager(new LinearLayoutManager(mContext));
        recTag.setAdapter(tagUserAdapter);
        description.setUseSystemDefault(true);
        // Tapping only moves the cursor without changing the text, so no text watcher fires; the
        // click re-runs the lookup for the @word now under the cursor. Tagging is off in
        // competitions.
        description.setOnClickListener(v -> {
            Utility.showSoftKeyBoard(mContext, description);
            if (!privacy.equalsIgnoreCase("competition")) {
                String query = getCurrentWord(description);
                tagListShow(query);
            }
        });

        back.setOnClickListener(v -> {
            if (getFragmentManager() != null) {
                (getFragmentManager()).popBackStack();
            }
        });

        try {
            // If decoding or writing the file throws, the catch leaves bitmap and file unset and
            // the screen shows no image.
            bitmap = Utility.StringToBitMap(editedImage);
            // Competition uploads use a separate image view and a hint without the @ tagging note,
            // since tag lookups are skipped for them.
            if (!privacy.equalsIgnoreCase("competition")) {
                image_upload.setImageBitmap(bitmap);
                image_upload.setVisibility(View.VISIBLE);
                ivPublishImageForCompetition.setVisibility(View.GONE);
                description.setHint("Photo description\nUse @ to tag others");
            } else {
                image_upload.setVisibility(View.GONE);
                ivPublishImageForCompetition.setVisibility(View.VISIBLE);
                ivPublishImageForCompetition.setImageBitmap(bitmap);
                description.setHint("Photo description");
            }
            // The file written here is what uploadPhoto later sends.
            file = Utility.convertToFile(mContext, bitmap, "upload");

        } catch (Exception e) {
            e.printStackTrace();
        }

        etImageCategory.setOnClickListener(v -> {
            // Loads the field's current text into selectedInterestList so the dialog opens with
            // those chips chosen; for example "Nature, Travel" gives [Nature, Travel]. An empty
            // field leaves the list unchanged.
            if (!etImageCategory.getText().toString().equals("")) {
                ArrayList<String> interestList = new ArrayList<>(Arrays.asList(etImageCategory.getText().toString().trim().split(", ")));
                selectedInterestList.clear();
                selectedInterestList.addAll(interestList);
            }
            categoryPopup();
            Utility.hideSoftKeyBoard(mContext, rootView);
        });

        description.addTextChangedListener(new TextWatcher() {
            @SuppressLint("SetTextI18n")
            @Override
            public void afterTextChanged(Editable s) {

                // Counter shows the current length against 500, for example "12/500".
                tv_pd_count.setText(s.toString().length() + "/500");
                // Newlines are removed; setText fires this watcher again, and that second pass
                // finds no newline and stops. For example "a\nb" becomes "ab", the cursor goes to
                // the end and the counter reads "2/500".
                if (s.toString().contains("\n")) {
                    description.setText(s.toString().replaceAll("\n", ""));
                    description.setSelection(description.getText().toString().length());
                    tv_pd_count.setText(description.getText().toString().length() + "/500");
                }
                descriptionFilled = !description.getText().toString().isEmpty();
                publishable();

                if (!privacy.equalsIgnoreCase("competition")) {
                    // Consumes the flag set by a tag insertion, so inserting a tag does not start
                    // a lookup for the newly written @name.
                    if (tagJustInserted) {
                        tagJustInserted = false;
                        return;
                    }
                    String query = getCurrentWord(description);
                    tagListShow(query);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            // Editing allows publishing again
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                isPublished = false;

            }
        });

        // With "friends" privacy the category field is hidden and counted as filled, so only
        // description and camera type decide publishEnabled; for any other value the category must
        // be filled through its watcher.
        if (privacy != null) {
            if (privacy.equalsIgnoreCase("friends")) {
                etImageCategory.setVisibility(View.GONE);
                categoryFilled = true;
            } else {
                etImageCategory.setVisibility(View.VISIBLE);
                categoryFilled = false;

                etImageCategory.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        // Editing allows publishing again
                        isPublished = false;
                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        categoryFilled = !s.toString().isEmpty();
                        publishable();
                    }
                });
            }

        }


        // Checks run in order: connectivity, no upload already started, non-empty description,
        // then the privacy-specific checks below. Each failure shows a toast and sends nothing.
        publish.setOnClickListener(v -> {

            if (Utility.isConnected(mContext)) {
                if (!isPublished) {
                    if (!description.getText().toString().equals("")) {

                        if (!etImageCategory.getText().toString().equals("")) {
                            // Splits on commas with any surrounding spaces and rejoins with bare
                            // commas, so "Nature , Travel" becomes "Nature,Travel".
                            imageCategoryForServer = TextUtils.join(",", Arrays.asList(etImageCategory.getText().toString().split("\\s*,\\s*")));
                            // The split only trims around commas, so a leading space on the first
                            // name is removed here; for example " Nature,Travel" becomes
                            // "Nature,Travel".
                            if (imageCategoryForServer.charAt(0) == ' ') {
                                imageCategoryForServer = imageCategoryForServer.substring(1);
                            }


                        }

                        // For every privacy except "friends", categories and camera type are both
                        // required. Competition sends the raw description with forcompetition
                        // true. "public" sends its own privacy, and any other value is sent as
                        // "friends"; both pass the description through descriptionFormat so picked
                        // @names become id tokens. Double quotes are removed from the description
                        // in every branch.
                        if (!privacy.equalsIgnoreCase("friends")) {
                            if (!imageCategoryForServer.equals("")) {
                                if (tv_camera_type.getText().toString().isEmpty()) {
                                    Toast.makeText(mContext, "Please select camera type", Toast.LENGTH_SHORT).show();
                                    return;
                                }
                                if (privacy.equalsIgnoreCase("competition")) {
                                    isPublished = true;
                                    uploadPhoto(description.getText().toString().trim().replace("\"", ""), "competition", true, file, imageCategoryForServer, tv_camera_type.getText().toString(), brand.getText().toString(), model.getText().toString());
                                } else if (privacy.equalsIgnoreCase("public")) {
                                    isPublished = true;
                                    uploadPhoto(descriptionFormat(description.getText().toString().trim().replace("\"", "")), "public", false, file, imageCategoryForServer, tv_camera_type.getText().toString(), brand.getText().toString(), model.getText().toString());
                                } else {
                                    isPublished = true;
                                    uploadPhoto(descriptionFormat(description.getText().toString().trim().replace("\"", "")), "friends", false, file, imageCategoryForServer, tv_camera_type.getText().toString(), brand.getText().toString(), model.getText().toString());
                                }

                                Toast.makeText(mContext, "Posting...", Toast.LENGTH_LONG).show();
                            } else {
                                Toast.makeText(mContext, "Please select categories", Toast.LENGTH_LONG).show();
                            }
                        } else {
                            // The "friends" path has no category check but still needs
                            // publishEnabled, that is, all three filled flags. The description is
                            // not trimmed here, but descriptionFormat trims its result.
                            if (tv_camera_type.getText().toString().isEmpty()) {
                                Toast.makeText(mContext, "Please select camera type", Toast.LENGTH_SHORT).show();
                                return;
                            }
                            if (!publishEnabled) {
                                return;
                            }
                            isPublished = true;
                            uploadPhoto(descriptionFormat(description.getText().toString().replace("\"", "")), "friends", false, file, imageCategoryForServer, tv_camera_type.getText().toString(), brand.getText().toString(), model.getText().toString());
                        }
                    } else {
                        Toast.makeText(mContext, "Please enter description", Toast.LENGTH_LONG).show();
                    }
                }
            } else {
                Toast.makeText(mContext, "No internet connection", Toast.LENGTH_LONG).show();
            }
        });
        tv_camera_type.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Editing allows publishing again
                isPublished = false;
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Resets the placeholder to "", which fires this watcher again with empty text and
                // clears cameraTypeFilled.
                if (s.toString().equals("Camera type")) {
                    tv_camera_type.setText("");
                } else {
                    if (tv_camera_type.getText().toString().isEmpty()) {
                        cameraTypeFilled = false;
                        publishable();
                    } else {
                        cameraTypeFilled = true;
                        publishable();
                    }
                }

            }
        });

        //This part is for spinner
        final int[] selectedPosition = new int[1];
        ArrayAdapter<String> adapter =
                new ArrayAdapter<String>(mContext, android.R.layout.simple_spinner_item, cameraTypeList) {
                    @Override
                    public View getDropDownView(int position, View convertView, @NonNull ViewGroup parent) {
                        // convertView is not reused, so each dropdown row is a new view styled
                        // from scratch on every call.
                        View mView = super.getDropDownView(position, null, parent);
                        TextView mTextView = (TextView) mView;

                        // The row at the last selected position is drawn with inverted colors to
                        // mark the current choice.
                        if (position == selectedPosition[0]) {
                            mView.setBackgroundColor(Color.parseColor("#767575"));
                            mTextView.setTextColor(Color.WHITE);
                        } else {
                            mView.setBackgroundColor(Color.WHITE);
                            mTextView.setTextColor(Color.parseColor("#767575"));
                        }
                        mTextView.setTypeface(fontMontserratRegular);
                        mTextView.setTextSize(12);
                        mView.setPadding(16, 16, 8, 16);

                        // The placeholder row is always drawn unhighlighted and italic, even when
                        // it is the selected row.
                        if (mTextView.getText().toString().equals("Camera type")) {
                            mView.setBackgroundColor(Color.WHITE);
                            mTextView.setTextColor(Color.parseColor("#767575"));
                            mTextView.setTypeface(fontMontserratRegular, Typeface.ITALIC);
                            mTextView.setTextSize(12);
                            mView.setPadding(16, 16, 8, 16);
                        }
                        return mView;
                    }
                };

        cameratype.setAdapter(adapter);
        cameratype.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                selectedPosition[0] = position;
                // Choosing the placeholder empties tv_camera_type; its watcher then clears
                // cameraTypeFilled, and a real choice sets it.
                if (cameraTypeList.get(position).equals("Camera type")) {
                    tv_camera_type.setText("");
                } else {
                    tv_camera_type.setText(cameraTypeList.get(position));
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    /**
     * Opens a dialog of category chips. selectedMap is a working copy of the selection keyed by
     * name; the category field changes only when Done is pressed, so closing the dialog another
     * way discards the changes.
     */
    private void categoryPopup() {
        Dialog dialog = new Dialog(mContext);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (dialog.getWindow() != null)
            dialog.getWindow().setBackgroundDrawableResource(R.color.white);
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (inflater != null) {
            final View view = inflater.inflate(R.layout.model_interest_dialog, null, false);
            final TextView counter = view.findViewById(R.id.tv_txt_interests_counter);
            EditText etSearch = view.findViewById(R.id.et_search_category);
            TextView title = view.findViewById(R.id.title);
            title.setText("Choose photo categories");

            final ChipCloud chipCloud = view.findViewById(R.id.chip_cloud);
            final HashMap<String, Boolean> selectedMap = new HashMap<>();
            for (String interest : selectedInterestList) {
                selectedMap.put(interest, true);
            }
            counter.setText(selectedMap.size() + "/5");
            // Each search edit rebuilds the chip cloud with the interests whose names start with
            // the typed text, ignoring case, sorted alphabetically, then selects those already in
            // selectedMap.
            etSearch.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    // While false, chipSelected skips the five-item limit, so chosen chips can be
                    // re-selected in code; it becomes true only after that pass, when taps are the
                    // user's.
                    final boolean[] userSelecting = {false};
                    ArrayList<String> matchingInterestNames = new ArrayList<>();
                    for (int i = 0; i < interestNameList.size(); i++) {
                        if (interestNameList.get(i).getInterestName().toLowerCase().startsWith(s.toString().toLowerCase())) {
                            matchingInterestNames.add(interestNameList.get(i).getInterestName());
                        }
                    }
                    Collections.sort(matchingInterestNames);

                    String[] interestArray = new String[matchingInterestNames.size()];
                    // Chip indices follow this sorted array, so finalInterestArray[index] gives
                    // the name of the chip at that index.
                    interestArray = matchingInterestNames.toArray(interestArray);

                    final String[] finalInterestArray = interestArray;
                    new ChipCloud.Configure()
                            .chipCloud(chipCloud)
                            .selectedColor(Color.parseColor("#8EC2BF"))
                            .selectedFontColor(Color.parseColor("#ffffff"))
                            .deselectedColor(Color.parseColor("#e1e1e1"))
                            .deselectedFontColor(Color.parseColor("#333333"))
                            .labels(interestArray)
                            .typeface(fontMontserratRegular)
                            .chipListener(new ChipListener() {
                                @Override
                                public void chipSelected(int index) {
                                    // With five names already chosen, a user tap on a sixth chip
                                    // deselects it again and shows a toast; the map keeps five
                                    // entries and the counter stays "5/5".
                                    if (selectedMap.size() >= 5 && userSelecting[0]) {
                                        Chip selectedChip = (Chip) chipCloud.getChildAt(index);
                                        selectedChip.deselect();
                                        Toast.makeText(mContext, "Maximum 5 categories", Toast.LENGTH_LONG).show();
                                    } else {
                                        try {
                                            selectedMap.put(finalInterestArray[index], true);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                    counter.setText(selectedMap.size() + "/5");
                                }

                                @Override
                                public void chipDeselected(int index) {
                                    try {
                                        // Removes the name from the working selection; the counter
                                        // updates to match.
                                        selectedMap.remove(finalInterestArray[index]);
                                        counter.setText(selectedMap.size() + "/5");
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            })
                            .build();

                    // Re-select already chosen categories without triggering the limit check
                    userSelecting[0] = false;
                    // Only chips visible under the current search can be selected; chosen names
                    // filtered out by the search stay in selectedMap.
                    for (String interest : selectedMap.keySet()) {
                        if (matchingInterestNames.contains(interest)) {
                            chipCloud.setSelectedChip(matchingInterestNames.indexOf(interest));
                        }
                    }
                    userSelecting[0] = true;
                }
            });

            View btnDone = view.findViewById(R.id.btn_done_interest_selection);

            // Rebuilds selectedInterestList from the map's keys, so the order follows HashMap
            // iteration rather than the order of the taps, and joins them with ", ". Setting the
            // field fires its watcher, which updates categoryFilled.
            btnDone.setOnClickListener(v -> {
                try {
                    // A size below 6 means at most five categories; chipSelected already stops
                    // user taps at five.
                    if (selectedMap.size() < 6) {

                        etImageCategory.setText("");
                        selectedInterestList.clear();

                        Iterator<String> iterator = selectedMap.keySet().iterator();
                        while (iterator.hasNext()) {
                            selectedInterestList.add(iterator.next());
                        }
                        String tovalue = TextUtils.join(", ", selectedInterestList);

                        if (tovalue != null) {
                            // Strips a leading comma from the joined text before it goes into the
                            // field.
                            if (!tovalue.isEmpty() && tovalue.charAt(0) == ',') {
                                String tovaluetrim = tovalue.substring(1);
                                etImageCategory.setText(tovaluetrim);
                            } else {
                                etImageCategory.setText(tovalue);
                            }
                        }
                        dialog.dismiss();
                    } else {
                        Toast.makeText(mContext, "Maximum 5 categories", Toast.LENGTH_LONG).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            });
            // Setting empty text fires the search watcher with an empty prefix, which every name
            // matches, so the dialog opens showing all interests with the current selection
            // marked.
            etSearch.setText("");
            // This transparent background replaces the white one set when the dialog was created.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(view);
            dialog.show();
        }
    }

    private String descriptionFormat(String description) {
        String result = description ;
        for (TagUser user : clickedTagUserList) {
            result = result.replaceAll("@" + Pattern.quote(user.getUserName()) + "(?![\\w.]*\\w)", "tagged_user_" + user.getId() + "_tagged_user");
        }
        return result.trim();
    }

    private String getCurrentWord(EditText editText) {
        String word = "";
        Spannable spannable = editText.getText();
        int cursorPosition = editText.getSelectionStart();
        Pattern pattern = Pattern.compile("@\\w+");
        Matcher matcher = pattern.matcher(spannable);
        // check all occurrences
        while (matcher.find()) {
            if (matcher.start() <= cursorPosition && matcher.end() >= cursorPosition) {
                word = spannable.subSequence(matcher.start(), matcher.end()).toString();
                break;
            }
        }
        return word;
    }

    private void initialize(View rootView) {
        // The lists are created anew each time the view is built, so selections and picked users
        // do not survive view recreation.
        selectedInterestList = new ArrayList<>();
        clickedTagUserList = new ArrayList<>();
        tagUserList = new ArrayList<>();
        back = rootView.findViewById(R.id.back_btn_txt_pub);
        publish = rootView.findViewById(R.id.publish_txt);
        image_upload = rootView.findViewById(R.id.imageUploadnew);
        description = rootView.findViewById(R.id.descriptionnew);
        tv_pd_count = rootView.findViewById(R.id.tv_pd_count);
        etImageCategory = rootView.findViewById(R.id.et_image_category_publish);
        ivPublishImageForCompetition = rootView.findViewById(R.id.iv_publish_competition);
        cameratype = rootView.findViewById(R.id.cameratype);
        tv_camera_type = rootView.findViewById(R.id.tv_camera_type);
        brand = rootView.findViewById(R.id.brand);
        model = rootView.findViewById(R.id.model);
        recTag = rootView.findViewById(R.id.rec_tag);
    }

    /**
     * Only this method sets publishEnabled and the publish button's active or inactive background,
     * so each watcher calls it after changing a flag.
     */
    private void publishable() {
        if (descriptionFilled && categoryFilled && cameraTypeFilled) {
            publishEnabled = true;
            publish.setBackgroundResource(R.drawable.uploadbutton);
        } else {
            publishEnabled = false;
            publish.setBackgroundResource(R.drawable.uploadbutton_inactive);
        }
    }

    private void tagListShow(String query) {
        // The length counts the '@', so a lookup needs at least four characters after it; "@ann"
        // clears the list and "@anna" queries the server. The '@' is stripped before sending, and
        // the flag is true only for "public" privacy.
        if (query.length() < 5) {
            recTag.setVisibility(View.GONE);
            tagUserList.clear();
            tagUserAdapter.notifyDataSetChanged();
            return;
        }
        talvinexApi.tagUserList(query.replaceFirst("@", ""), privacy.equalsIgnoreCase("public")).enqueue(new Callback<ArrayList<TagUser>>() {
            @Override
            public void onResponse(Call<ArrayList<TagUser>> call, Response<ArrayList<TagUser>> response) {
                // Drops a response if the @word under the cursor has changed since the request was
                // sent, so an older, slower reply cannot replace newer suggestions.
                if (!query.equals(getCurrentWord(description))) {
                    return;
                }
                if (response.isSuccessful() && response.body() != null) {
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

            // A failed request leaves the current suggestions as they are.
            @Override
            public void onFailure(Call<ArrayList<TagUser>> call, Throwable t) {
            }
        });
    }

    /**
     * Shows a progress dialog and keeps its DonutProgress in a field so the upload callbacks can
     * update it; that dialog must exist before the request starts sending.
     */
    private void uploadPhoto(String description, String privacy, Boolean forcompetition, File mphotofile, String imgCategory, String cameraType, String camera_brand, String camera_model) {
        Dialog progressDialog = new Dialog(mContext);
        progressDialog.setContentView(R.layout.upload_progress);
        progress = progressDialog.findViewById(R.id.donut_progress);
        progressDialog.show();

        // The escaped privacy is used only to choose the endpoint; the escaped description is what
        // gets sent, while the privacy part is sent unescaped.
        String replace = privacy.replaceAll("\"", "\\\\\"");
        String replace1 = description.replaceAll("\"", "\\\\\"");
        TalvinexApiInterface talvinexApiInterface = TalvinexApiClient.getClient(mContext).create(TalvinexApiInterface.class);

        // Wraps the image file so the upload reports progress to this fragment through
        // onProgressUpdate and onFinish.
        ProgressRequestBody progressRequestBody = new ProgressRequestBody(mphotofile, "JPEG", this);

        RequestBody PhotoDescription = RequestBody.create(MediaType.parse("text/plain"), replace1);
        RequestBody forCompetitionParams = RequestBody.create(MediaType.parse("text/plain"), privacy);
        RequestBody imgCatergories = RequestBody.create(MediaType.parse("text/plain"), imgCategory);
        RequestBody photoCameraType = RequestBody.create(MediaType.parse("text/plain"), cameraType);
        RequestBody photoCameraBrand = RequestBody.create(MediaType.parse("text/plain"), camera_brand);
        RequestBody photoCameraModel = RequestBody.create(MediaType.parse("text/plain"), camera_model);

        Call<JsonElement> call;
        // Competition uploads go to a separate endpoint with an extra contest id part, which needs
        // itemContest from the contest variant of newInstance.
        if (!replace.equalsIgnoreCase("competition")) {
            call = talvinexApiInterface.uploadImage("https://www.photoshare.example/Home/UploadNew",
                    progressRequestBody, PhotoDescription, forcompetition, forCompetitionParams, imgCatergories, photoCameraType, photoCameraBrand, photoCameraModel);
        } else {
            RequestBody forCompetitionContestID = RequestBody.create(MediaType.parse("text/plain"), itemContest.id + "");
            call = talvinexApiInterface.uploadImage("https://www.photoshare.example/Home/UploadWeeklyCompetitionMultipleContest",
                    progressRequestBody, PhotoDescription, forcompetition, forCompetitionParams, imgCatergories, photoCameraType, photoCameraBrand, photoCameraModel, forCompetitionContestID);
        }

        call.enqueue(new Callback<JsonElement>() {

            @Override
            public void onResponse(@NonNull Call<JsonElement> call, @NonNull Response<JsonElement> response) {
                // The dialog is closed before the body is parsed, so it closes on every response,
                // including error codes with an empty body.
                progressDialog.dismiss();
                try {
                    if (response.body() != null) {
                        // The body is re-parsed as a JSON object; a missing "status" throws
                        // JSONException, which the catch absorbs, leaving the screen unchanged.
                        JSONObject jsonObject1 = new JSONObject(response.body().toString());
                        String status = jsonObject1.getString("status");
                        if (status.equalsIgnoreCase("ok")) {
                            if (!privacy.equalsIgnoreCase("competition")) {

                                // popBackStack is asynchronous, so the entry count stays the same
                                // during the loop and one pop is queued for each entry, clearing
                                // the whole back stack.
                                for (int i = 0; i < ((AppCompatActivity) mActivity).getSupportFragmentManager().getBackStackEntryCount(); i++) {
                                    (((AppCompatActivity) mActivity).getSupportFragmentManager()).popBackStack();
                                }
                                if (privacy.equalsIgnoreCase("public")) {
                                    // Public uploads bump the public counter and friends uploads
                                    // the mutual counter; then the interests flag is reset and the
                                    // main feed replaces the current screen.
                                    offlineInfo.savePublicPicCounter(1);
                                } else if (privacy.equalsIgnoreCase("friends")) {
                                    offlineInfo.saveMutualPicCounter(1);
                                }
                                offlineInfo.saveInterests(false);
                                Utility.replaceFramgentWithoutBackStack(mActivity, MainFeedFragment.newInstance("Nothing"));
                            } else {
                                // After a competition upload exactly two back stack entries are
                                // popped instead of the whole stack.
                                for (int i = 0; i < 2; i++) {
                                    (((AppCompatActivity) mActivity).getSupportFragmentManager()).popBackStack();
                                }
                            }
                        }

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(@NonNull Call<JsonElement> call, @NonNull Throwable t) {
                // Only the dialog is closed; isPublished stays true, so Publish does nothing until
                // a watched field is edited.
                progressDialog.dismiss();
            }
        });

    }

    @Override
    public void onError() {

    }

    @Override
    public void onFinish() {
        // Makes sure the ring reads 100 once ProgressRequestBody reports the end of the upload.
        progress.setProgress(100);

    }

    @Override
    public void onProgressUpdate(int percentage) {
        progress.setProgress(percentage);


    }

    @Override
    public void onStop() {
        // Drops the bitmap and image string on stop; the upload file was already written in
        // action, so later uploads still have it.
        super.onStop();
        bitmap = null;
        editedImage = null;
        Utility.hideSoftKeyBoard(mContext, rootView);
    }

    @Override
    public void setOnClickTagUser(TagUser tagUser) {
        // The suggestion list is hidden and emptied before the description text is rewritten.
        recTag.setVisibility(View.GONE);
        tagUserList.clear();
        tagUserAdapter.notifyDataSetChanged();

        String strUserDes = description.getText().toString();
        int selectionStart = description.getSelectionStart();
        String currentWord = getCurrentWord(description);
        // With no @word under the cursor there is nothing to replace, so the pick is ignored and
        // the user is not recorded.
        if (currentWord.isEmpty()) {
            return;
        }
        int wordLength = currentWord.length();
        int startIndex = -1;
        while (true) {
            // Looks for occurrences of the current word from left to right and uses the first one
            // whose span contains the cursor.
            startIndex = strUserDes.indexOf(currentWord, startIndex + 1);
            if (startIndex == -1) {
                break;
            }
            int endIndex = startIndex + wordLength;
            if (selectionStart >= startIndex && selectionStart <= endIndex) {
                // The word is replaced by "@name " with a trailing space. For "hi @anna" with the
                // cursor at 8 and user "annabel", the text becomes "hi @annabel " and the cursor
                // goes to 3 + 7 + 2 = 12, just after the space.
                String replaceSubstring = "@" + tagUser.getUserName() + " ";
                strUserDes = strUserDes.substring(0, startIndex) + replaceSubstring + strUserDes.substring(endIndex);
                // If the result would be longer than 500 characters the text is left unchanged,
                // the user is not recorded, and a toast is shown.
                if (strUserDes.length()>500){
                    description.requestFocus();
                    Utility.showSoftKeyBoard(mContext, description);
                    Toast.makeText(mContext, "Max size 500", Toast.LENGTH_SHORT).show();
                    break;
                }
                // The user is recorded before setText so descriptionFormat can convert the new
                // @name; tagJustInserted makes the watcher pass that setText triggers skip its
                // lookup.
                clickedTagUserList.add(tagUser);
                tagJustInserted = true;
                description.setText(strUserDes);
                description.setSelection(startIndex + tagUser.getUserName().length() + 2);
                description.requestFocus();
                Utility.showSoftKeyBoard(mContext, description);
                break;
            }
            startIndex++;
        }
    }

}
