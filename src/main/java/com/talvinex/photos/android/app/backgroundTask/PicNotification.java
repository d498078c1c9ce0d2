/*
 * Public-field holder for one picture-related notification, with no methods, so callers fill and
 * read the fields directly.
 */
package com.talvinex.photos.android.app.backgroundTask;

public class PicNotification {
    public int id;
    public int pictureId;
    public String userId;
    public String notificationType;
    public int weekPictureId;
    public String PicturePrivacy;
    public String originatedById;
    public String name;
    public String profilePicURL;
    /**
     * Boxed Boolean, unlike seen and checked, so these two can stay null when never set.
     */
    public Boolean isBrandAmbassador;
    public Boolean isVerified;
    public String description;
    public String profilePicUrlMini;
    public String profilePicUrlSmall;
    public String profilePicUrlMedium;
    public String picUrl;
    public boolean seen;
    public boolean checked;
    public String date;
}
