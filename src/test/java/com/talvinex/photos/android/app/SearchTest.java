/*
 * Drives the app's search screens end to end under Robolectric against a stub server: people
 * suggestions and name search with paging, the category list with its grid and feed views, hashtag
 * links in captions, and @ tagging while editing a photo. Each test first seeds users and photos
 * in the server's shared state, then signs in, navigates by clicks and waits for the fragment on
 * top or a list's contents to change. Reads and writes of server.state sit in synchronized blocks
 * on that object. Two tests also hold that lock while typing, so that requests overlap in flight,
 * as their own comments describe. The helpers open search, type and let the search pause elapse,
 * walk a category from its row to its feed, give a photo a category, and find a text view by its
 * exact text.
 */
package com.talvinex.photos.android.app;

import static com.talvinex.photos.android.app.NotificationTest.call;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.talvinex.photos.android.app.fragments.HashtagResultsFragments;
import com.talvinex.photos.android.app.fragments.buyNSellFrgments.AboutPhotoFragment;
import com.talvinex.photos.android.app.fragments.searchFragments.CategoryImageFragment;
import com.talvinex.photos.android.app.fragments.searchFragments.CategoryPhotoFeedViewFragment;
import com.talvinex.photos.android.app.fragments.searchFragments.SearchResultsFragment;
import com.talvinex.photos.android.app.fragments.userProfileFragments.UserProfileFragment;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import stubserver.State;

/** People search, photo categories, hashtags and tagging users in a photo. */
public class SearchTest extends AppTest {

    /** Suggested creators, a search by name, following a result and opening its profile. */
    @Test
    public void searchPeopleSuggestsFindsByNameAndFollows() {
        // The first user created is the account openSearch signs in with, so the follow checked
        // later runs from this user to the third one.
        State.User ann = user("ann@example.org", "secret12", "Ann", "Lee");
        user("bob@example.org", "secret12", "Bob", "Ray");
        State.User carol = user("carol@example.org", "secret12", "Carol", "Day");
        openSearch();
        // Opening the search box fills the people list with suggested creators before anything is
        // typed.
        click(R.id.toolbarSearch);
        RecyclerView people = view(R.id.rv_search_people);
        // Both other users must be among the suggestions; nothing is asserted about the signed-in
        // user.
        waitFor(() -> texts(people).contains("Bob Ray") && texts(people).contains("Carol Day"));
        assertEquals("Creators you might want to follow", text(R.id.tv_creator_you_follow));

        // a query typed while the one before is still being answered shows only its own results
        idle();
        // Both queries are typed while this test holds the shared state's lock, so they are sent
        // together, the race the comment above describes; only the later query's results may
        // remain.
        synchronized (server.state) {
            search("bob");
            search("car");
        }
        waitFor(() -> texts(people).contains("Carol Day"));
        // The extra idle after the wait gives a late answer to the earlier query the chance to
        // land before its absence is asserted.
        idle();
        assertFalse(texts(people).contains("Bob Ray"));
        // With only the matching user listed, the first row is that user, whose button still reads
        // Follow.
        TextView follow = people.getChildAt(0).findViewById(R.id.btn_follow_people_search);
        assertEquals("Follow", follow.getText().toString());
        follow.performClick();
        // The follow is confirmed in the stub's state, read under its lock, not only from the
        // button text.
        waitFor(() -> {
            synchronized (server.state) {
                return server.state.follows(ann.id, carol.id);
            }
        });
        idle();
        // After the request is stored, the same row's button must read Following.
        assertEquals("Following", ((TextView) people.getChildAt(0).findViewById(R.id.btn_follow_people_search)).getText().toString());
        // Tapping the row body rather than its button opens that user's profile.
        people.getChildAt(0).findViewById(R.id.ll_people_search_result).performClick();
        waitFor(() -> top() instanceof UserProfileFragment);
        waitFor(() -> text(R.id.profileuserNAME).contains("Carol"));
    }

    /** The category list, a category's photo grid and its feed view. */
    @Test
    public void categoriesShowTheirPhotosInAGridAndAFeed() {
        user("ann@example.org", "secret12", "Ann", "Lee");
        // The signed-in account is created first; the second user owns both categorized photos,
        // one in each category.
        State.User bob = user("bob@example.org", "secret12", "Bob", "Ray");
        categorized(bob, "Misty forest", "Nature");
        categorized(bob, "City lights", "Street");
        openSearch();
        click(R.id.toolbarSearch);
        click(R.id.tv_catagory);
        RecyclerView categories = view(R.id.rv_search_category);
        waitFor(() -> texts(categories).contains("Nature"));
        // Rows are scanned for the Nature entry because the order of the list is not asserted.
        View nature = null;
        for (int i = 0; i < categories.getChildCount(); i++) {
            if (texts(categories.getChildAt(i)).contains("Nature")) nature = categories.getChildAt(i);
        }
        // With one photo in the category, the row's count reads 1 photos.
        assertTrue(texts(nature).contains("1 photos"));
        openCategory(nature, "Nature", "Misty forest");

        // from there, search again and open another category
        click(R.id.searchFAB);
        // Going back into search from the feed view must reach the results fragment again before
        // the category tab is reopened.
        waitFor(() -> top() instanceof SearchResultsFragment);
        click(R.id.toolbarSearch);
        click(R.id.tv_catagory);
        RecyclerView again = view(R.id.rv_search_category);
        waitFor(() -> texts(again).contains("Street"));
        for (int i = 0; i < again.getChildCount(); i++) {
            // openCategory runs from inside the loop on the matching row; it fails unless that
            // category's grid holds exactly one photo.
            if (texts(again.getChildAt(i)).contains("Street")) openCategory(again.getChildAt(i), "Street", "City lights");
        }
        // The toolbar title must name the second category, so nothing from the first visit carries
        // over.
        assertEquals("Street", ((Toolbar) view(R.id.toolbar_private_pub)).getTitle().toString());
    }

    /** A #tag in a feed caption opens the photos that carry it. */
    @Test
    public void hashtagLinkShowsItsPhotos() {
        State.User ann = user("ann@example.org", "secret12", "Ann", "Lee");
        State.User bob = user("bob@example.org", "secret12", "Bob", "Ray");
        // Two photos carry #sunset, one from each user, and one carries a different tag that must
        // stay out of the results.
        photo(bob, "Red sky #sunset");
        photo(bob, "Morning #sunrise");
        photo(ann, "Evening #sunset glow");
        signIn("ann@example.org", "secret12");
        RecyclerView feed = view(R.id.rv_main_feed_sliding);
        waitFor(() -> texts(feed).contains("Evening #sunset glow"));
        TextView caption = find(feed, "Evening #sunset glow");
        Spanned text = (Spanned) caption.getText();
        // In the caption Evening #sunset glow the # sits at index 8, so the range 8 to 9 falls
        // inside the tag and exactly one clickable span must cover it.
        ClickableSpan[] links = text.getSpans(8, 9, ClickableSpan.class);
        assertEquals(1, links.length);
        // Calls the span's onClick directly, as a tap on the linked text would.
        links[0].onClick(caption);
        waitFor(() -> top() instanceof HashtagResultsFragments);
        assertEquals("#sunset", ((Toolbar) view(R.id.toolbarHashtag)).getTitle().toString());
        RecyclerView results = view(R.id.hashtagrecycler);
        // Waits for the adapter to hold both tagged photos and for at least one row to be laid
        // out.
        waitFor(() -> results.getAdapter().getItemCount() == 2 && results.getChildCount() > 0);
        List<String> shown = new ArrayList<>(texts(results));
        // Not every row need be laid out at once, so texts are gathered before and after scrolling
        // to the second item.
        results.scrollToPosition(1);
        idle();
        shown.addAll(texts(results));
        assertTrue(shown.contains("Red sky #sunset") && shown.contains("Evening #sunset glow"));
        assertFalse(shown.contains("Morning #sunrise"));
    }

    /** @ suggestions while editing a photo leave out who said "do not tag me"; the tag is saved. */
    @Test
    public void tagSuggestionsRespectDoNotTagMe() {
        State.User ann = user("ann@example.org", "secret12", "Ann", "Lee");
        State.User robin = user("robin@example.org", "secret12", "Robin", "Day");
        State.User robina = user("robina@example.org", "secret12", "Robina", "Fox");
        // Through the notification test's call helper, the third user sets the tag choice to true;
        // that user is the one who must be left out of suggestions below.
        call(server, robina, "PUT", "android/api/profile/setUserTagChoice/true");
        // The photo id is kept to look the photo up in the server state after saving.
        int pic = categorized(ann, "Sunset", "Nature");
        // spinners report a selection with its view, as on a device, not the shadow's null view
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
        // The property is cleared in the finally block, so later tests get the default spinner
        // behaviour even if this one fails.
        try {
            signIn("ann@example.org", "secret12");
            RecyclerView feed = view(R.id.rv_main_feed_sliding);
            waitFor(() -> feed.getChildCount() > 0);
            // Opens the row's options; the first item of the dialog that appears leads to the
            // photo's edit screen.
            feed.getChildAt(0).findViewById(R.id.textViewOptions).performClick();
            ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
            waitFor(() -> top() instanceof AboutPhotoFragment);
            EditText description = view(R.id.et_description_about_photo);
            // The description field is filled from the photo after the screen opens, so the test
            // waits before overwriting it.
            waitFor(() -> description.getText().toString().equals("Sunset"));

            description.setText("Sunset with @robin");
            // The cursor is placed after @robin before the click, so that word is the one at the
            // cursor.
            description.setSelection(description.length());
            description.performClick();
            RecyclerView suggestions = view(R.id.rec_tag);
            waitFor(() -> texts(suggestions).contains("@robin"));
            // Both users match the prefix robin; only the one who allows tagging may be suggested.
            assertFalse(texts(suggestions).contains("@robina"));
            suggestions.getChildAt(0).performClick();
            // Picking the suggestion completes the mention and adds a trailing space.
            assertEquals("Sunset with @robin ", description.getText().toString());
            click(R.id.btn_update_about_photo);
            waitFor(() -> {
                synchronized (server.state) {
                    // The server stores the mention as the tagged user's id between tagged_user_
                    // markers, not as the typed name.
                    return server.state.photos.get(pic).description.equals("Sunset with tagged_user_" + robin.id + "_tagged_user");
                }
            });
            synchronized (server.state) {
                // Saving the tag creates a notification for the tagged user, read at index 0, so
                // it must be first in the list.
                assertEquals("tagged you in a photo", server.state.notifications.get(0).description);
                assertEquals(robin.id, server.state.notifications.get(0).userId);
            }
        } finally {
            System.clearProperty("robolectric.useRealSpinnerSelection");
        }
    }

    /**
     * Rules of search: the suggestions come two pages at once; a name search pages on scrolling
     * and a new name replaces the list; categories filter by prefix and say when none match.
     */
    @Test
    public void peopleSearchPagesAndCategoriesFilterByPrefix() {
        user("ann@example.org", "secret12", "Ann", "Lee");
        // 25 users share the first name Sam, enough for two full pages of 10 plus a last page of
        // 5.
        for (int i = 0; i < 25; i++) user("sam" + i + "@example.org", "secret12", "Sam", "Lake " + i);
        State.User zed = user("zed@example.org", "secret12", "Zed", "Stone");
        // These 30 photos give the recent photos grid used further down rows to scroll through.
        for (int i = 0; i < 30; i++) photo(zed, "Stone " + i);
        openSearch();
        click(R.id.toolbarSearch);
        RecyclerView people = view(R.id.rv_search_people);
        // The suggestions arrive as two pages at once, 20 rows, before any typing.
        waitFor(() -> people.getAdapter().getItemCount() == 20);

        search("sam");
        // A name search starts over at one page of 10; scrolling to the bottom then loads the next
        // 10.
        waitFor(() -> people.getAdapter().getItemCount() == 10);
        people.scrollBy(0, 20000);
        waitFor(() -> people.getAdapter().getItemCount() == 20);
        search("zed");
        // A new name replaces the list rather than adding to it: one match.
        waitFor(() -> people.getAdapter().getItemCount() == 1);

        click(R.id.tv_catagory);
        search("po");
        RecyclerView categories = view(R.id.rv_search_category);
        // po matches by prefix, and only Portrait among the listed categories begins that way.
        waitFor(() -> categories.getAdapter().getItemCount() == 1);
        assertTrue(texts(categories).contains("Portrait"));
        search("zzz");
        // No category starts with zzz; the list empties at once and the no-data text shows.
        assertEquals(0, categories.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, view(R.id.tv_no_data).getVisibility());

        // scrolling the recent photos offline says so; back online, a pull puts its spinner away
        activity.getSupportFragmentManager().popBackStack();
        idle();
        click(R.id.searchFAB);
        // Besides the fragment, the wait covers isClickable, a static flag on the results
        // fragment, before anything is tapped.
        waitFor(() -> top() instanceof SearchResultsFragment && SearchResultsFragment.isClickable);
        ConnectivityManager cm = activity.getSystemService(ConnectivityManager.class);
        NetworkInfo online = cm.getActiveNetworkInfo();
        // Clearing the active network makes the app see no connection; the earlier network info is
        // kept to restore it.
        shadowOf(cm).setActiveNetworkInfo(null);
        this.<RecyclerView>view(R.id.rv_pictures).scrollBy(0, 20000);
        idle();
        // The toast must carry the app's own string for a refresh that cannot run.
        assertEquals(activity.getString(R.string.txt_count_not_refresh), toast());
        shadowOf(cm).setActiveNetworkInfo(online);
        ViewGroup refresh = view(R.id.pullRefreshLayout);
        pull(refresh);
        // After a pull with the network back, the refresh layout's first child, its spinner, must
        // be gone.
        assertEquals(View.GONE, refresh.getChildAt(0).getVisibility());

        // after the suggestions fail to come, a name search still pages on
        System.setProperty("talvinex.api", "http://127.0.0.1:1/");
        // The api property points away from the stub server only for this click, so the
        // suggestions request fails; it is restored before the name search is typed.
        click(R.id.toolbarSearch);
        System.setProperty("talvinex.api", server.baseUrl());
        search("sam");
        RecyclerView found = view(R.id.rv_search_people);
        waitFor(() -> found.getAdapter().getItemCount() == 10);
        found.scrollBy(0, 20000);
        // Paging still works after the failed suggestions: 10, then 20.
        waitFor(() -> found.getAdapter().getItemCount() == 20);
        // nor does a page of it that fails
        System.setProperty("talvinex.api", "http://127.0.0.1:1/");
        // Scrolling up a little and back down reaches the bottom again and asks for the next page,
        // which fails while the api points away.
        found.scrollBy(0, -300);
        found.scrollBy(0, 20000);
        idle();
        System.setProperty("talvinex.api", server.baseUrl());
        found.scrollBy(0, -300);
        found.scrollBy(0, 20000);
        // With the stub back, the same move fetches the last 5, making 25, so the failed page did
        // not stop paging.
        waitFor(() -> found.getAdapter().getItemCount() == 25);

        // suggestions still on their way when a name search starts stay out of its results
        activity.getSupportFragmentManager().popBackStack();
        idle();
        click(R.id.searchFAB);
        waitFor(() -> top() instanceof SearchResultsFragment && SearchResultsFragment.isClickable);
        synchronized (server.state) {
            // Opening the people list and typing both happen under the state lock, so the
            // suggestions are still pending when the name search starts.
            click(R.id.toolbarSearch);
            search("zed");
        }
        RecyclerView only = view(R.id.rv_search_people);
        waitFor(() -> texts(only).contains("Zed Stone"));
        // Idling lets any late suggestions arrive before the count is checked; only the one match
        // may be listed.
        idle();
        assertEquals(1, only.getAdapter().getItemCount());
    }

    // ---- helpers ----

    private void openSearch() {
        // Signs in with the account each caller creates first and opens the search results screen
        // from the floating button.
        signIn("ann@example.org", "secret12");
        click(R.id.searchFAB);
        waitFor(() -> top() instanceof SearchResultsFragment);
    }

    /** Types into the search box and lets the 500 ms pause pass. */
    private void search(String text) {
        type(R.id.et_search_people, text);
        // idleFor moves the main looper's clock forward so tasks due within 500 ms run; the idle
        // after it handles whatever those tasks queued.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        idle();
    }

    /** Opens the category from its row, then its one photo in the feed view, which shows it. */
    private void openCategory(View row, String category, String description) {
        // The click goes to the row's title view, not to the row itself.
        row.findViewById(R.id.tv_category_title).performClick();
        waitFor(() -> top() instanceof CategoryImageFragment);
        RecyclerView grid = view(R.id.rv_pictures);
        // Exactly one photo is expected, which holds because each category in these tests is given
        // one photo.
        waitFor(() -> grid.getChildCount() == 1);
        grid.getChildAt(0).findViewById(R.id.iv_posted_image).performClick();
        waitFor(() -> top() instanceof CategoryPhotoFeedViewFragment);
        assertEquals(category, ((Toolbar) view(R.id.toolbar_private_pub)).getTitle().toString());
        waitFor(() -> texts(view(R.id.mainfeedrecycler)).contains(description));
    }

    /**
     * Posts a photo, then under the state lock adds the category and sets the camera type directly
     * in the stub's record; returns the photo id.
     */
    private int categorized(State.User owner, String description, String category) {
        int id = photo(owner, description).id;
        synchronized (server.state) {
            server.state.photos.get(id).categories.add(category);
            server.state.photos.get(id).cameraType = "DSLR";
        }
        return id;
    }

    /**
     * Depth-first search of the view tree for the first TextView whose text equals the string
     * exactly; returns null if none does.
     */
    private static TextView find(View root, String text) {
        if (root instanceof TextView && ((TextView) root).getText().toString().equals(text)) return (TextView) root;
        if (root instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) root).getChildCount(); i++) {
                TextView v = find(((android.view.ViewGroup) root).getChildAt(i), text);
                if (v != null) return v;
            }
        }
        return null;
    }
}
