/*
 * Plain holder for one finished contest: its title, its start and end dates as strings, and the
 * winning photos to show. AllWinnersFragment builds one per contest and AllWinnersAdapter reads it
 * to draw a row.
 */
package com.talvinex.photos.android.app.fragments.competitionFragments.multipleContest;

import java.util.ArrayList;

public class AllWinner {
    private ArrayList<Photo2> photoList;
    private String title, startDate, endDate;

    public AllWinner(String title, String startDate, String endDate, ArrayList<Photo2> photoList) {
        this.title = title;
        this.startDate = startDate;
        this.endDate = endDate;
        // The list is stored by reference, so getPhotoList hands back that same list.
        this.photoList = photoList;
    }

    public String getEndDate() {
        return endDate;
    }

    public ArrayList<Photo2> getPhotoList() {
        return photoList;
    }

    public String getStartDate() {
        return startDate;
    }

    public String getTitle() {
        return title;
    }

    public void setEndDate(String endDate) {
        this.endDate = endDate;
    }

    public void setPhotoList(ArrayList<Photo2> photoList) {
        this.photoList = photoList;
    }

    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
