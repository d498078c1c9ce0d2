/*
 * Covers what the app shows on launch: the start page when signed out, the feed when signed in, an
 * image shared into the app, and intents carrying a notification type as a push would. Each test
 * seeds the stub server, launches the activity through the base class and waits for the expected
 * fragment on top. The shows helper walks the window's visible view tree for an exact text, so
 * checks see only views actually on screen.
 */
package com.talvinex.photos.android.app;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.talvinex.photos.android.app.fragments.competitionFragments.CompetitionFragment;
import com.talvinex.photos.android.app.fragments.loginSignupFragments.LoginWithSocialMediaFragment;
import com.talvinex.photos.android.app.fragments.mainFeedFragments.MainFeedFragment;
import com.talvinex.photos.android.app.fragments.notificationFragments.NotificationFragment;
import com.talvinex.photos.android.app.fragments.upload.UploadFragment;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

import stubserver.State;

/** Launch, share an image into the app, open from a push. */
public class StartTest extends AppTest {

    @Test
    public void signedOutShowsTheStartPage() {
        launch();
        waitFor(() -> top() instanceof LoginWithSocialMediaFragment);
    }

    @Test
    public void signedInShowsTheFeed() {
        // The other user's photo must lead the signed-in feed, with their handle and the caption
        // stored for the photo.
        State.User bob = user("bob@example.org", "secret12", "Bob", "Ray");
        user("ann@example.org", "secret12", "Ann", "Lee");
        State.Photo p = photo(bob, "Harbour at dawn");
        signIn("ann@example.org", "secret12");
        RecyclerView feed = view(R.id.rv_main_feed_sliding);
        waitFor(() -> feed.getChildCount() > 0);
        View row = feed.getChildAt(0);
        assertEquals("@bob", ((TextView) row.findViewById(R.id.tv_username)).getText().toString());
        // The caption may be bound after the row appears, so it is waited for.
        waitFor(() -> p.description.equals(((TextView) row.findViewById(R.id.userCAPTION)).getText().toString()));
    }

    @Test
    public void sharedImageOpensUploadSignedInAndStartPageSignedOut() throws Exception {
        File image = File.createTempFile("shared", ".png");
        Files.write(image.toPath(), png());
        Intent share = new Intent(Intent.ACTION_SEND).setType("image/png").putExtra(Intent.EXTRA_STREAM, Uri.fromFile(image));

        launch(share);
        // Signed out, the shared image leads only to the start page.
        waitFor(() -> top() instanceof LoginWithSocialMediaFragment);

        user("ann@example.org", "secret12", "Ann", "Lee");
        signIn("ann@example.org", "secret12");
        // Storage permission is granted before the second launch, which then reaches the upload
        // screen.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        launch(share);
        waitFor(() -> top() instanceof UploadFragment);
        // Two taps clear the first-use showcase overlays before the image is checked.
        tapOverlay();
        tapOverlay();
        waitFor(() -> ((ImageView) view(R.id.zoomable_image)).getDrawable() != null);
        activity.getSupportFragmentManager().popBackStackImmediate();
        // Going back from the upload screen lands on the feed.
        waitFor(() -> top() instanceof MainFeedFragment);
    }

    @Test
    public void pushOpensNotificationsOrTheContest() {
        State.User bob = user("bob@example.org", "secret12", "Bob", "Ray");
        State.User ann = user("ann@example.org", "secret12", "Ann", "Lee");
        synchronized (server.state) {
            // The follow is stored as follower, >, followed in the stub's follows, next to the
            // matching notification for the followed user.
            server.state.follows.add(bob.id + ">" + ann.id);
            server.state.addNotification(ann.id, bob.id, "follow", "started following you", 0);
        }
        signIn("ann@example.org", "secret12");

        launch(new Intent(Intent.ACTION_MAIN).putExtra("notification_type", "follow"));
        waitFor(() -> top() instanceof NotificationFragment);
        ViewPager pager = view(R.id.container);
        // A follow push opens the notifications pager on its second page, index 1.
        assertEquals(1, pager.getCurrentItem());
        waitFor(() -> shows("Bob Ray"));

        launch(new Intent(Intent.ACTION_MAIN).putExtra("notification_type", "contest").putExtra("contest_Id", 1));
        waitFor(() -> top() instanceof CompetitionFragment);
        String title;
        synchronized (server.state) {
            // The expected title is read from the first contest in the stub's admin data, under
            // the state lock.
            title = server.state.admin.getAsJsonArray("contests").get(0).getAsJsonObject().get("title").getAsString();
        }
        waitFor(() -> shows(title));
    }

    /** Taps the showcase overlay laid over the window on first use. */
    private void tapOverlay() {
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        // The overlay is taken to be the decor view's last child, the one drawn on top.
        decor.getChildAt(decor.getChildCount() - 1).performClick();
        idle();
    }

    /** Whether a shown text view of the activity reads exactly so. */
    private boolean shows(String text) {
        return shows(activity.getWindow().getDecorView(), text);
    }

    private static boolean shows(View v, String text) {
        // Hidden views and all their children are skipped, since isShown is false under a hidden
        // parent.
        if (!v.isShown()) return false;
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) return true;
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) if (shows(g.getChildAt(i), text)) return true;
        }
        return false;
    }
}
