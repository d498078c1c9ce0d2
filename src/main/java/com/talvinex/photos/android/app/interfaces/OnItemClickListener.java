/*
 * Click callback with one method per kind of item: a notification object or a post.
 */
package com.talvinex.photos.android.app.interfaces;

import com.talvinex.photos.android.app.models.NotificationObj;
import com.talvinex.photos.android.app.models.Post;

public interface OnItemClickListener {
    void onItemClickNotif(NotificationObj n);
    void onItemClickPost(Post p);
}
