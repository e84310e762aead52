/*
 * SessionExpiredError.instance is one shared object, and its stack trace is the one from its
 * creation.
 */
package com.lanritec.mobileclient.sdk.oidc

object OidcErrors {
    class SessionExpiredError : Exception("Session expired") {
        companion object {
            val instance = SessionExpiredError()
        }
    }

    class AuthorizationError(message: String?) : Exception(message)
}
