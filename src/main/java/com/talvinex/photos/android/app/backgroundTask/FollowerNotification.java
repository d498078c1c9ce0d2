/*
 * Plain data holder for one follower notification: every field is public and read or written
 * directly, with no checks or defaults beyond Java's own (0, false, null). The only behaviour is
 * toString, which renders all fields in one line for logging.
 */
package com.talvinex.photos.android.app.backgroundTask;

public class FollowerNotification {
    public int followerNotificationId;
    public String userId;
    public String originatedById;
    public boolean seen;
    public boolean checked;
    public boolean is_mutual;
    public boolean me_follow;
    public boolean he_follow;
    public String date;
    public String name;
    public boolean isAmbassador;
    public boolean isVerified;
    public String profilePicURL;
    public String permissionmeGives;

    @Override
    public String toString() {
        // Each string field is wrapped in single quotes, and so are isAmbassador and isVerified,
        // so a null string prints as userId='null' and a true flag prints as isVerified='true'.
        return "FollowerNotification{" +
                "followerNotificationId=" + followerNotificationId +
                ", userId='" + userId + '\'' +
                ", originatedById='" + originatedById + '\'' +
                ", seen=" + seen +
                ", checked=" + checked +
                ", is_mutual=" + is_mutual +
                ", me_follow=" + me_follow +
                ", he_follow=" + he_follow +
                ", date='" + date + '\'' +
                ", name='" + name + '\'' +
                ", isAmbassador='" + isAmbassador + '\'' +
                ", isVerified='" + isVerified + '\'' +
                ", profilePicURL='" + profilePicURL + '\'' +
                ", permissionmeGives='" + permissionmeGives + '\'' +
                '}';
    }
}
