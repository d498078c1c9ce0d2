/*
 * Notifies a listener of a vote; star is true when a star is added and false when it is removed.
 */
package com.talvinex.photos.android.app.fragments.competitionFragments.multipleContest;

public interface  RecyclerFullScreenSwipeListener2 {
    void doubleTapOrStarTap(boolean star);
}
