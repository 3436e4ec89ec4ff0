/*
 * Gson writes the fields under the keys event, box_id and stream_id. NetworkService.writeLog sends
 * the object with the request headers.
 */
package com.talroza.itvplus.data.model;

import com.google.gson.annotations.SerializedName;

/** A play event sent to the back-end. */
public class LogModel {
    @SerializedName("event")
    String event;
    @SerializedName("box_id")
    String boxId;
    @SerializedName("stream_id")
    String streamId;

    public LogModel(String event, String boxId, String streamId) {
        this.event = event;
        this.boxId = boxId;
        this.streamId = streamId;
    }
}
