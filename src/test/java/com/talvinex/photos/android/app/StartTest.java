package com.talvinex.photos.android.app;

import static org.junit.Assert.assertTrue;

import com.talvinex.photos.android.app.fragments.loginSignupFragments.LoginWithSocialMediaFragment;

import org.junit.Test;

/** J01: the launcher leads to the start page signed out and to the feed signed in. */
public class StartTest extends AppTest {

    @Test
    public void signedOutShowsTheStartPage() {
        launch();
        waitFor(() -> top() instanceof LoginWithSocialMediaFragment);
    }

    @Test
    public void signedInShowsTheFeed() {
        user("ann@example.org", "secret12", "Ann", "Lee");
        signIn("ann@example.org", "secret12");
        assertTrue(activity.findViewById(R.id.rv_main_feed_sliding) != null);
    }
}
