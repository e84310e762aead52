/*
 * Checks that log lines go to a per-subject file under filesDir only once a subject is stored and
 * the main screen has restarted. It also checks that the file keeps its lines across restarts and
 * that messages below Logger.level are dropped.
 */
package com.lanritec.mobileclient.web

import android.util.Log
import com.lanritec.mobileclient.sdk.PegaSdk
import com.lanritec.mobileclient.sdk.log.Logger
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.io.File

@RunWith(RobolectricTestRunner::class)
class LogRetrievalTest {
    @Test
    fun eachStartOfTheMainScreenKeepsTheSubjectsLog() {
        val files = RuntimeEnvironment.getApplication().filesDir
        val main = mainScreen()
        Logger.info("LogRetrievalTest", "no subject yet")
        // With no subject_key yet, logging creates no log- file at all.
        assertEquals(emptyList<String>(), files.list()!!.filter { it.startsWith("log-") })

        PegaSdk.instance.settings.putString("subject_key", "alice-1")
        main.stop().start()
        Logger.info("LogRetrievalTest", "kept")
        Logger.level = Log.WARN
        Logger.info("LogRetrievalTest", "below the level")
        Logger.level = Log.DEBUG
        main.stop().start()
        Logger.warn("LogRetrievalTest", "kept again")

        val lines = File(files, "log-alice-1.txt").readLines().filter { "LogRetrievalTest" in it }
        // Everything up to the first space of each line is cut before comparing, leaving tag and
        // message; the line logged below WARN must be absent.
        assertEquals(listOf("LogRetrievalTest: kept", "LogRetrievalTest: kept again"), lines.map { it.substringAfter(' ') })
    }
}
