/*
 * Holds a single integer constant assigned once in the static initializer.
 */
package com.lanritec.mobileclient.sdk;

public final class SdkResourceIds {
    public static final int sdkResourceId;

    static {
        sdkResourceId = 2131099981;
    }
}
