/*
 * Models one photo as received from a JSON API through Gson, and carries it between Android
 * components as a Parcelable. Gson fills fields by the keys in @SerializedName, so a JSON key can
 * differ from the Java name, as taggedUsersBlock does for tags. writeToParcel and the protected
 * Parcel constructor must stay in lockstep: the poster and four typed lists come first, then the
 * scalars, with category, top, rank and isContestRunning last. Several booleans have two accessor
 * pairs that read and write the same field.
 */
package com.talvinex.photos.android.app.modelData;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class Photo implements Parcelable {

    /**
     * id and pictureId come from separate JSON keys and are kept apart; the Parcel writes id
     * first, then pictureId.
     */
    @SerializedName("id")
    public int id;
    @SerializedName("pictureId")
    private int pictureId;

    public String getDescription() {
        return description;
    }

    public boolean isIsfeatured() {
        return isfeatured;
    }

    public void setIsfeatured(boolean isfeatured) {
        this.isfeatured = isfeatured;
    }

    /**
     * Private, so outside code reads and changes the star count only through getStarsCount and
     * setStarsCount.
     */
    @SerializedName("starsCount")
    private int starsCount;

    public boolean isContestRunning() {
        return isContestRunning;
    }

    public void setContestRunning(boolean contestRunning) {
        isContestRunning = contestRunning;
    }

    /**
     * isIsCompeting and isCompeting both return the isCompeting field, and setIsCompeting and
     * setCompeting both assign it, so either pair may be used interchangeably.
     */
    public boolean isIsCompeting() {
        return isCompeting;
    }

    public void setIsCompeting(boolean competing) {
        isCompeting = competing;
    }

    public int getRank() {
        return rank;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }

    public int rank;

    public boolean isTop() {
        return top;
    }

    public void setTop(boolean top) {
        this.top = top;
    }

    public boolean top;

    /**
     * The four URL getters return the strings as stored. No fallback between sizes happens here,
     * so a size absent from the JSON yields null.
     */
    public String getPicUrl() {

        return picUrl;
    }

    public String getPicUrlSmall() {
        return picUrlSmall;
    }

    public String getPicUrlMedium() {
        return picUrlMedium;
    }

    public String getPicUrlMini() {
        return picUrlMini;
    }

    @SerializedName("description")
    public String description;
    @SerializedName("eventTime")
    public String eventTime;
    @SerializedName("picUrl")
    public String picUrl;
    @SerializedName("picUrlSmall")
    private String picUrlSmall;
    @SerializedName("picUrlMini")
    private String picUrlMini;
    @SerializedName("picUrlMedium")
    private String picUrlMedium;
    /**
     * Kept as the raw string from the JSON; no set of allowed values is checked in this class.
     */
    @SerializedName("privacy")
    public String privacy;
    @SerializedName("isCompeting")
    public boolean isCompeting;
    @SerializedName("isfeatured")
    public boolean isfeatured;
    @SerializedName("commentsCount")
    private int commentsCount;
    @SerializedName("myStarCount")
    private int myStarCount;
    public boolean isContestRunning;

    public int getId() {
        return id;
    }

    public String getEventTime() {
        return eventTime;
    }

    public int getPictureId() {
        return pictureId;
    }

    public int getStarsCount() {
        return starsCount;
    }

    public int getCommentsCount() {
        return commentsCount;
    }

    public int getMyStarCount() {
        return myStarCount;
    }

    public void setEventTime(String eventTime) {
        this.eventTime = eventTime;
    }

    public boolean isCompeting() {
        return isCompeting;
    }

    /**
     * Returns the same field as isIs_mutual, so both getters always agree.
     */
    public boolean is_mutual() {
        return is_mutual;
    }

    public String getPrivacy() {
        return privacy;
    }

    public void setPrivacy(String privacy) {
        this.privacy = privacy;
    }

    /**
     * Returns the live list, not a copy, so changes the caller makes to it affect this Photo and
     * anything that later parcels it.
     */
    public ArrayList<Tag> getTags() {
        return tags;
    }

    public void setTags(ArrayList<Tag> tags) {
        this.tags = tags;
    }

    public Poster getPoster() {
        return poster;
    }

    public void setPoster(Poster poster) {
        this.poster = poster;
    }

    public ArrayList<Comment> getComments() {
        return comments;
    }

    public void setComments(ArrayList<Comment> comments) {
        this.comments = comments;
    }

    public void setStarsCount(int starsCount) {
        this.starsCount = starsCount;
    }

    public void setCommentsCount(int commentsCount) {
        this.commentsCount = commentsCount;
    }

    public void setMyStarCount(int myStarCount) {
        this.myStarCount = myStarCount;
    }

    public ArrayList<Rating> getRatings() {
        return ratings;
    }

    public void setRatings(ArrayList<Rating> ratings) {
        this.ratings = ratings;
    }

    /**
     * The list fields start as empty ArrayLists, so a Photo made with the no-argument constructor
     * has non-null comments, tags, ratings and editPhotos. category has no initializer and starts
     * null.
     */
    @SerializedName("comments")
    public ArrayList<Comment> comments = new ArrayList<>();
    /**
     * Gson fills this list from the taggedUsersBlock key, not from a key named tags.
     */
    @SerializedName("taggedUsersBlock")
    public ArrayList<Tag> tags = new ArrayList<>();
    /**
     * Written with writeParcelable, which also handles null, so a Photo without a poster still
     * round-trips.
     */
    @SerializedName("poster")
    private Poster poster;
    @SerializedName("ratings")
    private ArrayList<Rating> ratings = new ArrayList<>();
    @SerializedName("editPhotos")
    private ArrayList<EditedPicture> editPhotos = new ArrayList<>();
    @SerializedName("is_mutual")
    public boolean is_mutual;
    @SerializedName("me_follow")
    public boolean me_follow;
    @SerializedName("he_follow")
    public boolean he_follow;
    @SerializedName("seen")
    public boolean seen;
    @SerializedName("isSaleable")
    public boolean isSaleable;

    public boolean isRightsManaged() {
        return isRightsManaged;
    }

    public void setRightsManaged(boolean rightsManaged) {
        isRightsManaged = rightsManaged;
    }

    public boolean isRoyaltyFree() {
        return isRoyaltyFree;
    }

    public void setRoyaltyFree(boolean royaltyFree) {
        isRoyaltyFree = royaltyFree;
    }

    public boolean isPrintPhoto() {
        return isPrintPhoto;
    }

    public void setPrintPhoto(boolean printPhoto) {
        isPrintPhoto = printPhoto;
    }

    /**
     * Three sale options, each with its own flag, price, sold marker and count below. This class
     * only stores them and does not tie a price to its flag, so a price keeps whatever value was
     * set even while its flag is false.
     */
    @SerializedName("isRightsManaged")
    public boolean isRightsManaged;
    @SerializedName("isRoyaltyFree")
    public boolean isRoyaltyFree;
    @SerializedName("isPrintPhoto")
    public boolean isPrintPhoto;
    /**
     * Prices are plain ints exactly as sent; no currency or unit is recorded here.
     */
    @SerializedName("rightsManagedPrice")
    public int rightsManagedPrice;
    @SerializedName("royaltyFreePrice")
    public int royaltyFreePrice;
    @SerializedName("printPhotoPrice")
    public int printPhotoPrice;
    @SerializedName("isFreeze")
    public boolean isFreeze;
    @SerializedName("isRightSold")
    public boolean isRightSold;
    @SerializedName("isRoyaltySold")
    public boolean isRoyaltySold;
    @SerializedName("isAlreadyPrintBySomeone")
    public boolean isAlreadyPrintBySomeone;
    @SerializedName("totalPrint")
    public int totalPrint;
    @SerializedName("cameraType")
    public String cameraType;
    @SerializedName("brand")
    public String brand;
    @SerializedName("model")
    public String model;
    /**
     * A separate count from the editPhotos list; nothing here keeps it equal to editPhotos.size().
     */
    @SerializedName("totalEditPhoto")
    private int totalEditPhoto;


    public int getTotalRightSold() {
        return totalRightSold;
    }

    public void setTotalRightSold(int totalRightSold) {
        this.totalRightSold = totalRightSold;
    }

    public int getTotalRoyaltySold() {
        return totalRoyaltySold;
    }

    public void setTotalRoyaltySold(int totalRoyaltySold) {
        this.totalRoyaltySold = totalRoyaltySold;
    }

    public int getTotalPrint() {
        return totalPrint;
    }

    public void setTotalPrint(int totalPrint) {
        this.totalPrint = totalPrint;
    }

    @SerializedName("totalRightSold")
    public int totalRightSold;
    @SerializedName("totalRoyaltySold")
    public int totalRoyaltySold;

    public String getBrand() {
        return brand;
    }

    public void setBrand(String brand) {
        this.brand = brand;
    }

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public String getCameraType() {
        return cameraType;
    }

    public void setCameraType(String cameraType) {
        this.cameraType = cameraType;
    }

    public int getTotalEditPhoto() {
        return totalEditPhoto;
    }

    public void setTotalEditPhoto(int totalEditPhoto) {
        this.totalEditPhoto = totalEditPhoto;
    }

    public ArrayList<EditedPicture> getEditPhotos() {
        return editPhotos;
    }

    public void setEditPhotos(ArrayList<EditedPicture> editPhotos) {
        this.editPhotos = editPhotos;
    }

    public boolean isIs_mutual() {
        return is_mutual;
    }

    public void setIs_mutual(boolean is_mutual) {
        this.is_mutual = is_mutual;
    }

    public boolean isMe_follow() {
        return me_follow;
    }

    public void setMe_follow(boolean me_follow) {
        this.me_follow = me_follow;
    }

    public boolean isHe_follow() {
        return he_follow;
    }

    public void setHe_follow(boolean he_follow) {
        this.he_follow = he_follow;
    }

    public boolean isSeen() {
        return seen;
    }

    public void setSeen(boolean seen) {
        this.seen = seen;
    }

    public boolean isSaleable() {
        return isSaleable;
    }

    public void setSaleable(boolean isSaleable) {
        this.isSaleable = isSaleable;
    }

    public boolean isFreeze() {
        return isFreeze;
    }

    public void setFreeze(boolean freeze) {
        isFreeze = freeze;
    }

    public int getPrintPhotoPrice() {
        return printPhotoPrice;
    }

    public void setPrintPhotoPrice(int printPhotoPrice) {
        this.printPhotoPrice = printPhotoPrice;
    }

    public int getRightsManagedPrice() {
        return rightsManagedPrice;
    }

    public void setRightsManagedPrice(int rightsManagedPrice) {
        this.rightsManagedPrice = rightsManagedPrice;
    }

    public int getRoyaltyFreePrice() {
        return royaltyFreePrice;
    }

    public void setRoyaltyFreePrice(int royaltyFreePrice) {
        this.royaltyFreePrice = royaltyFreePrice;
    }

    public boolean isRightSold() {
        return isRightSold;
    }

    public void setRightSold(boolean rightSold) {
        isRightSold = rightSold;
    }

    public boolean isRoyaltySold() {
        return isRoyaltySold;
    }

    public void setRoyaltySold(boolean royaltySold) {
        isRoyaltySold = royaltySold;
    }

    public boolean isAlreadyPrintBySomeone() {
        return isAlreadyPrintBySomeone;
    }

    public void setAlreadyPrintBySomeone(boolean alreadyPrintBySomeone) {
        isAlreadyPrintBySomeone = alreadyPrintBySomeone;
    }

    /**
     * Gson can use this no-argument constructor, so the list initializers above run before any
     * JSON values are assigned.
     */
    public Photo() {
    }

    /**
     * Prints ten fields for logging; the lists, prices, sale flags and follow flags are left out.
     */
    @Override
    public String toString() {
        return "Photo{" +
                "id=" + id + "pictureId="+pictureId+
                ", description='" + description + '\'' +
                ", picUrl='" + picUrl + '\'' +
                ", picUrlMedium='" + picUrlMedium + '\'' +
                ", picUrlMini='" + picUrlMini + '\'' +
                ", picUrlSmall='" + picUrlSmall + '\'' +
                ", privacy='" + privacy + '\'' +
                ", isCompeting=" + isCompeting +
                ", isfeatured=" + isfeatured +
                '}';
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setPictureId(int pictureId) {
        this.pictureId = pictureId;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setPicUrl(String picUrl) {
        this.picUrl = picUrl;
    }

    public void setPicUrlSmall(String picUrlSmall) {
        this.picUrlSmall = picUrlSmall;
    }

    public void setPicUrlMini(String picUrlMini) {
        this.picUrlMini = picUrlMini;
    }

    public void setPicUrlMedium(String picUrlMedium) {
        this.picUrlMedium = picUrlMedium;
    }

    public void setCompeting(boolean competing) {
        isCompeting = competing;
    }

    /**
     * Unlike the other lists, this one can be null, both after the no-argument constructor and
     * after a null list goes through a Parcel round trip.
     */
    public ArrayList<Category> getCategory() {
        return category;
    }

    public void setCategory(ArrayList<Category> category) {
        this.category = category;
    }

    @SerializedName("category")
    public ArrayList<Category> category;

    /**
     * Returns 0 because no file descriptors are written into the Parcel.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The order here is the format. The poster comes first, then the four typed lists, then ints,
     * strings and one-byte booleans, with category and the contest fields at the end.
     * writeTypedList writes a null list as a marker that createTypedArrayList reads back as null,
     * so null lists survive.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // flags are passed through so that the nested Poster is written under the same conditions
        // as this Photo.
        dest.writeParcelable(this.poster, flags);
        dest.writeTypedList(this.comments);
        dest.writeTypedList(this.tags);
        dest.writeTypedList(this.ratings);
        dest.writeTypedList(this.editPhotos);
        dest.writeInt(this.id);
        dest.writeInt(this.pictureId);
        dest.writeString(this.description);
        dest.writeString(this.eventTime);
        dest.writeString(this.picUrl);
        dest.writeString(this.picUrlSmall);
        dest.writeString(this.picUrlMini);
        dest.writeString(this.picUrlMedium);
        dest.writeString(this.privacy);
        dest.writeByte((byte) (this.isCompeting ? 1 : 0));
        dest.writeByte((byte) (this.isfeatured ? 1 : 0));
        dest.writeInt(this.starsCount);
        dest.writeInt(this.commentsCount);
        dest.writeInt(this.myStarCount);
        dest.writeInt(this.totalEditPhoto);
        dest.writeByte((byte) (this.is_mutual ? 1 : 0));
        dest.writeByte((byte) (this.me_follow ? 1 : 0));
        dest.writeByte((byte) (this.he_follow ? 1 : 0));
        dest.writeByte((byte) (this.seen ? 1 : 0));
        dest.writeByte((byte) (this.isSaleable ? 1 : 0));
        dest.writeByte((byte) (this.isRightsManaged ? 1 : 0));
        dest.writeByte((byte) (this.isRoyaltyFree ? 1 : 0));
        dest.writeByte((byte) (this.isPrintPhoto ? 1 : 0));
        dest.writeInt(this.rightsManagedPrice);
        dest.writeInt(this.royaltyFreePrice);
        dest.writeInt(this.printPhotoPrice);
        dest.writeByte((byte) (this.isFreeze ? 1 : 0));
        dest.writeByte((byte) (this.isRightSold ? 1 : 0));
        dest.writeByte((byte) (this.isRoyaltySold ? 1 : 0));
        dest.writeByte((byte) (this.isAlreadyPrintBySomeone ? 1 : 0));
        dest.writeInt(this.totalRightSold);
        dest.writeInt(this.totalRoyaltySold);
        dest.writeInt(this.totalPrint);
        dest.writeString(this.cameraType);
        dest.writeString(this.brand);
        dest.writeString(this.model);
        // Written after model, so the matching createTypedArrayList in the constructor must also
        // stay after the model read.
        dest.writeTypedList(this.category);
        dest.writeByte((byte) (this.top ? 1 : 0));
        dest.writeInt(this.rank);
        dest.writeByte((byte) (this.isContestRunning ? 1 : 0));
    }

    /**
     * Reads every value back in write order. Swapping two reads of the same type would compile and
     * run but swap their values silently; for example, if starsCount 12 and commentsCount 3 were
     * read in reverse, the result would be 3 stars and 12 comments.
     */
    protected Photo(Parcel in) {
        // Passing Poster's class loader lets the Parcel find and rebuild the nested object.
        this.poster = in.readParcelable(Poster.class.getClassLoader());
        // Each list is rebuilt through its element type's CREATOR, so Comment, Tag, Rating,
        // EditedPicture and Category must each supply one.
        this.comments = in.createTypedArrayList(Comment.CREATOR);
        this.tags=in.createTypedArrayList(Tag.CREATOR);
        this.ratings = in.createTypedArrayList(Rating.CREATOR);
        this.editPhotos = in.createTypedArrayList(EditedPicture.CREATOR);
        this.id = in.readInt();
        this.pictureId = in.readInt();
        this.description = in.readString();
        this.eventTime = in.readString();
        this.picUrl = in.readString();
        this.picUrlSmall = in.readString();
        this.picUrlMini = in.readString();
        this.picUrlMedium = in.readString();
        this.privacy = in.readString();
        // Any nonzero byte reads as true; writeToParcel only ever writes 1 or 0.
        this.isCompeting = in.readByte() != 0;
        this.isfeatured = in.readByte() != 0;
        this.starsCount = in.readInt();
        this.commentsCount = in.readInt();
        this.myStarCount = in.readInt();
        this.totalEditPhoto = in.readInt();
        this.is_mutual = in.readByte() != 0;
        this.me_follow = in.readByte() != 0;
        this.he_follow = in.readByte() != 0;
        this.seen = in.readByte() != 0;
        this.isSaleable = in.readByte() != 0;
        this.isRightsManaged = in.readByte() != 0;
        this.isRoyaltyFree = in.readByte() != 0;
        this.isPrintPhoto = in.readByte() != 0;
        this.rightsManagedPrice = in.readInt();
        this.royaltyFreePrice = in.readInt();
        this.printPhotoPrice = in.readInt();
        this.isFreeze = in.readByte() != 0;
        this.isRightSold = in.readByte() != 0;
        this.isRoyaltySold = in.readByte() != 0;
        this.isAlreadyPrintBySomeone = in.readByte() != 0;
        this.totalRightSold = in.readInt();
        this.totalRoyaltySold = in.readInt();
        this.totalPrint = in.readInt();
        this.cameraType = in.readString();
        this.brand = in.readString();
        this.model = in.readString();
        this.category = in.createTypedArrayList(Category.CREATOR);
        this.top = in.readByte() != 0;
        this.rank = in.readInt();
        this.isContestRunning = in.readByte() != 0;
    }

    /**
     * Android uses this creator to rebuild Photo instances; newArray returns an array of nulls of
     * the given size.
     */
    public static final Creator<Photo> CREATOR = new Creator<Photo>() {
        @Override
        public Photo createFromParcel(Parcel source) {
            return new Photo(source);
        }

        @Override
        public Photo[] newArray(int size) {
            return new Photo[size];
        }
    };
}
