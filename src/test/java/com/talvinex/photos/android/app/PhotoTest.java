/*
 * Robolectric UI tests for edited versions of a photo, the full-screen viewer and opening a single
 * photo, each checking both the screens and the records in the shared stub server state. Each test
 * seeds users and photos in server.state, signs in, taps views, and waits with idle() or waitFor()
 * for asynchronous loading before it asserts. Every read or write of server.state happens inside
 * synchronized (server.state), so the test's access never interleaves with other code that locks
 * the same object. The edit helper adds an edit record straight into that state, so a test can
 * start with another user's edit already present.
 */
package com.talvinex.photos.android.app;

import static com.talvinex.photos.android.app.FeedTest.alert;
import static com.talvinex.photos.android.app.FeedTest.frame;
import static com.talvinex.photos.android.app.FeedTest.row;
import static com.talvinex.photos.android.app.FeedTest.rowWith;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.iarcuschin.simpleratingbar.SimpleRatingBar;
import com.talvinex.photos.android.app.fragments.PrivateOrPublicPhotoViewFragment;
import com.talvinex.photos.android.app.fragments.fullScreenFragments.RecyclerFullScreenFragment;
import com.talvinex.photos.android.app.fragments.mainFeedFragments.MainFeedFragment;
import com.talvinex.photos.android.app.fragments.mainFeedFragments.MainFeedSeeAllFragment;
import com.talvinex.photos.android.app.fragments.notificationFragments.SingleNotiViewFragment;
import com.talvinex.photos.android.app.fragments.reportFragments.ReportCategoryFragment;
import com.talvinex.photos.android.app.fragments.reportFragments.ReportSubmitFragment;
import com.talvinex.photos.android.app.fragments.upload.EditForUploadPublicAndMutual;
import com.talvinex.photos.android.app.fragments.userProfileFragments.UserProfileFragment;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import stubserver.State;

/**
 * Edited versions, the full-screen viewer and opening one photo. Native graphics
 * as in UploadTest: the editor loads the filters' native library, which one JVM loads in one
 * Robolectric sandbox only.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotoTest extends AppTest {

    /**
     * Builds an edit of photo p by user "by" under the state lock: a new id, a stored PNG file,
     * and an entry in the edits map keyed by that id. It returns the record so the test can later
     * read its reactions map.
     */
    private State.Edit edit(State.Photo p, State.User by) {
        synchronized (server.state) {
            State.Edit e = new State.Edit();
            e.id = server.state.newId();
            e.photoId = p.id;
            e.userId = by.id;
            e.file = server.state.addFile("edit", "e.png", png());
            server.state.edits.put(e.id, e);
            return e;
        }
    }

    @Test
    public void editedVersionsLikeDislikeUploadAndDelete() {
        // Ann is the signed-in viewer, Bob owns the photo and Carl has an edit of it, so none of
        // the edits seen at first belong to Ann.
        State.User bob = seasoned("bob@example.org", "Bob");
        State.User ann = seasoned("ann@example.org", "Ann");
        State.User carl = seasoned("carl@example.org", "Carl");
        State.Photo p = photo(bob, "harbour", 1000);
        State.Edit carls = edit(p, carl);
        signIn("ann@example.org", "secret12");
        View post = row(this, view(R.id.rv_main_feed_sliding), 0);
        // The count on the feed row comes from Carl's single seeded edit.
        assertEquals("1 edit", FeedTest.text(post, R.id.tv_feed_edit_count));
        post.findViewById(R.id.tv_feed_edit_count).performClick();
        idle();
        assertTrue(top() instanceof MainFeedSeeAllFragment);
        RecyclerView grid = view(R.id.rv_feed_see_all);
        // The grid holds two cells for one edit: cell 0 opens the editor (tapped further down
        // through rl_edit_see_all) and cell 1 is Carl's edit.
        waitFor(() -> grid.getAdapter().getItemCount() == 2);

        // carl's edit: like, then dislike (which takes the like back)
        row(this, grid, 1).findViewById(R.id.fl_see_all).performClick();
        idle();
        assertTrue(top() instanceof PrivateOrPublicPhotoViewFragment);
        View edited = row(this, view(R.id.mainfeedrecycler), 0);
        assertEquals("carl", FeedTest.text(edited, R.id.tv_edit_person_name_all_image));
        // The delete icon stays hidden because the edit belongs to Carl, not to the signed-in Ann.
        assertEquals(View.GONE, edited.findViewById(R.id.iv_feed_delete_all_image).getVisibility());
        edited.findViewById(R.id.ll_like).performClick();
        idle();
        // The row is looked up again after each tap, so the assertion reads whatever view now
        // shows position 0 rather than a view held from before.
        edited = row(this, view(R.id.mainfeedrecycler), 0);
        assertEquals("1", FeedTest.text(edited, R.id.tv_like_count_feed));
        synchronized (server.state) {
            // A like is stored as 1 under the reacting user's id.
            assertEquals(Integer.valueOf(1), carls.reactions.get(ann.id));
        }
        edited.findViewById(R.id.ll_dislike).performClick();
        idle();
        edited = row(this, view(R.id.mainfeedrecycler), 0);
        // A dislike replaces Ann's like rather than adding to it, so the like count drops from 1
        // to 0 while the dislike count becomes 1.
        assertEquals("0", FeedTest.text(edited, R.id.tv_like_count_feed));
        assertEquals("1", FeedTest.text(edited, R.id.tv_unlike_count_feed));
        synchronized (server.state) {
            assertEquals(Integer.valueOf(-1), carls.reactions.get(ann.id));
        }

        // an edit of her own: cell 0 opens the editor, Done uploads it
        activity.getSupportFragmentManager().popBackStack();
        // The grid is looked up again after returning, since the earlier grid reference may no
        // longer be the one on screen.
        waitFor(() -> top() instanceof MainFeedSeeAllFragment);
        RecyclerView grid2 = view(R.id.rv_feed_see_all);
        waitFor(() -> grid2.getAdapter().getItemCount() == 2);
        row(this, grid2, 0).findViewById(R.id.rl_edit_see_all).performClick();
        idle();
        assertTrue(top() instanceof EditForUploadPublicAndMutual);
        frame();
        // offline Done sends nothing and says so; a failed upload closes its dialog and says so;
        // after either, Done works again
        ConnectivityManager cm = activity.getSystemService(ConnectivityManager.class);
        // The current network info is saved so it can be restored once the offline case has been
        // checked.
        NetworkInfo online = cm.getActiveNetworkInfo();
        // A null active network makes the app see no connection, so Done must stop before sending
        // anything.
        shadowOf(cm).setActiveNetworkInfo(null);
        click(R.id.tv_edit_feed_done);
        assertEquals("No internet connection", toast());
        shadowOf(cm).setActiveNetworkInfo(online);
        // The test relies on the upload reading the talvinex.api property when Done is tapped, so
        // pointing it at an unreachable local address makes this attempt fail.
        System.setProperty("talvinex.api", "http://127.0.0.1:1/");
        click(R.id.tv_edit_feed_done);
        waitFor(() -> "Failed to post. Please try again".equals(toast()));
        // The real server address is restored before the next Done, so the third attempt can
        // succeed.
        System.setProperty("talvinex.api", server.baseUrl());
        // The dialog opened for the failed upload must be closed again, otherwise Done could not
        // be used a second time.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        click(R.id.tv_edit_feed_done);
        waitFor(() -> top() instanceof MainFeedSeeAllFragment);
        assertEquals("Successfully Edited", toast());
        State.Edit anns;
        synchronized (server.state) {
            // Two edits now exist: Carl's seeded one and the one Ann just uploaded.
            assertEquals(2, server.state.edits.size());
            anns = server.state.edits.values().stream().filter(e -> e.userId.equals(ann.id)).findFirst().get();
            // Ann's upload produced an "edit" notification addressed to Bob, the owner of the
            // photo.
            assertEquals("edit", server.state.notifications.get(0).type);
            assertEquals(bob.id, server.state.notifications.get(0).userId);
        }

        // and delete it again from its viewer
        RecyclerView grid3 = view(R.id.rv_feed_see_all);
        // Three cells now: the editor cell plus the two edits.
        waitFor(() -> grid3.getAdapter().getItemCount() == 3);
        frame();
        // Ann's edit is found by the user name it shows rather than by position.
        rowWith(grid3, R.id.tv_user_name_see_all, "ann").findViewById(R.id.fl_see_all).performClick();
        idle();
        RecyclerView viewer = view(R.id.mainfeedrecycler);
        frame();
        View mine = rowWith(viewer, R.id.tv_edit_person_name_all_image, "ann");
        // Unlike on Carl's edit, the delete icon shows on Ann's own edit.
        assertEquals(View.VISIBLE, mine.findViewById(R.id.iv_feed_delete_all_image).getVisibility());
        mine.findViewById(R.id.iv_feed_delete_all_image).performClick();
        alert().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("Successfully Deleted", toast());
        // Only Carl's edit is left in the viewer once Ann's is deleted.
        assertEquals(1, viewer.getAdapter().getItemCount());
        synchronized (server.state) {
            // The server removed Ann's edit only; Carl's stays.
            assertFalse(server.state.edits.containsKey(anns.id));
            assertTrue(server.state.edits.containsKey(carls.id));
        }
    }

    @Test
    public void fullScreenStarAndReport() {
        State.User bob = seasoned("bob@example.org", "Bob");
        State.User ann = seasoned("ann@example.org", "Ann");
        State.Photo p = photo(bob, "harbour", 1000);
        signIn("ann@example.org", "secret12");
        row(this, view(R.id.rv_main_feed_sliding), 0).findViewById(R.id.iv_fullscreen).performClick();
        idle();
        assertTrue(top() instanceof RecyclerFullScreenFragment);
        RecyclerView pages = view(R.id.rv_full_screen_competition);
        // Tapping the star on the first full-screen page rates the photo.
        row(this, pages, 0).findViewById(R.id.rl_full_screen_star).performClick();
        idle();
        // After the tap, the page's rating bar shows exactly one star.
        assertEquals(1f, ((SimpleRatingBar) row(this, pages, 0).findViewById(R.id.ratingBar_photo_full_screen)).getRating(), 0f);
        synchronized (server.state) {
            // The star is stored in the photo's stars map under Ann's id.
            assertTrue(p.stars.containsKey(ann.id));
        }

        // others' photos offer the description and a report, no hide or delete
        click(R.id.iv_three_dot);
        // The dialog shown last is the options dialog opened by the three-dot tap.
        Dialog options = ShadowDialog.getLatestDialog();
        assertEquals(View.GONE, options.findViewById(R.id.tv_delete_full_screen).getVisibility());
        assertEquals(View.GONE, options.findViewById(R.id.tv_hide_full_screen).getVisibility());
        assertEquals("harbour", ((android.widget.TextView) options.findViewById(R.id.tv_desc_full_screen)).getText().toString());
        options.findViewById(R.id.tv_report_full_screen).performClick();
        idle();
        assertTrue(top() instanceof ReportCategoryFragment);
        // The reason at list position 6 is expected to be harassment, and the next line checks
        // that text before it is tapped.
        View reason = row(this, view(R.id.rv_report_category), 6);
        assertEquals("Harassment or bullying", FeedTest.text(reason, R.id.tv_report_reason_text));
        reason.performClick();
        idle();
        assertTrue(top() instanceof ReportSubmitFragment);
        click(R.id.btn_report_confirm);
        // Confirming the report returns to the full-screen viewer.
        waitFor(() -> top() instanceof RecyclerFullScreenFragment);
        assertEquals("Report Successful", toast());
        synchronized (server.state) {
            State.Report r = server.state.reports.get(0);
            assertEquals("Harassment or bullying", r.category);
            // The stored report carries the reported photo's id in pictureId.
            assertEquals("a regular photo's report names the photo", p.id, r.pictureId);
        }
    }

    @Test
    public void fullScreenDeletesOwnContestEntry() {
        State.User bob = seasoned("bob@example.org", "Bob");
        State.Photo entry = photo(bob, "golden", 1000);
        synchronized (server.state) {
            // A non-zero contestId together with the "competition" privacy makes this photo a
            // contest entry, and both are set under the lock.
            entry.contestId = 1;
            entry.privacy = "competition";
        }
        signIn("bob@example.org", "secret12");
        RecyclerView feed = view(R.id.rv_main_feed_sliding);
        waitFor(() -> feed.getAdapter().getItemCount() == 1);
        row(this, feed, 0).findViewById(R.id.iv_fullscreen).performClick();
        idle();
        assertTrue(top() instanceof RecyclerFullScreenFragment);
        click(R.id.iv_three_dot);
        Dialog options = ShadowDialog.getLatestDialog();
        // On the owner's own entry, report and hide are hidden, and delete is the option used
        // next.
        assertEquals(View.GONE, options.findViewById(R.id.tv_report_full_screen).getVisibility());
        assertEquals(View.GONE, options.findViewById(R.id.tv_hide_full_screen).getVisibility());
        options.findViewById(R.id.tv_delete_full_screen).performClick();
        alert().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // After the delete is confirmed, the app goes back to the main feed.
        waitFor(() -> top() instanceof MainFeedFragment);
        assertEquals("Successfully deleted", toast());
        RecyclerView shown = view(R.id.rv_main_feed_sliding);
        // The feed then empties, because the entry was its only photo.
        waitFor(() -> shown.getAdapter().getItemCount() == 0);
        synchronized (server.state) {
            assertFalse(server.state.photos.containsKey(entry.id));
        }
    }

    @Test
    public void onePhotoByLinkFromANotificationAndFromAProfile() {
        State.User bob = seasoned("bob@example.org", "Bob");
        State.User ann = seasoned("ann@example.org", "Ann");
        photo(bob, "older", 1000);
        State.Photo p = photo(bob, "harbour", 2000);
        synchronized (server.state) {
            // Ann's star on "harbour" and the star notification are seeded together under one
            // lock.
            p.stars.put(ann.id, 1);
            server.state.addNotification(bob.id, ann.id, "star", "starred your photo", p.id);
        }
        signIn("bob@example.org", "secret12");

        // from the activity notification: the photo alone, titled "Post"
        click(R.id.notificationFAB);
        RecyclerView notifications = view(R.id.notificationRecyclerNew);
        waitFor(() -> notifications.getAdapter() != null && notifications.getAdapter().getItemCount() == 1);
        // Tapping the single notification opens that photo by itself.
        row(this, notifications, 0).performClick();
        idle();
        assertTrue(top() instanceof SingleNotiViewFragment);
        assertEquals("Post", ((Toolbar) view(R.id.toolbar_single_pic)).getTitle().toString());
        RecyclerView single = view(R.id.mainfeedrecycler);
        waitFor(() -> single.getAdapter() != null && single.getAdapter().getItemCount() == 1);
        assertEquals("harbour", FeedTest.text(row(this, single, 0), R.id.userCAPTION));
        // The "1 star" label comes from Ann's seeded star.
        assertEquals("1 star", FeedTest.text(row(this, single, 0), R.id.ratingstarcount));
        synchronized (server.state) {
            // Opening the notification marks it as seen on the server.
            assertTrue(server.state.notifications.get(0).seen);
        }

        // from the own profile's photos: the feed view opened at the tapped photo
        activity.getSupportFragmentManager().popBackStack(null, androidx.fragment.app.FragmentManager.POP_BACK_STACK_INCLUSIVE);
        waitFor(() -> top() instanceof MainFeedFragment);
        click(R.id.profileFAB);
        waitFor(() -> top() instanceof UserProfileFragment);
        RecyclerView grid = view(R.id.rv_pictures_profile);
        waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getItemCount() == 2);
        // Tapping grid row 1 opens the viewer holding both of Bob's photos, with "older" at row 1.
        row(this, grid, 1).findViewById(R.id.iv_posted_image).performClick();
        idle();
        assertTrue(top() instanceof PrivateOrPublicPhotoViewFragment);
        RecyclerView posts = view(R.id.mainfeedrecycler);
        assertEquals(2, posts.getAdapter().getItemCount());
        assertEquals("older", FeedTest.text(row(this, posts, 1), R.id.userCAPTION));

        // by link (the link a shared photo carries, ending in its id)
        launch(new Intent(Intent.ACTION_MAIN).putExtra(Intent.EXTRA_STREAM,
                Uri.parse("https://www.photoshare.example/share?u=photos%2F" + p.id)));
        waitFor(() -> top() instanceof MainFeedFragment);
        RecyclerView feed = view(R.id.rv_main_feed_sliding);
        // The feed holds just the linked photo.
        waitFor(() -> feed.getAdapter().getItemCount() == 1);
        assertEquals("harbour", FeedTest.text(row(this, feed, 0), R.id.userCAPTION));

        // a link to a photo that is gone shows an empty feed
        launch(new Intent(Intent.ACTION_MAIN).putExtra(Intent.EXTRA_STREAM,
                Uri.parse("https://www.photoshare.example/share?u=photos%2F" + (p.id + 100))));
        waitFor(() -> top() instanceof MainFeedFragment);
        // idle() lets the loading finish before the empty count is read.
        idle();
        assertEquals(0, ((RecyclerView) view(R.id.rv_main_feed_sliding)).getAdapter().getItemCount());
    }
}
