/*
 * A plain Exception that carries only its message.
 */
package com.lanritec.mobileclient.sdk.oidc.errors

class OidcFlowException(message: String) : Exception(message)
