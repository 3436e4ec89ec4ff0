/*
 * A DefaultTimeBar that remembers the enabled state callers ask for but applies it only while
 * forceDisabled is false.
 */
package com.talroza.itvplus.custom;

import android.content.Context;
import android.util.AttributeSet;

import com.google.android.exoplayer2.ui.DefaultTimeBar;

/**
 * A time bar that stays disabled, whatever the player asks, until setForceDisabled(false).
 */
public class ExtendedTimeBar extends DefaultTimeBar {
    private boolean enabled = true;
    private boolean forceDisabled = true;

    public ExtendedTimeBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        super.setEnabled(false);
    }

    @Override
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
        // Example: with forceDisabled true, setEnabled(true) stores true and leaves the bar
        // disabled. A later setForceDisabled(false) then enables it.
        super.setEnabled(!forceDisabled && enabled);
    }

    public void setForceDisabled(boolean forceDisabled) {
        this.forceDisabled = forceDisabled;
        // Applies the last requested state again under the new flag.
        setEnabled(enabled);
    }
}
