/*
 * Robolectric tests that seed the stub server's State with users, photos and comments, sign in,
 * and then drive the feed, comment and photo-option screens through their views. Each test checks
 * both what the screens show and what reached the server's state. Every read or write of that
 * state holds the lock on server.state, the same lock each seeding helper here takes. The static
 * helpers row, frame, text, rowWith and alert take what they need as arguments, so they run
 * without a FeedTest instance. row gets waitFor and idle from the AppTest it is given.
 */
package com.talvinex.photos.android.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.talvinex.photos.android.app.database.OfflineInfo;
import com.talvinex.photos.android.app.fragments.buyNSellFrgments.AboutPhotoFragment;
import com.talvinex.photos.android.app.fragments.loginSignupFragments.LoginWithSocialMediaFragment;
import com.talvinex.photos.android.app.fragments.mainFeedFragments.CommentFragment;
import com.talvinex.photos.android.app.fragments.mainFeedFragments.MainFeedFragment;
import com.talvinex.photos.android.app.fragments.reportFragments.ReportCategoryFragment;
import com.talvinex.photos.android.app.fragments.reportFragments.ReportSubmitFragment;
import com.talvinex.photos.android.app.network.BackgroundService;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import stubserver.State;

/** The feed (paging, pull-to-refresh, start-up message), stars, comments and replies. */
public class FeedTest extends AppTest {

    /** The row at a position of a list (once loaded), scrolled into view. */
    static View row(AppTest t, RecyclerView list, int position) {
        // The adapter can be missing at first, hence the null check. getItemCount() > position
        // means the index exists, so position 1 needs at least 2 items.
        t.waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > position);
        ((LinearLayoutManager) list.getLayoutManager()).scrollToPositionWithOffset(position, 0);
        // After the scroll, a frame must pass before the row's holder is laid out. idle then runs
        // whatever the frame posted.
        frame();
        t.idle();
        // This is null when the row is not laid out, so the assert turns a layout problem into a
        // failure that names the position.
        RecyclerView.ViewHolder h = list.findViewHolderForAdapterPosition(position);
        assertNotNull("row " + position, h);
        return h.itemView;
    }

    /** Lets a frame pass, so views laid out anew (after a scroll) take their places. */
    static void frame() {
        // Advances the main looper's clock by 100 ms and runs every task that falls due in that
        // time, including frame callbacks.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
    }

    /**
     * Fails with a ClassCastException or NullPointerException if the view is missing or is not a
     * TextView.
     */
    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** What the view `id` of each feed row shows when the row is bound. */
    private List<String> shown(int id) {
        // Every position is bound into a fresh holder instead of reading attached children, so
        // rows scrolled off screen are included.
        List<String> out = new ArrayList<>();
        RecyclerView list = view(R.id.rv_main_feed_sliding);
        RecyclerView.Adapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            // The holder is made for the item's own view type, so an adapter with several row
            // layouts gets the right one. It is never attached to the list.
            RecyclerView.ViewHolder h = adapter.createViewHolder(list, adapter.getItemViewType(i));
            adapter.bindViewHolder(h, i);
            out.add(text(h.itemView, id));
        }
        return out;
    }

    /** Ids of the feed's photos in the order shown (each caption ends with the photo's id). */
    private List<Integer> feedIds() {
        List<Integer> ids = new ArrayList<>();
        // Takes the token after the last space. "photo 17" gives 17, and a caption with no space
        // is parsed whole. A non-numeric ending throws NumberFormatException.
        for (String caption : shown(R.id.userCAPTION)) ids.add(Integer.parseInt(caption.substring(caption.lastIndexOf(' ') + 1)));
        return ids;
    }

    /** The start-up message dialogs shown so far. */
    private static List<Dialog> whatsNew() {
        List<Dialog> out = new ArrayList<>();
        // Only dialogs that have a subject view count. Robolectric's shown-dialog list keeps
        // dialogs after they are dismissed, which is why the first test still counts exactly one
        // at its end.
        for (Dialog d : ShadowDialog.getShownDialogs()) if (d.findViewById(R.id.subject) != null) out.add(d);
        return out;
    }

    /** The shown dialog most recently opened, as an AlertDialog of the support library. */
    static AlertDialog alert() {
        // The cast fails if the latest dialog is not the support-library AlertDialog.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** The row of a list whose view `id` shows the text. */
    static View rowWith(RecyclerView list, int id, String text) {
        // Only children attached to the list are searched, so callers run frame() first to have
        // the rows laid out.
        for (int i = 0; i < list.getChildCount(); i++) {
            View v = list.getChildAt(i).findViewById(id);
            // Returns the whole row, not the matched text view, so the caller can find other views
            // inside it.
            if (v instanceof TextView && ((TextView) v).getText().toString().equals(text)) return list.getChildAt(i);
        }
        // An AssertionError makes a missing row fail the test instead of returning null.
        throw new AssertionError("no row shows " + text);
    }

    private void setOnline(boolean online) {
        // Uses the application context's ConnectivityManager, the one the app's own connectivity
        // checks go through.
        ConnectivityManager cm = (ConnectivityManager) activity.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        if (online) {
            // A connected, available Wi-Fi network counts as online.
            shadowOf(cm).setActiveNetworkInfo(org.robolectric.shadows.ShadowNetworkInfo.newInstance(
                    android.net.NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
                    android.net.NetworkInfo.State.CONNECTED));
        } else {
            // With no active network at all, the device reads as offline.
            shadowOf(cm).setActiveNetworkInfo(null);
        }
    }

    /**
     * The start-up message shows once and is acknowledged to the server. The feed lists photos
     * newest first with a follow offer, and a pull brings in a new photo without repeating the
     * message.
     */
    @Test
    public void feedShowsPhotosTheStartupMessageAndRefreshes() {
        State.User bob = user("bob@example.org", "secret12", "Bob", "Ray");
        State.User ann = user("ann@example.org", "secret12", "Ann", "Lee");
        // The third argument orders the feed: "second" (2000) must show above "first" (1000).
        photo(bob, "first", 1000);
        photo(bob, "second", 2000);
        signIn("ann@example.org", "secret12");

        // what's new, once; "Got it" tells the server it was seen
        waitFor(() -> whatsNew().size() == 1);
        Dialog whatsNew = whatsNew().get(0);
        assertTrue(whatsNew.isShowing());
        assertEquals("What's new", ((TextView) whatsNew.findViewById(R.id.subject)).getText().toString());
        // The details text must begin with a bullet followed by "Contests".
        assertTrue(((TextView) whatsNew.findViewById(R.id.details)).getText().toString().startsWith("\u2022 Contests"));
        whatsNew.findViewById(R.id.got_it).performClick();
        idle();
        // The click on "Got it" must close the dialog before the server is checked.
        assertFalse(whatsNew.isShowing());
        synchronized (server.state) {
            assertEquals(1, ann.seenStartupMessage);
        }

        RecyclerView list = view(R.id.rv_main_feed_sliding);
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("second", text(row(this, list, 0), R.id.userCAPTION));
        assertEquals("@bob", text(row(this, list, 0), R.id.tv_username));
        assertEquals("first", text(row(this, list, 1), R.id.userCAPTION));
        // a newcomer is offered to follow the others
        assertEquals(View.VISIBLE, row(this, list, 0).findViewById(R.id.tv_user_relation).getVisibility());
        assertEquals("Follow", text(row(this, list, 0), R.id.tv_user_relation));

        // a new photo shows on top after a pull
        photo(bob, "third", 3000);
        pull(view(R.id.pullRefreshLayout_feed));
        waitFor(() -> list.getAdapter().getItemCount() == 3);
        assertEquals("third", text(row(this, list, 0), R.id.userCAPTION));
        // The refresh must not bring the start-up message back.
        assertEquals("the start-up message shows once", 1, whatsNew().size());
    }

    /**
     * 35 photos get times from 100000 down to 99966. Since creation order is then also
     * newest-first order, `all` holds the expected feed order.
     */
    @Test
    public void feedPagingAppendsLaterPagesWithoutDuplicates() {
        State.User bob = seasoned("bob@example.org", "Bob");
        State.User ann = seasoned("ann@example.org", "Ann");
        List<Integer> all = new ArrayList<>();
        for (int i = 0; i < 35; i++) {
            State.Photo p = photo(bob, "", 100000 - i);
            // The description is set after creation so that it ends with the photo's id, which is
            // what feedIds parses.
            p.description = "photo " + p.id;
            all.add(p.id);
        }
        synchronized (server.state) {
            // A follow is stored as "follower>followee", here Ann following Bob.
            server.state.follows.add(ann.id + ">" + bob.id);
        }
        signIn("ann@example.org", "secret12");
        RecyclerView list = view(R.id.rv_main_feed_sliding);
        // 30 rows is three pages, so each page holds ten photos.
        waitFor(() -> list.getAdapter().getItemCount() == 30);
        idle();
        assertEquals("pages 1 to 3, newest first", all.subList(0, 30), feedIds());

        // a new photo moves the server's pages by one: page 4 starts with one already shown
        State.Photo late = photo(bob, "late", 200000);
        // Scrolling past the end makes the list ask for the next page.
        list.scrollBy(0, 1000000);
        waitFor(() -> list.getAdapter().getItemCount() >= 35);
        idle();
        List<Integer> ids = feedIds();
        // Comparing the list with a set of the same ids shows that no id appears twice.
        assertEquals("each photo once", ids.size(), new HashSet<>(ids).size());
        assertEquals("page 4 appended", all, ids);
        assertFalse(ids.contains(late.id));
    }

    @Test
    public void starringAPhotoTogglesItsStar() {
        State.User bob = seasoned("bob@example.org", "Bob");
        State.User ann = seasoned("ann@example.org", "Ann");
        State.Photo p = photo(bob, "sunset", 1000);
        signIn("ann@example.org", "secret12");
        RecyclerView list = view(R.id.rv_main_feed_sliding);
        // The star count text uses the singular for one ("1 star") and the plural for zero.
        assertEquals("0 stars", text(row(this, list, 0), R.id.ratingstarcount));

        row(this, list, 0).findViewById(R.id.starMark).performClick();
        idle();
        assertEquals("1 star", text(row(this, list, 0), R.id.ratingstarcount));
        synchronized (server.state) {
            // A photo's stars are keyed by the starring user's id, and the first notification goes
            // to the photo's owner.
            assertTrue(p.stars.containsKey(ann.id));
            assertEquals("star", server.state.notifications.get(0).type);
            assertEquals(bob.id, server.state.notifications.get(0).userId);
        }

        // A second click on the same star removes it, both on screen and on the server.
        row(this, list, 0).findViewById(R.id.starMark).performClick();
        idle();
        assertEquals("0 stars", text(row(this, list, 0), R.id.ratingstarcount));
        synchronized (server.state) {
            assertTrue(p.stars.isEmpty());
        }
    }

    /** Opens the comments of the feed's first photo. */
    private RecyclerView openComments() {
        // Taps the comment icon on the feed's first row. The comments screen must then be the top
        // fragment.
        RecyclerView feed = view(R.id.rv_main_feed_sliding);
        row(this, feed, 0).findViewById(R.id.commenticon).performClick();
        idle();
        assertTrue(top() instanceof CommentFragment);
        return view(R.id.rv_comment_dialog);
    }

    /**
     * Writes a comment straight into server state with a fresh id, bypassing the app. The app only
     * sees it the next time it loads the comments.
     */
    private State.Comment comment(State.Photo p, State.User by, String text) {
        synchronized (server.state) {
            State.Comment c = new State.Comment();
            c.id = server.state.newId();
            c.photoId = p.id;
            c.userId = by.id;
            c.text = text;
            server.state.comments.put(c.id, c);
            return c;
        }
    }

    /**
     * A tag picked from the "@" list is stored in encoded form and notifies the tagged user. A
     * reply keeps the replied-to user apart from its text. Long presses delete the reply, then the
     * comment.
     */
    @Test
    public void commentWithATagReplyWithAMentionAndDeleteBoth() {
        State.User bob = seasoned("bob@example.org", "Bob");
        State.User ann = seasoned("ann@example.org", "Ann");
        State.User carl = seasoned("carl@example.org", "Carl");
        State.Photo p = photo(bob, "sunset", 1000);
        State.Comment bobs = comment(p, bob, "lovely");
        signIn("ann@example.org", "secret12");
        RecyclerView comments = openComments();
        assertEquals(1, comments.getAdapter().getItemCount());
        // The "no comment" view is hidden while there is at least one comment.
        assertEquals(View.GONE, view(R.id.noComment).getVisibility());

        // "@carl" offers carl; picking him puts "@carl " in the box
        EditText box = view(R.id.commentBox);
        box.setText("@carl");
        // Puts the cursor after the five characters of "@carl" before the click.
        box.setSelection(5);
        box.performClick();
        idle();
        RecyclerView tags = view(R.id.rec_tag);
        assertEquals(View.VISIBLE, tags.getVisibility());
        // The tag list must get a frame to lay out its rows before rowWith can find Carl.
        frame();
        rowWith(tags, R.id.tv_username, "@carl").findViewById(R.id.ll_mention_lay).performClick();
        // Picking the user replaces the typed "@carl" with the name plus a trailing space.
        assertEquals("@carl ", box.getText().toString());
        box.append("great light");
        click(R.id.sendcomment);
        waitFor(() -> comments.getAdapter().getItemCount() == 2);
        // After a successful send the box is emptied.
        assertEquals("", box.getText().toString());
        State.Comment annsComment;
        synchronized (server.state) {
            annsComment = server.state.comments.values().stream().filter(c -> c.userId.equals(ann.id)).findFirst().get();
            // On the server the tag becomes tagged_user_<id>_tagged_user, followed by the rest of
            // the text.
            assertEquals("tagged_user_" + carl.id + "_tagged_user great light", annsComment.text);
            assertEquals("mention", server.state.notifications.get(0).type);
            assertEquals(carl.id, server.state.notifications.get(0).userId);
        }

        // reply to bob's comment: "@bob " then the text
        frame();
        // Reply buttons sit in each comment row, so Bob's row is found by the name it shows.
        rowWith(comments, R.id.namecomment, "@bob").findViewById(R.id.reply).performClick();
        idle();
        assertEquals("@bob ", box.getText().toString());
        box.append("thanks");
        click(R.id.sendcomment);
        idle();
        State.Reply reply;
        synchronized (server.state) {
            assertEquals(1, server.state.replies.size());
            reply = server.state.replies.values().iterator().next();
            // The "@bob " prefix is not stored in the text. It becomes mentionUserId, and the
            // reply hangs off Bob's comment.
            assertEquals("thanks", reply.text);
            assertEquals(bobs.id, reply.commentId);
            assertEquals(bob.id, reply.mentionUserId);
        }
        frame();
        // Replies show in a list nested inside the comment's row.
        RecyclerView replies = rowWith(comments, R.id.namecomment, "@bob").findViewById(R.id.rec_reply);
        frame();
        View replyRow = rowWith(replies, R.id.username_reply, "@ann");
        // The reply row rebuilds the "@bob " prefix in front of the stored text.
        assertEquals("@bob thanks", text(replyRow, R.id.reply));

        // delete the reply, then the comment (long press, then YES)
        replyRow.findViewById(R.id.rl_reply_model).performLongClick();
        assertEquals("Delete Reply", ((TextView) alert().findViewById(R.id.alertTitle)).getText().toString());
        alert().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("Successfully deleted reply", toast());
        synchronized (server.state) {
            assertTrue(server.state.replies.isEmpty());
        }
        frame();
        // Ann's own comment gets the same long-press confirm. Afterwards only Bob's comment stays,
        // on screen and on the server.
        rowWith(comments, R.id.namecomment, "@ann").findViewById(R.id.rl_comment_model).performLongClick();
        alert().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("Successfully deleted comment", toast());
        assertEquals(1, comments.getAdapter().getItemCount());
        synchronized (server.state) {
            assertFalse(server.state.comments.containsKey(annsComment.id));
            assertTrue(server.state.comments.containsKey(bobs.id));
        }
    }

    /**
     * Checks the cases where no comment is sent: an empty box, being offline, and a comment of
     * only spaces. It also checks that a comment by someone else on someone else's photo offers no
     * delete.
     */
    @Test
    public void commentChecks() {
        State.User bob = seasoned("bob@example.org", "Bob");
        seasoned("ann@example.org", "Ann");
        State.User carl = seasoned("carl@example.org", "Carl");
        State.Photo p = photo(bob, "sunset", 1000);
        signIn("ann@example.org", "secret12");
        RecyclerView comments = openComments();
        // With no comments yet, the "no comment" view shows.
        assertEquals(View.VISIBLE, view(R.id.noComment).getVisibility());

        // nothing is sent for an empty box, nor offline (the box keeps the text then)
        click(R.id.sendcomment);
        setOnline(false);
        type(R.id.commentBox, "hello");
        click(R.id.sendcomment);
        assertEquals("No internet connection", toast());
        // When offline, the text stays in the box so it can be sent later.
        assertEquals("hello", text(R.id.commentBox));
        setOnline(true);
        synchronized (server.state) {
            assertTrue(server.state.comments.isEmpty());
        }
        // the server refuses a comment of spaces; the next one is sent and posts
        type(R.id.commentBox, "   ");
        click(R.id.sendcomment);
        idle();
        type(R.id.commentBox, "hello");
        click(R.id.sendcomment);
        // Waiting for one row also shows that the spaces-only attempt did not add a comment.
        waitFor(() -> comments.getAdapter().getItemCount() == 1);

        // someone else's comment on someone else's photo offers no delete
        comment(p, carl, "nice");
        // Carl's comment was written straight to the server, so the list must be pulled to load
        // it.
        pull(view(R.id.pullRefreshLayout_comment));
        waitFor(() -> comments.getAdapter().getItemCount() == 2);
        frame();
        Dialog before = ShadowDialog.getLatestDialog();
        rowWith(comments, R.id.namecomment, "@carl").findViewById(R.id.rl_comment_model).performLongClick();
        // assertSame proves that the long press opened no new dialog.
        assertSame(before, ShadowDialog.getLatestDialog());
    }

    /** Opens the "⋯" options of the feed's first photo and picks the option at `which`. */
    private void option(int which, String label) {
        RecyclerView feed = view(R.id.rv_main_feed_sliding);
        row(this, feed, 0).findViewById(R.id.textViewOptions).performClick();
        idle();
        android.widget.ListView items = alert().getListView();
        assertEquals(label, items.getAdapter().getItem(which).toString());
        // Passes the position as both the position and the id, with no view.
        items.performItemClick(null, which, which);
        idle();
    }

    /** The camera type and category an upload sets, which the about screen shows. */
    private State.Photo described(State.Photo p) {
        // Sets the fields directly on the server's photo, under the state lock.
        synchronized (server.state) {
            p.cameraType = "DSLR";
            p.categories.add("Nature");
        }
        return p;
    }

    /**
     * For the owner's own photos, position 0 is Edit, 1 is Hide and 2 is Delete. Each action
     * applies to whatever row is first at that moment.
     */
    @Test
    public void photoOptionsHideDeleteAndEditOwnPhotos() {
        State.User bob = seasoned("bob@example.org", "Bob");
        State.Photo one = described(photo(bob, "one", 1000));
        State.Photo two = photo(bob, "two", 2000);
        State.Photo three = photo(bob, "three", 3000);
        signIn("bob@example.org", "secret12");
        RecyclerView feed = view(R.id.rv_main_feed_sliding);
        waitFor(() -> feed.getAdapter().getItemCount() == 3);
        // one's own photo shows no relation
        assertEquals(View.GONE, row(this, feed, 0).findViewById(R.id.tv_user_relation).getVisibility());
        assertEquals(View.GONE, row(this, feed, 0).findViewById(R.id.dot).getVisibility());

        // Hides "three", the newest photo. The feed drops it, so "two" moves to the top.
        option(1, "Hide");
        alert().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> feed.getAdapter().getItemCount() == 2);
        assertEquals("Photo hidden", toast());
        assertEquals("two", text(row(this, feed, 0), R.id.userCAPTION));

        // Deletes "two". The server then still holds "three", marked hidden, but no longer holds
        // "two".
        option(2, "Delete");
        alert().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> feed.getAdapter().getItemCount() == 1);
        assertEquals("Successfully deleted", toast());
        synchronized (server.state) {
            assertTrue(three.hidden);
            assertFalse(server.state.photos.containsKey(two.id));
        }

        // Edit: the about screen in its editable form
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
        try {
            option(0, "Edit");
            waitFor(() -> top() instanceof AboutPhotoFragment);
            assertEquals("Edit", ((Toolbar) view(R.id.toolbar_about_photo)).getTitle().toString());
            EditText description = view(R.id.et_description_about_photo);
            // Editing only starts once the screen has filled in the photo's current description.
            waitFor(() -> description.getText().toString().equals("one"));
            description.setText("one at dusk");
            click(R.id.btn_update_about_photo);
            waitFor(() -> top() instanceof MainFeedFragment);
        } finally {
            System.clearProperty("robolectric.useRealSpinnerSelection");
        }
        assertEquals("Successfully updated", toast());
        synchronized (server.state) {
            assertEquals("one at dusk", one.description);
            // The fields left alone keep their values through the update: privacy "public" and the
            // camera type set by described.
            assertEquals("public", one.privacy);
            assertEquals("DSLR", one.cameraType);
        }
    }

    /**
     * For someone else's photo, option 0 is "About photo" and option 1 is "Report". The about
     * screen is read-only, and a confirmed report records the reason, the photo, the reporter and
     * the uploader.
     */
    @Test
    public void photoOptionsOfOthersPhotosAboutAndReport() {
        State.User bob = seasoned("bob@example.org", "Bob");
        State.User ann = seasoned("ann@example.org", "Ann");
        State.Photo p = described(photo(bob, "harbour", 1000));
        signIn("ann@example.org", "secret12");

        option(0, "About photo");
        waitFor(() -> top() instanceof AboutPhotoFragment);
        waitFor(() -> text(R.id.tv_description_about_photo).equals("harbour"));
        assertEquals("About photo", ((Toolbar) view(R.id.toolbar_about_photo)).getTitle().toString());
        assertEquals("Privacy: Public", text(R.id.tv_privacy_about_photo));
        assertEquals("Camera Type: DSLR", text(R.id.tv_camera_type_about_photo));
        // In read-only form the update button is gone.
        assertEquals(View.GONE, view(R.id.btn_update_about_photo).getVisibility());
        // Back from the about screen returns to the feed.
        activity.getSupportFragmentManager().popBackStack();
        waitFor(() -> top() instanceof MainFeedFragment);

        // reporting: a reason, then Confirm; back on the feed
        option(1, "Report");
        assertTrue(top() instanceof ReportCategoryFragment);
        RecyclerView reasons = view(R.id.rv_report_category);
        frame();
        // The report screen offers nine reasons.
        assertEquals(9, reasons.getAdapter().getItemCount());
        rowWith(reasons, R.id.tv_report_reason_text, "Nudity or pornography").performClick();
        idle();
        assertTrue(top() instanceof ReportSubmitFragment);
        click(R.id.btn_report_confirm);
        waitFor(() -> top() instanceof MainFeedFragment);
        assertEquals("Report Successful", toast());
        synchronized (server.state) {
            assertEquals(1, server.state.reports.size());
            State.Report r = server.state.reports.get(0);
            assertEquals("Nudity or pornography", r.category);
            assertEquals(p.id, r.pictureId);
            assertEquals(ann.id, r.reporterId);
            assertEquals(bob.id, r.uploaderId);
        }
    }

    @Test
    public void refusedTokenIsRenewedAndTheThirdRefusalSignsOut() {
        State.User bob = seasoned("bob@example.org", "Bob");
        State.User ann = seasoned("ann@example.org", "Ann");
        photo(bob, "harbour", 1000);
        signIn("ann@example.org", "secret12");
        // OfflineInfo reads the session token the app stored at sign-in.
        OfflineInfo stored = new OfflineInfo(activity);
        String first = stored.getToken();
        synchronized (server.state) {
            assertFalse(ann.pushTokens.isEmpty());
            // Clearing the server's tokens makes the app's next request be refused.
            server.state.tokens.clear();
        }

        // refused once: signs in again with the stored password and loads the feed
        RecyclerView feed = view(R.id.rv_main_feed_sliding);
        pull(view(R.id.pullRefreshLayout_feed));
        // A changed stored token shows the app signed in again on its own.
        waitFor(() -> !stored.getToken().equals(first));
        synchronized (server.state) {
            // The renewed token belongs to Ann on the server, and the feed then loads with it.
            assertEquals(ann.id, server.state.tokens.get(stored.getToken()));
        }
        waitFor(() -> feed.getAdapter().getItemCount() == 1);

        // the password changed elsewhere: renewals fail; the third refusal signs out
        synchronized (server.state) {
            // With a new password and the tokens cleared again, signing in with the stored
            // password can no longer succeed.
            server.state.setPassword(ann, "changed99");
            server.state.tokens.clear();
        }
        click(R.id.homeFAB);
        idle();
        // After the first tap the feed is still shown.
        assertTrue(top() instanceof MainFeedFragment);
        click(R.id.homeFAB);
        waitFor(() -> top() instanceof LoginWithSocialMediaFragment);
        // Signing out empties the stored token and removes Ann's push tokens on the server.
        assertEquals("", stored.getToken());
        synchronized (server.state) {
            assertTrue(ann.pushTokens.isEmpty());
        }
    }

    /**
     * Follow news that arrives later relabels only the rows of the user it concerns.
     */
    @Test
    public void liveFollowNewsRelabelOnlyThatUsersRows() {
        State.User bob = seasoned("bob@example.org", "Bob");
        State.User ann = seasoned("ann@example.org", "Ann");
        State.User dave = seasoned("dave@example.org", "Dave");
        photo(bob, "bobs", 1000);
        photo(dave, "daves", 2000);
        signIn("ann@example.org", "secret12");
        RecyclerView feed = view(R.id.rv_main_feed_sliding);
        waitFor(() -> feed.getAdapter().getItemCount() == 2);
        assertEquals(Arrays.asList("daves", "bobs"), shown(R.id.userCAPTION));
        assertEquals(Arrays.asList("Follow", "Follow"), shown(R.id.tv_user_relation));

        // meanwhile ann and dave came to follow each other; the notification check tells the feed
        synchronized (server.state) {
            // Each direction is stored separately; both together make the pair mutual.
            server.state.follows.add(ann.id + ">" + dave.id);
            server.state.follows.add(dave.id + ">" + ann.id);
            server.state.addNotification(ann.id, dave.id, "follow", "started following you", 0);
        }
        // Runs the notification check directly instead of waiting for the background service.
        BackgroundService.checkNotifications(activity, ann.id, null);
        idle();
        // Only Dave's row changes to "Mutual"; Bob's row still offers "Follow".
        assertEquals(Arrays.asList("Mutual", "Follow"), shown(R.id.tv_user_relation));
    }
}
