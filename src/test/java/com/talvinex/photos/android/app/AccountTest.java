/*
 * Account flows driven through the app's screens against the stub server: e-mail sign-up with a
 * code, confirming at sign-in, password sign-in, Google registration then sign-in, password reset,
 * profile completion, choosing a username, logout, sign-up field rules and silent token renewal.
 * Tests act through helper calls such as launch, click, type and waitFor. They read or change the
 * server's records only inside synchronized blocks on server.state, and check the app's stored
 * values through OfflineInfo.
 */
package com.talvinex.photos.android.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.adroitandroid.chipcloud.ChipCloud;
import com.talvinex.photos.android.app.database.OfflineInfo;
import com.talvinex.photos.android.app.fragments.loginSignupFragments.ChangePasswordFragment;
import com.talvinex.photos.android.app.fragments.loginSignupFragments.InputCodeFragment;
import com.talvinex.photos.android.app.fragments.loginSignupFragments.LoginWithSocialMediaFragment;
import com.talvinex.photos.android.app.fragments.loginSignupFragments.LoginWithUserNamePasswordFragment;
import com.talvinex.photos.android.app.fragments.loginSignupFragments.ProfileCompleteFragment;
import com.talvinex.photos.android.app.fragments.loginSignupFragments.SignUpFragment;
import com.talvinex.photos.android.app.fragments.loginSignupFragments.VerifyEmailFragment;
import com.talvinex.photos.android.app.fragments.mainFeedFragments.MainFeedFragment;
import com.talvinex.photos.android.app.fragments.settingsFragments.SettingsFragment;
import com.talvinex.photos.android.app.fragments.userProfileFragments.UserProfileFragment;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;

import stubserver.State;

/** Sign-up, e-mail code, sign-in, Google, password reset, profile, username, logout; their rules. */
public class AccountTest extends AppTest {

    /**
     * After sign-up the code screen opens, and the server holds the account with the given names
     * and password, still unconfirmed.
     */
    @Test
    public void signUpWithEmail() {
        signUp("Mia", "Stone", "mia@example.org", "secret123");
        waitFor(() -> top() instanceof InputCodeFragment);
        // Server state is read only while holding its lock.
        synchronized (server.state) {
            State.User u = server.state.userByEmail("mia@example.org");
            assertEquals("Mia", u.name);
            assertEquals("Stone", u.lastName);
            assertTrue(server.state.checkPassword(u, "secret123"));
            assertFalse(u.emailConfirmed);
        }
    }

    @Test
    public void confirmEmailWithTheCodeAfterSignUp() {
        signUp("Mia", "Stone", "mia@example.org", "secret123");
        waitFor(() -> top() instanceof InputCodeFragment);
        click(R.id.submit);
        // An empty code is flagged on the field with no request.
        assertEquals("Enter your code here", error(R.id.numberinput));

        String first = code("mia@example.org");
        // Types a code certain to differ from the real one: if the real one is 111111, types
        // 222222; otherwise types 111111.
        type(R.id.numberinput, first.equals("111111") ? "222222" : "111111");
        click(R.id.submit);
        waitFor(() -> "Wrong code, please try again".equals(toast()));
        assertFalse(confirmed("mia@example.org"));

        // Resending must replace the code, and only the new one is then used.
        click(R.id.resend);
        waitFor(() -> "Successfully resent. Check your email".equals(toast()));
        String second = code("mia@example.org");
        assertNotEquals(first, second);

        type(R.id.numberinput, second);
        click(R.id.submit);
        waitFor(() -> top() instanceof ProfileCompleteFragment);
        assertEquals("Registration successful", toast());
        assertTrue(confirmed("mia@example.org"));
        // The stored token belongs to the new account on the server.
        assertEquals("mia@example.org", signedInAs());
    }

    @Test
    public void unconfirmedAccountConfirmsWhenSigningIn() {
        State.User ann = user("ann@example.org", "secret12", "Ann", "Lee");
        synchronized (server.state) {
            // Marked unconfirmed so signing in leads to the code screen instead of the feed.
            ann.emailConfirmed = false;
        }
        logIn("ann@example.org", "secret12");
        waitFor(() -> top() instanceof InputCodeFragment);
        String first = code("ann@example.org");
        click(R.id.resend);
        waitFor(() -> "Successfully resent. Check your email".equals(toast()));
        assertNotEquals(first, code("ann@example.org"));
        type(R.id.numberinput, code("ann@example.org"));
        click(R.id.submit);
        waitFor(() -> top() instanceof MainFeedFragment);
        assertTrue(confirmed("ann@example.org"));
        // After confirming, the app stores the status "verified".
        assertEquals("verified", new OfflineInfo(activity).getEmailVerificationStatus());
    }

    @Test
    public void signInWithEmailAndPassword() {
        user("ann@example.org", "secret12", "Ann", "Lee");
        launch();
        click(R.id.signIn);
        // Both empty fields are flagged at once, before any request.
        click(R.id.logInButton);
        assertEquals("Email cannot be empty", error(R.id.emailEditText));
        assertEquals("Password cannot be empty", error(R.id.passwordEditText));

        type(R.id.emailEditText, "nobody@example.org");
        type(R.id.passwordEditText, "wrong-one");
        click(R.id.logInButton);
        // An unknown address and a wrong password give different toasts, and a failed sign-in
        // stores no token.
        waitFor(() -> "No user found, please sign up".equals(toast()));
        type(R.id.emailEditText, "ann@example.org");
        click(R.id.logInButton);
        waitFor(() -> "Incorrect password, please try again".equals(toast()));
        assertTrue(top() instanceof LoginWithUserNamePasswordFragment);
        assertEquals("", new OfflineInfo(activity).getToken());

        type(R.id.passwordEditText, "secret12");
        click(R.id.logInButton);
        waitFor(() -> top() instanceof MainFeedFragment);
        assertEquals("Login successful", toast());
        assertEquals("ann@example.org", signedInAs());
    }

    @Test
    public void googleRegistersANewAccountThenSignsIn() {
        launch();
        google("zoe@example.org", "Zoe", "Park");
        waitFor(() -> top() instanceof ProfileCompleteFragment);
        // Google registration says "Registration Successful" with a capital S, unlike the e-mail
        // flow's "Registration successful".
        assertEquals("Registration Successful", toast());
        synchronized (server.state) {
            State.User u = server.state.userByEmail("zoe@example.org");
            assertTrue(u.socialMedia);
            assertEquals("Zoe", u.name);
            assertEquals("Park", u.lastName);
        }
        assertEquals("zoe@example.org", signedInAs());

        // Clearing the stored sign-in makes the second Google tap start from the sign-in screen.
        new OfflineInfo(activity).clearAll();
        launch();
        google("zoe@example.org", "Zoe", "Park");
        waitFor(() -> top() instanceof MainFeedFragment);
        assertEquals("Login Successful", toast());
        assertEquals("zoe@example.org", signedInAs());
        synchronized (server.state) {
            // The second Google sign-in reuses the account, so the server still has one user.
            assertEquals(1, server.state.users.size());
        }
    }

    @Test
    public void resetAForgottenPassword() throws Exception {
        user("ann@example.org", "secret12", "Ann", "Lee");
        launch();
        click(R.id.signIn);
        click(R.id.forgotPass);
        waitFor(() -> top() instanceof VerifyEmailFragment);
        // An address without a dot in the domain is refused at once with a toast.
        type(R.id.verify_email, "ann@example");
        click(R.id.btn_send_code);
        assertEquals("Invalid email address", toast());
        // Spaces around the address are accepted.
        type(R.id.verify_email, " ann@example.org ");
        click(R.id.btn_send_code);
        waitFor(() -> top() instanceof InputCodeFragment);

        type(R.id.numberinput, code("ann@example.org"));
        click(R.id.submit);
        waitFor(() -> top() instanceof ChangePasswordFragment);
        type(R.id.new_password, "newsecret9");
        // A mismatched pair and a pair shorter than 8 characters each get their own toast, and the
        // password stays unchanged.
        type(R.id.confirm_password, "newsecret8");
        click(R.id.btn_change);
        assertEquals("Password mismatch", toast());
        type(R.id.new_password, "short");
        type(R.id.confirm_password, "short");
        click(R.id.btn_change);
        assertEquals("Password must be min. 8 characters", toast());
        type(R.id.new_password, "newsecret9");
        type(R.id.confirm_password, "newsecret9");
        click(R.id.btn_change);
        // After the change the app returns to the sign-in screen, where the new password then
        // works.
        waitFor(() -> top() instanceof LoginWithUserNamePasswordFragment);
        assertEquals("Password changed successfully", toast());
        synchronized (server.state) {
            assertTrue(server.state.checkPassword(server.state.userByEmail("ann@example.org"), "newsecret9"));
        }

        type(R.id.emailEditText, "ann@example.org");
        type(R.id.passwordEditText, "newsecret9");
        click(R.id.logInButton);
        waitFor(() -> top() instanceof MainFeedFragment);
    }

    @Test
    public void completeTheProfileAfterSignUp() throws Exception {
        signUp("Zoe", "Park", "zoe@example.org", "secret123");
        waitFor(() -> top() instanceof InputCodeFragment);
        type(R.id.numberinput, code("zoe@example.org"));
        click(R.id.submit);
        waitFor(() -> top() instanceof ProfileCompleteFragment);
        click(R.id.btn_complete_profile);
        // Completing with no interests chosen is refused.
        assertEquals("Select minimum 3 interest", toast());

        click(R.id.btn_next_staring_profile);
        Dialog interests = ShadowDialog.getLatestDialog();
        ChipCloud chips = interests.findViewById(R.id.chip_cloud);
        assertTrue(chips.getChildCount() >= 3);
        chips.getChildAt(0).performClick();
        chips.getChildAt(1).performClick();
        interests.findViewById(R.id.btn_done_interest_selection).performClick();
        // The interests dialog refuses fewer than 3 chips and closes once a third is picked.
        assertEquals("Choose at least 3 interests", toast());
        chips.getChildAt(2).performClick();
        interests.findViewById(R.id.btn_done_interest_selection).performClick();
        assertFalse(interests.isShowing());
        // The button shows the chosen interests joined by ", ", and the server stores them joined
        // by "," only (checked below).
        String chosen = text(R.id.btn_next_staring_profile);

        click(R.id.btn_complete_profile);
        assertEquals("Please provide valid username", toast());

        click(R.id.et_current_country_starting_profile);
        RecyclerView countries = ShadowDialog.getLatestDialog().findViewById(R.id.rv_country);
        // Measuring and laying out the dialog's RecyclerView makes it create its rows, so
        // getChildAt(1), the second country, exists.
        countries.measure(0, 0);
        countries.layout(0, 0, 1000, 1000);
        TextView country = countries.getChildAt(1).findViewById(R.id.tv_report_reason_text);
        String countryName = country.getText().toString();
        countries.getChildAt(1).performClick();
        assertEquals(countryName, text(R.id.et_current_country_starting_profile));
        type(R.id.iv_about_me_starting_profile, "I shoot harbours");
        type(R.id.et_current_city_starting_profile, "Porto");
        type(R.id.et_username, "zoepark");
        ImageView accept = view(R.id.user_name_accept);
        // The username check is asynchronous; the ic_check icon marks the name as free.
        waitFor(() -> accept.getDrawable() != null
                && shadowOf(accept.getDrawable()).getCreatedFromResId() == R.drawable.ic_check);

        click(R.id.rl_image_starting_profile);
        AlertDialog choice = (AlertDialog) ShadowDialog.getLatestDialog();
        // The second item of the picture dialog starts an ACTION_GET_CONTENT pick, answered below
        // with a temporary PNG file.
        choice.getListView().performItemClick(null, 1, 1);
        File picture = File.createTempFile("portrait", ".png");
        Files.write(picture.toPath(), png());
        answer(Intent.ACTION_GET_CONTENT, new Intent().setData(Uri.fromFile(picture)));
        ImageView photo = view(R.id.iv_user_pro_pic_starting);
        waitFor(() -> photo.getDrawable() instanceof BitmapDrawable);

        click(R.id.btn_complete_profile);
        waitFor(() -> top() instanceof MainFeedFragment);
        // after the start-up message, the feed asks what to do next
        waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.got_it) != null);
        ShadowDialog.getLatestDialog().findViewById(R.id.got_it).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.keep_exploring) != null);
        synchronized (server.state) {
            State.User u = server.state.userByEmail("zoe@example.org");
            assertEquals("zoepark", u.userName);
            assertEquals(chosen.replace(", ", ","), u.interests);
            assertEquals(3, u.interests.split(",").length);
            assertEquals(countryName, u.country);
            assertEquals("Porto", u.location);
            assertEquals("I shoot harbours", u.aboutMe);
            // The picture was uploaded and stored under the stub server's files/ path.
            assertTrue(u.profilePicURL.startsWith(server.baseUrl() + "files/"));
        }
    }

    /**
     * An empty username on the server makes the feed open the username dialog. "harbour" is taken
     * by bob, so it gets ic_error and confirming is refused.
     */
    @Test
    public void chooseAUsernameOnTheFeed() {
        State.User bob = user("bob@example.org", "secret12", "Bob", "Ray");
        State.User ann = user("ann@example.org", "secret12", "Ann", "Lee");
        synchronized (server.state) {
            bob.userName = "harbour";
            ann.userName = "";
        }
        signIn("ann@example.org", "secret12");
        Dialog dialog = null;
        // Keeps the last showing dialog that has a confirm button.
        for (Dialog d : ShadowDialog.getShownDialogs()) if (d.isShowing() && d.findViewById(R.id.tv_confirm) != null) dialog = d;
        assertNotNull("the username dialog", dialog);
        EditText name = dialog.findViewById(R.id.et_username);
        ImageView accept = dialog.findViewById(R.id.user_name_accept);

        name.setText("harbour");
        waitFor(() -> accept.getDrawable() != null
                && shadowOf(accept.getDrawable()).getCreatedFromResId() == R.drawable.ic_error);
        dialog.findViewById(R.id.tv_confirm).performClick();
        assertEquals("Please provide valid username", toast());

        name.setText("annlee");
        waitFor(() -> shadowOf(accept.getDrawable()).getCreatedFromResId() == R.drawable.ic_check);
        dialog.findViewById(R.id.tv_confirm).performClick();
        // dialog is reassigned in the loop above, so the lambda needs this final copy.
        Dialog shown = dialog;
        waitFor(() -> !shown.isShowing());
        assertEquals("Username saved", toast());
        assertEquals("annlee", new OfflineInfo(activity).getUserName());
        synchronized (server.state) {
            assertEquals("annlee", ann.userName);
        }
    }

    @Test
    public void logOutFromSettings() {
        State.User ann = user("ann@example.org", "secret12", "Ann", "Lee");
        signIn("ann@example.org", "secret12");
        // Waits until the app has registered a push token, so the empty list checked after logout
        // shows that logout removed it.
        waitFor(() -> {
            synchronized (server.state) {
                return !ann.pushTokens.isEmpty();
            }
        });
        click(R.id.profileFAB);
        waitFor(() -> top() instanceof UserProfileFragment);
        click(R.id.profile_settings);
        waitFor(() -> top() instanceof SettingsFragment);
        click(R.id.logoutset);
        AlertDialog sure = (AlertDialog) ShadowDialog.getLatestDialog();
        sure.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> top() instanceof LoginWithSocialMediaFragment);
        // Logout empties the back stack and stores an empty token and e-mail.
        assertEquals(0, activity.getSupportFragmentManager().getBackStackEntryCount());
        OfflineInfo stored = new OfflineInfo(activity);
        assertEquals("", stored.getToken());
        assertEquals("", stored.getUserEmail());
        synchronized (server.state) {
            assertTrue(ann.pushTokens.isEmpty());
        }
    }

    // ---- rules ----

    @Test
    public void signUpChecksEachFieldInTurn() {
        user("ann@example.org", "secret12", "Ann", "Lee");
        launch();
        click(R.id.btn_sign_up);
        waitFor(() -> top() instanceof SignUpFragment);
        // Setting the active network to null makes the app see no connection; the real one is
        // restored after the check.
        ConnectivityManager cm = activity.getSystemService(ConnectivityManager.class);
        NetworkInfo network = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        fill("Mia", "Stone", "mia@example.org", "secret123");
        click(R.id.createAccountButton);
        assertEquals("No internet connection", toast());
        shadowOf(cm).setActiveNetworkInfo(network);
        // Each row holds the first name, last name, e-mail, password, the id name of the field
        // that should be flagged, and the expected error. Each row breaks one field.
        String[][] cases = {
                {" ", "Stone", "mia@example.org", "secret123", "firstnameSignUp", activity.getString(R.string.error_first_name_empty)},
                {"Mia\uD83D\uDE00", "Stone", "mia@example.org", "secret123", "firstnameSignUp", activity.getString(R.string.emoji_not_support)},
                {"Mia3", "Stone", "mia@example.org", "secret123", "firstnameSignUp", activity.getString(R.string.special_char_not_support)},
                {"Wwwmia", "Stone", "mia@example.org", "secret123", "firstnameSignUp", activity.getString(R.string.url_not_support)},
                {"Mia", "", "mia@example.org", "secret123", "lastnameSignUp", activity.getString(R.string.error_lastname_empty)},
                {"Mia", "St#ne", "mia@example.org", "secret123", "lastnameSignUp", activity.getString(R.string.special_char_not_support)},
                {"Mia", "Fileson", "mia@example.org", "secret123", "lastnameSignUp", activity.getString(R.string.url_not_support)},
                {"Mia", "Stone", "", "secret123", "emailSignUp", "Enter your email address"},
                {"Mia", "Stone", "mia@Example.org", "secret123", "emailSignUp", "Invalid email address"},
                {"Mia", "Stone", "mia@example.org", "", "passwordSignUp", "Enter your password"},
                {"Mia", "Stone", "mia@example.org", "secret1", "passwordSignUp", "Password must be min. 8 characters"},
        };
        for (String[] c : cases) {
            fill(c[0], c[1], c[2], c[3]);
            click(R.id.createAccountButton);
            // Turns the id name from the row into the view id at run time.
            int field = activity.getResources().getIdentifier(c[4], "id", activity.getPackageName());
            // The failure message names the row being checked.
            assertEquals(c[0] + "/" + c[1] + "/" + c[2] + "/" + c[3], c[5], error(field));
        }
        fill("Ann", "Lee", "ann@example.org", "secret123");
        click(R.id.createAccountButton);
        // An e-mail that already exists is refused, the form stays open, and no second user is
        // created.
        waitFor(() -> "This email already exists, please login".equals(toast()));
        assertTrue(top() instanceof SignUpFragment);
        synchronized (server.state) {
            assertEquals(1, server.state.users.size());
        }
        // an address on a sub-domain is valid
        fill("Mia", "Stone", "mia@mail.example.org", "secret123");
        click(R.id.createAccountButton);
        waitFor(() -> top() instanceof InputCodeFragment);
    }

    /**
     * When the server forgets the stored token, the app gets a new one without showing anything,
     * and the feed still loads.
     */
    @Test
    public void refusedTokenIsRenewedSilently() {
        State.User bob = user("bob@example.org", "secret12", "Bob", "Ray");
        user("ann@example.org", "secret12", "Ann", "Lee");
        signIn("ann@example.org", "secret12");
        String old = new OfflineInfo(activity).getToken();
        synchronized (server.state) {
            // Removing the token makes the server refuse the app's next request.
            server.state.tokens.remove(old);
        }
        photo(bob, "Harbour at dawn");
        launch();
        waitFor(() -> top() instanceof MainFeedFragment);
        RecyclerView feed = view(R.id.rv_main_feed_sliding);
        waitFor(() -> feed.getChildCount() > 0);
        assertEquals("@bob", ((TextView) feed.getChildAt(0).findViewById(R.id.tv_username)).getText().toString());
        // A new token has replaced the old one, and it belongs to the same account.
        assertNotEquals(old, new OfflineInfo(activity).getToken());
        assertEquals("ann@example.org", signedInAs());
    }

    // ---- helpers ----

    private void signUp(String first, String last, String email, String password) {
        launch();
        click(R.id.btn_sign_up);
        waitFor(() -> top() instanceof SignUpFragment);
        fill(first, last, email, password);
        click(R.id.createAccountButton);
    }

    private void fill(String first, String last, String email, String password) {
        type(R.id.firstnameSignUp, first);
        type(R.id.lastnameSignUp, last);
        type(R.id.emailSignUp, email);
        type(R.id.passwordSignUp, password);
    }

    private void logIn(String email, String password) {
        launch();
        click(R.id.signIn);
        type(R.id.emailEditText, email);
        type(R.id.passwordEditText, password);
        click(R.id.logInButton);
    }

    /** Taps the Google button and answers the sign-in screen with this account. */
    private void google(String email, String first, String last) {
        click(R.id.fake_google_btn);
        // The extras stand in for the account details the sign-in screen returns.
        answer("com.google.android.gms.auth.GOOGLE_SIGN_IN", new Intent().putExtra("id", "g-" + email)
                .putExtra("email", email).putExtra("displayName", first + " " + last)
                .putExtra("givenName", first).putExtra("familyName", last));
    }

    /** Answers the screen the app started for a result with the given action. */
    private void answer(String action, Intent result) {
        // Skips started activities with another action, and fails if none matches.
        ShadowActivity shadow = shadowOf(activity);
        ShadowActivity.IntentForResult started = shadow.getNextStartedActivityForResult();
        while (started != null && !action.equals(started.intent.getAction())) {
            started = shadow.getNextStartedActivityForResult();
        }
        assertNotNull("started " + action, started);
        // Delivers RESULT_OK with the given data and calls idle() before the caller goes on.
        shadow.receiveResult(started.intent, Activity.RESULT_OK, result);
        idle();
    }

    private String error(int id) {
        CharSequence e = ((TextView) view(id)).getError();
        // Null when the field shows no error.
        return e == null ? null : e.toString();
    }

    private String code(String email) {
        synchronized (server.state) {
            // The code the server last issued for this address.
            return server.state.userByEmail(email).code;
        }
    }

    private boolean confirmed(String email) {
        synchronized (server.state) {
            return server.state.userByEmail(email).emailConfirmed;
        }
    }

    /** The e-mail of the account the stored token belongs to on the server. */
    private String signedInAs() {
        synchronized (server.state) {
            // Null when no account on the server holds the stored token.
            State.User u = server.state.userByToken(new OfflineInfo(activity).getToken());
            return u == null ? null : u.email;
        }
    }
}
