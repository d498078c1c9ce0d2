/*
 * Drives the contest screens end to end against the in-process stub server. Each test seeds
 * contests, users, entries and votes into the server's shared state under its lock, then signs in
 * through the real start and login screens. It opens the contest hub from the feed's floating menu
 * and taps through lists, tabs, dialogs and the full-screen pager. Loads from the server are
 * awaited with waitFor, never assumed. The private helpers at the end build entries and gallery
 * images and find grids, tabs and list items by scrolling them into place.
 */
package com.talvinex.photos.android.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.github.clans.fab.FloatingActionMenu;
import com.google.android.material.tabs.TabLayout;
import com.talvinex.photos.android.app.fragments.competitionFragments.CompetitionFragment;
import com.talvinex.photos.android.app.fragments.competitionFragments.CompetitionGalleryFragment;
import com.talvinex.photos.android.app.fragments.competitionFragments.PreviousCompetitions;
import com.talvinex.photos.android.app.fragments.competitionFragments.RecognitionFragment;
import com.talvinex.photos.android.app.fragments.competitionFragments.TermsFragment;
import com.talvinex.photos.android.app.fragments.competitionFragments.WinningPictures;
import com.talvinex.photos.android.app.fragments.competitionFragments.multipleContest.AllWinnersFragment;
import com.talvinex.photos.android.app.fragments.competitionFragments.multipleContest.ContestDetailsFragment;
import com.talvinex.photos.android.app.fragments.competitionFragments.multipleContest.ContestDetailsGalleryFragment;
import com.talvinex.photos.android.app.fragments.competitionFragments.multipleContest.JoinViewContestFragment;
import com.talvinex.photos.android.app.fragments.competitionFragments.multipleContest.JuriesFragment;
import com.talvinex.photos.android.app.fragments.competitionFragments.multipleContest.MoreFragment;
import com.talvinex.photos.android.app.fragments.competitionFragments.multipleContest.Photo2;
import com.talvinex.photos.android.app.fragments.competitionFragments.multipleContest.RecognitionFragment2;
import com.talvinex.photos.android.app.fragments.competitionFragments.multipleContest.RecyclerFullScreenFragment2;
import com.talvinex.photos.android.app.fragments.competitionFragments.multipleContest.WinnersFragment;
import com.talvinex.photos.android.app.fragments.reportFragments.ReportCategoryFragment;
import com.talvinex.photos.android.app.fragments.upload.EditForUploadCompetition;
import com.talvinex.photos.android.app.fragments.upload.PublishPicture;
import com.talvinex.photos.android.app.fragments.upload.UploadFragment;
import com.talvinex.photos.android.app.fragments.userProfileFragments.UserProfileFragment;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.List;

import stubserver.ContestRoutes;
import stubserver.State;

/** Contests. */
public class ContestTest extends AppTest {

    /**
     * One day in milliseconds, 24 × 3600 × 1000 = 86,400,000; the long literal keeps the contest
     * date arithmetic below in long.
     */
    private static final long DAY = 24L * 3600 * 1000;

    /**
     * The hub's tabs, the contest list page by page (running, upcoming, ended per page), an upcoming
     * contest's info; the Winners tab lists each decided contest with its winners, the Terms tab the terms.
     */
    @Test
    public void hubListsContestsPageByPageWithWinnersAndTerms() {
        State.User bob = user("bob@example.org", "secret12", "Bob", "Ray");
        // Two entries to contest 4; the star below makes this one the community choice, which the
        // Winners tab then lists beside the jury choices.
        State.Photo won = entry(bob, 4, "Old man", 30);
        entry(bob, 4, "Girl", 20);
        long now = System.currentTimeMillis();
        // The stub server reads this state while answering the app, so seeding holds its lock.
        synchronized (server.state) {
            won.stars.put(bob.id, 1);
            // Twenty-two ended contests with ids 100 to 121: contest i starts 30 + i days ago and
            // ends five days later, so contest 0 ended 25 days ago and contest 21 ended 46 days
            // ago; the expected order lists the most recently ended first.
            for (int i = 0; i < 22; i++) {
                ContestRoutes.Contest c = new ContestRoutes.Contest();
                c.id = 100 + i;
                c.title = "Old contest " + i;
                c.start = now - (30 + i) * DAY;
                c.end = c.start + 5 * DAY;
                ContestRoutes.of(server.state).put(c.id, c);
            }
        }
        openHub();
        TabLayout tabs = view(R.id.tabs);
        assertEquals("Join & View", tabs.getTabAt(0).getText().toString());
        assertEquals("Winners", tabs.getTabAt(1).getText().toString());
        assertEquals("Terms", tabs.getTabAt(2).getText().toString());

        RecyclerView list = contestList();
        // The first page holds 20 cards: the server's four preset contests plus the sixteen most
        // recently ended old ones.
        waitFor(() -> list.getAdapter().getItemCount() == 20);
        // page 1: running, then upcoming, then ended; page 2 follows
        List<String> expected = new ArrayList<>(List.of("Night streets", "Golden hour", "Wild animals", "Black and white portraits"));
        for (int i = 0; i < 16; i++) expected.add("Old contest " + i);
        assertEquals(expected, titles(list));
        // a running contest's card: the title spans the card, the Join button below it
        View running = item(list, 0);
        View heading = running.findViewById(R.id.tv_contest_title), join = running.findViewById(R.id.btn_contest_join);
        assertEquals(View.VISIBLE, join.getVisibility());
        // The layout rule is checked by geometry: the title takes more than half the card's width,
        // and the Join button starts at or below the bottom of the title's container.
        assertTrue(heading.getWidth() > running.getWidth() / 2);
        assertTrue(join.getTop() >= ((View) heading.getParent()).getBottom());

        // Back to the top, then one long scroll reaches the end of the list, which asks for the
        // second page.
        list.scrollToPosition(0);
        idle();
        list.scrollBy(0, 20000);
        // 4 preset + 22 old = 26 cards once page two arrives, with old contests 16 to 21 appended
        // after the first page.
        waitFor(() -> list.getAdapter().getItemCount() == 26);
        for (int i = 16; i < 22; i++) expected.add("Old contest " + i);
        assertEquals(expected, titles(list));

        // Position 2 is the upcoming contest; tapping its card shows an info dialog instead of
        // opening the contest, and dismissing the dialog leaves the hub on top.
        View upcoming = item(list, 2);
        assertEquals("starting in", ((TextView) upcoming.findViewById(R.id.tv_contest_subtitle)).getText().toString());
        upcoming.findViewById(R.id.contest).performClick();
        Dialog info = ShadowDialog.getLatestDialog();
        assertTrue(info.isShowing());
        String text = ((TextView) info.findViewById(R.id.details)).getText().toString();
        assertTrue(text, text.startsWith("Wild animals is a Public contest starting from "));
        info.findViewById(R.id.got_it).performClick();
        assertTrue(top() instanceof CompetitionFragment);

        tabs.getTabAt(1).select();
        idle();
        // The Winners tab is a child fragment of the hub; the test expects one row, for the
        // contest that has the seeded entries and vote.
        RecyclerView rows = child(top(), AllWinnersFragment.class).getView().findViewById(R.id.rv_all_winners);
        waitFor(() -> rows.getAdapter().getItemCount() == 1);
        View row = item(rows, 0);
        String title = ((TextView) row.findViewById(R.id.tv_contest_title)).getText().toString();
        // The row title begins with the contest name followed by two spaces; what follows is not
        // checked.
        assertTrue(title, title.startsWith("Black and white portraits  "));
        // community choice: the voted entry; jury choice: entries 1 and 2
        assertEquals(3, ((RecyclerView) row.findViewById(R.id.rv_all_winners_child)).getAdapter().getItemCount());

        tabs.getTabAt(2).select();
        idle();
        // The Terms tab's text is the first child of its root view.
        TextView terms = (TextView) ((ViewGroup) child(top(), TermsFragment.class).getView()).getChildAt(0);
        assertTrue(terms.getText().toString().startsWith("Contest terms"));
    }

    /** A password-protected contest refuses a wrong code and opens with the right one (public ones: openContest). */
    @Test
    public void aPasswordContestAsksForItsCode() {
        openHub();
        RecyclerView list = contestList();
        // Only the four preset contests exist here; the one at position 0 is password-protected.
        waitFor(() -> list.getAdapter().getItemCount() == 4);
        item(list, 0).findViewById(R.id.btn_contest_join).performClick();
        // Join on a protected contest shows a code dialog rather than opening the contest.
        Dialog code = ShadowDialog.getLatestDialog();
        ((TextView) code.findViewById(R.id.password)).setText("NIGHT23");
        code.findViewById(R.id.submit).performClick();
        // A wrong code leaves the dialog open, shows a toast and keeps the hub on top.
        waitFor(() -> "Please enter valid code".equals(toast()));
        assertTrue(code.isShowing());
        assertTrue(top() instanceof CompetitionFragment);

        ((TextView) code.findViewById(R.id.password)).setText(" NIGHT24 ");
        code.findViewById(R.id.submit).performClick();
        waitFor(() -> top() instanceof ContestDetailsFragment);
        assertEquals("Night streets", text(R.id.tv_contest_name));
        assertTrue(!code.isShowing());
    }

    /** A running contest: own photos with the submission limit, all photos, prizes, more info. */
    @Test
    public void runningContestDetails() {
        State.User bob = user("bob@example.org", "secret12", "Bob", "Ray");
        // Two entries by another user to contest 1; with the signed-in user's one entry, "myImage"
        // shows 1 and "All photos" shows 3.
        entry(bob, 1, "Bay", 20);
        entry(bob, 1, "Hills", 10);
        openHub();
        // The signed-in user only exists once openHub has run, so this lookup and that user's
        // entry must come after it.
        State.User ann = server.state.userByEmail("ann@example.org");
        entry(ann, 1, "Mine", 5);
        openContest(1);
        assertEquals("Golden hour", text(R.id.tv_contest_title));
        assertEquals(View.VISIBLE, view(R.id.btn_contest_join).getVisibility());
        waitFor(() -> grid("myImage").getAdapter().getItemCount() == 1);
        // The limit text arrives with the contest's details, so it is awaited like the grid.
        waitFor(() -> "Submission limit: 3".equals(text(R.id.tv_contest_limit)));

        tab(1, "All photos");
        waitFor(() -> grid("allImage").getAdapter().getItemCount() == 3);

        tab(2, "Prizes");
        View prizes = child(top(), RecognitionFragment2.class).getView();
        // Prize texts load asynchronously; once the first option is filled the others are checked
        // directly, and the third prize block is INVISIBLE, keeping its space rather than being
        // GONE.
        waitFor(() -> "Camera bag".equals(((TextView) prizes.findViewById(R.id.tv_first_price_option_one)).getText().toString()));
        assertEquals("Tripod", ((TextView) prizes.findViewById(R.id.tv_first_price_option_two)).getText().toString());
        assertEquals(View.INVISIBLE, prizes.findViewById(R.id.rl_first_prize_three).getVisibility());
        assertEquals("Prizes for the three community choices", ((TextView) prizes.findViewById(R.id.tv_title)).getText().toString());

        tab(3, "More");
        View more = child(top(), MoreFragment.class).getView();
        TextView terms = more.findViewById(R.id.tv_terms);
        waitFor(() -> terms.getText().length() > 0);
        assertEquals("Worldwide", ((TextView) more.findViewById(R.id.tv_coverage)).getText().toString());
        // The terms arrive as bullet lines joined by newlines, each starting with U+2022.
        assertEquals("\u2022 One photo per upload\n\u2022 No watermarks\n\u2022 Photos taken in the last 12 months", terms.getText().toString());
    }

    /**
     * An ended contest: submissions instead of Join, juries, winners (community and jury choice); from a
     * winner's profile another contest opens while this one stays on the back stack.
     */
    @Test
    public void endedContestDetails() {
        State.User bob = user("bob@example.org", "secret12", "Bob", "Ray");
        State.User carl = user("carl@example.org", "secret12", "Carl", "Moss");
        // Votes: the first entry gets two stars, the second one, the third none; with these the
        // Winners tab shows four items, the first ranked 1st as Community Choice.
        State.Photo first = entry(bob, 4, "Old man", 30);
        State.Photo second = entry(carl, 4, "Girl", 20);
        entry(carl, 4, "Boy", 10);
        synchronized (server.state) {
            first.stars.put(carl.id, 1);
            first.stars.put(bob.id, 1);
            second.stars.put(bob.id, 1);
        }
        openHub();
        openContest(3);
        // For an ended contest Join is GONE, the submission count reads three, and the tab bar has
        // five tabs.
        assertEquals(View.GONE, view(R.id.btn_contest_join).getVisibility());
        assertEquals("3 submissions", text(R.id.tv_contest_submission));
        assertEquals(5, ((TabLayout) view(R.id.tablayout_id)).getTabCount());

        tab(3, "Juries");
        RecyclerView juries = child(top(), JuriesFragment.class).getView().findViewById(R.id.rv_juries);
        // The adapter is only set once the juries load, so the wait checks it for null first; both
        // jurors come from the server's preset data.
        waitFor(() -> juries.getAdapter() != null && juries.getAdapter().getItemCount() == 2);
        assertEquals("Mara Lind", ((TextView) item(juries, 0).findViewById(R.id.tv_profileUsername)).getText().toString());
        assertEquals("Spain", ((TextView) item(juries, 1).findViewById(R.id.tv_location)).getText().toString());

        tab(0, "Winners");
        RecyclerView winners = child(top(), WinnersFragment.class).getView().findViewById(R.id.rv_winners);
        waitFor(() -> winners.getAdapter() != null && winners.getAdapter().getItemCount() == 4);
        // Tapping the first winner's image opens the full-screen pager on that winner.
        item(winners, 0).findViewById(R.id.iv_posted_image).performClick();
        waitFor(() -> top() instanceof RecyclerFullScreenFragment2);
        View page = item(view(R.id.rv_full_screen_competition), 0);
        assertEquals("1st", ((TextView) page.findViewById(R.id.winner_rank)).getText().toString());
        assertEquals("Community Choice", ((TextView) page.findViewById(R.id.tv_winner_type)).getText().toString());

        // The name opens the owner's profile; from its floating menu the hub opens again and a
        // second contest is opened, whose More tab must load its own data.
        page.findViewById(R.id.namefollow).performClick();
        waitFor(() -> top() instanceof UserProfileFragment);
        ((FloatingActionMenu) view(R.id.menu_down)).open(false);
        click(R.id.competitionFAB);
        waitFor(() -> top() instanceof CompetitionFragment);
        openContest(1);
        tab(3, "More");
        TextView coverage = child(top(), MoreFragment.class).getView().findViewById(R.id.tv_coverage);
        waitFor(() -> "Worldwide".equals(coverage.getText().toString()));
    }

    /** On another user's entry: vote, follow, description, report. */
    @Test
    public void pagerVotesFollowsDescribesAndReports() {
        State.User bob = user("bob@example.org", "secret12", "Bob", "Ray");
        State.Photo bobs = entry(bob, 1, "Sunset over the bay", 10);
        openHub();
        // The signed-in user's id, used to check that the server recorded the vote and the follow.
        String ann = server.state.userByEmail("ann@example.org").id;
        openContest(1);
        tab(1, "All photos");
        RecyclerView pager = openPager("allImage", 1, 0);

        // Button texts change at once on tap; what the server stored is then awaited separately.
        assertEquals("Vote", pageText(pager, R.id.tv_vote));
        item(pager, 0).findViewById(R.id.btn_star_competition).performClick();
        assertEquals("Voted", pageText(pager, R.id.tv_vote));
        // stars is read under the state's lock because the server writes it while handling the
        // vote.
        waitFor(() -> { synchronized (server.state) { return bobs.stars.containsKey(ann); } });

        assertEquals("Follow", pageText(pager, R.id.followBUT));
        item(pager, 0).findViewById(R.id.followBUT).performClick();
        assertEquals("Following", pageText(pager, R.id.followBUT));
        waitFor(() -> server.state.follows(ann, bob.id));

        // For another user's entry the options hide Delete; Back returns from the description view
        // to the options list before Report is tapped.
        click(R.id.iv_three_dot);
        Dialog options = ShadowDialog.getLatestDialog();
        assertEquals(View.GONE, options.findViewById(R.id.tv_delete_full_screen).getVisibility());
        options.findViewById(R.id.tv_see_desc_full_screen).performClick();
        TextView desc = options.findViewById(R.id.tv_desc_full_screen);
        assertEquals(View.VISIBLE, desc.getVisibility());
        assertEquals("Sunset over the bay", desc.getText().toString());
        options.findViewById(R.id.tv_back_full_screen_options).performClick();
        options.findViewById(R.id.tv_report_full_screen).performClick();
        idle();
        assertTrue(top() instanceof ReportCategoryFragment);
        // Picking the first reason and confirming sends one report, whose weekPictureId is the
        // tapped entry's id.
        item(view(R.id.rv_report_category), 0).findViewById(R.id.rl_reason_list).performClick();
        idle();
        click(R.id.btn_report_confirm);
        waitFor(() -> "Report Successful".equals(toast()));
        synchronized (server.state) {
            assertEquals(1, server.state.reports.size());
            assertEquals(bobs.id, server.state.reports.get(0).weekPictureId);
        }
    }

    /**
     * The pager's paging: entries uploaded meanwhile shift the server's pages, so the next
     * page repeats entries the pager holds; each entry is shown once and none of the page is lost.
     */
    @Test
    public void pagerPagesWithoutDuplicates() {
        // A contest running since half a day ago, id 50; it is opened below as the list's position
        // 0.
        ContestRoutes.Contest open = new ContestRoutes.Contest();
        open.id = 50;
        open.title = "Open street";
        open.start = System.currentTimeMillis() - DAY / 2;
        open.end = open.start + 5 * DAY;
        synchronized (server.state) {
            ContestRoutes.of(server.state).put(open.id, open);
        }
        State.User bob = user("bob@example.org", "secret12", "Bob", "Ray");
        List<Integer> ids = new ArrayList<>();
        // 35 entries where Street i is 1000 − i seconds old, so Street 34 is the newest and Street
        // 0 the oldest; grids list newest first.
        for (int i = 0; i < 35; i++) ids.add(entry(bob, 50, "Street " + i, 1000 - i).id);
        openHub();
        openContest(0);
        tab(1, "All photos");
        // The first page holds 30 entries, Street 34 down to Street 5.
        waitFor(() -> grid("allImage").getAdapter().getItemCount() == 30);
        // Five newer entries now sit ahead of all others on the server, so its page at offset 30
        // becomes Street 9 down to Street 0; Street 9 to 5 are already in the pager and only
        // Street 4 to 0 are new.
        for (int i = 0; i < 5; i++) entry(bob, 50, "Later " + i, 0);

        // The pager opens near the end of what it holds, at index 27, so a small scroll asks for
        // the next page.
        RecyclerView pager = openPager("allImage", 30, 27);
        pager.scrollBy(10, 0);
        // 30 held + 5 new = 35; the Later entries never appear, since they fall on the server's
        // first page, which the pager already loaded.
        waitFor(() -> pager.getAdapter().getItemCount() >= 35);
        idle();
        List<Integer> shown = new ArrayList<>();
        // The pager's list is read from its arguments, which the test expects to grow as pages
        // load.
        for (Photo2 p : ((RecyclerFullScreenFragment2) top()).getArguments().<Photo2>getParcelableArrayList("competition_pic_list")) shown.add(p.getId());
        // ids were collected oldest first; reversed, they give the expected newest-first order
        // Street 34 down to Street 0, each exactly once.
        Collections.reverse(ids);
        assertEquals(ids, shown);
    }

    /**
     * The newest photo of the gallery goes into a running contest; at the limit Join shows the limit
     * dialog. On one's own entry: deleting it makes room again.
     */
    @Test
    public void uploadUpToTheContestLimitThenDeleteAnEntry() {
        openHub();
        // Two entries already count against the limit of 3, so one upload reaches it.
        State.User ann = server.state.userByEmail("ann@example.org");
        entry(ann, 1, "First", 20);
        entry(ann, 1, "Second", 10);
        // Granted before the upload screen reads the device gallery.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        // Two gallery images are added in order; the upload screen is expected to preview the
        // newest.
        galleryPhoto("old");
        galleryPhoto("newest");
        openContest(1);
        waitFor(() -> "Submission limit: 3".equals(text(R.id.tv_contest_limit)));
        click(R.id.btn_contest_join);
        waitFor(() -> top() instanceof UploadFragment);
        // The preview loads asynchronously; a BitmapDrawable shows the image has arrived.
        waitFor(() -> ((ImageView) view(R.id.iv_upload_image_for_competition)).getDrawable() instanceof BitmapDrawable);
        click(R.id.next_btn);
        waitFor(() -> top() instanceof PublishPicture);

        type(R.id.descriptionnew, "Last light on the dunes");
        click(R.id.et_image_category_publish);
        Dialog categories = ShadowDialog.getLatestDialog();
        // The first category chip is picked; its text is compared below with the categories the
        // server stored.
        TextView chip = (TextView) ((ViewGroup) categories.findViewById(R.id.chip_cloud)).getChildAt(0);
        chip.performClick();
        categories.findViewById(R.id.btn_done_interest_selection).performClick();
        ((Spinner) view(R.id.cameratype)).setSelection(3);
        idle();
        click(R.id.publish_txt);
        waitFor(() -> top() instanceof ContestDetailsFragment);
        // The uploaded photo is found by its description and checked for contest, owner, category
        // and camera type.
        synchronized (server.state) {
            State.Photo sent = server.state.photos.values().stream()
                    .filter(p -> p.description.equals("Last light on the dunes")).findFirst().get();
            assertEquals(1, sent.contestId);
            assertEquals(ann.id, sent.ownerId);
            assertEquals(List.of(chip.getText().toString()), sent.categories);
            assertEquals("Mobile", sent.cameraType);
        }

        // Three own entries reach the limit, so Join now shows the limit dialog and details stay
        // on top.
        waitFor(() -> grid("myImage").getAdapter().getItemCount() == 3);
        click(R.id.btn_contest_join);
        Dialog limit = ShadowDialog.getLatestDialog();
        assertTrue(limit.isShowing());
        limit.findViewById(R.id.btn_got_it).performClick();
        assertTrue(top() instanceof ContestDetailsFragment);

        // On one's own entry the options hide Report and offer Delete, which asks for confirmation
        // through the AlertDialog's positive button.
        openPager("myImage", 3, 0);
        click(R.id.iv_three_dot);
        Dialog options = ShadowDialog.getLatestDialog();
        assertEquals(View.GONE, options.findViewById(R.id.tv_report_full_screen).getVisibility());
        options.findViewById(R.id.tv_delete_full_screen).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> "Successfully deleted".equals(toast()));
        synchronized (server.state) {
            // Two entries remain in contest 1 after the delete.
            assertEquals(2, server.state.photos.values().stream().filter(p -> p.contestId == 1).count());
        }
        // Popping the back stack leaves the pager; once the details grid reloads to 2, Join opens
        // the upload screen again.
        activity.getSupportFragmentManager().popBackStack();
        waitFor(() -> top() instanceof ContestDetailsFragment);
        waitFor(() -> grid("myImage").getAdapter().getItemCount() == 2);
        click(R.id.btn_contest_join);
        waitFor(() -> top() instanceof UploadFragment);
    }

    /** The older contest screens that nothing opens today open when called and load. */
    @Test
    public void olderContestScreensOpenAndLoad() {
        State.User bob = user("bob@example.org", "secret12", "Bob", "Ray");
        entry(bob, 2, "Neon", 10);
        entry(bob, 4, "Face", 10);
        user("ann@example.org", "secret12", "Ann", "Lee");
        signIn("ann@example.org", "secret12");

        // These screens are pushed directly with the app's Utility helper, and each is awaited on
        // the data it loads.
        Utility.replaceFramgentWithBackStack(activity, CompetitionGalleryFragment.newInstance(""));
        waitFor(() -> "Night streets".equals(text(R.id.tv_theme_name)));
        waitFor(() -> ((RecyclerView) view(R.id.gallerygrid)).getAdapter().getItemCount() == 1);

        Utility.replaceFramgentWithBackStack(activity, PreviousCompetitions.newInstance());
        idle();
        // The test expects one previous-contest row; tapping it opens its winning pictures, with
        // the single entry to contest 4.
        RecyclerView weeks = view(R.id.rv_previous_winners);
        waitFor(() -> weeks.getAdapter() != null && weeks.getAdapter().getItemCount() == 1);
        View week = item(weeks, 0);
        assertEquals("Black and white portraits", ((TextView) week.findViewById(R.id.tv_theme_name_prev_winner)).getText().toString());
        week.findViewById(R.id.rl_prev_winners).performClick();
        waitFor(() -> top() instanceof WinningPictures);
        waitFor(() -> "1 Submissions".equals(text(R.id.tv_submissions)));
        waitFor(() -> ((RecyclerView) view(R.id.rv_all_posts)).getAdapter().getItemCount() == 1);

        Utility.replaceFramgentWithBackStack(activity, new RecognitionFragment());
        waitFor(() -> "Lens voucher".equals(text(R.id.tv_first_price_option_one)));

        // A 40 × 30 bitmap handed to the edit screen must be shown as the same Bitmap object, and
        // the filter list must offer more than one filter.
        Bitmap photo = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        Utility.replaceFramgentWithBackStack(activity, EditForUploadCompetition.newInstance(photo));
        waitFor(() -> top() instanceof EditForUploadCompetition);
        assertEquals(photo, ((BitmapDrawable) ((ImageView) view(R.id.image_edit_upload_pub)).getDrawable()).getBitmap());
        waitFor(() -> ((RecyclerView) view(R.id.rv_filters)).getAdapter().getItemCount() > 1);
    }

    // ---- helpers ----

    /** A photo taken with the device, in its gallery (the media store). */
    private void galleryPhoto(String name) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DISPLAY_NAME, name + ".png");
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
        // Inserting the row gives a content URI; querying its DATA column gives the file path the
        // row points at.
        Uri uri = activity.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        try (Cursor row = activity.getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null)) {
            row.moveToFirst();
            Path file = Paths.get(row.getString(0));
            // The bytes are written at that path, parent directories first, so the row has a real
            // PNG file behind it.
            Files.createDirectories(file.getParent());
            Files.write(file, PNG);
        } catch (IOException e) {
            // An IOException fails the test as an AssertionError.
            throw new AssertionError(e);
        }
    }

    /**
     * Base64-encoded PNG bytes, decoded once when the class loads and shared by entries and
     * gallery images.
     */
    private static final byte[] PNG = Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg==");

    /** A contest entry as an upload stores it, uploaded the given seconds ago. */
    private State.Photo entry(State.User owner, int contest, String description, int secondsAgo) {
        synchronized (server.state) {
            State.Photo p = new State.Photo();
            p.id = server.state.newId();
            p.ownerId = owner.id;
            p.contestId = contest;
            // privacy "competition" together with contestId marks the photo as a contest entry.
            p.privacy = "competition";
            p.description = description;
            p.file = server.state.addFile("photo", "entry.png", PNG);
            // secondsAgo is multiplied as a long, e.g. 30 gives a time 30,000 ms before now.
            p.time = System.currentTimeMillis() - secondsAgo * 1000L;
            server.state.photos.put(p.id, p);
            return p;
        }
    }

    /** Taps the card of the contest at a position of the list (public contests). */
    private void openContest(int position) {
        RecyclerView list = contestList();
        // Waits until the list has more cards than the position, so the card exists; the card tap,
        // not Join, opens a public contest.
        waitFor(() -> list.getAdapter().getItemCount() > position);
        item(list, position).findViewById(R.id.contest).performClick();
        waitFor(() -> top() instanceof ContestDetailsFragment);
    }

    private void tab(int index, String title) {
        TabLayout tabs = view(R.id.tablayout_id);
        // The title is asserted before selecting, so a reordered tab bar fails here rather than
        // later.
        assertEquals(title, tabs.getTabAt(index).getText().toString());
        tabs.getTabAt(index).select();
        idle();
    }

    /** The photo grid of the contest's "myImage" or "allImage" tab. */
    private RecyclerView grid(String from) {
        for (Fragment f : top().getChildFragmentManager().getFragments()) {
            // Both grids are ContestDetailsGalleryFragment instances; only their "from" argument
            // tells them apart.
            if (f instanceof ContestDetailsGalleryFragment && from.equals(f.getArguments().getString("from"))) {
                return f.getView().findViewById(R.id.gallerygrid);
            }
        }
        // Thrown when the tab's fragment is not there yet; it ends the test at once, even inside
        // waitFor.
        throw new AssertionError("no grid " + from);
    }

    /** Waits for a grid of the given size and taps a cell: the contest photo pager. */
    private RecyclerView openPager(String from, int size, int position) {
        // Waiting for the exact size makes sure the tapped position is loaded.
        waitFor(() -> grid(from).getAdapter().getItemCount() == size);
        item(grid(from), position).findViewById(R.id.iv_posted_image).performClick();
        waitFor(() -> top() instanceof RecyclerFullScreenFragment2);
        return view(R.id.rv_full_screen_competition);
    }

    private String pageText(RecyclerView pager, int id) {
        // Reads a view of the pager's page at position 0.
        return ((TextView) item(pager, 0).findViewById(id)).getText().toString();
    }

    private void openHub() {
        // Creates the user that signs in, so anything looking that user up must come after this
        // call.
        user("ann@example.org", "secret12", "Ann", "Lee");
        signIn("ann@example.org", "secret12");
        ((FloatingActionMenu) view(R.id.menu_down)).open(false);
        // The contest hub is reached through the feed's floating menu, opened without animation
        // above.
        click(R.id.competitionFAB);
        waitFor(() -> top() instanceof CompetitionFragment);
    }

    private RecyclerView contestList() {
        // The contest list lives in the hub's "Join & View" child fragment.
        Fragment join = child(top(), JoinViewContestFragment.class);
        return join.getView().findViewById(R.id.rv_contest);
    }

    /** The item view at a position, scrolled into place. */
    private View item(RecyclerView rv, int position) {
        // Only laid-out items have view holders; scrolling and then idling lays the position out,
        // otherwise findViewHolderForAdapterPosition returns null and the assertion fails.
        rv.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView.ViewHolder h = rv.findViewHolderForAdapterPosition(position);
        assertNotNull("item " + position, h);
        return h.itemView;
    }

    private List<String> titles(RecyclerView list) {
        List<String> out = new ArrayList<>();
        // Each card is scrolled into view in turn, so titles of cards off screen are read too.
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            out.add(((TextView) item(list, i).findViewById(R.id.tv_contest_title)).getText().toString());
        }
        return out;
    }
}
