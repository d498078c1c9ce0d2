/*
 * Receiver for live updates, with one method per event kind and one payload object each: a
 * changed, added or removed picture, an edited user profile, or a follow change.
 */
package com.talvinex.photos.android.app.interfaces;

import com.talvinex.photos.android.app.modelData.AddPhoto;
import com.talvinex.photos.android.app.modelData.FollowInfo;
import com.talvinex.photos.android.app.modelData.Photo;
import com.talvinex.photos.android.app.modelData.RemovePhoto;
import com.talvinex.photos.android.app.modelData.UserDetails;

public interface RealTime {
    void updatePicture(Photo updatePhoto);

    void addPicture(AddPhoto addPhoto);

    void editProfile(UserDetails userDetails);

    void removePicture(RemovePhoto removePhoto);

    void followUpdate(FollowInfo followInfo);
}
