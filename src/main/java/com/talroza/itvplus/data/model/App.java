/*
 * Gson fills both fields by their names from the update answer. The getters only read them.
 */
package com.talroza.itvplus.data.model;

/** An update offer: the version on offer and where its APK is. */
public class App {
    int versionCode;
    String link;

    public int getVersionCode() {
        return versionCode;
    }

    public String getLink() {
        return link;
    }
}
