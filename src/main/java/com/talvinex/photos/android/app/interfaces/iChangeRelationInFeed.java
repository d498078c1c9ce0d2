/*
 * Reports a relation change, labelled by a type string, for one Photo.
 */
package com.talvinex.photos.android.app.interfaces;

import com.talvinex.photos.android.app.modelData.Photo;

public interface iChangeRelationInFeed {
    void changeRelations(String type, Photo photo);
}
