/*
 * Holds a response's message, result code and follow/block payload.
 */
package com.talvinex.photos.android.app.models.FollowGson;

public class FollowGson {



 public Object message;
 public ResultPayload resultPayload;
 public int responseCode;

}
