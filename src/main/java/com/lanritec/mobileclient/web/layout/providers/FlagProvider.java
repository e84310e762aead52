/*
 * Single-method contract for any source that supplies one BooleanFlag.
 */
package com.lanritec.mobileclient.web.layout.providers;

import com.lanritec.mobileclient.web.layout.flags.BooleanFlag;

public interface FlagProvider {
    BooleanFlag getFlag();
}
