/*
 * Presents the start screen, where a user can open registration, open the username/password login,
 * read the terms or privacy pages, or sign in with a Google account. When the screen is created it
 * goes straight to the main feed if a stored token exists. The Google path runs in this order: a
 * tap builds the sign-in client, signIn launches the account picker, onActivityResult parses the
 * returned account, and updateUI copies its names and email into fields. loginWithFacebookOrGmail
 * then asks the server for a login by that email. If the server reports no account,
 * createAccountBySocialMedia registers one from the same fields; after either path returns a
 * token, a user-info request is made and its values are saved through OfflineInfo before
 * navigating on.
 */
package com.talvinex.photos.android.app.fragments.loginSignupFragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.facebook.CallbackManager;
import com.talvinex.photos.android.app.TalvinexAlarmReceiver;
import com.talvinex.photos.android.app.R;
import com.talvinex.photos.android.app.Utility;
import com.talvinex.photos.android.app.database.OfflineInfo;
import com.talvinex.photos.android.app.fragments.mainFeedFragments.MainFeedFragment;
import com.talvinex.photos.android.app.fragments.settingsFragments.DataPrivacyFragment;
import com.talvinex.photos.android.app.fragments.settingsFragments.TermsOfUseFragment;
import com.talvinex.photos.android.app.interfaces.TalvinexApiInterface;
import com.talvinex.photos.android.app.network.TalvinexApiClient;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.Scopes;
import com.google.android.gms.common.SignInButton;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.plus.Plus;
import com.google.android.gms.tasks.Task;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.JsonElement;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Implements the connection-failed listener because enableAutoManage in buildGoogleApiClient takes
 * this fragment as that listener; the connectivity listener only shows a toast.
 */
public class LoginWithSocialMediaFragment extends Fragment implements
        GoogleApiClient.OnConnectionFailedListener, TalvinexAlarmReceiver.ConnectivityReceiverListener {

    private View rootView;
    private TextView fake_google , terms_show , policy_show , loginacc;
    private TextView firstnameSignUp , lastnameSignUp , emailSignUp , passwordSignUp;
    private Button btnSignUpFree;
    /**
     * Set only from the "fb_url" argument and passed on to SignUpFragment, MainFeedFragment and
     * LoginWithUserNamePasswordFragment; it stays null when the Uri factory was used.
     */
    private String gatedImageId;
    /**
     * Set only from the "uploading_image_uri" argument; its null check decides which
     * LoginWithUserNamePasswordFragment factory the sign-in link uses.
     */
    private Uri uploadingImage;
    private SignInButton real_google;

    private Context mContext;
    private Activity mActivity;

    private final String TAG = LoginWithSocialMediaFragment.class.getSimpleName();
    /**
     * Request code passed to startActivityForResult and matched in onActivityResult to pick out
     * the Google sign-in result from other results.
     */
    private static final int RC_SIGN_IN = 9001;
    /**
     * Stays null until the Google button is first tapped; signIn returns early while it is null.
     */
    private GoogleSignInClient mGoogleSignInclient;
    private ProgressDialog mProgressDialog;
    private GoogleApiClient mGoogleApiClient;
    private CallbackManager callbackManager;

    /**
     * Filled by updateUI from the Google account and read later inside the login callback when a
     * new account must be registered; they hold empty strings until a sign-in succeeds.
     */
    private String gmailUserFirstName = "", gmailUserLastName = "", gmailUserEmail = "", gmailUserGender = "", gmailUserProPic = "";
    private JSONObject data = null;
    private TalvinexApiInterface apiService;
    private OfflineInfo offlineInfo;
    private FirebaseAnalytics mFirebaseAnalytics;

    /**
     * Stores the id under "fb_url", so the fragment created here has gatedImageId set and
     * uploadingImage null.
     */
    public static LoginWithSocialMediaFragment newInstance(String gatedImageId) {
        LoginWithSocialMediaFragment fragment = new LoginWithSocialMediaFragment();
        Bundle args = new Bundle();
        args.putString("fb_url", gatedImageId);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Stores the Uri under "uploading_image_uri", so the fragment created here has uploadingImage
     * set and gatedImageId null.
     */
    public static LoginWithSocialMediaFragment newInstance(Uri uploadingImage) {
        LoginWithSocialMediaFragment fragment = new LoginWithSocialMediaFragment();
        Bundle args = new Bundle();
        args.putParcelable("uploading_image_uri", uploadingImage);
        fragment.setArguments(args);
        return fragment;
    }

    public LoginWithSocialMediaFragment() {
        // Required empty public constructor
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);

        // The cast makes attaching to any host that is not an AppCompatActivity throw
        // ClassCastException.
        mActivity = (AppCompatActivity) context;
        this.mContext = context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Each factory puts only one key, so exactly one of the two checks below matches for
        // fragments made through them, and the other field stays null.
        if (getArguments() != null) {
            if (getArguments().containsKey("fb_url")) {
                gatedImageId = getArguments().getString("fb_url");
            }

            if (getArguments().containsKey("uploading_image_uri")) {
                uploadingImage = getArguments().getParcelable("uploading_image_uri");
            }
        }
    }

    @SuppressLint("SourceLockedOrientationActivity")
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment

        mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // initialize must run before action, because action attaches listeners to the views found
        // there and tryFastLogin reads the OfflineInfo created there.
        rootView = inflater.inflate(R.layout.fragment_starting_page, container, false);

        initialize(rootView);
        action();

        return rootView;
    }

    /**
     * Runs on every tap of the Google button, building a new client each time with profile and
     * email scopes, then connecting it.
     */
    private void buildGoogleApiClient() {
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestScopes(new Scope(Scopes.PROFILE))
                .requestScopes(new Scope(Scopes.PLUS_LOGIN))
                .requestProfile()
                .requestEmail()
                .build();

        // Any exception while building is printed and swallowed, which leaves mGoogleSignInclient
        // as before; signIn then does nothing if it was never set.
        try{
            if (getActivity() != null) {
                mGoogleApiClient = new GoogleApiClient.Builder(mContext)
                        .enableAutoManage(getActivity(), this)
                        .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
                        .addApi(Plus.API)
                        .build();

                mGoogleSignInclient = GoogleSignIn.getClient(getActivity() , gso);
                mGoogleApiClient.connect();
            }
        }catch (Exception e){
            e.printStackTrace();
        }

        real_google.setSize(SignInButton.SIZE_STANDARD);

    }

    /**
     * The progress dialog shown here stays up until onActivityResult receives RC_SIGN_IN, whether
     * the user picked an account or cancelled.
     */
    private void signIn() {
        if (mGoogleSignInclient == null) {
            return;
        }
        showProgressDialog();
        Intent signInIntent = mGoogleSignInclient.getSignInIntent();
        startActivityForResult(signInIntent, RC_SIGN_IN);
    }

    /**
     * getResult throws ApiException when the sign-in failed; that case only prints the stack
     * trace, so the user sees no message and no server call is made.
     */
    private void handleSignInResult(Task<GoogleSignInAccount> completedTask) {
        try {
            GoogleSignInAccount account = completedTask.getResult(ApiException.class);

            updateUI(account);

        } catch (ApiException e) {
            e.printStackTrace();
        }
    }

    /**
     * Copies the given and family names, email and, when present, the photo URL into fields, then
     * starts the server login. A null account does nothing.
     */
    private void updateUI(GoogleSignInAccount account){
        if (account != null) {
            String fullName = account.getDisplayName();
            gmailUserFirstName = account.getGivenName();
            gmailUserLastName = account.getFamilyName();
            gmailUserEmail = account.getEmail();
            String userId = account.getId();
            String profilePicUrl = "";
            if (account.getPhotoUrl() != null) {
                profilePicUrl = account.getPhotoUrl().toString();
                gmailUserProPic = profilePicUrl;
            }

            // The account details are already copied, so signing out here keeps the Google client
            // from staying signed in once the app has what it needs.
            mGoogleSignInclient.signOut();

            // Passes the email field, so the same value is also what createAccountBySocialMedia
            // later registers if the server has no such user.
            loginWithFacebookOrGmail(gmailUserEmail, gmailUserProPic);
        }
    }

    private void initialize(View rootView)
    {
        offlineInfo = new OfflineInfo(mContext);
        btnSignUpFree = rootView.findViewById(R.id.btn_sign_up);
        fake_google = rootView.findViewById(R.id.fake_google_btn);
        loginacc = rootView.findViewById(R.id.signIn);
        firstnameSignUp = rootView.findViewById(R.id.firstnameSignUp);
        lastnameSignUp = rootView.findViewById(R.id.lastnameSignUp);
        emailSignUp = rootView.findViewById(R.id.emailSignUp);
        passwordSignUp = rootView.findViewById(R.id.passwordSignUp);
        real_google = rootView.findViewById(R.id.real_google_btn);
        terms_show = rootView.findViewById(R.id.terms_show);
        policy_show = rootView.findViewById(R.id.policy_show);
    }

    /**
     * Runs tryFastLogin first, so a stored token replaces this screen before the listeners below
     * are of any use.
     */
    private void action()
    {
        tryFastLogin();

        // Tapping the button or any of the four sign-up text views opens the same SignUpFragment,
        // carrying gatedImageId.
        btnSignUpFree.setOnClickListener(v -> {
            Utility.replaceFramgentWithBackStack(mActivity, SignUpFragment.newInstance(gatedImageId));
        });

        firstnameSignUp.setOnClickListener(v -> {
            Utility.replaceFramgentWithBackStack(mActivity, SignUpFragment.newInstance(gatedImageId));
        });

        lastnameSignUp.setOnClickListener(v -> {
            Utility.replaceFramgentWithBackStack(mActivity, SignUpFragment.newInstance(gatedImageId));
        });

        emailSignUp.setOnClickListener(v -> {
            Utility.replaceFramgentWithBackStack(mActivity, SignUpFragment.newInstance(gatedImageId));
        });

        passwordSignUp.setOnClickListener(v -> {
            Utility.replaceFramgentWithBackStack(mActivity, SignUpFragment.newInstance(gatedImageId));
        });

        terms_show.setOnClickListener(view -> {
            Utility.replaceFramgentWithBackStack(mActivity, new TermsOfUseFragment());
        });

        policy_show.setOnClickListener(view -> {
            Utility.replaceFramgentWithBackStack(mActivity, new DataPrivacyFragment());
        });

        // Building the client just before signIn means the client exists when signIn checks
        // mGoogleSignInclient.
        fake_google.setOnClickListener(view -> {
            buildGoogleApiClient();
            signIn();
        });

        loginacc.setOnClickListener(v -> {
            if (uploadingImage == null) {
                Utility.replaceFramgentWithBackStack(mActivity, LoginWithUserNamePasswordFragment.newInstance(gatedImageId));
            } else {
                Utility.replaceFramgentWithBackStack(mActivity, LoginWithUserNamePasswordFragment.newInstance(uploadingImage));
            }
        });

        // apiService is created only after the listeners are set; no network call can run before
        // this, because the login calls start only from a sign-in result.
        apiService = TalvinexApiClient.getClient(mContext).create(TalvinexApiInterface.class);
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(mContext);
        logEvents();
    }



    /**
     * Logs a single screen_view event naming this screen and class each time action runs, which
     * happens on every onCreateView.
     */
    private void logEvents() {
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.SCREEN_NAME, "Login With Social Media Page");
        bundle.putString(FirebaseAnalytics.Param.SCREEN_CLASS, "LoginWithSocialMediaFragment");
        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SCREEN_VIEW, bundle);
    }

    /**
     * Asks the server to log in by email alone. A reply with a "res" of "false" triggers
     * registration, a reply without "res" counts as a login and stores the token, and any other
     * "res" value only dismisses the dialog.
     */
    private void loginWithFacebookOrGmail(String email, String profilePicUrl) {
        final ProgressDialog progressDialog = ProgressDialog.show(mContext, "",
                "Please wait...", true);
        progressDialog.show();

        String url = "https://www.photo-service.example/api/account/FbLogin?email=" + Uri.encode(email);

        apiService.commonGetRequestWithUrl(url)
                .enqueue(new Callback<JsonElement>() {
                    @Override
                    public void onResponse(@NonNull Call<JsonElement> call,
                                           @NonNull Response<JsonElement> response) {
                        progressDialog.dismiss();
                        try {
                            if (response.body() != null) {
                                String jsonResponse = response.body().toString();
                                JSONObject jsonObject = new JSONObject(jsonResponse);

                                if (jsonObject.has("res")) {
                                    // matches("false") succeeds only when the whole string is
                                    // exactly false; "False" or "false " fall through, so nothing
                                    // further happens.
                                    if (jsonObject.getString("res").matches("false")) {
                                        // The names and email come from the fields set by
                                        // updateUI, not from this method's parameters; the mobile
                                        // number and date arguments are fixed literals, and only
                                        // the picture URL is passed through.
                                        createAccountBySocialMedia(gmailUserFirstName, gmailUserLastName, "none" ,
                                                gmailUserEmail, "1996", "01", "01", profilePicUrl);
                                    }
                                } else {
                                    // Any reply without "res" counts as success. If "access_token"
                                    // is missing, getString throws and the outer catch shows the
                                    // failure toast instead.
                                    Toast.makeText(mContext, "Login Successful", Toast.LENGTH_LONG).show();
                                    offlineInfo.saveToken(jsonObject.getString("access_token"));
                                    offlineInfo.isSocialMediaProfile(true);

                                    // A second request, made only after the token is saved,
                                    // fetches the profile stored under "resultPayload".
                                    String url2 = "https://www.photo-service.example/api/account/GetUserInfo?userEmail=" + Uri.encode(email);

                                    apiService.commonGetRequestWithUrl(url2)
                                            .enqueue(new Callback<JsonElement>() {
                                                @Override
                                                public void onResponse(@NonNull Call<JsonElement> call,
                                                                       @NonNull Response<JsonElement> response) {
                                                    try {
                                                        if (response.body() != null) {
                                                            String jsonResponse = response.body().toString();
                                                            JSONObject jsonObject1 = new JSONObject(jsonResponse);
                                                            JSONObject jsonObject = jsonObject1.getJSONObject("resultPayload");

                                                            // Each getString or getInt throws if its key is
                                                            // missing. The catch below then shows a failure
                                                            // toast, but the values saved before that key are
                                                            // kept.
                                                            offlineInfo.saveUserEmail(jsonObject.getString("email"));
                                                            offlineInfo.saveUserName(jsonObject.getString("userName"));
                                                            offlineInfo.saveName(jsonObject.getString("name"));
                                                            offlineInfo.saveFirstName(jsonObject.getString("firstName"));
                                                            offlineInfo.saveLastName(jsonObject.getString("lastName"));
                                                            offlineInfo.saveUserId(jsonObject.getString("userId"));
                                                            offlineInfo.saveGender(jsonObject.getString("gender"));

                                                            offlineInfo.saveFollowingCounter(jsonObject.getInt("followingCount"));
                                                            offlineInfo.savePublicPicCounter(jsonObject.getInt("publicphotoCount"));
                                                            offlineInfo.saveMutualPicCounter(jsonObject.getInt("insiderphotoCount"));

                                                            // The stored interests flag simply mirrors the
                                                            // server's "interestField" boolean.
                                                            boolean notificationValue = jsonObject.getBoolean("interestField");

                                                            if (notificationValue) {
                                                                offlineInfo.saveInterests(true);
                                                            } else {
                                                                offlineInfo.saveInterests(false);
                                                            }

                                                            // Replacing without the back stack means Back from
                                                            // the feed does not return to this login screen.
                                                            Utility.replaceFramgentWithoutBackStack(mActivity, MainFeedFragment.newInstance(gatedImageId));
                                                        }
                                                    } catch (Exception e) {
                                                        Toast.makeText(mContext, "Login failed! Please try again",
                                                                Toast.LENGTH_LONG).show();
                                                        e.printStackTrace();
                                                    }
                                                }

                                                @Override
                                                public void onFailure(@NonNull Call<JsonElement> call,
                                                                      @NonNull Throwable t) {
                                                    Toast.makeText(mContext, "Login failed! Please try again",
                                                            Toast.LENGTH_LONG).show();
                                                }
                                            });

                                }
                            }
                        } catch (Exception e) {
                            Toast.makeText(mContext, "Login failed! Please try again", Toast.LENGTH_LONG).show();
                            e.printStackTrace();
                        }
                        // The dialog is dismissed again after the try, so it is closed whether or
                        // not parsing threw.
                        progressDialog.dismiss();
                    }

                    @Override
                    public void onFailure(@NonNull Call<JsonElement> call, @NonNull Throwable t) {
                        progressDialog.dismiss();
                        Toast.makeText(mContext, "Login failed! Please try again", Toast.LENGTH_LONG).show();
                    }
                });
    }

    /**
     * Registers a user from the Google details. A "res" of "false" shows the server's "msg" in an
     * alert. A reply without "res" stores the token, picture URL and social-profile flag, fetches
     * the user info as the login path does, and opens ProfileCompleteFragment.
     */
    private void createAccountBySocialMedia(String firstName, String lastName, String mobileNumber , String email, String year, String month, String day, String profilePicUrl) {
        final ProgressDialog progressDialog = ProgressDialog.show(mContext, "",
                "Signing In. Please wait...", true);
        progressDialog.show();
        // profilePicUrl is not part of this request; it is only saved locally after registration
        // succeeds.
        apiService.registerWithSocialMedia(firstName, lastName, mobileNumber ,email, year, month, day)
                .enqueue(new Callback<JsonElement>() {
                    @Override
                    public void onResponse(@NonNull Call<JsonElement> call, @NonNull Response<JsonElement> response) {
                        progressDialog.dismiss();
                        try {
                            if (response.body() != null) {
                                String jsonResponse = response.body().toString();
                                JSONObject jsonObject = new JSONObject(jsonResponse);

                                if (jsonObject.has("res")) {
                                    // Here equals is used, which gives the same result as matches
                                    // for the literal "false".
                                    if (jsonObject.getString("res").equals("false")) {
                                        new AlertDialog.Builder(mContext)
                                                .setMessage(jsonObject.getString("msg"))
                                                .setPositiveButton(android.R.string.ok, null)
                                                .show();
                                    }
                                } else {
                                    offlineInfo.saveToken(jsonObject.getString("access_token"));
                                    Toast.makeText(mContext, "Registration Successful", Toast.LENGTH_LONG).show();

                                    // Saved only on the registration path; the login path does not
                                    // store a profile picture URL.
                                    offlineInfo.saveProfilePicUrl(profilePicUrl);
                                    offlineInfo.isSocialMediaProfile(true);

                                    String url2 = "https://www.photo-service.example/api/account/GetUserInfo?userEmail=" + Uri.encode(email);

                                    apiService.commonGetRequestWithUrl(url2)
                                            .enqueue(new Callback<JsonElement>() {
                                                @Override
                                                public void onResponse(@NonNull Call<JsonElement> call,
                                                                       @NonNull Response<JsonElement> response) {
                                                    try {
                                                        if (response.body() != null) {
                                                            String jsonResponse = response.body().toString();
                                                            JSONObject jsonObject1 = new JSONObject(jsonResponse);
                                                            JSONObject jsonObject = jsonObject1.getJSONObject("resultPayload");

                                                            offlineInfo.saveUserEmail(jsonObject.getString("email"));
                                                            offlineInfo.saveUserName(jsonObject.getString("userName"));
                                                            offlineInfo.saveName(jsonObject.getString("name"));
                                                            offlineInfo.saveFirstName(jsonObject.getString("firstName"));
                                                            offlineInfo.saveLastName(jsonObject.getString("lastName"));
                                                            offlineInfo.saveUserId(jsonObject.getString("userId"));
                                                            offlineInfo.saveGender(jsonObject.getString("gender"));

                                                            offlineInfo.saveFollowingCounter(jsonObject.getInt("followingCount"));
                                                            offlineInfo.savePublicPicCounter(jsonObject.getInt("publicphotoCount"));
                                                            offlineInfo.saveMutualPicCounter(jsonObject.getInt("insiderphotoCount"));

                                                            boolean notificationValue = jsonObject.getBoolean("interestField");

                                                            if (notificationValue) {
                                                                offlineInfo.saveInterests(true);
                                                            } else {
                                                                offlineInfo.saveInterests(false);
                                                            }

                                                            // Sends the newly registered user to
                                                            // ProfileCompleteFragment rather than the feed,
                                                            // again without a back stack entry.
                                                            Utility.replaceFramgentWithoutBackStack(mActivity, ProfileCompleteFragment.newInstance());
                                                        }
                                                    } catch (Exception e) {
                                                        Toast.makeText(mContext,
                                                                "Registration failed! Please try again",
                                                                Toast.LENGTH_LONG).show();
                                                        e.printStackTrace();
                                                    }
                                                }

                                                @Override
                                                public void onFailure(@NonNull Call<JsonElement> call,
                                                                      @NonNull Throwable t) {
                                                    Toast.makeText(mContext,
                                                            "Registration failed! Please try again",
                                                            Toast.LENGTH_LONG).show();
                                                }
                                            });
                                }
                            }
                        } catch (JSONException e) {
                            // Only JSONException is caught here, unlike the login callback, which
                            // catches every Exception.
                            Toast.makeText(mContext, "Registration failed! Please try again",
                                    Toast.LENGTH_LONG).show();
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(@NonNull Call<JsonElement> call, @NonNull Throwable t) {
                        progressDialog.dismiss();
                        Toast.makeText(mContext, "Registration failed! Please try again",
                                Toast.LENGTH_LONG).show();
                    }
                });
    }

    /**
     * Only a connected client is signed out, detached from the activity's auto-management, and
     * disconnected; a client that never connected is left untouched.
     */
    @Override
    public void onStop() {
        super.onStop();
        if(mGoogleApiClient != null)
        {
            if(mGoogleApiClient.isConnected())
            {
                mGoogleSignInclient.signOut();
                if (getActivity() != null) {
                    mGoogleApiClient.stopAutoManage(getActivity());
                }
                mGoogleApiClient.disconnect();
            }
        }
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
    }

    /**
     * Reuses a single indeterminate dialog, creating it on first use, so repeated sign-in attempts
     * show the same instance.
     */
    private void showProgressDialog() {
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(mContext);
            mProgressDialog.setMessage("Please Wait...");
            mProgressDialog.setIndeterminate(true);
        }

        mProgressDialog.show();
    }

    /**
     * Checks isShowing so that a result arriving with no visible dialog does not dismiss one.
     */
    private void hideProgressDialog() {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }

    public JSONObject getData() {
        return data;
    }

    public void setData(JSONObject data) {
        this.data = data;
    }

    /**
     * A stored token longer than one character counts as a session: "ab" opens the main feed,
     * while "" or "a" keeps this screen.
     */
    private void tryFastLogin() {
        String tokenId = offlineInfo.getToken();

        if (tokenId.length() > 1) {
            Utility.replaceFramgentWithoutBackStack(mActivity, MainFeedFragment.newInstance(gatedImageId));
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // callbackManager is forwarded the result only when it is set, before the Google handling
        // below.
        if (callbackManager != null) {
            callbackManager.onActivityResult(requestCode, resultCode, data);
        }

        super.onActivityResult(requestCode, resultCode, data);

        // Result returned from launching the Intent from GoogleSignInClient.getSignInIntent(...);
        if (requestCode == RC_SIGN_IN) {
            // Any RC_SIGN_IN result closes the dialog shown by signIn, including a cancelled
            // picker.
            hideProgressDialog();
        }
        // Only a RESULT_OK sign-in is parsed; a cancelled picker ends with the dialog hidden and
        // nothing else done.
        if (requestCode == RC_SIGN_IN && resultCode == Activity.RESULT_OK) {
            // The Task returned from this call is always completed, no need to attach
            // a listener.
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            handleSignInResult(task);
        }
    }

    @Override
    public void onNetworkConnectionChanged(boolean isConnected) {
        // Shows the same string resource whatever isConnected is.
        Toast.makeText(mContext, getString(R.string.txt_count_not_refresh),
                Toast.LENGTH_LONG).show();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // When onStop has already disconnected the client, isConnected is false and this block is
        // skipped.
        if(mGoogleApiClient != null)
        {
            if(mGoogleApiClient.isConnected())
            {
                mGoogleSignInclient.signOut();
                if (getActivity() != null) {
                    mGoogleApiClient.stopAutoManage(getActivity());
                }
                mGoogleApiClient.disconnect();
            }
        }
    }

}
