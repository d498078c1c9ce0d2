/*
 * Gson envelope for a news notification response: a String message, a nullable Integer
 * responseCode and a NewsNotificationResultPayload holding the entries. Unlike BlockList, message
 * is a String here, so a JSON object or array in that key makes Gson throw.
 */
package com.talvinex.photos.android.app.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class NewsNotification {

    @SerializedName("message")
    @Expose
    private String message;
    @SerializedName("responseCode")
    @Expose
    private Integer responseCode;
    @SerializedName("resultPayload")
    @Expose
    private NewsNotificationResultPayload resultPayload;

    public String getMessage() {
        return message;
    }

    public Integer getResponseCode() {
        return responseCode;
    }

    /**
     * May return null when the response lacks resultPayload, so check it before reading its lists.
     */
    public NewsNotificationResultPayload getResultPayload() {
        return resultPayload;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setResponseCode(Integer responseCode) {
        this.responseCode = responseCode;
    }

    public void setResultPayload(NewsNotificationResultPayload resultPayload) {
        this.resultPayload = resultPayload;
    }
}
