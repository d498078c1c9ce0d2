/*
 * Wraps a single integer id in a public field set by its constructor.
 */
package com.talvinex.photos.android.app.modelData;

public class RemovePhoto {
    public int id;

    public RemovePhoto(int id) {
        this.id = id;
    }
}
