/*
 * End-to-end tests of notifications that seed the test server's State with users, photos, comments
 * and follows, sign in, drive the app through Robolectric, and then check both the screens and the
 * server's records. Actions by another user go through call and post, which mint a fresh bearer
 * token from the shared state and send an OkHttp form request, so the app learns of them only when
 * it next asks the server. Every read or write of server.state in this class happens inside a
 * synchronized block on that object. The Events subscriber records what the background checks post
 * on the default EventBus, and the feed's notification button colour shows whether anything is
 * unseen.
 */
package com.talvinex.photos.android.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.github.clans.fab.FloatingActionButton;
import com.google.android.material.tabs.TabLayout;
import com.talvinex.photos.android.app.backgroundTask.FollowerNotification;
import com.talvinex.photos.android.app.backgroundTask.PicNotification;
import com.talvinex.photos.android.app.database.OfflineInfo;
import com.talvinex.photos.android.app.fragments.fullScreenFragments.RecyclerFullScreenFragment;
import com.talvinex.photos.android.app.fragments.notificationFragments.NotificationFragment;
import com.talvinex.photos.android.app.fragments.notificationFragments.SingleNotiViewFragment;
import com.talvinex.photos.android.app.fragments.searchFragments.SearchResultsFragment;
import com.talvinex.photos.android.app.fragments.userProfileFragments.UserProfileFragment;
import com.talvinex.photos.android.app.modelData.SeenPicNotification;
import com.talvinex.photos.android.app.network.BackgroundService;
import com.talvinex.photos.android.app.network.NotificationJobService;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import stubserver.ApiServer;
import stubserver.State;

/** The notification screen, the background checks and the push token. */
public class NotificationTest extends AppTest {

    /** Activity, Followers and News tabs; opening marks all seen; a row opens its photo, an avatar its profile. */
    @Test
    public void notificationTabsMarkSeenAndOpenPhotoOrProfile() {
        // Bob comments on Ann's photo and follows her before she signs in, which gives Ann one
        // Activity entry and one Followers entry.
        State.User ann = user("ann@example.org", "secret12", "Ann", "Lee");
        State.User bob = user("bob@example.org", "secret12", "Bob", "Ray");
        int pic = photo(ann, "Lake at dawn").id;
        post(bob, "api/images/comment", "PhotoId", String.valueOf(pic), "CommentText", "Nice light");
        post(bob, "api/Follower/Following?id=" + ann.id);
        // Nothing is marked seen before the app opens the list, so the later wait on seen(ann)
        // shows that opening the screen is what marks it.
        assertFalse(seen(ann));

        signIn("ann@example.org", "secret12");
        click(R.id.notificationFAB);
        waitFor(() -> top() instanceof NotificationFragment);
        RecyclerView activityList = view(R.id.notificationRecyclerNew);
        waitFor(() -> texts(activityList).contains("commented on your photo") && texts(activityList).contains("Bob Ray"));
        waitFor(() -> seen(ann));

        TabLayout tabs = view(R.id.tabs);
        // Tab index 1 is Followers and index 2 is News; idle runs the pending UI work so the
        // selected tab's list is on screen before view looks it up.
        tabs.getTabAt(1).select();
        idle();
        RecyclerView followers = view(R.id.followerRecyclerNew);
        waitFor(() -> texts(followers).contains("started following you") && texts(followers).contains("Bob Ray"));
        tabs.getTabAt(2).select();
        idle();
        RecyclerView news = view(R.id.rv_news_notification);
        // The test posts no news, so this text has to be supplied without any seeding here.
        waitFor(() -> texts(news).contains("New contests are open: join now and win prizes"));

        tabs.getTabAt(0).select();
        idle();
        // The Activity tab holds only the one comment at this point, so the first row is the
        // comment on "Lake at dawn".
        firstRow(R.id.notificationRecyclerNew).performClick();
        waitFor(() -> top() instanceof SingleNotiViewFragment);
        waitFor(() -> texts(view(R.id.mainfeedrecycler)).contains("Lake at dawn"));

        activity.getSupportFragmentManager().popBackStack();
        waitFor(() -> top() instanceof NotificationFragment);
        // Tapping the avatar inside the row, rather than the row itself, opens the commenter's
        // profile instead of the photo.
        firstRow(R.id.notificationRecyclerNew).findViewById(R.id.propicNOTI).performClick();
        waitFor(() -> top() instanceof UserProfileFragment);
        waitFor(() -> text(R.id.profileuserNAME).contains("Bob"));

        // a comment that the background check brings in while the list is open opens its own photo
        activity.getSupportFragmentManager().popBackStack();
        waitFor(() -> top() instanceof NotificationFragment);
        RecyclerView rows = view(R.id.notificationRecyclerNew);
        // A count of 1 confirms the list still shows only the first comment before the new one is
        // posted.
        waitFor(() -> rows.getAdapter().getItemCount() == 1);
        int pier = photo(ann, "Pier at noon").id;
        post(bob, "api/images/comment", "PhotoId", String.valueOf(pier), "CommentText", "Calm");
        // The check is called directly with Ann's id and null as the last argument; the open list
        // then grows from 1 to 2 rows without being reopened.
        BackgroundService.checkNotifications(activity, ann.id, null);
        waitFor(() -> rows.getAdapter().getItemCount() == 2);
        // The assertion on "Pier at noon" relies on the newest notification being the first row.
        firstRow(R.id.notificationRecyclerNew).performClick();
        waitFor(() -> top() instanceof SingleNotiViewFragment);
        waitFor(() -> texts(view(R.id.mainfeedrecycler)).contains("Pier at noon"));
    }

    /**
     * The scheduled job, the alarm receiver and the background service ask the server and post
     * what is new on EventBus; the feed, subscribed, tints its menu and clears it when all is seen.
     */
    @Test
    public void backgroundChecksPostNewNotificationsToTheFeed() {
        State.User ann = user("ann@example.org", "secret12", "Ann", "Lee");
        State.User bob = user("bob@example.org", "secret12", "Bob", "Ray");
        int pic = photo(ann, "Lake at dawn").id;
        signIn("ann@example.org", "secret12");
        FloatingActionButton fab = view(R.id.notificationFAB);
        // Two tints of the notification button: fabColor when everything is seen,
        // colorPrimaryDark_trans when something is unseen.
        int normal = activity.getColor(R.color.fabColor), unseen = activity.getColor(R.color.colorPrimaryDark_trans);
        // Ann has no notifications yet, so the button has to settle on the normal tint first;
        // otherwise the later change to unseen would prove nothing.
        waitFor(() -> fab.getColorNormal() == normal);
        // Sign-in left a pending job under NotificationJobService.JOB_ID, and the assertion checks
        // that it runs that service class.
        JobInfo job = activity.getSystemService(JobScheduler.class).getPendingJob(NotificationJobService.JOB_ID);
        assertEquals(NotificationJobService.class.getName(), job.getService().getClassName());
        // Registered for the whole test and unregistered in finally, so a failed assertion does
        // not leave the recorder subscribed for later tests.
        Events events = new Events();
        EventBus.getDefault().register(events);
        try {
            post(bob, "api/images/comment", "PhotoId", String.valueOf(pic), "CommentText", "Nice light");
            OfflineInfo offlineInfo = new OfflineInfo(activity);
            // The explicit broadcast reaches the alarm receiver with the token and user id that
            // sign-in stored through OfflineInfo.
            activity.sendBroadcast(new Intent(activity, TalvinexAlarmReceiver.class)
                    .putExtra("token", offlineInfo.getToken()).putExtra("usrId", offlineInfo.getUserId()));
            waitFor(() -> fab.getColorNormal() == unseen);
            assertEquals("commented on your photo", ((PicNotification) events.last(PicNotification.class)).description);

            // Ann marks her activity seen on the server directly, so the job's next check should
            // report that everything is seen.
            post(ann, "api/notifications/userActivitySeen");
            NotificationJobService service = Robolectric.setupService(NotificationJobService.class);
            // For a JobService, returning true from onStartJob means the work goes on in the
            // background, so the test waits until the shadow records that the job has finished.
            assertTrue(service.onStartJob(null));
            waitFor(() -> shadowOf(service).getIsJobFinished());
            assertTrue(events.last(SeenPicNotification.class) != null);
            // The tint is asserted without waiting, so it is expected to be back to normal by the
            // time the job reports finished.
            assertEquals(normal, fab.getColorNormal());

            post(bob, "api/Follower/Following?id=" + ann.id);
            // Starts the service with flags 0 and start id 1, the third path that asks the server
            // for news.
            Robolectric.buildService(BackgroundService.class).create().startCommand(0, 1);
            waitFor(() -> fab.getColorNormal() == unseen);
            assertEquals(bob.id, ((FollowerNotification) events.last(FollowerNotification.class)).originatedById);
        } finally {
            EventBus.getDefault().unregister(events);
        }
    }

    /**
     * A screen that opens asks for the unseen badge (Utility.getUnseen); a screen that listens
     * to connectivity hears when the network goes.
     */
    @Test
    public void unseenBadgeAndConnectivityReachTheScreens() {
        State.User ann = user("ann@example.org", "secret12", "Ann", "Lee");
        State.User bob = user("bob@example.org", "secret12", "Bob", "Ray");
        // Bob's follow gives Ann one unseen notification before she signs in.
        post(bob, "api/Follower/Following?id=" + ann.id);
        signIn("ann@example.org", "secret12");
        click(R.id.searchFAB);
        waitFor(() -> top() instanceof SearchResultsFragment);
        FloatingActionButton badge = view(R.id.notificationFAB);
        // The search screen, not only the feed, tints its notification button as unseen when it
        // opens.
        waitFor(() -> badge.getColorNormal() == activity.getColor(R.color.colorPrimaryDark_trans));

        click(R.id.notificationFAB);
        waitFor(() -> top() instanceof NotificationFragment);
        waitFor(() -> seen(ann));
        activity.getSupportFragmentManager().popBackStack();
        waitFor(() -> top() instanceof SearchResultsFragment);
        // The button is looked up again after the pop rather than reusing badge, so the check
        // reads the view that is on screen after going back.
        FloatingActionButton cleared = view(R.id.notificationFAB);
        waitFor(() -> cleared.getColorNormal() == activity.getColor(R.color.fabColor));

        click(R.id.notificationFAB);
        // The broadcast is sent only once the fragment is both on top and resumed.
        waitFor(() -> top() instanceof NotificationFragment && top().isResumed());
        ConnectivityManager cm = activity.getSystemService(ConnectivityManager.class);
        // The arguments are the detailed state, the network type, subtype 0, available true and
        // the coarse state, together a Wi-Fi network that is down.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        // Clearing recorded toasts means the assertion below can only match a toast caused by this
        // broadcast.
        ShadowToast.reset();
        activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idle();
        assertEquals("No internet connection", toast());
    }

    /**
     * Rules of the Activity list: pages 1 and 2 come at once and page 3 on scrolling; a contest
     * entry's row opens the full screen; offline a row tap only says so.
     */
    @Test
    public void activityListPagesAndOpensContestEntriesFullScreen() {
        State.User ann = user("ann@example.org", "secret12", "Ann", "Lee");
        State.User bob = user("bob@example.org", "secret12", "Bob", "Ray");
        int pic = photo(ann, "Lake at dawn").id;
        // 24 comments plus the vote below make 25 notifications; opening shows 20 (pages 1 and 2),
        // and scrolling brings page 3 with the last 5.
        for (int i = 0; i < 24; i++) post(bob, "api/images/comment", "PhotoId", String.valueOf(pic), "CommentText", "Nice " + i);
        int entry = photo(ann, "Golden field").id;
        // The second photo is turned into a contest entry by editing server state directly:
        // contest id 1 and privacy "competition".
        synchronized (server.state) {
            server.state.photos.get(entry).contestId = 1;
            server.state.photos.get(entry).privacy = "competition";
        }
        // Bob's one-star vote on the entry is the newest notification, which is why it is the
        // first row checked below.
        post(bob, "api/images/weeklycompetitionrating", "WeekPictureId", String.valueOf(entry), "NumOfStars", "1");

        signIn("ann@example.org", "secret12");
        click(R.id.notificationFAB);
        RecyclerView list = view(R.id.notificationRecyclerNew);
        waitFor(() -> list.getAdapter().getItemCount() == 20);
        // Running idle and asserting 20 again confirms that page 3 does not load until the list is
        // scrolled.
        idle();
        assertEquals(20, list.getAdapter().getItemCount());
        // A scroll of 20000 pixels is far enough to reach the end of 20 rows, which triggers the
        // request for page 3.
        list.scrollBy(0, 20000);
        waitFor(() -> list.getAdapter().getItemCount() == 25);
        list.scrollToPosition(0);
        idle();
        assertTrue(texts(firstRow(R.id.notificationRecyclerNew)).contains("voted for your contest photo"));

        ConnectivityManager cm = activity.getSystemService(ConnectivityManager.class);
        // The current network is kept so it can be restored after the offline check.
        NetworkInfo online = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        firstRow(R.id.notificationRecyclerNew).performClick();
        idle();
        assertEquals("No internet connection", toast());
        // Offline, the tap only shows the toast and the screen does not change.
        assertTrue(top() instanceof NotificationFragment);
        shadowOf(cm).setActiveNetworkInfo(online);
        firstRow(R.id.notificationRecyclerNew).performClick();
        waitFor(() -> top() instanceof RecyclerFullScreenFragment);
    }

    /** After sign-in the device's push token is on the server. */
    @Test
    public void pushTokenIsSentAfterSignIn() {
        State.User ann = user("ann@example.org", "secret12", "Ann", "Lee");
        signIn("ann@example.org", "secret12");
        String token = new OfflineInfo(activity).getFirebaseToken();
        // A token must exist on the device before the server can be expected to hold it.
        assertFalse(token.isEmpty());
        waitFor(() -> {
            synchronized (server.state) {
                // The server stores push tokens as map values, so the check looks among the values
                // rather than the keys.
                return ann.pushTokens.containsValue(token);
            }
        });
    }

    // ---- helpers ----

    private boolean seen(State.User u) {
        synchronized (server.state) {
            return server.state.allSeen(u.id);
        }
    }

    /** A form request to the server as the given user. */
    static void call(ApiServer server, State.User as, String method, String path, String... form) {
        // A new token is minted for each call, so a call works for any seeded user without signing
        // that user in.
        String token;
        synchronized (server.state) {
            token = server.state.newToken(as);
        }
        FormBody.Builder body = new FormBody.Builder();
        // Form arguments are read as name/value pairs; with 4 elements the pairs are (0,1) and
        // (2,3), and with 3 elements the odd last one is ignored.
        for (int i = 0; i + 1 < form.length; i += 2) body.add(form[i], form[i + 1]);
        Request request = new Request.Builder().url(server.baseUrl() + path)
                .header("Authorization", "Bearer " + token).method(method, body.build()).build();
        // try-with-resources closes the response; any status other than 200 fails the test, and an
        // IOException becomes an AssertionError, so callers need not declare it.
        try (Response response = new OkHttpClient().newCall(request).execute()) {
            assertEquals(200, response.code());
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
    }

    private void post(State.User as, String path, String... form) {
        call(server, as, "POST", path, form);
    }

    /** Records the app's EventBus events. */
    public static class Events {
        /**
         * Events are kept in the order they arrive, which last depends on.
         */
        final List<Object> seen = new ArrayList<>();

        /**
         * Subscribing to Object receives every event posted on the bus, whatever its type.
         */
        @Subscribe
        public void on(Object event) {
            seen.add(event);
        }

        Object last(Class<?> type) {
            // The list is scanned from the end, so this returns the most recent instance of the
            // type, or null when none was posted.
            for (int i = seen.size() - 1; i >= 0; i--) if (type.isInstance(seen.get(i))) return seen.get(i);
            return null;
        }
    }

    /** The first row of a list on the screen, once shown. */
    private View firstRow(int listId) {
        RecyclerView list = view(listId);
        // Waiting until the list has a child keeps getChildAt(0) from returning null while rows
        // are still loading.
        waitFor(() -> list.getChildCount() > 0);
        return list.getChildAt(0);
    }
}
