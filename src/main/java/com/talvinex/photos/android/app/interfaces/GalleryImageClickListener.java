/*
 * Callback run when a gallery image is picked, receiving that image's path as a string.
 */
package com.talvinex.photos.android.app.interfaces;

public interface GalleryImageClickListener {
    void onItemClickGalleryImage(String imagePath);
}
