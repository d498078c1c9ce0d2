/*
 * Reports a rating change with the post it belongs to, the new value and the item's list position.
 */
package com.talvinex.photos.android.app.interfaces;

import com.talvinex.photos.android.app.models.Post;

public interface OnRatingEventListener {
    void onRatingBarChange(Post post, float rate, int pos);
}
