package com.talvinex.photos.android.app.models;

/**
 * Field-name mapped envelope without annotations. The int responseCode defaults to 0 when the key
 * is missing, and the payload type is reused from FollowGson.
 */
public class BlockedUserGson {

    public Object message;
    public int responseCode;
    public FollowGson.ResultPayload resultPayload;
}
