/*
 * End-to-end Robolectric tests of the block list, insiders, the starred-by list, the photo
 * archive, tag permission and the settings pages. Each test seeds the test server's State with
 * users, photos, follows, stars, permissions or flags, signs in, drives the screens through lists,
 * buttons and dialogs, and then checks toasts, on-screen text and the server's records. Server
 * state is read and changed under a lock on server.state. Dialogs are reached through
 * ShadowDialog.getLatestDialog, so each lookup depends on the dialog just opened being the most
 * recent one.
 */
package com.talvinex.photos.android.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.talvinex.photos.android.app.fragments.PrivateOrPublicPhotoViewFragment;
import com.talvinex.photos.android.app.fragments.StarredFragment;
import com.talvinex.photos.android.app.fragments.blockFragments.BlockListFragment;
import com.talvinex.photos.android.app.fragments.competitionFragments.multipleContest.RecyclerFullScreenFragment2;
import com.talvinex.photos.android.app.fragments.insiderList.InsiderListFragment;
import com.talvinex.photos.android.app.fragments.mainFeedFragments.MainFeedFragment;
import com.talvinex.photos.android.app.fragments.photoArchive.ArchiveFragment;
import com.talvinex.photos.android.app.fragments.photoArchive.ContestArchiveGaleryFragment;
import com.talvinex.photos.android.app.fragments.photoArchive.PhotoArchiveGaleryFragment;
import com.talvinex.photos.android.app.fragments.settingsFragments.AboutUsFragment;
import com.talvinex.photos.android.app.fragments.settingsFragments.ContactUsFragments;
import com.talvinex.photos.android.app.fragments.settingsFragments.DataPrivacyFragment;
import com.talvinex.photos.android.app.fragments.settingsFragments.FAQsFragment;
import com.talvinex.photos.android.app.fragments.settingsFragments.SettingsFragment;
import com.talvinex.photos.android.app.fragments.settingsFragments.TermsOfUseFragment;
import com.talvinex.photos.android.app.fragments.tag.TagPermissionFragment;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import stubserver.State;

/** Block list, insiders, starred by, archive, settings pages. */
public class PeopleTest extends PeopleSteps {

    @Test
    public void blockAndUnblockAUser() {
        State.User ann = user("ann@example.org", "secret12", "Ann", "Lee");
        State.User bob = user("bob@example.org", "secret12", "Bob", "Ray");
        photo(bob, "public", 0);
        // Ann follows Bob, so his public photo reaches her feed, which is where the test opens his
        // profile.
        follow(ann, bob);
        signIn("ann@example.org", "secret12");
        openProfileFromFeed("Bob Ray");
        assertEquals("Following", text(R.id.btn_profile_follow));
        click(R.id.iv_privacy_change_profile);
        // someone who does not follow me gets no Network/Insider choice, only Block
        Dialog privacy = ShadowDialog.getLatestDialog();
        // Bob does not follow Ann, so the dialog hides the Insider choice and leaves Block.
        assertEquals(View.GONE, privacy.findViewById(R.id.rb_insider_profile).getVisibility());
        privacy.findViewById(R.id.tv_block_profile).performClick();
        idle();
        // The confirmation dialog has to be accepted before the block request is sent.
        answer(DialogInterface.BUTTON_POSITIVE);
        waitFor(() -> top() instanceof MainFeedFragment && "Successfully Blocked".equals(toast()));
        synchronized (server.state) {
            // Blocks are stored as "blocker>blocked" id strings; ids 1 and 2 would give "1>2".
            // Blocking also removes Ann's follow of Bob.
            assertTrue(server.state.blocks.contains(ann.id + ">" + bob.id));
            assertFalse(server.state.follows(ann.id, bob.id));
        }

        openSettings();
        click(R.id.tv_block_list);
        waitFor(() -> top() instanceof BlockListFragment && count(R.id.rv_block_list) == 1);
        Button unblock = row(R.id.rv_block_list, "Bob Ray").findViewById(R.id.followBUT);
        assertEquals("Unblock", unblock.getText().toString());
        unblock.performClick();
        waitFor(() -> "Successfully unblocked".equals(toast()));
        assertEquals(0, count(R.id.rv_block_list));
        // Once the last row is gone, the empty-list message is shown.
        assertEquals(View.VISIBLE, view(R.id.tv_no_bolck).getVisibility());
        synchronized (server.state) {
            assertTrue(server.state.blocks.isEmpty());
        }
    }

    @Test
    public void insiderListAddAndRemove() {
        State.User ann = user("ann@example.org", "secret12", "Ann", "Lee");
        State.User bob = user("bob@example.org", "secret12", "Bob", "Ray");
        State.User cid = user("cid@example.org", "secret12", "Cid", "Poe");
        // Both Bob and Cid follow Ann, and Cid is made an Insider directly under the key
        // "ann>cid", so the insider list starts with Cid only.
        follow(bob, ann);
        follow(cid, ann);
        synchronized (server.state) {
            server.state.permissions.put(ann.id + ">" + cid.id, "Insider");
        }
        signIn("ann@example.org", "secret12");
        openSettings();
        click(R.id.tv_insiders);
        waitFor(() -> top() instanceof InsiderListFragment && count(R.id.rv_insider_list) == 1);
        row(R.id.rv_insider_list, "Cid Poe");

        click(R.id.add_creators);
        Dialog add = ShadowDialog.getLatestDialog();
        RecyclerView network = add.findViewById(R.id.rec_add_insider);
        // The add dialog lists only the follower who is not yet an Insider, which is Bob.
        waitFor(() -> network.getAdapter().getItemCount() == 1);
        Button addButton = row(network, "Bob Ray").findViewById(R.id.add_remove);
        assertEquals("Add", addButton.getText().toString());
        addButton.performClick();
        // Adding moves Bob: the insider list grows to 2 and the dialog's list shrinks to 0.
        waitFor(() -> count(R.id.rv_insider_list) == 2 && network.getAdapter().getItemCount() == 0);
        add.findViewById(R.id.done).performClick();
        synchronized (server.state) {
            assertTrue(server.state.insider(ann.id, bob.id));
        }

        Button remove = row(R.id.rv_insider_list, "Cid Poe").findViewById(R.id.add_remove);
        assertEquals("Remove", remove.getText().toString());
        remove.performClick();
        // Removing Cid leaves one row, and the next line checks that it is Bob's.
        waitFor(() -> count(R.id.rv_insider_list) == 1);
        row(R.id.rv_insider_list, "Bob Ray");
        synchronized (server.state) {
            assertFalse(server.state.insider(ann.id, cid.id));
        }
    }

    @Test
    public void starredByListFollowsFromARow() {
        State.User ann = user("ann@example.org", "secret12", "Ann", "Lee");
        State.User bob = user("bob@example.org", "secret12", "Bob", "Ray");
        State.User cid = user("cid@example.org", "secret12", "Cid", "Poe");
        State.User dee = user("dee@example.org", "secret12", "Dee", "Kim");
        State.Photo p = photo(bob, "public", 0);
        follow(ann, bob);
        // Dee follows Ann and Cid has no link to her, so their rows later show "Follower" and
        // "Follow".
        follow(dee, ann);
        synchronized (server.state) {
            // Stars are written straight into the photo's map, one each from Cid and Dee, so the
            // feed row reads "2 stars".
            p.stars.put(cid.id, 1);
            p.stars.put(dee.id, 1);
        }
        signIn("ann@example.org", "secret12");
        waitFor(() -> top() instanceof MainFeedFragment && count(R.id.rv_main_feed_sliding) > 0);
        // find picks, inside the feed row, the view showing "2 stars"; tapping it opens the
        // starred-by list.
        find(row(R.id.rv_main_feed_sliding, "2 stars"), "2 stars").performClick();
        waitFor(() -> top() instanceof StarredFragment && count(R.id.rv_starred) == 2);
        assertEquals("Starred by 2", ((Toolbar) view(R.id.toolbar_see_all_starred)).getTitle().toString());
        assertEquals("Follower", ((Button) row(R.id.rv_starred, "Dee Kim").findViewById(R.id.followBUT)).getText().toString());
        Button follow = row(R.id.rv_starred, "Cid Poe").findViewById(R.id.followBUT);
        assertEquals("Follow", follow.getText().toString());
        follow.performClick();
        idle();
        // The button text changes as soon as the UI is idle, while the follow on the server is
        // awaited separately below.
        assertEquals("Following", ((Button) row(R.id.rv_starred, "Cid Poe").findViewById(R.id.followBUT)).getText().toString());
        waitFor(() -> follows(ann, cid));
    }

    @Test
    public void archiveUnhidesPhotosAndContestPhotos() {
        State.User ann = user("ann@example.org", "secret12", "Ann", "Lee");
        State.Photo hidden = photo(ann, "public", 0);
        State.Photo hiddenEntry = photo(ann, "public", 1);
        // Two hidden photos plus one that is not hidden; the assertions below expect one item in
        // each archive tab.
        photo(ann, "public", 0);
        synchronized (server.state) {
            hidden.hidden = true;
            hiddenEntry.hidden = true;
        }
        signIn("ann@example.org", "secret12");
        openSettings();
        click(R.id.archive);
        waitFor(() -> top() instanceof ArchiveFragment);
        RecyclerView photos = child(top(), PhotoArchiveGaleryFragment.class).getView().findViewById(R.id.gallerygrid);
        waitFor(() -> photos.getAdapter().getItemCount() == 1);
        row(photos, 0).findViewById(R.id.iv_posted_image).performClick();
        idle();
        waitFor(() -> top() instanceof PrivateOrPublicPhotoViewFragment);
        row(R.id.mainfeedrecycler, 0).findViewById(R.id.textViewOptions).performClick();
        idle();
        // The options menu is an AndroidX AlertDialog, and item index 1 reads "Unhide" for a
        // hidden photo.
        ListView options = ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        assertEquals("Unhide", options.getAdapter().getItem(1).toString());
        // Clicks position 1 with id 1; no row view is passed.
        options.performItemClick(null, 1, 1);
        idle();
        answer(DialogInterface.BUTTON_POSITIVE);
        waitFor(() -> "Photo unhidden".equals(toast()));
        synchronized (server.state) {
            assertFalse(hidden.hidden);
        }

        back();
        waitFor(() -> top() instanceof ArchiveFragment);
        ((androidx.viewpager.widget.ViewPager) view(R.id.container)).setCurrentItem(1);
        idle();
        RecyclerView entries = child(top(), ContestArchiveGaleryFragment.class).getView().findViewById(R.id.gallerygrid);
        waitFor(() -> entries.getAdapter().getItemCount() == 1);
        row(entries, 0).findViewById(R.id.iv_posted_image).performClick();
        idle();
        waitFor(() -> top() instanceof RecyclerFullScreenFragment2);
        click(R.id.iv_three_dot);
        // For a hidden contest entry, the full-screen menu offers "Unhide" in place of hide.
        TextView unhide = ShadowDialog.getLatestDialog().findViewById(R.id.tv_hide_full_screen);
        assertEquals("Unhide", unhide.getText().toString());
        unhide.performClick();
        idle();
        answer(DialogInterface.BUTTON_POSITIVE);
        waitFor(() -> "Photo unhidden".equals(toast()));
        synchronized (server.state) {
            assertFalse(hiddenEntry.hidden);
        }
    }

    @Test
    public void doNotTagMe() {
        State.User ann = user("ann@example.org", "secret12", "Ann", "Lee");
        signIn("ann@example.org", "secret12");
        openSettings();
        click(R.id.tv_tag_permission);
        waitFor(() -> top() instanceof TagPermissionFragment);
        // Tagging is allowed by default, so the "yes" button starts checked.
        assertTrue(((android.widget.RadioButton) view(R.id.yes)).isChecked());
        // Choosing "no" saves at once and returns to the settings screen with a toast.
        click(R.id.no);
        waitFor(() -> top() instanceof SettingsFragment);
        assertEquals("Changes have been saved successfully", toast());
        synchronized (server.state) {
            assertTrue(ann.isTagDisabled);
        }
        click(R.id.tv_tag_permission);
        waitFor(() -> top() instanceof TagPermissionFragment);
        // On reopening, the page shows the saved choice that was stored on the server.
        assertTrue(((android.widget.RadioButton) view(R.id.no)).isChecked());
    }

    @Test
    public void settingsPagesAndContactUs() {
        user("ann@example.org", "secret12", "Ann", "Lee");
        signIn("ann@example.org", "secret12");
        openSettings();
        // Each pair holds a settings item id and the toolbar id on the page it opens; screens and
        // titles match by index, so all three arrays must keep the same order and length.
        int[][] pages = {{R.id.aboutus, R.id.toolbar_about_us}, {R.id.dataprivacy, R.id.toolbar_data_privacy},
                {R.id.FAQ, R.id.toolbar_faq}, {R.id.termsset, R.id.toolbar_terms}};
        Class<?>[] screens = {AboutUsFragment.class, DataPrivacyFragment.class, FAQsFragment.class, TermsOfUseFragment.class};
        String[] titles = {"About us", "Data privacy", "FAQs", "Terms of use"};
        for (int i = 0; i < pages.length; i++) {
            click(pages[i][0]);
            // A local copy is needed because the lambda can only capture an effectively final
            // variable, and i changes.
            Class<?> screen = screens[i];
            waitFor(() -> screen.isInstance(top()));
            assertEquals(titles[i], ((Toolbar) view(pages[i][1])).getTitle().toString());
            back();
            waitFor(() -> top() instanceof SettingsFragment);
        }

        click(R.id.contactus);
        waitFor(() -> top() instanceof ContactUsFragments);
        // Submitting checks contact details before the message; each missing field shows its own
        // toast and stops the submit.
        click(R.id.submitcon);
        assertEquals("Please add your email or phone number", toast());
        type(R.id.phonecon, "+47 555 0101");
        click(R.id.submitcon);
        assertEquals("Please add the content of your message", toast());
        type(R.id.querycon, "Hello there");
        click(R.id.submitcon);
        // A valid form starts a chooser wrapping a mail intent.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("care@snapvale.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        String sender = ((android.widget.Spinner) view(R.id.sender)).getSelectedItem().toString();
        // The body is the spinner's selected sender, then " message: " and the text, then a blank
        // line and "Contact info: " with the phone number.
        assertEquals(sender + " message: Hello there\n\nContact info: +47 555 0101", mail.getStringExtra(Intent.EXTRA_TEXT));
    }
}
