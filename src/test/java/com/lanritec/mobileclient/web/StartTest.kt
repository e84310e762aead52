/*
 * Checks that starting the app the way a launcher does lands on the sign-in form. It resolves the
 * package's launch intent to its activity class and builds that activity through its whole
 * lifecycle, after startServer has set the server URL setting.
 */
package com.lanritec.mobileclient.web

import android.app.Activity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/**
 * The README's start: the manifest's launcher activity through the manifest's Application,
 * against the server stand-in; prints what the screen shows.
 */
@RunWith(RobolectricTestRunner::class)
class StartTest {
    @Test
    fun launcherShowsTheLoginForm() {
        val server = startServer()
        val application = RuntimeEnvironment.getApplication()
        val launch = application.packageManager.getLaunchIntentForPackage(application.packageName)!!
        @Suppress("UNCHECKED_CAST")
        val activityClass = Class.forName(launch.component!!.className) as Class<Activity>
        // setup() runs create, start, resume and makes the window visible, so the view tree exists
        // before it is read.
        val activity = Robolectric.buildActivity(activityClass, launch).setup().get()

        val screen = screenTexts(activity.window.decorView)
        println("${activity.javaClass.simpleName}, server stand-in at ${server.url}:\n  " + screen.joinToString("\n  "))
        assertTrue(application is WebApplication)
        // The exact list and order are compared, so a reordered layout or one more visible text
        // fails here.
        assertEquals(listOf("User name", "Password", "Sign in", "Web Portal"), screen)
        assertTrue(!activity.isFinishing)
    }
}
