/*
 * Callback run with the TagUser that was clicked.
 */
package com.talvinex.photos.android.app.interfaces;

import com.talvinex.photos.android.app.fragments.tag.TagUser;

public interface iTagUser {
    void setOnClickTagUser(TagUser o);
}
