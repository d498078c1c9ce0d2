/*
 * Holds two public values, set together by the constructor: an upload flag and a contest limit
 * kept as a string.
 */
package com.talvinex.photos.android.app.fragments.competitionFragments.multipleContest;

public class PhotoUploadable {
    public boolean isUploadable;
    public String contestLimit;

    public PhotoUploadable(boolean isUploadable, String contestLimit) {
        this.isUploadable = isUploadable;
        this.contestLimit = contestLimit;
    }
}
