package com.lanritec.mobileclient.sdk.oidc.errors

/**
 * The server refused the authentication; the message is its OAuth error.
 */
class OidcAuthException(message: String) : Exception(message)
