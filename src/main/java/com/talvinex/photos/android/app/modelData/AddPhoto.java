package com.talvinex.photos.android.app.modelData;

/**
 * Live update payload for a newly added photo.
 */
public class AddPhoto {
    public Photo photo;

    public AddPhoto(Photo photo) {
        this.photo = photo;
    }
}
