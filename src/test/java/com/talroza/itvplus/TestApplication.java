/*
 * Puts SoLoader in test mode, then runs the app's own start-up.
 */
package com.talroza.itvplus;

import com.facebook.soloader.SoLoader;

/** The app's own Application; SoLoader has no native library folder under Robolectric. */
public class TestApplication extends ItvPlusApplication {
    @Override
    public void onCreate() {
        // Has to come before super.onCreate, which starts Fresco.
        SoLoader.setInTestMode();
        super.onCreate();
    }
}
