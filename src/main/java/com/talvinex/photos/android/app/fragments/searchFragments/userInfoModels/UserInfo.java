/*
 * Holds one user record that Gson maps from JSON, with each field bound to the key in its
 * SerializedName annotation. Expose marks each field for inclusion when Gson is built to honour
 * that annotation.
 */
package com.talvinex.photos.android.app.fragments.searchFragments.userInfoModels;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class UserInfo {

	@SerializedName("country")
	@Expose
	private String country;
	/**
	 * Flags here use boxed Boolean, so a key missing from the JSON leaves the field null instead
	 * of false; unboxing such a null throws NullPointerException.
	 */
	@SerializedName("he_follow")
	@Expose
	private Boolean he_follow;
	@SerializedName("id")
	@Expose
	private String id;
	@SerializedName("isBrandAmbassador")
	@Expose
	private Boolean isBrandAmbassador;
	@SerializedName("isVerified")
	@Expose
	private Boolean isVerified;
	@SerializedName("is_mutual")
	@Expose
	private Boolean is_mutual;
	@SerializedName("lastName")
	@Expose
	private String lastName;
	@SerializedName("me_follow")
	@Expose
	private Boolean me_follow;
	@SerializedName("name")
	@Expose
	private String name;
	@SerializedName("profilemediumPath")
	@Expose
	private String profilemediumPath;
	@SerializedName("userName")
	@Expose
	private String userName;
	@SerializedName("isWinner")
	@Expose
	private Boolean isWinner;

	/**
	 * Getters and setters read and store fields exactly as given, with no checks or defaults.
	 */
	public String getCountry() {
		return country;
	}

	public Boolean getHe_follow() {
		return he_follow;
	}

	public String getId() {
		return id;
	}

	public Boolean getIsBrandAmbassador() {
		return isBrandAmbassador;
	}

	public Boolean getIsVerified() {
		return isVerified;
	}

	public Boolean getIs_mutual() {
		return is_mutual;
	}

	public String getLastName() {
		return lastName;
	}

	public Boolean getMe_follow() {
		return me_follow;
	}

	public String getName() {
		return name;
	}

	public String getProfilemediumPath() {
		return profilemediumPath;
	}

	public String getUserName() {
		return userName;
	}

	/**
	 * Because this getter is named getWinner, bean-style tools see the property as "winner". Gson
	 * reads the field directly, so it still uses the JSON key isWinner.
	 */
	public Boolean getWinner() {
		return isWinner;
	}

	public void setCountry(String country) {
		this.country = country;
	}

	public void setHe_follow(Boolean he_follow) {
		this.he_follow = he_follow;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setIsBrandAmbassador(Boolean isBrandAmbassador) {
		this.isBrandAmbassador = isBrandAmbassador;
	}

	public void setIsVerified(Boolean isVerified) {
		this.isVerified = isVerified;
	}

	public void setIs_mutual(Boolean is_mutual) {
		this.is_mutual = is_mutual;
	}

	public void setLastName(String lastName) {
		this.lastName = lastName;
	}

	public void setMe_follow(Boolean me_follow) {
		this.me_follow = me_follow;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setProfilemediumPath(String profilemediumPath) {
		this.profilemediumPath = profilemediumPath;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	/**
	 * Pairs with getWinner. It writes the same isWinner field that Gson fills from the JSON.
	 */
	public void setWinner(Boolean winner) {
		isWinner = winner;
	}
}
