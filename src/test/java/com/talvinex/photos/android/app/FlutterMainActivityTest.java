/*
 * Robolectric test that fully starts MainActivity and checks two effects of start-up: the window
 * carries FLAG_SECURE, and ActivityListeners holds exactly one listener for that activity.
 */
package com.talvinex.photos.android.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.WindowManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import registry.ActivityListeners;

/** The Flutter MainActivity starts with FLAG_SECURE and registers its listener. */
@RunWith(RobolectricTestRunner.class)
public class FlutterMainActivityTest {

    @Test
    public void startsSecureAndRegistersItsListener() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        int flags = activity.getWindow().getAttributes().flags;
        // The bitwise AND isolates the secure bit, so other window flags set at the same time do
        // not affect the check.
        assertTrue((flags & WindowManager.LayoutParams.FLAG_SECURE) != 0);
        assertEquals(1, ActivityListeners.listeners(activity).size());
    }
}
