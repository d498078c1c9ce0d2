/*
 * Holds one week's theme record, with its number, theme name, picture URL, year and date range,
 * and passes it between Android components as a Parcelable. writeToParcel and the Parcel
 * constructor handle the seven fields in the same order, the int id first and then the six
 * strings.
 */
package com.talvinex.photos.android.app.modelData;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Class name :-RecentWeek<br>
 * Description :- This class is used for parsing and storing particular weeks<br>
 */
public class RecentWeek implements Parcelable {

    public int id;
    /**
     * weekNumber and year are strings rather than ints, so they keep exactly the text they were
     * given, leading zeros included.
     */
    public String weekNumber;
    public String themeName;
    public String themePicURL;
    public String year;
    public String startDate;
    public String endDate;

    /**
     * Leaves id at 0 and every string null until the setters or public fields are used.
     */
    public RecentWeek() {
    }

    public String getEndDate() {
        return endDate;
    }

    public int getId() {
        return id;
    }

    public String getStartDate() {
        return startDate;
    }

    public String getThemeName() {
        return themeName;
    }

    public String getThemePicURL() {
        return themePicURL;
    }

    public String getWeekNumber() {
        return weekNumber;
    }

    public String getYear() {
        return year;
    }

    public void setEndDate(String endDate) {
        this.endDate = endDate;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }

    public void setThemeName(String themeName) {
        this.themeName = themeName;
    }

    public void setThemePicURL(String themePicURL) {
        this.themePicURL = themePicURL;
    }

    public void setWeekNumber(String weekNumber) {
        this.weekNumber = weekNumber;
    }

    public void setYear(String year) {
        this.year = year;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Null strings are allowed here, because writeString and readString carry null through
     * unchanged.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.id);
        dest.writeString(this.weekNumber);
        dest.writeString(this.themeName);
        dest.writeString(this.themePicURL);
        dest.writeString(this.year);
        dest.writeString(this.startDate);
        dest.writeString(this.endDate);
    }

    /**
     * Must read in write order. Reordering two string reads, such as startDate and endDate, would
     * still compile and run but would swap the two dates.
     */
    public RecentWeek(Parcel in) {
        this.id = in.readInt();
        this.weekNumber = in.readString();
        this.themeName = in.readString();
        this.themePicURL = in.readString();
        this.year = in.readString();
        this.startDate = in.readString();
        this.endDate = in.readString();
    }

    /**
     * Android calls createFromParcel to rebuild an instance through the Parcel constructor, and
     * newArray for a null-filled array of the given size.
     */
    public static final Parcelable.Creator<RecentWeek> CREATOR = new Parcelable.Creator<RecentWeek>() {
        public RecentWeek createFromParcel(Parcel source) {
            return new RecentWeek(source);
        }

        public RecentWeek[] newArray(int size) {
            return new RecentWeek[size];
        }
    };
}
