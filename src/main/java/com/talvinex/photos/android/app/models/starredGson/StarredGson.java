package com.talvinex.photos.android.app.models.starredGson;

/**
 * Response envelope of the "starred by" list. Only the payload is read.
 */
public class StarredGson {

    public ResultPayload resultPayload;
}
