/*
 * Holds the logo address, which Gson fills by its field name.
 */
package com.talroza.itvplus.data.model;

public class ImagesMain {
    String logo;

    public String getLogo() {
        return logo;
    }
}
