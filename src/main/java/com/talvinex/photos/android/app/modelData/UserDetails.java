/*
 * Carries one public string id assigned by its single constructor.
 */
package com.talvinex.photos.android.app.modelData;

public class UserDetails {
    public String id;

    public UserDetails(String id) {
        this.id = id;
    }

}
