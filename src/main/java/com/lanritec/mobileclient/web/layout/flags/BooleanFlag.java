/*
 * Wraps one immutable boolean as a Value, so an on/off setting can be passed around as a single
 * object.
 */
package com.lanritec.mobileclient.web.layout.flags;

import com.lanritec.mobileclient.sdk.utils.Value;

public final class BooleanFlag implements Value {

    private final boolean enabled;

    public BooleanFlag(boolean enabled) {
        this.enabled = enabled;
    }

    public final boolean getEnabled() {
        return this.enabled;
    }

}
