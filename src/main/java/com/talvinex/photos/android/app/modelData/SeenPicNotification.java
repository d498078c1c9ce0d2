/*
 * Holds one public string field, seen, assigned by its only constructor.
 */
package com.talvinex.photos.android.app.modelData;

public class SeenPicNotification {
    public String seen;


    public SeenPicNotification(String seen) {
        this.seen = seen;

    }

}
