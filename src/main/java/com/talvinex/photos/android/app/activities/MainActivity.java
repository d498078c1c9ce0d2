/*
 * Runs the main screen as a single container of stacked fragments, opened by SplashActivity with
 * intent extras for the verification result, share data and push-notification type. onCreate reads
 * those extras and either calls Utility.verifyEmail or picks a first fragment: upload for a shared
 * image, notification or competition over the feed for a push, or the social login screen.
 * Fragments are layered with add and, for upload, notification and competition, a back-stack
 * entry. Activity results are forwarded to attached fragments, and any touch while a view has
 * focus hides the keyboard.
 */
package com.talvinex.photos.android.app.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.facebook.applinks.AppLinkData;
import com.talvinex.photos.android.app.R;
import com.talvinex.photos.android.app.Utility;
import com.talvinex.photos.android.app.database.OfflineInfo;
import com.talvinex.photos.android.app.fragments.competitionFragments.CompetitionFragment;
import com.talvinex.photos.android.app.fragments.loginSignupFragments.LoginWithSocialMediaFragment;
import com.talvinex.photos.android.app.fragments.mainFeedFragments.MainFeedFragment;
import com.talvinex.photos.android.app.fragments.notificationFragments.NotificationFragment;
import com.talvinex.photos.android.app.fragments.upload.UploadFragment;
import com.google.firebase.FirebaseApp;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.List;

public class MainActivity extends AppCompatActivity {

    private OfflineInfo offlineInfo;
    private String TAG = MainActivity.class.getSimpleName();
    private FirebaseAnalytics mFirebaseAnalytics;
    private final String TEST_APK_IDENTIFY_KEY = "test";
    /**
     * Defaults to false, so a launch without the extra takes the unverified path in onCreate.
     */
    private boolean isProfileVerified;
    /**
     * Set in onCreate; SplashActivity sends an empty string when there is no notification, which
     * in onCreate means the login screen.
     */
    private String notificationType = "";
    private String intentAction;
    private String intentType;
    private String imageUri;
    /**
     * Zero, the getIntExtra default, means no contest; any other value opens the competition
     * screen instead of notifications.
     */
    private int contestId;

    /**
     * A non-empty token counts as signed in: the feed is added first and the upload screen then
     * replaces it with a back-stack entry, so Back returns to the feed; otherwise the login screen
     * gets the path to carry on with.
     */
    private void handleSendImage(String sharedImagePath) {
        if (sharedImagePath != null) {
            if (offlineInfo.getToken().length() > 0) {
                replaceFragmentsOverMainActivity(MainFeedFragment.newInstance("Nothing"));
                FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                ft.replace(R.id.container_activity_main, UploadFragment.newInstance(sharedImagePath)).addToBackStack("UploadFragment").commit();
            } else {
                replaceFragmentsOverMainActivity(LoginWithSocialMediaFragment.newInstance(sharedImagePath));
            }
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Hides the soft keyboard on every touch while any view has focus, then lets the event be
        // handled as usual.
        if (getCurrentFocus() != null) {
            InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
            if (inputMethodManager != null) {
                inputMethodManager.hideSoftInputFromWindow(
                        getCurrentFocus().getWindowToken(), 0);
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,  @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only fragments attached directly to this activity's manager get the result; each gets
        // the same request code, result code and data.
        List<Fragment> fragmentList = getSupportFragmentManager().getFragments();
        for (Fragment fragment : fragmentList) {
            fragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Passing null instead of savedInstanceState means the fragment manager restores no
        // earlier fragments, so the transactions below decide what is shown.
        super.onCreate(null);

        //FLAG_SECURE Feature Start
        try {
            // The string literal is lowercased and checked for the test key; unless it contains
            // it, FLAG_SECURE is set, which keeps the window out of screenshots and non-secure
            // displays, and the catch applies the same flag.
            if (!"2.6.6".toLowerCase().contains(TEST_APK_IDENTIFY_KEY)) {
                getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
            }
        } catch (Exception e) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        }
        //FLAG_SECURE Feature End

        setContentView(R.layout.activity_main);
        offlineInfo = new OfflineInfo(this);
        notificationType = getIntent().getStringExtra("notificationType");

        contestId = getIntent().getIntExtra("contest_Id", 0);

        intentAction = getIntent().getStringExtra("intentAction");
        intentType = getIntent().getStringExtra("intentType");
        imageUri = getIntent().getStringExtra("imageUri");

        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        mFirebaseAnalytics.setAnalyticsCollectionEnabled(true);

        FirebaseApp.initializeApp(this);

        AppLinkData.fetchDeferredAppLinkData(this,
                getString(R.string.facebook_app_id),
                new AppLinkData.CompletionHandler() {
                    @Override
                    public void onDeferredAppLinkDataFetched(AppLinkData appLinkData) {
                    }
                }
        );

        if (getIntent().hasExtra("isProfileVerified")) {
            isProfileVerified = getIntent().getBooleanExtra("isProfileVerified", false);
        }

        // An unverified user only gets the email check; no fragment is added here.
        if (!isProfileVerified) {
            Utility.verifyEmail(this, offlineInfo.getUserEmail(), true);
        } else {
            if (Intent.ACTION_SEND.equals(intentAction) && intentType != null) {
                if (intentType.startsWith("image/")) {
                    handleSendImage(imageUri);
                }
            } else if (notificationType != null) {
                if (!notificationType.equals("")) {
                    // Handle notifications
                    replaceFragmentsOverMainActivity(MainFeedFragment.newInstance("Nothing"));
                    FragmentTransaction ft = getSupportFragmentManager().beginTransaction();

                    // With contestId 0 the notification list opens; with any other value the
                    // competition screen replaces the feed instead.
                    if (contestId == 0) {
                        ft.replace(R.id.container_activity_main, NotificationFragment.newInstance(notificationType, true))
                                .addToBackStack("NotificationFragment").commit();
                    } else {
                        ft.replace(R.id.container_activity_main, CompetitionFragment.newInstance())
                                .addToBackStack("CompetitionFragment").commit();
                    }
                } else {
                    // From SplashActivity this extra is an empty string when nothing was shared,
                    // so the "Nothing" argument is used only when the extra is absent.
                    if (imageUri != null) {
                        replaceFragmentsOverMainActivity(LoginWithSocialMediaFragment.newInstance(imageUri));
                    } else {
                        replaceFragmentsOverMainActivity(LoginWithSocialMediaFragment.newInstance("Nothing"));
                    }
                }
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    /**
     * Adds rather than replaces, layering the fragment over whatever the container already holds,
     * with no back-stack entry, so Back does not remove it.
     */
    public void replaceFragmentsOverMainActivity (Fragment targetFragment) {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.add(R.id.container_activity_main, targetFragment);
        ft.commit();
    }
}
