/*
 * Serializable so TvChannel can parcel a list of these with writeList. Gson fills the fields by
 * name.
 */
package com.talroza.itvplus.data.model;

import java.io.Serializable;

/** One server of a channel. */
public class Stream implements Serializable {
    int id;
    String link;
    String type;

    public int getId() {
        return id;
    }

    public String getLink() {
        return link;
    }

    public String getType() {
        return type;
    }
}
