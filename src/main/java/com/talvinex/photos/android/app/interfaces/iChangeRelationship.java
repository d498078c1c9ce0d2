/*
 * Reports a relation change, labelled by a type string, for one UserInfo object.
 */
package com.talvinex.photos.android.app.interfaces;

import com.talvinex.photos.android.app.fragments.searchFragments.userInfoModels.UserInfo;

public interface iChangeRelationship {
    void changeRelations(String type, UserInfo obj);
}
