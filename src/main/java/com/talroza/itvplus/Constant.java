/*
 * Holds the string keys that SharePreferencesManager and Utils use in the one preferences file,
 * and the base URL that NetworkBuilder passes to Retrofit.
 */
package com.talroza.itvplus;

/**
 * Keys of the shared preferences file and the address of the back-end.
 */
public class Constant {
    public static final String SHARE_PREF_NAME = "itvplus_pref";
    public static final String LANGUAGE_CODE = "language_code";
    public static final String TOKEN = "token";
    public static final String KEY_ACTIVATE_APP = "key_activate_app";
    public static final String MAC_ID_APP = "mac_id_app";
    /**
     * The tests expect LAST_CHANNEL to hold text that contains the channel's name, and
     * LAST_CHANNEL_NUMBER to hold its list position as an int.
     */
    public static final String LAST_CHANNEL = "last_channel";
    public static final String LAST_CHANNEL_NUMBER = "last_channel_number";

    /** The back-end; on this machine its stand-in from stubs/ listens here. */
    public static final String BASE_URL = "http://127.0.0.1:8765/";
}
