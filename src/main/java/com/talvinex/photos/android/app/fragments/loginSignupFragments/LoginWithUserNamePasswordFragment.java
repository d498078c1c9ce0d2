/*
 * Shows an email-and-password login screen, checks that both fields are filled and, when the
 * device is online, signs the user in through two chained Retrofit calls. The first call exchanges
 * the credentials for an access token, and only when that succeeds does the second fetch the
 * profile, whose fields are written into OfflineInfo. Setup runs in a fixed order: onAttach stores
 * the host, onCreateView inflates, initialize binds the views, and action wires listeners and
 * analytics. After a confirmed-email login the back stack is cleared and the main feed replaces
 * this screen; an unconfirmed email goes to Utility.verifyEmail instead.
 */
package com.talvinex.photos.android.app.fragments.loginSignupFragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.talvinex.photos.android.app.R;
import com.talvinex.photos.android.app.Utility;
import com.talvinex.photos.android.app.database.OfflineInfo;
import com.talvinex.photos.android.app.fragments.mainFeedFragments.MainFeedFragment;
import com.talvinex.photos.android.app.interfaces.TalvinexApiInterface;
import com.talvinex.photos.android.app.network.TalvinexApiClient;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.JsonElement;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public class LoginWithUserNamePasswordFragment extends Fragment {
    private EditText email;
    private EditText password;

    private Button login;
    private TextView forgotpass;
    private TextView signup;

    /**
     * Filled from the "fb_url" argument in action when that key is present; otherwise it stays
     * null.
     */
    private String gatedImageId;
    /**
     * Created in action from mContext, so it exists only after onAttach has run, and both network
     * callbacks write the token and profile through it.
     */
    private OfflineInfo offlineInfo;
    private String TAG = "LoginWithUserNamePasswordFragment";
    /**
     * Both are set in onAttach and used for toasts, dialogs, analytics and fragment navigation.
     */
    private Context mContext;
    private Activity mActivity;
    private FirebaseAnalytics mFirebaseAnalytics;

    private ImageView ivPasswordShowHide;
    /**
     * Starts false, so the password is masked when the view is first built, and each tap on the
     * eye icon flips it.
     */
    private boolean mIsShowPass = false;


    public LoginWithUserNamePasswordFragment() {
    }

    /**
     * Puts the Uri into the arguments under "uploading_image_uri".
     */
    public static LoginWithUserNamePasswordFragment newInstance(Uri uri) {
        LoginWithUserNamePasswordFragment fragment = new LoginWithUserNamePasswordFragment();
        Bundle args = new Bundle();
        args.putParcelable("uploading_image_uri", uri);
        fragment.setArguments(args);
        return fragment;
    }


    /**
     * Despite the parameter name, the value is stored under the "fb_url" key, which action copies
     * into gatedImageId.
     */
    public static LoginWithUserNamePasswordFragment newInstance(String fb_access_token) {
        LoginWithUserNamePasswordFragment fragment = new LoginWithUserNamePasswordFragment();
        Bundle args = new Bundle();
        args.putString("fb_url", fb_access_token);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // The cast requires the host to be an AppCompatActivity; any other host throws
        // ClassCastException here. The stored activity is later cast again to reach its support
        // fragment manager.
        mActivity = (AppCompatActivity) context;
        mContext = context;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @SuppressLint("SourceLockedOrientationActivity")
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        //forcefully set view in portrait mode
        mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // initialize must run before action, because action sets visibility and listeners on the
        // views that initialize looks up.
        View view = inflater.inflate(R.layout.fragment_login, container, false);
        initialize(view);
        action(view);
        return view;
    }


    private void initialize(View view) {
        email = view.findViewById(R.id.emailEditText);
        password = view.findViewById(R.id.passwordEditText);
        login = view.findViewById(R.id.logInButton);
        forgotpass = view.findViewById(R.id.forgotPass);

        signup = view.findViewById(R.id.signup);
        ivPasswordShowHide = view.findViewById(R.id.password_show_hide);

        // Applies the starting masked state and eye icon before the user touches the toggle.
        showPassword(mIsShowPass);
    }

    private void action(final View view) {
        offlineInfo = new OfflineInfo(mContext);

        // Arguments are optional: a fragment built with the constructor has none, and a Uri-built
        // one has no "fb_url" key, so gatedImageId stays null in both cases.
        if (getArguments() != null) {
            if (getArguments().containsKey("fb_url")) {
                gatedImageId = getArguments().getString("fb_url");
            }
        }

        email.setVisibility(View.VISIBLE);
        password.setVisibility(View.VISIBLE);
        login.setVisibility(View.VISIBLE);
        forgotpass.setVisibility(View.VISIBLE);

        ivPasswordShowHide.setOnClickListener(v -> {
            mIsShowPass = !mIsShowPass;
            showPassword(mIsShowPass);
        });

        forgotpass.setOnClickListener(v -> {
            // Both links add the next screen with a back-stack entry, so Back returns to this
            // login form.
            Utility.replaceFramgentWithBackStack(mActivity, new VerifyEmailFragment());

        });

        signup.setOnClickListener(view1 -> {
            Utility.replaceFramgentWithBackStack(mActivity, new SignUpFragment());
        });


        // Removes any text transformation on the button label, such as all-caps from the theme, so
        // the text shows as written.
        login.setTransformationMethod(null);
        login.setOnClickListener(view1 -> {
            // The keyboard is hidden before the checks so a field error or the snackbar is not
            // covered by it.
            Utility.hideSoftKeyBoard(mContext, view);
            if (Utility.isConnected(mContext)) {
                String enteredPassword = password.getText().toString();
                String enteredEmail = email.getText().toString();
                if (enteredPassword.isEmpty() && enteredEmail.isEmpty()) {
                    email.setError("Email cannot be empty");
                    password.setError("Password cannot be empty");
                } else if (enteredPassword.isEmpty()) {
                    password.setError("Password cannot be empty");
                } else if (enteredEmail.isEmpty()) {
                    email.setError("Email cannot be empty");
                } else {
                    saveUserInfo(enteredEmail, enteredPassword);
                }
            } else {
                // Offline, no request is made; the Retry action repeats the same field checks and
                // calls saveUserInfo directly, without checking the connection again.
                Snackbar.make(view, "No Internet Connection", Snackbar.LENGTH_LONG)
                        .setActionTextColor(getResources().getColor(R.color.lightViolate))
                        .setAction("Retry", view2 -> {
                            String enteredPassword = password.getText().toString();
                            String enteredEmail = email.getText().toString();
                            if (enteredPassword.isEmpty() && enteredEmail.isEmpty()) {
                                email.setError("Email cannot be empty");
                                password.setError("Password cannot be empty");
                            } else if (enteredPassword.isEmpty()) {
                                password.setError("Password cannot be empty");
                            } else if (enteredEmail.isEmpty()) {
                                email.setError("Email cannot be empty");
                            } else {
                                saveUserInfo(enteredEmail, enteredPassword);
                            }
                        }).show();
            }
        });

        // Obtain the FirebaseAnalytics instance.
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(mContext);
        // Logs a screen view each time the view is created, because action runs from onCreateView.
        logEvents();
    }


    /**
     * Sends a standard screen_view event carrying a readable screen name and this class's simple
     * name.
     */
    private void logEvents() {
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.SCREEN_NAME, "Login With Email and Password Screen");
        bundle.putString(FirebaseAnalytics.Param.SCREEN_CLASS, LoginWithUserNamePasswordFragment.class.getSimpleName());
        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SCREEN_VIEW, bundle);
    }

    /**
     * Makes the token request and, on success, the profile request. All results reach the user as
     * toasts or navigation, and the progress dialog is dismissed on every exit path of the first
     * call.
     */
    private void saveUserInfo(final String userEmail, String password) {
        // The dialog is indeterminate and shown at once by ProgressDialog.show.
        final ProgressDialog progressDialog = ProgressDialog.show(mContext, "", "Logging in. Please wait...", true);
        progressDialog.show();

        Retrofit mRetrofit = TalvinexApiClient.getClient(mContext);
        TalvinexApiInterface apiInterface = mRetrofit.create(TalvinexApiInterface.class);
        Call<JsonElement> call = apiInterface.login("https://www.photoshare.example/api/account/LoginToken", userEmail, password);
        // This copy is what the nested profile callback later stores as the user's password.
        final String finalPassword = password;
        call.enqueue(new Callback<JsonElement>() {
            @Override
            public void onResponse(@NonNull Call<JsonElement> call, @NonNull final Response<JsonElement> response) {
                // Dismissed before any parsing, so an exception in the try block cannot leave the
                // dialog open.
                progressDialog.dismiss();
                try {
                    if (response.isSuccessful()) {
                        if (response.body() != null) {
                            JSONObject jsonObject = new JSONObject(response.body().toString());
                            // A "res" key marks a rejected login, whose "msg" text is shown;
                            // without it the body is taken as a token response.
                            if (!jsonObject.has("res")) {
                                final String baseString = "https://www.photoshare.example/api/account/GetUserInfo?userEmail=" + Uri.encode(userEmail);
                                // save token
                                offlineInfo.saveToken(jsonObject.getString("access_token"));
                                Call<JsonElement> call2 = apiInterface.commonGetRequestWithUrl(baseString);
                                // Only reached after a token was saved. If this call fails, that
                                // token stays stored and the user remains on this screen.
                                call2.enqueue(new Callback<JsonElement>() {
                                    @Override
                                    public void onFailure(@NonNull Call<JsonElement> call, @NonNull Throwable t) {
                                        Toast.makeText(mContext, "Incorrect password, please try again", Toast.LENGTH_LONG).show();
                                        progressDialog.dismiss();
                                    }

                                    @Override
                                    public void onResponse(@NonNull Call<JsonElement> call, @NonNull Response<JsonElement> response2) {
                                        progressDialog.dismiss();
                                        // A non-successful response or a null body ends silently
                                        // here, with the dialog dismissed and no toast.
                                        if (response2.isSuccessful()) {
                                            if (response2.body() != null) {
                                                try {
                                                    JSONObject jsonObject2 = new JSONObject(response2.body().toString());
                                                    // Every field read below is required: getString,
                                                    // getInt or getBoolean throws JSONException when a
                                                    // key is missing or has the wrong type, which skips
                                                    // all later saves and shows the incorrect-password
                                                    // toast.
                                                    JSONObject personalInfo = jsonObject2.getJSONObject("resultPayload");

                                                    offlineInfo.saveUserEmail(personalInfo.getString("email"));
                                                    offlineInfo.saveUserName(personalInfo.getString("userName"));
                                                    offlineInfo.saveUserPassword(finalPassword);
                                                    offlineInfo.saveName(personalInfo.getString("name"));
                                                    offlineInfo.saveFirstName(personalInfo.getString("firstName"));
                                                    offlineInfo.saveLastName(personalInfo.getString("lastName"));
                                                    offlineInfo.saveProfilePicUrl(personalInfo.getString("profilePicURL"));
                                                    offlineInfo.saveUserId(personalInfo.getString("userId"));
                                                    offlineInfo.saveGender(personalInfo.getString("gender"));
                                                    offlineInfo.saveFollowingCounter(personalInfo.getInt("followingCount"));
                                                    offlineInfo.savePublicPicCounter(personalInfo.getInt("publicphotoCount"));
                                                    offlineInfo.saveMutualPicCounter(personalInfo.getInt("insiderphotoCount"));
                                                    offlineInfo.saveIsAmbassador(personalInfo.getBoolean("isBrandAmbassador"));
                                                    offlineInfo.saveIsVerified(personalInfo.getBoolean("isVerified"));

                                                    // Stored as the string "verified" or "not_verified",
                                                    // not as a boolean.
                                                    String isEmailVerified;
                                                    if (personalInfo.getBoolean("emailConfirmed")) {
                                                        isEmailVerified = "verified";
                                                        offlineInfo.saveIsEmailVerified(isEmailVerified);
                                                    } else {
                                                        isEmailVerified = "not_verified";
                                                        offlineInfo.saveIsEmailVerified(isEmailVerified);
                                                    }

                                                    // With an unconfirmed email the interests and
                                                    // social-profile flags are not saved and navigation
                                                    // is handed to Utility.verifyEmail using the email
                                                    // just stored.
                                                    if (!personalInfo.getBoolean("emailConfirmed")) {
                                                        Utility.verifyEmail(mContext, offlineInfo.getUserEmail(), true);
                                                    } else {
                                                        boolean isInterest = personalInfo.getBoolean("interestField");
                                                        offlineInfo.saveInterests(isInterest);
                                                        offlineInfo.isSocialMediaProfile(false);
                                                        Toast.makeText(mContext, "Login successful", Toast.LENGTH_LONG).show();

                                                        ((AppCompatActivity) mActivity).getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);

                                                        // Added without a back-stack entry, so the feed
                                                        // becomes the bottom screen.
                                                        Utility.replaceFramgentWithoutBackStack(mActivity, MainFeedFragment.newInstance("Nothing"));
                                                    }
                                                } catch (JSONException e) {
                                                    Toast.makeText(mContext, "Incorrect password, please try again", Toast.LENGTH_LONG).show();
                                                    e.printStackTrace();
                                                }
                                            }
                                        }
                                    }
                                });
                            } else {
                                Toast.makeText(mContext, jsonObject.getString("msg"), Toast.LENGTH_LONG).show();
                            }
                        } else {
                            // A successful response with an empty body is read as an unknown
                            // account.
                            Toast.makeText(mContext, "No user found, please sign up", Toast.LENGTH_LONG).show();
                        }
                    } else {
                        // Any non-2xx status, not only a wrong password, shows this message.
                        Toast.makeText(mContext, "Incorrect password, please try again", Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    Toast.makeText(mContext, "Incorrect password, please try again", Toast.LENGTH_LONG).show();
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(@NonNull Call<JsonElement> call, @NonNull Throwable t) {
                progressDialog.dismiss();
                Toast.makeText(mContext, "Failed! Please try again", Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Swaps the password field between plain and masked text and sets the eye icon to match: when
     * the text is shown, the icon offers to hide it.
     */
    private void showPassword(boolean isShowPass) {
        if (isShowPass) {
            password.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            ivPasswordShowHide.setImageResource(R.drawable.ic_baseline_visibility_off_24);
        } else {
            password.setTransformationMethod(PasswordTransformationMethod.getInstance());
            ivPasswordShowHide.setImageResource(R.drawable.ic_baseline_visibility_24);
        }
        // Puts the cursor back at the end of the text after the transformation swap, so further
        // typing appends.
        password.setSelection(password.getText().toString().length());
    }
}
