/*
 * Shows an email field with a send-code button and a link back to the previous screen. After
 * onCreateView locks portrait and inflates the layout, initialize binds the three views and action
 * attaches their listeners, creates the analytics instance and logs a screen view. A tap on send
 * trims the address and passes it to Utility.verifyEmail only if Utility.isValidEmail accepts it;
 * otherwise the user gets only a toast. onResume turns off autofill for the email field on API 26
 * and later.
 */
package com.talvinex.photos.android.app.fragments.loginSignupFragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Build;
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
import com.google.firebase.analytics.FirebaseAnalytics;

@SuppressWarnings({"FieldCanBeLocal"})
public class VerifyEmailFragment extends Fragment {
    private String TAG = "VerifyEmailFragment";
    private Context mContext;
    private Activity mActivity;
    private Button send_code;
    private TextView login_back;
    private EditText etEmail;
    private FirebaseAnalytics mFirebaseAnalytics;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // Throws ClassCastException unless the host is an AppCompatActivity.
        mActivity = (AppCompatActivity) context;
        mContext = context;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @SuppressLint("SourceLockedOrientationActivity")
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        View rootView = inflater.inflate(R.layout.verify_email, container, false);
        // initialize must come first, because action sets listeners on the views it finds.
        initialize(rootView);
        action();
        return rootView;
    }


    private void initialize(View rootView) {
        etEmail = rootView.findViewById(R.id.verify_email);
        send_code = rootView.findViewById(R.id.btn_send_code);

        login_back = rootView.findViewById(R.id.login_back);

    }

    private void action() {

        send_code.setOnClickListener(v -> {
            // Trimming first lets an address typed with stray leading or trailing spaces still
            // pass Utility.isValidEmail.
            String email = etEmail.getText().toString().trim();
            if (Utility.isValidEmail(email)) {
                Utility.verifyEmail(mContext, email, false);
            } else {
                Toast.makeText(mContext, "Invalid email address", Toast.LENGTH_LONG).show();
            }
        });

        login_back.setOnClickListener(v -> {
            // Leaves through the activity's back handling rather than replacing fragments here.
            mActivity.onBackPressed();
        });
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(mContext);
        logEvents();
    }

    @Override
    public void onResume() {
        super.onResume();
        // setImportantForAutofill exists only from API 26 (O); running it in onResume reapplies it
        // each time the screen comes back to the front.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            etEmail.setImportantForAutofill(View.IMPORTANT_FOR_AUTOFILL_NO);
        }
    }

    private void logEvents() {
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.SCREEN_NAME, "Verify Email Address Screen");
        bundle.putString(FirebaseAnalytics.Param.SCREEN_CLASS, "VerifyEmailFragment");
        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SCREEN_VIEW, bundle);
    }

}
