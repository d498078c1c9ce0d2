/*
 * Persists the signed-in user's details and app flags in two private SharedPreferences files, one
 * for user data and one for tutorial showcases. Each value has a save method and a matching getter
 * that use the same key literal and return a fixed default when the key is absent. Writes use
 * apply, so a getter on the same instance sees a new value at once while the disk write finishes
 * in the background. The generic key methods and clearAll act only on the user file, so clearing
 * user data leaves the tutorial flags in place.
 */
package com.talvinex.photos.android.app.database;

import android.content.Context;
import android.content.SharedPreferences;

public class OfflineInfo {

    Context context;
    /**
     * Every method except the three showcase pairs reads and writes this file, including the
     * generic key utilities.
     */
    SharedPreferences userInfoPrefs;
    /**
     * Kept apart from userInfoPrefs so that clearAll does not reset which tutorials have been
     * shown.
     */
    SharedPreferences tutorialPrefs;

    public OfflineInfo(Context context) {
        this.context = context;
        userInfoPrefs = context.getSharedPreferences("user_info", Context.MODE_PRIVATE);
        tutorialPrefs = context.getSharedPreferences("tutorial", Context.MODE_PRIVATE);
    }


    // Token
    public void saveToken(String token) {
        // Each setter follows this pattern: edit, put one value, apply; apply returns without
        // waiting for the disk write.
        SharedPreferences.Editor edit = userInfoPrefs.edit();
        edit.putString("token", token);
        edit.apply();
    }

    public String getToken() {
        // An empty string stands for "not saved", so a caller cannot tell a missing token from one
        // saved as "".
        return userInfoPrefs.getString("token", "");
    }

    //User id
    public void saveUserId(String userid) {
        SharedPreferences.Editor edit = userInfoPrefs.edit();
        edit.putString("userid", userid);
        edit.apply();
    }

    public String getUserId() {
        return userInfoPrefs.getString("userid", "");
    }

    //First name
    public void saveFirstName(String first_name) {
        SharedPreferences.Editor edit = userInfoPrefs.edit();
        edit.putString("first_name", first_name);
        edit.apply();
    }

    public String getFirstName() {
        return userInfoPrefs.getString("first_name", "");
    }

    //Last name
    public void saveLastName(String last_name) {
        SharedPreferences.Editor edit = userInfoPrefs.edit();
        edit.putString("last_name", last_name);
        edit.apply();
    }

    public String getLastName() {
        return userInfoPrefs.getString("last_name", "");
    }

    //Email
    public void saveUserEmail(String email) {
        SharedPreferences.Editor editor = userInfoPrefs.edit();
        editor.putString("email", email);
        editor.apply();
    }

    public String getUserEmail() {
        return userInfoPrefs.getString("email", "");
    }

    //Password
    public void saveUserPassword(String password) {
        SharedPreferences.Editor editor = userInfoPrefs.edit();
        editor.putString("password", password);
        editor.apply();
    }

    public String getUserPassword() {
        return userInfoPrefs.getString("password", "");
    }

    //User name (falls back to the email)
    public void saveUserName(String userName) {
        SharedPreferences.Editor edit = userInfoPrefs.edit();
        edit.putString("userName", userName);
        edit.apply();
    }

    public String getUserName() {
        // The fallback is computed on every call, even when userName is stored; with neither key
        // saved the result is "" from getUserEmail.
        return userInfoPrefs.getString("userName", getUserEmail());
    }

    //Full Name
    public void saveName(String name) {
        SharedPreferences.Editor editor = userInfoPrefs.edit();
        editor.putString("name", name);
        editor.apply();
    }

    public String getName() {
        return userInfoPrefs.getString("name", "");
    }

    //User profile url
    public void saveProfilePicUrl(String picUrl) {
        SharedPreferences.Editor edit = userInfoPrefs.edit();
        edit.putString("picUrl", picUrl);
        edit.apply();
    }

    public String getUserProfileUrl() {
        return userInfoPrefs.getString("picUrl", "");
    }

    //Gender
    public void saveGender(String gender) {
        SharedPreferences.Editor edit = userInfoPrefs.edit();
        edit.putString("spnrGender", gender);
        edit.apply();
    }

    public String getGender() {
        return userInfoPrefs.getString("spnrGender", "");
    }

    //NotificationSeen
    public void saveUserNotificationSeen(boolean is_notification_seen) {
        SharedPreferences.Editor edit = userInfoPrefs.edit();
        edit.putBoolean("notification_seen", is_notification_seen);
        edit.apply();
    }

    public boolean getUserNotificationSeen() {
        // Defaults to true, so before anything is saved this reports the notifications as already
        // seen.
        return userInfoPrefs.getBoolean("notification_seen", true);
    }

    //does not tag me in other pictures.
    public void doNotTagMe(boolean is_doNotTagMe) {
        SharedPreferences.Editor edit = userInfoPrefs.edit();
        edit.putBoolean("doNotTagMe", is_doNotTagMe);
        edit.apply();
    }

    /**
     * Boxes the primitive lookup, so the result is never null and defaults to false.
     */
    public Boolean getdoNotTagMe() {
        return userInfoPrefs.getBoolean("doNotTagMe", false);
    }

    //Counters for pictures and following
    public void savePublicPicCounter(int counter) {
        SharedPreferences.Editor edit = userInfoPrefs.edit();
        edit.putInt("public_pic", counter);
        edit.apply();
    }

    public int getPublicPicCounter() {
        // -1 means "never saved" and lets callers tell that apart from a stored count of 0; the
        // other two counters use the same default.
        return userInfoPrefs.getInt("public_pic", -1);
    }

    public void saveMutualPicCounter(int counter) {
        SharedPreferences.Editor edit = userInfoPrefs.edit();
        edit.putInt("mutual_pic", counter);
        edit.apply();
    }

    public int getMutualPicCounter() {
        return userInfoPrefs.getInt("mutual_pic", -1);
    }

    public void saveFollowingCounter(int counter) {
        SharedPreferences.Editor edit = userInfoPrefs.edit();
        edit.putInt("following_counter", counter);
        edit.apply();
    }

    public int getFollowingCounter() {
        return userInfoPrefs.getInt("following_counter", -1);
    }

    //Screen sizes
    public void saveScreenHeightFifty(int size) {
        SharedPreferences.Editor edit = userInfoPrefs.edit();
        edit.putInt("fiftyPercentHeight", size);
        edit.apply();
    }

    public int getScreenHeightFifty() {
        // Screen sizes default to 0 until saved, so a caller dividing by or laying out with these
        // values gets 0 before the first save.
        return userInfoPrefs.getInt("fiftyPercentHeight", 0);
    }

    public void saveScreenHeightSeventy(int size) {
        SharedPreferences.Editor edit = userInfoPrefs.edit();
        edit.putInt("seventyPercentHeight", size);
        edit.apply();
    }

    public int getScreenHeightSeventy() {
        return userInfoPrefs.getInt("seventyPercentHeight", 0);
    }

    public void saveScreenHeightForty(int size) {
        SharedPreferences.Editor edit = userInfoPrefs.edit();
        // The forty-percent height is stored under this key literal, and the getter below must use
        // the same literal to find it.
        edit.putInt("seventyPercentForty", size);
        edit.apply();
    }

    public int getScreenHeightForty() {
        return userInfoPrefs.getInt("seventyPercentForty", 0);
    }

    public void saveScreenWidth(int size) {
        SharedPreferences.Editor edit = userInfoPrefs.edit();
        edit.putInt("screenWidth", size);
        edit.apply();
    }

    public int getScreenWidth() {
        return userInfoPrefs.getInt("screenWidth", 0);
    }

    //Firebase unique id and token
    public void saveFirebaseUniqueId(String unique_id) {
        SharedPreferences.Editor edit = userInfoPrefs.edit();
        edit.putString("firebase_unique_id", unique_id);
        edit.apply();
    }

    public String getFirebaseUniqueId() {
        return userInfoPrefs.getString("firebase_unique_id", "");
    }

    public void saveFirebaseToken(String token) {
        SharedPreferences.Editor edit = userInfoPrefs.edit();
        edit.putString("firebase_token", token);
        edit.apply();
    }

    public String getFirebaseToken() {
        return userInfoPrefs.getString("firebase_token", "");
    }

    //email verification status
    public void saveIsEmailVerified(String status) {
        SharedPreferences.Editor edit = userInfoPrefs.edit();
        edit.putString("is_email_verified", status);
        edit.apply();
    }

    public String getEmailVerificationStatus() {
        return userInfoPrefs.getString("is_email_verified", "");
    }

    //user interests status
    public void saveInterests(boolean isCompleted) {
        SharedPreferences.Editor edit = userInfoPrefs.edit();
        edit.putBoolean("user_interests", isCompleted);
        edit.apply();
    }

    public boolean getInterests() {
        return userInfoPrefs.getBoolean("user_interests", false);
    }

    //Is user verified status
    public void saveIsVerified(boolean is_verified) {
        SharedPreferences.Editor edit = userInfoPrefs.edit();
        edit.putBoolean("is_verified", is_verified);
        edit.apply();
    }

    public boolean getIsVerified() {
        return userInfoPrefs.getBoolean("is_verified", false);
    }

    //Is user Ambassador
    public void saveIsAmbassador(boolean is_ambassador) {
        SharedPreferences.Editor edit = userInfoPrefs.edit();
        edit.putBoolean("is_ambassador", is_ambassador);
        edit.apply();
    }

    public boolean getIsAmbassador() {
        return userInfoPrefs.getBoolean("is_ambassador", false);
    }

    /**
     * Stores the flag that getSocialMediaProfile reads; despite the name it returns nothing.
     */
    public void isSocialMediaProfile(boolean is_social_media_profile) {
        SharedPreferences.Editor edit = userInfoPrefs.edit();
        edit.putBoolean("is_social_media_profile", is_social_media_profile);
        edit.apply();
    }

    public boolean getSocialMediaProfile() {
        return userInfoPrefs.getBoolean("is_social_media_profile", false);
    }

    //Whether the token exists
    public void saveIsTokenExists(boolean is_token_exists) {
        SharedPreferences.Editor edit = userInfoPrefs.edit();
        edit.putBoolean("is_token_exists", is_token_exists);
        edit.apply();
    }

    public boolean getIsTokenExists() {
        return userInfoPrefs.getBoolean("is_token_exists", false);
    }

    //Sound on/off
    public void saveSoundOnOff(boolean is_sound_off) {
        // The argument goes under the "is_sound_off" key, and isSoundOnOff returns that same
        // stored value, false when unset.
        SharedPreferences.Editor edit = userInfoPrefs.edit();
        edit.putBoolean("is_sound_off", is_sound_off);
        edit.apply();
    }

    public boolean isSoundOnOff() {
        return userInfoPrefs.getBoolean("is_sound_off", false);
    }

    //Utilities
    public void saveStringByKey(String token_key, String value) {
        // The generic methods share the user file with the named ones, so passing a key such as
        // "token" reads or overwrites the value of getToken.
        SharedPreferences.Editor edit = userInfoPrefs.edit();
        edit.putString(token_key, value);
        edit.apply();
    }

    public String getStringByKey(String token_key) {
        // Reading a key that was stored as another type, for example an int counter through this
        // method, makes SharedPreferences throw ClassCastException.
        return userInfoPrefs.getString(token_key, "");
    }

    public void saveIntByKey(String token_key, int value) {
        SharedPreferences.Editor edit = userInfoPrefs.edit();
        edit.putInt(token_key, value);
        edit.apply();
    }

    public int getIntByKey(String token_key) {
        // Defaults to 0, unlike the named counters, which default to -1 for the same missing-key
        // case.
        return userInfoPrefs.getInt(token_key, 0);
    }

    public void clearAll() {
        // Removes every key in the user file, including the Firebase ids, counters and screen
        // sizes; the tutorial file is not touched.
        userInfoPrefs.edit().clear().apply();
    }

    public void clearWithKey(String token_key) {
        SharedPreferences.Editor edit = userInfoPrefs.edit();
        // Removing a key that is not present leaves the file unchanged.
        edit.remove(token_key);
        edit.apply();
    }

    //Tutorial showcases
    public void saveUploadShowcaseShown(boolean is_shown) {
        // The showcase flags live in the tutorial file and default to false, so each showcase
        // counts as not yet shown after a fresh install.
        SharedPreferences.Editor edit = tutorialPrefs.edit();
        edit.putBoolean("upload_showcase", is_shown);
        edit.apply();
    }

    public boolean getUploadShowcaseShown() {
        return tutorialPrefs.getBoolean("upload_showcase", false);
    }

    public void saveFeedShowcaseShown(boolean is_shown) {
        SharedPreferences.Editor edit = tutorialPrefs.edit();
        edit.putBoolean("feed_showcase", is_shown);
        edit.apply();
    }

    public boolean getFeedShowcaseShown() {
        return tutorialPrefs.getBoolean("feed_showcase", false);
    }

    public void saveCompetitionShowcaseShown(boolean is_shown) {
        SharedPreferences.Editor edit = tutorialPrefs.edit();
        edit.putBoolean("competition_showcase", is_shown);
        edit.apply();
    }

    public boolean getCompetitionShowcaseShown() {
        return tutorialPrefs.getBoolean("competition_showcase", false);
    }
}
