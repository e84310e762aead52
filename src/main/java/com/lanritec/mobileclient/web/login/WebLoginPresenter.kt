/*
 * Runs each sign-in step in turn on the calling thread, so an exception from one step leaves every
 * later step undone.
 */
package com.lanritec.mobileclient.web.login

import com.lanritec.mobileclient.lib.login.LoginPresenter
import com.lanritec.mobileclient.sdk.PegaSdk
import com.lanritec.mobileclient.sdk.oidc.model.RopcCredentials
import com.lanritec.mobileclient.sdk.oidc.task.AuthTokenManager

/**
 * Signs in with the password grant, then reads the user info and the server version. The user's
 * subject goes into the settings as subject_key.
 */
class WebLoginPresenter : LoginPresenter {
    override fun login(user: String, password: String) {
        val sdk = PegaSdk.instance
        val session = sdk.services.oidcSession
        val credentials = RopcCredentials(user, password)
        AuthTokenManager.INSTANCE.oidcToken = session.passwordGrant(credentials)
        // The credentials are kept only after the grant has returned a token.
        AuthTokenManager.INSTANCE.ropcCredentials = credentials
        val userInfo = session.userInfo()
        AuthTokenManager.INSTANCE.userInfo = userInfo
        // LoginTest expects alice's sub, alice-1, to be stored here, and LogRetrievalTest's log
        // file is named after this value.
        sdk.settings.putString("subject_key", userInfo.sub)
        sdk.refreshServerVersion()
    }
}
