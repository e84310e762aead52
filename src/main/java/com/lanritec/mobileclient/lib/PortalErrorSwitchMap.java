/*
 * Maps each BrowserSessionErrorInfo constant, by ordinal, to a case number:
 * INSUFFICIENT_PERMISSIONS to 1, PORTAL_ERROR to 2, and every other constant keeps the array
 * default 0.
 */
package com.lanritec.mobileclient.lib;

import com.lanritec.mobileclient.sdk.webview.BrowserSessionErrorInfo;

public final class PortalErrorSwitchMap {
    public static final int[] $SwitchMap$com$pega$mobileclient$sdk$webview$BrowserSessionErrorInfo = new int[BrowserSessionErrorInfo.values().length];

    static {
        $SwitchMap$com$pega$mobileclient$sdk$webview$BrowserSessionErrorInfo[BrowserSessionErrorInfo.INSUFFICIENT_PERMISSIONS.ordinal()] = 1;
        $SwitchMap$com$pega$mobileclient$sdk$webview$BrowserSessionErrorInfo[BrowserSessionErrorInfo.PORTAL_ERROR.ordinal()] = 2;
    }
}
