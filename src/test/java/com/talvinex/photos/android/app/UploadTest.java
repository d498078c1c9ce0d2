/*
 * Tests the upload flow end to end: picking a photo from the gallery, camera or picker, zooming
 * and cropping, editing with filters, brightness, text, stickers and paint, and publishing,
 * including the checks the publish screen makes before sending. A content provider registered
 * under the media store authority lists the static gallery, which a @Before method refills with
 * two generated photos. Each generated photo is a PNG with a horizontal middle band in a second
 * colour, so tests can sample centre pixels or count band pixels after cropping, filtering or
 * scaling. Picker and permission results are answered by draining the activity's
 * started-for-result intents and replying through the Robolectric shadow. The posted photo is then
 * read back from the stub server's state under its lock. Native graphics mode makes pixel reads
 * reflect real drawing.
 */
package com.talvinex.photos.android.app;

import static com.talvinex.photos.android.app.FeedTest.frame;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fxn.pix.Pix;
import com.github.lzyzsd.circleprogress.DonutProgress;
import com.talvinex.photos.android.app.fragments.mainFeedFragments.MainFeedFragment;
import com.talvinex.photos.android.app.fragments.upload.EditForUploadPublicAndMutual;
import com.talvinex.photos.android.app.fragments.upload.PublishPicture;
import com.talvinex.photos.android.app.fragments.upload.UploadFragment;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import stubserver.State;

/** Upload a photo, edit it and publish it, and the checks before sending. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class UploadTest extends AppTest {

    /**
     * Static so the provider instance Robolectric creates can read it; cleared and refilled before
     * each test.
     */
    private static final List<String> gallery = new ArrayList<>();
    /**
     * The second gallery photo has a SKY band over SAND edges; tests compare sampled pixels with
     * these values.
     */
    private static final int SKY = Color.rgb(70, 110, 170), SAND = Color.rgb(200, 170, 120);

    /** The device's media store, listing the photos of the gallery. */
    public static class MediaStoreProvider extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Each row gives a file path and a bucket name; the projection, selection and order
            // asked for are ignored, so every query returns the whole gallery in list order.
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA,
                    MediaStore.Images.Media.BUCKET_DISPLAY_NAME});
            for (String path : gallery) cursor.addRow(new Object[]{path, "Camera"});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Before
    public void galleryOfTwo() {
        gallery.clear();
        // The first test expects the second entry, the SKY-banded one, to be shown when the screen
        // opens.
        gallery.add(photo("old", 60, 40, Color.YELLOW, Color.YELLOW).getPath());
        gallery.add(photo("newest", 60, 40, SAND, SKY).getPath());
        // Registers the provider under MediaStore.AUTHORITY so image queries reach it.
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
    }

    @Test
    public void pickZoomAndCropAPhoto() {
        openUpload();
        // the newest photo of the gallery is shown at once
        assertEquals(SKY, centre(view(R.id.zoomable_image)));

        // The camera button starts the Pix picker; its answer carries file paths under
        // Pix.IMAGE_RESULTS, and the single green file becomes the shown photo.
        click(R.id.btn_upload_camera);
        answer(new Intent().putStringArrayListExtra(Pix.IMAGE_RESULTS,
                new ArrayList<>(Arrays.asList(photo("camera", 90, 60, Color.GREEN, Color.GREEN).getPath()))));
        assertEquals(Color.GREEN, centre(view(R.id.zoomable_image)));

        click(R.id.tv_gallery_image_see_all);
        // The see-all picker answers with a file URI instead; its band is white over red edges, so
        // the centre reads white.
        answer(new Intent().setData(Uri.fromFile(photo("picked", 90, 60, Color.RED, Color.WHITE))));
        ImageView zoomable = view(R.id.zoomable_image);
        assertEquals(Color.WHITE, centre(zoomable));

        // Zooming in before Next makes the crop cover photo only, with no empty margin.
        pinch(zoomable);
        click(R.id.next_btn);
        waitFor(() -> top() instanceof EditForUploadPublicAndMutual);
        // zoomed in, the crop is the whole frame, all of it photo (red, white or their blend), its white band magnified
        Bitmap cropped = bitmap(view(R.id.image_edit_upload_pub));
        // The crop takes the size of the zoomable view, not that of the source file.
        assertEquals(zoomable.getWidth(), cropped.getWidth());
        assertEquals(zoomable.getHeight(), cropped.getHeight());
        for (int x = 0; x < cropped.getWidth(); x++) {
            for (int y = 0; y < cropped.getHeight(); y++) {
                int c = cropped.getPixel(x, y);
                // Every pixel needs full red and equal green and blue, true of red, white and any
                // blend of them, so no background colour shows.
                assertTrue(x + "," + y, Color.red(c) == 255 && Color.green(c) == Color.blue(c));
            }
        }
        int white = 0;
        for (int y = 0; y < cropped.getHeight(); y++) {
            if (cropped.getPixel(cropped.getWidth() / 2, y) == Color.WHITE) white++;
        }
        // At fit scale a 90x60 photo fills the view's width, so its height is width*60/90 and its
        // band a third of that; for a 270 px wide view that is 180 px and a 60 px band. More than
        // twice that in white shows the pinch magnified the band.
        int bandAtFit = cropped.getWidth() * 60 / 90 / 3;
        assertTrue("band " + white + " px", white > 2 * bandAtFit);
    }

    @Test
    public void editThePhotoAndPostItToInsiders() {
        openUpload();
        // The insider choice is checked at the end as the stored privacy friends.
        click(R.id.rb_insider);
        click(R.id.next_btn);
        waitFor(() -> top() instanceof EditForUploadPublicAndMutual);
        ImageView photo = view(R.id.image_edit_upload_pub);
        Bitmap original = bitmap(photo);

        // tap idles only the main looper, enough for these controls whose work stays on the
        // device.
        tap(R.id.ll_effects);
        RecyclerView filters = view(R.id.rv_filters);
        // Seven filters are offered; every thumbnail but the first must differ from the unfiltered
        // one.
        waitFor(() -> filters.getAdapter().getItemCount() == 7);
        Bitmap normal = bitmap(thumbnail(filters, 0));
        for (int i = 1; i < 7; i++) assertFalse("thumbnail " + i, bitmap(thumbnail(filters, i)).sameAs(normal));
        // The filter at position 3 must leave the centre grey, with red equal to blue, and change
        // the bitmap.
        thumbnail(filters, 3).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        int grey = centre(photo);
        assertEquals(Color.red(grey), Color.blue(grey));
        assertFalse(bitmap(photo).sameAs(original));

        tap(R.id.ll_adjust);
        tap(R.id.brightness_public);
        ((SeekBar) view(R.id.seekBar_brightness)).setProgress(80);
        // Confirming brightness at 80 puts a colour filter on the view; the bitmap itself is not
        // checked here.
        tap(R.id.iv_seekbar_ok_brightness);
        assertTrue(photo.getColorFilter() != null);

        tap(R.id.ll_text);
        type(R.id.tv_draggable_upload_pub, "Sunday");
        ((TextView) view(R.id.tv_draggable_upload_pub)).onEditorAction(EditorInfo.IME_ACTION_DONE);
        // the text, moved to the right, out of the middle
        ViewGroup frame = view(R.id.fl_draw_upload_pub);
        frame();
        // The text sticker is dragged along row 5 by a third of the frame's width, moving it right
        // from where it started.
        drag(EditForUploadPublicAndMutual.tv_sticker, 5, 5, 5 + frame.getWidth() / 3f);

        tap(R.id.ll_Sticker_emoji);
        // Waits until the sticker pager has laid out at least one sticker before tapping it.
        waitFor(() -> ((ViewGroup) view(R.id.viewpager_sticker_emoji)).findViewById(R.id.iv_sticker_emoji) != null);
        ((ViewGroup) view(R.id.viewpager_sticker_emoji)).findViewById(R.id.iv_sticker_emoji).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(texts(frame).contains("Sunday"));
        // The edit fragment's static list of sticker views holds just the one added, placed in the
        // drawing frame.
        assertEquals(1, EditForUploadPublicAndMutual.stickerImageViewList.size());
        assertEquals(frame, EditForUploadPublicAndMutual.stickerImageViewList.get(0).getParent());

        tap(R.id.ll_paint);
        ImageView canvas = view(R.id.iv_canvas_draw_upload_pub);
        // A stroke along row 10 across the canvas; the pixel at its midpoint must be black.
        drag(canvas, 10, 10, canvas.getWidth() - 10);
        Bitmap strokes = bitmap(canvas);
        assertEquals(Color.BLACK, strokes.getPixel(canvas.getWidth() / 2, 10));

        click(R.id.next_btn_public);
        waitFor(() -> top() instanceof PublishPicture);
        type(R.id.descriptionnew, "Edited for insiders");
        chooseCameraType("Mobile");
        click(R.id.publish_txt);
        waitFor(() -> top() instanceof MainFeedFragment);

        synchronized (server.state) {
            // The only photo in the stub's state is the one just posted, so the first value is
            // taken.
            State.Photo posted = server.state.photos.values().iterator().next();
            assertEquals("friends", posted.privacy);
            assertEquals("Edited for insiders", posted.description);
            assertTrue(posted.categories.isEmpty());
            // The uploaded bytes are found by the photo's file key and decoded, to check the edits
            // went into the image sent.
            byte[] file = server.state.files.get(posted.file);
            Bitmap stored = BitmapFactory.decodeByteArray(file, 0, file.length);
            // the black-and-white filter and the brightness, the stroke and the sticker are in the photo sent
            int band = stored.getPixel(12, stored.getHeight() / 2);
            // Column 12 at mid height lies in the band: it must be grey, red and blue within 4,
            // and redder than SKY, the brightness showing.
            assertTrue(Integer.toHexString(band), Math.abs(Color.red(band) - Color.blue(band)) < 4 && Color.red(band) > Color.red(SKY));
            // Near the top middle, where the stroke ran, red stays below 0x60.
            assertTrue(Color.red(stored.getPixel(stored.getWidth() / 2, 10)) < 0x60);
            int red = 0;
            for (int x = 0; x < stored.getWidth(); x++) {
                int c = stored.getPixel(x, stored.getHeight() / 2);
                // Strongly red pixels along the middle row count the sticker; more than ten must
                // be found.
                if (Color.red(c) - Color.green(c) > 100) red++;
            }
            assertTrue(red > 10);
            // the text once: where it was moved to, not also in the middle
            int textBelow = Color.red(band) - 32;
            // Text must appear in the right third, where it was dragged, and none from a quarter
            // of the width to 40 px past the middle, where it started.
            assertTrue(darker(stored, stored.getWidth() * 2 / 3, stored.getWidth(), textBelow) > 0);
            assertEquals(0, darker(stored, stored.getWidth() / 4, stored.getWidth() / 2 + 40, textBelow));
        }
    }

    @Test
    public void publishAPublicPhoto() {
        gallery.remove(0); // a gallery of one photo
        openUpload();
        click(R.id.next_btn);
        waitFor(() -> top() instanceof EditForUploadPublicAndMutual);
        click(R.id.next_btn_public);
        waitFor(() -> top() instanceof PublishPicture);
        // With no edits, the publish preview shows the gallery photo, its SKY band at the centre.
        assertEquals(SKY, centre(view(R.id.imageUploadnew)));

        type(R.id.descriptionnew, "Morning light");
        chooseCategories("Travel", "Nature");
        // The field joins the chosen names with a comma and space; both sides are compared as
        // sets, so order does not matter.
        assertEquals(set("Nature", "Travel"), set(text(R.id.et_image_category_publish).split(", ")));
        chooseCameraType("DSLR");
        type(R.id.brand, "Canon");
        type(R.id.model, "R6");
        View publish = view(R.id.publish_txt);
        publish.performClick();
        // Two quick taps must still post a single photo, as asserted below.
        publish.performClick();
        // The progress ring is taken from the dialog the first tap showed, and must reach 100 by
        // the time the feed is back.
        DonutProgress progress = ShadowDialog.getLatestDialog().findViewById(R.id.donut_progress);
        waitFor(() -> top() instanceof MainFeedFragment);
        assertEquals(100, progress.getProgress());

        synchronized (server.state) {
            assertEquals("one tap, one photo", 1, server.state.photos.size());
            State.Photo posted = server.state.photos.values().iterator().next();
            assertEquals("public", posted.privacy);
            assertEquals("Morning light", posted.description);
            assertEquals(set("Nature", "Travel"), new HashSet<>(posted.categories));
            assertEquals("DSLR", posted.cameraType);
            assertEquals("Canon", posted.brand);
            assertEquals("R6", posted.model);
        }
        waitFor(() -> texts(view(R.id.rv_main_feed_sliding)).contains("Morning light"));

        click(R.id.profileFAB);
        // The profile's post count and grid then reflect the single upload.
        waitFor(() -> "1".equals(text(R.id.numberofpostsCount)));
        RecyclerView grid = view(R.id.rv_pictures_profile);
        waitFor(() -> grid.getAdapter().getItemCount() == 1);
    }

    @Test
    public void publishScreenChecksBeforeSending() {
        openUpload();
        click(R.id.next_btn);
        waitFor(() -> top() instanceof EditForUploadPublicAndMutual);
        click(R.id.next_btn_public);
        waitFor(() -> top() instanceof PublishPicture);

        // The checks run in order, description, categories, camera type, network, and the toast
        // names the first one that fails.
        click(R.id.publish_txt);
        assertEquals("Please enter description", toast());
        type(R.id.descriptionnew, "Two\nlines");
        // Line breaks are dropped as typed, leaving 8 characters, counted against the 500 limit.
        assertEquals("Twolines", text(R.id.descriptionnew));
        assertEquals("8/500", text(R.id.tv_pd_count));
        click(R.id.publish_txt);
        assertEquals("Please select categories", toast());
        chooseCategories("Animals", "Food", "Macro", "Nature", "Portrait", "Sport");
        // The sixth chip is refused with a toast; the first five stay selected.
        assertEquals("Maximum 5 categories", toast());
        assertEquals(set("Animals", "Food", "Macro", "Nature", "Portrait"), set(text(R.id.et_image_category_publish).split(", ")));
        click(R.id.publish_txt);
        assertEquals("Please select camera type", toast());
        chooseCameraType("Film");
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        click(R.id.publish_txt);
        // Offline, the publish is refused; afterwards no photo has reached the stub.
        assertEquals("No internet connection", toast());
        shadowOf(cm).setActiveNetworkInfo(online);
        synchronized (server.state) {
            assertTrue(server.state.photos.isEmpty());
        }
    }

    @Test
    public void uploadScreenAsksForTheGallery() {
        user("ann@example.org", "secret12", "Ann", "Lee");
        signIn("ann@example.org", "secret12");
        click(R.id.cameraFAB);
        waitFor(() -> top() instanceof UploadFragment);
        dismissShowcases();
        // Without the permission that openUpload grants, the screen asks for it; refusing leaves
        // no image shown.
        answerPermissions(false);
        assertEquals("Permission denied", toast());
        assertNull(((ImageView) view(R.id.zoomable_image)).getDrawable());

        click(R.id.tv_gallery_image_see_all);
        // See all asks again; granting lets the picker open, and its answer is then shown.
        answerPermissions(true);
        answer(new Intent().setData(Uri.fromFile(photo("picked", 90, 60, Color.RED, Color.WHITE))));
        assertEquals(Color.WHITE, centre(view(R.id.zoomable_image)));
    }

    @Test
    public void anEmptyGalleryLeavesTheScreenFree() {
        gallery.clear();
        openUpload();
        boolean loadingShown = false;
        // With no gallery photos, a Loading image... progress dialog must have been shown and no
        // longer be showing.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d instanceof ProgressDialog && "Loading image...".equals(String.valueOf(shadowOf((ProgressDialog) d).getMessage()))) {
                loadingShown = true;
                assertFalse(d.isShowing());
            }
        }
        assertTrue(loadingShown);
    }

    private void openUpload() {
        user("ann@example.org", "secret12", "Ann", "Lee");
        signIn("ann@example.org", "secret12");
        // Storage read permission is granted before opening, so the screen loads the gallery
        // without asking.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        click(R.id.cameraFAB);
        waitFor(() -> top() instanceof UploadFragment);
        dismissShowcases();
    }

    /** First use: two showcases, dismissed by a tap each. */
    private void dismissShowcases() {
        for (int i = 0; i < 2; i++) {
            // The decor view is reread on each pass, and its last child, the overlay on top, is
            // tapped.
            ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
            decor.getChildAt(decor.getChildCount() - 1).performClick();
            idle();
        }
    }

    /** Answers the picker the screen started, as the chosen photo. */
    private void answer(Intent result) {
        // The picker is the last intent started for a result that is not a permission request.
        Intent picker = started(false);
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, result);
        idle();
    }

    /** Answers the system's permission request the screen made, all granted or all refused. */
    private void answerPermissions(boolean grant) {
        Intent asked = started(true);
        String[] names = asked.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
        // One result per requested name, all the same; granted names are also granted in the
        // shadow application so later permission checks pass.
        int[] results = new int[names.length];
        Arrays.fill(results, grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
        if (grant) shadowOf(activity.getApplication()).grantPermissions(names);
        shadowOf(activity).receiveResult(asked, Activity.RESULT_OK, new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, names)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, results));
        idle();
    }

    /** The last activity started for a result: a permission request, or else a picker. */
    private Intent started(boolean permissionRequest) {
        Intent last = null;
        // Drains every queued start-for-result and keeps the last one whose kind matches, skipping
        // entries with request code -1; fails if none matches.
        for (ShadowActivity.IntentForResult n; (n = shadowOf(activity).getNextStartedActivityForResult()) != null; ) {
            if (n.requestCode != -1 && permissionRequest == PackageManager.ACTION_REQUEST_PERMISSIONS.equals(n.intent.getAction())) {
                last = n.intent;
            }
        }
        assertNotNull(last);
        return last;
    }

    /** Taps a view whose work stays on the device. */
    private void tap(int id) {
        view(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private ImageView thumbnail(RecyclerView list, int position) {
        // Scrolls first so a holder exists at that position, since
        // findViewHolderForAdapterPosition gives null for rows not laid out.
        list.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idle();
        return list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.thumbnail);
    }

    /** The pixels of the picture's middle rows between the columns whose channels all lie below the level. */
    private static int darker(Bitmap b, int fromX, int toX, int level) {
        int n = 0;
        // Covers the 20 rows centred on the middle, columns from fromX inclusive to toX exclusive.
        for (int y = b.getHeight() / 2 - 10; y < b.getHeight() / 2 + 10; y++) {
            for (int x = fromX; x < toX; x++) {
                int c = b.getPixel(x, y);
                if (Math.max(Color.red(c), Math.max(Color.green(c), Color.blue(c))) < level) n++;
            }
        }
        return n;
    }

    /** A finger drawn across the view along a row. */
    private void drag(View v, float y, float fromX, float toX) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, y, 0));
        // The row comes before the two x positions; moves go in 20 px steps while x stays at most
        // toX, and the up event lands on toX itself.
        for (float x = fromX; x <= toX; x += 20) {
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, toX, y, 0));
    }

    /** Opens the category popup, taps the chips of the names and closes it with Done. */
    private void chooseCategories(String... names) {
        click(R.id.et_image_category_publish);
        Dialog popup = ShadowDialog.getLatestDialog();
        for (String name : names) {
            ViewGroup chips = popup.findViewById(R.id.chip_cloud);
            for (int i = 0; i < chips.getChildCount(); i++) {
                TextView chip = (TextView) chips.getChildAt(i);
                // Chips are matched by exact text; a name with no chip is passed over without
                // error.
                if (name.equals(chip.getText().toString())) chip.performClick();
            }
        }
        popup.findViewById(R.id.btn_done_interest_selection).performClick();
        idle();
    }

    private void chooseCameraType(String type) {
        Spinner spinner = view(R.id.cameratype);
        for (int i = 0; i < spinner.getCount(); i++) {
            // Selects the item equal to the string; if several matched, the last would win.
            if (type.equals(spinner.getItemAtPosition(i))) spinner.setSelection(i);
        }
        idle();
    }

    private static Set<String> set(String... names) {
        return new HashSet<>(Arrays.asList(names));
    }

    /** Two fingers moving apart over the middle of the view, to three times their span. */
    private void pinch(View v) {
        long t = SystemClock.uptimeMillis();
        // The fingers start 90 px either side of the centre and move out in 10 px steps to 270, a
        // span of 180 growing to 540, three times.
        float cx = v.getWidth() / 2f, cy = v.getHeight() / 2f;
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, cx - 90, cy, 0));
        // The pointer index sits in the action's index bits, so POINTER_DOWN and POINTER_UP refer
        // to the second finger.
        int second = 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
        v.dispatchTouchEvent(fingers(t, MotionEvent.ACTION_POINTER_DOWN | second, cx, cy, 90));
        for (int d = 100; d <= 270; d += 10) v.dispatchTouchEvent(fingers(t, MotionEvent.ACTION_MOVE, cx, cy, d));
        v.dispatchTouchEvent(fingers(t, MotionEvent.ACTION_POINTER_UP | second, cx, cy, 270));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 300, MotionEvent.ACTION_UP, cx - 270, cy, 0));
    }

    private static MotionEvent fingers(long t, int action, float x, float y, float d) {
        MotionEvent.PointerProperties[] props = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
        props[1].id = 1;
        MotionEvent.PointerCoords[] at = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
        at[0].x = x - d;
        at[1].x = x + d;
        at[0].y = at[1].y = y;
        // Event time grows with the spread, so each move comes later than the last; both pointers
        // stay on one row, one spread either side of x.
        return MotionEvent.obtain(t, t + (long) d, action, 2, props, at, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    /** A photo file in the app's cache: its middle third (a band across) in one colour, the rest in another. */
    private static File photo(String name, int w, int h, int edge, int middle) {
        Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        b.eraseColor(edge);
        // Rows from h/3 up to but not including 2h/3 take the middle colour: for a 60x40 photo,
        // rows 13 to 25.
        for (int y = h / 3; y < h * 2 / 3; y++) {
            for (int x = 0; x < w; x++) b.setPixel(x, y, middle);
        }
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            // A write failure fails the test at once as an AssertionError.
            throw new AssertionError(e);
        }
        return file;
    }

    private static Bitmap bitmap(ImageView v) {
        // The view must hold a BitmapDrawable; any other drawable throws ClassCastException.
        return ((BitmapDrawable) v.getDrawable()).getBitmap();
    }

    private static int centre(ImageView v) {
        Bitmap b = bitmap(v);
        // Samples the bitmap's centre pixel rather than the view's, so on-screen scaling does not
        // matter.
        return b.getPixel(b.getWidth() / 2, b.getHeight() / 2);
    }
}
