package com.talvinex.photos.android.app.others;

import android.graphics.Bitmap;

import com.talvinex.photos.android.app.models.ThumbnailItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Collects the filter thumbnails of the editor in one shared list, then renders each filter onto
 * a small copy of its image.
 */
public class ThumbnailsManager {

    private static final int THUMB_SIZE = 200;
    private static final List<ThumbnailItem> filterThumbs = new ArrayList<>();
    private static final List<ThumbnailItem> processedThumbs = new ArrayList<>();

    private ThumbnailsManager() {
    }

    public static void addThumb(ThumbnailItem thumbnailItem) {
        filterThumbs.add(thumbnailItem);
    }

    /**
     * Renders every queued item (its image becomes the filtered thumbnail), empties the queue and
     * returns all items rendered since the last clearThumbs.
     */
    public static List<ThumbnailItem> processThumbs() {
        for (ThumbnailItem thumb : filterThumbs) {
            float scale = (float) THUMB_SIZE / Math.max(thumb.image.getWidth(), thumb.image.getHeight());
            int width = Math.max(1, Math.round(thumb.image.getWidth() * Math.min(1f, scale)));
            int height = Math.max(1, Math.round(thumb.image.getHeight() * Math.min(1f, scale)));
            // A scaled copy, so the filter never changes the caller's bitmap.
            Bitmap copy = Bitmap.createScaledBitmap(thumb.image, width, height, false)
                    .copy(Bitmap.Config.ARGB_8888, true);
            thumb.image = thumb.filter.processFilter(copy);
            processedThumbs.add(thumb);
        }
        filterThumbs.clear();
        return processedThumbs;
    }

    public static void clearThumbs() {
        filterThumbs.clear();
        processedThumbs.clear();
    }
}
