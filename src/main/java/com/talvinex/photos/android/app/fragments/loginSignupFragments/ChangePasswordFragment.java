/*
 * Lets the user set a new password for the email passed in its arguments, as the last step of a
 * reset flow. onAttach keeps the host activity and context, and onCreate reads the email.
 * onCreateView inflates the layout, binds the views in initialize and then wires the listeners in
 * action. A tap on the change button checks the two fields; if they pass, changePassword sends one
 * GET request through the Retrofit client, and on success it clears the back stack and opens the
 * username/password login screen. Two eye icons switch each field between masked and plain text.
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
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.talvinex.photos.android.app.R;
import com.talvinex.photos.android.app.Utility;
import com.talvinex.photos.android.app.interfaces.TalvinexApiInterface;
import com.talvinex.photos.android.app.network.TalvinexApiClient;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.JsonElement;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ChangePasswordFragment extends Fragment {
    private Activity mActivity;
    private View rootView;
    private Context mContext;
    private EditText etNewPass;
    private EditText etConfirmPass;
    private String email;
    private Button btnChangePass;
    private ImageView new_password_show_hide, con_password_show_hide;
    /**
     * Whether each field currently shows plain text; both start false, so the fields open masked
     * and the first tap on an icon reveals the text.
     */
    private boolean mIsShowPass = false;
    private boolean mIsShowConPass = false;
    private FirebaseAnalytics mFirebaseAnalytics;
    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // The cast means the host must be an AppCompatActivity, or a ClassCastException is thrown
        // here; changePassword later casts mActivity again to reach the support FragmentManager.
        mActivity = (AppCompatActivity) context;
        mContext =context;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            // Stays null when the fragment is built without arguments; newInstance always stores
            // this key.
            email = getArguments().getString("email");
        }

    }

    @SuppressLint("SourceLockedOrientationActivity")
    @Override
    public View onCreateView(@NonNull  LayoutInflater inflater,  ViewGroup container, Bundle savedInstanceState) {
        // Locks the host activity to portrait each time the view is created; the lint warning
        // about a fixed orientation is suppressed above.
        mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        rootView=inflater.inflate( R.layout.fragment_new_password, container,false);
        // initialize must run before action, because action attaches listeners to the views that
        // initialize looks up.
        initialize(rootView);
        action();
        return rootView;
    }

    private void action(){
        btnChangePass.setOnClickListener(v -> {
            Utility.hideSoftKeyBoard(mContext,rootView);
            String new_pass = etNewPass.getText().toString();
            String con_pass = etConfirmPass.getText().toString();
            // Checks run in order and only the first failure is shown: mismatch, then empty, then
            // length. New "" with confirm "x" reports a mismatch, and both empty reports the empty
            // message. Both set to "abc1234" (7 characters) reports the minimum length, while
            // "abc12345" passes.
            if(!new_pass.equals(con_pass))
            {
                Toast.makeText(mContext, "Password mismatch", Toast.LENGTH_LONG).show();
            }
            else if (new_pass.equals(""))
            {
                Toast.makeText(mContext, "Enter new password", Toast.LENGTH_LONG).show();
            }
            else if (new_pass.length() < 8)
            {
                Toast.makeText(mContext, "Password must be min. 8 characters", Toast.LENGTH_LONG).show();
            }
            else
            {
                // Both strings are equal at this point, so sending the confirm value is the same
                // as sending the new one.
                changePassword(email,con_pass);
            }
        });
        new_password_show_hide.setOnClickListener(v -> {
            // Flips the flag before applying it, so the first tap goes from masked to visible.
            mIsShowPass = !mIsShowPass;
            showPassword(mIsShowPass);
        });

        con_password_show_hide.setOnClickListener(v -> {
            mIsShowConPass = !mIsShowConPass;
            showConPassword(mIsShowConPass);
        });
        //..Google analytics......
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(mContext);
        // Records one screen-view event per view creation; it needs the analytics instance fetched
        // on the line above.
        logEvents();
    }
    private void changePassword(String email,String pass) {
        // The dialog is indeterminate and stays up until one of the callbacks dismisses it.
        final ProgressDialog dialog = ProgressDialog.show(mContext, "", "Changing Password. Please wait...", true);
        dialog.show();
        String changePassUrl = "https://www.talvinex.com/api/forgetpassword/ChangePassword?email=" +
                Uri.encode(email) +"&password="+ Uri.encode(pass);
        TalvinexApiInterface talvinexApiInterface = TalvinexApiClient.getClient(mContext,false).create(TalvinexApiInterface.class);
        Call<JsonElement> loginTokenCall = talvinexApiInterface.commonGetRequestWithUrl(changePassUrl);
        loginTokenCall.enqueue(new Callback<JsonElement>() {
            @Override
            public void onResponse(@NonNull Call<JsonElement> call, @NonNull Response<JsonElement> response) {
                // Any non-2xx status counts as failure. The body is never read, so a 2xx reply is
                // taken as success whatever it contains.
                if (!response.isSuccessful()) {
                    dialog.dismiss();
                    Toast.makeText(mActivity, "Failed to change password. Please try again", Toast.LENGTH_LONG).show();
                    return;
                }
                Toast.makeText(mActivity, "Password changed successfully", Toast.LENGTH_SHORT).show();
                ((AppCompatActivity)mActivity).getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                Utility.replaceFramgentWithoutBackStack(mActivity, LoginWithUserNamePasswordFragment.newInstance(""));
                dialog.dismiss();
            }
            @Override
            public void onFailure(@NonNull Call<JsonElement> call, @NonNull Throwable t) {
                // Network and conversion errors land here; the dialog is closed so the user can
                // try again.
                dialog.dismiss();
                Toast.makeText(mActivity, "Failed to change password. Please try again", Toast.LENGTH_LONG).show();
            }
        });
    }
    private void initialize(View rootView){
        etNewPass = rootView.findViewById(R.id.new_password);
        etConfirmPass = rootView.findViewById(R.id.confirm_password);
        btnChangePass = rootView.findViewById(R.id.btn_change);
        new_password_show_hide = rootView.findViewById(R.id.new_password_show_hide);
        con_password_show_hide = rootView.findViewById(R.id.con_password_show_hide);


    }
    private void logEvents(){
        Bundle params = new Bundle();
        params.putString(FirebaseAnalytics.Param.SCREEN_NAME, "Change Password");
        params.putString(FirebaseAnalytics.Param.SCREEN_CLASS,"ChangePasswordFragment");
        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SCREEN_VIEW, params);
    }
    /**
     * Stores the email under the "email" key that onCreate reads back; fragment arguments are kept
     * when the fragment is re-created.
     */
    public static ChangePasswordFragment newInstance(String email) {
        ChangePasswordFragment fragment = new ChangePasswordFragment();
        Bundle args = new Bundle();
        args.putString("email", email);
        fragment.setArguments(args);
        return fragment;
    }
    /**
     * HideReturnsTransformationMethod shows the characters as typed, and
     * PasswordTransformationMethod masks them. The icon offers the opposite state, so while the
     * text is visible the "visibility off" icon is shown.
     */
    private void showConPassword(boolean isShow){
        if(isShow)
        {
            etConfirmPass.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            con_password_show_hide.setImageResource(R.drawable.ic_baseline_visibility_off_24);
        }
        else
        {
            etConfirmPass.setTransformationMethod(PasswordTransformationMethod.getInstance());
            con_password_show_hide.setImageResource(R.drawable.ic_baseline_visibility_24);
        }
        // Moves the cursor back to the end of the text, since changing the transformation can
        // otherwise leave it at the start.
        etConfirmPass.setSelection(etConfirmPass.getText().toString().length());

    }
    private void showPassword(boolean isShow){
        if(isShow)
        {
            etNewPass.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            new_password_show_hide.setImageResource(R.drawable.ic_baseline_visibility_off_24);
        }
        else
        {
            etNewPass.setTransformationMethod(PasswordTransformationMethod.getInstance());
            new_password_show_hide.setImageResource(R.drawable.ic_baseline_visibility_24);
        }
        // Same cursor handling as showConPassword, applied to the new-password field.
        etNewPass.setSelection(etNewPass.getText().toString().length());

    }
}
