/*
 * Exposes the configured OAuth grant type, which OidcSession reads from the configuration.
 */
package com.lanritec.mobileclient.sdk.oidc

interface OidcSessionApi {
    val grantType: String?
}
