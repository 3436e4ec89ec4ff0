/*
 * Gson writes the three fields under the names given in SerializedName, so the JSON keys are mac,
 * code and device_id.
 */
package com.talroza.itvplus.data.model;

import com.google.gson.annotations.SerializedName;

/** The body of the activation request. */
public class ActiveAppModel {
    @SerializedName("mac")
    String mac;
    @SerializedName("code")
    String code;
    @SerializedName("device_id")
    String deviceId;

    public ActiveAppModel(String mac, String code, String deviceId) {
        this.mac = mac;
        this.code = code;
        this.deviceId = deviceId;
    }
}
