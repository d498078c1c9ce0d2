/*
 * Wraps a reply that Gson maps from JSON: a numeric response code, a message of any JSON shape,
 * and the list of user records under resultPayload.
 */
package com.talvinex.photos.android.app.fragments.searchFragments.userInfoModels;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class UserResponse {

	/**
	 * Declared as Object so Gson accepts a string, number or nested object here; a JSON object
	 * comes back as a map.
	 */
	@SerializedName("message")
	@Expose
	private Object message;
	@SerializedName("responseCode")
	@Expose
	private Integer responseCode;
	@SerializedName("resultPayload")
	@Expose
	private List<UserInfo> resultPayload = null;

	public Object getMessage() {
		return message;
	}

	public Integer getResponseCode() {
		return responseCode;
	}

	/**
	 * Returns the stored list itself, so a caller's changes show up here.
	 */
	public List<UserInfo> getResultPayload() {
		return resultPayload;
	}

	public void setMessage(Object message) {
		this.message = message;
	}

	public void setResponseCode(Integer responseCode) {
		this.responseCode = responseCode;
	}

	public void setResultPayload(List<UserInfo> resultPayload) {
		this.resultPayload = resultPayload;
	}
}
