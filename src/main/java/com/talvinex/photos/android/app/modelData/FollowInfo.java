package com.talvinex.photos.android.app.modelData;

/**
 * Live update payload for a follow change between two users. The flags say who now follows whom.
 */
public class FollowInfo {
    public String originatedById;
    public String destinationById;
    public boolean originateFollowDestination;
    public boolean destinationFollowOriginate;
    public boolean isMutual;
}
