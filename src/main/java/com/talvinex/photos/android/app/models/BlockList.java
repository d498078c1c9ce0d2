/*
 * Gson envelope for a block-list response: a message of any JSON shape, a nullable Integer
 * responseCode, and a payload typed by this package's ResultPayload class. Fields are private and
 * reached through plain getters and setters.
 */
package com.talvinex.photos.android.app.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class BlockList {

    @SerializedName("message")
    @Expose
    private Object message;
    @SerializedName("responseCode")
    @Expose
    private Integer responseCode;
    @SerializedName("resultPayload")
    @Expose
    private ResultPayload resultPayload;

    public Object getMessage() {
        return message;
    }

    public Integer getResponseCode() {
        return responseCode;
    }

    public ResultPayload getResultPayload() {
        return resultPayload;
    }

    public void setMessage(Object message) {
        this.message = message;
    }

    public void setResponseCode(Integer responseCode) {
        this.responseCode = responseCode;
    }

    public void setResultPayload(ResultPayload resultPayload) {
        this.resultPayload = resultPayload;
    }
}
