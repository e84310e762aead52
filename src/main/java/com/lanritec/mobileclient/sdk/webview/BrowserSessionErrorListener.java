package com.lanritec.mobileclient.sdk.webview;

/**
 * Callback for session errors, given both the event and the web view it came from.
 */
public interface BrowserSessionErrorListener
{

	/**
	 * Receives a session error reported for the given web view.
	 */
	void onSessionError(SessionErrorEvent errorEvent, PMCWebView webView);
}
