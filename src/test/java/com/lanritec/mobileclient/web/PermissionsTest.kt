/*
 * Checks how the SDK asks for runtime permissions. Permissions already granted need no prompt, and
 * the rest go through a PermissionActivity whose answers decide the result. Every permission asked
 * about is remembered in a preference store, so a remembered one is not asked again. The web
 * view's geolocation prompt is answered through the same flow.
 */
package com.lanritec.mobileclient.web

import android.Manifest.permission.ACCESS_FINE_LOCATION
import android.Manifest.permission.CAMERA
import android.Manifest.permission.READ_EXTERNAL_STORAGE
import android.Manifest.permission.WRITE_EXTERNAL_STORAGE
import android.content.pm.PackageManager.PERMISSION_DENIED
import android.content.pm.PackageManager.PERMISSION_GRANTED
import android.widget.FrameLayout
import com.lanritec.mobileclient.sdk.components.WebViewComponent
import com.lanritec.mobileclient.sdk.permissions.PermissionActivity
import com.lanritec.mobileclient.sdk.permissions.PermissionResult
import com.lanritec.mobileclient.sdk.permissions.Permissions
import com.lanritec.mobileclient.sdk.preferences.PreferenceStore
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PermissionsTest {
    private val application = RuntimeEnvironment.getApplication()
    /**
     * The store where permissions already asked about are kept as the string set Permissions.
     */
    private val requested = PreferenceStore(application, "pega.permissions.prefs")

    /**
     * Answers the prompt of the permission activity that the request started.
     */
    private fun answerPrompt(vararg grants: Pair<String, Boolean>) {
        // Builds the started PermissionActivity from its intent and checks that it asked for
        // exactly the listed permissions, in that order. It then grants the allowed ones in the
        // shadow so later checks see them, and delivers the answer with request code 1.
        awaitMain { shadowOf(application).peekNextStartedActivity() != null }
        val prompt = Robolectric.buildActivity(PermissionActivity::class.java, shadowOf(application).nextStartedActivity).create().get()
        assertEquals(grants.map { it.first }, shadowOf(prompt).lastRequestedPermission.requestedPermissions.toList())
        grants.filter { it.second }.forEach { shadowOf(application).grantPermissions(it.first) }
        prompt.onRequestPermissionsResult(1, grants.map { it.first }.toTypedArray(), grants.map { if (it.second) PERMISSION_GRANTED else PERMISSION_DENIED }.toIntArray())
    }

    @Test
    fun grantedPermissionsNeedNoPrompt() {
        shadowOf(application).grantPermissions(*Permissions.requiredPermissions)
        var result: PermissionResult? = null
        Permissions.requestAsync(Permissions.requiredPermissions, application) { result = it }
        awaitMain { result != null }
        assertEquals(Permissions.requiredPermissions.toList(), result!!.granted)
        assertNull(shadowOf(application).nextStartedActivity)
        // With everything granted, nothing is recorded as asked.
        assertNull(requested.getStringSet("Permissions"))
    }

    @Test
    fun deniedPermissionsArePromptedOnceAndRemembered() {
        // Location is marked as asked before and camera is granted, so the prompt covers only the
        // two storage permissions.
        requested.putStringSet("Permissions", setOf(ACCESS_FINE_LOCATION))
        shadowOf(application).grantPermissions(CAMERA)
        var result: PermissionResult? = null
        Permissions.requestAsync(Permissions.requiredPermissions, application) { result = it }
        answerPrompt(WRITE_EXTERNAL_STORAGE to false, READ_EXTERNAL_STORAGE to true)
        awaitMain { result != null }

        // Granted lists the newly allowed permission before the one granted earlier; the
        // remembered location appears in neither list.
        assertEquals(listOf(READ_EXTERNAL_STORAGE, CAMERA), result!!.granted)
        assertEquals(listOf(WRITE_EXTERNAL_STORAGE), result!!.denied)
        // The remembered set now holds all four, the already granted camera among them.
        assertEquals(setOf(ACCESS_FINE_LOCATION, CAMERA, READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE), requested.getStringSet("Permissions"))
    }

    @Test
    fun geolocationPromptIsAnsweredFromThePermissionResult() {
        val chrome = WebViewComponent(null, FrameLayout(application)).webView.webChromeClient!!
        val answers = mutableListOf<Boolean>()
        // allow && !retain records false if the prompt was denied or if the answer would be
        // retained.
        chrome.onGeolocationPermissionsShowPrompt("https://portal.example.com") { _, allow, retain -> answers += allow && !retain }
        answerPrompt(ACCESS_FINE_LOCATION to false)
        awaitMain { answers.size == 1 }

        // A denied location is prompted for again on the next geolocation request, and this time a
        // grant answers true.
        chrome.onGeolocationPermissionsShowPrompt("https://portal.example.com") { _, allow, _ -> answers += allow }
        answerPrompt(ACCESS_FINE_LOCATION to true)
        awaitMain { answers.size == 2 }
        assertEquals(listOf(false, true), answers)
    }
}
