/*
 * Asks the user for an emailed verification code and checks it with the backend in one of three
 * modes taken from the arguments: confirming the email of an already stored account, confirming a
 * new sign-up, or confirming a forgotten-password request. onCreate reads the mode and user data,
 * and onCreateView binds the views and wires the submit and resend listeners. send posts the code.
 * After a good code, the email-verification and sign-up modes call saveUserInfo. saveUserInfo
 * fetches a login token and then the user's profile, stores both through OfflineInfo, and moves on
 * to the main feed or to profile completion. The forgot-password mode opens ChangePasswordFragment
 * instead.
 */
package com.talvinex.photos.android.app.fragments.loginSignupFragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.talvinex.photos.android.app.R;
import com.talvinex.photos.android.app.Utility;
import com.talvinex.photos.android.app.database.OfflineInfo;
import com.talvinex.photos.android.app.fragments.mainFeedFragments.MainFeedFragment;
import com.talvinex.photos.android.app.interfaces.TalvinexApiInterface;
import com.talvinex.photos.android.app.network.TalvinexApiClient;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.JsonElement;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class InputCodeFragment extends Fragment {
    private View rootView;
    Context mContext;
    private String userEmail;
    private boolean isSignUp;
    /**
     * Selects the email-verification mode; the submit listener and send test it before isSignUp,
     * so it wins when both are true.
     */
    private boolean isEmailVerified = false;
    private Activity mActivity;
    /**
     * Rebuilt on every submit from the current mode and the typed code.
     */
    private String serverUrl;
    private TextView resend;
    private EditText etCodeinput;
    private Button btnSubmit;
    /**
     * Created in initialize, so it is null until the view exists; the submit listener and send
     * read the stored user id and password from it.
     */
    private OfflineInfo offlineInfo;
    /**
     * password starts empty and is replaced from the arguments only in sign-up mode, which is also
     * the only mode that sets userId.
     */
    private String userId,password = "";
    private String gatedImageUrl;
    private FirebaseAnalytics mFirebaseAnalytics;
    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        mActivity = (AppCompatActivity) context;
        mContext =context;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            // The containsKey guards keep the false defaults when a flag was not stored. The
            // email-only factory stores both flags; the sign-up factory stores only is_signup.
            if (getArguments().containsKey("is_signup")) {
                isSignUp = getArguments().getBoolean("is_signup");
            }
            if (getArguments().containsKey("is_email_verified")) {
                isEmailVerified = getArguments().getBoolean("is_email_verified");
            }
            // Sign-up data is read only when the flag is set, so in the other modes userId stays
            // null and password keeps its empty default.
            if (isSignUp) {
                userId = getArguments().getString("user_id");
                password =getArguments().getString("password");
                gatedImageUrl =getArguments().getString("gatedImageUrl");
            }
            userEmail = getArguments().getString("user_email");
        }

    }
    @SuppressLint("SourceLockedOrientationActivity")
    @Override
    public View onCreateView(@NonNull  LayoutInflater inflater,  ViewGroup container, Bundle savedInstanceState) {
        mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        rootView=inflater.inflate( R.layout.fragment_input_code, container,false);
        initialize(rootView);
        action();
        return rootView;
    }

    private void action(){
        // Clearing the transformation method removes the button's default all-caps transformation,
        // so the label keeps the case set in the layout.
        btnSubmit.setTransformationMethod(null);
        // ORs in the underline flag so the paint flags already set stay in place.
        resend.setPaintFlags(resend.getPaintFlags() |   Paint.UNDERLINE_TEXT_FLAG);
        btnSubmit.setOnClickListener(v -> {
            Utility.hideSoftKeyBoard(mContext,rootView);
            // An empty code only sets an inline error on the field; no request is made.
            if(etCodeinput.getText().toString().isEmpty()){
                etCodeinput.setError("Enter your code here");
            }
            else {
                // Mode priority: email verification uses the user id stored in OfflineInfo,
                // sign-up uses the userId argument, and anything else uses the email-based
                // forgot-password check. Each value is percent-encoded, so a code typed as "12 34"
                // is sent as 12%2034.
                if(isEmailVerified){
                    serverUrl = "https://www.talvinex.com/Account/Confirmcode?userid=" +
                            Uri.encode(offlineInfo.getUserId()) + "&confirmCode=" + Uri.encode(etCodeinput.getText().toString());
                }
                else if(isSignUp){
                    serverUrl = "https://www.talvinex.com/Account/Confirmcode?userid=" +
                            Uri.encode(userId) + "&confirmCode=" + Uri.encode(etCodeinput.getText().toString());
                }else {
                    serverUrl = "https://www.talvinex.com/api/forgetpassword/ForgetConfirmCode?email=" +
                            Uri.encode(userEmail) + "&confirmCode=" + Uri.encode(etCodeinput.getText().toString());
                }
                send(serverUrl);
            }

        });
        resend.setOnClickListener(v -> {
            // Only sign-up mode resends by user id; every other mode, including email
            // verification, resends through the email-based request.
            if(isSignUp){
                String reSendUrl = "https://www.talvinex.com/Account/SendCodeAgain?id=" + Uri.encode(userId);
                reSendCode(reSendUrl);
            } else {
                String reSendUrl = "https://www.talvinex.com/api/forgetpassword/SendCodeAgainForEmail?email=" + Uri.encode(userEmail);
                reSendCode(reSendUrl);
            }

        });

        //..Google analytics......
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(mContext);
        // Logs one screen-view event each time the view is created.
        logEvents();
    }

    private void initialize(View rootView){
        // OfflineInfo is built from mContext, which onAttach sets before onCreateView runs.
        offlineInfo = new OfflineInfo(mContext);
        resend = rootView.findViewById(R.id.resend);
        btnSubmit = rootView.findViewById(R.id.submit);
        etCodeinput = rootView.findViewById(R.id.numberinput);
    }
    private void logEvents(){
        Bundle params = new Bundle();
        params.putString(FirebaseAnalytics.Param.SCREEN_NAME, "Input Verification Code");
        params.putString(FirebaseAnalytics.Param.SCREEN_CLASS,"InputCodeFragment");
        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SCREEN_VIEW, params);
    }

    /**
     * Sign-up factory: carries the new account's id, email, password and gatedImageUrl plus the
     * sign-up flag. is_email_verified is not stored, so onCreate leaves it false.
     */
    public static InputCodeFragment newInstance(String userId, String userEmail,String password,String gatedImageUrl, boolean isSignUp) {
        InputCodeFragment fragment = new InputCodeFragment();
        Bundle args = new Bundle();
        args.putString("user_id", userId);
        args.putString("user_email", userEmail);
        args.putString("password",password);
        args.putString("gatedImageUrl",gatedImageUrl);
        args.putBoolean("is_signup", isSignUp);
        fragment.setArguments(args);
        return fragment;
    }
    /**
     * Factory for the code-only modes: stores the email and both flags but no user id or password.
     * With isEmailVerified true, the user id comes from OfflineInfo; with both flags false, this
     * is the forgot-password flow.
     */
    public static InputCodeFragment newInstance(String userEmail,  boolean isSignUp, boolean isEmailVerified) {
        InputCodeFragment fragment = new InputCodeFragment();
        Bundle args = new Bundle();
        args.putString("user_email", userEmail);
        args.putBoolean("is_signup", isSignUp);
        args.putBoolean("is_email_verified", isEmailVerified);
        fragment.setArguments(args);
        return fragment;
    }
    private void reSendCode(String url) {

        // Not cancelable, so back and outside taps cannot close it while the resend runs; both
        // callbacks dismiss it.
        final ProgressDialog dialog = new ProgressDialog(mContext);
        dialog.setMessage("Resending code...");
        dialog.setCancelable(false);
        dialog.show();
        TalvinexApiInterface talvinexApiInterface = TalvinexApiClient.getClient(mContext).create(TalvinexApiInterface.class);
        Call<JsonElement> getNumberCall = talvinexApiInterface.commonGetRequestWithUrl(url);
        getNumberCall.enqueue(new Callback<JsonElement>() {
            @Override
            public void onResponse(@NonNull Call<JsonElement> call, @NonNull Response<JsonElement> response) {
                dialog.dismiss();
                try {
                    // A null body, such as a non-2xx reply gives, only closes the dialog and shows
                    // no message.
                    if (response.body() != null) {
                        JSONObject mainObject = new JSONObject(response.body().toString());
                        dialog.dismiss();
                        // Any result other than the string "false" counts as success; Android's
                        // JSONObject.getString also turns a boolean false into "false". A missing
                        // result key throws JSONException, which is only logged.
                        if (!mainObject.getString("result").equals("false")) {
                            Toast.makeText(mContext, "Successfully resent. Check your email", Toast.LENGTH_LONG).show();
                        }

                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(@NonNull Call<JsonElement> call, @NonNull Throwable t) {
                dialog.dismiss();
            }
        });
    }
    /**
     * Logs in with the given email and password, then loads the profile and stores it locally. The
     * two requests are chained: the profile call is made only after the token reply is parsed and
     * its access_token saved. One progress dialog stays up across both requests.
     */
    private void saveUserInfo(boolean isSignUpOrNot,String userName, String password) {
        // Builds its own OfflineInfo on the same context instead of using the field.
        OfflineInfo offlineInfo= new OfflineInfo(mContext);
        final ProgressDialog dialog = ProgressDialog.show(mContext, "", "Please wait...", true);
        dialog.show();
        String loginTokenUrl = "https://www.talvinex.com/api/account/LoginToken";
        TalvinexApiInterface talvinexApiInterface = TalvinexApiClient.getClient(mContext).create(TalvinexApiInterface.class);
        // login receives the token URL together with the credentials.
        Call<JsonElement> loginTokenCall = talvinexApiInterface.login(loginTokenUrl, userName, password);
        loginTokenCall.enqueue(new Callback<JsonElement>() {
            @Override
            public void onResponse(@NonNull Call<JsonElement> call, @NonNull Response<JsonElement> response) {

                try {
                    if (response.body() != null) {
                        JSONObject mainObject = new JSONObject(response.body().toString());
                        String userInfoUrl = "https://www.talvinex.com/api/account/GetUserInfo?userEmail=" + Uri.encode(userName);
                        // A reply without access_token throws JSONException, which the outer catch
                        // reports as an incorrect password.
                        offlineInfo.saveToken(mainObject.getString("access_token"));
                        talvinexApiInterface.commonGetRequestWithUrl(userInfoUrl).enqueue(new Callback<JsonElement>() {
                            @Override
                            public void onResponse(@NonNull Call<JsonElement> call, @NonNull Response<JsonElement> response) {
                                dialog.dismiss();
                                try {
                                    if (response.body() != null) {
                                        JSONObject mainObject = new JSONObject(response.body().toString());
                                        // Fields are saved one at a time in this order. If a key
                                        // is missing or has the wrong type, the catch below stops
                                        // at that field, leaving the earlier ones saved and
                                        // skipping navigation.
                                        JSONObject jsonObject = mainObject.getJSONObject("resultPayload");
                                        offlineInfo.saveUserEmail(jsonObject.getString("email"));
                                        offlineInfo.saveUserName(jsonObject.getString("userName"));
                                        // Stores the password passed into this method, not a value
                                        // from the reply.
                                        offlineInfo.saveUserPassword(password);
                                        offlineInfo.saveName(jsonObject.getString("name"));
                                        offlineInfo.saveFirstName(jsonObject.getString("firstName"));
                                        offlineInfo.saveLastName(jsonObject.getString("lastName"));
                                        offlineInfo.saveProfilePicUrl(jsonObject.getString("profilePicURL"));
                                        offlineInfo.saveUserId(jsonObject.getString ("userId"));
                                        offlineInfo.saveGender(jsonObject.getString("gender"));
                                        offlineInfo.saveFollowingCounter(jsonObject.getInt("followingCount"));
                                        offlineInfo.savePublicPicCounter(jsonObject.getInt("publicphotoCount"));
                                        offlineInfo.saveMutualPicCounter(jsonObject.getInt("insiderphotoCount"));
                                        offlineInfo.saveIsAmbassador(jsonObject.getBoolean ("isBrandAmbassador"));
                                        offlineInfo.saveIsVerified(jsonObject.getBoolean ("isVerified"));
                                        // The boolean is stored as the string "verified" or
                                        // "not_verified", the same strings send uses.
                                        if(jsonObject.getBoolean("emailConfirmed")){
                                            offlineInfo.saveIsEmailVerified("verified");
                                        }else{
                                            offlineInfo.saveIsEmailVerified("not_verified");
                                        }
                                        // false (the email-verification path) goes to the main
                                        // feed; true (the sign-up path) goes to profile
                                        // completion.
                                        if(!isSignUpOrNot){
                                            Utility.replaceFramgentWithoutBackStack(mContext,MainFeedFragment.newInstance("Nothing"));
                                        }else{
                                            Utility.replaceFramgentWithoutBackStack(mContext,ProfileCompleteFragment.newInstance());
                                        }
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }

                            @Override
                            public void onFailure(@NonNull Call<JsonElement> call, @NonNull Throwable t) {
                                dialog.dismiss();
                            }
                        });


                    } else {
                        // A null token body only closes the dialog; no message is shown.
                        dialog.dismiss();
                    }
                } catch (JSONException e) {
                    // Unparseable JSON or a missing access_token is reported to the user as an
                    // incorrect password.
                    dialog.dismiss();
                    Toast.makeText(mContext, "Incorrect password, please try again", Toast.LENGTH_LONG).show();
                    e.printStackTrace();
                }
            }
            @Override
            public void onFailure(@NonNull Call<JsonElement> call, @NonNull Throwable t) {
                dialog.dismiss();
                Toast.makeText(mContext, "Failed! Please try again", Toast.LENGTH_LONG).show();
            }
        });
    }
    /**
     * Sends the code URL built in action and acts on the reply according to the mode.
     */
    private void send(String url){
        final ProgressDialog dialog = new ProgressDialog(mContext);
        dialog.setMessage("Checking your code...");
        dialog.setCancelable(false);
        dialog.show();
        TalvinexApiInterface talvinexApiInterface = TalvinexApiClient.getClient(mContext,false).create(TalvinexApiInterface.class);
        Call<JsonElement> getNumberCall = talvinexApiInterface.commonGetRequestWithUrl(url);
        getNumberCall.enqueue(new Callback<JsonElement>() {
            @Override
            public void onResponse(@NonNull Call<JsonElement> call, @NonNull Response<JsonElement> response) {
                dialog.dismiss();
                try {
                    if (response.body() != null) {
                        JSONObject mainObject = new JSONObject(response.body().toString());
                        // Same success rule as reSendCode: any result other than "false".
                        if (!mainObject.getString("result").equals("false")) {
                            // The verified flag is saved in every mode once the code is accepted,
                            // including the forgot-password mode.
                            offlineInfo.saveIsEmailVerified("verified");
                            if(isEmailVerified){
                                // Logs in again with the email argument and the password already
                                // stored in OfflineInfo, so that password must have been saved
                                // earlier.
                                saveUserInfo(false,userEmail,offlineInfo.getUserPassword());
                            }
                            else if(isSignUp){
                                Toast.makeText(mContext,"Registration successful",Toast.LENGTH_LONG).show();
                                // The password is saved before saveUserInfo runs; saveUserInfo
                                // saves it again after the profile loads.
                                offlineInfo.saveUserPassword(password);
                                saveUserInfo(true, userEmail, password);
                            }
                            else{
                                // Forgot-password mode keeps this screen on the back stack;
                                // ChangePasswordFragment pops the whole stack after a successful
                                // change.
                                Utility.replaceFramgentWithBackStack(mContext,ChangePasswordFragment.newInstance(userEmail));
                            }
                        } else {
                            Toast.makeText(mContext, "Wrong code, please try again", Toast.LENGTH_LONG).show();

                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            @Override
            public void onFailure(@NonNull Call<JsonElement> call, @NonNull Throwable t) {
                // A network failure only closes the dialog, with no message, and the user can
                // submit again.
                dialog.dismiss();
            }
        });
    }

}
