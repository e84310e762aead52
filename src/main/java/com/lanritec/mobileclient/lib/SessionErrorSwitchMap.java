/*
 * Maps BrowserSessionErrorInfo constants, by ordinal, to case numbers one through seven, and any
 * constant not listed keeps the default 0.
 */
package com.lanritec.mobileclient.lib;

import com.lanritec.mobileclient.sdk.webview.BrowserSessionErrorInfo;

public final class SessionErrorSwitchMap {
    /**
     * Sized from values().length so every ordinal is a valid index. The numbers follow the
     * assignment order below, so PORTAL_ERROR is 6 here but 2 in the other map.
     */
    public static final int[] $SwitchMap$com$pega$mobileclient$sdk$webview$BrowserSessionErrorInfo = new int[BrowserSessionErrorInfo.values().length];

    static {
        $SwitchMap$com$pega$mobileclient$sdk$webview$BrowserSessionErrorInfo[BrowserSessionErrorInfo.INSUFFICIENT_PERMISSIONS.ordinal()] = 1;
        $SwitchMap$com$pega$mobileclient$sdk$webview$BrowserSessionErrorInfo[BrowserSessionErrorInfo.INTERNAL_ERROR.ordinal()] = 2;
        $SwitchMap$com$pega$mobileclient$sdk$webview$BrowserSessionErrorInfo[BrowserSessionErrorInfo.MOBILE_AUTHSERVICE_DISABLED.ordinal()] = 3;
        $SwitchMap$com$pega$mobileclient$sdk$webview$BrowserSessionErrorInfo[BrowserSessionErrorInfo.SECURE_CONNECTION.ordinal()] = 4;
        $SwitchMap$com$pega$mobileclient$sdk$webview$BrowserSessionErrorInfo[BrowserSessionErrorInfo.SESSION_EXPIRED.ordinal()] = 5;
        $SwitchMap$com$pega$mobileclient$sdk$webview$BrowserSessionErrorInfo[BrowserSessionErrorInfo.PORTAL_ERROR.ordinal()] = 6;
        $SwitchMap$com$pega$mobileclient$sdk$webview$BrowserSessionErrorInfo[BrowserSessionErrorInfo.NO_CONNECTION.ordinal()] = 7;
    }
}
