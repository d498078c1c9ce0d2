package com.talvinex.photos.android.app.models.starredGson;

import java.util.List;

/**
 * The users who starred a photo. The key is spelled "ratingListPaylod".
 */
public class ResultPayload {
    public List<StarredList> ratingListPaylod;
}
