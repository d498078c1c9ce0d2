/*
 * Reports a relation change, labelled by a type string, for a photo; one overload takes Photo and
 * the other takes Photo2.
 */
package com.talvinex.photos.android.app.interfaces;

import com.talvinex.photos.android.app.fragments.competitionFragments.multipleContest.Photo2;
import com.talvinex.photos.android.app.modelData.Photo;

public interface iChangePhotoRelationProfile {

    void changeRelations(String type, Photo photo);

    void changeRelations(String type, Photo2 photo);

}
