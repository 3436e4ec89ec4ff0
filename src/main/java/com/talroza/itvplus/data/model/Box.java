/*
 * Gson fills expired_date by its field name. Nothing here parses it.
 */
package com.talroza.itvplus.data.model;

/** The box's subscription; expired_date reads "yyyy-MM-dd HH:mm:ss". */
public class Box {
    String expired_date;

    public String getExpired_date() {
        return expired_date;
    }
}
