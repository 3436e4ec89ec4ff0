/*
 * Subclasses ProgressBar only to give it the two-argument constructor that layouts need for
 * inflation.
 */
package com.talroza.itvplus.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/** The loading indicator shown while a stream buffers. */
public class Loader extends ProgressBar {

    public Loader(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
