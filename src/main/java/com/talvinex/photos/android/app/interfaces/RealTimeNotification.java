/*
 * Receiver for live notification events, with one method per kind: new picture and follower
 * notifications arrive as backgroundTask objects, and their seen counterparts arrive as modelData
 * objects.
 */
package com.talvinex.photos.android.app.interfaces;

import com.talvinex.photos.android.app.backgroundTask.FollowerNotification;
import com.talvinex.photos.android.app.backgroundTask.PicNotification;
import com.talvinex.photos.android.app.modelData.SeenFollowerNotification;
import com.talvinex.photos.android.app.modelData.SeenPicNotification;

public interface RealTimeNotification {

    void picNotification(PicNotification picNotification);

    void followerNotification(FollowerNotification followerNotification);

    void seenPictureNotification(SeenPicNotification seenPicNotification);

    void seenFollowerNotification(SeenFollowerNotification seenFollowerNotification);
}
