/*
 * Shows the splash layout and then starts MainActivity, passing the share action, type and stream,
 * any push-notification type and contest id, and whether the user's email counts as verified. A
 * signed-in user with no cached verification status is checked through the API; the answer is
 * cached through OfflineInfo and MainActivity starts as soon as the response arrives. A cached
 * status, or no signed-in user (treated as verified), instead starts MainActivity after a
 * one-second delay. Every path ends in move, which also finishes this activity.
 */
package com.talvinex.photos.android.app.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.talvinex.photos.android.app.R;
import com.talvinex.photos.android.app.database.OfflineInfo;
import com.talvinex.photos.android.app.interfaces.TalvinexApiInterface;
import com.talvinex.photos.android.app.network.TalvinexApiClient;
import com.google.gson.JsonElement;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SplashActivity extends AppCompatActivity {

    private Uri imageUri;
    private String type;
    private String action;
    private String notificationType;
    private int contestId;

    private void checkVerificationStatus (OfflineInfo offlineInfo, String type, String action, String notificationType) {

        // The email is URI-encoded so characters such as + or & in it do not break the query
        // string.
        String url = "https://api.photoapp.example/api/account/GetEmailVerficationStatus?userEmail="+Uri.encode(offlineInfo.getUserEmail());

        TalvinexApiClient.getClient(this).create(TalvinexApiInterface.class)
                .commonGetRequestWithUrl(url)
                .enqueue(new Callback<JsonElement>() {
                    @Override
                    public void onResponse(@NonNull Call<JsonElement> call, @NonNull Response<JsonElement> response) {
                        try {
                            // With a null body, a JSONException or a failed call, no status is
                            // saved and the user is passed as unverified.
                            if (response.body() != null) {
                                JSONObject jObject = new JSONObject(response.body().toString());
                                // A missing resultPayload or emailConfirmed key throws
                                // JSONException, which is caught below and treated as unverified.
                                JSONObject resultPayload = jObject.getJSONObject("resultPayload");
                                boolean emailConfirmed = resultPayload.getBoolean("emailConfirmed");

                                if (emailConfirmed) {
                                    // email confirmed
                                    offlineInfo.saveIsEmailVerified("verified");
                                    move(true, type, action, notificationType);
                                } else {
                                    // not confirmed
                                    offlineInfo.saveIsEmailVerified("not_verified");
                                    move(false, type, action, notificationType);
                                }
                            } else {
                                move(false, type, action, notificationType);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            move(false, type, action, notificationType);
                        }
                    }

                    @Override
                    public void onFailure(@NonNull Call<JsonElement> call, @NonNull Throwable t) {
                        move(false, type, action, notificationType);
                    }
                });
    }

    /**
     * contestId comes from the field, not a parameter, and null notification type or stream become
     * empty strings, which MainActivity reads as no notification and no shared image.
     */
    private void move (boolean isProfileVerified, String type, String action, String notificationType) {
        Intent mainIntent = new Intent(this, MainActivity.class);
        mainIntent.putExtra("isProfileVerified", isProfileVerified);
        mainIntent.putExtra("intentType", type);
        mainIntent.putExtra("intentAction", action);

        if (notificationType != null) {
            mainIntent.putExtra("notificationType", notificationType);

        } else {
            mainIntent.putExtra("notificationType", "");
        }

        mainIntent.putExtra("contest_Id", contestId);

        if (imageUri == null) {
            mainIntent.putExtra("imageUri", "");
        } else {
            mainIntent.putExtra("imageUri", imageUri.toString());
        }

        SplashActivity.this.startActivity(mainIntent);
        SplashActivity.this.overridePendingTransition(android.R.anim.fade_in,
                android.R.anim.fade_out);
        // Finishing removes the splash screen from the task, so Back from MainActivity does not
        // return here.
        finish();
    }

    private void splashTime(boolean isProfileVerified, String type, String action, String notificationType) {
        // The no-argument Handler posts to the looper of the thread that creates it, here the main
        // thread, after 1000 ms.
        new Handler().postDelayed(() ->
                move(isProfileVerified, type, action, notificationType)
                , 1000);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        Intent appLinkIntent = getIntent();
        appLinkIntent.getData();
        type = appLinkIntent.getType();
        action = appLinkIntent.getAction();
        imageUri = appLinkIntent.getParcelableExtra(Intent.EXTRA_STREAM);

        if (appLinkIntent.hasExtra("notification_type")) {
            // The "_push" suffix marks the type as coming from a push, so a value X reaches
            // MainActivity as "X_push".
            notificationType = appLinkIntent.getStringExtra("notification_type");
            notificationType = notificationType + "_push";

            // The contest id is read only alongside a notification type; otherwise it stays 0,
            // which MainActivity treats as no contest.
            contestId = appLinkIntent.getIntExtra("contest_Id", 0);
        }

        OfflineInfo offlineInfo = new OfflineInfo(this);

        // Signed in means both a non-empty token and a non-empty email; anything less skips the
        // verification check.
        if (offlineInfo.getToken() != null && !offlineInfo.getToken().equals("") && offlineInfo.getUserEmail() != null && !offlineInfo.getUserEmail().equals("")) {

            // An empty cached status means none has been saved yet, so the server is asked;
            // "verified" or any other saved value is used directly.
            if (offlineInfo.getEmailVerificationStatus().equalsIgnoreCase("")) {

                checkVerificationStatus(offlineInfo, type, action, notificationType);

            } else {
                splashTime(offlineInfo.getEmailVerificationStatus().equalsIgnoreCase("verified"), type, action, notificationType);
            }

        } else {
            // A signed-out user is passed as verified so MainActivity picks a screen; with no
            // share or notification, the empty notification type leads it to the login screen.
            splashTime(true, type, action, notificationType);
        }
    }
}
