/*
 * Two click callbacks: one adds or removes an Insider, labelled by a type string, and one opens a
 * profile.
 */
package com.talvinex.photos.android.app.interfaces;

import com.talvinex.photos.android.app.models.Insider;

public interface iInsider {
    void addRemoveClick(Insider insider, String type);
    void viewProfileClick();
}
