/*
 * Declares the Retrofit HTTP calls the app makes to its backend for feeds, pictures, comments,
 * ratings, profiles, accounts, reports and contests. Each method only describes a request; a
 * Retrofit instance turns the interface into an implementation, and nothing is sent until the
 * returned Call is executed or enqueued. Relative paths resolve against that instance's base URL,
 * while @Url arguments and absolute URLs in annotations replace it for that call. Most responses
 * come back as a raw Gson JsonElement that callers parse themselves; a few are mapped straight
 * onto model classes.
 */
package com.talvinex.photos.android.app.interfaces;

import com.talvinex.photos.android.app.fragments.searchFragments.userInfoModels.UserResponse;
import com.talvinex.photos.android.app.fragments.tag.TagUser;
import com.talvinex.photos.android.app.models.BlockList;
import com.talvinex.photos.android.app.models.NewsNotification;
import com.talvinex.photos.android.app.models.starredGson.StarredGson;
import com.google.gson.JsonElement;

import java.util.ArrayList;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import org.apache.http.entity.StringEntity;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Part;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.Url;

public interface TalvinexApiInterface {
    /**
     * Generic GET to a URL the caller builds in full; the untyped JsonElement result lets one
     * method serve many endpoints.
     */
    @GET
    Call<JsonElement> commonGetRequestWithUrl(@Url String url);

    /**
     * Same generic GET, but Gson maps the body onto BlockList, so it only suits endpoints that
     * return that shape.
     */
    @GET
    Call<BlockList> commonGetRequestWithUrl2(@Url String url);

    /**
     * POST with no body to a caller-built URL, so any parameters must already be inside the URL
     * string.
     */
    @POST
    Call<JsonElement> commonPostRequestWithUrl(@Url String url);

    /**
     * DELETE counterpart of the generic POST, again with every parameter carried in the URL.
     */
    @DELETE
    Call<JsonElement> commonDeleteRequestWithUrl(@Url String url);

    /**
     * Registers a device token as form fields; Retrofit leaves out any field whose value is null
     * instead of sending it empty.
     */
    @FormUrlEncoded
    @POST("api/fcmtokens/tokens")
    Call<JsonElement> sendFirebaseToken(@Field("Email") String email, @Field("UserId") String userId, @Field("FcmToken") String fcmToken, @Field("DeviceId") String deviceId);

    /**
     * Removes the token stored for one user and device pair.
     */
    @FormUrlEncoded
    @POST("api/fcmtokens/RemoveToken")
    Call<JsonElement> removeFirebaseToken(@Field("UserId") String userId, @Field("DeviceId") String deviceId);

    /**
     * Both path values are percent-encoded by Retrofit, so an id that contains a slash still fills
     * a single segment.
     */
    @POST("api/images/interestfeed-with-contest/{id}/{page}")
    Call<JsonElement> getInterestFeed(@Path("id") String userId, @Path("page") int page, @Body StringEntity body);

    /**
     * These JSON headers go out with every general-feed request; the user id and page fill the
     * path, so user 42, page 3 requests android/api/feed/feed-with-contest/42/3.
     */
    @Headers({
            "Content-Type: application/json;charset=utf-8",
            "Accept: application/json"
    })
    @POST("android/api/feed/feed-with-contest/{id}/{page}")
    Call<JsonElement> getGeneralFeed(@Path("id") String userId, @Path("page") int page, @Body StringEntity body);

    /**
     * Paged admin notifications for one user, parsed directly into NewsNotification.
     */
    @GET("api/notifications/GetAdminNotification/{userId}/{PageNumber}")
    Call<NewsNotification> getNewsNotification(@Path("userId") String userId, @Path("PageNumber") int PageNumber);

    /**
     * Fetches one picture by its id.
     */
    @GET("api/images/picture/{id}")
    Call<JsonElement> getSinglePicture(@Path(value = "id") String id);

    /**
     * The description travels as a path segment and is percent-encoded, so a space becomes %20 and
     * a slash becomes %2F rather than splitting the path.
     */
    @POST("api/images/changepicturedescription/{userId}/{pictureId}/{description}")
    Call<JsonElement> updateImageDescription(@Path(value = "userId") String userId, @Path(value = "pictureId") String pictureId, @Path(value = "description") String description);

    @POST("android/api/profile/changepictureprivacy/{userId}/{pictureId}/{privacy}")
    Call<JsonElement> updatePrivacy(@Path(value = "userId") String userId, @Path(value = "pictureId") String pictureId, @Path(value = "privacy") String privacy);

    /**
     * The absolute URL in the annotation takes the place of the base URL; null query values are
     * dropped, so passing null for isPublic sends only userName.
     */
    @GET("https://www.photo-service.example/android/api/search/users")
    Call<ArrayList<TagUser>> tagUserList(@Query(value = "userName") String userName, @Query(value = "isPublic") Boolean isPublic);

    /**
     * Authorization is given per call as a header value rather than being added to every request.
     */
    @GET("https://www.photo-service.example/api/images/StarListPhotos")
    Call<StarredGson> starredList(@Header("Authorization") String authorization, @Query("PictureId") String PictureId);

    /**
     * Comments for a numeric picture id, sent with the caller's Authorization header.
     */
    @GET("api/images/GetComments/{picId}")
    Call<JsonElement> getComment(@Path(value = "picId") int picId, @Header("Authorization") String authorization);


    /**
     * Profile details for one user id.
     */
    @GET("android/api/profile/getUserDetails/{userId}")
    Call<JsonElement> getProfile(@Path(value = "userId") String userId);


    @FormUrlEncoded
    @POST
    Call<JsonElement> updateUsername(@Url String url,@Field("UserId") String userId,@Field("UserName") String userName);

    /**
     * Sets a permission that one user gives another; both ids and the permission value travel as
     * form fields.
     */
    @FormUrlEncoded
    @POST
    Call<JsonElement> changePermission(@Url String url,@Field("PermissionByUserId") String permissionByUserId
            ,@Field("PermissionWhomUserId") String permissionWhomUserId
            ,@Field("Permission") String permission);

    /**
     * Form field names must match the server exactly and are case-sensitive; note that newpassword
     * is all lowercase.
     */
    @FormUrlEncoded
    @POST
    Call<JsonElement> changePassword(@Url String url,@Field("currentPassword") String currentPassword
            ,@Field("newpassword") String newpassword);

    /**
     * PUT with the boolean written into the path as the text true or false.
     */
    @PUT("https://www.photo-service.example/android/api/profile/setUserTagChoice/{doNotTagMe}")
    Call<JsonElement> doNotTagMe(@Path("doNotTagMe") boolean doNotTagMe);

    /**
     * Sends a proposed user name as the only form field.
     */
    @FormUrlEncoded
    @POST
    Call<JsonElement> verifyUsername(@Url String url,@Field("userName")String userName);

    /**
     * Block request naming the blocking user and the blocked user.
     */
    @FormUrlEncoded
    @POST
    Call<JsonElement> requestForBlockUser(@Url String url, @Field("BlockedByUserId") String blockedByUserId
            , @Field("BlockedWhomUserId") String blockedWhomUserId);

    /**
     * Profile update that includes a picture: the quotes in the part name add a filename to the
     * Content-Disposition header, which Retrofit writes as name="file"; filename="picture.*", so
     * the server receives a file upload; every other field must also be wrapped as a RequestBody.
     */
    @Multipart
    @POST
    Call<JsonElement> informationUpdate(@Url String profileUpdateUrl
            ,@Part("Id") RequestBody Id
            ,@Part("file\"; filename=\"picture.*\" ") RequestBody file
            ,@Part("AboutMe") RequestBody AboutMe
            ,@Part("Interests") RequestBody Interests
            ,@Part("Name") RequestBody Name
            ,@Part("LastName") RequestBody LastName
            ,@Part("Country") RequestBody Country
            ,@Part("Original_Location") RequestBody Original_Location
            ,@Part("Original_Country") RequestBody Original_Country
            ,@Part("Ocupation") RequestBody Ocupation
            ,@Part("OcupationOther") RequestBody OcupationOther
            ,@Part("Location") RequestBody Location
            ,@Part("UserNameView") RequestBody UserNameView
    );

    /**
     * Same profile fields without a picture, sent as a plain form, so Strings are enough and null
     * fields are left out.
     */
    @FormUrlEncoded
    @POST
    Call<JsonElement> informationUpdateWithoutImage(@Url String profileUpdateUrl
            ,@Field("Id") String Id
            ,@Field("AboutMe") String AboutMe
            ,@Field("Interests") String Interests
            ,@Field("Name") String Name
            ,@Field("LastName") String LastName
            ,@Field("Country") String Country
            ,@Field("Original_Location") String Original_Location
            ,@Field("Original_Country") String Original_Country
            ,@Field("Ocupation") String Ocupation
            ,@Field("OcupationOther") String OcupationOther
            ,@Field("Location") String Location
            ,@Field("UserNameView") String UserNameView
    );

    /**
     * Image upload using the same filename trick, fixed to picture.jpeg; IsCompeting is a plain
     * boolean rather than a RequestBody, so the converter registered on the Retrofit instance
     * turns it into a part.
     */
    @Multipart
    @POST
    Call<JsonElement> uploadImage(@Url String uploadImageUrl
            , @Part("file\"; filename=\"picture.jpeg\" ") RequestBody file
            ,@Part("Description") RequestBody description
            ,@Part("IsCompeting") boolean is_competition
            ,@Part("Privacy") RequestBody privacy
            ,@Part("Keywords") RequestBody keywords
            ,@Part("cameraType")RequestBody cameraType
            ,@Part("brand")RequestBody brand
            ,@Part("model") RequestBody model
    );

    /**
     * Overload that adds WeeklyCompetitionAdminId; Retrofit parses each overload as its own
     * request, and callers choose one by how many arguments they pass.
     */
    @Multipart
    @POST
    Call<JsonElement> uploadImage(@Url String uploadImageUrl
            , @Part("file\"; filename=\"picture.jpeg\" ") RequestBody file
            ,@Part("Description") RequestBody description
            ,@Part("IsCompeting") boolean is_competition
            ,@Part("Privacy") RequestBody privacy
            ,@Part("Keywords") RequestBody keywords
            ,@Part("cameraType")RequestBody cameraType
            ,@Part("brand")RequestBody brand
            ,@Part("model") RequestBody model
            ,@Part("WeeklyCompetitionAdminId") RequestBody WeeklyCompetitionAdminId
    );

    @Multipart
    @POST
    Call<JsonElement> uploadImageAfterEdit(@Url String uploadImageUrl
            , @Part MultipartBody.Part file
            ,@Part("PictureId") RequestBody pictureId);

    /**
     * Adds a comment to a photo.
     */
    @FormUrlEncoded
    @POST
    Call<JsonElement> sendComment(@Url String url,@Field("CommentText") String commentText
            ,@Field("PhotoId") String photoId);

    /**
     * Star rating for a regular photo, with the number of stars sent as a string.
     */
    @FormUrlEncoded
    @POST
    Call<JsonElement> changeRating(@Url String url,@Field("NumOfStars") String numOfStars
            ,@Field("PhotoId") String photoId);

    /**
     * Rating for a competition entry, keyed by WeekPictureId instead of PhotoId.
     */
    @FormUrlEncoded
    @POST
    Call<JsonElement> changeRatingForCompetition(@Url String url,@Field("NumOfStars") String numOfStars
            ,@Field("WeekPictureId") String weekPictureId);

    /**
     * Like and dislike each send a count with the photo id, while likeDislikeRemove sends only the
     * id.
     */
    @FormUrlEncoded
    @POST
    Call<JsonElement> likePhoto(@Url String url,@Field("NumOfLikes") int numOfLikes
            ,@Field("PhotoId") String photoId);

    @FormUrlEncoded
    @POST
    Call<JsonElement> disLikePhoto(@Url String url,@Field("NumOfDisLikes") int numOfDisLikes
            ,@Field("PhotoId") String photoId);

    @FormUrlEncoded
    @POST
    Call<JsonElement> likeDislikeRemove(@Url String url, @Field("PhotoId") String photoId);


    /**
     * Sends a raw body with no multipart wrapping, so its content type comes from the RequestBody
     * itself.
     */
    @POST
    Call<JsonElement> updateImage(@Url String uploadImageUrl
            ,@Body RequestBody file
    );

    /**
     * Report form naming the reporter, the uploader and the picture.
     */
    @FormUrlEncoded
    @POST
    Call<JsonElement> reportSubmit(@Url String url,@Field("reportCategory") String reportCategory
            ,@Field("reportedUserId") String reportedUserId
            ,@Field("reportedUserName") String reportedUserName
            ,@Field("uploadedUserId") String uploadedUserId
            ,@Field("uploadedUserName") String uploadedUserName
            ,@Field("pictureId") String pictureId);

    /**
     * Same report with an extra WeekPictureId for competition entries.
     */
    @FormUrlEncoded
    @POST
    Call<JsonElement> reportSubmitCompetitionWinner(@Url String url,@Field("reportCategory") String reportCategory
            ,@Field("reportedUserId") String reportedUserId
            ,@Field("reportedUserName") String reportedUserName
            ,@Field("uploadedUserId") String uploadedUserId
            ,@Field("uploadedUserName") String uploadedUserName
            ,@Field("pictureId") String pictureId
            ,@Field("WeekPictureId") String WeekPictureId);

    /**
     * Email and password go in the form body, not in the URL.
     */
    @FormUrlEncoded
    @POST
    Call<JsonElement> login(@Url String url, @Field("Email") String email, @Field("Password") String password);

    /**
     * Fixed absolute endpoint; the birthday is split into separate year, month and day string
     * fields.
     */
    @FormUrlEncoded
    @POST("https://www.photo-service.example/api/account/FbRegister")
    Call<JsonElement> registerWithSocialMedia(
            @Field("Name") String Name,
            @Field("LastName") String LastName,
            @Field("Gender") String Gender,
            @Field("Email") String Email,
            @Field("BirthdayYear") String BirthdayYear,
            @Field("BirthdayMonth") String BirthdayMonth,
            @Field("BirthdayDay") String BirthdayDay);

    /**
     * Email registration adds Password and a boolean telling whether gender and birthday were
     * given; booleans in a form are sent as the text true or false.
     */
    @FormUrlEncoded
    @POST
    Call<JsonElement> registerWithEmail(@Url String url,
                                        @Field("Name") String Name,
                                        @Field("LastName") String LastName,
                                        @Field("Gender") String Gender,
                                        @Field("Email") String Email,
                                        @Field("BirthdayYear") String BirthdayYear,
                                        @Field("BirthdayMonth") String BirthdayMonth,
                                        @Field("BirthdayDay") String BirthdayDay,
                                        @Field("Password") String Password,
                                        @Field("IsGenderAndBirthdayProvided") boolean IsGenderAndBirthdayProvided);

    /**
     * Reply to a comment: CommentId and PhotoId are ints here, while other calls pass ids as
     * strings, and the Authorization header is supplied per call.
     */
    @FormUrlEncoded
    @POST
    Call<JsonElement> sendReply(@Url String url,
                                @Field("ReplyText") String ReplyText,
                                @Field("CommentId") int CommentId,
                                @Field("PhotoId") int PhotoId,
                                @Field("MentionUserId") String MentionUserId,
                                @Header("Authorization") String authorization);

    /**
     * GET to a caller-built URL, with the body parsed straight into UserResponse.
     */
    @GET
    Call<UserResponse> getDefaultUsers(@Url String url);


    // CONTEST API
    @FormUrlEncoded
    @POST
    Call<JsonElement> contestPasswordCheck(@Url String url,
                                    @Field("id") int id,
                                    @Field("password") String password);

    /**
     * Hides or shows a photo on a fixed relative path, with the IsHide flag choosing which.
     */
    @FormUrlEncoded
    @POST("api/images/hide")
    Call<JsonElement> hideOrUnhidePhoto(
                                   @Field("PhotoId") int PhotoId,
                                   @Field("PhotoCategory") String PhotoCategory,
                                   @Field("IsHide") boolean IsHide);
}
