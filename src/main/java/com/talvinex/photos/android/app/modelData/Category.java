/*
 * Gson-mapped photo category that can also travel in a Parcel; the Parcel constructor rebuilds
 * exactly what writeToParcel writes. Depending on the response, the name is in interestName or in
 * the nested interest object, so callers read whichever one the response filled.
 */
package com.talvinex.photos.android.app.modelData;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * A photo category. The search list fills interestName and photoCount; inside a Photo's
 * "category" array the name comes nested in "interest".
 */
public class Category implements Parcelable {

    /**
     * The primitive ints fall back to 0 when their key is absent.
     */
    @SerializedName("pictureCategoryId")
    private int pictureCategoryId;
    @SerializedName("interestName")
    private String interestName;
    @SerializedName("photoCount")
    private int photoCount;
    @SerializedName("interest")
    private InterestValues interest;

    public int getPictureCategoryId() {
        return pictureCategoryId;
    }

    public String getInterestName() {
        return interestName;
    }

    public int getPhotoCount() {
        return photoCount;
    }

    public InterestValues getInterest() {
        return interest;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Category(Parcel) reads the same fields in this order.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.pictureCategoryId);
        dest.writeString(this.interestName);
        dest.writeInt(this.photoCount);
        // The nested interest is written through its own writeToParcel. A null interest is written
        // as null and reads back as null.
        dest.writeParcelable(this.interest, flags);
    }

    /**
     * No-arg constructor that Gson uses to create instances.
     */
    public Category() {
    }

    protected Category(Parcel in) {
        this.pictureCategoryId = in.readInt();
        this.interestName = in.readString();
        this.photoCount = in.readInt();
        // InterestValues' class loader lets readParcelable find its CREATOR.
        this.interest = in.readParcelable(InterestValues.class.getClassLoader());
    }

    /**
     * Required by the Parcelable contract; Android reads this static field to rebuild Category
     * objects.
     */
    public static final Creator<Category> CREATOR = new Creator<Category>() {
        @Override
        public Category createFromParcel(Parcel source) {
            return new Category(source);
        }

        @Override
        public Category[] newArray(int size) {
            return new Category[size];
        }
    };
}
