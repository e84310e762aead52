/*
 * Declares seven fixed constants naming categories of browser session error.
 */
package com.lanritec.mobileclient.sdk.webview;

public enum BrowserSessionErrorInfo {
	INSUFFICIENT_PERMISSIONS,
	INTERNAL_ERROR,
	MOBILE_AUTHSERVICE_DISABLED,
	NO_CONNECTION,
	PORTAL_ERROR,
	SECURE_CONNECTION,
	SESSION_EXPIRED
}
