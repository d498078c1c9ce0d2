/*
 * UI tests for profiles: viewing your own and another user's profile, the edit-profile form and
 * its input checks, follow and unfollow with the labels that follow from the relation, the
 * permission given to a user, and paged profile lists. PeopleSteps holds the shared steps. Its
 * seeding helpers write photos and follow pairs into server.state under its lock. Its list helpers
 * find RecyclerView rows by position, scrolling them into view when needed, or by the visible text
 * they show. Its navigation helpers open a profile, settings or the edit form and wait until each
 * screen has loaded. A follow is stored as the string "a>b", meaning a follows b.
 */
package com.talvinex.photos.android.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.iarcuschin.simpleratingbar.SimpleRatingBar;
import com.talvinex.photos.android.app.fragments.PrivateOrPublicPhotoViewFragment;
import com.talvinex.photos.android.app.fragments.mainFeedFragments.CommentFragment;
import com.talvinex.photos.android.app.fragments.mainFeedFragments.MainFeedFragment;
import com.talvinex.photos.android.app.fragments.settingsFragments.SettingsFragment;
import com.talvinex.photos.android.app.fragments.userProfileFragments.EditProfileFragment;
import com.talvinex.photos.android.app.fragments.userProfileFragments.UserProfileFragment;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;

import stubserver.State;

/** Profiles, edit profile, follow, permission; the profile form checks, list paging, follow labels. */
public class ProfileTest extends PeopleSteps {

    @Test
    public void viewOwnAndAnotherProfile() {
        State.User ann = user("ann@example.org", "secret12", "Ann", "Lee");
        State.User bob = user("bob@example.org", "secret12", "Bob", "Ray");
        // Ann has a public photo, a friends photo and one contest entry (contest id 1).
        photo(ann, "public", 0);
        photo(ann, "friends", 0);
        photo(ann, "public", 1);
        State.Photo bobs = photo(bob, "public", 0);
        photo(bob, "friends", 0);
        follow(bob, ann);
        synchronized (server.state) {
            // Bob stars his own photo, so a star shown to Ann later would come from the wrong
            // user.
            bobs.stars.put(bob.id, 1);
        }
        signIn("ann@example.org", "secret12");

        click(R.id.profileFAB);
        // Only two photos appear in the grid, because the contest entry is counted under
        // tv_contest instead. Waiting for the following number makes sure the counters have loaded
        // too.
        waitFor(() -> top() instanceof UserProfileFragment && count(R.id.rv_pictures_profile) == 2
                && text(R.id.tv_following_number).equals("0"));
        assertEquals("Ann Lee", text(R.id.profileuserNAME));
        assertEquals("@ann", text(R.id.tv_username_profile));
        assertEquals("2", text(R.id.numberofpostsCount));
        assertEquals("1", text(R.id.tv_contest));
        // The one follower is Bob, since follow(bob, ann) makes Bob follow Ann.
        assertEquals("1", text(R.id.tv_follower_number));
        assertEquals(View.VISIBLE, view(R.id.profile_settings).getVisibility());
        // The privacy icon is hidden on your own profile and shown on Bob's further down.
        assertEquals(View.GONE, view(R.id.iv_privacy_change_profile).getVisibility());
        click(R.id.ll_profile_contest);
        waitFor(() -> count(R.id.rv_contest_profile) == 1);
        click(R.id.pro_following);
        // With nothing followed, the empty placeholder appears instead of a list.
        waitFor(() -> view(R.id.rl_upload_picture).getVisibility() == View.VISIBLE);
        assertEquals("You are not following anyone yet", text(R.id.publicno));
        click(R.id.pro_followers);
        waitFor(() -> count(R.id.rv_follower_profile) == 1);

        find(row(R.id.rv_follower_profile, "Bob Ray"), "Bob Ray").performClick();
        waitFor(() -> top() instanceof UserProfileFragment && text(R.id.profileuserNAME).equals("Bob Ray")
                && count(R.id.rv_pictures_profile) == 1);
        assertEquals("1", text(R.id.numberofpostsCount));
        // Bob follows Ann but Ann does not follow Bob, which gives the label "Follower".
        assertEquals("Follower", text(R.id.btn_profile_follow));
        assertEquals(View.GONE, view(R.id.pro_following).getVisibility());
        assertEquals(View.VISIBLE, view(R.id.iv_privacy_change_profile).getVisibility());

        // a comment on Bob's photo (starred by Bob himself) leaves my own star empty
        row(R.id.rv_pictures_profile, 0).findViewById(R.id.iv_posted_image).performClick();
        idle();
        waitFor(() -> top() instanceof PrivateOrPublicPhotoViewFragment);
        // The bar shows Ann's own rating, 0, even though Bob starred the photo.
        assertEquals(0f, ((SimpleRatingBar) row(R.id.mainfeedrecycler, 0).findViewById(R.id.ratingBar)).getRating(), 0f);
        row(R.id.mainfeedrecycler, 0).findViewById(R.id.commenticon).performClick();
        idle();
        waitFor(() -> top() instanceof CommentFragment);
        type(R.id.commentBox, "Nice light");
        click(R.id.sendcomment);
        // The comment is sent asynchronously, so the test waits until the server has stored it.
        waitFor(() -> {
            synchronized (server.state) {
                return server.state.comments.size() == 1;
            }
        });
        idle();
        back();
        waitFor(() -> top() instanceof PrivateOrPublicPhotoViewFragment);
        // Returning from the comments leaves Ann's star still empty.
        assertEquals(0f, ((SimpleRatingBar) row(R.id.mainfeedrecycler, 0).findViewById(R.id.ratingBar)).getRating(), 0f);
    }

    @Test
    public void editProfileWithAndWithoutPicture() throws Exception {
        State.User ann = user("ann@example.org", "secret12", "Ann", "Lee");
        // userName is set before sign-in, while nothing else is using the state.
        ann.userName = "annlee";
        signIn("ann@example.org", "secret12");
        openEditProfile();
        type(R.id.firstnameedit, "Anna");
        type(R.id.aboutmeedit, "Street light");
        click(R.id.savebutton);
        waitFor(() -> top() instanceof SettingsFragment);
        assertEquals("Changes have been saved successfully", toast());
        synchronized (server.state) {
            assertEquals("Anna", ann.name);
            assertEquals("Street light", ann.aboutMe);
            // Saving without choosing a picture keeps the default profile picture.
            assertEquals(State.DEFAULT_PIC, ann.profilePicURL);
        }

        // a new picture from the gallery, and a new password
        click(R.id.tv_update_profile);
        waitFor(() -> top() instanceof EditProfileFragment && text(R.id.firstnameedit).equals("Anna"));
        // Tapping the picture starts a GET_CONTENT request, which the shadow activity captures
        // instead of launching.
        click(R.id.final_view);
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        File picture = File.createTempFile("portrait", ".png");
        Files.write(picture.toPath(), png());
        // The chosen temp PNG is delivered as the picker's result, as if the user had picked it.
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        idle();
        type(R.id.currentPass, "secret12");
        type(R.id.newpass, "newsecret9");
        click(R.id.savebutton);
        waitFor(() -> top() instanceof SettingsFragment);
        assertEquals("Changes have been saved successfully", toast());
        synchronized (server.state) {
            assertTrue(server.state.checkPassword(ann, "newsecret9"));
            assertTrue(ann.profilePicURL.startsWith(server.baseUrl() + "files/profile-"));
            // The stored bytes are looked up by the last path segment of the new picture URL and
            // must equal the uploaded PNG.
            assertTrue(java.util.Arrays.equals(png(), server.state.files.get(ann.profilePicURL.substring(ann.profilePicURL.lastIndexOf('/') + 1))));
        }
        back();
        // The profile title joins the saved first name with the unchanged last name.
        waitFor(() -> top() instanceof UserProfileFragment && text(R.id.profileuserNAME).equals("Anna Lee"));
    }

    @Test
    public void editProfileChecksItsInput() {
        State.User ann = user("ann@example.org", "secret12", "Ann", "Lee");
        ann.userName = "annlee";
        user("bob@example.org", "secret12", "Bob", "Ray").userName = "bobray";
        signIn("ann@example.org", "secret12");
        openEditProfile();
        // "bobray" already belongs to Bob, so Save is refused.
        type(R.id.et_username, "bobray");
        // idle() lets any work started by typing finish before Save is tapped.
        idle();
        click(R.id.savebutton);
        assertEquals("Please provide valid username", toast());
        type(R.id.et_username, "ann");
        click(R.id.savebutton);
        assertEquals("Please provide valid username", toast());
        // A valid username is restored so that the name cases below fail only on the name fields.
        type(R.id.et_username, "annlee");

        // Each row gives the first name, the last name, the field expected to carry the error, and
        // the error text.
        String[][] cases = {
                {"", "Lee", "first", "Enter your first name"},
                {"Ann\uD83D\uDE00", "Lee", "first", "Emojis are not supported"},
                {"Ann#", "Lee", "first", "Special characters are not supported"},
                {"wwwann", "Lee", "first", "Links are not supported"},
                {"Ann", " ", "last", "Enter your last name"},
                {"Ann", "Lee\uD83D\uDE00", "last", "Emojis are not supported"},
                {"Ann", "Lee2", "last", "Special characters are not supported"},
                {"Ann", "httplee", "last", "Links are not supported"}};
        for (String[] c : cases) {
            type(R.id.firstnameedit, c[0]);
            type(R.id.lastnameedit, c[1]);
            click(R.id.savebutton);
            EditText field = view(c[2].equals("first") ? R.id.firstnameedit : R.id.lastnameedit);
            // The failure message names both inputs, so a failing case can be told apart from the
            // others.
            assertEquals(c[0] + "/" + c[1], c[3], String.valueOf(field.getError()));
        }
        type(R.id.firstnameedit, "Annie");
        type(R.id.lastnameedit, "Lee");
        type(R.id.currentPass, "secret12");
        type(R.id.newpass, "short");
        click(R.id.savebutton);
        // A new password of 5 characters is rejected before anything is sent.
        assertEquals("Password must be min. 8 characters", toast());
        type(R.id.currentPass, "wrongpass1");
        type(R.id.newpass, "newsecret9");
        click(R.id.savebutton);
        // The wrong current password is only found out by the server, so the toast is waited for.
        waitFor(() -> "Current password is incorrect".equals(toast()));
        assertTrue(top() instanceof EditProfileFragment);
        synchronized (server.state) {
            // Nothing was saved: the name "Annie" from this attempt never reached the server, and
            // the old password still works.
            assertEquals("Ann", ann.name);
            assertTrue(server.state.checkPassword(ann, "secret12"));
        }
    }

    @Test
    public void followAndUnfollowFromProfile() {
        State.User ann = user("ann@example.org", "secret12", "Ann", "Lee");
        State.User bob = user("bob@example.org", "secret12", "Bob", "Ray");
        State.User zed = user("zed@example.org", "secret12", "Zed", "");
        synchronized (server.state) {
            // The null last name is set under the lock after creation, to check how a follower row
            // shows without one.
            zed.lastName = null; // a follower with no last name
        }
        follow(zed, bob);
        photo(bob, "public", 0);
        signIn("ann@example.org", "secret12");
        openProfileFromFeed("Bob Ray");
        assertEquals("Follow", text(R.id.btn_profile_follow));
        click(R.id.btn_profile_follow);
        // The label changes at once, while the server update is waited for on the next line.
        assertEquals("Following", text(R.id.btn_profile_follow));
        waitFor(() -> follows(ann, bob));
        click(R.id.pro_followers);
        // The followers are Zed and Ann.
        waitFor(() -> count(R.id.rv_follower_profile) == 2);
        row(R.id.rv_follower_profile, "Ann Lee");
        // Zed's row shows just "Zed" when the last name is null.
        row(R.id.rv_follower_profile, "Zed");
        click(R.id.btn_profile_follow);
        // Unfollowing asks for confirmation, and the positive button confirms it.
        answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals("Follow", text(R.id.btn_profile_follow));
        waitFor(() -> !follows(ann, bob));
    }

    @Test
    public void followLabelsFollowTheRelation() {
        State.User ann = user("ann@example.org", "secret12", "Ann", "Lee");
        State.User bob = user("bob@example.org", "secret12", "Bob", "Ray");
        photo(bob, "public", 0);
        follow(bob, ann);
        signIn("ann@example.org", "secret12");
        openProfileFromFeed("Bob Ray");
        // Bob already follows Ann, so Ann sees "Follower" on his profile.
        assertEquals("Follower", text(R.id.btn_profile_follow));
        click(R.id.btn_profile_follow);
        // Following back makes the relation mutual.
        assertEquals("Mutual", text(R.id.btn_profile_follow));
        waitFor(() -> follows(ann, bob));

        // the label read back from the server; cancel keeps it, unfollow makes it Follower again
        back();
        // The profile is reopened so that the label comes from the server rather than from the
        // earlier tap.
        openProfileFromFeed("Bob Ray");
        assertEquals("Mutual", text(R.id.btn_profile_follow));
        waitFor(() -> count(R.id.rv_pictures_profile) == 1);
        row(R.id.rv_pictures_profile, 0).findViewById(R.id.iv_posted_image).performClick();
        waitFor(() -> top() instanceof PrivateOrPublicPhotoViewFragment);
        TextView relation = row(R.id.mainfeedrecycler, 0).findViewById(R.id.tv_user_relation);
        assertEquals("Mutual", relation.getText().toString());
        relation.performClick();
        answer(DialogInterface.BUTTON_NEGATIVE);
        // There is nothing to wait on after a cancel, so a fixed pause gives any stray unfollow
        // time to arrive before the check.
        sleep(500);
        assertTrue("cancel on his photo keeps it", follows(ann, bob));
        back();
        waitFor(() -> top() instanceof UserProfileFragment && text(R.id.btn_profile_follow).equals("Mutual"));
        click(R.id.btn_profile_follow);
        answer(DialogInterface.BUTTON_NEGATIVE);
        // Cancelling the dialog leaves the label as it was.
        assertEquals("Mutual", text(R.id.btn_profile_follow));
        click(R.id.btn_profile_follow);
        answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals("Follower", text(R.id.btn_profile_follow));
        waitFor(() -> !follows(ann, bob));
        // Ann's unfollow does not touch Bob's follow of Ann.
        assertTrue(follows(bob, ann));

        // the same labels on a row of my followers list
        back();
        click(R.id.profileFAB);
        waitFor(() -> top() instanceof UserProfileFragment && text(R.id.tv_follower_number).equals("1"));
        click(R.id.pro_followers);
        waitFor(() -> count(R.id.rv_follower_profile) == 1);
        Button rowButton = row(R.id.rv_follower_profile, "Bob Ray").findViewById(R.id.followBUT);
        assertEquals("Follower", rowButton.getText().toString());
        rowButton.performClick();
        idle();
        // The row is looked up again after the tap to read its new label.
        assertEquals("Mutual", ((Button) row(R.id.rv_follower_profile, "Bob Ray").findViewById(R.id.followBUT)).getText().toString());
        waitFor(() -> follows(ann, bob));
    }

    @Test
    public void setPermissionGivenToAUser() {
        State.User ann = user("ann@example.org", "secret12", "Ann", "Lee");
        State.User bob = user("bob@example.org", "secret12", "Bob", "Ray");
        photo(bob, "public", 0);
        follow(bob, ann);
        signIn("ann@example.org", "secret12");
        openProfileFromFeed("Bob Ray");
        click(R.id.iv_privacy_change_profile);
        RadioButton insider = ShadowDialog.getLatestDialog().findViewById(R.id.rb_insider_profile);
        // The dialog opens with Network checked for a user who has no other permission set.
        assertTrue(((RadioButton) ShadowDialog.getLatestDialog().findViewById(R.id.rb_network_profile)).isChecked());
        assertEquals(View.VISIBLE, insider.getVisibility());
        // Tapping a radio button applies the change straight away; there is no separate confirm
        // step.
        insider.performClick();
        waitFor(() -> "Permission changed successfully".equals(toast()));
        synchronized (server.state) {
            // permission(ann.id, bob.id) is the permission Ann gives Bob.
            assertEquals("Insider", server.state.permission(ann.id, bob.id));
        }
        click(R.id.iv_privacy_change_profile);
        assertTrue(((RadioButton) ShadowDialog.getLatestDialog().findViewById(R.id.rb_insider_profile)).isChecked());
        ShadowDialog.getLatestDialog().findViewById(R.id.rb_network_profile).performClick();
        waitFor(() -> {
            synchronized (server.state) {
                return server.state.permission(ann.id, bob.id).equals("Network");
            }
        });
    }

    @Test
    public void profileListsLoadPageByPage() {
        State.User ann = user("ann@example.org", "secret12", "Ann", "Lee");
        // With 35 photos, 45 followers and 15 followed users, each list goes past the first load.
        for (int i = 0; i < 35; i++) photo(ann, "public", 0);
        for (int i = 0; i < 45; i++) follow(user("f" + i + "@example.org", null, "Fan", "No" + i), ann);
        for (int i = 0; i < 15; i++) follow(ann, user("c" + i + "@example.org", null, "Cre", "No" + i));
        signIn("ann@example.org", "secret12");
        click(R.id.profileFAB);
        // pages 1-3 come at once, page 4 when the grid is scrolled to its end
        waitFor(() -> top() instanceof UserProfileFragment && count(R.id.rv_pictures_profile) == 30);
        // After idle() the count must still be 30, which shows that the fourth page waits for the
        // scroll.
        idle();
        assertEquals(30, count(R.id.rv_pictures_profile));
        ((RecyclerView) view(R.id.rv_pictures_profile)).scrollBy(0, 10000);
        waitFor(() -> count(R.id.rv_pictures_profile) == 35);
        // followers: pages 0-3, then page 4 on scrolling
        click(R.id.pro_followers);
        // Four pages of followers, 40 in all, load at once; scrolling adds the last 5 for 45.
        waitFor(() -> count(R.id.rv_follower_profile) == 40);
        idle();
        assertEquals(40, count(R.id.rv_follower_profile));
        ((RecyclerView) view(R.id.rv_follower_profile)).scrollBy(0, 20000);
        waitFor(() -> count(R.id.rv_follower_profile) == 45);
        // following: its second page is the shown profile's too
        click(R.id.pro_following);
        waitFor(() -> count(R.id.rv_following_profile) == 15);
        // The last followed user is found on the list, so the second page was loaded for the shown
        // profile.
        row(R.id.rv_following_profile, "Cre No14");
    }
}

/** Steps the profile and people tests share: seeding the server, lists, dialogs, navigation. */
abstract class PeopleSteps extends AppTest {

    /** A photo stored as an upload stores it (privacy "public" or "friends"; a contest id makes it an entry). */
    State.Photo photo(State.User owner, String privacy, int contestId) {
        // A nonzero contestId forces "competition" whatever privacy was passed; contestId 0 keeps
        // the given privacy.
        State.Photo p = photo(owner, "");
        synchronized (server.state) {
            p.contestId = contestId;
            p.privacy = contestId != 0 ? "competition" : privacy;
            return p;
        }
    }

    /**
     * Records that a follows b; follow(bob, ann) gives Ann a follower.
     */
    void follow(State.User a, State.User b) {
        synchronized (server.state) {
            server.state.follows.add(a.id + ">" + b.id);
        }
    }

    /**
     * Reads the follow relation under the lock, so a waitFor can poll it while the app changes it.
     */
    boolean follows(State.User a, State.User b) {
        synchronized (server.state) {
            return server.state.follows(a.id, b.id);
        }
    }

    /** From the feed, taps the name on a photo of that user and waits for the profile. */
    void openProfileFromFeed(String name) {
        // The feed must hold rows before a name can be searched among them.
        waitFor(() -> top() instanceof MainFeedFragment && count(R.id.rv_main_feed_sliding) > 0);
        row(R.id.rv_main_feed_sliding, name).findViewById(R.id.ll_pic_name).performClick();
        // Waiting for the follow button as well means the profile has finished loading.
        waitFor(() -> top() instanceof UserProfileFragment && text(R.id.profileuserNAME).equals(name)
                && view(R.id.btn_profile_follow).getVisibility() == View.VISIBLE);
    }

    /** Own profile (menu), then its settings gear. */
    void openSettings() {
        click(R.id.profileFAB);
        waitFor(() -> top() instanceof UserProfileFragment && view(R.id.profile_settings).getVisibility() == View.VISIBLE);
        click(R.id.profile_settings);
        waitFor(() -> top() instanceof SettingsFragment);
    }

    void openEditProfile() {
        openSettings();
        click(R.id.tv_update_profile);
        // Waiting for a non-empty first name means the form has been filled before typing replaces
        // its fields.
        waitFor(() -> top() instanceof EditProfileFragment && text(R.id.firstnameedit).length() > 0);
    }

    void back() {
        // Pops one back-stack entry, then idles so the screen below is restored before the next
        // step.
        activity.getSupportFragmentManager().popBackStack();
        idle();
    }

    int count(int listId) {
        RecyclerView rv = view(listId);
        // Returns 0 until an adapter is set, so waitFor predicates can poll a list that has not
        // loaded yet.
        return rv.getAdapter() == null ? 0 : rv.getAdapter().getItemCount();
    }

    View row(int listId, int position) {
        return row((RecyclerView) view(listId), position);
    }

    /** The row at the position, scrolled into view. */
    View row(RecyclerView rv, int position) {
        // The holder is null when the position has no bound view, such as a row off screen.
        RecyclerView.ViewHolder h = rv.findViewHolderForAdapterPosition(position);
        if (h == null) {
            // Scrolls the row into place and idles so it is laid out, then looks once more. The
            // assertion fails if the row still has no view.
            rv.scrollToPosition(position);
            idle();
            h = rv.findViewHolderForAdapterPosition(position);
        }
        assertNotNull("row " + position, h);
        return h.itemView;
    }

    /** The row of a list that shows the text. */
    View row(int listId, String text) {
        return row((RecyclerView) view(listId), text);
    }

    View row(RecyclerView rv, String text) {
        // Checks each row in adapter order, scrolling as needed, and returns the first whose
        // visible text views include the text.
        for (int i = 0; i < rv.getAdapter().getItemCount(); i++) {
            View row = row(rv, i);
            if (find(row, text) != null) return row;
        }
        // fail() throws, so the null return is never reached.
        fail("no row shows " + text);
        return null;
    }

    /** The visible text view under v that shows the text, or null. */
    static TextView find(View v, String text) {
        // A view that is not VISIBLE, and everything under it, is skipped, so text in hidden or
        // gone views never matches.
        if (v.getVisibility() != View.VISIBLE) return null;
        // contentEquals compares the shown CharSequence by its characters, whatever its type.
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) return (TextView) v;
        // Searches depth-first, child by child, and returns the first match found.
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                TextView t = find(((ViewGroup) v).getChildAt(i), text);
                if (t != null) return t;
            }
        }
        return null;
    }

    /** Taps a button of the dialog shown last. */
    void answer(int which) {
        Dialog d = ShadowDialog.getLatestDialog();
        // Both the AndroidX and the platform AlertDialog are handled. Any other kind of latest
        // dialog fails the cast.
        Button b = d instanceof androidx.appcompat.app.AlertDialog
                ? ((androidx.appcompat.app.AlertDialog) d).getButton(which) : ((android.app.AlertDialog) d).getButton(which);
        b.performClick();
        // idle() lets the button's handler finish before the caller asserts.
        idle();
    }
}
