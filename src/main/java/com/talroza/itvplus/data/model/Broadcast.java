/*
 * Gson maps the JSON keys start and end onto startTime and endTime, and fills the other fields by
 * name. CatchupPlayingActivity receives one of these as JSON and plays its link.
 */
package com.talroza.itvplus.data.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * A programme of the schedule. Times read "yyyy-MM-dd HH:mm:ss"; live holds the streams while it
 * is on air and is empty otherwise.
 */
public class Broadcast {
    String program;
    @SerializedName("start")
    String startTime;
    @SerializedName("end")
    String endTime;
    String link;
    /**
     * Null, not empty, when the answer has no live key, because Gson leaves absent fields unset.
     */
    List<Stream> live;

    public String getProgram() {
        return program;
    }

    public String getStartTime() {
        return startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public String getLink() {
        return link;
    }

    public List<Stream> getLive() {
        return live;
    }
}
