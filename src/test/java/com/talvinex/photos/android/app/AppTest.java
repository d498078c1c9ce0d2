package com.talvinex.photos.android.app;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.talvinex.photos.android.app.activities.MainActivity;
import com.talvinex.photos.android.app.activities.SplashActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import javax.imageio.ImageIO;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import stubserver.ApiServer;
import stubserver.State;

/**
 * Base of the app's tests: a replacement server in-process, the app pointed at it through the
 * talvinex.api setting, and helpers that start the app from its launcher and tap its views.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    protected ApiServer server;
    protected MainActivity activity;

    @Before
    public void startServer() {
        server = ApiServer.start(0);
        System.setProperty("talvinex.api", server.baseUrl());
        // Robolectric does not create the manifest's providers at start; Picasso needs its own.
        Robolectric.setupContentProvider(com.squareup.picasso.PicassoProvider.class);
    }

    @After
    public void stopServer() {
        server.stop();
        System.clearProperty("talvinex.api");
    }

    /** Starts the launcher activity with the given intent and follows it into MainActivity. */
    protected MainActivity launch(Intent intent) {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, intent).setup().get();
        Intent next = null;
        for (int i = 0; i < 500 && next == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            next = shadowOf(splash).getNextStartedActivity();
            // the queue is shared: skip what earlier screens started (permission requests...)
            if (next != null && (next.getComponent() == null
                    || !MainActivity.class.getName().equals(next.getComponent().getClassName()))) next = null;
            if (next == null) sleep(10);
        }
        assertNotNull("the splash screen moved on", next);
        activity = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        idle();
        return activity;
    }

    protected MainActivity launch() {
        return launch(new Intent(Intent.ACTION_MAIN));
    }

    /** A user made on the server, with a confirmed e-mail unless said otherwise. */
    protected State.User user(String email, String password, String first, String last) {
        synchronized (server.state) {
            State.User u = server.state.addUser(email, password, first, last);
            u.emailConfirmed = true;
            u.userName = first.toLowerCase();
            return u;
        }
    }

    /** Signs in through the app's own start page and login screen; ends on the feed. */
    protected MainActivity signIn(String email, String password) {
        launch();
        click(R.id.signIn);
        type(R.id.emailEditText, email);
        type(R.id.passwordEditText, password);
        click(R.id.logInButton);
        waitFor(() -> top() instanceof com.talvinex.photos.android.app.fragments.mainFeedFragments.MainFeedFragment);
        return activity;
    }

    /** A user who has already seen the start-up message. */
    protected State.User seasoned(String email, String first) {
        State.User u = user(email, "secret12", first, "Doe");
        u.seenStartupMessage = 1;
        return u;
    }

    /** A public photo of the owner, stored on the server as an upload stores it. */
    protected State.Photo photo(State.User owner, String description) {
        return photo(owner, description, System.currentTimeMillis());
    }

    protected State.Photo photo(State.User owner, String description, long time) {
        synchronized (server.state) {
            State.Photo p = new State.Photo();
            p.id = server.state.newId();
            p.ownerId = owner.id;
            p.description = description;
            p.time = time;
            p.file = server.state.addFile("photo", "p.png", png());
            server.state.photos.put(p.id, p);
            return p;
        }
    }

    /** A small real PNG. */
    static byte[] png() {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", out);
            return out.toByteArray();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** The texts of the text views under the root, in order. */
    static List<String> texts(View root) {
        List<String> out = new ArrayList<>();
        if (root instanceof TextView) out.add(((TextView) root).getText().toString());
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) out.addAll(texts(((ViewGroup) root).getChildAt(i)));
        }
        return out;
    }

    /** The child screen of that type inside the parent (a pager's tab). */
    static Fragment child(Fragment parent, Class<?> type) {
        for (Fragment f : parent.getChildFragmentManager().getFragments()) if (type.isInstance(f)) return f;
        throw new AssertionError("no " + type.getSimpleName());
    }

    /** Runs the main looper until the condition holds (answers from the server arrive meanwhile). */
    protected void waitFor(BooleanSupplier condition) {
        for (int i = 0; i < 1000; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            sleep(10);
        }
        fail("condition not reached");
    }

    /** Lets pending answers arrive and runs what they post. */
    protected void idle() {
        for (int i = 0; i < 30; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The fragment shown on top of MainActivity's container. */
    protected Fragment top() {
        FragmentManager fm = activity.getSupportFragmentManager();
        List<Fragment> fragments = fm.getFragments();
        for (int i = fragments.size() - 1; i >= 0; i--) {
            Fragment f = fragments.get(i);
            if (f.isVisible() && f.getId() == R.id.container_activity_main) return f;
        }
        return null;
    }

    /** A view of the top fragment (or of the activity when none). */
    @SuppressWarnings("unchecked")
    protected <T extends View> T view(int id) {
        Fragment f = top();
        View root = f != null && f.getView() != null ? f.getView() : activity.getWindow().getDecorView();
        View v = root.findViewById(id);
        assertNotNull("view " + activity.getResources().getResourceEntryName(id), v);
        return (T) v;
    }

    /** Pulls the list down inside a PullRefreshLayout, as a finger does. */
    protected void pull(ViewGroup layout) {
        layout.getChildAt(layout.getChildCount() - 1).scrollBy(0, -1000000);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        long now = SystemClock.uptimeMillis();
        layout.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 10, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, 100, 200, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_MOVE, 100, 600, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(now, now + 150, MotionEvent.ACTION_UP, 100, 600, 0));
        idle();
    }

    protected void click(int id) {
        View v = view(id);
        v.performClick();
        idle();
    }

    protected void type(int id, String text) {
        TextView v = view(id);
        v.setText(text);
    }

    protected String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    protected String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    protected static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
