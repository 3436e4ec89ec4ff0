/*
 * Keeps the running Application in a static field so that code with no Context of its own, such as
 * SharePreferencesManager, can reach one, and it starts Fresco.
 */
package com.talroza.itvplus;

import android.app.Application;

import com.facebook.drawee.backends.pipeline.Fresco;

public class ItvPlusApplication extends Application {
    private static ItvPlusApplication instance;

    public static ItvPlusApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // getInstance returns null until this line has run.
        instance = this;
        // The home screen's logo is a SimpleDraweeView, which needs Fresco before it is inflated.
        Fresco.initialize(this);
    }
}
