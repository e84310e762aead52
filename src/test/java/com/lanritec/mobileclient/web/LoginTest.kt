/*
 * Drives the login activity against the stub portal server. A fresh sign-in stores token,
 * credentials, user info and subject and opens the main screen without a PIN, while bad input or a
 * dead server leaves a message. A saved token skips login but makes the main screen ask for a PIN.
 * Expiry and portal errors send the user back to login with a message and an emptied token store.
 */
package com.lanritec.mobileclient.web

import android.app.AlertDialog
import android.content.Intent
import android.widget.EditText
import android.widget.TextView
import com.lanritec.mobileclient.sdk.PegaSdk
import com.lanritec.mobileclient.sdk.oidc.model.OidcToken
import com.lanritec.mobileclient.sdk.oidc.task.AuthTokenManager
import com.lanritec.mobileclient.sdk.webview.BrowserSessionErrorInfo
import com.lanritec.mobileclient.sdk.webview.BrowserSessionException
import com.lanritec.mobileclient.web.login.WebLoginActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import stubs.PortalServer

@RunWith(RobolectricTestRunner::class)
class LoginTest {
    private lateinit var server: PortalServer

    @Before
    fun setUp() {
        server = startServer()
    }

    /**
     * A null intent starts the screen plainly; passing one carries the message extra that a
     * finished main screen sent.
     */
    private fun loginScreen(intent: Intent? = null) = Robolectric.buildActivity(WebLoginActivity::class.java, intent).setup().get()

    private fun WebLoginActivity.signIn(user: String, password: String) {
        requireViewById<EditText>(R.id.user).setText(user)
        requireViewById<EditText>(R.id.password).setText(password)
        requireViewById<TextView>(R.id.sign_in).performClick()
    }

    private fun WebLoginActivity.message() = requireViewById<TextView>(R.id.message).text.toString()

    @Test
    fun signInKeepsTheTokenAndOpensTheMainScreen() {
        val activity = loginScreen()
        activity.signIn("alice", "wonderland")
        awaitMain { activity.isFinishing }

        val main = shadowOf(activity).nextStartedActivity
        assertEquals(WebMainActivity::class.java.name, main.component!!.className)
        // A fresh sign-in needs no PIN, so showPin must be false; the default of true makes a
        // missing extra fail as well.
        assertFalse(main.getBooleanExtra("showPin", true))
        assertTrue(AuthTokenManager.INSTANCE.activeToken!!.isNotEmpty())
        assertEquals("alice", AuthTokenManager.INSTANCE.ropcCredentials.username)
        assertEquals("alice-1", AuthTokenManager.INSTANCE.userInfo.sub)
        assertEquals("alice-1", PegaSdk.instance.settings.getString("subject_key"))
    }

    @Test
    fun refusedOrMissingInputLeavesAMessage() {
        val activity = loginScreen()
        activity.signIn("alice", "")
        // The empty field is reported without any waiting, so the check runs directly after the
        // click.
        assertEquals(activity.getString(R.string.login_fields_required), activity.message())

        activity.signIn("alice", "wrong")
        awaitMain { activity.message() == activity.getString(R.string.authorization_error) }

        server.server.shutdown()
        activity.signIn("alice", "wonderland")
        // With the server shut down, the same valid credentials give the no-connection message,
        // and neither a new screen nor a token follows.
        awaitMain { activity.message() == activity.getString(R.string.no_connection_error) }
        assertNull(shadowOf(activity).nextStartedActivity)
        assertNull(AuthTokenManager.INSTANCE.activeToken)
    }

    @Test
    fun savedSessionOpensTheMainScreenThatAsksForThePin() {
        // OidcToken takes its lifetime in seconds and its issue time in milliseconds, as
        // SdkCoreTest's 60 and 1000 giving expiresAt 61000 shows, so this token lives an hour from
        // now.
        AuthTokenManager.INSTANCE.oidcToken = OidcToken("saved", 3600, System.currentTimeMillis())
        val login = loginScreen()
        // With a live saved token, the login screen finishes during setup and forwards to the main
        // screen with showPin set.
        assertTrue(login.isFinishing)
        val main = shadowOf(login).nextStartedActivity
        assertTrue(main.getBooleanExtra("showPin", false))

        Robolectric.buildActivity(WebMainActivity::class.java, main).setup()
        fun enterPin(pin: String) {
            (shadowOf(ShadowAlertDialog.getLatestAlertDialog()).view as EditText).setText(pin)
            pressDialogButton(AlertDialog.BUTTON_POSITIVE)
        }
        // With no PIN stored yet, the first PIN entered becomes the stored PIN.
        enterPin("1234")
        assertEquals("1234", PegaSdk.instance.settings.getString("pin"))

        mainScreen(showPin = true)
        enterPin("9999")
        // A wrong PIN keeps the dialog up with the pin_wrong message; the right one then closes
        // it.
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.pin_wrong), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).message)
        enterPin("1234")
        assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing)
    }

    @Test
    fun expiryAndPortalErrorsGoToLoginAndClearTheSession() {
        // Issued 5000 ms ago with a 1 s lifetime, this token expired 4000 ms ago, so the main
        // screen goes straight back to login.
        AuthTokenManager.INSTANCE.oidcToken = OidcToken("short", 1, System.currentTimeMillis() - 5000)
        val expired = mainScreen().get()
        awaitMain { expired.isFinishing }
        val login = shadowOf(expired).nextStartedActivity
        assertEquals(expired.getString(R.string.session_expired), login.getStringExtra("message"))
        assertNull(AuthTokenManager.INSTANCE.activeToken)
        assertEquals(expired.getString(R.string.session_expired), loginScreen(login).message())

        AuthTokenManager.INSTANCE.oidcToken = OidcToken("live", 3600, System.currentTimeMillis())
        val main = mainScreen().get()
        // A portal error reported through authentication() also ends the session: the main screen
        // finishes into login with portal_error, and the token is gone.
        PegaSdk.instance.authentication().reportError(BrowserSessionException(BrowserSessionErrorInfo.PORTAL_ERROR))
        assertEquals(main.getString(R.string.portal_error), shadowOf(main).nextStartedActivity.getStringExtra("message"))
        assertTrue(main.isFinishing)
        assertNull(AuthTokenManager.INSTANCE.activeToken)
    }

    @Test
    fun offlineLoginIsRequiredUntilTheStoreIsInitialized() {
        AuthTokenManager.INSTANCE.oidcToken = OidcToken("saved", 3600, System.currentTimeMillis())
        // Settings hold strings, so the flags are the text "true"; while the client store is not
        // initialized, the saved token does not skip login.
        PegaSdk.instance.settings.putString("offline_login_enabled", "true")
        assertFalse(loginScreen().isFinishing)
        PegaSdk.instance.settings.putString("clientstore_initialized", "true")
        assertTrue(loginScreen().isFinishing)
    }
}
