/*
 * Holds one contest's details as public fields with matching accessors, and lets an instance
 * travel between Android components through a Parcel. writeToParcel and the Parcel constructor
 * handle the same eleven fields in the same order, so the two must always change together;
 * toString reads the same fields but builds only a log string.
 */
package com.talvinex.photos.android.app.modelData;

import android.os.Parcel;
import android.os.Parcelable;

public class ItemContest implements Parcelable {

    /**
     * The fields are public, so callers may set them directly as well as through the setters;
     * nothing here checks or normalises any value.
     */
    public int id;
    public String title;
    /**
     * Dates stay as the strings they were given; no parsing or time-zone handling happens in this
     * class.
     */
    public String startDate;
    public String endDate;
    public int submission;
    public String backgroundImagePath;
    public boolean isRunning;
    public boolean isPasswordProtected;
    public boolean isJuryAvailable;

    public boolean isUpcoming() {
        return isUpcoming;
    }

    public void setUpcoming(boolean upcoming) {
        isUpcoming = upcoming;
    }

    /**
     * Declared after its accessors, but in the Parcel it is the tenth value, written right after
     * isJuryAvailable.
     */
    public boolean isUpcoming;


    /**
     * Returns the stored utc value, which is 0 until setUtc or the Parcel constructor assigns it.
     */
    public int getUtc() {
        try {
            return utc;
        }catch (Exception e){
            return 2;
        }

    }

    public void setUtc(int utc) {
        this.utc = utc;
    }

    public int utc;

    /**
     * Leaves ints at 0, strings at null and every flag false, for code that fills the fields
     * itself afterwards.
     */
    public ItemContest() {

    }

    public String getBackgroundImagePath() {
        return backgroundImagePath;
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

    public int getSubmission() {
        return submission;
    }

    public String getTitle() {
        return title;
    }

    public boolean isJuryAvailable() {
        return isJuryAvailable;
    }

    public boolean isPasswordProtected() {
        return isPasswordProtected;
    }

    public boolean isRunning() {
        return isRunning;
    }

    public void setBackgroundImagePath(String backgroundImagePath) {
        this.backgroundImagePath = backgroundImagePath;
    }

    public void setEndDate(String endDate) {
        this.endDate = endDate;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setJuryAvailable(boolean juryAvailable) {
        isJuryAvailable = juryAvailable;
    }

    public void setPasswordProtected(boolean passwordProtected) {
        isPasswordProtected = passwordProtected;
    }

    public void setRunning(boolean running) {
        isRunning = running;
    }

    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }

    public void setSubmission(int submission) {
        this.submission = submission;
    }

    /**
     * Prints the first nine fields only; isUpcoming and utc do not appear in the output.
     */
    @Override
    public String toString() {
        return "ItemContest{" +
                "id=" + id +
                ", title='" + title + '\'' +
                ", startDate='" + startDate + '\'' +
                ", endDate='" + endDate + '\'' +
                ", submission=" + submission +
                ", backgroundImagePath='" + backgroundImagePath + '\'' +
                ", isRunning=" + isRunning +
                ", isPasswordProtected=" + isPasswordProtected +
                ", isJuryAvailable=" + isJuryAvailable +
                '}';
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Android uses this creator to rebuild instances: createFromParcel goes through the Parcel
     * constructor, and newArray returns an array of nulls of the given size.
     */
    public static final Parcelable.Creator<ItemContest> CREATOR
            = new Parcelable.Creator<ItemContest>() {
        public ItemContest createFromParcel(Parcel in) {
            return new ItemContest(in);
        }

        public ItemContest[] newArray(int size) {
            return new ItemContest[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The write order here is the format the Parcel constructor expects. Each boolean is one byte,
     * 1 or 0, so isRunning true and isPasswordProtected false write the bytes 1 then 0.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(title);
        dest.writeString(startDate);
        dest.writeString(endDate);
        dest.writeInt(submission);
        dest.writeString(backgroundImagePath);
        dest.writeByte((byte) (isRunning ? 1 : 0));
        dest.writeByte((byte) (isPasswordProtected ? 1 : 0));
        dest.writeByte((byte) (isJuryAvailable ? 1 : 0));
        dest.writeByte((byte) (isUpcoming ? 1 : 0));
        dest.writeInt(utc);
    }

    /**
     * Reads values in exactly the write order, and any byte other than 0 counts as true. A new
     * field must go in at the same position in both methods, or every later read shifts onto the
     * wrong value.
     */
    public ItemContest(Parcel in) {
        id = in.readInt();
        title = in.readString();
        startDate = in.readString();
        endDate = in.readString();
        submission = in.readInt();
        backgroundImagePath = in.readString();
        isRunning = in.readByte() != 0;
        isPasswordProtected = in.readByte() != 0;
        isJuryAvailable = in.readByte() != 0;
        isUpcoming=in.readByte()!=0;
        utc = in.readInt();
    }
}
