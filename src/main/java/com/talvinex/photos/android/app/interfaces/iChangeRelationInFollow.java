/*
 * Reports a relation change, labelled by a type string, for one NotificationObj.
 */
package com.talvinex.photos.android.app.interfaces;

import com.talvinex.photos.android.app.models.NotificationObj;

public interface iChangeRelationInFollow {
    void changeRelations(String type, NotificationObj obj);
}
