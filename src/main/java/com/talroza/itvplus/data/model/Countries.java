/*
 * Serializable so TvChannel can write it into a Parcel through writeList.
 */
package com.talroza.itvplus.data.model;

import java.io.Serializable;

/** A channel's country: 112 Japan, 245 Vietnam, 239 English, 209 Korea. */
public class Countries implements Serializable {
    int id;

    public int getId() {
        return id;
    }
}
