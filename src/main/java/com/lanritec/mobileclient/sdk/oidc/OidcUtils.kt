/*
 * isJwtBearerGrant is true only for the exact JWT bearer grant URN; null gives false.
 */
package com.lanritec.mobileclient.sdk.oidc

object OidcUtils {
    @JvmStatic
    fun isJwtBearerGrant(grantType: String?) = grantType == "urn:ietf:params:oauth:grant-type:jwt-bearer"
}
