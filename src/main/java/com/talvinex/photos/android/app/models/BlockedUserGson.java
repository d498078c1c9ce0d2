/*
 * Public-field response envelope reusing FollowGson.ResultPayload; responseCode stays 0 when
 * absent.
 */
package com.talvinex.photos.android.app.models;

import com.talvinex.photos.android.app.models.FollowGson.ResultPayload;

public class BlockedUserGson {

    public Object message;
    public int responseCode;
    public ResultPayload resultPayload;
}
