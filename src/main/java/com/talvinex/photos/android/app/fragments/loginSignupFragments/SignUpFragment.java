/*
 * Collects a new account's first name, last name, email and password, checks them on the device,
 * and posts them to a signup endpoint through the Retrofit client. onAttach stores the host,
 * onCreate reads the gated image URL from the arguments, and onCreateView inflates the layout,
 * binds views in initialize and wires listeners in action, in that order because action uses the
 * views initialize looks up. A tap on the create button runs tryToSignUp, which stops at the first
 * failing check and only then calls createAccount. Its callbacks store the outcome through setData
 * and, when the server reports success, replace this screen with InputCodeFragment. The gated
 * image URL is passed on to whichever login or code screen follows.
 */
package com.talvinex.photos.android.app.fragments.loginSignupFragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Paint;
import android.os.Build;
import android.os.Bundle;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.talvinex.photos.android.app.R;
import com.talvinex.photos.android.app.Utility;
import com.talvinex.photos.android.app.database.OfflineInfo;
import com.talvinex.photos.android.app.fragments.settingsFragments.TermsOfUseFragment;
import com.talvinex.photos.android.app.interfaces.TalvinexApiInterface;
import com.talvinex.photos.android.app.network.TalvinexApiClient;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.JsonElement;
import com.vdurmont.emoji.EmojiManager;

import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

@SuppressWarnings({"FieldCanBeLocal"})
public class SignUpFragment extends Fragment {
    private String TAG = "SignUpFragment";
    private Context mContext;
    private Activity mActivity;
    private Spinner spnrGender;
    private ImageView ivPasswordShowHide;
    private EditText etFirstName, etLastName, etEmail, etPassword;
    private EditText etYear, etMonth, etDay;
    private CheckBox termscheck;
    private TextView loginacc, terms;
    private Button btnSignUp;
    private View rootView;
    // Set from the arguments in onCreate and null when the fragment was built without them;
    // forwarded unchanged to the login and code screens.
    private String gatedImageUrl;
    // Holds the last signup outcome: the parsed response body, or an object whose responseCode is
    // 0 after an HTTP error or network failure; null until a response arrives.
    private JSONObject data = null;
    private FirebaseAnalytics mFirebaseAnalytics;

    // newInstance constructor for creating fragment with arguments
    public static SignUpFragment newInstance(String gatedImageUrl) {
        // The URL is stored under the key "gatedImageUrl", which onCreate reads back.
        SignUpFragment fragment = new SignUpFragment();
        Bundle args = new Bundle();
        args.putString("gatedImageUrl", gatedImageUrl);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // The cast throws ClassCastException unless the host is an AppCompatActivity, so this
        // fragment can only be attached to one.
        mActivity = (AppCompatActivity) context;
        mContext = context;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            gatedImageUrl = getArguments().getString("gatedImageUrl");
        }
    }

    @SuppressLint("SourceLockedOrientationActivity")
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Portrait is requested before inflation, and nothing in this fragment resets it when the
        // fragment goes away.
        mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        rootView = inflater.inflate(R.layout.fragment_sign_up, container, false);
        // setNavigationBarColor exists only from API 21 (Lollipop), hence the version check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mActivity.getWindow().setNavigationBarColor(getResources().getColor(R.color.statusBarColor));
        }
        // initialize must run before action, because action attaches listeners and an adapter to
        // the views found here.
        initialize(rootView);
        action();
        return rootView;
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    private void initialize(View rootView) {
        etFirstName = rootView.findViewById(R.id.firstnameSignUp);
        etLastName = rootView.findViewById(R.id.lastnameSignUp);
        etEmail = rootView.findViewById(R.id.emailSignUp);
        etPassword = rootView.findViewById(R.id.passwordSignUp);
        ivPasswordShowHide = rootView.findViewById(R.id.password_show_hide);

        termscheck = rootView.findViewById(R.id.termscheckBox);
        terms = rootView.findViewById(R.id.terms);
        btnSignUp = rootView.findViewById(R.id.createAccountButton);
        loginacc = rootView.findViewById(R.id.signIn);

        etYear = rootView.findViewById(R.id.YYYY);
        etMonth = rootView.findViewById(R.id.MM);
        etDay = rootView.findViewById(R.id.DD);
        spnrGender = rootView.findViewById(R.id.gender_spinner);
        // Applies the starting state, masked because mIsShowPass starts false, so the field and
        // the eye icon agree from the first frame.
        showPassword(mIsShowPass);
    }

    private void action() {
        // Position 0 is a prompt rather than a choice.
        String[] items = new String[]{"Select gender", "Male", "Female"};
        ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<String>(mContext, R.layout.model_spinner_drop_down_item, items);
        spnrGender.setAdapter(spinnerAdapter);

        // Clearing the transformation method keeps the label's letter case as written, instead of
        // the all-caps form a button style may apply.
        btnSignUp.setTransformationMethod(null);

        terms.setOnClickListener(v -> {
            removeError();
            TermsOfUseFragment termsOfUseFragment = new TermsOfUseFragment();
            Utility.replaceFramgentWithBackStack(mContext, termsOfUseFragment);
        });

        // OR-ing in the underline flag keeps whatever paint flags the terms text already has.
        terms.setPaintFlags(terms.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

        ivPasswordShowHide.setOnClickListener(v -> {
            // Each tap flips the shared flag and reapplies it, so the shown or hidden state lives
            // in mIsShowPass, not in the view.
            mIsShowPass = !mIsShowPass;
            showPassword(mIsShowPass);
        });


        loginacc.setOnClickListener(v -> {
            // The gated image URL travels to the login screen so that path keeps the same target
            // as signup.
            Fragment loginFragment = LoginWithUserNamePasswordFragment.newInstance(gatedImageUrl);
            Utility.replaceFramgentWithBackStack(mActivity, loginFragment);
        });

        btnSignUp.setOnClickListener(v -> {
            // Connectivity is checked before any validation, so with no network the user sees only
            // the toast and existing field errors stay as they were.
            if (!Utility.isConnected(mContext)) {
                Toast.makeText(mContext, "No internet connection", Toast.LENGTH_LONG).show();
            } else {
                tryToSignUp();
            }
        });

        // The analytics instance must exist before logEvents uses it; because action runs on every
        // onCreateView, a screen view is logged each time the view is created.
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(mContext);

        logEvents();

    }

    // True while the password is shown in plain text; starts false so the field is masked.
    private boolean mIsShowPass = false;

    // Switching the transformation method moves the cursor, so the final setSelection puts it back
    // at the end of the text.
    private void showPassword(boolean isShowPass) {
        if (isShowPass) {
            etPassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            ivPasswordShowHide.setImageResource(R.drawable.ic_baseline_visibility_off_24);//change icon
        } else {
            etPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
            ivPasswordShowHide.setImageResource(R.drawable.ic_baseline_visibility_24);
        }
        etPassword.setSelection(etPassword.getText().toString().length());

    }

    // Checks run in a fixed order (first name, last name, email, password) and the chain stops at
    // the first failure, so only one field shows an error per tap; an empty first name with a bad
    // email marks only the first name.
    private void tryToSignUp() {
        // Clearing old errors first stops a message from an earlier tap lingering on a field that
        // now passes.
        removeError();
        String firstName, lastName, email, password;
        email = etEmail.getText().toString();
        firstName = etFirstName.getText().toString();
        // Lowercase copies let the link checks also catch "HTTP" or "Www".
        String firstNameLower = firstName.toLowerCase();
        lastName = etLastName.getText().toString();
        String lastNameLower = lastName.toLowerCase();
        password = etPassword.getText().toString();

        // trim makes a name of only spaces count as empty, while the name sent on success keeps
        // its original spaces.
        if (firstName.trim().isEmpty()) {
            etFirstName.setError(getString(R.string.error_first_name_empty));
        } else if (EmojiManager.containsEmoji(firstName)) {
            etFirstName.setError(getString(R.string.emoji_not_support));
        } else if (Pattern.compile(getString(R.string.special_char_regex)).matcher(firstName).find()) {
            etFirstName.setError(getString(R.string.special_char_not_support));

        } else if (firstNameLower.contains("http") || firstNameLower.contains("https") || firstNameLower.contains("ftp")
                || firstNameLower.contains("ftps") || firstNameLower.contains("www") || firstNameLower.contains("file")) {
            etFirstName.setError(getString(R.string.url_not_support));
        } else if (lastName.trim().isEmpty()) {
            etLastName.setError(getString(R.string.error_lastname_empty));

        } else if (EmojiManager.containsEmoji(lastName)) {
            etLastName.setError(getString(R.string.emoji_not_support));
        } else if (Pattern.compile(getString(R.string.special_char_regex)).matcher(lastName).find()) {
            etLastName.setError(getString(R.string.special_char_not_support));

        } else if (lastNameLower.contains("http") || lastNameLower.contains("https") || lastNameLower.contains("ftp")
                || lastNameLower.contains("ftps") || lastNameLower.contains("www") || lastNameLower.contains("file")) {
            etLastName.setError(getString(R.string.url_not_support));
        } else if (email.isEmpty()) {
            etEmail.setError("Enter your email address");
        } else if (!email.matches("[a-zA-Z0-9._-]+@[a-z0-9-]+(\\.[a-z0-9-]+)*\\.[a-z]+")) {
            etEmail.setError("Invalid email address");
        } else if (password.isEmpty()) {
            etPassword.setError("Enter your password");
        } else if (password.length() < 8) {
            // length() counts UTF-16 chars, so "abcdefg" (7) fails and "abcdefgh" (8) passes.
            etPassword.setError("Password must be min. 8 characters");
        } else {
            // birth date, gender and terms agreement are sent as fixed defaults
            createAccount(email, firstName, "1996", "01", "01", "none", lastName, password, false);
        }

    }


    // Clears errors on all seven input fields this fragment binds, including the birth-date ones.
    private void removeError() {
        etEmail.setError(null);
        etFirstName.setError(null);
        etLastName.setError(null);
        etPassword.setError(null);
        etDay.setError(null);
        etMonth.setError(null);
        etYear.setError(null);

    }

    // Returns as soon as the request is queued; the callbacks, which Retrofit delivers on the main
    // thread on Android, close the dialog and handle the result.
    private void createAccount(String email, String firstName, String year, String month, String day, String gender, String lastName, String password, boolean agree) {
        final ProgressDialog progressDialog = new ProgressDialog(mContext);
        progressDialog.setMessage("Please Wait...");
        // Non-cancelable so the user cannot dismiss it and tap again while the request is in
        // flight; both callbacks dismiss it.
        progressDialog.setCancelable(false);
        progressDialog.show();

        TalvinexApiClient.getClient(mContext).create(TalvinexApiInterface.class).registerWithEmail("https://www.photos-app.example/Account/Signup", firstName, lastName, gender, email, year, month, day, password, agree).enqueue(new Callback<JsonElement>() {
            @Override
            public void onResponse(@NonNull Call<JsonElement> call, @NonNull Response<JsonElement> response) {

                progressDialog.dismiss();
                // Retrofit leaves body() null for unsuccessful responses. This path therefore
                // records responseCode 0 and shows the user a generic message.
                if (!response.isSuccessful()) {
                    JSONObject object = new JSONObject();
                    try {
                        object.put("responseCode", 0);
                        setData(object);

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    Toast.makeText(mContext, "Something went wrong! please try again", Toast.LENGTH_LONG).show();

                }
                // Retrofit gives a null body for an unsuccessful response, so only successful ones
                // parse here.
                if (response.body() != null) {
                    // The Gson JsonElement is turned back into JSON text so org.json can parse it.
                    String bodyJson = response.body().toString();
                    try {
                        JSONObject object = new JSONObject(bodyJson);
                        setData(object);
                        // getBoolean throws JSONException if "result" is missing or not a boolean;
                        // the catch below then only prints the stack trace and no toast appears.
                        if (!object.getBoolean("result")) {
                            // Every false result is shown as an existing email, whatever else the
                            // body contains.
                            Toast.makeText(mContext, "This email already exists, please login", Toast.LENGTH_LONG).show();
                        } else {
                            OfflineInfo offlineInfo = new OfflineInfo(mContext);
                            offlineInfo.isSocialMediaProfile(false);
                            // Expects the id at user.Id in the body; a missing key throws, is
                            // caught below, and leaves the user on this form.
                            String userId = object.getJSONObject("user").getString("Id");
                            // The email and password typed here are handed to the code screen
                            // along with the new user id and the gated image URL.
                            Utility.replaceFramgentWithoutBackStack(mContext, InputCodeFragment.newInstance(userId, email, password, gatedImageUrl, true));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            }

            @Override
            public void onFailure(@NonNull Call<JsonElement> call, @NonNull Throwable e) {
                // Network or conversion failures take the same path as an HTTP error: dialog
                // closed, responseCode 0 stored, generic toast.
                progressDialog.dismiss();
                JSONObject object = new JSONObject();
                try {
                    object.put("responseCode", 0);
                    setData(object);
                } catch (JSONException ex) {
                    ex.printStackTrace();
                }
                Toast.makeText(mContext, "Something went wrong! please try again", Toast.LENGTH_LONG).show();

            }
        });


    }

    // Public, but within this class it is called only from the signup callbacks.
    public void setData(JSONObject data) {
        this.data = data;
    }


    // Sends a screen_view event naming this screen and class.
    private void logEvents() {
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.SCREEN_NAME, "Sign Up Screen");
        bundle.putString(FirebaseAnalytics.Param.SCREEN_CLASS, "SignUpFragment");
        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SCREEN_VIEW, bundle);
    }
}
